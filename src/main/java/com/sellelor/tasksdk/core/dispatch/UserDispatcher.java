/*
 * Delivers user results to registered listeners on the main thread, including authorization,
 * logout, user settings and task statistics. Each of the seven UserSettingListener methods hands
 * its event and data to a CallbackRunnable posted through MainThreadRunner. Its deliver override
 * calls every general listener and then every entry in the one narrow list tied to that method.
 * Both authorize start and authorize return go to authorizeListeners. registerListener and
 * unregisterListener sort an object into the lists by the interfaces it implements and share the
 * same branching.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks.AuthorizeListener;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks.LogoutListener;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks.TaskStatCallback;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks.UserSettingCallback;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks.UserSettingListCallback;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks.UserSettingListener;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks.UserSettingUpdateCallback;
import com.sellelor.tasksdk.core.entity.TaskStatData;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.UserSetting;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 类描述：在主线程上将用户相关回调分发给已注册的监听器
 */
public class UserDispatcher implements UserSettingListener {

  /**
   * Holds listeners implementing the full UserSettingListener interface, which receive all seven
   * callbacks, while each narrow list below serves one or two methods. CopyOnWriteArrayList lets
   * main-thread delivery iterate a snapshot while any thread adds or removes entries. A listener
   * can also unregister from within its own callback without a ConcurrentModificationException.
   */
  private CopyOnWriteArrayList<UserSettingListener> userListeners = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<AuthorizeListener> authorizeListeners = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<LogoutListener> logoutListeners = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<UserSettingCallback> userSettingListeners = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<UserSettingListCallback> userSettingsListListeners = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<UserSettingUpdateCallback> userSettingOptionListeners = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskStatCallback> taskStatListeners = new CopyOnWriteArrayList<>();

  @Override
  public void onAuthorizeReturn(final int event, final ReturnData<User> data) {
    // Dispatch happens later on the main thread, so the lists are read when deliver runs. A
    // listener registered between this call and that moment already gets the event.
    MainThreadRunner.runOnMainThread(new CallbackRunnable<User>(event, data) {
      @Override
      public void deliver(int event, ReturnData<User> data) {
        for (UserSettingListener listener : userListeners) {
          listener.onAuthorizeReturn(event, data);
        }
        for (AuthorizeListener listener : authorizeListeners) {
          listener.onAuthorizeReturn(event, data);
        }
      }
    });
  }

  @Override
  public void onAuthorizeStart(final int event, final ReturnData data) {
    // Shares authorizeListeners with onAuthorizeReturn, so an AuthorizeListener sees both the
    // start and the return of an authorization.
    MainThreadRunner.runOnMainThread(new CallbackRunnable(event, data) {
      @Override
      public void deliver(int event, ReturnData data) {
        for (UserSettingListener listener : userListeners) {
          listener.onAuthorizeStart(event, data);
        }
        for (AuthorizeListener listener : authorizeListeners) {
          listener.onAuthorizeStart(event, data);
        }
      }
    });
  }

  @Override
  public void onUserSettingList(final int event, final ReturnData<List<UserSetting>> data) {
    MainThreadRunner.runOnMainThread(new CallbackRunnable<List<UserSetting>>(event, data) {
      @Override
      public void deliver(int event, ReturnData<List<UserSetting>> data) {
        // In every method, general listeners come first and narrow ones second, each in
        // registration order.
        for (UserSettingListener listener : userListeners) {
          listener.onUserSettingList(event, data);
        }
        for (UserSettingListCallback listener : userSettingsListListeners) {
          listener.onUserSettingList(event, data);
        }
      }
    });
  }

  @Override
  public void onLogoutReturn(final int event, final ReturnData<Void> data) {
    MainThreadRunner.runOnMainThread(new CallbackRunnable<Void>(event, data) {
      @Override
      public void deliver(int event, ReturnData<Void> data) {
        for (UserSettingListener listener : userListeners) {
          listener.onLogoutReturn(event, data);
        }
        for (LogoutListener listener : logoutListeners) {
          listener.onLogoutReturn(event, data);
        }
      }
    });
  }

  @Override
  public void onUserSetting(final int event, final ReturnData<UserSetting> data) {
    MainThreadRunner.runOnMainThread(new CallbackRunnable<UserSetting>(event, data) {
      @Override
      public void deliver(int event, ReturnData<UserSetting> data) {
        for (UserSettingListener listener : userListeners) {
          listener.onUserSetting(event, data);
        }
        for (UserSettingCallback callback : userSettingListeners) {
          callback.onUserSetting(event, data);
        }
      }
    });
  }

  @Override
  public void onUserSettingUpdate(final int event, final ReturnData<UserSetting> data) {
    MainThreadRunner.runOnMainThread(new CallbackRunnable<UserSetting>(event, data) {
      @Override
      public void deliver(int event, ReturnData<UserSetting> data) {
        for (UserSettingListener listener : userListeners) {
          listener.onUserSettingUpdate(event, data);
        }
        for (UserSettingUpdateCallback callback : userSettingOptionListeners) {
          callback.onUserSettingUpdate(event, data);
        }
      }
    });
  }

  @Override
  public void onTaskStat(final int event, final ReturnData data) {
    // The raw ReturnData parameter is passed on unchanged; the TaskStatData type argument only
    // shapes the deliver signature.
    MainThreadRunner.runOnMainThread(new CallbackRunnable<TaskStatData>(event, data) {
      @Override
      public void deliver(int event, ReturnData<TaskStatData> data) {
        for (UserSettingListener listener : userListeners) {
          listener.onTaskStat(event, data);
        }
        for (TaskStatCallback callback : taskStatListeners) {
          callback.onTaskStat(event, data);
        }
      }
    });
  }

  public void registerListener(Object listener) {
    // 实现完整回调接口的监听器只登记到总列表
    if (listener instanceof UserSettingListener) {
      userListeners.add((UserSettingListener) listener);
    } else {
      // Only objects without the full interface reach this branch, and each matching interface
      // adds the object to its own list. For example, an object implementing AuthorizeListener and
      // LogoutListener joins two lists and gets onAuthorizeStart, onAuthorizeReturn and
      // onLogoutReturn, but no settings or statistics callbacks. Null fails every instanceof test
      // and is ignored, as is an object that matches none.
      if (listener instanceof AuthorizeListener) {
        authorizeListeners.add((AuthorizeListener) listener);
      }
      if (listener instanceof LogoutListener) {
        logoutListeners.add((LogoutListener) listener);
      }
      // add does not check for duplicates, so registering the same object twice makes it receive
      // each event twice until it is unregistered twice.
      if (listener instanceof UserSettingListCallback) {
        userSettingsListListeners.add((UserSettingListCallback) listener);
      }
      if (listener instanceof UserSettingCallback) {
        userSettingListeners.add((UserSettingCallback) listener);
      }
      if (listener instanceof UserSettingUpdateCallback) {
        userSettingOptionListeners.add((UserSettingUpdateCallback) listener);
      }
      if (listener instanceof TaskStatCallback) {
        taskStatListeners.add((TaskStatCallback) listener);
      }
    }
  }

  /**
   * Must follow the same branches as registerListener, so an object registered as a full
   * UserSettingListener is looked up only in userListeners.
   */
  public void unregisterListener(Object listener) {
    if (listener instanceof UserSettingListener) {
      // remove drops only the first equal entry and does nothing when the object is absent.
      userListeners.remove(listener);
    } else {
      if (listener instanceof AuthorizeListener) {
        authorizeListeners.remove(listener);
      }
      if (listener instanceof LogoutListener) {
        logoutListeners.remove(listener);
      }
      if (listener instanceof UserSettingListCallback) {
        userSettingsListListeners.remove(listener);
      }
      if (listener instanceof UserSettingCallback) {
        userSettingListeners.remove(listener);
      }
      if (listener instanceof UserSettingUpdateCallback) {
        userSettingOptionListeners.remove(listener);
      }
      if (listener instanceof TaskStatCallback) {
        taskStatListeners.remove(listener);
      }
    }
  }
}
