/*
 * Routes user actions on a FileData to a screen or a transfer. preview and download first wait for
 * PreviewSettingManager to load preview settings and do their work in its callback, while upload
 * runs at once. preview picks PreviewActivity extras by file-name category, falling back to a
 * download dialog or an unsupported message. download starts the transfer through SessionFileUtil,
 * and upload passes the file's hash, size and name to FolderActivity. The singleton keeps no
 * state, so every input comes from the arguments.
 */
package com.velvovik.cloud.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.transfer.DownloadDialog;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.FileNameUtils;

import java.util.ArrayList;

public class FileActionHelper {

    private FileActionHelper() {

    }

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily under JVM class-initialisation rules.
     */
    private static class SingletonHolder {
        private static final FileActionHelper INSTANCE = new FileActionHelper();
    }

    public static FileActionHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void preview(final Activity activity, final FileData fileData,
                        final boolean read,
                        final int mode,
                        final int previewType,
                        final int entId) {

        PreviewSettingManager.getInstance().loadPreviewSettings(activity, new OnResultListener() {
            @Override
            public void onResult() {
                // The categories are checked in the order image, document, video, text, so a name
                // matching several takes the first match.
                if (FileNameUtils.isImage(fileData.getFileName())) {
                    Intent imgIntent = new Intent(activity, PreviewActivity.class);

                    // Mode 1 opens a gallery over the directory path and waits for a result with
                    // request code 1204, while mode 2 opens just this file. Any other mode starts
                    // nothing for an image.
                    if (mode == 1) {
                        imgIntent.putExtra("localFilePath", fileData.getDirPath());
                        imgIntent.putExtra("gallery_mode", 1);
                        imgIntent.putExtra("mount_id", fileData.getMountId());
                        imgIntent.putExtra("preview_type", previewType);
                        imgIntent.putExtra("preview_file_type", "image");
                        activity.startActivityForResult(imgIntent, 1204);
                    } else if (mode == 2) {
                        // ent_id is added only when previewType is 1, here and for documents;
                        // video and text previews never carry it.
                        if (previewType == 1) {
                            imgIntent.putExtra("ent_id", entId);
                        }
                        imgIntent.putExtra("gallery_mode", 0);
                        imgIntent.putExtra("filedata", fileData);
                        imgIntent.putExtra("preview_type", previewType);
                        imgIntent.putExtra("preview_file_type", "image");
                        activity.startActivity(imgIntent);
                    }
                } else if (FileNameUtils.isDocument(fileData.getFileName())) {
                    Intent intent = new Intent(activity, PreviewActivity.class);
                    if (previewType == 1) {
                        intent.putExtra("ent_id", entId);
                    }
                    intent.putExtra("filedata", fileData);
                    intent.putExtra("file_read", read);
                    intent.putExtra("preview_type", previewType);
                    intent.putExtra("preview_file_type", "doc");
                    activity.startActivity(intent);
                } else if (FileNameUtils.isVideo(fileData.getFileName())) {
                    Intent intent = new Intent(activity, PreviewActivity.class);
                    intent.putExtra("filedata", fileData);
                    intent.putExtra("file_read", read);
                    intent.putExtra("preview_type", previewType);
                    intent.putExtra("preview_file_type", "video");
                    activity.startActivity(intent);
                } else if (FileNameUtils.isTextFile(fileData.getFileName())) {
                    Intent intent = new Intent(activity, PreviewActivity.class);
                    intent.putExtra("filedata", fileData);
                    intent.putExtra("file_read", read);
                    intent.putExtra("preview_type", previewType);
                    // gknote files open in edit mode with their own preview type, and other text
                    // files use txt.
                    if (FileNameUtils.isGknote(fileData.getFileName())){
                        intent.putExtra("preview_file_type", "gknote");
                        intent.putExtra("gknote_edit", true);
                    }
                    else {
                        intent.putExtra("preview_file_type", "txt");
                    }
                    activity.startActivity(intent);
                } else {
                    // By this point no category matched, so the outcome turns on read. If set, it
                    // shows a download dialog labelled through AppConstants.typeLabels by
                    // previewType; if not, it shows an unsupported message.
                    if (read || FileNameUtils.isDocument(fileData.getFileName()) || FileNameUtils.isTextFile(fileData.getFileName())) {
                        DownloadDialog.getInstance().show(activity, fileData, 0, AppConstants.typeLabels.get(previewType));
                    } else {
                        DialogUtils2.showMessage(R.string.unsupported_to_preview);
                    }
                }
            }
        });
    }

    public void download(final Context context, final FileData fileData, final int downloadType) {
        PreviewSettingManager.getInstance().loadPreviewSettings(context, new OnResultListener() {
            @Override
            public void onResult() {
                String extra = fileData.getExtra();
                // Runs before isDocument and the start call, so a record with no directory path
                // gets its full path from the name first.
                ensureFileName(fileData);
                boolean isDoc = FileNameUtils.isDocument(fileData.getFileName());
                // Documents always start with download type 2, and other files use the caller's
                // downloadType.
                SessionFileUtil.startDownload(context, fileData.getMountId(), fileData.getDirPath(), fileData.getFileHash(), fileData.getFileSize(), 0, extra, isDoc ? 2 : downloadType, null);
            }
        });

    }

    public void upload(FileData fileData, Activity activity) {
        // The network is checked first: without it a message is shown and nothing starts. A null
        // fileData then starts nothing.
        if (!AppInfo2.isNetworkAvailable()) {
            DialogUtil.showNetUnavailable();
            return;
        }

        if (fileData != null) {
            ArrayList<FileData> requestList = new ArrayList<FileData>();
            requestList.add(fileData);

            Intent intent = new Intent(activity, FolderActivity.class);
            // FolderActivity receives only the hash, size and name under the
            // upload_file_with_filehash action, not the FileData itself.
            intent.putExtra("folder_action", "upload_file_with_filehash");
            intent.putExtra("filehash", fileData.getFileHash());
            intent.putExtra("filesize", fileData.getFileSize());
            intent.putExtra("filename", fileData.getFileName());

            activity.startActivity(intent);
        }
    }


    private void ensureFileName(FileData fileData) {
        // An empty directory path makes the bare name the full path. Otherwise fileData is left as
        // it is.
        if (TextUtils.isEmpty(fileData.getDirPath())) {
            fileData.setFullPath(fileData.getFileName());
        }
    }
}
