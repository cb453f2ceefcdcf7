/*
 * Parses a device-list reply held in a Bundle into a list of DeviceData. create reads the
 * "response" JSON text and the "code" status. A 200 reply turns each object in the "devices" array
 * into a DeviceData, while any other status yields an empty list, so getList is never null on an
 * object that create returns.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListData extends BaseData {

    public static final String KEY_DEVICES = "devices";

    private ArrayList<DeviceData> list;

    /**
     * Returns null when the response text fails to parse, after printing the stack trace.
     */
    public static DeviceListData create(Bundle bundle) {
        DeviceListData data = new DeviceListData();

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

        data.setCode(code);

        if (code == 200) {
            JSONArray deviceJsonArray = jsonObject.optJSONArray(KEY_DEVICES);

            ArrayList<DeviceData> deviceList = new ArrayList<DeviceData>();
            // A missing devices array gives an empty list. An element that is not an object makes
            // optJSONObject return null, DeviceData.create then returns null, and that element is
            // skipped.
            for (int i = 0; deviceJsonArray != null && i < deviceJsonArray.length(); i++) {
                DeviceData deviceData = DeviceData.create(deviceJsonArray.optJSONObject(i));
                if (deviceData != null) {
                    deviceList.add(deviceData);
                }
            }

            data.setList(deviceList);
        } else {
            data.setList(new ArrayList<DeviceData>());
        }

        return data;
    }

    public ArrayList<DeviceData> getList() {
        return list;
    }

    public void setList(ArrayList<DeviceData> list) {
        this.list = list;
    }
}
