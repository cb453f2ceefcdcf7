/*
 * Parses a response Bundle into two lists of MemberAndOutIdData: members from the list array and
 * errorMembers from error_list. Both are filled only for code 200, and elements whose conversion
 * returns null are dropped from either list. Any other code copies error_code and error_msg and
 * leaves both lists null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberAndOutIdListData extends BaseData {
	private ArrayList<MemberAndOutIdData> members;
	private ArrayList<MemberAndOutIdData> errorMembers;
	/**
	 * Returns null when the response string is missing or is not valid JSON; the code is read only
	 * after that check.
	 */
	public static MemberAndOutIdListData fromBundle(Bundle data) {
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		try {
			jsonObject = new JSONObject(data.getString("response"));
		} catch (Exception e) {
		}

		if (jsonObject == null) {
			return null;
		}

		MemberAndOutIdListData result = new MemberAndOutIdListData();

		int code = data.getInt("code");

		result.setCode(code);

		if (code == 200) {
			try {
				// getJSONArray throws JSONException when list is absent or not an array, and the
				// catch below then prints the trace and sets an empty member list.
				JSONArray listArray = jsonObject.getJSONArray("list");
				if (listArray != null) {
					ArrayList<MemberAndOutIdData> softwares = new ArrayList<MemberAndOutIdData>();
					for (int i = 0; i < listArray.length(); i++) {
						MemberAndOutIdData softwareData = MemberAndOutIdData
								.fromJson(listArray.optJSONObject(i));
						if (softwareData != null) {
							softwares.add(softwareData);

						}
					}
					result.setMembers(softwares);

				} else {
					result.setMembers(new ArrayList<MemberAndOutIdData>());
				}
			} catch (JSONException e) {

				e.printStackTrace();
				result.setMembers(new ArrayList<MemberAndOutIdData>());
			}
			// error_list is read in its own try, so a bad list key does not stop the error members
			// from being parsed; when error_list is absent the exception leaves jsonArray null and
			// errorMembers becomes an empty list.
			try {
				jsonArray = jsonObject.getJSONArray("error_list");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonArray != null)
			{
				ArrayList<MemberAndOutIdData> errorArray = new ArrayList<MemberAndOutIdData>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					MemberAndOutIdData member = MemberAndOutIdData.fromJson(jsonArray
							.optJSONObject(i));
					if (member!=null)
					{
						errorArray.add(member);
					}
				}
				result.setErrorMembers(errorArray);
			}else {
				result.setErrorMembers(new ArrayList<MemberAndOutIdData>());
			}
		} else {
			result.setErrorCode(jsonObject.optInt("error_code"));
			result.setErrorMsg(jsonObject.optString("error_msg"));
		}

		return result;
	}


	public ArrayList<MemberAndOutIdData> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<MemberAndOutIdData> members) {
		this.members = members;
	}

	public ArrayList<MemberAndOutIdData> getErrorMembers() {
		return errorMembers;
	}

	public void setErrorMembers(ArrayList<MemberAndOutIdData> errorMembers) {
		this.errorMembers = errorMembers;
	}

}
