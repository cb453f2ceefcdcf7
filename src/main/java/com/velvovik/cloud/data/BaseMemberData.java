/*
 * Shared base for member data: holds a name and a lazily cached index letter, and leaves the
 * email, outside id and selection contracts of EmailAble, OutIdEntity and Selectable to
 * subclasses.
 */
package com.velvovik.cloud.data;

import android.text.TextUtils;

import com.velvovik.library.data.BaseData;
import com.velvovik.library.data.OutIdEntity;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.util.LetterUtil;

public abstract class BaseMemberData extends BaseData implements EmailAble,OutIdEntity,Selectable {

	protected String name;
	protected String memberLetter = "";

	/**
	 * Computes the letter with LetterUtil.getFirstLetter only while the cached value is empty and
	 * name is not, so a later setName does not replace a letter already cached.
	 */
	public String getMemberLetter() {
		if (TextUtils.isEmpty(memberLetter)&&!TextUtils.isEmpty(name))
		{
			memberLetter = LetterUtil.getFirstLetter(name);
		}
		return memberLetter;
	}

	public void setMemberLetter(String memberLetter) {
		this.memberLetter = memberLetter;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


}
