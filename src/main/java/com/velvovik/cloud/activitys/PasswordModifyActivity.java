/*
 * Lets the signed-in user change the account password. onCreate reads the stored password of the
 * first account of the app's account type. The OK item starts disabled and is enabled once the
 * confirm field is edited. On OK the three trimmed fields are checked in turn: all filled, the old
 * password matching the stored value after AppInfo2.encryptPassword, and new equal to confirm.
 * Only when all pass is the change sent through CloudApi with both passwords encrypted. onResult,
 * the HttpEngine callback, writes the new encrypted password into the AccountManager only on a 200
 * reply, then closes the screen.
 */
package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

public class PasswordModifyActivity extends BaseActivity implements HttpEngine.ResultCallback {

    EditText oldPasswordEditText;
    EditText newPasswordEditText;
    EditText confirmPasswordEditText;
    /**
     * Set in onCreateOptionsMenu; the confirm-field watcher enables it, so OK stays off until that
     * field is edited.
     */
    private MenuItem okMenuItem;

    /**
     * Password stored in AccountManager for the account, already in encrypted form; the typed old
     * password is encrypted before it is compared with this.
     */
    private String currentPassword = "";
    /**
     * Holds the plain trimmed text from the new-password field so onResult can store it once the
     * server accepts; it is encrypted again at that point.
     */
    private String newPassword = "";

    private AsyncTask requestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_modify_activity);

        oldPasswordEditText = (EditText) findViewById(R.id.old_password_et);
        newPasswordEditText = (EditText) findViewById(R.id.new_password_et);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_et);

        setTitle(R.string.main_setting_password_title);

        AccountManager manager = AccountManager.get(this);
        accountManager = manager;
        Account[] accounts = manager.getAccountsByType(AppConstants.accountType);
        // Takes the first account of the app's type and rebuilds an Account from its name; at
        // least one such account must be registered for this index to succeed.
        account = new Account(accounts[0].name, AppConstants.accountType);
        currentPassword = manager.getPassword(account);

        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit in the confirm field, even clearing it, enables OK; the empty checks
                // run only when OK is pressed.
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
        okMenuItem.setTitle(R.string.ok);
        // Stays disabled until the confirm-field watcher fires.
        okMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.btn_menu_lib) {
            final String oldPassword = oldPasswordEditText.getText().toString().trim();
            final String newPassword = newPasswordEditText.getText().toString().trim();
            final String confirmPassword = confirmPasswordEditText.getText().toString().trim();

            // Saved before validation, so a rejected press still overwrites it; only a later 200
            // reply reads it.
            this.newPassword = newPassword;

            // Checks run in this order and only the first failure is shown; for example, an empty
            // confirm field gives the empty-field tip even when the old password is also wrong.
            if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                AlertDialogBuilder.create(this)
                        .setTitleText((CharSequence) getString(R.string.tip))
                        .setNegativeRes(R.string.password_change_tip_empty)
                        .setPositiveListener(null)
                        .build()
                        .show();
            } else if (!AppInfo2.encryptPassword(oldPassword).equals(currentPassword)) {//old password is wrong
                AlertDialogBuilder.create(this)
                        .setTitleText((CharSequence) getString(R.string.tip))
                        .setNegativeRes(R.string.password_change_tip_error)
                        .setPositiveListener(null)
                        .build()
                        .show();
            } else if (!newPassword.equals(confirmPassword)) {//confirm password is wrong
                AlertDialogBuilder.create(this)
                        .setTitleText((CharSequence) getString(R.string.tip))
                        .setNegativeRes(R.string.password_change_tip_differ)
                        .setPositiveListener(null)
                        .build()
                        .show();
            } else {
                // The progress dialog gets the task just started, so cancelling it stops the
                // change. Offline no task starts and onResult has already answered.
                requestTask = CloudApi.getInstance().changePasswordAsync(
                        this, AppInfo2.encryptPassword(oldPassword), AppInfo2.encryptPassword(newPassword));
                if (requestTask != null) {
                    DialogUtils2.showProgress(this, getString(R.string.lib_setting_dialog_loading), requestTask);
                }
            }
        }
        // The item is passed on to the base class whatever the checks decided.
        return super.onOptionsItemSelected(menuItem);
    }

    private Account account;
    private AccountManager accountManager;

    @Override
    public void onResult(int requestCode, Object result, int errorType) {
        // Dismissed first, so every outcome below, including the network error, leaves no progress
        // dialog showing.
        DialogUtils2.dismissProgress(this);

        // An errorType of 1 is handled as no network, and the result is not inspected.
        if (errorType == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
            return;
        }

        switch (requestCode) {
            // Only request code 155 is handled; any other code ends after the dialog is dismissed.
            case 155: {
                if (result != null) {
                    BaseData data = (BaseData) result;
                    if (data.getCode() == 200) {
                        // The stored password changes only after a 200 reply, so a refused change
                        // leaves both the stored value and the old-password check as they were.
                        accountManager.setPassword(account, AppInfo2.encryptPassword(newPassword));
                        DialogUtils2.showToast(R.string.contact_modify_successful_toast);
                        finish();
                    } else {
                        // A non-200 reply shows the server's error text and keeps the screen open
                        // for another try.
                        DialogUtils2.showErrorMessage(data.getErrorMsg());
                    }

                } else {
                    // A null result without the network error type is reported as a failed server
                    // connection.
                    DialogUtils2.showToast(R.string.tip_connect_server_failed);
                }
                break;
            }
        }

    }
}
