/*
 * Holds one per-member failure entry: the member id and name, plus an error code and message
 * stored through the inherited setters. fromJson returns null for a null object, and missing keys
 * fall back to 0 or "" through optInt and optString.
 */
package com.velvovik.cloud.data;

import org.json.JSONObject;

import com.velvovik.library.data.BaseData;

public class MemberErrorData extends BaseData{
	private int memberId;
	private String memberName;

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public static MemberErrorData fromJson(JSONObject jsonObject){
		if (jsonObject == null) {
			return null;
		}

		MemberErrorData data = new MemberErrorData();
		data.setMemberId(jsonObject.optInt("member_id"));
		data.setMemberName(jsonObject.optString("member_name"));
		data.setErrorCode(jsonObject.optInt("error_code"));
		data.setErrorMsg(jsonObject.optString("error_msg"));

		return data;
	}
}
