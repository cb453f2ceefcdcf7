/*
 * Describes one mount tied to an organisation: its org, mount, ent, group and role ids, add time,
 * path, name and a count. fromJson builds one from a list element and fromBundle from a whole
 * response Bundle with an int code and a JSON string; both use the opt methods, so missing keys
 * give zero or an empty string. Only fromJson reads the name key; fromBundle leaves name null and,
 * when the code is not 200, copies error_code and error_msg instead of the mount fields.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import org.json.JSONObject;

public class OrgMountData extends BaseData {
	/**
	 * orgId and addTime have setters but no getters here, so the parsers write them and this class
	 * offers no way to read them back.
	 */
	private int orgId, mountId, entId, groupId, roleId,count;
	private long addTime;
	private String path,name;
	
	
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	
	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public int getMountId() {
		return mountId;
	}

	public void setMountId(int mountId) {
		this.mountId = mountId;
	}

	public int getEntId() {
		return entId;
	}

	public void setEntId(int entId) {
		this.entId = entId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns null only for a null object; OrgMountListData calls this once per element of a list
	 * response.
	 */
	public static OrgMountData fromJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		OrgMountData result = new OrgMountData();

		result.setOrgId((jsonObject.optInt("org_id")));
		result.setMountId((jsonObject.optInt("mount_id")));
		result.setEntId((jsonObject.optInt("ent_id")));
		result.setGroupId((jsonObject.optInt("group_id")));
		result.setRoleId((jsonObject.optInt("role_id")));
		result.setAddTime((jsonObject.optLong("addtime")));
		result.setPath((jsonObject.optString("path")));
		result.setName(jsonObject.optString("name"));
		result.setCount((jsonObject.optInt("count")));

		return result;
	}

	/**
	 * Returns null when the response string is missing or unparsable; otherwise the code is stored
	 * before either branch runs.
	 */
	public static OrgMountData fromBundle(Bundle data) {
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(data.getString("response"));
		} catch (Exception e) {
		}

		if (jsonObject == null) {
			return null;
		}

		OrgMountData result = new OrgMountData();

		int code = data.getInt("code");

		result.setCode(code);

		if (code == 200) {
			result.setOrgId(jsonObject.optInt("org_id"));
			result.setMountId(jsonObject.optInt("mount_id"));
			result.setEntId(jsonObject.optInt("ent_id"));
			result.setGroupId(jsonObject.optInt("group_id"));
			result.setRoleId(jsonObject.optInt("role_id"));
			result.setAddTime(jsonObject.optLong("addtime"));
			result.setPath(jsonObject.optString("path"));
			result.setCount(jsonObject.optInt("count"));

		} else {
			result.setErrorCode(jsonObject.optInt("error_code"));
			result.setErrorMsg(jsonObject.optString("error_msg"));
		}

		return result;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

}
