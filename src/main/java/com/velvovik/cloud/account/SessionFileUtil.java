/*
 * Manages the account session and moves files in and out of the local cache for the cloud drive.
 * It removes stored accounts, checks whether a login is still valid, logs out, downloads and
 * launches the update APK, and hands cached files to viewers or the camera folder. Cached copies
 * are addressed by content hash through YKConfig. Each copy step decrypts through FileCipher when
 * the cache file is encrypted and otherwise copies bytes, and it reports failure as
 * FileOperationException. openFileAsync runs copyFromCache and then an open or export step on a
 * new thread, and reports back through DownloadCallback. openWithMime sends a Uri to an image,
 * audio, video or generic chooser based on its MIME type.
 */
package com.velvovik.cloud.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileMetaData;
import com.velvovik.cloud.sync.SyncHelper;
import com.velvovik.cloud.net.DownloadTask;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.net.SyncType;
import com.velvovik.cloud.notification.DownloadNotifier;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.ResourceIds;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.exception.FileOperationException;
import com.velvovik.library.notify.EventBus;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Logger2;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * deleteFile, openWithOtherApp, getDeviceName and similar unqualified calls are not declared here,
 * so they come from AppInfo2.
 */
public class SessionFileUtil extends AppInfo2 {

    /**
     * Only one thread at a time can run logOut's account check and teardown.
     */
    private static final Object LOCK = new Object();

    /**
     * Removes every account of the app's type. removeAccount is called without a callback, so
     * removal finishes asynchronously.
     */
    public static void clearAccounts() {
        AccountManager mAccountManager = AccountManager.get(CustomApplication.getInstance());
        if (mAccountManager != null) {
            Account[] accounts = mAccountManager.getAccountsByType(AppConstants.accountType);
            for (Account account : accounts) {
                if (account.type.intern().equals(AppConstants.accountType)) {
                    mAccountManager.removeAccount(account, null, null);
                }
            }
        }
    }

    /**
     * An account with a non-empty name and password is valid only if login returns non-empty text.
     * If no account of the type exists, the result is false at once. With a name or password
     * missing, a stored key is checked through checkOauth instead. With no key at all, the user is
     * logged out and false is returned.
     */
    public static boolean isTokenValid(Context context) {
        Logger2.log("token_auth", "checkToken");
        String userName = "";
        String password = "";
        AccountManager mAccountManager = AccountManager.get(context);
        if (mAccountManager != null) {
            Account[] accounts = mAccountManager.getAccountsByType(AppConstants.accountType);
            if (accounts.length > 0) {
                userName = accounts[0].name;
                password = mAccountManager.getPassword(accounts[0]);
            } else {
                return false;
            }
        }
        String currentKey = YKConfig.getKey(context);
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            if (!TextUtils.isEmpty(CloudApi.getInstance().login(userName, password))) {
                return true;
            }
        } else {
            if (!TextUtils.isEmpty(currentKey)) {
                String result = CloudApi.getInstance().checkOauth(currentKey);
                return result != null && result.length() > 0;
            } else {
                // After the teardown, the JSON event {"act":2} is sent through EventBus to
                // GKApplication.
                SessionFileUtil.logOut(context, false);
                HashMap<String, Object> indexData = new HashMap<String, Object>();
                indexData.put("act", 2);
                EventBus.getInstance().dispatch(new Gson().toJson(indexData),GKApplication.getInstance());
            }
        }
        return false;
    }

    public static void downloadApk(final Context context, final FileMetaData fileMetaData) {
        // The APK is saved under APK_DOWNLOAD_PATH, joined by "/" to the file's drive path. The
        // file's size is passed as the last argument of download2.
        final String path = YKConfig.APK_DOWNLOAD_PATH + "/" + fileMetaData.getPath();
        CloudApi.getInstance().download2(fileMetaData.getHash(), path, new HttpEngine.DownloadListener2() {
            // Keeps the last reported progress for this download only, so repeated values can be
            // skipped.
            private int lastProgress = 0;

            @Override
            public void onFinished(boolean isSuccessful, int errorCode) {
                DownloadNotifier.cancelProgress();

                // Error code 1 shows only the network-unavailable toast, whatever isSuccessful
                // says. Other codes either launch the installer or show the download error.
                switch (errorCode) {
                    case 1:
                        DialogUtil.showNetUnavailable();
                        break;
                    default: {
                        if (isSuccessful) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri apkUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                String authority = context.getResources().getString(ResourceIds.StringIds.file_provider_authorities);
                                apkUri = FileProvider.getUriForFile(context, authority, new File(path));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                apkUri = Uri.fromFile(new File(path));
                            }
                            // context must be an Activity for startActivityForResult; the request
                            // code is 100.
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            ((Activity) context).startActivityForResult(intent, 100);
                        } else {
                            DownloadNotifier.getInstance().showDownloadError();
                        }
                        break;
                    }
                }

            }

            @Override
            public void onProgress(int progress) {
                // Only changed values update the notification. For example, 40, 40, 41 gives two
                // updates.
                if (lastProgress == progress) {
                    return;
                }
                lastProgress = progress;
                DownloadNotifier.getInstance().showDownloadProgress(fileMetaData.getPath(), progress);
            }
        }, fileMetaData.getSize());
    }

    /**
     * Runs synchronously on the calling thread. Each step runs in order: key reset, sync state,
     * API client, user info, sync types, services, config reset, account removal. The callback
     * runs last and must be non-null.
     */
    public static void logOutWithCallback(final Context context, final OnResultListener onResultListener,boolean isSwitchLogin) {
        Logger2.log(SessionFileUtil.class.getSimpleName(), "logOutWithAction");
        FileCipher.getInstance().resetKey();
        SyncHelper.clear();
        CloudApi.reset();
        OfflineCache.deleteUserInfo();
        SyncType.clearInstances();
        GKApplication.stopChatService();
        GKApplication.killUnuseService();
        YKConfig.resetForRelease(context,isSwitchLogin);
        clearAccounts();
        onResultListener.onResult();
    }

    public static void logOut(final Context context,boolean isSwitchLogin) {
        // Does nothing unless YKConfig reports an account. Otherwise it turns off the lock pattern
        // and screen lock and then tears down with a no-op callback.
        synchronized (LOCK) {
            if (YKConfig.hasAccount(context)) {
                Logger2.log(SessionFileUtil.class.getSimpleName(), "logOut inner");
                YKConfig.setLockPattern(context, false);
                YKConfig.setScreenLock(context, false);
                if (isSwitchLogin) {
                    // The cipher chat database is deleted only when switching login.
                    OfflineCache.deleteCipherChatDb();
                }
                logOutWithCallback(context, new OnResultListener() {
                    @Override
                    public void onResult() {
                        // nothing to do after logging out
                    }
                },isSwitchLogin);
            }
        }
    }

    /**
     * With an empty hash, onError is called synchronously and null is returned without starting a
     * thread. Otherwise both callbacks run on the new worker thread, not the caller's thread.
     */
    public static Thread openFileAsync(final Context context, final DownloadCallback callback, final int openType, final FileData fileMetaData) {
        if (TextUtils.isEmpty(fileMetaData.getFileHash())) {
            callback.onError(context.getString(R.string.tip_open_file_with_excepiton));
            return null;
        }
        // The decrypted copy goes to a sync path built from the hash and file name.
        final String path = YKConfig.getSyncFilePath(fileMetaData.getFileHash(), fileMetaData.getFileName());
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    copyFromCache(path, fileMetaData.getFileHash(), fileMetaData.getFileSize());
                    // openType 0 opens the copy in a viewer and 2 passes it to another app; both
                    // first store the parent path and mount id. 5 exports the cache file itself to
                    // the camera folder. Any other value only copies.
                    if (openType == 0) {
                        YKConfig.setFullPath(context, fileMetaData.getParentPath());
                        YKConfig.setMountId(context, fileMetaData.getMountId());
                        openLocalFile(context, path, fileMetaData.getFileSize());
                    } else if (openType == 2) {
                        YKConfig.setFullPath(context, fileMetaData.getParentPath());
                        YKConfig.setMountId(context, fileMetaData.getMountId());
                        AppInfo2.openWithOtherApp(context,path);
                    } else if (openType == 5) {
                        exportToCamera(YKConfig.getFileCachePath(fileMetaData.getFileHash()), fileMetaData.getFileName());
                    }
                } catch (FileOperationException e) {
                    // On failure onProgress is skipped, so callers see exactly one of the two
                    // callbacks.
                    callback.onError(e.getErrorMessage());
                    return;
                }

                // onProgress(openType) signals that the chosen step has finished.
                callback.onProgress(openType);
            }
        };
        thread.start();
        return thread;
    }

    public interface DownloadCallback {
        public void onProgress(int openType);

        public void onError(String errorStr);
    }

    /**
     * Returns true only when an existing record is removed and queued again. Adding a first task
     * or keeping an existing record both return false.
     */
    public static boolean startDownload(Context context, int mountId, String url, String path, long size, int operationType, String fullPath, int dateType, DownloadTask.ProgressListener listener) {
        // When getDownloadStatus reports true, the download queue is resumed and a toast shown
        // before this request is handled.
        if (GKApplication.getInstance().getDownloadStatus()) {
            GKApplication.getInstance().resumeDownloadTask();
            DialogUtils2.showToast(R.string.tip_downloading_is_resume);
        }

        // Looks up an existing record for url with type 0. Columns are read by index: id 0, file
        // path 2, status 5, flag 10. The cursor is closed before any branch.
        Cursor query = NetManager.getInstance().queryDownloadsByUriDataType(context, url, 0);
        if (query != null && query.moveToFirst()) {
            long downloadId = query.getLong(0);
            int status = query.getInt(5);
            String filePath = query.getString(2);
            int isRead = query.getInt(10);
            query.close();
            // A status 4 record is re-queued only if its file is missing or its length differs
            // from size. For example, with size 1000 and an 800-byte file, it is removed, re-added
            // and true is returned; a matching file changes nothing.
            if (status == 4) {
                File file = new File(filePath);
                if (!file.exists() || file.length() != size) {
                    NetManager.getInstance().removeDownloadsByUriDataType(context, url, dateType);
                    NetManager.getInstance().addDownloadTask(context, mountId, url, path, size, operationType, dateType, fullPath, listener);
                    return true;
                }
            } else if (status == 5) {
                NetManager.getInstance().removeDownloadsByUriDataType(context, url, dateType);
                NetManager.getInstance().addDownloadTask(context, mountId, url, path, size, operationType, dateType, fullPath, listener);
                return true;
            } else if (isRead == 0) {
                NetManager.getInstance().setOperation(context, downloadId, operationType);
            }
        } else {
            // With no matching record, a new task is added and any empty cursor is closed.
            NetManager.getInstance().addDownloadTask(context, mountId, url, path, size, operationType, dateType, fullPath, listener);
            if (query != null) {
                query.close();
            }
            return false;
        }
        return false;
    }

    public static void exportToCamera(String cacheFilePath, String name) throws FileOperationException {
        boolean isSuccess = false;
        File cacheFile = new File(cacheFilePath);
        // The target is DCIM/Camera/<name> on external storage.
        String cameraPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/";
        String localPath = cameraPath + name;
        File localFile = new File(localPath);
        if (cacheFile.exists()) {
            // The canonical containment check rejects names that resolve outside the camera
            // folder, such as "../x.jpg". Such a name leaves isSuccess false, so the method
            // throws.
            if (!isInsideFolder(new File(cameraPath), localFile)) {
                isSuccess = false;
            } else if (FileCipher.getInstance().isEncrypted(cacheFilePath)) {
                isSuccess = FileCipher.getInstance().decryptFile(cacheFile, localFile);
            } else {
                isSuccess = FileNameUtils.copyFile(cacheFile, localFile);
            }
            // On success, the media scanner is told about the new file so gallery apps can list
            // it.
            if (isSuccess) {
                CustomApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(localPath))));
            }
        } else {
            // With no cache file, its parent folder is created, but the export still fails and
            // throws.
            if (!cacheFile.getParentFile().isDirectory()) {
                cacheFile.getParentFile().mkdirs();
            }
        }

        if (!isSuccess) {
            throw new FileOperationException(GKApplication.getInstance().getString(R.string.tip_open_file_with_excepiton));
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator stops a sibling such as ".../Camera2/x" from matching
            // ".../Camera". An IOException while resolving counts as outside.
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Error codes: 1 for an empty hash, 101 when no cache file exists, 0 when decrypting or
     * copying fails.
     */
    public static void copyFromCache(String path, String hash, long size) throws FileOperationException {
        if (TextUtils.isEmpty(hash)) {
            throw new FileOperationException(1);
        }

        File fileInUri = new File(path);

        // Only a non-empty target of the wrong size is deleted first. For example, with size 500,
        // a 300-byte target is removed, while a 0-byte or 500-byte one stays.
        if (fileInUri.exists() && fileInUri.length() > 0 && fileInUri.length() != size) {
            deleteFile(path);
        }

        String cachePath = YKConfig.getFileCachePath(hash);
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) {
            throw new FileOperationException(101);
        }
        boolean isSuccess;
        if (FileCipher.getInstance().isEncrypted(cachePath)) {
            isSuccess = FileCipher.getInstance().decryptFile(cacheFile, fileInUri);
        } else {
            isSuccess = FileNameUtils.copyFile(cacheFile, fileInUri);
        }
        if (!isSuccess) {
            throw new FileOperationException(0);
        }
    }

    /**
     * Looks only at the hash-addressed path from getFileCachePath; an empty hash never counts as
     * cached.
     */
    public static boolean isFileCached(String hash, long size) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        String localFilePath = YKConfig.getFileCachePath(hash);
        File localFile = new File(localFilePath);
        // a cached copy may be 32 bytes longer than the original file
        return localFile.exists() && (localFile.length() == size || localFile.length() == size + 32L);
    }

    /**
     * Like isFileCached, but the path comes from getLocalPath. Any existing PDF counts whatever
     * its length, so an empty "a.pdf" returns true.
     */
    public static boolean isFileCachedFor(String hash, long size, String name) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        String localFilePath = getLocalPath(hash, name);
        File localFile = new File(localFilePath);
        return localFile.exists() && (localFile.length() == size || localFile.length() == size + 32L
                || (FileNameUtils.isPdf(name)));
    }

    /**
     * Returns false for a null uri or a stream that cannot be opened. If the temp file for
     * tempPath already exists, that file is reused and true is returned without copying. Otherwise
     * the result of saveStream is returned.
     */
    public static boolean saveUriToFile(Context context, Uri uri, String tempPath) {
        if (uri == null) {
            return false;
        }
        InputStream is = null;
        boolean isSuccess = false;
        if (URLUtil.isFileUrl(uri.toString())) {
            // The encoded path is decoded, so escapes such as %20 become real characters before
            // the File is built.
            File file = new File(URLDecoder.decode(uri.getEncodedPath()));
            if (file.exists()) {
                try {
                    is = new FileInputStream(file);
                } catch (Exception ex) {
                    is = null;
                }
            }
        } else {
            try {
                is = context.getContentResolver().openInputStream(uri);
            } catch (Exception ex) {
                is = null;
            }
        }

        if (is != null) {
            String path = YKConfig.getTempCachePath(tempPath);
            File tmpFile = new File(path);
            if (tmpFile.exists()) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
                return true;
            }
            isSuccess = FileNameUtils.saveStream(is, tmpFile);
        }
        return isSuccess;
    }

    public static boolean openLocalFile(Context context, String path, long fileSize) {
        // A path with no scheme is treated as a local file; a Uri that has a scheme is passed on
        // unchanged.
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            // An empty file is refused when content was expected; for example, fileSize 2048 with
            // a 0-byte file returns false.
            if (file.length() == 0 && fileSize > 0) {
                return false;
            }
            // Uses the same API 24 content Uri rule as downloadApk.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = context.getResources().getString(ResourceIds.StringIds.file_provider_authorities);
                uri = FileProvider.getUriForFile(context, authority, file);
            } else {
                uri = Uri.fromFile(file);
            }
        }
        String mime = CustomApplication.getInstance().getFileMimeType(path);
        openWithMime(context, uri, mime);

        // true means the Uri was handed to openWithMime. If no app can open it, the chooser step
        // shows a toast instead.
        return true;
    }

    /**
     * A null mime becomes "", which sends the Uri to the generic chooser. Matching uses contains,
     * so "image/png" goes to openImage.
     */
    public static void openWithMime(Context context, Uri uri, String mime) {
        if (uri == null)
            return;
        if (mime == null)
            mime = "";
        if (mime.contains("image/")) {
            openImage(context, uri);
        } else if (mime.contains("audio/")) {
            openAudio(context, uri);
        } else if (mime.contains("video/")) {
            openVideo(context, uri);
        } else {
            openGenericFile(context, uri, mime);
        }
    }

    /**
     * NEW_TASK lets a non-Activity context start the chooser. The read grant lets the viewer open
     * content Uris. If no app handles it, a toast is shown.
     */
    private static void openImage(Context context, Uri uri) {
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.title_open_image)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.no_way_to_open_image, Toast.LENGTH_SHORT).show();
        }
    }

    private static void openAudio(Context context, Uri uri) {
        if (uri == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.title_open_audio)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.no_way_to_open_audio, Toast.LENGTH_SHORT).show();
        }

    }

    private static void openVideo(Context context, Uri uri) {
        if (uri == null)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.title_open_video)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.no_way_to_open_video, Toast.LENGTH_SHORT).show();
        }
    }

    private static void openGenericFile(Context context, Uri uri, String type) {
        Logger2.log("YKUtil", "viewFile:" + uri.toString());
        if (uri == null)
            return;
        // The Uri path is used to find the local file, so its modification time can be recorded.
        String filePath = uri.getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // strip the FileProvider path segment to get the local path
            filePath = filePath.replace("yk_file", "");
        }
        File file1 = new File(filePath);
        // File.lastModified returns 0 for a missing file.
        long filemtime = file1.lastModified();
        // The file path, modification time and the outside-opened flag are stored before launch.
        // Read and write grants then let the other app edit the file.
        YKConfig.setModifyTime(context, filemtime);
        YKConfig.setFilePath(context, filePath);
        YKConfig.setOutsideOpened(context, true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.title_open_file)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.no_way_to_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    // Concatenates the key prefix, the account's key bytes and the source data.
    public static byte[] mergeWithKey(byte[] sourceData, int length) {
        // effective is length bytes long. length must be at least prefix + key + source lengths,
        // or arraycopy throws IndexOutOfBoundsException; any extra tail stays zero. For example, 4
        // + 8 + 20 needs a length of 32.
        byte[] effective = new byte[length];
        // getBytes uses the platform default charset.
        byte[] firstPart = AppInfo2.getKeyPrefix().getBytes();
        byte[] secondPart = AppInfo2.getKeyBytes(YKConfig.getAccountId(GKApplication.getInstance()));
        System.arraycopy(firstPart, 0, effective, 0, firstPart.length);
        System.arraycopy(secondPart, 0, effective, firstPart.length, secondPart.length);
        System.arraycopy(sourceData, 0, effective, firstPart.length + secondPart.length, sourceData.length);
        return effective;
    }

    public static String getInfoTextById(int mountId) {
        // The enterprise id from getMountEntId is passed to buildInfoText as its mountId argument.
        return buildInfoText(MountDataBaseManager.getInstance().getMountEntId(mountId));
    }

    /**
     * Returns up to three newline-ended lines: enterprise name, member name, current time. Empty
     * names are left out, giving "<ent>\n<member>\n<time>\n" when all are present.
     */
    public static String buildInfoText(int mountId) {
        String managerInfo = "";
        String createTimeInfo = "";
        EntData mountData = MountDataBaseManager.getInstance().getEnt(mountId);
        if (!TextUtils.isEmpty(mountData.getEntName()))
            managerInfo = mountData.getEntName() + "\n";
        if (!TextUtils.isEmpty(mountData.getMemberName())) {
            createTimeInfo = mountData.getMemberName() + "\n";
        }
        String time = AppInfo2.formatTime(AppInfo2.getCurrentTime());
        time += "\n";
        // id 0 uses the current member's name instead
        if (mountId == 0) {
            // For id 0, the member line is always taken from CloudApi, even if the stored member
            // name was empty.
            createTimeInfo = CloudApi.getInstance().getMemberName() + "\n";
        }

        return managerInfo + createTimeInfo + time;
    }

    public static String makeImageFileName() {

        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);
        // The pattern comes from resources and is applied with the default locale; ".jpg" is
        // appended.
        String s = new SimpleDateFormat(CustomApplication.getInstance().getString(R.string.image_file_name_format)).format(date);
        return s + ".jpg";
    }

    /** The camera folder, where images saved from the drive go. */
    public static String getPhotoFolderPath() {
        return YKConfig.PHOTO_PATH;
    }

    /**
     * Copies a cached file (decrypting an encrypted one) to a file, or into a folder under a new
     * image name. Error 101 when the cached file is gone, 0 when the copy fails.
     */
    public static void copyFile(String cachePath, String targetPath) throws FileOperationException {
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) {
            throw new FileOperationException(101);
        }
        File target = new File(targetPath);
        // When the target is an existing directory, the copy goes to a new file inside it named by
        // makeImageFileName.
        if (target.isDirectory()) {
            target = new File(target, makeImageFileName());
        }
        boolean isSuccess;
        if (FileCipher.getInstance().isEncrypted(cachePath)) {
            isSuccess = FileCipher.getInstance().decryptFile(cacheFile, target);
        } else {
            isSuccess = FileNameUtils.copyFile(cacheFile, target);
        }
        if (!isSuccess) {
            throw new FileOperationException(0);
        }
    }

    /** The "info" of the token requests: client id, system, model and app version as JSON. */
    public static String getDeviceInfo(String clientId) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        // A null clientId or versionName becomes "", so all five keys are always present in the
        // JSON.
        info.put("client_id", clientId == null ? "" : clientId);
        info.put("os", "android");
        info.put("os_version", android.os.Build.VERSION.RELEASE);
        info.put("model", getDeviceName());
        info.put("version", YKConfig.versionName == null ? "" : YKConfig.versionName);
        return new Gson().toJson(info);
    }

    public static String getLocalPath(String hash, String name) {
        // PDFs use the separate cache from getPdfCachePath; isFileCachedFor depends on this split.
        return FileNameUtils.isPdf(name) ? YKConfig.getPdfCachePath(hash) : YKConfig.getFileCachePath(hash);
    }
}
