/*
 * Turns a response Bundle holding an int code and a JSON string into a list of ActivityData.
 * fromBundle parses the response, and for code 200 builds the list through parseActivities, which
 * converts each array element with ActivityData.fromJson; any other code copies error_code and
 * error_msg instead and leaves the list null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListData extends BaseData {

    private ArrayList<ActivityData> activities;

    public ArrayList<ActivityData> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<ActivityData> activities) {
        this.activities = activities;
    }

    public static ActivityListData fromBundle(Bundle data) {
        ActivityListData result = new ActivityListData();
        int code = data.getInt("code");

        result.setCode(code);

        // A missing or unparsable response string is swallowed by the catch and leaves jsonObject
        // null, so the method returns null rather than a result carrying only the code.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(data.getString("response"));
        } catch (Exception e) {
        }

        if (jsonObject == null) {
            return null;
        }

        if (code == 200) {
            result.setActivities(parseActivities(jsonObject));
        } else {
            result.setErrorCode(jsonObject.optInt("error_code"));
            result.setErrorMsg(jsonObject
                    .optString("error_msg"));
        }

        return result;
    }

    /**
     * Returns an empty list, never null, when list is absent; elements that are not JSON objects
     * come back null from optJSONObject, and fromJson then returns null, so they are skipped.
     */
    private static ArrayList<ActivityData> parseActivities(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray == null) {
            return new ArrayList<ActivityData>();
        }

        ArrayList<ActivityData> activities = new ArrayList<ActivityData>();

        for (int i = 0; i < jsonArray.length(); i++) {
            ActivityData item = ActivityData.fromJson(jsonArray.optJSONObject(i));
            if (item != null) {
                activities.add(item);
            }
        }

        return activities;
    }
}
