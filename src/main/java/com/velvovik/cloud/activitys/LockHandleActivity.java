package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

/**
 * Changes or turns off the app lock. "lockmode" 1: the PIN is asked first, then it can be changed
 * (LockActivityBase) or removed. -1: the lock pattern is turned off.
 */
public class LockHandleActivity extends LockActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form.removeAllViews();
        if (getIntent().getIntExtra("lockmode", 1) == -1) {
            YKConfig.setLockPattern(this, false);
            finish();
            return;
        }
        final EditText currentEdit = addPinEdit();
        addButton(getString(R.string.rename), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPin(currentEdit.getText().toString())) {
                    startActivity(new Intent(LockHandleActivity.this, LockActivityBase.class));
                    finish();
                }
            }
        });
        addButton(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPin(currentEdit.getText().toString())) {
                    YKConfig.setPasswordLockWords(LockHandleActivity.this, "");
                    YKConfig.setPasswordLockStatus(LockHandleActivity.this, false);
                    finish();
                }
            }
        });
    }

    private boolean checkPin(String pin) {
        if (AppInfo2.digest(pin).equals(YKConfig.getPasswordLockWords(this))) {
            return true;
        }
        DialogUtils2.showToast(R.string.password_change_tip_error);
        return false;
    }
}
