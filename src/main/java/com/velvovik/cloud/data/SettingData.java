package com.velvovik.cloud.data;

import com.velvovik.library.data.BaseData;

import org.json.JSONObject;

/**
 * One account setting: its name and its value (a JSON text for "preview_format").
 */
public class SettingData extends BaseData {

    private String setting;
    private String property;

    /** Null for a null object. */
    public static SettingData create(JSONObject json) {
        if (json == null) {
            return null;
        }
        SettingData data = new SettingData();
        data.setting = json.optString("setting");
        data.property = json.optString("property");
        return data;
    }

    public String getSetting() {
        return setting;
    }

    public String getProperty() {
        return property;
    }
}
