/*
 * Opens a file or folder named by a JSON request from the bridge. With check_permission set to 1,
 * it first confirms that the item exists and may be read or previewed, using a background task
 * online or locally synced data offline. It then opens a folder in FileListActivity or a file
 * through FileActionHelper. Without that flag it builds a FileData straight from the request
 * fields and sends it to UCPreviewActivity, with a preview type chosen from the file name.
 * uploadFile and selectFile start FolderActivity in upload or selection mode.
 */
package com.velvovik.yunku.embed.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.net.FileActionHelper;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.yunku.embed.R;
import com.velvovik.yunku.embed.activitys.UCPreviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开文件工具类
 */
public class FileOpener {

    /**
     * Holds the most recent background lookup. The singleton shares this field across calls, so
     * each online permission check replaces it.
     */
    private AsyncTask task;

    private FileOpener() {
    }

    private static class SingletonHolder {
        private final static FileOpener INSTANCE = new FileOpener();
    }

    public static FileOpener getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 打开文件
     * <p>
     * 如果开启check_permission，会判断文件权限
     *
     * @param params_json_string
     */
    public void openFile(final Context context, final String params_json_string) {
        // Invalid JSON is logged and the call returns without any feedback to the user.
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(params_json_string);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error(FileOpener.class.getSimpleName(), "json parse exception");
            return;
        }
        // Missing keys fall back to the opt* defaults: empty strings, and 0 for size and mount_id.
        final String hash = jsonObject.optString("hash");
        final String file_hash = jsonObject.optString("filehash");
        final long file_size = jsonObject.optLong("filesize");
        final int mount_id = jsonObject.optInt("mount_id");
        final String file_name = jsonObject.optString("filename");

        int check_permission = jsonObject.optInt("check_permission");
        if (check_permission == 1) {
            if (AppInfo2.isNetworkConnected()) {
                task = new AsyncTask<Void, Void, Object>() {
                    @Override
                    protected Object doInBackground(Void... voids) {
                        // A null reply becomes a null result, which onPostExecute reports as a
                        // server connection failure.
                        FileData file_info = CloudApi.getInstance().getFileInfoByHash(hash, mount_id);
                        if (file_info == null)
                            return null;

                        if (file_info.getCode() != 200) {
                            return new OperationResult(file_info.getCode(), file_info.getErrorMsg(), null);
                        }

                        // When the file's library is not cached, its info is fetched and saved
                        // with EDITOR member type before the file is opened. A failed fetch passes
                        // the library's code and message on instead.
                        if (MountDataBaseManager.getInstance().hasMount(file_info.getMountId())) {
                            return new OperationResult(file_info.getCode(), file_info.getErrorMsg(), file_info);
                        } else {
                            CompareMount mount = CloudApi.getInstance().getLibraryInfo(mount_id, 0);
                            if (mount == null) {
                                return null;
                            } else {
                                if (mount.getCode() == 200) {
                                    mount.setMemberType(CompareMount.MemberType.EDITOR.ordinal());
                                    MountDataBaseManager.getInstance().saveMount(mount);
                                    return new OperationResult(mount.getCode(), mount.getErrorMsg(), file_info);
                                } else {
                                    return new OperationResult(mount.getCode(), mount.getErrorMsg(), null);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // Runs on the main thread, and the loading dialog is closed before any
                        // message, dialog or activity is shown.
                        DialogUtils2.dismissLoading(context);
                        if (o != null) {
                            OperationResult result = (OperationResult) o;
                            if (result.code == 200) {
                                // Folders need read or preview rights in their property data, and
                                // files need hasProperty() or hasPreview(). Failing either check
                                // shows a no-right dialog instead of opening the item.
                                if (result.file.getDir() == 1) {
                                    PropertyData propertyData = result.file.getPropertyData();
                                    if (!propertyData.isRead() && !propertyData.isPreview()) {
                                        DialogUtil.showNoRightTo(context.getString(R.string.view_this_folder));
                                        return;
                                    }
                                } else {
                                    boolean hasProperty = result.file.hasProperty();
                                    boolean hasPreview = result.file.hasPreview();
                                    if (!hasProperty && !hasPreview) {
                                        DialogUtil.showNoRightTo(context.getString(R.string.view_this_file));
                                        return;
                                    }
                                }

                                openFileOrFolder(context, result.file);
                            } else {
                                DialogUtils2.showMessage(result.message);
                            }
                        } else {
                            DialogUtils2.showMessageRes(R.string.tip_connect_server_failed);
                        }
                    }
                };
                // The task is handed to the loading dialog together with the message before it is
                // executed.
                DialogUtils2.showLoading(context, context.getString(R.string.tip_is_handling), task);
                // The field is a raw AsyncTask: a bare execute() would hand this Void task an Object[].
                task.execute(new Void[0]);

            } else {
                // Offline, only a locally synced copy can be opened, and without one a
                // network-unavailable dialog is shown. If that copy's library is not cached,
                // nothing is opened or shown.
                FileData linkFileData = FileSyncManager.getInstance().getFileByUuidHash(mount_id, hash);
                if (linkFileData == null) {
                    DialogUtil.showNetUnavailable();
                } else {
                    if (MountDataBaseManager.getInstance().hasMount(linkFileData.getMountId())) {
                        PropertyData property = linkFileData.getPropertyData();
                        if (!property.isRead() && !property.isPreview()) {
                            DialogUtil.showNoRightTo(context.getString(linkFileData.getDir() == 1 ? R.string.view_this_folder : R.string.view_this_file));
                            return;
                        }
                        openFileOrFolder(context, linkFileData);
                    }
                }
            }
        } else {
            // This FileData carries only the request's mount id, size, name and both hashes, with
            // no permission data.
            FileData fileData = new FileData();
            fileData.setMountId(mount_id);
            fileData.setFileSize(file_size);
            fileData.setFileName(file_name);
            fileData.setHash(hash);
            fileData.setFileHash(file_hash);
            openPreview(context, fileData);
        }
    }

    /**
     * Folders open as a redirected file list at their directory path. Files go to
     * FileActionHelper.preview, with download permission taken from hasProperty(), and the context
     * is cast to Activity on that branch.
     */
    private void openFileOrFolder(Context context, FileData fileData) {
        if (fileData.getDir() == 1) {
            Intent intent = new Intent(context, FileListActivity.class);
            intent.putExtra("fullpath", fileData.getDirPath());
            intent.putExtra("mount_id", fileData.getMountId());
            intent.putExtra("dir", fileData.getDir());
            intent.putExtra("is_redirect", true);
            context.startActivity(intent);
        } else {
            boolean haveDownloadPermission = fileData.hasProperty();
            FileActionHelper.getInstance().preview((Activity) context, fileData, haveDownloadPermission, 2, AppConstants.typeLabels.get(0), 0);
        }
    }

    /**
     * The checks run in order and the first match wins: image, document, video, text, then
     * unsupported. Only images set gallery_mode 4, and a text file for which isGknote is true gets
     * "gknote" instead of "txt".
     */
    private void openPreview(Context context, FileData fileData) {
        if (FileNameUtils.isImage(fileData.getFileName())) {
            Intent intent = new Intent(context, UCPreviewActivity.class);
            intent.putExtra("gallery_mode", 4);
            intent.putExtra("filedata", fileData);
            intent.putExtra("preview_file_type", "image");
            context.startActivity(intent);
        } else if (FileNameUtils.isDocument(fileData.getFileName())) {
            Intent intent = new Intent(context, UCPreviewActivity.class);
            intent.putExtra("preview_file_type", "doc");
            intent.putExtra("filedata", fileData);
            context.startActivity(intent);
        } else if (FileNameUtils.isVideo(fileData.getFileName())) {
            Intent intent = new Intent(context, UCPreviewActivity.class);
            intent.putExtra("preview_file_type", "video");
            intent.putExtra("filedata", fileData);
            context.startActivity(intent);
        } else if (FileNameUtils.isText(fileData.getFileName())) {
            //open txt
            Intent intent = new Intent(context, UCPreviewActivity.class);
            if (FileNameUtils.isGknote(fileData.getFileName())) {
                intent.putExtra("preview_file_type", "gknote");
            } else {
                intent.putExtra("preview_file_type", "txt");
            }
            intent.putExtra("filedata", fileData);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, UCPreviewActivity.class);
            intent.putExtra("filedata", fileData);
            intent.putExtra("preview_file_type", "unsupport_format");
            context.startActivity(intent);
        }
    }

    /**
     * The caller's bundle is passed through unchanged as bundle_params for FolderActivity.
     */
    public void uploadFile(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FolderActivity.class);
        intent.putExtra("folder_action", "upload_file");
        intent.putExtra("bundle_params", bundle);
        context.startActivity(intent);
    }

    /**
     * The result returns to this activity's onActivityResult with request code 1014, so that
     * handler must match on 1014.
     */
    public void selectFile(Activity activity) {
        Intent intent = new Intent(activity, FolderActivity.class);
        intent.putExtra("folder_action", "select_file");
        activity.startActivityForResult(intent, 1014);
    }
}
