/*
 * Carries a login request handed over by another package, shows a bar that lets the user go back
 * to that caller, and performs the login through CloudApi. handleIntent parses the request into
 * the singleton's fields, attachActivity and showOverview put the bar on the main screen, and
 * startLogin or resumeLogin send a token or password login whose replies arrive in onResult.
 * onResult chains a successful token exchange into an account-info fetch. It then either hands off
 * to LoginActivity2 or checks the returned member against the cached one. finishOnError switches
 * between the in-place mode and the resumed mode, which closes the given activity.
 */
package com.velvovik.cloud.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.activitys.MainActivity2;
import com.velvovik.cloud.authenticator.LoginActivity2;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.OauthData;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.CipherUtil;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOverviewBar implements View.OnClickListener, HttpEngine.ResultCallback {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AppOverviewBar instance;

    private View overviewLayout;
    private ProgressBar progressBar;

    private Activity activity;

    private String token;
    private String password;
    private String username;
    private String domain;
    private String authType;
    private String callerPackage;

    private Context context;
    private boolean finishOnError = false;
    /**
     * Set once the bar has been shown or hidden; while it is true, handleIntent no longer starts a
     * login on its own.
     */
    private boolean overviewHidden = false;
    private boolean hasLoginRequest = false;

    public static AppOverviewBar getInstance() {
        if (instance == null) {
            synchronized (AppOverviewBar.class) {
                if (instance == null) {
                    instance = new AppOverviewBar();
                }
            }
        }

        return instance;
    }

    private AppOverviewBar() {
    }

    /**
     * Clears the credentials of an earlier request before parsing; domain, authType and
     * callerPackage keep their old values when the new intent is not a valid login request.
     */
    public void handleIntent(Intent intent) {
        finishOnError = false;
        token = null;
        password = null;
        username = null;

        hasLoginRequest = parseLoginIntent(intent);

        // Starts the login at once only when the main activity exists, the bar has not yet been
        // shown or hidden, and an account is already stored.
        if (MainActivity2.getInstance() != null && !overviewHidden && YKConfig.hasAccount(GKApplication.getInstance())) {
            attachActivity(MainActivity2.getInstance());
            startLogin();
        }
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
        // Marking the bar as shown stops a later handleIntent from starting another login by
        // itself.
        if (hasLoginRequest) {
            showOverview();
            overviewHidden = true;
        }
    }

    public static void hideOverview() {
        // Acts only after the bar was created for a login request; the flag also stops
        // handleIntent from starting a login later.
        if (instance != null && instance.hasLoginRequest && instance.overviewLayout != null) {
            instance.overviewLayout.setVisibility(View.GONE);
            instance.overviewHidden = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the bar closes the main activity when one is registered.
        if (MainActivity2.getInstance() == null) {
            return;
        }

        MainActivity2.getInstance().finish();
    }

    private boolean parseLoginIntent(Intent intent) {
        if (intent == null)
            return false;
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return false;
        // Only extras whose action equals "login" and that carry a JSON string under params are
        // accepted; anything else returns false without touching the fields.
        String action = bundle.getString("action");
        if (action == null || !action.equals("login"))
            return false;

        boolean bResult = false;

        String strParams = bundle.getString("params");
        if (strParams == null)
            return false;

        try {
            JSONObject json = new JSONObject(strParams);

            String token = json.optString("token");
            String username = json.optString("username");
            String password = json.optString("password");
            String domain = json.optString("domain");
            String auth = json.optString("auth");
            String packageName = json.optString("invoker");

            // The password arrives encoded and then encrypted with YKConfig.passwordKey; if either
            // step throws it stays empty, which can still pass the check below when a token is
            // present.
            String passwordString = "";
            try {
                byte[] passwordBytes = StringDecoder.decode(password);
                passwordBytes = CipherUtil.decrypt(passwordBytes, YKConfig.passwordKey);
                passwordString = new String(passwordBytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Either username and password, or a token, plus domain and caller package are required
            if ((!TextUtils.isEmpty(username) && !TextUtils.isEmpty(passwordString) || !TextUtils.isEmpty(token))
                    && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(packageName)) {
                bResult = true;
            }

            // The fields change only on success: params {"token":"t","domain":"d","invoker":"p"}
            // is accepted with an empty username and password, while the same object without
            // invoker returns false and leaves the fields as they were.
            if (bResult) {
                callerPackage = packageName;
                authType = auth;
                this.domain = domain;
                this.token = token;
                this.password = passwordString;
                this.username = username;
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return bResult;
    }

    private void showOverview() {
        progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        overviewLayout = activity.findViewById(R.id.overview_application_layout);
        overviewLayout.setOnClickListener(this);
        overviewLayout.setVisibility(View.VISIBLE);

        final ImageView overviewIcon = (ImageView) activity.findViewById(R.id.overview_application_icon);
        final TextView overviewTitle = (TextView) activity.findViewById(R.id.overview_application_name);

        // Without a caller package only the generic go-back title is set.
        if (!TextUtils.isEmpty(callerPackage)) {
            overviewIcon.setImageDrawable(AppInfo2.getAppIcon(callerPackage));
            overviewTitle.setText(String.format(activity.getString(R.string.go_back_to_package_format), AppInfo2.getAppLabel(callerPackage)));
        } else {
            overviewTitle.setText(R.string.go_back_to_pre_application);
        }
    }


    @Override
    public void onResult(int type, Object result, int code) {
        // Code 1 is handled as no network; every failure path hides the progress bar and, in
        // resumed mode, finishes the activity given to resumeLogin.
        if (code == 1) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
            hideProgress();

            if (finishOnError) {
                ((Activity) context).finish();
            }
        } else if (type == 4 || type == 1) {
            // Types 4 and 1 both carry an OauthData; a 200 code passes its access token to
            // fetchAccountInfoAsync with this object as callback, so the chain carries on in this
            // method.
            if (result != null) {
                OauthData oauthData = (OauthData) result;
                Logger2.log(AppOverviewBar.class.getSimpleName(), "EXCHANGE_TOKEN:" + oauthData.getCode());
                if (oauthData.getCode() == 200) {
                    CloudApi.getInstance().fetchAccountInfoAsync(activity, this, oauthData.getAccessToken());
                    Logger2.log(AppOverviewBar.class.getSimpleName(), "getAccountInfoAsync");
                } else {
                    DialogUtils2.showToastText(oauthData.getError());
                    hideProgress();

                    if (finishOnError) {
                        ((Activity) context).finish();
                    }
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
                hideProgress();
                if (finishOnError) {
                    ((Activity) context).finish();
                }
            }
        } else if (type == 2) {
            if (result != null) {
                AccountInfoData accountInfoData = (AccountInfoData) result;
                if (accountInfoData.getCode() == 200) {
                    // context is set only in resumeLogin, together with finishOnError, so the
                    // casts to Activity here and in the branches above run only in resumed mode.
                    if (finishOnError) {

                        Intent intent = new Intent(context, LoginActivity2.class);
                        intent.putExtra("username", accountInfoData.getMemberName());
                        intent.putExtra("authtokenType", AppConstants.accountType);

                        context.startActivity(intent);

                        ((Activity) context).finish();
                    } else {
                        // In in-place mode, a member id that differs from the one CloudApi has
                        // cached (say 12 returned against 7 cached) brings up the switch-login
                        // dialog.
                        int memberID = CloudApi.getInstance().getMemberId();
                        Logger2.log(AppOverviewBar.class.getSimpleName(), "ACCOUNT_INFO:"+ accountInfoData.getMemberId()+" cacheMemberId:"+ memberID);
                        if (memberID != accountInfoData.getMemberId()) {
                            DialogUtil.showSwitchLoginDialog(activity);
                        }

                    }
                } else {
                    DialogUtils2.showToast(R.string.tip_connect_server_failed);
                }
            }
            // Reached for every type-2 reply, including a null result, which shows no toast.
            hideProgress();
        }
    }

    public void startLogin() {

        // Does nothing in resumed mode; a non-empty token takes priority over username and
        // password, and with neither nothing is sent.
        if (!finishOnError) {
            if (!TextUtils.isEmpty(token)) {
                showProgress();
                CloudApi.getInstance().loginByTokenAsync(token, domain, authType, this, false);
            } else if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(username)) {
                showProgress();
                CloudApi.getInstance().loginByPasswordAsync(username, password, domain, authType, this, false);
            }
        }
    }

    public void resumeLogin(Context context) {
        finishOnError = true;
        this.context = context;

        // Unlike startLogin, this shows no progress bar, and every outcome goes through the
        // finishOnError branches of onResult.
        if (!TextUtils.isEmpty(token)) {
            CloudApi.getInstance().loginByTokenAsync(token, domain, authType, this, true);
        } else if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(username)) {
            CloudApi.getInstance().loginByPasswordAsync(username, password, domain, authType, this, true);
        }
    }

    public boolean isLoginRequested() {
        return hasLoginRequest;
    }

    private void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

}
