/*
 * Answers bridge queries about a single file as JSON strings. getFileInfo reads file metadata from
 * the server when online, or from the locally synced copy when offline. It adds the last change
 * time, the creator's name and the creator's external member id. checkFilePermission parses a
 * request, can ask the server and the library info whether the file may be read, and returns
 * either the request without its check flag or an error object. Both methods are reached through
 * one shared instance and keep no state between calls.
 */
package com.velvovik.yunku.embed.jsbridge;

import android.text.TextUtils;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.MemberAndOutIdData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.MemberAndOutIdListData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;
import com.velvovik.yunku.embed.dispatch.ErrorMessages;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件信息工具类
 */
public class FileInfoHelper {
    private final static String TAG = "FileInfoHelper";

    private FileInfoHelper() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        private final static FileInfoHelper INSTANCE = new FileInfoHelper();
    }

    public static FileInfoHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns an empty string when nothing is found, such as offline with no local copy or a null
     * server reply. A failed lookup gives a JSON error, and otherwise the file's JSON comes back
     * with last_dateline, create_member_name and member_id added.
     */
    public String getFileInfo(String hash, int mount_id) {
        String result = "";

        if (AppInfo2.isNetworkConnected()) {
            FileData file_info = CloudApi.getInstance().getFileInfoByHash(hash, mount_id);
            if (file_info != null) {
                if (file_info.getCode() == 200) {
                    HashMap<String, Object> mapExtra = new HashMap<>();
                    mapExtra.put("last_dateline", file_info.getLastDateline());
                    mapExtra.put("create_member_name", file_info.getCreateMemberName());
                    int create_member_id = file_info.getCreateMemberId();

                    // The library is needed for its enterprise id. A cached entry with mount id 0
                    // means it is not stored locally, so it is fetched from the server, and a null
                    // reply (40000) or non-200 code ends the call with an error.
                    CompareMount compareMount = MountDataBaseManager.getInstance().getMount(mount_id);
                    if (compareMount.getMountId() == 0) {
                        compareMount = CloudApi.getInstance().getLibraryInfo(mount_id, 0);
                        if (compareMount == null) {
                            return file_info.getUcErrorWithCode(ErrorMessages.getErrorMessage(40000));

                        } else if (compareMount.getCode() != 200) {
                            return file_info.getUcErrorWithCode(ErrorMessages.getErrorMessage(compareMount.getCode()));
                        }
                    }

                    int ent_id = compareMount.getEntId();
                    MemberData member_data = ContactDatabase.getInstance().getMemberData(ent_id, mount_id, create_member_id, true);

                    // member_id stays 0 when no external id can be found or parsed. Any exception
                    // in the block below, including a null member record or a non-numeric id, is
                    // only logged.
                    int out_member_id = 0;
                    // 先从member_data中取outid
                    try {
                        if (TextUtils.isEmpty(member_data.getOutId())) {
                            // Without a cached external id, the server maps the single creator id
                            // to its external id, and only the first entry of the reply is read.
                            MemberAndOutIdListData memberAndOutIdListData = CloudApi.getInstance().memberIdToOutId(new int[]{create_member_id}, ent_id);
                            if (memberAndOutIdListData == null) {
                                return file_info.getUcErrorWithCode(ErrorMessages.getErrorMessage(40000));
                            } else {
                                if (memberAndOutIdListData.getCode() == 200) {
                                    MemberAndOutIdData memberAndOutIdData = memberAndOutIdListData.getMembers().get(0);
                                    out_member_id = Integer.parseInt(memberAndOutIdData.getOutId());
                                } else {
                                    return file_info.getUcErrorWithCode(ErrorMessages.getErrorMessage(memberAndOutIdListData.getCode()));
                                }
                            }
                        } else {
                            out_member_id = Integer.parseInt(member_data.getOutId());
                        }
                    } catch (Exception e) {
                        Logger2.warn(TAG, "exception:" + e.getMessage());
                    }
                    mapExtra.put("member_id", out_member_id);
                    result = file_info.toJsonWithExtras(mapExtra);

                } else if (file_info.getErrorCode() == 40402 || file_info.getErrorCode() == 40311) {
                    result = file_info.getUcErrorMsg();
                } else {
                    result = file_info.getUcErrorWithCode(ErrorMessages.getErrorMessage(file_info.getCode()));
                }
            }
        } else {
            // Offline path: only local sync data and cached contacts are used, so member_id is 0
            // whenever the cached member has no external id.
            FileData linkFileData = FileSyncManager.getInstance().getFileByUuidHash(mount_id, hash);
            if (linkFileData != null) {

                HashMap<String, Object> mapExtra = new HashMap<>();
                mapExtra.put("last_dateline", linkFileData.getLastDateline());
                mapExtra.put("create_member_name", linkFileData.getCreateMemberName());
                int create_member_id = linkFileData.getCreateMemberId();

                int ent_id = MountDataBaseManager.getInstance().getMount(mount_id).getEntId();
                MemberData member_data = ContactDatabase.getInstance().getMemberData(ent_id, mount_id, create_member_id, true);

                int out_member_id = 0;
                // 先从member_data中取outid
                try {
                    if (!TextUtils.isEmpty(member_data.getOutId())) {
                        out_member_id = Integer.parseInt(member_data.getOutId());
                    }
                } catch (Exception e) {
                    Logger2.warn(TAG, "exception:" + e.getMessage());
                }
                mapExtra.put("member_id", out_member_id);
                result = linkFileData.toJsonWithExtras(mapExtra);
            }
        }
        return result;
    }

    /**
     * Returns the input JSON without check_permission, or an error object with "error" and
     * "message" keys. For example {"mount_id":5,"hash":"h","check_permission":0} comes back with
     * just its mount_id and hash fields, while unparseable input yields error 40003.
     */
    public String checkFilePermission(String json_string) {
        String errorMsg = "";
        // 参数解析失败时返回此错误码
        int errorCode = 40003;
        try {
            JSONObject jsonObject = new JSONObject(json_string);
            // Cleared only after parsing succeeds, so a JSONException leaves 40003 in place.
            errorCode = 0;
            int mountId = jsonObject.optInt("mount_id");
            String hash = jsonObject.optString("hash");
            int check_permission = jsonObject.optInt("check_permission");
            if (check_permission == 1) {
                FileData file_info = CloudApi.getInstance().getFileInfoByHash(hash, mountId);
                if (file_info != null) {
                    if (file_info.getCode() == 200) {
                        // 40310 marks a file that was found but for which hasProperty() is false.
                        if (!file_info.hasProperty()) {
                            errorCode = 40310;
                        }
                    } else if (file_info.getErrorCode() != 40402) {
                        errorCode = file_info.getErrorCode();
                        errorMsg = file_info.getErrorMsg();
                    } else {
                        CompareMount mount_info = MountDataBaseManager.getInstance().getMount(mountId);
                        if (mount_info.getMountId() > 0) {
                            PropertyData propertyData = mount_info.getPropertyData();
                            if (propertyData != null && !propertyData.isRead()) {
                                errorCode = 40310;
                            }
                        } else {
                            mount_info = CloudApi.getInstance().getLibraryInfo(mountId, 0);
                            if (mount_info == null) {
                                Logger2.error(TAG, "Can't get mount info");
                                errorCode = 40003;
                            } else if (mount_info.getCode() != 200) {
                                errorCode = mount_info.getErrorCode();
                                errorMsg = mount_info.getErrorMsg();
                            } else {
                                PropertyData propertyData = mount_info.getPropertyData();
                                if (propertyData != null && !propertyData.isRead()) {
                                    errorCode = 40310;
                                }
                            }
                        }
                    }
                } else {
                    Logger2.error(TAG, "Can't get file info");
                    errorCode = 40003;
                }
            }
            // Removed on every successful parse, whether or not the check ran, so a success reply
            // never carries the flag.
            jsonObject.remove("check_permission");
            json_string = jsonObject.toString();
        } catch (JSONException e) {
            Logger2.warn(TAG, "checkFilePermission: json parse exception");
        }

        // Any positive code becomes an error reply; 0 means the request passed.
        if (errorCode > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("error", errorCode);
            // Falls back to the ErrorMessages text when the server gave no message.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = ErrorMessages.getErrorMessage(errorCode);
            }
            map.put("message", errorMsg);
            return new Gson().toJson(map);
        } else {
            return json_string;
        }
    }

}
