/*
 * Parses a response that lists members together with per-member errors. On code 200 each "list"
 * element becomes a MemberRecord and each "error_list" element a MemberErrorData. Other codes
 * record error_code and error_msg and leave both lists null. An unparseable "response" gives null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velvovik.library.data.BaseData;
import com.velvovik.library.util.Logger2;

public class RelativeMemberListData extends BaseData{
	private ArrayList<MemberRecord> members;
	private ArrayList<MemberErrorData> errors;

	public static RelativeMemberListData fromBundle(Bundle bundle){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} 
		catch (Exception e) {}

		if (jsonObject == null) return null;

		RelativeMemberListData data = new RelativeMemberListData();

		int code = bundle.getInt("code");
		data.setCode(code);
		if (code == 200){
			org.json.JSONArray jsonList = jsonObject.optJSONArray("list");
			ArrayList<MemberRecord> members = new ArrayList<MemberRecord>();
			// MemberRecord.create results are appended without a null check, so list positions
			// match the JSON array one to one.
			if(jsonList != null){
				for (int i = 0; i < jsonList.length(); i++){
					MemberRecord member = MemberRecord.create(jsonList.optJSONObject(i));
					members.add(member);
				}
			}
			data.setMembers(members);

			JSONArray errorList = null;
			try {
				// getJSONArray throws when "error_list" is missing or is not an array; that case
				// is logged and falls through to an empty error list.
				errorList = jsonObject.getJSONArray("error_list");
			} catch (JSONException e) {
				Logger2.logError("RelativeMemberListData", "json parse exception:" + e.getMessage());
			}
			if (errorList != null){
				ArrayList<MemberErrorData> errors = new ArrayList<MemberErrorData>();
				for (int i = 0; i < errorList.length(); i++){
					MemberErrorData member = MemberErrorData.fromJson(errorList.optJSONObject(i));
					// Null results from MemberErrorData.fromJson, such as for non-object elements,
					// are skipped.
					if (member != null)
						errors.add(member);
				}

				data.setErrors(errors);
			}
			else{
				data.setErrors(new ArrayList<MemberErrorData>());
			}
		} else {
			data.setErrorCode(jsonObject.optInt("error_code"));
			data.setErrorMsg(jsonObject.optString("error_msg"));
		}

		return data;
	}

	public ArrayList<MemberRecord> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<MemberRecord> members) {
		this.members = members;
	}

	public void setErrors(ArrayList<MemberErrorData> errors) {
		this.errors = errors;
	}

}
