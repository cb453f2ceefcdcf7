/*
 * Declares callbacks for user settings, task statistics, login authorization and logout, each
 * taking an int error code and a ReturnData payload. UserSettingListener extends all six, so one
 * object can receive them together.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskStatData;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.UserSetting;

import java.util.List;

/**
 * 用户设置回调接口。
 */

public class UserSettingCallbacks {
    /**
     * 任务设置查询回调。
     */
    public interface UserSettingCallback {
        void onUserSetting(int errcode, ReturnData<UserSetting> returnData);
    }

    /**
     * 任务设置列表查询回调。
     */
    public interface UserSettingListCallback {
        void onUserSettingList(int errcode, ReturnData<List<UserSetting>> returnData);
    }

    /**
     * 任务统计查询回调。
     */
    public interface TaskStatCallback {
        void onTaskStat(int errcode, ReturnData<TaskStatData> returnData);
    }

    /**
     * 用户设置更新回调。
     */
    public interface UserSettingUpdateCallback {
        void onUserSettingUpdate(int errcode, ReturnData<UserSetting> returnData);
    }

    /**
     * 登录授权回调。
     */
    public interface AuthorizeListener {
        /**
         * Takes a raw ReturnData, so no payload type is declared and the receiver gets it untyped,
         * while onAuthorizeReturn carries a User.
         */
        void onAuthorizeStart(int errcode, ReturnData returnData);

        void onAuthorizeReturn(int errcode, ReturnData<User> returnData);
    }

    /**
     * 登出回调。
     */
    public interface LogoutListener {
        /**
         * ReturnData<Void> types the payload as Void, whose only value is null.
         */
        void onLogoutReturn(int errcode, ReturnData<Void> returnData);
    }

    public interface UserSettingListener extends UserSettingCallback, UserSettingListCallback, TaskStatCallback,
            UserSettingUpdateCallback, AuthorizeListener, LogoutListener {

    }
}
