/*
 * Persists per-user account data as JSON files under a cache directory in the user root, and
 * builds the temp, zip, audio and open-temp paths nested beneath it. Each save method passes a
 * fixed or id-keyed path to the inherited writeJson. Each load method checks that the file exists,
 * reads it as UTF-8 and parses it with Gson, silently swallowing parse errors. The list loaders
 * return an object with an empty list when the file is missing, while the role and preview-setting
 * loaders return null. User info is kept in YKConfig account storage instead, and the old userinfo
 * file is only read as a fallback.
 */
package com.velvovik.cloud.account;

import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.DeviceListData;
import com.velvovik.cloud.data.EntRoleListData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.GroupListData;
import com.velvovik.cloud.data.LibLogoListData;
import com.velvovik.cloud.data.SettingListData;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.SizeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;

public class OfflineCache extends SizeUtils{
    public static void saveDevice(DeviceListData list) {
        writeJson(getCachePath() + "device", list);
    }

    public static DeviceListData loadDevice() {
        // This is the default result, but if the file exists and fails to parse, this object is
        // returned without setList having been called, so its list is whatever DeviceListData
        // initializes it to.
        DeviceListData list = new DeviceListData();

        String cacheFilePath = getCachePath() + "device";
        File cacheFile = new File(cacheFilePath);
        if (!cacheFile.exists()) {
            list.setList(new ArrayList<>());
            return list;
        }

        String jsonString = FileNameUtils.readFile(cacheFilePath, "UTF-8");
        try {
            Gson gson = new Gson();
            // Gson returns null for empty input, so an empty cache file replaces the default
            // object with null.
            list = gson.fromJson(jsonString, DeviceListData.class);
        } catch (JsonSyntaxException jse) {

        } catch (IllegalArgumentException iae) {

        }
        return list;
    }

    public static void saveEntRoleList(EntRoleListData data) {
        writeJson(getCachePath() + "ent_role_data", data);
    }

    public static EntRoleListData loadEntRoleList() {
        // Unlike the list loaders, a missing file yields null here, so callers must null-check the
        // result.
        EntRoleListData data = null;

        String filePath = getCachePath() + "ent_role_data";
        File roleFile = new File(filePath);

        if (!roleFile.exists()) {
            return data;
        }

        String jsonString = FileNameUtils.readFile(filePath, "UTF-8");
        try {
            Gson gson = new Gson();
            data = gson.fromJson(jsonString, EntRoleListData.class);
        } catch (JsonSyntaxException jse) {

        } catch (IllegalArgumentException iae) {

        }

        return data;
    }

    public static void savePreviewServerSetting(SettingListData data) {
        writeJson(getCachePath() + "preview_server_setting", data);
    }

    public static SettingListData loadPreviewServerSetting() {
        // A missing file and an empty file both leave this null, the same as the role loader.
        SettingListData data = null;

        String filePath = getCachePath() + "preview_server_setting";
        File roleFile = new File(filePath);

        if (!roleFile.exists()) {
            return data;
        }

        String jsonString = FileNameUtils.readFile(filePath, "UTF-8");
        try {
            Gson gson = new Gson();
            data = gson.fromJson(jsonString, SettingListData.class);
        } catch (JsonSyntaxException jse) {

        } catch (IllegalArgumentException iae) {

        }

        return data;
    }
    
    /**
     * Every cache file path is built by concatenating onto this directory, so it must end with a
     * slash; for example, the device cache resolves to userRoot + "/cache/device".
     */
    public static String getCachePath() {
        return YKConfig.getUserRootDir() + "/cache/";
    }

    /**
     * This is a hidden dot-directory inside the cache, and the zip and audio paths nest beneath
     * it.
     */
    public static String getTempPath() {
        return YKConfig.getUserRootDir() + "/cache/.temp/";
    }
    
    public static String getOpenTempPath() {
    	return YKConfig.getUserRootDir() + "/cache/open_temp_path/";
    }

    public static String getZipsPath() {
        return getTempPath() + "zips/";
    }

    public static String getAudioPath() {
        return getTempPath() + "audio/";
    }

    public static void deleteUserInfo() {
        AppInfo2.deleteFile(YKConfig.getUserRootDir() + File.separator + "userinfo");
    }

    public static void deleteCipherChatDb() {
        String dbPath = YKConfig.getUserDbDir() + "cipher_chat.db";
        AppInfo2.deleteFile(dbPath);
    }

    public static void saveUserInfo(AccountInfoData userinfo) {
        // The toJson output is normalized through valueOrDefault before it is stored.
        String json = AppInfo2.valueOrDefault(toJson(userinfo), "");

        // This path is only logged, because the data goes to YKConfig account storage rather than
        // to this file.
        String fileName = YKConfig.getUserRootDir() + File.separator + "userinfo";
        Logger2.log("UtilOffline", "fileName:" + fileName);
        YKConfig.setAccountUserInfo(CustomApplication.getInstance(), json);
    }

    public static AccountInfoData loadUserInfo() {
        // Account storage takes priority, and the legacy file is read only when the stored value
        // is empty.
        String json = YKConfig.getAccountUserInfo(CustomApplication.getInstance());
        json = AppInfo2.valueOrDefault(json, "");
        if (TextUtils.isEmpty(json)) {
            // fall back to the legacy cache file
            String fileName = YKConfig.getUserRootDir() + File.separator + "userinfo";
            File userCache = new File(fileName);
            if (!userCache.exists()) {
                Logger2.log("UserInfo", "file user cache not exist");
                return null;
            }
            json = FileNameUtils.readFile(fileName, "UTF-8");
            json = AppInfo2.valueOrDefault(json, "");
        }

        AccountInfoData userinfo = null;
        try {
            Gson gson = new Gson();
            // If the fallback file is empty, Gson yields null, which gives the same result as a
            // missing file.
            userinfo = gson.fromJson(json, AccountInfoData.class);
        } catch (JsonSyntaxException jse) {

        } catch (IllegalArgumentException iae) {

        }
        return userinfo;
    }

    public static FileListData loadRecentModified(int libId) {
        FileListData data = new FileListData();

        // Each library has its own file; for example, libId 7 maps to
        // cache/file/recent_modified_7.
        String filePath = getCachePath() + "file/recent_modified_" + libId;
        File roleFile = new File(filePath);
        if (!roleFile.exists()) {
            data.setFiles(new ArrayList<FileData>());
            return data;
        }

        String jsonString = FileNameUtils.readFile(filePath, "UTF-8");
        try {
            Gson gson = new Gson();
            data = gson.fromJson(jsonString, FileListData.class);
        } catch (JsonSyntaxException jse) {

        } catch (IllegalArgumentException iae) {

        }
        return data;
    }

    public static void saveRecentModified(FileListData data, int libId) {
        writeJson(getCachePath() + "file/recent_modified_" + libId, data);
    }

    public static LibLogoListData loadLogoList() {
        LibLogoListData data = new LibLogoListData();
        String cacheFilePath = getCachePath() + "logos";
        File cacheFile = new File(cacheFilePath);
        if (!cacheFile.exists()) {
            data.setList(new ArrayList<>());
            return data;
        }

        String jsonString = FileNameUtils.readFile(cacheFilePath, "UTF-8");
        try {
            Gson gson = new Gson();
            data = gson.fromJson(jsonString, LibLogoListData.class);
        } catch (JsonSyntaxException jse) {

        } catch (IllegalArgumentException iae) {

        }
        return data;
    }

    public static void saveLogoList(LibLogoListData data) {
        writeJson(getCachePath() + "logos", data);
    }

    public static void saveMemberGroups(GroupListData list, int memberId) {
        // Groups are cached per member; for example, memberId 12 maps to
        // contact_member_groups/member_12 under the cache path.
        writeJson(getCachePath() + "contact_member_groups/member_" + memberId, list);
    }

    public static GroupListData loadMemberGroups(int memberId) {
        GroupListData list = new GroupListData();

        String cacheFilePath = getCachePath() + "contact_member_groups/member_" + memberId;
        File cacheFile = new File(cacheFilePath);
        if (!cacheFile.exists()) {
            list.setGroups(new ArrayList<GroupData>());
            return list;
        }

        String jsonString = FileNameUtils.readFile(cacheFilePath, "UTF-8");
        try {
            Gson gson = new Gson();
            list = gson.fromJson(jsonString, GroupListData.class);
        } catch (JsonSyntaxException jse) {
        } catch (IllegalArgumentException iae) {

        }
        return list;
    }
}
