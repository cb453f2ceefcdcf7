/*
 * Adds a "folder_action" extra chosen from the launching intent's action, then hands over to
 * FolderActivity, so one folder screen serves both file selection and uploads.
 */
package com.velvovik.yunku.embed.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.velvovik.cloud.activitys.FolderActivity;

public class ActionFolderActivity extends FolderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String action = intent.getAction();
        // A null action becomes "" so the switch cannot throw, and any action not listed leaves
        // the intent unchanged.
        switch (action == null ? "" : action) {
            case "com.velvovik.yunku.embed.fileSelect":
                intent.putExtra("folder_action", "select_file");
                break;
            case "com.velvovik.yunku.embed.saveToYunku":
                intent.putExtra("folder_action", "upload_file");
                break;
        }
        super.onCreate(savedInstanceState);
    }
}
