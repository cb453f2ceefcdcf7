/*
 * Parses a search response Bundle into a list of FileOperationData. For code 200 each element of
 * the results array goes through FileOperationData.fromJson and null conversions are skipped,
 * while any other code copies error_code and error_msg and leaves results null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultListData extends BaseData {

    private ArrayList<FileOperationData> results;

    /**
     * Returns null, after printing the stack trace, when the response is missing or not valid
     * JSON; the result object created first is then discarded.
     */
    public static SearchResultListData fromBundle(Bundle data) {
        SearchResultListData result = new SearchResultListData();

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
            JSONArray jsonArray = jsonObject.optJSONArray("results");
            // Created before the null check, so a missing results array still yields an empty,
            // non-null list.
            ArrayList<FileOperationData> softwares = new ArrayList<FileOperationData>();
            if (jsonArray != null) {
                for (int i = 0 ; i < jsonArray.length();i++)
                {
                    FileOperationData softwareData = FileOperationData.fromJson(jsonArray.optJSONObject(i));
                    if (softwareData != null)
                    {
                        softwares.add(softwareData);
                    }
                }
            }

            result.setResults(softwares);
        } else {
            result.setErrorCode(jsonObject.optInt("error_code"));
            result.setErrorMsg(jsonObject.optString("error_msg"));
        }

        return result;
    }

    public ArrayList<FileOperationData> getResults() {
        return results;
    }

    public void setResults(ArrayList<FileOperationData> results) {
        this.results = results;
    }

}
