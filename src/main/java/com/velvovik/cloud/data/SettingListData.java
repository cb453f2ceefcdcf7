/*
 * Turns a network response Bundle into a list of SettingData objects and derives a preview-format
 * map from them. create parses the response text and, on HTTP 200, collects the entries of its
 * list array; on other codes it keeps the error code and message. getPreviewArrayMap later scans
 * that list for a preview_format entry and caches the map.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingListData extends BaseData {
	public static final String KEY_LIST = "list";
	public static final String KEY_PREVIEW_FORMAT = "preview_format";

	private ArrayList<SettingData> list;
	private HashMap<String, String[]> previewArrayMap;
	
	public SettingListData() {
		super();
	}
	
	public static SettingListData create(Bundle bundle) {
		JSONObject jsonObject = null;
		
		// Any failure, including a missing response string, is swallowed and gives a null result.
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e) {
		}
		
		if (jsonObject == null) {
			return null;
		}
		SettingListData data = new SettingListData();
		int code = bundle.getInt("code");
		data.setCode(code);
		if (code == HttpURLConnection.HTTP_OK) {
			JSONArray jsonArray = jsonObject.optJSONArray(KEY_LIST);
			if (jsonArray != null) {
				ArrayList<SettingData> arrayList = new ArrayList<SettingData>();
				for (int i = 0; i < jsonArray.length(); i++) {
					SettingData temp = SettingData.create(jsonArray.optJSONObject(i));
					if (temp != null) {
						arrayList.add(temp);
					}
				}
				data.setList(arrayList);
			} else {
				// A 200 response without a list array gives an empty list; on error codes the list
				// stays null.
				data.setList(new ArrayList<SettingData>());
			}
		} else {
			data.setErrorCode(jsonObject.optInt("error_code"));
			data.setErrorMsg(jsonObject.optString("error_msg"));
		}
		
		return data;
	}

	public void setList(ArrayList<SettingData> list) {
		this.list = list;
	}

	public ArrayList<SettingData> getList() {
		return list;
	}
	
	public HashMap<String, String[]> getPreviewArrayMap() {
		// Built lazily and cached once set; while no preview_format entry exists it stays null and
		// each call rescans. Only the first match is used: property {"a":["x","y"]} maps a to a
		// two-element array.
		if (previewArrayMap == null && list != null) {
			for(SettingData settingData:list) {
				if (settingData.getSetting().equals(KEY_PREVIEW_FORMAT)) {
					try {
						JSONObject jsonObject = new JSONObject(settingData.getProperty());
						Iterator<String> temp = jsonObject.keys();
						
						previewArrayMap = new HashMap<String, String[]>();
						while (temp.hasNext()) {
							String key = temp.next();
							JSONArray jsonArray = jsonObject.optJSONArray(key);
							String[] strings = new String[jsonArray.length()];
							for(int i=0;i<jsonArray.length();i++) {
								strings[i] = jsonArray.optString(i);
							}
							previewArrayMap.put(key, strings);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		return previewArrayMap;
	}
}
