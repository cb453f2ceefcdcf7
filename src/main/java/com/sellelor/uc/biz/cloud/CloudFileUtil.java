/*
 * Static helpers that connect the file SDK's JSON to the app's message, document and group models.
 * Parsing turns the SDK's file JSON into a CloudFileContent or DocumentInfo and keeps the raw JSON
 * in detailContent. The preview, locate, save and forward calls later read that stored JSON back,
 * or pull mount_id and hash out of it, and pass the values to the CloudFileManager singleton.
 * Saving a cloud file and forwarding one both run a PermissionCheckTask first, and a
 * CloudTaskFinishListener acts on the checked result string. Opening a group folder checks the
 * Discussion's state first, and falls back to an auth error toast and possibly a login when the
 * SDK is not authorized.
 */
package com.sellelor.uc.biz.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.AuthTokenInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileDetailType;
import com.sellelor.uc.thrift.CloudType;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件助手
 */
public class CloudFileUtil {
    private static final String TAG = "CloudFileUtil";

    /**
     * Field names of the auth JSON that toAuthJson builds for the SDK; renaming them changes the
     * JSON it receives.
     */
    private static final String AUTH_JSON_TOKEN_KEY = "token";
    private static final String AUTH_JSON_SITE_ID_KEY = "site_id";
    private static final String AUTH_JSON_USER_ID_KEY = "userId";

    /**
     * 构造传给文件助手 SDK 的认证参数，格式为JSON string
     *
     * @param authInfo
     * @return
     */
    public static String toAuthJson(AuthTokenInfo authInfo) {
        // Site and user ids come from the app's current session, not from authInfo; only the
        // access token is taken from the argument.
        int siteId = MyApplication.getInstance().getCurSiteId();
        int userId = MyApplication.getInstance().getAppUserId();
        Map<String, String> authMap = new HashMap<String, String>(2);
        authMap.put(AUTH_JSON_TOKEN_KEY, authInfo.accessToken);
        authMap.put(AUTH_JSON_SITE_ID_KEY, String.valueOf(siteId));
        authMap.put(AUTH_JSON_USER_ID_KEY, String.valueOf(userId));
        Gson gson = new Gson();
        // Every value is serialized as a string, e.g. token abc, site 12 and user 345 give
        // {"token":"abc","site_id":"12","userId":"345"}; HashMap does not fix the key order.
        return gson.toJson(authMap);
    }

    /**
     * 从SDK返回的文件json解析出 CloudFileContent
     * 注：CloudFileContent中的id为0，需手动设置id
     *
     * @param fileJson
     * @return 解析结果，参数为空或解析失败时返回null
     */
    public static CloudFileContent parseCloudFileContent(String fileJson) {
        // Null or empty input returns null without parsing, so callers must null-check the result.
        if (TextUtils.isEmpty(fileJson)) {
            LogUtil.i(TAG, "getCloudFileContentByFileJson->invalid param null");
            return null;
        }
        CloudFileContent document = new CloudFileContent();
        try {
            // Only this constructor can throw JSONException here, because every read below uses an
            // opt method, so a missing key gives 0 or an empty string instead of failing.
            JSONObject json = new JSONObject(fileJson);
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            int mountId = json.optInt("mount_id");
            // Cloud type and detail type are fixed values for every parsed file, whatever the JSON
            // says.
            document.cloudType = (byte)CloudType.VelvoVik.getValue();
            document.detailType = (byte)CloudFileDetailType.VelvoVikCreate.getValue();
            document.size = json.optLong("filesize");
            document.fileName = json.optString("filename");
            document.setFileNameTo(json.optString("filename_to"));
            // dir defaults to 0, so JSON without that key counts as a non-directory in
            // isDirectory.
            document.setIsDir((byte)(json.optInt("dir", 0)));
            document.setFileCounts(1); // 默认为1
            // The whole input JSON is kept as is, because preview, locate, save and forward later
            // read it back from detailContent.
            document.detailContent = fileJson;
            // has() is checked rather than relying on optInt's default of 0, so a missing
            // timestamp becomes the current time in seconds.
            if (json.has("last_dateline")) {
                document.createTime = json.optInt("last_dateline");
            } else {
                document.createTime = TimeUtil.currentTimeSeconds();
            }
            // Operator name and id fall back to the current user when the JSON omits them.
            if (json.has("create_member_name")) {
                document.operatorName = json.optString("create_member_name");
            } else {
                document.operatorName = user.name;
            }
            if (json.has("member_id")) {
                document.operatorId = json.optInt("member_id");
            } else {
                document.operatorId = user.contacterId;
            }
            // id无意义，给一个假值，使用时需重新设置
            document.contentId = 0;
        } catch (JSONException e) {
            LogUtil.e(TAG, "getCloudFileContentByFileJson->exception: %s", e.getMessage());
            document = null;
        }
        return document;
    }

    /**
     * 从SDK返回的文件json解析出 DocumentInfo
     *
     * @param fileJson
     * @return 解析结果，解析失败时返回null
     */
    public static DocumentInfo parseDocumentInfo(String fileJson) {
        // Same null cases as parseCloudFileContent: empty input or unparseable JSON returns null
        // before DocumentInfo.fromCloudFile is reached.
        CloudFileContent content = parseCloudFileContent(fileJson);
        if (content == null) {
            LogUtil.i(TAG, "getDocumentInfoByFileJson->invalid fileJson: %s", fileJson);
            return null;
        }
        return DocumentInfo.fromCloudFile(content);
    }

    /**
     * 预览文档
     *
     * @param context
     * @param document
     */
    public static void previewDocument(Context context, DocumentInfo document) {
        if (document == null) {
            LogUtil.i(TAG, "previewCloudFileByMsgContent->invalid param null");
            return;
        }
        // Only the stored raw file JSON is handed to the SDK for the preview.
        CloudFileManager.getInstance().previewFile(context, document.detailContent);
    }

    /**
     * Same as previewDocument but takes a CloudFileContent; a null argument is only logged.
     */
    public static void previewCloudFile(Context context, CloudFileContent cloudFile) {
        if (cloudFile == null) {
            LogUtil.i(TAG, "previewCloudFileByMsgContent->invalid param null");
            return;
        }
        CloudFileManager.getInstance().previewFile(context, cloudFile.detailContent);
    }

    /**
     * 定位文件到群文件夹
     */
    public static void locateCloudFile(Context context, CloudFileContent cloudFile) {
        if (cloudFile == null) {
            LogUtil.i(TAG, "locateCloudFile->invalid param null");
            return;
        }
        // Both keys are read from the stored file JSON; the mount id is turned into an int with
        // StringUtil2.parseInt before the library is opened at that hash.
        String mountId = JSONUtil.getStringValue(cloudFile.detailContent, "mount_id");
        String hash = JSONUtil.getStringValue(cloudFile.detailContent, "hash");
        CloudFileManager.getInstance().openLibraryWithHash(context, StringUtil2.parseInt(mountId), hash);
        LogUtil.i(TAG, "locateCloudFile->mountId = %s, hash = %s", mountId, hash);
    }

    /**
     * 保存消息中的附件
     *
     * @param context
     * @param message
     */
    public static void openMessageAttachment(Context context, Message message) {
        // Dispatches on the message content type: the link-based types are saved by download URL
        // and display name, CloudFileContent goes through saveYunkuFile's permission check, and
        // any other type is ignored without a log.
        Object content = message.getContent();
        if (content instanceof DocumentContent) {
            DocumentContent document = (DocumentContent)content;
            CloudFileManager.getInstance().saveFileByLink(context, document.down_url,
                document.doc_name);
        } else if (content instanceof SummaryCreateContent) {
            SummaryCreateContent more = (SummaryCreateContent)content;
            CloudFileManager.getInstance().saveFileByLink(context, more.down_url,
                more.summary_name);
        } else if (content instanceof CodeCreateContent) {
            CodeCreateContent code = (CodeCreateContent)content;
            CloudFileManager.getInstance().saveFileByLink(context, code.downUrl,
                code.title);
        } else if (content instanceof CloudFileContent) {
            saveYunkuFile(context, ((CloudFileContent)content).detailContent);
        } else if (content instanceof MediaContent) {
            MediaContent media = (MediaContent)content;
            CloudFileManager.getInstance().saveFileByLink(context, media.media_down_url,
                media.media_filename);
        } else if (content instanceof ConfUploadContent) {
            ConfUploadContent conf = (ConfUploadContent)content;
            CloudFileManager.getInstance().saveFileByLink(context, conf.down_url,
                conf.doc_name);
        }
    }

    /**
     * 保存文档（三种类型：文档，代码片段，云库文件）
     *
     * @param context
     * @param document
     */
    public static void saveToCloud(Context context, DocumentInfo document) {
        // document must not be null, since it is dereferenced without a check. Documents and code
        // snippets both save by link with the same url and title, cloud files need the permission
        // check in saveYunkuFile, and any other type is only logged.
        if (document.isDocument()) {
            CloudFileManager.getInstance().saveFileByLink(context, document.url, document.title);
        } else if (document.isCode()) {
            CloudFileManager.getInstance().saveFileByLink(context, document.url, document.title);
        } else if (document.isCloudFile()) {
            saveYunkuFile(context, document.detailContent);
        } else {
            LogUtil.i(TAG, "saveToCloud->invalid doc type: %s", document);
        }
    }

    /**
     * 判断当前文件是否为文件夹
     * @param cloudFile
     * @return
     */
    public static boolean isDirectory(CloudFileContent cloudFile) {
        if (cloudFile == null) {
            return false;
        }
        // Only the exact value 1 counts as a directory; a null argument gives false.
        return cloudFile.isDir == 1;
    }

    /**
     * 解析转发权限检测结果
     *
     * @param result
     * @return
     */
    public static ReturnMessage parsePermissionResult(String result) {
        // A reply with an error key maps to that code and message. Otherwise the code is 0 and the
        // raw reply string becomes the body, which CloudTaskFinishListener later passes to
        // execute. Any exception while parsing is caught and gives code -1 with no message.
        ReturnMessage returnMessage = new ReturnMessage();
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("error")) {
                returnMessage.errorCode = json.optInt("error");
                returnMessage.errorMessage = json.optString("message");
            } else {
                returnMessage.errorCode = 0;
                returnMessage.body = result;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parsePermissionJson->exception: %s", e.getMessage());
            returnMessage.errorCode = -1;
        }
        return returnMessage;
    }

    /**
     * The group is validated first, with any error shown as a toast, and the library is then
     * opened at the group's pendingCount, which this code treats as the mount id. Without
     * authorization the auth error text is toasted, and a login starts only when the manager
     * reports itself usable.
     */
    public static void openCloudGroup(Context context, Discussion discussion) {
        if (!isCloudGroupAvailable(context, discussion, true)) {
            return;
        }
        if (CloudFileManager.getInstance().isAuthorized()) {
            CloudFileManager.getInstance().openLibrary(context, discussion.pendingCount);
        } else {
            int authErrorCode = CloudFileManager.getInstance().getAuthErrorCode();
            DialogHelper.showToast(CloudErrorMessages.getErrorMessage(MyApplication.getInstance(),
                authErrorCode), true);
            if (CloudFileManager.getInstance().isUsable()) {
                CloudFileManager.getInstance().startLogin();
            }
        }
    }

    /**
     * 判断群文件夹是否为可用状态
     *
     * @see Discussion#isPinned()
     * @see Discussion#joinState
     * @see Discussion#pendingCount mountid
     * @param context
     * @param discussion
     * @param showError  是否显示不可用错误信息
     * @return
     */
    public static boolean isCloudGroupAvailable(Context context, Discussion discussion, boolean showError) {
        // Checks run in order and the first failure wins: null group, pinned (reported as closed),
        // not joined, then a mount id (pendingCount) that is not positive. E.g. a joined, unpinned
        // group with pendingCount 0 fails only the last check and gets the library error text.
        boolean isAvailable = false;
        String errMsg = null;
        if (discussion == null) {
            LogUtil.e(TAG, "isCloudGroupAvailable->invalid discussion null");
            errMsg = context.getString(R.string.chat_yunku_show_library_error);
        } else if (discussion.isPinned()) {
            LogUtil.i(TAG, "isCloudGroupAvailable->yunku group has closed,[groupId = %d]",
                discussion.groupId);
            errMsg = context.getString(R.string.chat_yunku_already_end);
        } else if (!discussion.joinState) {
            LogUtil.i(TAG, "isCloudGroupAvailable->current user not join group, [groupId = %d]",
                discussion.groupId);
            errMsg = context.getString(R.string.chat_yunku_quit_msg);
        } else if (discussion.pendingCount <= 0) {
            LogUtil.e(TAG, "isCloudGroupAvailable->invalid mountId[%d] of groupId[%d]",
                discussion.pendingCount, discussion.groupId);
            errMsg = context.getString(R.string.chat_yunku_show_library_error);
        } else {
            isAvailable = true;
        }
        // errMsg stays null only when the group is available, so a toast appears only on failure
        // and only when showError is set.
        if (showError && !TextUtils.isEmpty(errMsg)) {
            DialogHelper.showToast(errMsg, true);
        }
        return isAvailable;
    }

    /**
     * 检查群共享文件的转发权限
     * @param context
     * @param cloudFile
     */
    public static void forwardCloudFile(Context context, CloudFileContent cloudFile) {
        // context and cloudFile become args[0] and args[1] of execute. After a successful check
        // the reply replaces detailContent before forwarding, so the forwarded content carries the
        // checked JSON, not the original.
        CloudTaskFinishListener taskFinishListener = new CloudTaskFinishListener(context, cloudFile) {
            @Override
            protected void execute(String result, Object... args) {
                try {
                    Context context = (Context)args[0];
                    CloudFileContent content = (CloudFileContent)args[1];
                    // This changes the caller's CloudFileContent instance, not a copy.
                    content.detailContent = result;
                    ForwardMsgHelper.startForward(context, content);
                } catch (Exception e) {
                    LogUtil.e(TAG, "executeForwardPermissionCheck->exception: %s", e.getMessage());
                }
            }
        };
        // cloudFile must not be null; true makes the task show a cancelable progress dialog while
        // the check runs.
        PermissionCheckTask task = new PermissionCheckTask(context, true, taskFinishListener);
        task.execute(cloudFile.detailContent);
    }

    /**
     * 检查保存到云库文件的权限
     * @param context
     * @param fileJson
     */
    public static void saveYunkuFile(Context context, String fileJson) {
        // Only args[0], the context, is used; the hash, name and size come from the
        // permission-check reply, not from fileJson.
        CloudTaskFinishListener taskFinishListener = new CloudTaskFinishListener(context, fileJson) {
            @Override
            protected void execute(String result, Object... args) {
                try {
                    Context context = (Context)args[0];
                    String fileHash = JSONUtil.getStringValue(result, "filehash");
                    String fileName = JSONUtil.getStringValue(result, "filename");
                    long fileSize = JSONUtil.getLongValue(result, "filesize");
                    CloudFileManager.getInstance().saveFileFromYunku(context, fileHash, fileSize, fileName);
                } catch (Exception e) {
                    LogUtil.e(TAG, "executeSaveYunkuPermissionCheck->exception: %s", e.getMessage());
                }
            }
        };
        PermissionCheckTask task = new PermissionCheckTask(context, true, taskFinishListener);
        // fileJson is the single argument, which doInBackground requires to be a String.
        task.execute(fileJson);
    }

    /**
     * 校验云库文件是否存在
     * 通过 mount_id 和 hash 查询云库文件信息
     * @param contentJson 包含云库hash的附件JSON
     * @return 检测结果封装体
     */
    public static ReturnMessage checkCloudFileExist(String contentJson) {
        // getFileInfo is called directly on the caller's thread with the mount id and hash read
        // from contentJson. On success the body is a DocumentInfo parsed from the reply, which can
        // itself be null.
        int mountId = StringUtil2.parseInt(JSONUtil.getStringValue(contentJson, "mount_id"));
        String hash = JSONUtil.getStringValue(contentJson, "hash");
        String resultJson = CloudFileManager.getInstance().getFileInfo(hash, mountId);
        ReturnMessage returnMessage = new ReturnMessage();
        try {
            JSONObject json = new JSONObject(resultJson);
            if (json.has("error")) {
                // getInt, unlike the opt reads elsewhere, throws on a non-numeric error value,
                // which lands in the catch and yields -1.
                int errorCode = json.getInt("error");
                String errorMessage = json.optString("message");
                returnMessage.errorCode = errorCode;
                returnMessage.errorMessage = errorMessage;
            } else {
                returnMessage.errorCode = 0;
                returnMessage.body = parseDocumentInfo(resultJson);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "checkCloudFileExist->exception: %s", e.getMessage());
            returnMessage.errorCode = -1;
        }
        return returnMessage;
    }
}
