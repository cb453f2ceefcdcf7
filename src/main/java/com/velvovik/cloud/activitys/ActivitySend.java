/*
 * Receives shares from other apps and turns their streamed content into an upload request. A
 * single ACTION_SEND Uri or an ACTION_SEND_MULTIPLE list is collected into shareUris. Without a
 * login token the list is handed to the application object and a not-logged-in toast is shown.
 * Otherwise FolderActivity is started with the upload action and the URIs. Text-only shares get an
 * unsupported toast, and every path through onCreate ends in finish, so the activity shows no
 * screen of its own.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

public class ActivitySend extends Activity {

    private ArrayList<Uri> shareUris = null;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is fixed to portrait on every release except API 26; on API 26 no orientation
        // is requested.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        shareUris = new ArrayList<Uri>();

        Intent intent = getIntent();
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        // A share with no extras has nothing to upload, so the activity closes at once.
        if (bundle == null) {
            finish();
            return;
        }

        if (bundle.containsKey(Intent.EXTRA_STREAM) && bundle.get(Intent.EXTRA_STREAM) != null) {
            if (Intent.ACTION_SEND.equals(action)) {
                // A single share whose stream extra is not a Uri is rejected with a toast.
                if (bundle.get(Intent.EXTRA_STREAM) instanceof Uri) {
                    Uri uri = (Uri) bundle.get(Intent.EXTRA_STREAM);
                    shareUris.add(uri);
                } else {
                    DialogUtils2.showToast(R.string.tip_can_not_handle_this_kind_of_share);
                    finish();
                    return;
                }

            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                // Replaces the empty list created above with the intent's list. For any other
                // action the list stays empty, but the login check below still runs.
                shareUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }

            // Without a token the URIs are only passed to the application through setShareUris and
            // a toast is shown; no upload screen opens.
            if (TextUtils.isEmpty(CloudApi.getInstance().getToken())) {
                ((GKApplication) getApplication()).setShareUris(shareUris);
                DialogUtils2.showToast(R.string.tip_is_havent_logined);
            } else {
                Intent netIntent = new Intent(this, FolderActivity.class);
                netIntent.putExtra("folder_action", "upload_file");
                netIntent.putExtra("upload_uris", shareUris);
                startActivity(netIntent);
                // The URIs already travel in netIntent, so share data held on the application is
                // cleared once the upload screen is started.
                GKApplication.getInstance().deleteShareData();
            }
        } else if (bundle.containsKey(Intent.EXTRA_TEXT) && bundle.get(Intent.EXTRA_TEXT) != null) {
            DialogUtils2.showToast(R.string.unsupport_function);
        }
        finish();
    }

}
