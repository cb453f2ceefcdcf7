/*
 * Holds the result of a folder information request, parsed from a Bundle with an int code and a
 * JSON response string. On code 200 both constructors read the permission string and build a
 * PropertyData from the same JSON; on other codes they copy error_code and error_msg. The second
 * constructor also keeps the caller's type, folder flag, mount id and extra object, and a path
 * that falls back to the response's fullpath.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.library.data.BaseData;

import org.json.JSONObject;

public class FolderInfoData extends BaseData {
    private PropertyData property;
    private String permission;
    private Object extra;
    private String path;
    private int type;
    private int folderFlag,mountId;

    public FolderInfoData(Bundle data) {
        int code = data.getInt("code");
        setCode(code);

        // An unparsable or missing response is ignored, leaving permission and property null while
        // the code is still set.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(data.getString("response"));
        } catch (Exception e) {
        }

        if (jsonObject != null) {
            if (code == 200) {
                permission = jsonObject.optString("permisson");
                property = PropertyData.fromCollectionJson(jsonObject);
            } else {
                setErrorCode(jsonObject.optInt("error_code"));
                setErrorMsg(jsonObject.optString("error_msg"));
            }
        }

    }

    public FolderInfoData(Bundle data,int type,String path,int folderFlag,int mountId,Object extra)
    {
        int code = data.getInt("code");
        setCode(code);

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(data.getString("response"));
        } catch (Exception e) {
        }

        if (jsonObject != null) {
            if (code == 200) {
                permission = jsonObject.optString("permisson");
                property = PropertyData.fromCollectionJson(jsonObject);
                // Only a null path argument falls back to the server's fullpath; an empty string
                // passed in is kept as given.
                if (path==null)
                {
                    this.path = jsonObject.optString("fullpath");
                }else {
                    this.path = path;
                }

            } else {
                setErrorCode(jsonObject.optInt("error_code"));
                setErrorMsg(jsonObject.optString("error_msg"));
            }
        }
        // These are assigned whatever the code, even when the response failed to parse.
        this.type = type;
        this.folderFlag = folderFlag;
        this.mountId = mountId;
        this.extra = extra;
    }




    /**
     * Adds a trailing slash only for folders: with folderFlag 1, path "docs" returns "docs/",
     * while "docs/" or any path with folderFlag 0 returns unchanged; a null or empty path is
     * returned as stored.
     */
    public String getPath() {
        if (folderFlag==1&&!TextUtils.isEmpty(path)&&!path.endsWith("/"))
        {
            return path+"/";
        }
        return path;
    }


    public int getType() {
        return type;
    }

    public int getFolderFlag() {
        return folderFlag;
    }

    public int getMountId() {
        return mountId;
    }

    public PropertyData getProperty() {
        return property;
    }
}
