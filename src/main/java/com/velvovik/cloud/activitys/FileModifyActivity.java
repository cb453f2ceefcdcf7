package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.AppInfo2;

/**
 * A file opened in another app was changed there ("filemodify_uri"): asks whether to save it back
 * to its folder in the library, then queues the upload. Either way the outside-opened mark is
 * cleared.
 */
public class FileModifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri uri = getIntent().getParcelableExtra("filemodify_uri");
        if (uri == null) {
            YKConfig.setOutsideOpened(this, false);
            finish();
            return;
        }
        final String name = AppInfo2.getFileName(uri.getPath());
        AlertDialogBuilder.create(this)
                .setTitleText(getString(R.string.tip))
                .setContentText(getString(R.string.tip_content_has_change) + "\n" + name)
                .setPositiveText(getString(R.string.save))
                .setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                    @Override
                    public void onButtonPressed(DialogInterface dialog) {
                        String parent = YKConfig.getFullPath(FileModifyActivity.this);
                        int mountId = YKConfig.getMountId(FileModifyActivity.this);
                        if (FileSyncManager.getInstance().uploadFile(FileModifyActivity.this, uri, mountId,
                                parent == null ? "" : parent, false, AppInfo2.getTimestamp(), name)) {
                            FileSyncManager.getInstance().uploadAllPendingFiles();
                        }
                        done();
                    }
                })
                .setNegativeListener(new AlertDialogBuilder.ButtonListener() {
                    @Override
                    public void onButtonPressed(DialogInterface dialog) {
                        done();
                    }
                })
                .setCancelable(false)
                .build().show();
    }

    private void done() {
        YKConfig.setOutsideOpened(this, false);
        finish();
    }
}
