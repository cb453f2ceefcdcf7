/*
 * Drives a sign-in screen with a company field, a user field and a password field, runs the
 * sign-in off the main thread, and then picks the next screen. Saved history accounts are read
 * from the device database on a pool thread and shown as a horizontal avatar list that can prefill
 * the fields or delete entries. attemptLogin starts a LoginTask whose error code goes to
 * onLoginResult. That method either shows a tip or dialog, or on code 0 saves the credentials and
 * starts loadCompanyLogo. That step picks the logo closest to the screen size, reuses a cached
 * copy or downloads it, and opens the logo screen or falls back to navigateAfterLogin. The
 * loginTask and loggingIn fields are shared by the click, key and task callbacks to block a second
 * sign-in and most input while one is running.
 */
package com.sellelor.uc.activity.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener of every tappable view and as the editor-action listener
 * of all three fields, so onClick and onEditorAction dispatch on view IDs.
 */
public class CompanyAccountLoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener
{
    private EditText companyAccountEdit, userAccountEdit, passwordEdit;
    private Button loginButton;
    private ImageButton passwordToggleButton;
    /**
     * Null until a history query succeeds; it then holds the list read from the database, which is
     * also handed to the adapter when the adapter is built.
     */
    private List<HistoryAccount> historyAccounts;
    private RecyclerView historyRecyclerView;
    private AccountAvatarAdapter historyAdapter;
    private View returnLoginView, companyAccountClearView, userAccountClearView, passwordClearView;
    /**
     * Set only while a sign-in task is pending. attemptLogin refuses to start another while it is
     * set, and onPostExecute, onCancelled and onDestroy clear it.
     */
    private volatile LoginTask loginTask;
    /**
     * True from the moment a task starts until onLoginResult handles a failure. On success it
     * stays true, so back and clicks remain blocked while the logo step and navigation run.
     */
    private boolean loggingIn;
    /**
     * Kept so that onDestroy can detach the logo query's callback.
     */
    private QueryInfoTask logoSelectTask;

    private ImageButton foldButton;
    private RelativeLayout passwordSection;

    private View tipsLayout;
    private TextView errorTipText;

    private ImageView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title request come before setContentView, because Android
        // rejects window feature requests made after content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_account_login);

        // initViews must run first: updateLoginButton reads the three fields and styles the button
        // that initViews looks up, and the history load in initData fills those same fields.
        initViews();
        updateLoginButton();
        initData();
    }

    /**
     * 初始化页面控件
     */
    private void initViews()
    {
        // A click on the root view only hides the keyboard, and onClick lets this one click
        // through even during a sign-in.
        findViewById(R.id.parent).setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.init_login_btn);
        loginButton.setOnClickListener(this);
        returnLoginView = findViewById(R.id.company_login_returnlogin);
        returnLoginView.setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);

        // The list starts without an adapter; loadHistoryAccounts attaches one only when the
        // database returns at least one account.
        historyRecyclerView = (RecyclerView) findViewById(R.id.history_account_recyclerview_horizontal);
        // 设置layoutManager 控制item的布局方式
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // 设置为横向排列
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        historyRecyclerView.setLayoutManager(mLayoutManager);

        // This is the section that toggleHistoryList slides down to make room for the history
        // list.
        passwordSection = (RelativeLayout) findViewById(R.id.password_relative_section);

        foldButton = (ImageButton) findViewById(R.id.init_loginaccount_fold_btn);
        foldButton.setOnClickListener(this);

        tipsLayout = findViewById(R.id.top_tips_layout);
        // An alpha of 25 out of 255 keeps the tip strip's background mostly transparent.
        tipsLayout.getBackground().setAlpha(25);
        errorTipText = (TextView) findViewById(R.id.err_tip_tv);
        loadingImage = (ImageView) findViewById(R.id.init_logo_animation_img);

        companyAccountEdit = (EditText) findViewById(R.id.company_login_company_account_edt);
        userAccountEdit = (EditText) findViewById(R.id.company_login_user_account_edt);
        passwordEdit = (EditText) findViewById(R.id.company_login_pwd_edt);
        // The password starts masked; the toggle branch in onClick tests for this transformation
        // class to decide which way to switch.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

        companyAccountEdit.setOnEditorActionListener(this);
        userAccountEdit.setOnEditorActionListener(this);
        passwordEdit.setOnEditorActionListener(this);

        companyAccountClearView = findViewById(R.id.company_login_company_account_clear);
        userAccountClearView = findViewById(R.id.company_login_user_account_clear);
        passwordToggleButton = (ImageButton) findViewById(R.id.btn_pwd_state);
        passwordClearView = findViewById(R.id.company_login_pwd_edt_clear);
        companyAccountClearView.setOnClickListener(this);
        userAccountClearView.setOnClickListener(this);
        passwordClearView.setOnClickListener(this);
        passwordToggleButton.setOnClickListener(this);

        // Each clear icon shows only while its field has focus and holds text, so moving focus
        // away hides the icon of the field being left.
        companyAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus && companyAccountEdit.length() > 0)
                {
                    companyAccountClearView.setVisibility(View.VISIBLE);
                }
                else
                {
                    companyAccountClearView.setVisibility(View.GONE);
                }
            }
        });
        userAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus && userAccountEdit.length() > 0)
                {
                    userAccountClearView.setVisibility(View.VISIBLE);
                }
                else
                {
                    userAccountClearView.setVisibility(View.GONE);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus && passwordEdit.length() > 0)
                {
                    passwordClearView.setVisibility(View.VISIBLE);
                }
                else
                {
                    passwordClearView.setVisibility(View.GONE);
                }
            }
        });

        // The text watchers apply the same focus rule when text changes, which covers text set
        // from code on an unfocused field, and they re-evaluate the login button after every edit.
        companyAccountEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int visibleFlag = View.GONE;
                if (s.length() > 0)
                {
                    visibleFlag = View.VISIBLE;
                }
                if (companyAccountEdit.isFocused())
                {
                    companyAccountClearView.setVisibility(visibleFlag);
                }
                else
                {
                    companyAccountClearView.setVisibility(View.GONE);
                }

                updateLoginButton();
            }
        });

        userAccountEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int visibleFlag = View.GONE;
                if (s.length() > 0)
                {
                    visibleFlag = View.VISIBLE;
                }

                if (userAccountEdit.isFocused())
                {
                    userAccountClearView.setVisibility(visibleFlag);
                }
                else
                {
                    userAccountClearView.setVisibility(View.GONE);
                }

                updateLoginButton();
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int visibleFlag = View.GONE;
                if (s.length() > 0)
                {
                    visibleFlag = View.VISIBLE;
                }
                if (passwordEdit.isFocused())
                {
                    passwordClearView.setVisibility(visibleFlag);
                }
                else
                {
                    passwordClearView.setVisibility(View.GONE);
                }

                // The show/hide toggle depends only on whether the password is non-empty, not on
                // focus, so it stays visible after focus moves on.
                passwordToggleButton.setVisibility(visibleFlag);
                updateLoginButton();
            }
        });
    }

    /**
     * 监听输入法‘下一项’和‘完成’事件
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // NEXT moves focus from the company field to the user field, and from the user field to
        // the password; DONE from any field tries to sign in. Returning true for every action,
        // including unhandled ones, marks the event as consumed, so the framework's default
        // handling does not also run.
        switch (actionId)
        {
        case EditorInfo.IME_ACTION_NEXT:
            if (v.getId() == R.id.company_login_company_account_edt)
            {
                requestFocus(userAccountEdit);
            }
            else if (v.getId() == R.id.company_login_user_account_edt)
            {
                requestFocus(passwordEdit);
            }
            break;
        case EditorInfo.IME_ACTION_DONE:
            attemptLogin();
            break;
        default:
            break;
        }

        return true;
    }

    private void initData()
    {
        loadHistoryAccounts();
    }

    public void loadHistoryAccounts()
    {
        // The database query runs on a pool thread and its result comes back through
        // runOnUiThread, because the adapter and the views may only be touched on the main thread.
        ThreadPools.executeAsyncTask(new Runnable()
        {

            @Override
            public void run()
            {
                final ReturnMessage result = AppFactory.getDeviceDBHelper().queryHistoryAccountListByCategory(HistoryAccount.DEFAULT_LOGIN_CATEGORY);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // On a failed query or an empty list nothing is built, so the history list
                        // stays empty and the fields stay as they are.
                        if (!result.isSuccess())
                        {
                            return;
                        }

                        historyAccounts = (List<HistoryAccount>) result.body;
                        if (ListUtil.isEmpty(historyAccounts))
                        {
                            return;
                        }
                        LogUtil.info("CompanyAccountLoginActivity", "initHistoryAccountsData->historyAccounts.size = %d", historyAccounts.size());

                        // Edit mode starts off. A long press on any avatar turns it on, and
                        // picking an account turns it off again.
                        historyAdapter = new AccountAvatarAdapter(CompanyAccountLoginActivity.this, historyAccounts, R.layout.init_history_account_item);
                        historyRecyclerView.setAdapter(historyAdapter);
                        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());

                        historyAdapter.setEditMode(false);
                        historyAdapter.setListener(new AccountAvatarAdapter.AvatarItemListener()
                        {
                            @Override
                            public void onItemClick(View view, int position)
                            {
                                HistoryAccount account = historyAdapter.getAccount(position);
                                switch (view.getId())
                                {
                                // Tapping an avatar prefills the fields and collapses the list at
                                // once. The section slides back to 0 dp over 800 ms, while the
                                // list is hidden and the arrow is swapped without waiting for the
                                // slide to end.
                                case R.id.common_portrait_iv:
                                    fillAccountFields(account);

                                    passwordEdit.setText(null);

                                    ObjectAnimator.ofFloat(passwordSection, "TranslationY", DensityUtil.dpToPx(0)).setDuration(800).start();
                                    historyRecyclerView.setVisibility(View.GONE);
                                    foldButton.setImageResource(R.drawable.input_multi_selectdown);

                                    historyAdapter.setEditMode(false);
                                    historyAdapter.notifyDataSetChanged();

                                    break;

                                case R.id.portrait_delete_icon:
                                    // Deleting drops the entry from the adapter and removes the
                                    // saved record keyed by its full userAccount string.
                                    historyAdapter.removeAccount(position);

                                    AppFactory.getDeviceDBHelper().deleteHistoryAccount(account.userAccount);

                                    break;
                                }
                            }

                            @Override
                            public void onItemLongClick(View view, int position)
                            {
                                historyAdapter.setEditMode(true);
                            }
                        });

                        // Once the adapter is set up, the first history entry prefills the form,
                        // so the screen opens with the account at index 0 of the query result.
                        fillAccountFields(historyAccounts.get(0));
                    }
                });
            }
        });
    }

    /**
     * 填充登录的帐号到界面
     *
     * @param account
     *            用户的历史登录帐号
     */
    private void fillAccountFields(HistoryAccount account)
    {
        // Returns with the fields unchanged when there is no account or no "@"-separated part.
        // Example: "alice@corp" splits into two parts and passes, while "alice" and "alice@" each
        // give one part, since split drops trailing empty strings, so nothing is filled.
        if (account == null || account.userAccount == null)
        {
            return;
        }

        String[] items = account.userAccount.split("@");
        if (items.length < 2)
        {
            return;
        }

        // The company field takes the history item's siteUrl. The user field takes the part of
        // this history item's account before the last "@", or the last saved company-user
        // account where that was typed as this item's whole account.
        companyAccountEdit.setText(account.siteUrl);

        String lastUserAccount = PrefsManager.getDefaultInstance().getString("last_login_company_user_account");
        // Example: a history account "alice@corp" and saved text " Alice@Corp " match after trim
        // and a case-insensitive compare, so the user field gets " Alice@Corp " exactly as saved.
        // Without a match the field gets "alice", and for "a@b@corp" it gets "a@b".
        if (lastUserAccount != null && lastUserAccount.trim().equalsIgnoreCase(account.userAccount))
        {
            userAccountEdit.setText(lastUserAccount);
        }
        else
        {
            userAccountEdit.setText(account.userAccount.substring(0, account.userAccount.lastIndexOf("@")));
        }
        passwordEdit.setText(null);

        // Only the accounts are restored, so the password is cleared and focused for the user to
        // type.
        requestFocus(passwordEdit);
    }

    /**
     * 展开或收起历史帐号列表
     */
    private void toggleHistoryList()
    {
        // Expanding slides the password section down 120 dp over 800 ms; only when the slide ends
        // does the list appear with a fade-in and the up arrow. Collapsing hides the list first,
        // then slides back to 0 dp and swaps to the down arrow at the end.
        if (historyRecyclerView.getVisibility() == View.GONE)
        {
            ObjectAnimator animator = ObjectAnimator.ofFloat(passwordSection, "TranslationY", DensityUtil.dpToPx(120)).setDuration(800);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    Animation roateAnimation = AnimationUtil.loadAnimation(appContext, R.anim.fading_in);
                    historyRecyclerView.startAnimation(roateAnimation);
                    foldButton.setImageResource(R.drawable.input_multi_selectup);
                }
            });
        }
        else
        {
            historyRecyclerView.setVisibility(View.GONE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(passwordSection, "TranslationY", DensityUtil.dpToPx(0)).setDuration(800);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    foldButton.setImageResource(R.drawable.input_multi_selectdown);
                }
            });
        }
    }

    /**
     * 设置登录按钮可用状态
     */
    private void updateLoginButton()
    {
        boolean enable = false;
        // The button counts as enabled only when all three fields hold at least one character.
        // Spaces count here, although attemptLogin trims before its own empty check.
        if (companyAccountEdit.length() > 0 && userAccountEdit.length() > 0 && passwordEdit.length() > 0)
        {
            enable = true;
        }
        // Enabled state is shown through setClickable and styling. An enabled button is yellow at
        // full alpha with dark text; a disabled one is white at alpha 25 of 255 with white text.
        loginButton.setClickable(enable);

        if (enable)
        {
            loginButton.setBackgroundColor(getResources().getColor(R.color.base_yellow));
            loginButton.getBackground().setAlpha(255);
            loginButton.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
        }
        else
        {
            loginButton.setBackgroundColor(getResources().getColor(R.color.white));
            loginButton.getBackground().setAlpha(25);
            loginButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While loggingIn is set, back returns false without reaching the base handler. This holds
        // during the sign-in and during the logo and navigation step that follows success.
        if (keyCode == KeyEvent.KEYCODE_BACK && loggingIn)
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        // During a sign-in every click except the root view's is dropped. The clear, toggle,
        // history, return and forgot-password controls do nothing until a failure resets
        // loggingIn.
        if (loggingIn && v.getId() != R.id.parent)
        {
            return;
        }
        switch (v.getId())
        {
        case R.id.parent:
            hideInputMethodPanel();
            break;
        case R.id.company_login_returnlogin:
            onBackPressed();
            break;
        case R.id.init_login_btn:
            attemptLogin();
            break;
        case R.id.company_login_user_account_clear:
            userAccountEdit.setText(null);
            updateLoginButton();
            break;
        case R.id.company_login_company_account_clear:
            companyAccountEdit.setText(null);
            updateLoginButton();
            break;
        case R.id.init_loginaccount_fold_btn:
            toggleHistoryList();
            break;
        case R.id.company_login_pwd_edt_clear:
            passwordEdit.setText(null);
            updateLoginButton();
            break;
        case R.id.btn_pwd_state:
            // After the transformation is swapped either way, the cursor is moved to the end, so
            // it sits after the last character whichever way the display changed.
            if (passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod)
            {
                passwordToggleButton.setBackgroundResource(R.drawable.uc_login_pwd_visble);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            else
            {
                passwordToggleButton.setBackgroundResource(R.drawable.uc_login_pwd_hide);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordEdit.setSelection(passwordEdit.length());
            break;
        case R.id.forget_password:
            showForgotPasswordDialog();
            break;
        default:
            break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // On every window focus change, whether gained or lost, the activity is handed to both
        // ConferenceManager2 handlers.
        ConferenceManager2.getInstance().handleConfShortLink(this);
        ConferenceManager2.getInstance().handleUcMobileScheme(this);
    }

    private void showForgotPasswordDialog()
    {
        // The menu shows three entries in this order; the third only dismisses the dialog, because
        // it matches no case below.
        List<Integer> texts = new ArrayList<>();
        texts.add(R.string.password_reset_by_phone);
        texts.add(R.string.password_reset_by_email);
        texts.add(R.string.msg_cancel_menu_title);
        DialogHelper.showMsgMenu("", texts, CompanyAccountLoginActivity.this, new ChatDialogListener(){
            @Override
            public void onDialogButtonClick(Dialog dialog, int textResId)
            {
                switch (textResId){
                    case R.string.password_reset_by_phone:
                        // The verify type passed on is 0 for the phone entry and 1 for the email
                        // entry.
                        startForgotPwdActivity(0);
                        break;
                    case R.string.password_reset_by_email:
                        startForgotPwdActivity(1);
                        break;
                }
                if(dialog != null){
                    dialog.dismiss();
                }
            }

        }, false);
    }

    private void startForgotPwdActivity(int verifyType){
        Intent intent = new Intent(CompanyAccountLoginActivity.this, ForgotPwdActivity.class);
        // The user and company fields are passed on as typed, without the trim that attemptLogin
        // applies.
        intent.putExtra("extra_is_company_account", true);
        intent.putExtra("extra_user_account", userAccountEdit.getText().toString());
        intent.putExtra("extra_company_account", companyAccountEdit.getText().toString());
        intent.putExtra("extra_verify_type", verifyType);
        startActivity(intent);
    }

    /**
     * 尝试登录
     */
    private void attemptLogin()
    {
        // The keyboard and any earlier error tip are hidden before validation, so an old tip is
        // not left showing over a new attempt.
        hideSoftInputPanel(loginButton);
        tipsLayout.setVisibility(View.GONE);

        String companyAccount = companyAccountEdit.getText().toString().trim();
        String userAccount = userAccountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        // The fields are trimmed before this check, so a value of only spaces counts as empty and
        // gets the alert, even though updateLoginButton let the button through.
        if (TextUtils.isEmpty(companyAccount) || TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(password))
        {
            DialogHelper.showAlertMessage(null, getString(R.string.login_accountpwd_empty_msg), this);
            return;
        }

        // While a task is pending, a repeat tap or DONE does nothing except write a log line.
        if (loginTask != null)
        {
            LogUtil.info("CompanyAccountLoginActivity", "Logining ...");
            return;
        }

        loginButton.setClickable(false);
        loginTask = new LoginTask();
        // Arguments go in the order user, password, company, which is the order in which
        // doInBackground reads them by index.
        loginTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, userAccount, password, companyAccount);
        // loggingIn is set right after the task starts. onPostExecute is posted to this same main
        // thread, so it cannot run before this line.
        loggingIn = true;
    }

    void onLoginResult(int resultCode, String password)
    {
        // For every result the spinner stops and loggingIn is cleared. Code 0 sets loggingIn back
        // to true, so input stays blocked while saveLoginInfo and loadCompanyLogo hand off to the
        // next screen.
        loadingImage.setVisibility(View.GONE);
        loadingImage.clearAnimation();
        LogUtil.info("CompanyAccountLoginActivity", "login resultCode: " + resultCode);
        loggingIn = false;
        String errMsg = null;
        // Results fall into three kinds. Some show the pull-down tip through showErrorTip, some
        // open a contact-service or version dialog, and some only set errMsg, which after the
        // switch becomes an alert followed by an upgrade check. Any code not listed, including the
        // 101 that doInBackground returns for missing arguments, shows the generic failure tip.
        switch (resultCode)
        {
            case 0:
                loggingIn = true;
                saveLoginInfo(password);
                loadCompanyLogo();
                break;
            case 172:
            case 173:
                showErrorTip(getString(R.string.login_timeout_error));
                break;
            case 171:
            case 178:
                String errtext = getString(R.string.common_network_error_msg);
                LoginActivity.showContactServiceDialog(this, errtext);
                break;
            case 10135:
            case 10136:
            case 20103:
                errMsg = getString(R.string.login_accountpwd_notcorrect_msg);
                break;

            case 1002:
                errMsg = getString(R.string.login_password_pattern_errormsg);
                break;

            case 170:
                showErrorTip(getString(R.string.uc_login_company_no_network_error_msg));
                break;
            // These codes return early after showing their own tip, so they skip the alert and
            // upgrade check below. 10199, 10196 and 10198 also clear the password and refocus it,
            // while 10197 and 10195 keep it.
            case 10199:
                errMsg = getString(R.string.uc_login_company_account_or_pwd_error_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                passwordEdit.setText(null);
                passwordEdit.requestFocus();
                showErrorTip(errMsg);
                return;
            // With no value in Constants.NEW_VERSION the old-version dialog is shown; otherwise
            // tryUpgrade gets true, unlike the false passed after an errMsg alert.
            case 10152:
                if (Constants.NEW_VERSION == null)
                {
                    AppBootstrap.showOldVersionDialog(this);
                }
                else
                {
                    AppBootstrap.tryUpgrade(this, true);
                }
                break;
            case 10193:
                errMsg = getString(R.string.uc_white_list_err_msg);
                break;

            case 10128:
                showErrorTip(getString(R.string.uc_login_company_pwd_error_msg));
                break;

            case 10141:
            case 20106:
                showErrorTip(getString(R.string.uc_login_company_domain_error_msg));
                break;

            case 10144:
            case 20111:
                showErrorTip(getString(R.string.login_account_no_open));
                break;

            case 10134:
                errMsg = getString(R.string.login_accountpwd_empty_msg);
                break;

            case 10437:
                errMsg = getString(R.string.login_siteurl_undefined_msg);
                break;

            case 10196:
                errMsg = getString(R.string.uc_login_need_modify_pwd_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                passwordEdit.setText(null);
                passwordEdit.requestFocus();
                showErrorTip(errMsg);
                return;

            case 10197:
                errMsg = getString(R.string.uc_login_user_locked_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                showErrorTip(errMsg);
                return;

            case 10198:
                errMsg = getString(R.string.uc_login_company_pwd_expired_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                passwordEdit.setText(null);
                passwordEdit.requestFocus();
                showErrorTip(errMsg);
                return;

            case 10195:
                errMsg = getString(R.string.uc_login_audit_failed_msg);
                StatReporter.reportEvent(this, "login", "cannotaccessserver", "true");
                showErrorTip(errMsg);
                return;

            case 1001:
                errMsg = getString(R.string.login_account_expired_msg);
                break;

            case 20104:
                errMsg = getString(R.string.login_account_no_open);
                break;
            case 14303:
                AppBootstrap.showUpdateForOldDialog(this);
                break;
            case 10182:
                LoginActivity.showContactServiceDialog(this, getString(R.string.uc_login_not_turn_on_gnet));
                break;
            case 14300://禁用
                LoginActivity.showContactServiceDialog(this, getString(R.string.uc_login_company_forbid_error_msg));
                break;
            case 14301:
                LoginActivity.showContactServiceDialog(this, getString(R.string.uc_login_company_debt_error_msg));
                break;
            default:
                showErrorTip(getString(R.string.login_fail_error));
                break;
        }
        // Only codes that set errMsg and did not return early reach this alert.
        if (errMsg != null)
        {
            DialogHelper.showAlertMessage(null, errMsg, this);
            AppBootstrap.tryUpgrade(this, false);
        }
    }

    /**
     * 保存登录信息，并记住密码
     *
     * @param password
     *            用户的登录密码
     */
    private void saveLoginInfo(String password)
    {
        // Nothing is saved when the application has no current user. That also skips the auto
        // sign-in flags and the history category update.
        final UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user == null)
        {
            return;
        }
        // The first key stores the user's nickName, and the second stores the user field exactly
        // as typed, which fillAccountFields later compares against history accounts. The password
        // is stored only in DesCipher's encrypted form.
        PrefsManager.getDefaultInstance().putString("last_login_user_account", user.nickName);
        PrefsManager.getDefaultInstance().putString("last_login_company_user_account", userAccountEdit.getText().toString());
        PrefsManager.getDefaultInstance().putString("last_login_user_pwd", DesCipher.encrypt(this, password));
        PrefsManager.getDefaultInstance().putLong("last_manual_login_time", System.currentTimeMillis());
        // 记录自动登录状态
        PrefsManager.getDefaultInstance().putBoolean("auto_login_app", true);
        PrefsManager.getDefaultInstance().putBoolean("login_by_company", true);
        // The signed-in flag goes to the per-user preferences, while every other key above goes to
        // the default instance.
        PrefsManager.getUserInstance().putBoolean("state_is_login", true);

        // The history record for this nickName is moved into the default login category on a pool
        // thread, so the database write stays off the main thread.
        ThreadPools.executeAsyncTask(new Runnable()
        {

            @Override
            public void run()
            {
                AppFactory.getDeviceDBHelper().updateLoginCategory(user.nickName, HistoryAccount.DEFAULT_LOGIN_CATEGORY);
            }
        });
    }

    /**
     * Runs one sign-in call on the pool executor and hands its error code back on the main thread.
     */
    public class LoginTask extends AsyncTask<String, Void, Integer>
    {
        /**
         * Set by doInBackground and read in onPostExecute, so the password passed to onLoginResult
         * is the one that was sent.
         */
        String password;

        public LoginTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            // Shows the loading image and spins it with a linear interpolator, so the rotation
            // speed stays constant. It also sets a static flag on LoginActivity.
            loadingImage.setVisibility(View.VISIBLE);
            Animation ra = AnimationUtil.loadAnimation(appContext, R.anim.rotate_loading);
            ra.setInterpolator(new LinearInterpolator());
            loadingImage.startAnimation(ra);
            LoginActivity.loginInProgress = true;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // The code 101 is returned when fewer than three arguments arrive. It matches no case
            // in onLoginResult, so it shows the generic failure tip.
            Integer resultCode = 101;
            if (params == null || params.length < 3)
            {
                return resultCode;
            }
            String userAccount = params[0];
            password = params[1];
            String companyAccount = params[2];
            LogUtil.info("CompanyAccountLoginActivity", "doInBackground-> userAccount = %s", userAccount);
            // Only the errorCode of the result is passed on, and onLoginResult treats 0 as
            // success.
            ReturnMessage result = AppFactory.getSettingsCenter().loginWithWakeLock(userAccount, password, companyAccount, 1, false);
            resultCode = result.errorCode;

            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode)
        {
            loginButton.setClickable(true);
            // A null field means onDestroy or onCancelled already dropped this task, so the result
            // is ignored.
            if (loginTask == null)
            {
                LogUtil.info("CompanyAccountLoginActivity", "login task is cancle");
                return;
            }
            loginButton.setClickable(true);
            onLoginResult(resultCode, password);
            // Clearing the field lets the next attemptLogin start a new task after a failure.
            loginTask = null;
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task frees the slot, so attemptLogin will accept a new sign-in.
            loginTask = null;
        }
    }

    void navigateAfterLogin()
    {

        // The checks run in a fixed order and the first match wins: an unconfirmed phone number,
        // then a required initial password change, then incomplete profile info, and only
        // otherwise the main screen. Every branch starts one screen and finishes this one.
        final UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (!AppBootstrap.isPhoneConfirmed(user.nickName))
        {
            startActivity(new Intent(CompanyAccountLoginActivity.this, ConfirmPhoneNumberActivity.class));
            CompanyAccountLoginActivity.this.finish();
        }
        else if (user.needModifyInitialPwd())
        {
            gotoInitialPwdModifyActivity(user);
        }
        else if (user.needCompleteInfo())
        {
            Intent intent = new Intent(this, CompleteUserInfoActivity.class);
            intent.putExtra("extra_flag", true);
            startActivity(intent);
            finish();
        }
        else
        {
            gotoMainActivity();
        }
    }

    private void gotoInitialPwdModifyActivity(UserInfo user)
    {
        Intent intent = new Intent(this, InitialPwdModifyActivity.class);
        // The extra_flag value comes from the first condition that holds: 1, then 2, then 3 when
        // pwdExpiredDays is zero or less. If none holds, no flag is put.
        if (user.firstLoginApp)
        {
            intent.putExtra("extra_flag", 1);
        }
        else if (user.needInitialPwdModify)
        {
            intent.putExtra("extra_flag", 2);
        }else if(user.pwdExpiredDays <= 0){
            intent.putExtra("extra_flag", 3);
        }
        startActivity(intent);
        finish();
    }

    private void gotoMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // The main screen is started with CLEAR_TOP. After that, this screen is finished, and the
        // application is asked to finish LoginActivity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        MyApplication.getInstance().finishActivity(LoginActivity.class);
    }

    private void loadCompanyLogo() {
        int width = 0;
        int height = 0;
        try {
            // The screen size comes from the application's global parameters when both entries
            // exist, and from the display metrics otherwise. Any exception here skips the logo
            // step and goes straight to navigateAfterLogin.
            ContentValues globalParams = MyApplication.getInstance().getGlobalParams();
            Integer widthPx = globalParams.getAsInteger("global_screen_widthpx");
            Integer heightPx = globalParams.getAsInteger("global_screen_heigthpx");
            if (null == widthPx || null == heightPx) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels;
                height = dm.heightPixels;
            } else {
                width = widthPx;
                height = heightPx;
            }
        } catch (Exception e) {
            navigateAfterLogin();
            return;
        }
        final int whithFinal = width;
        final int heightFinal = height;
        // Every failure path in this callback falls back to navigateAfterLogin, so a missing logo
        // just skips the logo screen. These paths are a failed or empty query, a blank URL, and an
        // exception.
        logoSelectTask = new QueryInfoTask(new FinishCallback() {
            @Override
            public void onFinish(Object object) {
                handleResult((ReturnMessage) object);
            }

            public void handleResult(ReturnMessage result) {
                try {
                    if (!result.isSuccess()) {
                        navigateAfterLogin();
                        return;
                    }

                    if (null == result.body) {
                        navigateAfterLogin();
                        return;
                    }

                    List<SettingItem> settingItems = (List<SettingItem>) result.body;
                    if (settingItems.isEmpty()) {
                        navigateAfterLogin();
                        return;
                    }

                    double sreenSize = 0.0d;
                    double templeSize  = 0.0d;
                    int index = 0;

                    // 选择像素数与屏幕最接近的logo
                    sreenSize = whithFinal * heightFinal;
                    // The product of each item's code and mode is compared with width times
                    // height, and because the test is <=, a later item wins a tie. Example: on a
                    // 1080 by 1920 screen the target is 2073600. Items 720x1280 (921600, off by
                    // 1152000) and 1080x1920 (off by 0) pick index 1.
                    templeSize = Math.abs(sreenSize - settingItems.get(0).code * settingItems.get(0).mode);

                    if (settingItems.size() > 1) {

                        for (int i = 1; i < settingItems.size(); i++) {
                            double tempTempleSize = settingItems.get(i).code * settingItems.get(i).mode;
                            if (Math.abs(sreenSize - tempTempleSize) <= templeSize) {
                                index = i;
                                templeSize = Math.abs(sreenSize - tempTempleSize);
                            }
                        }
                    }

                    String logoUrl = settingItems.get(index).label;
                    if (TextUtils.isEmpty(logoUrl)) {
                        navigateAfterLogin();
                        return;
                    }

                    // The file name is the part of the URL after the last slash, or the whole URL
                    // when there is no slash or the URL ends with one. For ".../img/logo.png" the
                    // file becomes logo.png in the welcome folder under the download directory.
                    String dir = DirectoryManager.getDownloadDir() + "welcome/";
                    FileUtil.createDir(dir);
                    String logoName = logoUrl;
                    int i = logoUrl.lastIndexOf("/");
                    if ((-1 != i) && ((i + 1) < logoUrl.length())) {
                        logoName = logoUrl.substring(i + 1);
                    }
                    String outFile = dir + logoName;// 取后面的文件名

                    File file = new File(outFile);
                    // The cached file is reused only when it exists and the saved company_logo_url
                    // equals this URL. A changed URL with the same file name is therefore
                    // downloaded again.
                    String logoUrlPrf = PrefsManager.getDefaultInstance().getString("company_logo_url");
                    // 先去目录看是否有该文件
                    if (file.exists() && logoUrl.equals(logoUrlPrf)) {
                        openOtherCompanyLogo(outFile);
                    } else {
                        // 开始下载logo
                        new LogoDownloadTask(logoUrl, outFile, dir).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                } catch (Exception e) {
                    navigateAfterLogin();
                }
            }
        });
        // The query runs on the pool; onDestroy detaches the callback above with
        // setCallback(null).
        logoSelectTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }


    /**
     * Opens the logo screen with the file path and finishes this screen; navigateAfterLogin is not
     * called on this path.
     */
    private void openOtherCompanyLogo(String logoPath){
        Intent intent = new Intent(CompanyAccountLoginActivity.this, OtherCompanyLogoActivity.class);
        intent.putExtra(OtherCompanyLogoActivity.EXTRA_LOGO_PATH, logoPath);
        startActivity(intent);
        finish();
    }

    class LogoDownloadTask extends AsyncTask<Void, Void, ReturnMessage> {
        String logoUrl;
        String logoPath;
        String logoDir;

        public LogoDownloadTask(String logoUrl, String logoPath, String logoDir) {
            this.logoUrl = logoUrl;
            this.logoPath = logoPath;
            this.logoDir = logoDir;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            try {
                // The directory is cleared and the URL is saved before the download. If the
                // download then fails and no file is left at this path, the existence check in
                // loadCompanyLogo fails on the next sign-in and the logo is downloaded again.
                FileUtil.clearDir(logoDir);
                PrefsManager.getDefaultInstance().putString("company_logo_url", logoUrl);
                return ServerApi.getInstance().downloadFile(logoUrl, logoPath);
            } catch (Exception e) {
                // Any exception becomes a message with errorCode -1, so onPostExecute still gets a
                // result object to test.
                ReturnMessage message = new ReturnMessage();
                message.errorCode = -1;
                return message;
            }
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            // A successful download opens the logo screen with the new file; otherwise the flow
            // moves on without a logo.
            if (result.isSuccess()) {
                openOtherCompanyLogo(logoPath);
            } else {
                navigateAfterLogin();
            }
        }
    }


    /**
     * 显示错误提示
     *
     * @param err
     *            错误信息
     */
    private void showErrorTip(String err) {
        // Stops the spinner as well, so each caller that shows a tip does not have to.
        tipsLayout.setVisibility(View.VISIBLE);
        errorTipText.setText(err);
        AnimationUtil.tipPullDownAnim(tipsLayout);
        loadingImage.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }


    @Override
    protected void onDestroy()
    {
        // Detaches the logo query's callback through setCallback(null) and cancels a pending
        // sign-in without interrupting its thread. Clearing the field also makes onPostExecute
        // drop any result that still arrives.
        if (logoSelectTask != null)
        {
            logoSelectTask.setCallback(null);
        }
        if (loginTask != null)
        {
            loginTask.cancel(false);
            loginTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean isEnableSildingFinishLayout()
    {
        // Answers false to the base class's sliding-finish check for this screen.
        return false;
    }

}
