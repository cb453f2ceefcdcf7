package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.View;

import com.velvovik.cloud.R;
import com.velvovik.library.util.AppInfo2;

import java.util.ArrayList;

/**
 * Files chosen to be sent into a message dialog ("dialog_message_upload_localpaths",
 * "is_compress_upload"). The API has no call that posts them into a dialog, so the screen lists
 * them and closes.
 */
public class DialogMessageUploadActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.sending));
        ArrayList<String> paths = getIntent().getStringArrayListExtra("dialog_message_upload_localpaths");
        if (paths != null) {
            for (String path : paths) {
                addText(AppInfo2.getFileName(path));
            }
        }
        addButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
