/*
 * Changes the signed-in user's password. The complete button reads three fields and checks them in
 * order: each is non-empty, the new one equals the repeat, and the new one differs from the old
 * one. A toast shows the first failed check. Input that passes goes to ChangePasswordTask on
 * ThreadPools.COMMON_THREAD_POOL: it shows a waiting dialog, calls the settings center's
 * resetPassword in the background, and maps the returned code to a result dialog. The context
 * field also marks whether the screen is still alive: onDestroy nulls it and showResult stops when
 * it is null.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DesCipher;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.settings.LoginManager;
import com.sellelor.uc.biz.settings.UserInfo;

/**
 * modify the password activity
 */
public class PwdModifyActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = "PwdModifyActivity";
    /**
     * Written on the main thread by submitPasswordChange and again on the pool thread by
     * modifyPassword.
     */
    String oldPwd;
    String newPwd;
    String againPwd;
    EditText oldPwdEdit;
    EditText newPwdEdit;
    EditText againPwdEdit;

    TextView titleText;
    ImageView backButton;
    Button completeButton;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_person_upd_password);
        initViews();
        // Set after initViews, which does not use it; it stays non-null until onDestroy.
        this.context = this;
    }

    /**
     * 初始化
     * 
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.common_title_tv);
        titleText.setText(R.string.setting_base_update_pwd);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);

        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setVisibility(View.VISIBLE);

        oldPwdEdit = (EditText) findViewById(R.id.old_pwd_ev);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        newPwdEdit = (EditText) findViewById(R.id.new_pwd_ev);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        againPwdEdit = (EditText) findViewById(R.id.again_pwd_ev);
        // Each setSoftInputMode call replaces the window's mode. This last value holds: keyboard
        // hidden on entry, and the window resizes when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        oldPwd = null;
        newPwd = null;
        againPwd = null;
        // showResult checks for this null to skip dialogs once the screen is gone.
        context = null;
        super.onDestroy();
    }

    public void onClick(View v) {
        LogUtil.debug(TAG, "onClick->view.id = %d", v.getId());

        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_complete_btn:
                submitPasswordChange();
                break;
        }
    }

    private void submitPasswordChange() {
        oldPwd = oldPwdEdit.getText().toString();
        newPwd = newPwdEdit.getText().toString();
        againPwd = againPwdEdit.getText().toString();

        if (TextUtils.isEmpty(oldPwd)) {
            DialogHelper.showToastWithContext(context.getString(R.string.setting_oldpassword_empty_msg), context, true);
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            DialogHelper.showToastWithContext(context.getString(R.string.setting_newpassword_empty_msg), context, true);
            return;
        }

        if (TextUtils.isEmpty(againPwd)) {
            DialogHelper.showToastWithContext(context.getString(R.string.setting_againpassword_empty_msg), context, true);
            return;
        }

        // Example: new "abc1" with repeat "abc2" stops here. New and repeat both "abc1" with old
        // "abc1" pass this check and stop at the next.
        if (!newPwd.equals(againPwd)) {
            DialogHelper.showToastWithContext(context.getString(R.string.login_initialpwdmodify_twice_different_msg), context, true);
            return;
        }

        if (oldPwd.equals(newPwd)) {
            DialogHelper.showToastWithContext(context.getString(R.string.login_initialpwdmodify_newpwd_notsameasold_msg), context, true);
            return;
        }

        // The three values go in as params in the order modifyPassword reads them: old, new,
        // repeat.
        new ChangePasswordTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, oldPwd, newPwd, againPwd);
    }

    class ChangePasswordTask extends AsyncTask<String, Void, Integer> {
        /**
         * Created in onPreExecute and dismissed in showResult before any result dialog appears.
         */
        Dialog progressDialog;

        @Override
        protected Integer doInBackground(String... params) {
            // Runs on the pool thread; only the integer code comes back to onPostExecute on the
            // main thread.
            return modifyPassword(params);
        }

        @Override
        protected void onPostExecute(Integer erroCode) {
            showResult(erroCode);
        }

        protected Integer modifyPassword(String... params) {
            if (params == null || params.length < 3) {
                // With fewer than three params the server is never called. showResult has no case
                // for 176, so it shows the generic server-error message.
                return 176;
            }

            oldPwd = params[0];
            newPwd = params[1];
            againPwd = params[2];

            // The code from this call is returned whether or not it succeeded; showResult treats 0
            // as success.
            ReturnMessage ret = AppFactory.getSettingsCenter().resetPassword(oldPwd, newPwd, againPwd);
            if (ret.isSuccess()) {
                // kept encrypted, as the login screen keeps it and reads it back
                PrefsManager.getDefaultInstance().putString("last_login_user_pwd", DesCipher.encrypt(context, newPwd));
                UserInfo user1 = MyApplication.getInstance().getCurrentUser();
                // Only an existing current user that is not registered gets the new password in
                // memory; a registered user keeps the object as it is.
                if (user1 != null && !user1.isRegistered()) {
                    user1.password = newPwd;
                    MyApplication.getInstance().setUser(user1);
                }
            }
            return ret.errorCode;
        }

        protected void showResult(Integer resultCode) {
            super.onPostExecute(resultCode);
            // Activity
            // destroy掉之后，dialog也会自动destroy掉，因此在dialog新出来之前，先让之前可能显示着的progressDialog消失
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // context is null only after onDestroy, so no dialog is built on a finished activity.
            if (context == null) {
                LogUtil.warn(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            // The 0 case passes 0 and a dismiss listener; each error case passes -1 and no
            // listener, with a message chosen by its code.
            switch (resultCode) {
                case 0:
                    DialogHelper.showProgressResultCode(context, getString(R.string.common_modifyok_msg),
                            0, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // the user signs in again with the new password: the old
                                    // sign-in ends here (a new one within 30 s took the old user)
                                    LoginManager.getInstance().logoutAndClear(false);
                                    MyApplication.getInstance().finishActivitys(true);
                                    // extra_flag is set to true and FLAG_ACTIVITY_CLEAR_TOP is
                                    // added before this screen finishes itself.
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("extra_flag", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    break;
                case 170:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), -1, null);
                    break;
                case 10110:
                    DialogHelper.showProgressResultCode(context, getString(R.string.setting_pwdmodify_oldpwd_error_msg),
                            -1, null);
                    break;
                case 10130:
                    DialogHelper.showProgressResultCode(context, getString(R.string.setting_pwd_notsame_three_msg), -1,
                            null);
                    break;
                case 10146:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.password_complex_length_invalid_msg),
                            -1, null);
                    break;
                case 10147:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.password_complex_1_invalid_msg), -1,
                            null);
                    break;
                case 10148:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.password_complex_2_invalid_msg), -1,
                            null);
                    break;
                case 10149:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.password_complex_3_invalid_msg), -1,
                            null);
                    break;
                // Any code not listed above, including 176 from modifyPassword, falls through to
                // this message.
                default:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_server_errorresponse_msg),
                            -1, null);
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts, so the dialog is up for the
            // whole request.
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
        }
    }

    @Override
    protected void setStatusBarBg(Activity activity) {
        // The empty body means the base class's status-bar handling does not run for this screen.
        return;
    }
}
