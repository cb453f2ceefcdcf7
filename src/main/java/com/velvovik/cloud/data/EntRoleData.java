package com.velvovik.cloud.data;

import com.velvovik.library.data.BaseData;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A role of an enterprise: id, name, description and its permissions (property JSON).
 */
public class EntRoleData extends BaseData implements java.io.Serializable {

    private int id;
    private String name;
    private String description;
    private String property;

    /** Null for a null object. */
    public static EntRoleData create(JSONObject json) {
        if (json == null) {
            return null;
        }
        EntRoleData data = new EntRoleData();
        data.id = json.optInt("id");
        data.name = json.optString("name");
        data.description = json.optString("description");
        data.property = json.optString("property");
        return data;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public PropertyData getPropertyData() {
        PropertyData propertyData = PropertyData.fromJsonString(property);
        return propertyData != null ? propertyData : new PropertyData();
    }

    /** The role as stored in the enterprise's "roles" JSON: the same keys that create reads. */
    public HashMap<String, Object> toJsonHashMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("name", name);
        map.put("description", description);
        map.put("property", property);
        return map;
    }
}
