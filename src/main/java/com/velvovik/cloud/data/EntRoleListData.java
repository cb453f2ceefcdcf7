package com.velvovik.cloud.data;

import android.os.Bundle;
import android.util.SparseArray;

import com.velvovik.library.data.BaseData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The roles of the personal libraries (/1/account/roles): "list" of roles.
 */
public class EntRoleListData extends BaseData {

    private ArrayList<EntRoleData> list;

    /**
     * Null for an unparsable response. On 200 a missing "list" gives an empty list; otherwise the
     * error fields are filled and the list stays null.
     */
    public static EntRoleListData create(Bundle bundle) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }
        if (jsonObject == null) {
            return null;
        }
        EntRoleListData data = new EntRoleListData();
        int code = bundle.getInt("code");
        data.setCode(code);
        if (code == 200) {
            data.list = new ArrayList<EntRoleData>();
            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    EntRoleData role = EntRoleData.create(array.optJSONObject(i));
                    if (role != null) {
                        data.list.add(role);
                    }
                }
            }
        } else {
            data.setErrorCode(jsonObject.optInt("error_code"));
            data.setErrorMsg(jsonObject.optString("error_msg"));
        }
        return data;
    }

    public ArrayList<EntRoleData> getList() {
        return list;
    }

    /** Role id to role. */
    public SparseArray<EntRoleData> generateRoleMap() {
        SparseArray<EntRoleData> map = new SparseArray<EntRoleData>();
        if (list != null) {
            for (EntRoleData role : list) {
                map.put(role.getId(), role);
            }
        }
        return map;
    }

    /** Role id to role name. */
    public SparseArray<String> generateRoleMapName() {
        SparseArray<String> map = new SparseArray<String>();
        if (list != null) {
            for (EntRoleData role : list) {
                map.put(role.getId(), role.getName());
            }
        }
        return map;
    }
}
