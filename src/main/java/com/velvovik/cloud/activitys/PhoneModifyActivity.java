/*
 * Edits the member's phone number, which comes in and goes back through the "member_phone" intent
 * extra. The field is prefilled with the incoming number, and the OK item stays disabled until the
 * text changes. On OK a non-empty trimmed number is sent through CloudApi.setMobileAsync. onResult
 * handles the reply and, on code 200, returns the new number to the caller with RESULT_OK and
 * finishes. A request still held in requestTask is cancelled when the activity is destroyed.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.DialogUtils2;

public class PhoneModifyActivity extends BaseActivity implements HttpEngine.ResultCallback{
    private EditText phoneEditText;
    /**
     * Holds the incoming number, then the trimmed value last submitted; onResult returns this
     * field, so it must stay the submitted text.
     */
    private String phone;
    private MenuItem okMenuItem;
    private AsyncTask requestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the user-name edit layout and its field id for the phone number.
        setContentView(R.layout.user_name_modify_activity);

        setTitle(R.string.user_phone_modify_title);

        phone = getIntent().getStringExtra("member_phone");

        phoneEditText = (EditText)findViewById(R.id.user_name_modify_et);
        phoneEditText.setText(phone);
        // Puts the cursor after the prefilled number; the member_phone extra must be present,
        // since length() is called on it.
        phoneEditText.setSelection(phone.length());

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit enables OK, even one that restores the original number.
                okMenuItem.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lib_btn, menu);
        okMenuItem = menu.findItem(R.id.btn_menu_lib);
        okMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == R.id.btn_menu_lib) {
            // Written to the field before sending, so onResult can return exactly the number that
            // was submitted.
            phone = phoneEditText.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                AlertDialogBuilder.create(this)
                        .setTitleText((CharSequence) getString(R.string.tip))
                        .setNegativeRes(R.string.user_phone_modify_dialog)
                        .setPositiveListener(null)
                        .build()
                        .show();
            } else {
                DialogUtils2.showProgress(this, getString(R.string.lib_setting_dialog_loading), requestTask);
                requestTask = CloudApi.getInstance().setMobileAsync(this, phone);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestTask != null) {
            // Stops the last request if it is still running when the screen goes away.
            requestTask.cancel(true);
        }
    }

    @Override
    public void onResult(int requestCode, Object result, int errorType) {
        DialogUtils2.dismissProgress(this);

        // An errorType of 1 means no network. The progress dialog is already dismissed above.
        if (errorType == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
            return;
        }

        // Only request code 157 is handled; other codes end after the dialog is dismissed.
        if (requestCode == 157) {
            if (result != null) {
                BaseData data = (BaseData) result;
                if (data.getCode() == 200) {
                    Intent intent = new Intent();
                    // Returns the trimmed number under the same extra key the caller used to pass
                    // it in.
                    intent.putExtra("member_phone", phone);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    DialogUtils2.showErrorMessage(data.getErrorMsg());
                }
            } else {
                // A null result without the network error type is reported as a failed server
                // connection.
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        }
    }
}
