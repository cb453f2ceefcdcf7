/*
 * Keeps one process-wide record of whether the user may use the embedded cloud document SDK, and
 * routes the app's cloud actions into that SDK. authorize starts a token exchange whose result
 * comes back through CloudAuthListener, which writes isAuthorized and authErrorCode via
 * setAuthState. isUsable, hasCloudPermission and ensurePermission read that pair together with the
 * current user's cloud-disk setting. Most entry points first queue a background login when not
 * authorized and then call the SDK anyway; these include opening libraries and files, uploads and
 * info queries. handleCloudLink decodes a query-string link into a file preview.
 */
package com.sellelor.uc.biz.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.settings.AuthTokenInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.velvovik.library.KeyValueCallback;
import com.velvovik.library.KeyValueStore;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.imageutils.AvatarProvider;
import com.velvovik.yunku.embed.auth.TokenAuthenticator;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;
import com.velvovik.yunku.embed.activitys.SettingActivity;
import com.velvovik.yunku.embed.jsbridge.ConfigApplier;
import com.velvovik.yunku.embed.jsbridge.FileInfoHelper;
import com.velvovik.yunku.embed.jsbridge.FileOpener;
import com.velvovik.yunku.embed.jsbridge.LibraryConfigurator;
import com.velvovik.yunku.embed.jsbridge.MountBridge;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class CloudFileManager {
    /**
     * 认证监听器
     */
    private TokenAuthenticator.AuthCallback authListener;

    /**
     * 通知监听器
     */
    private KeyValueStore syncListener;

    /**
     * 云文档SDK log监听器
     */
    private KeyValueCallback cloudListener;

    /**
     * Handed to the SDK as its image loader by CloudAuthListener after a successful token
     * exchange.
     */
    private AvatarProvider avatarListener;

    /**
     * 标记用户是否已在云文档获取到权限
     */
    private boolean isAuthorized;

    /**
     * 标记用户不可使用云文档功能的错误码，若为0或401144则表示用户可以使用云文档功能
     */
    private int authErrorCode;

    /**
     * Creates the four listener objects once; their getters return these same objects every time,
     * so the SDK is given one shared sync, log and avatar listener.
     */
    public CloudFileManager() {
        authListener = new CloudAuthListener();
        syncListener = new CloudNotifyListener();
        cloudListener = new CloudLogListener();
        avatarListener = new CloudAvatarListener();
    }

    public static CloudFileManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 执行授权操作
     *
     */
    public void authorize(AuthTokenInfo info) {
        // A null token info only logs: no config, logger or exchange is started, and the auth
        // state stays as it was.
        if (info == null) {
            LogUtil.warn("CloudFileManager", "authorize->Invalid param null");
            return;
        }

        // Sync is enabled only when Constants.isTestCloud() is true, while notifications are
        // always on; both settings are applied, and the logger registered, before the token
        // exchange starts.
        boolean debugMode = Constants.isTestCloud();

        // 默认设置
        new ConfigApplier()
        .setNotifyEnabled(true)
        .setSyncEnabled(debugMode).apply();

        // 注册云文档log监听
        LibraryConfigurator.getInstance().setLogger(CloudFileManager.getInstance().getCloudListener());

        // 执行授权
        String tokenJson = CloudFileUtil.toAuthJson(info);
        // authListener is the CloudAuthListener made in the constructor, and its onResult stores
        // the outcome through setAuthState, so isAuthorized changes when that callback runs, not
        // here.
        TokenAuthenticator.getInstance().exchangeToken(tokenJson, authListener);

        LogUtil.info("CloudFileManager", "authorize->exchangeToken,debugMode: %b", debugMode);
    }

    /**
     * 打开云文档库列表
     *
     */
    public void openLibraryList(Context context) {
        // 没有获取权限的情况下尝试进行授权
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "previewFile->cloud library not authrized, try authrize first");
            // This guard is shared by the other entry points: startLogin only queues token
            // re-initialization, so the activity below is started right away whether or not
            // authorization has finished.
            startLogin();
        }
        context.startActivity(new Intent(context, LibraryListActivity.class));
        LogUtil.info("CloudFileManager", "viewLibrary->show yunku root directory");
    }

    /**
     * 打开云文档设置界面
     *
     */
    public void openSettings(Context context) {
        // 没有获取权限的情况下尝试进行授权
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "previewFile->cloud library not authrized, try authrize first");
            startLogin();
        }
        context.startActivity(new Intent(context, SettingActivity.class));
        LogUtil.info("CloudFileManager", "viewSettings->show yunku settings");
    }

    /**
     * 进入云文档文件选择界面
     *
     */
    public void selectFile(Activity activity) {
        // 没有获取权限的情况下尝试进行授权
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "previewFile->cloud library not authrized, try authrize first");
            startLogin();
        }

        FileOpener.getInstance().selectFile(activity);
        LogUtil.info("CloudFileManager", "selectFile->select file from yunku");
    }

    /**
     * 进入云文档库
     *
     * @param mountId
     */
    public void openLibrary(Context context, int mountId) {
        // 判断是否已经获取到用户权限
        // 若未获取权限，则尝试查看权限
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "previewFile->cloud library not authrized, try authrize first");
            startLogin();
        }

        // Passes null as the hash; openLibraryWithHash makes the same call with the caller's hash.
        MountBridge.getInstance().openFileList(context, mountId, null);
        LogUtil.info("CloudFileManager", "viewLibrary->show library: %d", mountId);
    }

    /**
     * 进入某个云文档库的目录
     *
     * @param context
     * @param mountId
     * @param hash
     */
    public void openLibraryWithHash(Context context, int mountId, String hash) {
        // 判断是否已经获取到用户权限
        // 若未获取权限，则尝试查看权限
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "previewFile->cloud library not authrized, try authrize first");
            startLogin();
        }

        MountBridge.getInstance().openFileList(context, mountId, hash);
        LogUtil.info("CloudFileManager", "viewLibrary->show library, [mountId = %d, hash = %s]", mountId, hash);
    }

    /**
     * 预览一个云文档文件
     *
     * @param fileJson
     */
    public void previewFile(Context context, String fileJson) {
        // Check permission
        if (!ensurePermission(context)) {
            // ensurePermission has already shown the no-permission dialog, so nothing opens and no
            // login is attempted; previewFile is the only entry point with this extra check.
            return;
        }

        // 判断是否已经获取到用户权限
        // 若未获取权限，则尝试查看权限
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "previewFile->cloud library not authrized, try authrize first");
            startLogin();
        }

        FileOpener.getInstance().openFile(context, fileJson);
        LogUtil.info("CloudFileManager", "previewFile->fileJson: %s", fileJson);
    }

    /**
     * 保存一个文件到云文档
     *
     * @param context
     * @param fileUri
     */
    public void saveFileFromLocal(Context context, Uri fileUri) {
        // 判断是否已经获取到用户权限
        // 若未获取权限，则尝试查看权限
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "saveFileFromLocal->cloud library not authrized, try authrize first");
            startLogin();
        }

        // Checked after the auth guard, so a null Uri still queues a login when unauthorized, then
        // returns without uploading.
        if (fileUri == null) {
            LogUtil.error("CloudFileManager", "saveFileFromLocal->Invalid param null");
            return;
        }

        // Wraps the single Uri in a one-element list so the upload goes through the same Bundle
        // path as a multi-file save.
        ArrayList<Uri> uploadFiles = new ArrayList<Uri>(1);
        uploadFiles.add(fileUri);

        saveFilesFromLocal(context, uploadFiles);
        LogUtil.info("CloudFileManager", "saveFileFromLocal->file: %s", fileUri);
    }

    /**
     * 保存多个文件到云文档
     *
     * @param context
     * @param fileUris
     */
    public void saveFilesFromLocal(Context context, ArrayList<Uri> fileUris) {
        // saveFilesFromLocal has no auth guard of its own; a null or empty list logs an error and
        // uploads nothing.
        if (fileUris == null || fileUris.size() <= 0) {
            LogUtil.error("CloudFileManager", "saveFilesFromLocal->Invalid param null or empty");
            return;
        }

        Bundle uploadParam = new Bundle();
        // The three upload variants share FileOpener.uploadFile and differ only in the Bundle
        // keys: upload_uris here; link and filename for a web file; filehash, filesize and
        // filename for a file already in the cloud.
        uploadParam.putParcelableArrayList("upload_uris", fileUris);
        FileOpener.getInstance().uploadFile(context, uploadParam);
        LogUtil.info("CloudFileManager", "saveFileFromLocal->save file count: %d", fileUris.size());
    }

    /**
     * 保存一个网络文件到云文档
     *
     * @param context
     * @param fileUrl
     * @param fileName
     */
    public void saveFileByLink(Context context, String fileUrl, String fileName) {
        // 判断是否已经获取到用户权限
        // 若未获取权限，则尝试查看权限
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "saveFileFromLocal->cloud library not authrized, try authrize first");
            startLogin();
        }

        Bundle uploadParam = new Bundle();
        uploadParam.putString("link", fileUrl);
        uploadParam.putString("filename", fileName);
        FileOpener.getInstance().uploadFile(context, uploadParam);
        LogUtil.info("CloudFileManager", "saveFileByLink->fileUrl: %s, fileName: %s", fileUrl, fileName);
    }

    /**
     * 保存一个已有的文件到云文档
     *
     * @param context
     * @param fileHash
     * @param fileSize
     * @param fileName
     */
    public void saveFileFromYunku(Context context, String fileHash, long fileSize, String fileName) {
        // 判断是否已经获取到用户权限
        // 若未获取权限，则尝试查看权限
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "saveFileFromLocal->cloud library not authrized, try authrize first");
            startLogin();
        }

        Bundle uploadParam = new Bundle();
        uploadParam.putString("filehash", fileHash);
        uploadParam.putLong("filesize", fileSize);
        uploadParam.putString("filename", fileName);
        FileOpener.getInstance().uploadFile(context, uploadParam);
        LogUtil.info("CloudFileManager", "saveFileFromYunku->hash: %s, fileSize: %d, fileName: %s", fileHash, fileSize, fileName);
    }

    /**
     * 获取云文档文件信息
     *
     * @param hash
     * @param mountId
     */
    public String getFileInfo(String hash, int mountId) {
        // 判断是否已经获取到用户权限
        // 若未获取权限，则尝试查看权限
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "saveFileFromLocal->cloud library not authrized, try authrize first");
            startLogin();
        }

        LogUtil.info("CloudFileManager", "getFileInfo->hash: %s, mountId: %d", hash, mountId);
        // Returns the SDK helper's string as is, after logging it; no parsing or null handling
        // happens here.
        String ret = FileInfoHelper.getInstance().getFileInfo(hash, mountId);
        LogUtil.info("CloudFileManager", "getFileInfo->result: %s", ret);
        return ret;
    }

    /**
     * 获取云文档库信息
     *
     * @param mountId
     */
    public String getMountInfo(int mountId) {
        // 判断是否已经获取到用户权限
        // 若未获取权限，则尝试查看权限
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "saveFileFromLocal->cloud library not authrized, try authrize first");
            startLogin();
        }

        LogUtil.info("CloudFileManager", "getMountInfo->mountId = %d", mountId);
        String ret = MountBridge.getInstance().getMountInfo(mountId);
        LogUtil.info("CloudFileManager", "getMountInfo->result: %s", ret);
        return ret;
    }

    /**
     * 检查文件权限
     *
     * @param fileJson
     */
    public String checkPermission(String fileJson) {
        // 判断是否已经获取到用户权限
        // 若未获取权限，则尝试查看权限
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "saveFileFromLocal->cloud library not authrized, try authrize first");
            startLogin();
        }

        LogUtil.info("CloudFileManager", "checkPermission->start, fileJson:%s", fileJson);
        String ret = FileInfoHelper.getInstance().checkFilePermission(fileJson);
        LogUtil.info("CloudFileManager", "checkPermission->end result:%s", ret);

        return ret;
    }

    /**
     * 新建文档库
     *
     * @param activity
     */
    public void createLibrary(Activity activity) {
        // The activity is checked before the auth guard, so a null activity returns without
        // queuing a login.
        if (activity == null) {
            LogUtil.warn("CloudFileManager", "createLibrary->invalid param of activity null");
            return;
        }

        // 判断是否已经获取到用户权限
        // 若未获取权限，则尝试查看权限
        if (!isAuthorized()) {
            LogUtil.info("CloudFileManager", "saveFileFromLocal->cloud library not authrized, try authrize first");
            startLogin();
        }

        MountBridge.getInstance().launchMountPage(activity);

        LogUtil.info("CloudFileManager", "createLibrary->end");
    }

    /**
     * 退出云文档
     *
     * @param context
     */
    public void logout(Context context) {
        // The listener only logs when the SDK reports back; the local state is cleared right after
        // this call is made, without depending on that result.
        TokenAuthenticator.getInstance().requestAccountInfo(context, new OnResultListener() {

            @Override
            public void onResult() {
                LogUtil.info("CloudFileManager", "logout->yunku logout success");
            }
        });

        // 用户退出时，将是否具有使用云文档权限置否
        setAuthState(false, 0);
    }

    /**
     * Read by CloudAuthListener after a successful exchange and passed to the SDK as its task
     * listener.
     */
    public KeyValueStore getSyncListener() {
        return syncListener;
    }

    /**
     * Registered with the SDK as its logger in authorize, before the token exchange.
     */
    public KeyValueCallback getCloudListener() {
        return cloudListener;
    }

    public AvatarProvider getAvatarListener() {
        return avatarListener;
    }

    /**
     * 判断是否已在云文档获取到权限
     */
    public boolean isAuthorized() {
        return isAuthorized;
    }

    /**
     * 设置用户可否使用云文档的标记
     *
     * @param isAuthorized
     *            true 有权限<br>
     *            false 无权限
     * @param authErrorCode
     *            0或401144 表示可使用云文档<br>
     *            非0且不等于401144表示不可使用
     */
    public void setAuthState(boolean isAuthorized, int authErrorCode) {
        // Overwrites both values together; called from CloudAuthListener with the exchange result
        // and from logout with (false, 0).
        LogUtil.info("CloudFileManager", "setIsAuthrized->%b, authErrorCode = %d", isAuthorized, authErrorCode);

        this.isAuthorized = isAuthorized;
        this.authErrorCode = authErrorCode;
    }

    /**
     * 获取错误码
     */
    public int getAuthErrorCode() {
        return authErrorCode;
    }

    /**
     * 判断用户是否可使用云文档
     */
    public boolean isUsable() {
        // Worked cases: (true, any code) gives true; (false, 0), as left by logout, gives true;
        // (false, 401144) gives true; (false, 40003) gives false.
        if (isAuthorized()) {
            return true;
        }

        switch (authErrorCode) {
        case 0:
            return true;
        case 401144:
            // token认证失效，为可用，但需要重新登录授权
            return true;
        default:
            return false;
        }
    }

    /**
     * 检查用户是否具有使用文档的权限
     */
    public boolean hasCloudPermission() {
        // Needs both the cloud doc privilege and a usable auth state. isCloudUser checks
        // the privilege only.
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // 用户处于在线或离线状态下都检查用户是否为云文档用户
        if (user != null && user.config != null && user.config.isCloudDiskEnabled()) {
            // The user record is read fresh on each call; no current user, no config or a disabled
            // cloud disk returns false before the auth state is looked at.
            return isUsable();
        }

        return false;
    }

    /**
     * 判断用户是否为云文档用户
     */
    public boolean isCloudUser() {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null && user.config != null && user.config.isCloudDiskEnabled()) {
            return true;
        }

        return false;
    }

    /**
     * 尝试登录云文档
     */
    public void startLogin() {
        // Returns immediately while initAuthorizeToken runs on a ThreadPools worker; each call
        // submits a new task, so repeated calls can queue several initializations.
        ThreadPools.executeAsyncTask(new Runnable() {

            @Override
            public void run() {
                AppFactory.getSettingsCenter().initAuthorizeToken();
            }
        });
    }

    /**
     * Returns true when hasCloudPermission passes; otherwise it shows an alert with the
     * no-permission tip and returns false. The context must be non-null for the string lookups.
     */
    public boolean ensurePermission(Context context) {
        if (!hasCloudPermission()) {
            DialogHelper.showCustomAlertMessage(null, context.getString(R.string.uc_click_cloud_no_permission_tip), context.getString(R.string.yunku_prompt_dialog_posbtn_title), null, context, null,
                    null, true);
            return false;
        }
        return true;
    }

    public boolean handleCloudLink(Context context, String url) {
        // Parses the query after the first '?', and url must be non-null. A URL with no '?', or
        // one whose '?' is the last character, is rejected: for "a?", index 1 >= length 2 - 1.
        int paramIndex = url.indexOf("?");
        if (paramIndex == -1) {
            return false;
        }

        if (paramIndex >= url.length() - 1) {
            return false;
        }

        String queryString = url.substring(paramIndex + 1);
        // Pairs are split on '&' and matched by prefix; a bare "act=" or "data=" with nothing
        // after it is ignored, and a repeated key keeps its last value.
        String[] queries = queryString.split("&");
        String action = null;
        String jsonParam = null;
        if (queries != null && queries.length > 0) {
            for (String query : queries) {
                if (query.startsWith("act=") && query.length() > 4) {
                    action = query.substring(4);
                }
                else if (query.startsWith("data=") && query.length() > 5) {
                    // substring(5) keeps everything after the leading "data=", so '=' padding in
                    // the Base64 text survives.
                    String data = query.substring(5);
                    // data为Base64编码后的URL编码字符串
                    byte[] decoded;
                    try {
                        // Malformed Base64 rejects the whole link at once, even if act was already
                        // found.
                        decoded = Base64.decode(data, Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        LogUtil.warn("CloudFileManager", "handleCloudLink->invalid data param");
                        return false;
                    }
                    if (decoded != null) {
                        try {
                            // Decoded bytes become UTF-8 text, which is then URL-decoded, so a '+'
                            // in the decoded text becomes a space and %XX sequences become
                            // characters.
                            data = new String(decoded, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        jsonParam = URLDecoder.decode(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return false;
                    } catch (IllegalArgumentException e) {
                        LogUtil.warn("CloudFileManager", "handleCloudLink->invalid data param");
                        return false;
                    }
                }
            }
        }

        // Only the cloudFileDownload action, in any letter case, with a decoded data value opens a
        // preview. previewFile still applies its own permission check, and true is returned even
        // when that check shows the dialog instead.
        if (action != null && action.equalsIgnoreCase("cloudFileDownload") && jsonParam != null) {
            // 打开云文档文件预览
            previewFile(context, jsonParam);
            return true;
        }

        return false;
    }

    /**
     * The instance is created when InstanceHolder is first touched, which happens only inside
     * getInstance, and JVM class initialization runs that creation once.
     */
    private static class InstanceHolder {
        private static CloudFileManager instance = new CloudFileManager();
    }
}
