/*
 * Turns a response bundle holding a status code and a JSON body into a list of LibLogoData,
 * keeping the code alongside the list.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import java.util.ArrayList;

import com.velvovik.library.data.BaseData;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibLogoListData extends BaseData {
	private ArrayList<LibLogoData> list;

	public static final String KEY_LIST = "list";

	/**
	 * Returns null when the response string cannot be parsed as JSON. Otherwise the list is never
	 * null: with code 200 it holds one entry per object element of the list array, and with any
	 * other code it is empty.
	 */
	public static LibLogoListData create(Bundle bundle) {
		LibLogoListData libLogoListData = new LibLogoListData();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (jsonObject == null) {
			return null;
		}

		int code = bundle.getInt("code");
		libLogoListData.setCode(code);
		if (code == 200) {
			JSONArray list = jsonObject.optJSONArray(KEY_LIST);
			ArrayList<LibLogoData> libLogoDatas = new ArrayList<>();
			for (int i = 0; list != null && i < list.length(); i++) {
				// optJSONObject yields null for elements that are not objects, and create then
				// returns null, so those elements are skipped.
				LibLogoData libLogoData = LibLogoData.create(list.optJSONObject(i));
				if (libLogoData != null) {
					libLogoDatas.add(libLogoData);
				}
			}
			libLogoListData.setList(libLogoDatas);
		} else {
			libLogoListData.setList(new ArrayList<LibLogoData>());
		}

		return libLogoListData;
	}

	public ArrayList<LibLogoData> getList() {
		return list;
	}

	public void setList(ArrayList<LibLogoData> list) {
		this.list = list;
	}
}
