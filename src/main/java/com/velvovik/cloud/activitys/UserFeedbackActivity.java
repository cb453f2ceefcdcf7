package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

/**
 * Feedback: the text written goes out through the user's mail app (there is no feedback call in
 * the API), with the app version and device in the subject.
 */
public class UserFeedbackActivity extends FormActivity {

    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_base_feed_back));
        contentEdit = addEdit(getString(R.string.setting_base_feed_back), null, false);
        contentEdit.setMinLines(5);
        addButton(getString(R.string.setting_base_feed_back_commit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    DialogUtils2.showToast(R.string.setting_base_feed_back_empty);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_base_feed_back) + " "
                        + AppInfo2.getUserAgentInfo(UserFeedbackActivity.this));
                intent.putExtra(Intent.EXTRA_TEXT, content);
                try {
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    DialogUtils2.showToast(R.string.setting_no_email_client_found);
                }
            }
        });
    }
}
