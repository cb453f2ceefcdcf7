/*
 * Holds a member id, an out id, a member name and a remark for one entry, implements the
 * OutIdEntity avatar methods as a member-type image, and travels between Android components as a
 * Parcelable. fromJson fills four fields, remark is set only through its setter, and the avatar
 * url is built on demand from the member id and then kept.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.OutIdEntity;

import org.json.JSONObject;

public class MemberAndOutIdData implements Parcelable, OutIdEntity {
	private int entId;
	private int memberId;
	private String outId;
	private String memberName;
	private String remark;
	private String avatarUrl;

	public static final Creator<MemberAndOutIdData> CREATOR = new Creator<MemberAndOutIdData>() {
		@Override
		public MemberAndOutIdData createFromParcel(Parcel in) {
			return new MemberAndOutIdData(in);
		}

		@Override
		public MemberAndOutIdData[] newArray(int size) {
			return new MemberAndOutIdData[size];
		}
	};

	/**
	 * Reads ent_id, member_id, out_id and member_name; remark and avatarUrl stay null, and a null
	 * object gives null.
	 */
	public static MemberAndOutIdData fromJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		MemberAndOutIdData memberAndOutIdData = new MemberAndOutIdData();
		memberAndOutIdData.setEntId(jsonObject.optInt("ent_id"));
		memberAndOutIdData.setMemberId(jsonObject.optInt("member_id"));
		memberAndOutIdData.setOutId(jsonObject.optString("out_id"));
		memberAndOutIdData.setMemberName(jsonObject.optString("member_name"));
		return memberAndOutIdData;
	}

	public MemberAndOutIdData() {

	}

	/**
	 * Reads the same five fields in the order writeToParcel writes them. avatarUrl is not
	 * parcelled, so getAvatarUrl rebuilds it after unparcelling.
	 */
	protected MemberAndOutIdData(Parcel in) {
		this.entId = in.readInt();
		this.memberId = in.readInt();
		this.outId = in.readString();
		this.memberName = in.readString();
		this.remark = in.readString();
	}

	public void setEntId(int entId) {
		this.entId = entId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	@Override
	public String getOutId() {
		return outId;
	}

	public void setOutId(String outId) {
		this.outId = outId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.entId);
		dest.writeInt(this.memberId);
		dest.writeString(this.outId);
		dest.writeString(this.memberName);
		dest.writeString(this.remark);
	}

	@Override
	public ImageType getAvatarType() {
		return ImageType.MEMBER;
	}

	/**
	 * On first use, builds the url by formatting YKConfig.MEMBER_AVATAR_URL_FORMAT with memberId,
	 * so for member 42 the value 42 is put into that format, and caches the result. Once the cache
	 * is non-empty it is returned as is, so a later setMemberId does not change the url.
	 */
	@Override
	public String getAvatarUrl() {
		if (TextUtils.isEmpty(avatarUrl)) {
			avatarUrl = String.format(YKConfig.MEMBER_AVATAR_URL_FORMAT, memberId);
		}

		return avatarUrl;
	}
}
