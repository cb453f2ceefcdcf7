/*
 * Turns a member-list reply held in a Bundle into MemberData items, each built by
 * MemberData.create(JSONObject), and stores the reply code or error fields through the BaseData
 * setters. entIdForSearch is a separate value that the parser never sets.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListData extends BaseData {
    public static final String KEY_MEMBERS = "list";

    private int entIdForSearch;
    private ArrayList<MemberData> list;

    /**
     * Returns null when "response" is not a JSON object. On code 200, a missing or non-array
     * "list" makes getJSONArray throw; the catch leaves an empty list. On any other code the list
     * stays null, so callers should check the code first.
     */
    public static MemberListData create(Bundle bundle) {
        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(bundle.getString("response"));
        } catch (Exception ignored) {
        }
        if (resultObject == null) return null;
        MemberListData data = new MemberListData();
        int code = bundle.getInt("code");
        data.setCode(code);
        if (code == 200) {
            try {
                JSONArray jsonArray = resultObject.getJSONArray(MemberListData.KEY_MEMBERS);
                if (jsonArray != null) {
                    ArrayList<MemberData> memberDataList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject gives null for entries that are not objects, create then
                        // returns null and the entry is skipped, so the result can be shorter than
                        // the array.
                        MemberData memberData = MemberData.create(jsonArray.optJSONObject(i));
                        if (memberData != null) {
                            memberDataList.add(memberData);
                        }
                    }
                    data.setList(memberDataList);
                } else {
                    data.setList(new ArrayList<MemberData>());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                data.setList(new ArrayList<MemberData>());
            }

        } else {
            data.setErrorCode(resultObject.optInt("error_code"));
            data.setErrorMsg(resultObject.optString("error_msg"));
        }
        return data;
    }

    public ArrayList<MemberData> getList() {
        return list;
    }

    public void setList(ArrayList<MemberData> list) {
        this.list = list;
    }

    public int getEntIdForSearch() {
        return entIdForSearch;
    }

    public void setEntIdForSearch(int entIdForSearch) {
        this.entIdForSearch = entIdForSearch;
    }
}
