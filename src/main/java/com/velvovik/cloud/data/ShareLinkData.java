/*
 * Holds the share link returned for one file, together with the caller's file id and FileData. On
 * code 200 the "link" string is stored along with those two caller values. Otherwise only
 * error_msg and error_code are set and link stays null. An unparseable "response" gives null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import org.json.JSONObject;

import com.velvovik.library.data.BaseData;

public class ShareLinkData extends BaseData{
	private String link;
	private int fileId;
	private FileData file;

	public static ShareLinkData fromBundle(Bundle bundle, int fileId, FileData file){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e) {
		}
		
		if (jsonObject == null) return null;

		ShareLinkData shareLinkData = new ShareLinkData();
		
		int code = bundle.getInt("code");
		shareLinkData.setCode(code);
		if (code == 200) {
			shareLinkData.fileId = fileId;
			shareLinkData.link = jsonObject.optString("link");
			shareLinkData.file = file;
		}
		else{
			shareLinkData.setErrorMsg(jsonObject.optString("error_msg"));
			shareLinkData.setErrorCode(jsonObject.optInt("error_code"));
		}
		
		return shareLinkData;
	}

	public int getFileId() {
		return fileId;
	}

	public String getLink() {
		return link;
	}
}
