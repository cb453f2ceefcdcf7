/*
 * Gates entry into a target screen, which the caller passes as the parcelable Intent
 * "extra_intent", on the user's login state from UserDao. A verified user is forwarded at once and
 * this screen closes. A logged-in but unverified user sees a disabled loading button until login
 * callbacks arrive through the registered ILoginListener. A user who is not logged in sees an
 * error with a retry button. The listener is registered before the state check and removed on
 * success and again in onDestroy.
 */
package com.sellelor.tasksdk.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.dao2.UserDao;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

/**
 * {@code LoadingActivity} is introduced to handle session verification and related errors
 */
public class LoadingActivity extends BaseActivity implements TaskListenerAPI.ILoginListener {

  private static final String TAG = LoadingActivity.class.getSimpleName();

  private View container;
  private TextView descText;
  private Button reloadButton;

  private Intent targetIntent; // The first activity which parses the parcelable parameter

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ts_init_loading);

    initToolbar();
    bindListeners();
    // Must run after initToolbar, which looks up the button that setLoading uses, and after
    // bindListeners, so no login callback is missed.
    checkLoginState();

    AppLog.info(TAG, "onCreate");
  }

  private void initToolbar() {
    final Toolbar mToolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
    setSupportActionBar(mToolbar);

    TextView mTitleText = (TextView) mToolbar.findViewById(R.id.ts_common_title_tv);
    mTitleText.setText(R.string.ts_main_ui_title);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    descText = (TextView) findViewById(R.id.ts_common_desc_tv);
    reloadButton = (Button) findViewById(R.id.ts_common_reload_btn);
    container = findViewById(R.id.ts_common_container);
  }

  private void bindListeners() {
    reloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onReloadClick();
      }
    });

    TaskListenerAPI.instance().registerListener(this);
  }

  private void checkLoginState() {
    targetIntent = getIntent().getParcelableExtra("extra_intent");

    // Without a target there is nothing to open, so the screen closes at once.
    if (targetIntent == null) {
      AppLog.error(TAG, "not found parcelable extra_intent");
      finish();
      return;
    }
    AppLog.info(TAG, "intent.class:%s", targetIntent.getComponent());

    // Launch target activity once the user is verified
    UserDao mUserDao = TaskSdkManager.getInstance().getUserDao();
    if (mUserDao.isUserVerified()) {
      launchTarget();
      finish();
    } else {
      if (mUserDao.isUserLoggedIn()) {
        setLoading(true);
        // waiting for sync session
      } else {
        setLoading(false);
        // The user count goes into the error-code argument. Any count other than 13333 or 15555
        // shows the generic load-failed text with retry visible.
        showLoginError(mUserDao.countUsers());
      }
    }
  }

  private void onReloadClick() {
    // Disables the button before calling handleSessionTimeout. Only onLoginResult with a nonzero
    // code calls setLoading(false) and re-enables it.
    setLoading(true);
    MemberDisplayUtil.handleSessionTimeout();
  }

  @Override
  public void onLoginStart() {
    setLoading(true);
  }

  @Override
  public void onLoginResult(int errorCode, boolean success) {
    // Success is judged by errorCode 0 alone, and the success flag is not read.
    if (errorCode == 0) {
      launchTarget();
      // Unregisters before finishing so that no further login callbacks reach a closing screen.
      TaskListenerAPI.instance().unregisterListener(this);
      finish();
    } else {
      setLoading(false);
      AppLog.error(TAG, "onLoginResult->invalid errorCode :%d", errorCode);
      showLoginError(errorCode);
    }
  }

  private void launchTarget() {
    startActivity(targetIntent);
  }

  @Override
  protected void onDestroy() {
    TaskListenerAPI.instance().unregisterListener(this);

    AppLog.info(TAG, "onDestroy");

    super.onDestroy();
  }

  private void setLoading(boolean loading) {

    // Loading shows the loading text and disables taps. Otherwise the retry label is shown and the
    // button is enabled. Visibility is left to showLoginError.
    if (loading) {
      reloadButton.setText(R.string.ts_init_loading_msg);
      reloadButton.setEnabled(false);
    } else {
      reloadButton.setText(R.string.ts_init_retry_label);
      reloadButton.setEnabled(true);
    }
  }


  private void showLoginError(int errorCode) {
    switch (errorCode) {
      // This code keeps the retry button visible.
      case 13333:
        descText.setText(getString(R.string.ts_init_authorize_13333));
        reloadButton.setVisibility(View.VISIBLE);
        break;
      // This code hides the retry button, so the screen offers no retry.
      case 15555:
        descText.setText(getString(R.string.ts_init_authorize_15555));
        reloadButton.setVisibility(View.GONE);
        break;
      default:
        descText.setText(getString(R.string.ts_init_load_failed_msg));
        reloadButton.setVisibility(View.VISIBLE);
        break;
    }
  }
}
