/*
 * Parses the Bundle's "response" string as a JSON object and, for code 200, turns each element of
 * "list" into an EntData, dropping any null results.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velvovik.library.data.BaseData;

public class EntListData extends BaseData{
	private ArrayList<EntData> ents;

	/**
	 * Returns null when "response" is missing or is not a JSON object; a non-200 code yields an
	 * object with only the code set and a null ent list.
	 */
	public static EntListData fromBundle(Bundle bundle){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e) {
		}

		if (jsonObject == null) return null;

		EntListData data = new EntListData();

		int code = bundle.getInt("code");
		data.setCode(code);
		if (code == 200){
			org.json.JSONArray jsonArray = jsonObject.optJSONArray("list");
			if (jsonArray != null){
				ArrayList<EntData> ents = new ArrayList<EntData>();
				for (int i = 0; i < jsonArray.length(); i++){
					EntData ent = EntData.fromJson(jsonArray.optJSONObject(i));
					if (ent != null){
						ents.add(ent);
					}
				}

				data.setEntList(ents);
			}
			else{
				data.setEntList(new ArrayList<EntData>());
			}
		}
		return data;
	}

	//get and set
	public ArrayList<EntData> getEntList(){
		return ents;
	}

	public void setEntList(ArrayList<EntData> ents){
		this.ents = ents;
	}
}
