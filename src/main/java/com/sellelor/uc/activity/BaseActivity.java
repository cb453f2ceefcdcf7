/*
 * Provides the shared base for the app's activities: it registers itself with MyApplication on
 * create and unregisters on destroy, hides the title bar, reports resume and pause to
 * StatReporter, cancels notification 1 on start and plays a slide-out animation on finish. Async
 * tasks are tracked twice, in the static TaskRegistry.tasks list shared by all implementers and in
 * this activity's own list, so destroying one activity cancels only the tasks it added.
 * getResources forces a default configuration on every call. The remaining helpers show or hide
 * the soft keyboard, move the task to the background and switch full screen.
 */
package com.sellelor.uc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NotificationHelper;
import com.sellelor.uc.base.util.StatReporter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements TaskRegistry {

  private final static String TAG = "BaseActivity";
  protected Context appContext;
  /**
   * Tasks added through this activity's addTask; always a subset of the shared TaskRegistry.tasks
   * list.
   */
  private final List<AsyncTask> ownTasks = new ArrayList<AsyncTask>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    MyApplication.getInstance().addActivity(this);
    appContext = MyApplication.getInstance();
    // Called before super.onCreate, and so before any subclass calls setContentView, because
    // window features must be requested before content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    StatReporter.onResume(this);
  }

  @Override
  public void finish() {
    super.finish();
    try {
      // Enter animation 0 and slide-right exit for the closing activity; any exception is only
      // printed so finish still completes.
      overridePendingTransition(0, R.anim.base_slide_right_out);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    StatReporter.onPause(this);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Runs each time the activity becomes visible, so notification id 1 is removed whenever any
    // activity of this base comes to the front.
    NotificationHelper.cancelNotification(1);
  }

  @Override
  protected void onDestroy() {
    // Unregisters before super.onDestroy. Only tasks added through this activity are cancelled
    // and removed from the shared list.
    MyApplication.getInstance().removeActivity(this);
    // Subclasses must not use appContext after this point.
    this.appContext = null;

    // 释放异步任务资源
    cancelOwnTasks();

    super.onDestroy();
  }

  @Override
  public Resources getResources() {
    Resources res = super.getResources();
    try {
      // A fresh default Configuration is applied on every call, so system settings such as font
      // scale do not change this app's resources; on failure the error is logged and the unchanged
      // resources are returned.
      Configuration config = new Configuration();
      config.setToDefaults();
      res.updateConfiguration(config, res.getDisplayMetrics());
    } catch (Exception e) {
      LogUtil.e(TAG, "getResources updateConfiguration Exception");
    }
    return res;
  }

  /**
   * 隐藏系统键盘
   */
  protected void hideSoftInputPanel(View view) {
    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Hides the keyboard for the given view's window; hideInputMethodPanel instead uses the
    // focused view and does nothing when no view has focus.
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public void hideInputMethodPanel() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (imm != null && getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

  /**
   * 显示系统键盘；
   */
  public void showSoftInputPanel(View view) {
    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Focus comes first so the forced keyboard targets this view.
    view.requestFocus();
    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
  }

  /**
   * 将活动置后台，而不finish当前activity
   */
  protected void moveTaskToBack() {
    // moveTaskToBack(false) succeeds only for the root activity of the task; when it returns
    // false, the call is repeated with true to move the task regardless.
    if (!moveTaskToBack(false)) {
      // 非根Activity时强制移到后台
      moveTaskToBack(true);
    }
  }

  protected void requestFocus(View view) {
    view.requestFocus();
  }

  protected void hideSoftInputMethod(EditText ed) {
    // On API 10 and below the field simply gets no input type; on newer versions the window keeps
    // the keyboard hidden and setShowSoftInputOnFocus(false) is called reflectively, so the field
    // stays focusable without a keyboard. Reflection failures are printed and ignored.
    if (Build.VERSION.SDK_INT <= 10) {
      ed.setInputType(InputType.TYPE_NULL);
    } else {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      Class<EditText> cls = EditText.class;
      Method setShowSoftInputOnFocus;
      try {
        setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
        setShowSoftInputOnFocus.setAccessible(true);
        setShowSoftInputOnFocus.invoke(ed, false);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  protected static void measure(View view) {
    if (view == null) {
      return;
    }
    // UNSPECIFIED on both axes lets getMeasuredWidth and getMeasuredHeight report the view's
    // wanted size before layout; a null view is ignored.
    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
  }

  public void addTask(AsyncTask task) {
    tasks.add(task);
    ownTasks.add(task);
  }

  public void removeTask(AsyncTask task) {
    tasks.remove(task);
    ownTasks.remove(task);
  }

  private void cancelOwnTasks() {
    // Null entries are skipped for cancel, but each entry is still removed from the shared list;
    // cancel(true) may interrupt a running task.
    for (AsyncTask task : ownTasks) {
      if (task != null) {
        task.cancel(true);
      }
      tasks.remove(task);
    }
    ownTasks.clear();
  }

  public void cancelAllTasks() {
    // Cancels every task in the shared list, including those added by other activities, then
    // empties it.
    for (AsyncTask task : tasks) {
      if (task != null) {
        task.cancel(true);
      }
    }

    tasks.clear();
  }

  protected void setFullScreen() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  protected void cancelFullScreen() {
    // The mask limits the change to the FLAG_FULLSCREEN bit, which is cleared here.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Deprecated
  public boolean isEnableSildingFinishLayout() {
    return true;
  }

  @Deprecated
  public boolean isLeftOnlySildingFinishLayout() {
    return false;
  }

  protected void setStatusBarBg(Activity activity) {
  }

  public boolean isSetStatusBarTranslucent() {
    return true;
  }
}
