package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.FileData;
import com.velvovik.library.util.AppInfo2;

/**
 * The attributes of a file ("filedata"): name, path, size, who changed it last and when, who
 * created it. The server's current attributes (/2/file/attribute) replace the passed ones when
 * they arrive.
 */
public class FileAttributeActivity extends FormActivity {

    private FileData fileData;
    private AsyncTask<Void, Void, FileData> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileData = getIntent().getParcelableExtra("filedata");
        if (fileData == null) {
            finish();
            return;
        }
        setTitle(fileData.getFileName());
        show(fileData);
        task = new AsyncTask<Void, Void, FileData>() {
            @Override
            protected FileData doInBackground(Void... voids) {
                return CloudApi.getInstance().getFileAttribute(fileData.getMountId(), fileData.getFullPath(), fileData.getHash());
            }

            @Override
            protected void onPostExecute(FileData result) {
                if (result != null && result.getCode() == 200) {
                    show(result);
                }
            }
        }.execute();
    }

    private void show(FileData data) {
        form.removeAllViews();
        addText(data.getFileName());
        addText(data.getFullPath());
        if (data.getDir() != 1) {
            addText(AppInfo2.formatFileSize(this, data.getFileSize()));
        }
        addText(data.getLastMemberName() + "  " + AppInfo2.formatDate(data.getLastDateline() * 1000L, "yyyy-MM-dd HH:mm", this));
        addText(data.getCreateMemberName() + "  " + AppInfo2.formatDate(data.getCreateDateline() * 1000L, "yyyy-MM-dd HH:mm", this));
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
