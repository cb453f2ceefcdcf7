package com.sellelor.uc.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellelor.uc.R;

/**
 * Tells the user that the account was logged in on another device (MainActivity starts it with
 * NEW_TASK | SINGLE_TOP and the text in the extra "message"). It shows the text with one OK button;
 * OK, back or a tap outside closes it. A newer notice arriving while it is open replaces the text.
 * Manifest: a translucent theme without title, so only the dialog is seen.
 */
public class ReloginAlertActivity extends Activity {
    public static final String EXTRA_MESSAGE = "message";

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (TextUtils.isEmpty(message)) {
            finish();
            return;
        }
        dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        if (dialog != null && !TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
