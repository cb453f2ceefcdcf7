/*
 * Converts a group list response into GroupData entries, or wraps an existing list. On code 200
 * each element of "list" goes through GroupData.fromJson and is appended in order. Other codes set
 * error_code and error_msg and leave groups null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velvovik.library.data.BaseData;

public class GroupListData extends BaseData{
	public ArrayList<GroupData> groups;

	public ArrayList<GroupData> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<GroupData> groups) {
		this.groups = groups;
	}

	/**
	 * 通过bundle获取groupList
	 * 
	 * @param bundle
	 */
	public static GroupListData fromBundle(Bundle bundle) {

		// Returns null when "response" cannot be parsed as a JSON object; a 200 reply without
		// "list" yields an empty, non-null group list.
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		}
		catch (Exception e) {}
		
		if (jsonObject == null) return null;

		GroupListData groupListData = new GroupListData();
		
		int code = bundle.getInt("code");
		groupListData.setCode(code);
		if (code == 200){
			org.json.JSONArray jsonList = jsonObject.optJSONArray("list");
			ArrayList<GroupData> groupDatas = new ArrayList<GroupData>();

			if(jsonList != null){
				for(int i = 0;i<jsonList.length();i++){
					groupDatas.add(GroupData.fromJson(jsonList.optJSONObject(i))) ;
					
				}
			}
			
			groupListData.setGroups(groupDatas);
		}
		else{
			groupListData.setErrorCode(jsonObject.optInt("error_code"));
			groupListData.setErrorMsg(jsonObject.optString("error_msg"));
		}
			
		return groupListData;
	}

	/**
	 * 通过list获取groupList
	 * 
	 * @param groups
	 */
	public static GroupListData fromList(ArrayList<GroupData> groups) {
		// The given list is stored by reference, so later changes to it show through getGroups;
		// the code keeps its default.
		GroupListData groupListData = new GroupListData();
		groupListData.setGroups(groups);
		return groupListData;
	}
}
