/*
 * Runs the account-and-password sign-in screen and everything that follows a successful login. At
 * start it restores either the last saved login or the auto-login credentials held in the
 * application's global params. Text watchers and focus callbacks then keep the clear buttons, the
 * password-visibility button, the login button and the history avatar strip in step with the two
 * input fields. A login runs in LoginTask on the shared thread pool, and handleLoginResult turns
 * the returned code into a top banner, a dialog or the success path. On success, fetchCompanyLogo
 * either shows a matching company logo or falls through to navigateAfterLogin, which chooses the
 * next screen. mAccount and mPassword are shared by intent reading, the watchers, the history list
 * and the task, so each of them may overwrite the others.
 */
package com.sellelor.uc.activity.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.login.task.QueryInfoTask;
import com.sellelor.uc.adapter.AccountAvatarAdapter;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DesCipher;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StatReporter;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.HistoryAccount;
import com.sellelor.uc.biz.settings.SettingItem;
import com.sellelor.uc.biz.settings.UserInfo;
import com.jakewharton.rxbinding.view.RxView;
import com.cydelix.sdk.TangInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as its own click, focus, layout and IME-action listener, so each of these events for every
 * registered view arrives in one method and is told apart by view ID.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnLayoutChangeListener, TextView.OnEditorActionListener {
    public static final String TAG = LoginActivity.class.getSimpleName();
    private Button loginButton;
    private LinearLayout usableLayout;
    private ImageView logoView;
    private LoginCompleteTextView accountInput;
    private RelativeLayout passwordSection;
    private RecyclerView historyRecycler;
    private AccountAvatarAdapter historyAdapter;
    private TextView forgotPwdLink;
    private Button domainButton;
    /**
     * Non-null only from attemptLogin until onPostExecute or onCancelled clears it; onDestroy uses
     * it to cancel a login still running.
     */
    LoginTask loginTask = null;
    private ImageButton accountClearButton, pwdClearButton, pwdStateButton;
    private AlertDialog envDialog;
    private QueryInfoTask companyInfoTask;
    private TextView errTipView;
    private ImageView logoAnimImage;
    private LinearLayout topTipsLayout;
    private View rootView;
    private ImageButton accountFoldButton;
    /**
     * Set by two paths, the account drop-down callbacks and the end of the expand or collapse
     * animation. It decides whether the fold button opens or closes the strip, and whether a root
     * touch closes the drop-down.
     */
    boolean historyExpanded = false;
    /**
     * Duration in milliseconds of the password section slide that is used when the history strip
     * opens and closes.
     */
    private static int animDuration = 800;
    Context activityContext;
    /**
     * Set in attemptLogin just before the task runs and cleared in onPostExecute. While it is
     * true, onClick ignores every view except the root and the back key is not consumed.
     */
    private boolean loggingIn;
    private int clickCounter = 0;
    boolean extraFlag = false;
    /**
     * Three states: null means no auto-login flag was found in the global params (a normal
     * launch), true means fill both fields and press login, false means neither.
     */
    public Boolean autoLogin = null;
    private View otherTypeLayout;

    /**
     * Taken when a login attempt begins; navigateAfterLogin subtracts it to report how long the
     * login took.
     */
    private long loginStartTime;

    /**
     * Static, so it belongs to the class rather than one activity instance; LoginTask sets it when
     * a login starts.
     */
    public static boolean loginInProgress;
    /**
     * Working copies of the credentials. onStart copies them into the input fields, and the
     * intent, history and watcher code can all replace them.
     */
    String mAccount;
    String mPassword;
    EditText mPwdTextView;
    /**
     * Trimmed account text taken when the fold button is tapped. When an avatar is picked later,
     * the password is cleared only if the picked account differs from this snapshot.
     */
    String currentAccount;
    /**
     * Reset to zero when the environment dialog opens, together with clickCounter.
     */
    private long clickTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.init_login);
        // Runs after setContentView, so the window already holds this layout when the helper
        // attaches.
        WindowResizeHelper.attach(this);
        activityContext = this;

        // Views are bound before listeners are set, because setListeners dereferences every field.
        // loadSavedAccount runs last because it may write into the fields and press the login
        // button.
        bindViews();
        setListeners();
        loadSavedAccount();

        LogUtil.info(TAG, "onCreate");
    }

    /**
     * 视图绑定
     */
    private void bindViews() {
        rootView = this.findViewById(R.id.common_root_view);
        usableLayout = (LinearLayout) findViewById(R.id.useable_layout);
        logoView = (ImageView) findViewById(R.id.init_loginlogo_iv);
        accountInput = (LoginCompleteTextView) findViewById(R.id.init_loginaccount_tv);
        mPwdTextView = (EditText) findViewById(R.id.init_loginpwd_tv);
        // The password starts masked. The visibility toggle in onClick checks for this
        // PasswordTransformationMethod to know which state it is in.
        mPwdTextView.setTransformationMethod(new PasswordTransformationMethod());
        forgotPwdLink = (TextView) findViewById(R.id.init_forgotpwd_linkbtn);
        domainButton = (Button) findViewById(R.id.init_domain_btn);
        loginButton = (Button) findViewById(R.id.init_login_btn);
        accountClearButton = (ImageButton) findViewById(R.id.init_loginaccount_clear_btn);
        pwdClearButton = (ImageButton) findViewById(R.id.init_loginpwd_clear_btn);
        pwdStateButton = (ImageButton) findViewById(R.id.btn_pwd_state);
        accountFoldButton = (ImageButton) findViewById(R.id.init_loginaccount_fold_btn);
        logoAnimImage = (ImageView) findViewById(R.id.init_logo_animation_img);
        topTipsLayout = (LinearLayout) findViewById(R.id.top_tips_layout);
        errTipView = (TextView) findViewById(R.id.err_tip_tv);
        historyRecycler = (RecyclerView) findViewById(R.id.history_account_recyclerview_horizontal);
        passwordSection = (RelativeLayout) findViewById(R.id.password_relative_section);
        // A horizontal LinearLayoutManager lays the history avatars out in one row that scrolls
        // sideways.
        LinearLayoutManager historyLayoutManager = new LinearLayoutManager(this);
        historyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        historyRecycler.setLayoutManager(historyLayoutManager);
        // Drawable alpha runs from 0 to 255, so 25 leaves the tips banner and the idle login
        // button at about a tenth opacity.
        topTipsLayout.getBackground().setAlpha(25);
        loginButton.getBackground().setAlpha(25);
        // The rotating logo stays hidden until LoginTask.onPreExecute shows it and starts it
        // spinning.
        logoAnimImage.setVisibility(View.GONE);
        otherTypeLayout = this.findViewById(R.id.login_othertype_ll);
        otherTypeLayout.setOnClickListener(this);
    }

    /**
     * 事件处理监听器设置
     */
    private void setListeners() {
        accountInput.setOnFocusChangeListener(this);
        mPwdTextView.setOnFocusChangeListener(this);
        accountInput.setOnEditorActionListener(this);
        mPwdTextView.setOnEditorActionListener(this);
        // The watchers keep mAccount, the clear buttons and the login button state in step with
        // every edit, including the setText calls this class makes itself.
        accountInput.addTextChangedListener(accountWatcher);
        mPwdTextView.addTextChangedListener(pwdWatcher);
        domainButton.setOnClickListener(this);
        forgotPwdLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountInput.setOnClickListener(this);
        accountClearButton.setOnClickListener(this);
        pwdClearButton.setOnClickListener(this);
        pwdStateButton.setOnClickListener(this);
        accountFoldButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        rootView.addOnLayoutChangeListener(this);
        // Five quick taps on the logo open the environment picker; the call returns early on
        // online builds.
        setupFiveClickDomainSwitch(logoView);
        // Keeps historyExpanded true while the autocomplete drop-down of the account field is
        // showing, so the root touch handler below knows when to close it.
        accountInput.setListener(new LoginCompleteTextView.DropDownListener() {

            @Override
            public void onDropDownShown() {
                historyExpanded = true;
            }

            @Override
            public void onDropDownDismissed() {
                historyExpanded = false;
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch on the root closes an open account drop-down. Returning false leaves the
                // event unconsumed, so the root's click listener still hides the keyboard.
                if (view.getId() != accountFoldButton.getId() && historyExpanded) {
                    accountInput.dismissDropDown();
                }
                return false;
            }
        });
    }

    private void setupFiveClickDomainSwitch(ImageView logoView) {
        // The is_online boolean resource switches the feature off, so no click stream is ever
        // subscribed on those builds.
        if (getResources().getBoolean(R.bool.is_online)) {
            LogUtil.info(TAG, "setOnFiveClickListener->allowDomainSwitch value:false");
            return;
        }

        // share() lets the buffer and its debounce boundary use one subscription to the logo's
        // clicks. buffer closes a batch once 500 ms pass with no tap, and map(List::size) turns
        // each batch into a tap count. Five taps, each under 500 ms apart, followed by a pause
        // give one batch of size 5; six taps give 6 and open nothing.
        Observable<Void> clickStream = RxView.clicks(logoView).share();
        clickStream.observeOn(AndroidSchedulers.mainThread())
                .doOnNext(v -> hideKeyboardOnTap(v))
                .buffer(clickStream.debounce(500, TimeUnit.MILLISECONDS))
                .map(List::size)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(clickCount -> onFiveClicks(clickCount));
    }

    /**
     * The Void argument only fits the doOnNext method reference; each tap in the stream hides the
     * soft keyboard.
     */
    private void hideKeyboardOnTap(Void v) {
        hideSoftInputPanel(rootView);
    }

    private void onFiveClicks(Integer clickCount) {
        LogUtil.debug(TAG, "连续点击" + clickCount + "次");
        // Only a burst of exactly five opens the picker. Four or six taps in one burst are just
        // logged.
        if (clickCount == 5) {
            showEnvironmentDialog();
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            // When the account field gains focus, its clear button and the login button follow the
            // text length. When it loses focus, the clear button is hidden.
            case R.id.init_loginaccount_tv:
                if (b) {
                    updateAccountClearVisibility();
                } else {
                    int visibility = View.GONE;
                    accountClearButton.setVisibility(visibility);
                }
                break;
            case R.id.init_loginpwd_tv:
                // Computed before the branch. Only the focus-gained path uses it; the focus-lost
                // path overwrites it with GONE.
                int visibility = mPwdTextView.length() > 0 ? View.VISIBLE : View.GONE;
                if (b) {
                    pwdClearButton.setVisibility(visibility);
                    // Focusing the password field closes an open history strip, so the slid-down
                    // password section moves back into place.
                    if (historyRecycler.getVisibility() == View.VISIBLE) {
                        collapseHistory();
                    }
                } else {
                    visibility = View.GONE;
                    pwdClearButton.setVisibility(visibility);
                }
                break;
            default:
                break;
        }
    }

    private void showEnvironmentDialog() {
        // Both tap counters are reset whenever the picker opens.
        clickCounter = 0;
        clickTimestamp = 0;
        String[] envList = activityContext.getResources().getStringArray(R.array.envir);
        // The title shows the current environment's label, and the pre-checked row is its index.
        // Index -1, when the current host is none of the four, leaves no row checked.
        envDialog = new AlertDialog.Builder(this).setTitle(String.format(getString(R.string.login_change_envir), getEnvLabel(envList)))
                .setSingleChoiceItems(envList, getCurrentEnvIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice takes effect at once, with no confirm button. Indices 0 to 3
                        // must stay in the same order as the R.array.envir labels and the mapping
                        // in getCurrentEnvIndex.
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                switchEnvironment("test.example");
                                break;
                            case 1:
                                switchEnvironment("dev.example");
                                break;
                            case 2:
                                switchEnvironment("beta.example");
                                break;
                            case 3:
                                switchEnvironment("cloud.example");
                                break;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel_btn_title), null)
                .show();
        // Set after show() on the built dialog, so a stray tap outside does not close the picker;
        // only Cancel or a choice does.
        envDialog.setCanceledOnTouchOutside(false);
    }

    private String getEnvLabel(String[] options) {
        // Returns the label at the current index for indices 0 to 3, and null for any other index.
        int index = getCurrentEnvIndex();
        switch (index) {
            case 0:
                return options[0];
            case 1:
                return options[1];
            case 2:
                return options[2];
            case 3:
                return options[3];
            default:
                return null;
        }
    }

    private int getCurrentEnvIndex() {
        // Maps the in-memory server host to the picker row. The order must match the switch in
        // showEnvironmentDialog, or the checked row and the title would point at the wrong host.
        String currentEnv = Constants.UC_CURRENT_ENV_SERVER;
        int index = -1;
        if ("test.example".equals(currentEnv)) {
            index = 0;
        } else if ("dev.example".equals(currentEnv)) {
            index = 1;
        } else if ("beta.example".equals(currentEnv)) {
            index = 2;
        } else if ("cloud.example".equals(currentEnv)) {
            index = 3;
        }
        return index;
    }

    private void switchEnvironment(String env) {
        // Clears the cached cluster URL, the last URL and every stored server URL, so that later
        // requests start from the newly chosen host. The choice is then saved under
        // uc_current_env_key and set in memory.
        Constants.setClusterServerUrl(null);
        Constants.lastUrl = null;
        PrefsManager.getDefaultInstance().putString("uc_current_env_key", env);
        AppFactory.getDeviceDBHelper().clearAllServerUrl();
        Constants.UC_CURRENT_ENV_SERVER = env;

        // The meeting SDK gets its online setup only when the host is the production CAS host
        // (cas.example, the host of the cloud.example environment), ignoring case. Any other host
        // selects the offline setup.
        if (Constants.getServerHost().equalsIgnoreCase("cas.example")) {
            TangInterface.initEnvironment(TangInterface.Environment.ONLINE);
            TangInterface.initCasServer(true, TangInterface.ProductType.Meeting);
        } else {
            TangInterface.initEnvironment(TangInterface.Environment.OFFLINE);
            TangInterface.initCasServer(false, TangInterface.ProductType.Meeting);
        }
        // envDialog was already dismissed in the choice callback; this second dismiss comes after
        // the SDK switch.
        envDialog.dismiss();
    }

    /**
     * 加载保存的账号信息
     */
    private void loadSavedAccount() {
        // Reads the intent flags first, because autoLogin decides which of the three branches
        // below runs.
        readIntentFlags();

        if (autoLogin == null) {
            //加载最后一次登录的账户
            boolean loginByCompany = PrefsManager.getDefaultInstance().getBoolean("login_by_company");
            // After a company-account login the company login screen opens on top of this one.
            // This activity stays underneath and still loads the history list.
            if (loginByCompany) {
                //如果最近发生了企业账号登录
                Intent intent = new Intent(this, CompanyAccountLoginActivity.class);
                startActivity(intent);
                LogUtil.info(TAG, "initData -> last is company login, will query last normal login account from db...");
            } else {
                mAccount = PrefsManager.getDefaultInstance().getString("last_login_user_account");
                mPassword = PrefsManager.getDefaultInstance().getString("last_login_user_pwd");
                LogUtil.info(TAG, "initData-> mAccount = " + mAccount);
                // Only a non-empty stored password is decrypted; a null or empty value is kept as
                // it is.
                if (!TextUtils.isEmpty(mPassword)) {
                    mPassword = DesCipher.decrypt(this, mPassword);
                }
            }
            // When the company flag is set, this can replace mAccount and mPassword with the first
            // history entry.
            loadHistoryAccounts();
        } else if (autoLogin) {
            LogUtil.info(TAG, "scheme auto login");
            accountInput.setText(mAccount);
            mPwdTextView.setText(mPassword);
            // performClick goes through onClick, so the auto-login uses the same loggingIn guard,
            // button disabling and validation as a manual tap.
            loginButton.performClick();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.info(TAG, "onNewIntent");
        String _account = intent.getStringExtra("extra_user_account");
        // An account passed in the new intent replaces the working account and blanks the
        // password. onStart later copies both into the fields.
        if (!TextUtils.isEmpty(_account)) {
            mAccount = _account;
            mPassword = "";
        }
        readIntentFlags();

        // For a scheme auto-login, readIntentFlags has already replaced both credentials with the
        // values from the global params, and the login starts straight away.
        if (autoLogin != null && autoLogin) {
            accountInput.setText(mAccount);
            mPwdTextView.setText(mPassword);
            loginButton.performClick();
        }

        // This check runs even after an auto-login has started, so with the company flag set the
        // company login screen is opened on top as well.
        boolean loginByCompany = PrefsManager.getDefaultInstance().getBoolean("login_by_company");
        if (loginByCompany) {
            Intent startIntent = new Intent(this, CompanyAccountLoginActivity.class);
            startActivity(startIntent);
            LogUtil.info(TAG, "onNewIntent -> last is company login, will go to company login");
        }
    }

    @Override
    protected void onStart() {
        // The account is set before the password because accountWatcher blanks the password field
        // whenever the account is empty; setting the password second restores mPassword.
        // setText(null) leaves an empty field, and the watcher then sets mAccount to "".
        accountInput.setText(mAccount);
        mPwdTextView.setText(mPassword);
        if (mAccount != null) {
            // Puts the caret at the end of the restored text.
            Selection.setSelection(accountInput.getText(), mAccount.length());
        }
        if (mPassword != null) {
            Selection.setSelection(mPwdTextView.getText(), mPassword.length());
        }

        // The fold button is shown only when loadHistoryAccounts built an adapter with at least
        // one entry. With no adapter or no entries it stays hidden.
        if (null != historyAdapter && historyAdapter.getItemCount() > 0) {
            accountFoldButton.setVisibility(View.VISIBLE);
            accountInput.dismissDropDown();
        } else {
            accountFoldButton.setVisibility(View.GONE);
        }
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every change of window focus, gained or lost, so a pending conference short link
        // or scheme can be handled once this screen has a window.
        ConferenceManager2.getInstance().handleConfShortLink(this);
        ConferenceManager2.getInstance().handleUcMobileScheme(this);
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        if (companyInfoTask != null) {
            // Detaches the company-info callback, so a query that finishes later does not call
            // back into this destroyed activity.
            companyInfoTask.setCallback(null);
        }
        if (loginTask != null) {
            // cancel(false) lets a running doInBackground finish, but onCancelled runs in place of
            // onPostExecute, so the result is not handled and the UI is not restored.
            loginTask.cancel(false);
        }
        // LoginTask.doInBackground and handleLoginResult both check for this null as their sign
        // that the activity is gone.
        activityContext = null;
        super.onDestroy();
    }

    /**
     * 获可取Intent参数
     */
    private void readIntentFlags() {
        Intent intent = getIntent();
        if (intent == null) {
            // Without an intent, autoLogin and the credentials keep their current values.
            return;
        }
        extraFlag = intent.getBooleanExtra("extra_flag", false);
        // ContentValues.getAsBoolean returns null when the key is missing, which puts
        // loadSavedAccount on its normal-launch branch.
        autoLogin = MyApplication.getInstance().getGlobalParams().getAsBoolean("global_ucmobile_auto_login");
        if (autoLogin != null && autoLogin) {
            mAccount = MyApplication.getInstance().getGlobalParams().getAsString("global_ucmobile_login_account");
            mPassword = MyApplication.getInstance().getGlobalParams().getAsString("global_ucmobile_login_password");
        }
    }

    // 处理输入法软键盘的按钮事件
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        switch (actionId) {
            // Next from the keyboard moves to the password field. Done starts a login from either
            // field and then hides the keyboard. Returning true stops the IME from also running
            // its default action.
            case EditorInfo.IME_ACTION_NEXT:
                requestFocus(mPwdTextView); //密码输入框获取焦点
                handled = true;
                break;
            case EditorInfo.IME_ACTION_DONE:
                attemptLogin();
                hideSoftInputPanel(rootView); //隐藏软键盘
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is not consumed while a login runs. Otherwise moveTaskToBack is called and
                // the key is reported as handled.
                if (loggingIn) {
                    return false;
                } else {
                    moveTaskToBack();
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // During a login only the root view still responds, so the keyboard can be dismissed but
        // no other control can start a new action.
        if (loggingIn && v.getId() != R.id.common_root_view) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_pwd_state:
                // Toggles between masked and plain text and swaps the eye icon to match. The
                // transformation in use is the only record of which state is active.
                if (mPwdTextView.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    pwdStateButton.setBackgroundResource(R.drawable.uc_login_pwd_visble);
                    mPwdTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdStateButton.setBackgroundResource(R.drawable.uc_login_pwd_hide);
                    mPwdTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation moves the caret, so it is put back at the end of the
                // text.
                mPwdTextView.setSelection(mPwdTextView.length());
                break;
            case R.id.common_root_view:
                hideSoftInputPanel(rootView);
                break;
            case R.id.init_login_btn:
                hideSoftInputPanel(rootView); //隐藏软键盘
                // Blocks repeated taps at once. onPostExecute makes the button clickable again,
                // and so does updateLoginButtonState when either field changes.
                loginButton.setClickable(false);
                attemptLogin();
                break;
            case R.id.init_loginaccount_clear_btn:
                // Clearing the account also clears the password. accountWatcher would do the same
                // once it sees the empty account.
                accountInput.setText("");
                mPwdTextView.setText("");
                accountClearButton.setVisibility(View.GONE);
                break;
            case R.id.init_loginpwd_clear_btn:
                mPwdTextView.setText("");
                pwdClearButton.setVisibility(View.GONE);
                break;
            case R.id.init_loginaccount_fold_btn:
                if (historyExpanded) {
                    collapseHistory();
                } else {
                    expandHistory();
                    // Removes focus and the keyboard when the strip opens, so neither covers the
                    // avatars.
                    mPwdTextView.clearFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(accountFoldButton.getWindowToken(), 0);
                }
                currentAccount = accountInput.getText().toString().trim();
                break;
            case R.id.init_forgotpwd_linkbtn:
                showResetPwdDialog();
                break;
            case R.id.init_domain_btn:
                // Request code 1 is the one onActivityResult checks for these advanced options.
                startActivityForResult(new Intent(activityContext, AdvancedOptionsActivity.class), 1);
                break;
            case R.id.login_othertype_ll:
                Intent intent = new Intent(this, CompanyAccountLoginActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showResetPwdDialog() {
        // The menu entries are string resource IDs, and the callback receives the chosen ID as
        // flag. Phone maps to verify type 0 and email to 1; cancel reaches the default branch and
        // just closes the menu.
        List<Integer> items = new ArrayList<>();
        items.add(R.string.password_reset_by_phone); // 通过手机找回密码
        items.add(R.string.password_reset_by_email); // 通过邮箱找回密码
        items.add(R.string.msg_cancel_menu_title);  // 取消

        DialogHelper.showMsgMenu("", items, activityContext, new ChatDialogListener() {
            @Override
            public void onDialogButtonClick(Dialog dialog, int flag) {
                switch (flag) {
                    case R.string.password_reset_by_phone:
                        openForgotPwd(0);
                        break;
                    case R.string.password_reset_by_email:
                        openForgotPwd(1);
                        break;
                    default:
                        break;
                }
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        }, false);
    }

    private void openForgotPwd(int type) {
        Intent intent = new Intent(activityContext, ForgotPwdActivity.class);
        // Passes the trimmed account so the reset screen starts with it filled in.
        intent.putExtra("extra_user_account", accountInput.getText().toString().trim());
        intent.putExtra("extra_verify_type", type);
        startActivity(intent);
    }

    private void expandHistory() {
        ObjectAnimator translationAnimator = null;
        // Slides the password section down by 120 dp over animDuration to make room for the avatar
        // strip.
        translationAnimator = ObjectAnimator.ofFloat(passwordSection, "TranslationY", DensityUtil.dpToPx(120)).setDuration(animDuration);
        translationAnimator.start();
        // The listeners are added after start() but still see every frame and the end, because the
        // animator only advances on later frames. The fold button is locked on each frame until
        // the end callback unlocks it, so it cannot be tapped mid-slide.
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                accountFoldButton.setClickable(false);
            }
        });
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The strip appears and fades in only after the slide ends. historyExpanded turns
                // true at that point, not when the tap happens.
                historyRecycler.setVisibility(View.VISIBLE);
                Animation fadingInAnim = AnimationUtil.loadAnimation(appContext, R.anim.fading_in);
                historyRecycler.startAnimation(fadingInAnim);
                accountFoldButton.setClickable(true);
                accountFoldButton.setImageResource(R.drawable.input_multi_selectup);
                historyExpanded = true;
            }
        });
    }

    private void collapseHistory() {
        // On collapse the strip is hidden at once, before the section slides back to 0 dp, so it
        // never overlaps the moving password section.
        historyRecycler.setVisibility(View.GONE);
        ObjectAnimator translationAnimator = null;
        translationAnimator = ObjectAnimator.ofFloat(passwordSection, "TranslationY", DensityUtil.dpToPx(0)).setDuration(animDuration);
        translationAnimator.start();
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                accountFoldButton.setClickable(false);
            }
        });
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                historyRecycler.setVisibility(View.GONE);
                accountFoldButton.setImageResource(R.drawable.input_multi_selectdown);
                historyExpanded = false;
                accountFoldButton.setClickable(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK returns before the superclass sees it.
        if (resultCode != RESULT_OK) {
            LogUtil.info(TAG, "onActivityResult->invalid resultCode = %d", resultCode);
            return;
        }

        if (requestCode == 1) {
            //高级设置修改数据
            String target = data.getStringExtra("extra_advanced_domain");
            LogUtil.warn(TAG, "onActivityResult->the function of advanced options has not finished: %s", target);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private TextWatcher pwdWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable contentEditable) {
            // The clear button needs both focus and text. The eye button needs only text, so it
            // stays visible while another field has focus.
            int visibility = mPwdTextView.length() > 0 ? View.VISIBLE : View.GONE;
            if (mPwdTextView.isFocused()) {
                pwdClearButton.setVisibility(visibility);
            } else {
                pwdClearButton.setVisibility(View.GONE);
            }
            pwdStateButton.setVisibility(visibility);
            updateLoginButtonState();
        }
    };

    private TextWatcher accountWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable contentEditable) {
            // Keeps mAccount equal to the trimmed account text on every edit. An account of only
            // spaces trims to "" and clears the password, so a password never stays without an
            // account.
            mAccount = accountInput.getText().toString().trim();
            updateAccountClearVisibility();
            if (mAccount.isEmpty()) {
                mPwdTextView.setText("");
            }
        }
    };

    private void updateAccountClearVisibility() {
        // Follows only the text length, not focus, so callers must call it only while the field is
        // focused.
        int visibility = accountInput.length() > 0 ? View.VISIBLE : View.GONE;
        accountClearButton.setVisibility(visibility);
        updateLoginButtonState();
    }

    private void updateLoginButtonState() {
        // Uses raw lengths, so spaces count. An account of two spaces plus a password enables the
        // button, and attemptLogin then validates the trimmed account.
        boolean enableLoginBtn = (accountInput.length() > 0 && mPwdTextView.length() > 0);
        loginButton.setClickable(enableLoginBtn);

        if (enableLoginBtn) {
            loginButton.setBackgroundColor(getResources().getColor(R.color.base_yellow));
            loginButton.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
        } else {
            loginButton.setBackgroundColor(getResources().getColor(R.color.white));
            // setBackgroundColor installs a new color drawable, so the 10 percent alpha has to be
            // applied again after each call.
            loginButton.getBackground().setAlpha(25);
            loginButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    AccountAvatarAdapter.AvatarItemListener historyItemListener = new AccountAvatarAdapter.AvatarItemListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The entry is read before removeAccount, because removing it shifts the positions and
            // the entry would be lost.
            HistoryAccount historyAccount = historyAdapter.getAccount(position);
            switch (view.getId()) {
                case R.id.portrait_delete_icon:
                    historyAdapter.removeAccount(position);
                    //如果当前输入框的账号就是要删除的账号，则清空登录输入框
                    if (accountInput.getText().toString().trim().equals(historyAccount.userAccount)) {
                        accountInput.setText("");
                    }
                    //如果要删除的账号刚好是最近一次登录的联系人
                    String lastAccount = PrefsManager.getDefaultInstance().getString("last_login_user_account");
                    if (lastAccount.equals(historyAccount.userAccount)) {
                        PrefsManager.getDefaultInstance().putString("last_login_user_account", ""); //清空存储的登录联系人
                        LogUtil.info(TAG, "initHistoryAccountsData-> delete account = " + historyAccount.userAccount);
                    } else {
                        LogUtil.info(TAG, "initHistoryAccountsData-> delete account fail , last account：%s , delete account:%s ", lastAccount, historyAccount.userAccount);
                    }
                    AppFactory.getDeviceDBHelper().deleteHistoryAccount(historyAccount.userAccount);
                    break;
                case R.id.common_portrait_iv:
                    // Picking an avatar fills the account, which runs accountWatcher. The password
                    // is kept when currentAccount is null (the fold button was never tapped) or
                    // equals the picked account.
                    accountInput.setText(historyAccount.userAccount);
                    if (currentAccount != null && !currentAccount.equals(historyAccount.userAccount)) {
                        mPwdTextView.setText("");
                    }
                    accountInput.setError(null);
                    // Resets the strip directly, with no end listener: the section slides back,
                    // the strip hides, the icon flips, the flag clears and edit mode ends.
                    ObjectAnimator.ofFloat(passwordSection, "TranslationY", DensityUtil.dpToPx(0)).setDuration(animDuration).start();
                    historyRecycler.setVisibility(View.GONE);
                    accountFoldButton.setImageResource(R.drawable.input_multi_selectdown);
                    historyExpanded = false;
                    historyAdapter.setEditMode(false);
                    historyAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
            // A long press on any avatar switches the whole adapter into edit mode until an avatar
            // is picked again.
            historyAdapter.setEditMode(true);
        }
    };

    public void loadHistoryAccounts() {
        // Reads only accounts of the default login category. A failed query or an empty result
        // leaves historyAdapter null, and onStart then hides the fold button.
        ReturnMessage ret = AppFactory.getDeviceDBHelper().queryHistoryAccountListByCategory(HistoryAccount.DEFAULT_LOGIN_CATEGORY);
        if (!ret.isSuccess()) {
            return;
        }

        // The body is cast without a check; the query is expected to return a list of
        // HistoryAccount.
        List<HistoryAccount> historyAccountList = (List<HistoryAccount>) ret.body;
        if (ListUtil.isEmpty(historyAccountList)) { //对查询出来的结果进行判空
            return;
        }
        if (!historyAccountList.isEmpty()) {
            //显示历史头像列表；
            historyAdapter = new AccountAvatarAdapter(activityContext, historyAccountList, R.layout.init_history_account_item);
            historyRecycler.setAdapter(historyAdapter);
            historyRecycler.setItemAnimator(new DefaultItemAnimator());
            historyAdapter.setEditMode(false);
            historyAdapter.setListener(historyItemListener);
            //显示最后一次登录成功的账号
            boolean loginByCompany = PrefsManager.getDefaultInstance().getBoolean("login_by_company");
            if (loginByCompany) {
                //如果最近发生了企业账号登录
                HistoryAccount lastNormalAccount = historyAccountList.get(0);
                if (lastNormalAccount == null) {
                    return;
                }
                mAccount = lastNormalAccount.userAccount;
                mPassword = lastNormalAccount.password;
                LogUtil.info(TAG, "initHistoryAccountsData -> last normal login account = %s", lastNormalAccount);
            }
        }
    }

    private void attemptLogin() {
        // 登录跟踪
        loginStartTime = System.currentTimeMillis();

        /**
         * trim：去除字符串首尾空格的方法
         */
        mAccount = accountInput.getText().toString().trim();
        // The account is trimmed but the password is not, so spaces at either end of a password
        // are kept as typed.
        mPassword = mPwdTextView.getText().toString();

        /**
         * 关闭错误提示
         */
        topTipsLayout.setVisibility(View.GONE);
        // Any banner left from an earlier attempt is hidden and its animation stopped before the
        // new check.
        topTipsLayout.clearAnimation();

        /**
         * 验证账号密码
         */
        if (!checkAccountInput() || !checkPasswordInput()) {
            return;
        }

        /**
         * 登录
         */
        LogUtil.info(TAG, "start login task");
        loginTask = new LoginTask();
        // loggingIn is set before the task is queued, so taps between now and onPreExecute are
        // already ignored.
        loggingIn = true;
        // The array order, account first and password second, is what doInBackground expects in
        // params[0] and params[1].
        loginTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new String[]{mAccount, mPassword});
    }

    /**
     * 验证登陆账号的合法性
     *
     * @return true 传入账号合法  false 账号不合法
     */
    private boolean checkAccountInput() {
        // Only code 3001 blocks the login, showing the empty-field alert and focusing the account.
        // Code 0 also clears any error mark, and every other code lets the login go on.
        int verifyCode = ListUtil.verifyAccount(activityContext, mAccount);
        switch (verifyCode) {
            case 0:
                accountInput.setError(null);
                return true;
            case 3001:
                DialogHelper.showAlertMessage(null, getString(R.string.login_accountpwd_empty_msg), activityContext);
                requestFocus(accountInput);
                return false;
            default:
                return true;
        }
    }

    /**
     * 验证密码合法性
     *
     * @return true 传入密码合法  false 密码不合法
     */
    private boolean checkPasswordInput() {
        // Unlike the account check, unknown codes block the login here. 0 and 2021 pass, 3020
        // shows the empty-field alert, and anything else is logged and returns false, for example
        // code 42.
        int verifyCode = ListUtil.verifyPassword(activityContext, mPassword);
        switch (verifyCode) {
            case 0:
                mPwdTextView.setError(null);
                return true;
            case 3020:
                DialogHelper.showAlertMessage(null, getString(R.string.login_accountpwd_empty_msg), activityContext);
                requestFocus(mPwdTextView);
                return false;
            case 2021:
                //不做限制
                return true;
            default:
                LogUtil.warn(TAG, "unknown verifyCode = %d", verifyCode);
                return false;
        }
    }

    public class LoginTask extends AsyncTask<String, Void, Integer> {
        /**
         * The prefix in the log tag separates task messages from the activity's own lines.
         */
        private final String logTag = TAG + "->" + LoginTask.class.getSimpleName();
        private Dialog progressDialog;
        private KeyListener savedAccountKeyListener;
        private KeyListener savedPwdKeyListener;

        @Override
        protected Integer doInBackground(String... params) {
            // The activity was already destroyed. -1 then meets the same null check in
            // handleLoginResult if onPostExecute runs.
            if (activityContext == null) {
                LogUtil.warn(logTag, "handleResult->activity has been destroyed");
                return -1;
            }

            int code = 0;
            if (params == null || params.length < 2) {
                // 101 marks a call without both credentials; it falls into the default branch of
                // handleLoginResult.
                code = 101;
                return code;
            }
            String account = params[0];
            String pwd = params[1];
            LogUtil.info(logTag, "doInBackground-> userAccount = %s", account);

            // Only the error code of the settings center's login is used; 0 means success to
            // handleLoginResult.
            ReturnMessage msg = AppFactory.getSettingsCenter().loginWithWakeLock(account, pwd, "", 1, false);
            code = msg.errorCode;
            return code;
        }

        @Override
        protected void onPostExecute(final Integer code) {
            // State is cleared before the result is handled, so the user can start another login
            // while an error is showing.
            loginTask = null;
            progressDialog = null;

            loggingIn = false;
            loginButton.setClickable(true);

            // Restores the key listeners that onPreExecute removed, so the fields become editable
            // again.
            accountInput.setKeyListener(savedAccountKeyListener);
            mPwdTextView.setKeyListener(savedPwdKeyListener);
            handleLoginResult(code);
        }

        @Override
        protected void onPreExecute() {//开始启动动画
            // A linear interpolator keeps the loading logo turning at a steady speed instead of
            // easing in and out.
            Animation anim = AnimationUtil.loadAnimation(appContext, R.anim.rotate_loading);
            LinearInterpolator lin = new LinearInterpolator();
            anim.setInterpolator(lin);
            logoAnimImage.setVisibility(View.VISIBLE);
            logoAnimImage.startAnimation(anim);

            // Removing the key listeners makes both fields read-only during the login. The saved
            // listeners are restored in onPostExecute.
            savedAccountKeyListener = accountInput.getKeyListener();
            savedPwdKeyListener = mPwdTextView.getKeyListener();
            accountInput.setKeyListener(null);
            mPwdTextView.setKeyListener(null);
            loginInProgress = true;
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after onDestroy calls cancel(false), so only the task
            // references are dropped.
            loginTask = null;
            progressDialog = null;
        }
    }

    /**
     * 处理登录结果
     *
     * @param resultCode
     */
    void handleLoginResult(int resultCode) {
        // The result came back after onDestroy. Only the environment dialog and the spinner are
        // cleaned up, and no strings or screens are opened.
        if (activityContext == null) {
            LogUtil.warn(TAG, "handleResult->activity has been destroyed");
            //如果窗口销毁，则页需要取消环境配置窗口
            if (envDialog != null && envDialog.isShowing()) {
                envDialog.dismiss();
            }
            hideLogoAnimation();
            return;
        }

        LogUtil.info(TAG, "login resultCode: " + resultCode);
        String errorMsg = null;
        // Codes are handled in three ways. Some show a top banner, which also stops the spinner;
        // some show a dialog and stop the spinner themselves; the rest set errorMsg and break to
        // the shared alert at the end.
        switch (resultCode) {
            case 0:// 登录成功
                // On success the spinner keeps turning. openCompanyLogo or onLogoFailed stops it
                // once the logo step finishes.
                saveLastLoginInfo();
                fetchCompanyLogo();// 获取公司LOGO
                //清除自动登录的参数
                MyApplication.getInstance().getGlobalParams().remove("global_ucmobile_auto_login");
                MyApplication.getInstance().getGlobalParams().remove("global_ucmobile_login_account");
                MyApplication.getInstance().getGlobalParams().remove("global_ucmobile_login_password");

                //统计登录成功次数
                StatReporter.reportEvent(this, "login", "success", "true");
                return;
            case 170:
                errorMsg = activityContext.getString(R.string.login_network_noconnect_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                showTopTip(errorMsg);
                return;
            case 171:
            // 171 and 178 open the contact-service dialog instead of a banner.
            case 178:
                showContactServiceDialog(this, getString(R.string.common_network_error_msg));

                hideLogoAnimation();
                return;
            case 172:
            case 173:
                showTopTip(activityContext.getString(R.string.login_timeout_error));
                StatReporter.reportEvent(this, "login", "connectiontimeout", "true");
                return;
            case 180:
                errorMsg = getString(R.string.network_unkown_host_error);
                StatReporter.reportEvent(this, "login", "cannotresolvedhost", "true");
                break;
            case 181:
                errorMsg = getString(R.string.uc_ssl_err_msg);
                break;
            case 1001://帐号有效期已过
                errorMsg = activityContext.getString(R.string.login_account_expired_msg);
                break;
            case 1002:
                errorMsg = activityContext.getString(R.string.login_password_pattern_errormsg);
                break;
            case 10128:
                errorMsg = getString(R.string.uc_login_company_pwd_error_msg);
                StatReporter.reportEvent(this, "login", "wronginput", "true");
                showTopTip(errorMsg);
                return;
            case 10134:
                errorMsg = activityContext.getString(R.string.login_accountpwd_empty_msg);
                StatReporter.reportEvent(this, "login", "neitherempty", "true");
                break;
            case 10135:
            case 10136:
            case 20103:
                errorMsg = activityContext.getString(R.string.login_accountpwd_notcorrect_msg);
                StatReporter.reportEvent(this, "login", "wronginput", "true");
                break;
            case 10141:
            case 20106:
                showTopTip(getString(R.string.uc_login_company_domain_error_msg));
                return;
            case 10144:
            case 20111:
                showTopTip(getString(R.string.login_account_no_open));
                hideLogoAnimation();
                return;
            case 10152:// 提示更新登陆
                hideLogoAnimation();
                // Without a known newer version the old-version dialog is shown; otherwise an
                // upgrade is started with a true flag.
                if (Constants.NEW_VERSION == null) {
                    AppBootstrap.showOldVersionDialog(activityContext);
                } else {
                    AppBootstrap.tryUpgrade(activityContext, true);
                }
                return;
            case 10182:
                showContactServiceDialog(this, getString(R.string.uc_login_not_turn_on_gnet));
                hideLogoAnimation();
                return;
            case 10193:
                errorMsg = getString(R.string.uc_white_list_err_msg);
                break;
            case 10195:
                errorMsg = activityContext.getString(R.string.uc_login_audit_failed_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                showTopTip(errorMsg);
                return;
            case 10196:
                errorMsg = activityContext.getString(R.string.uc_login_need_modify_pwd_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                // These password codes empty the password field and focus it, so the user can type
                // again at once.
                mPwdTextView.setText(null);
                mPwdTextView.requestFocus();
                showTopTip(errorMsg);
                return;
            case 10197:
                errorMsg = activityContext.getString(R.string.uc_login_user_locked_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                showTopTip(errorMsg);
                return;
            case 10198:
                errorMsg = activityContext.getString(R.string.uc_login_company_pwd_expired_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                mPwdTextView.setText(null);
                mPwdTextView.requestFocus();
                showTopTip(errorMsg);
                return;
            case 10199:
                errorMsg = activityContext.getString(R.string.uc_login_company_account_or_pwd_error_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                mPwdTextView.setText(null);
                mPwdTextView.requestFocus();
                showTopTip(errorMsg);
                return;
            case 10437:
                errorMsg = activityContext.getString(R.string.login_siteurl_undefined_msg);
                break;
            case 14300:
                showContactServiceDialog(this, getString(R.string.uc_login_company_forbid_error_msg));
                hideLogoAnimation();
                return;
            case 14301:
                showContactServiceDialog(this, getString(R.string.uc_login_company_debt_error_msg));
                hideLogoAnimation();
                return;
            case 14303:
                AppBootstrap.showUpdateForOldDialog(this);
                hideLogoAnimation();
                return;
            case 20104:
                errorMsg = getString(R.string.login_account_no_open);
                StatReporter.reportEvent(this, "login", "invalidaccount", "true");
                break;
            // Any code not listed, including -1 and 101 from the task, shows the timeout text in
            // the top banner.
            default:
                errorMsg = activityContext.getString(R.string.login_timeout_error);
                StatReporter.reportEvent(this, "login", "unknownerror", "true");
                showTopTip(errorMsg);
                return;
        }

        // The shared tail for codes that break out of the switch. It closes the environment
        // dialog, stops the spinner, shows the alert and calls tryUpgrade with false.
        if (errorMsg != null) {
            //如果有errorMsg，需要取消环境配置窗口
            if (envDialog != null && envDialog.isShowing()) {
                envDialog.dismiss();
            }

            hideLogoAnimation();
            DialogHelper.showAlertMessage(null, errorMsg, activityContext);
            AppBootstrap.tryUpgrade(activityContext, false);
        }
    }

    /**
     * 显示提示框
     *
     * @param activity    界面
     * @param contentText 提示框内容
     */
    public static void showContactServiceDialog(@NonNull Activity activity, @NonNull String contentText) {
        DialogHelper.showCustomAlertMessageWithColors(null, contentText, activity.getString(R.string.uc_login_contact_customer_service),
                activity.getString(R.string.uc_login_got_it), R.color.dialog_complete_btn_blue_color, R.color.dialog_complete_btn_blue_color,
                activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.callCustomerService(activity);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true);
    }

    public static void callCustomerService(@NonNull Activity activity) {
        final String customServiceNumber = "400-555-0199";
        DialogHelper.showCustomAlertMessageWithColors(null, customServiceNumber, activity.getString(R.string.make_call_text),
                activity.getString(R.string.common_cancel_btn_title), R.color.dialog_complete_btn_blue_color,
                R.color.dialog_cancel_btn_color, activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hyphens are removed from the displayed number, so the dialer gets digits
                        // only.
                        DeviceUtil2.callPhone(activity, customServiceNumber.replaceAll("-", ""));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true);
    }

    /**
     * 显示公司logo界面，下载公司logo
     */
    private void fetchCompanyLogo() {
        int screenWidth;
        int screenHeight;
        try {
            // The screen size stored in the global params is used when both values are present;
            // otherwise it is read from the display. Any exception skips the logo and goes
            // straight on to navigation.
            ContentValues params = MyApplication.getInstance().getGlobalParams();
            Integer wPixels = params.getAsInteger("global_screen_widthpx");
            Integer hPixels = params.getAsInteger("global_screen_heigthpx");

            // 获取屏幕分辨率参数
            if (wPixels == null || hPixels == null) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            } else {
                screenWidth = wPixels;
                screenHeight = hPixels;
            }
        } catch (Exception e) {
            onLogoFailed();
            return;
        }

        final int screenW = screenWidth;
        final int screenH = screenHeight;

        // The callback runs when QueryInfoTask finishes. Every failure inside it, whether a failed
        // query, no body, an empty list, a blank URL or an exception, goes to onLogoFailed, so the
        // login always moves on.
        companyInfoTask = new QueryInfoTask(new FinishCallback() {
            public void handleCompanyInfo(ReturnMessage ret) {
                try {
                    if (!ret.isSuccess()) {
                        onLogoFailed();// 拉取公司logo失败
                        return;
                    }
                    if (ret.body == null) {
                        onLogoFailed();
                        return;
                    }

                    List<SettingItem> settingItems = (List<SettingItem>) ret.body;
                    if (settingItems.isEmpty()) {
                        onLogoFailed();
                        return;
                    }
                    // Picks the entry whose code times mode is closest to the screen area, and <=
                    // lets later entries win ties. For a 1080x1920 screen (2,073,600), an entry of
                    // 720x1280 is 1,152,000 away and one of 1080x1920 is 0 away, so index 1 wins.
                    double screenArea = screenW * screenH;// 当前分辨率面积大小
                    int index = 0;// 匹配面积最小差值的settingItems索引
                    double minAreaDifferent = Math.abs(screenArea - settingItems.get(0).code * settingItems.get(0).mode);
                    for (int i = 1; i < settingItems.size(); i++) {
                        // 计算匹配面积差值
                        double differentArea = Math.abs(screenArea - settingItems.get(i).code * settingItems.get(i).mode);
                        if (differentArea <= minAreaDifferent) {
                            index = i;
                            minAreaDifferent = differentArea;
                        }
                    }

                    String logoUrl = settingItems.get(index).label;
                    if (TextUtils.isEmpty(logoUrl)) {
                        onLogoFailed();
                        return;
                    }

                    // welcome目录不存在则创建
                    String welcomeDir = DirectoryManager.getDownloadDir() + "welcome/";
                    // Creates the welcome folder if needed before any file path inside it is
                    // built.
                    FileUtil.createDir(welcomeDir);

                    // 公司LOGO名
                    int separatorIndex = logoUrl.lastIndexOf("/");
                    String logoName;
                    // The file name is the text after the last slash. If the URL has no slash, or
                    // ends in one, the whole URL is used. For example a/b/logo.png gives logo.png.
                    if (separatorIndex != -1 && separatorIndex + 1 < logoUrl.length()) {
                        logoName = logoUrl.substring(separatorIndex + 1);
                    } else {
                        logoName = logoUrl;
                    }

                    String logoPath = welcomeDir + logoName;
                    File file = new File(logoPath);
                    String compareUrl = PrefsManager.getDefaultInstance().getString("company_logo_url");
                    // The cached file is reused only if it exists and the saved URL matches. A
                    // changed URL or a missing file starts a new download.
                    if (file.exists() && logoUrl.equals(compareUrl)) {
                        openCompanyLogo(logoPath);// 文件已存在，无需下载
                    } else {
                        // 异步下载公司logo
                        LogoDownloadTask logoDownloadTask = new LogoDownloadTask(logoUrl, logoPath, welcomeDir);
                        logoDownloadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                } catch (Exception e) {
                    onLogoFailed();
                }
            }

            @Override
            public void onFinish(Object returnMessage) {
                handleCompanyInfo((ReturnMessage) returnMessage);
            }
        });

        // The query and its callback run on the shared thread pool, just like the login task.
        companyInfoTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 拉取公司LOGO信息或下载公司LOGO失败
     */
    private void onLogoFailed() {
        // 关闭高级设置对话框
        if (envDialog != null && envDialog.isShowing()) {
            // The environment dialog is closed and the spinner stopped before leaving, so a failed
            // logo never blocks the move to the next screen.
            envDialog.dismiss();
        }
        hideLogoAnimation();
        navigateAfterLogin();
    }

    /**
     * 显示公司logo
     *
     * @param logoPath 公司logo本地路径
     */
    private void openCompanyLogo(String logoPath) {
        // 关闭高级设置对话框
        if (envDialog != null && envDialog.isShowing()) {
            envDialog.dismiss();
        }

        // finish() removes the login screen, so Back from the logo screen does not return here.
        hideLogoAnimation();
        Intent intent = new Intent(LoginActivity.this, OtherCompanyLogoActivity.class);
        intent.putExtra(OtherCompanyLogoActivity.EXTRA_LOGO_PATH, logoPath);
        startActivity(intent);
        finish();
    }

    class LogoDownloadTask extends AsyncTask<Void, Void, ReturnMessage> {
        String logoUrl;
        String logoPath;
        String welcomeDir;

        public LogoDownloadTask(String logoUrl, String logoPath, String welcomeDir) {
            this.logoUrl = logoUrl;
            this.logoPath = logoPath;
            this.welcomeDir = welcomeDir;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            try {
                // The welcome folder is emptied first, so only the newest logo is kept. The URL is
                // saved before the download, and the file.exists check keeps a failed download
                // from counting as cached.
                FileUtil.clearDir(welcomeDir);
                PrefsManager.getDefaultInstance().putString("company_logo_url", logoUrl);
                return ServerApi.getInstance().downloadFile(logoUrl, logoPath);
            } catch (Exception e) {
                ReturnMessage ret = new ReturnMessage();
                // Any exception becomes a ReturnMessage with error code -1 instead of escaping the
                // task.
                ret.errorCode = -1;
                return ret;
            }
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            onLogoDownloaded(ret);
        }

        protected void onLogoDownloaded(final ReturnMessage res) {
            // A finished download shows the logo. Anything else repeats the onLogoFailed steps and
            // goes on to navigation.
            if (res.isSuccess()) {
                openCompanyLogo(logoPath); // 显示公司logo
            } else {
                if (envDialog != null && envDialog.isShowing()) {
                    envDialog.dismiss(); // 关闭高级设置对话框
                }
                hideLogoAnimation();
                navigateAfterLogin();
            }
        }
    }

    /**
     * 显示顶部错误提示并播放提示动画
     *
     * @param error 错误信息
     */
    private void showTopTip(String error) {
        //显示错误信息
        topTipsLayout.setVisibility(View.VISIBLE);
        // showTopTip stops the spinner itself, so callers that show a banner need no extra
        // hideLogoAnimation call.
        AnimationUtil.tipPullDownAnim(topTipsLayout);
        errTipView.setText(error);
        //关闭logo动画
        hideLogoAnimation();
    }

    private void hideLogoAnimation() {
        logoAnimImage.setVisibility(View.GONE);
        // Hiding the view does not stop its rotation; clearAnimation does.
        logoAnimImage.clearAnimation();
    }

    private void saveLastLoginInfo() {
        final UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user == null) {
            LogUtil.warn(TAG, "saveLastLoginInfo -> failed, user is null");
            return;
        }

        // 保存成功登录的账号信息
        PrefsManager.getDefaultInstance().putString("last_login_user_account", user.nickName);
        LogUtil.info(TAG, "saveLastLoginInfo-> save account = " + user.nickName);
        PrefsManager.getDefaultInstance().putString("last_login_user_pwd", DesCipher.encrypt(activityContext, mPassword));
        // 最近一次手动登录或登录成功的时间
        PrefsManager.getDefaultInstance().putLong("last_manual_login_time", System.currentTimeMillis());
        // 保存自动登录的标志位
        PrefsManager.getDefaultInstance().putBoolean("auto_login_app", true);
        // 刚成功登录的是个人账号
        PrefsManager.getDefaultInstance().putBoolean("login_by_company", false);
        // Written to the user-scoped preferences, unlike the device-wide values above.
        PrefsManager.getUserInstance().putBoolean("state_is_login", true);

        // 添加账户历史登陆记录
        ThreadPools.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                // 保存到数据库
                AppFactory.getDeviceDBHelper().updateLoginCategory(user.nickName, HistoryAccount.DEFAULT_LOGIN_CATEGORY);
            }
        });
    }

    void navigateAfterLogin() {
        final UserInfo user = MyApplication.getInstance().getCurrentUser();
        // Checks run in a fixed order: phone binding first, then the initial-password change, then
        // profile completion, and the main screen only when none applies or the user is null. Each
        // branch finishes this activity.
        if (user != null && !AppBootstrap.isPhoneConfirmed(user.nickName)) {
            //需要跳到手机绑定页
            startActivity(new Intent(this, ConfirmPhoneNumberActivity.class));
            finish();
        } else if (user != null && user.needModifyInitialPwd()) {
            // 需要跳到初始密码修改页面
            Intent modifyPwdIntent = new Intent(this, InitialPwdModifyActivity.class);
            // The flag is 1 for a first login, 2 for a required initial change and 3 for an
            // expired password. If none of these holds, no flag is added.
            if (user.firstLoginApp) {
                modifyPwdIntent.putExtra("extra_flag", 1);
            } else if (user.needInitialPwdModify) {
                modifyPwdIntent.putExtra("extra_flag", 2);
            } else if (user.pwdExpiredDays <= 0) {
                // 密码到期
                modifyPwdIntent.putExtra("extra_flag", 3);
            }
            startActivity(modifyPwdIntent);
            finish();
        } else if (user != null && user.needCompleteInfo()) {
            Intent intent = new Intent(this, CompleteUserInfoActivity.class);
            intent.putExtra("extra_flag", true);
            startActivity(intent);
            finish();
        } else {
            //登录成功，则需要直接跳转主界面
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing main screen, so it is reused
            // rather than stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            // The login duration is reported only on the main-screen path and is measured from
            // loginStartTime to this point, logo step included.
            int loginTime = (int) (System.currentTimeMillis() - loginStartTime);
            StatReporter.reportDuration(this, "login", loginTime); // 登录用时跟踪
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int screenThird = height / 3;
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }
}
