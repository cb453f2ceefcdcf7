/*
 * Parses a response Bundle into a list of LibStoragePointData read from the list array, skipping
 * elements whose conversion returns null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoragePointListData extends BaseData{

    private ArrayList<LibStoragePointData> storagePoints;

    /**
     * Returns null when the response is missing or not valid JSON. A non-200 code records no error
     * code or message here, only the code and an empty list, so getCode is what separates a
     * failure from an empty success.
     */
    public static StoragePointListData fromBundle(Bundle data) {
        StoragePointListData result = new StoragePointListData();

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(data.getString("response"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return null;
        }

        int code = data.getInt("code");

        result.setCode(code);

        if (code == 200) {
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            ArrayList<LibStoragePointData> softwares = new ArrayList<LibStoragePointData>();
            // The null test sits in the loop condition, so an absent list array ends the loop at
            // once and leaves the list empty.
            for (int i = 0 ; jsonArray != null && i < jsonArray.length();i++)
            {
                LibStoragePointData softwareData = LibStoragePointData.fromJson(jsonArray.optJSONObject(i));
                if (softwareData != null)
                {
                    softwares.add(softwareData);
                }
            }
            result.setStoragePoints(softwares);
        } else {
            result.setStoragePoints(new ArrayList<LibStoragePointData>());
        }

        return result;
    }

    public ArrayList<LibStoragePointData> getStoragePoints() {
        return storagePoints;
    }

    public void setStoragePoints(ArrayList<LibStoragePointData> storagePoints) {
        this.storagePoints = storagePoints;
    }
}
