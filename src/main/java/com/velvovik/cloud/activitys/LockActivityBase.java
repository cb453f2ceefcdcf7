package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

/**
 * Sets the app's 4-digit lock PIN (entered twice). It is kept digested, as the lock screen
 * compares it.
 */
public class LockActivityBase extends FormActivity {

    protected EditText pinEdit;
    protected EditText confirmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.lock));
        pinEdit = addPinEdit();
        confirmEdit = addPinEdit();
        addButton(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinEdit.getText().toString();
                if (!isValidPin(pin) || !pin.equals(confirmEdit.getText().toString())) {
                    DialogUtils2.showToast(R.string.password_change_tip_differ);
                    return;
                }
                YKConfig.setPasswordLockWords(LockActivityBase.this, AppInfo2.digest(pin));
                YKConfig.setErrorCount(LockActivityBase.this, 0);
                finish();
            }
        });
    }

    protected EditText addPinEdit() {
        EditText edit = addEdit("••••", null, false);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return edit;
    }

    static boolean isValidPin(String pin) {
        return pin != null && pin.length() == 4 && pin.matches("\\d{4}");
    }
}
