/*
 * Selection source for adding members, type 9. It caps the selection at the user's
 * groupMemberLimit minus the ids already present, and returns the chosen contacters' ids as an int
 * array to the calling activity.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.Contacter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 去选择联系人列表界面
 */
public class SelectFromCloudAddMember extends SelectFromWhere implements Serializable{
	/**
	 * Read when the object is built, so a current user with a config must exist at that point.
	 */
	private final int memberLimit = MyApplication.getInstance().getCurrentUser().getConfig().groupMemberLimit; //成员限制数

	public SelectFromCloudAddMember() {
		super(9, new SelectScope(false, true, true, true, false, true));
	}

	@Override
    public void loadExtraData(Intent intent) {
		super.loadExtraData(intent);
	}

	@Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedContacters) {
		// Returns without a result when isOverMaximumMemberCount reports too many.
		if(isOverMaximumMemberCount(context, selectedContacters)){
			return;
		}
		int resultSize = selectedContacters.size();
		int[] resultIds = new int[resultSize];
		// Every item is cast to Contacter; a null entry leaves 0 in its slot.
		for (int i = 0; i < resultSize; i++) {
			Contacter contacter = (Contacter)selectedContacters.get(i);
			if(contacter != null){
				resultIds[i] = contacter.contacterId;
			}
		}
		Bundle bundle = new Bundle();
		bundle.putIntArray("extra_userid_list", resultIds);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		if (context instanceof Activity) {
			LogUtil.debug("SelectFromCloudAddMember","doneSelect->result %s",StringUtil2.join(resultIds));
			Activity activity = (Activity) context;
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}else{
			LogUtil.debug("SelectFromCloudAddMember","doneSelect->invalid context type: %s",context);
		}
	}

	@Override
    public int getMaximumCount(){
		// Example: a limit of 200 with 3 existing ids leaves 197.
		int existCount = defaultUserIds != null ? defaultUserIds.length : 0;
		return memberLimit - existCount;
	}

	@Override
	public String getMaxMemberLimitMessage() {
		// The message shows the full limit, not the remaining count.
		String resMsg = MyApplication.getInstance().getResources().getString(
				 R.string.yunku_member_limit_msg, memberLimit);
		return resMsg;
	}

	@Override
    public boolean isDirectCallback() {
		return true;
	}

}
