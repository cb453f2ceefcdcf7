/*
 * Login screen opened by the authenticator's Intents, and also by other screens with register or
 * alternate-login extras. onCreate reads the extras and decides whether an account is being added.
 * It then builds the views, may start a login at once, and may jump straight to MainActivity2.
 * Logins run asynchronously through CloudApi with this activity as the callback. onResult either
 * shows the failure and re-enables the form, or saves the account (only its password when
 * confirming) and opens MainActivity2. setLoadingState and clearLoadingState bracket each request,
 * and loginInProgress lets Back cancel the request instead of leaving.
 */
package com.velvovik.cloud.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.activitys.ForgetPasswordActivity;
import com.velvovik.cloud.activitys.MainActivity2;
import com.velvovik.cloud.data.OauthData;
import com.velvovik.cloud.launch.AppOverviewBar;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.AppInfo2;

import java.util.Arrays;

/**
 * Activity which displays login screen to the user.
 */
public class LoginActivity2 extends AccountAuthenticatorActivity implements HttpEngine.ResultCallback {

    private String username;
    private String authTokenType;
    private EditText usernameField;
    private EditText pwdField;
    private Button loginbutton;
    private TextView forgetPasswordView;
    /**
     * True when no name was passed or the named account does not exist yet; saveAccountAndFinish
     * then creates the account instead of updating its password.
     */
    protected boolean addingAccount = false;
    /**
     * Set from ARG_CONFIRMCREDENTIALS; when true, a successful login goes through
     * finishConfirmCredentials2 rather than saveAccountAndFinish.
     */
    private Boolean confirmCredentials = false;
    protected static final String ARG_CONFIRMCREDENTIALS = "confirmCredentials";
    protected static final String ARG_AUTH_TYPE = "authtokenType";
    protected static final String ARG_ACCOUNT_AUTHENTICATOR_RESPONSE = "accountAuthenticatorResponse";
    private AccountManager accountManager;
    public static final String ARG_USERNAME = "username";
    /**
     * Encoded form of the password, not the typed text; it is both sent to the server and saved as
     * the account's password.
     */
    private String passwordHash;
    private String authToken;
    /**
     * Key from the alternate login path; when non-empty it is saved as the account's "key" user
     * data.
     */
    private String slideKey;
    /**
     * Handle of the running request, kept so onBackPressed can cancel it.
     */
    private AsyncTask loginTask;
    private boolean loginInProgress;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate for it to apply to the window.
        setTheme(R.style.Theme_NoTitle);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.gk_push_left_in, R.anim.gk_push_left_out);
        accountManager = AccountManager.get(this);
        final Intent intent = getIntent();
        username = intent.getStringExtra(ARG_USERNAME);
        authTokenType = intent.getStringExtra(ARG_AUTH_TYPE);
        Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
        // A name of an existing account means confirming or signing it in again. Otherwise an
        // account is added, and any existing account of this type skips the login screen and goes
        // straight to MainActivity2.
        addingAccount = username == null || !Arrays.asList(accounts).contains(new Account(username, AppConstants.accountType));
        // Example: one account exists and addAccount opens this screen with no username;
        // addingAccount is true, so the user lands on MainActivity2 and no second account is
        // added.
        if (accounts.length > 0 && addingAccount) {
            Intent mainIntent = new Intent(this, MainActivity2.class);
            startActivity(mainIntent);
            finish();
            return;
        }
        // Read only after the early return, so it stays false when the activity jumps to
        // MainActivity2.
        confirmCredentials = intent.getBooleanExtra(ARG_CONFIRMCREDENTIALS, false);
        // setupViews must run before handleRegisterIntent, which writes into usernameField and
        // pwdField and calls setLoadingState on the button.
        setupViews();//设置账号登录视图
        handleRegisterIntent();
        // Runs last and can finish the activity at once.
        redirectIfLoggedIn();
    }

    /**
     * 如果已登录则跳转页面
     */
    private void redirectIfLoggedIn() {
        boolean isLoginRequested = AppOverviewBar.getInstance().isLoginRequested();
        // When AppOverviewBar reports a login request, saveAccountAndFinish uses whatever username
        // and passwordHash hold at this point, then MainActivity2 opens with is_login true.
        if (isLoginRequested) {
            saveAccountAndFinish();
            Intent intent = new Intent(this, MainActivity2.class);
            intent.putExtra("is_login", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 注册时调出登录时
     */
    private void handleRegisterIntent() {
        Intent intent = getIntent();
        boolean isRegisterLogin = intent.getBooleanExtra("register_login", false);
        // Only intents with register_login true are handled; otherwise the form waits for the
        // user.
        if (isRegisterLogin) {
            boolean isOtherLogin = intent.getBooleanExtra("is_othermethod_login", false);
            // Alternate path: no password is used, so the password field is hidden and the slide
            // key is checked with checkOauthAsync; after success saveAccountAndFinish stores the
            // key as user data.
            if (isOtherLogin) {
                String slideUsername = intent.getStringExtra("key_username");
                slideKey = intent.getStringExtra("slide_key");
                usernameField.setText(slideUsername);
                username = slideUsername;
                pwdField.setVisibility(View.GONE);
                setLoadingState();
                loginTask = CloudApi.getInstance().checkOauthAsync(slideKey, this);
            } else {
                String registerUsername = intent.getStringExtra("key_username");
                String registerPwd = intent.getStringExtra("key_password");
                usernameField.setText(registerUsername);
                pwdField.setText(registerPwd);
                setLoadingState();
                username = registerUsername;
                // Registration path: the raw password from the extras is encoded with
                // encodePassword before loginAsync, as for a typed username without a slash or
                // backslash.
                passwordHash = AppInfo2.encodePassword(registerPwd);
                loginTask = CloudApi.getInstance().loginAsync(username, passwordHash, this);
            }
        }
    }

    private void setupViews() {
        setContentView(R.layout.login_layout);
        usernameField = (EditText) this.findViewById(R.id.login_username_et);
        pwdField = (EditText) findViewById(R.id.login_password_et);
        loginbutton = (Button) findViewById(R.id.login_loginbtn);

        loginbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shadows the field; the field is set only after both inputs pass the empty
                // checks.
                String username = usernameField.getText().toString();
                String password = pwdField.getText().toString();
                //判断空值
                if (TextUtils.isEmpty(username)) {
                    DialogUtils2.showMessageRes(LoginActivity2.this, R.string.tip_input_username);
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    DialogUtils2.showMessageRes(LoginActivity2.this, R.string.tip_input_password);
                    return;
                }

                // The form is locked before the request so a second tap cannot start another
                // login.
                AppInfo2.hideKeyboard(LoginActivity2.this);
                setLoadingState();
                LoginActivity2.this.username = username;
                // For usernames containing "/" or "\", the password is byte-encoded with EncodeUtil
                // instead of encodePassword. In both cases passwordHash is what gets sent and
                // later stored.
                if (!LoginActivity2.this.username.contains("/") && !LoginActivity2.this.username.contains("\\")) {
                    passwordHash = AppInfo2.encodePassword(password);
                } else {
                    passwordHash = com.velvovik.library.util.EncodeUtil.encode(password.getBytes());
                }
                // The reply arrives in onResult on this activity.
                loginTask = CloudApi.getInstance().loginAsync(LoginActivity2.this.username, passwordHash, LoginActivity2.this);
            }
        });


        // The home button just closes the screen, through the overridden finish and its exit
        // animation.
        findViewById(R.id.title_bar_home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        forgetPasswordView = (TextView) findViewById(R.id.login_forget_password);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo2.openActivity(LoginActivity2.this, ForgetPasswordActivity.class);
            }
        });
    }

    //---------------- 登录过程处理 -----------------------

    private void setLoadingState() {
        // onBackPressed reads loginInProgress, so it is set together with disabling the controls.
        loginInProgress = true;
        loginbutton.setEnabled(false);
        loginbutton.setText(R.string.tip_is_logining);
        forgetPasswordView.setEnabled(false);
    }

    /**
     * Confirm path: the account already exists, so only its password is replaced with
     * passwordHash, and the result carries KEY_BOOLEAN_RESULT for the waiting caller. It does not
     * finish the activity; onResult does.
     */
    protected void finishConfirmCredentials2(boolean result) {
        Log.i("AuthenticatorActivity", "finishConfirmCredentials()");
        final Account account = new Account(username, AppConstants.accountType);
        accountManager.setPassword(account, passwordHash);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
    }

    protected void saveAccountAndFinish() {
        final Account account = new Account(username, AppConstants.accountType);
        // The add path creates the account with passwordHash and turns on automatic contacts sync;
        // otherwise only the stored password is updated.
        if (addingAccount) {
            accountManager.addAccountExplicitly(account, passwordHash, null);
            // Perform initial synchronization
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        } else {
            accountManager.setPassword(account, passwordHash);
        }
        if (!TextUtils.isEmpty(slideKey)) {
            accountManager.setUserData(account, "key", slideKey);
        }
        final Intent intent = new Intent();
        // The token comes from CloudApi's state after the login, not from the reply object.
        authToken = CloudApi.getInstance().getToken();// gk授权token
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, AppConstants.accountType);
        intent.putExtra(AccountManager.KEY_PASSWORD, passwordHash);
        // The extra may be absent, leaving authTokenType null, hence the null check; the token is
        // returned and stored only for the accountDomain type.
        if (authTokenType != null && authTokenType.equals(AppConstants.accountDomain)) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
            accountManager.setUserData(account, AccountManager.KEY_AUTHTOKEN, authToken);//设置token
        }
        // setAccountAuthenticatorResult hands these extras to the waiting authenticator response
        // when the activity finishes; setResult serves a caller that used startActivityForResult.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);// intent包含用户名，密码，token
    }

    private void clearLoadingState() {
        // Undoes setLoadingState so the user can retry; called on each failure branch and on Back.
        loginInProgress = false;
        loginbutton.setEnabled(true);
        loginbutton.setText(R.string.login);
        forgetPasswordView.setEnabled(true);
    }

    @Override
    public void onResult(int what, Object object, int errorCode) {
        // errorCode 1 is handled as no network before what or object is looked at.
        if (errorCode == 1) {
            DialogUtil.showNetUnavailable();
            clearLoadingState();
            return;
        }
        // Replies tagged 1 and 51 follow the same steps and differ only in the failure message. A
        // null object means the server could not be reached, a code other than 200 shows its error
        // description, and 200 saves or confirms the account and then opens MainActivity2. Other
        // what values are ignored.
        if (what == 1) {
            if (object != null) {
                OauthData oauthData = (OauthData) object;
                if (oauthData.getCode() != 200) {
                    clearLoadingState();
                    DialogUtils2.showMessage(this, getString(R.string.tip_login_failed) + oauthData.getErrorDescription());
                    return;
                }
                if (!confirmCredentials) {
                    saveAccountAndFinish();
                } else {
                    finishConfirmCredentials2(true);
                }
                // is_login is passed to MainActivity2; the finish below is what delivers the
                // authenticator result.
                Intent intent = new Intent(this, MainActivity2.class);
                intent.putExtra("is_login", true);
                startActivity(intent);
                finish();
            } else {
                clearLoadingState();
                DialogUtils2.showMessage(this, getString(R.string.tip_connect_server_failed));
            }
        } else if (what == 51) {
            if (object != null) {
                OauthData oauthData = (OauthData) object;
                if (oauthData.getCode() != 200) {
                    clearLoadingState();
                    DialogUtils2.showMessage(this, getString(R.string.tip_other_method_login_failed) + oauthData.getErrorDescription());
                    return;
                }
                if (!confirmCredentials) {
                    saveAccountAndFinish();
                } else {
                    finishConfirmCredentials2(true);
                }
                Intent intent = new Intent(this, MainActivity2.class);
                intent.putExtra("is_login", true);
                startActivity(intent);
                finish();
            } else {
                clearLoadingState();
                DialogUtils2.showMessage(this, getString(R.string.tip_connect_server_failed));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // During a request, Back cancels loginTask, interrupting it if it is running, and unlocks
        // the form instead of closing the screen.
        if (loginInProgress) {
            if (loginTask != null) {
                loginTask.cancel(true);
            }
            clearLoadingState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every exit goes through here, so the slide-right animation mirrors the slide-left entry
        // set in onCreate.
        super.finish();
        overridePendingTransition(R.anim.gk_push_right_in, R.anim.gk_push_right_out);
    }
}
