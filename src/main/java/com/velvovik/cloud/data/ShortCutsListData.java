/*
 * Turns a JSON array of shortcuts into display items. fromJson sorts each ShortCutsData by type.
 * Type 1 entries add their integer value to items directly. Any other type is treated as a mount
 * id and resolved through MountDataBaseManager into a CompareMount. fromBundle builds no
 * shortcuts; it keeps the raw "list" array text in label, the same array-text form that fromJson
 * parses.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.data.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortCutsListData extends BaseData{
	private String label;
	private ArrayList<ShortCutsData> shortCuts;
	private ArrayList<ShortCutsData> mountShortCuts;
	private ArrayList<ShortCutsData> directShortCuts;
	/**
	 * A mixed list, in source-array order: Integer values for type 1 shortcuts and CompareMount
	 * objects for resolved mounts.
	 */
	private ArrayList<Object> items;

	public void setItems(ArrayList<Object> items) {
		this.items = items;
	}
	
	public ArrayList<ShortCutsData> getShortCuts() {
		return shortCuts;
	}

	public void setShortCuts(ArrayList<ShortCutsData> shortCuts) {
		this.shortCuts = shortCuts;
	}

	public static ShortCutsListData fromJson(String json){
		ShortCutsListData data = new ShortCutsListData();

		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(json);
		} catch (Exception e) {
		}

		if (jsonArray == null) return null;

		ArrayList<Object> items = new ArrayList<Object>();
		// shortCutsList keeps every non-null shortcut, while the other three lists leave out mount
		// shortcuts that could not be resolved. For example, three entries of which one mount id
		// is unknown give 3 shortcuts but 2 items.
		ArrayList<ShortCutsData> shortCutsList = new ArrayList<ShortCutsData>();
		ArrayList<ShortCutsData> mountShortCutsList = new ArrayList<ShortCutsData>();
		ArrayList<ShortCutsData> directShortCutsList = new ArrayList<ShortCutsData>();
		for (int i = 0; i < jsonArray.length(); i++){
			ShortCutsData shortCutsData = ShortCutsData.create(jsonArray.optJSONObject(i));
			if (shortCutsData != null) {
				shortCutsList.add(shortCutsData);
				
				if (shortCutsData.getType() == 1){
					// getValue returns an int, which is boxed to Integer here.
					items.add(shortCutsData.getValue());
					
					directShortCutsList.add(shortCutsData);
				}
				else {
					int mountId = shortCutsData.getValue();
					CompareMount compareMount = new CompareMount();
					// fillMountById fills the fresh CompareMount in place. When it returns false,
					// the shortcut is left out of items and out of the mount list.
					if (MountDataBaseManager.getInstance().fillMountById(mountId, compareMount)){
						items.add(compareMount);
						
						mountShortCutsList.add(shortCutsData);
					}
				}
			}
		}

		data.setShortCuts(shortCutsList);
		data.setDirectShortCuts(directShortCutsList);
		data.setMountShortCuts(mountShortCutsList);
		data.setItems(items);

		return data;
	}

	public static ShortCutsListData fromBundle(Bundle bundle){
		ShortCutsListData data = new ShortCutsListData();
		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
			// Parsing and the "list" lookup share one try, so a parse failure leaves both null.
			jsonArray = jsonObject.optJSONArray("list");
		} catch (Exception e) {
		}

		// Only a response that is not a JSON object gives null; a 200 reply without "list" returns
		// an object whose label is null.
		if (jsonObject == null) return null;

		int code = bundle.getInt("code");
		data.setCode(code);
		if (code == 200 && jsonArray != null){
			data.setLabel(jsonArray.toString());
		}

		return data;
	}

	public ArrayList<ShortCutsData> getMountShortCuts() {
		return mountShortCuts;
	}

	public void setMountShortCuts(ArrayList<ShortCutsData> mountShortCuts) {
		this.mountShortCuts = mountShortCuts;
	}

	public ArrayList<ShortCutsData> getDirectShortCuts() {
		return directShortCuts;
	}

	public void setDirectShortCuts(ArrayList<ShortCutsData> directShortCuts) {
		this.directShortCuts = directShortCuts;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
