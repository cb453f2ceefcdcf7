package com.sellelor.tasksdk.api;

import android.app.Activity;
import android.content.Context;

import com.sellelor.library.im.data.BaseData;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Task;

/**
 * 任务SDK调用宿主应用的接口(选人、会议、聊天、云盘、名片等), 由宿主提供实现
 *
 * @see UCExtAPI
 */
public abstract class IExtAPI {

    public abstract void selectContacter(Context context, int requestCode, long[] selectedIds);

    public abstract void selectExecutor(Context context, int requestCode, long[] selectedIds);

    public abstract void selectManager(Context context, int requestCode, long[] selectedIds);

    public abstract void selectInboxRuleManager(Context context, int requestCode, long[] selectedIds);

    public abstract void selectAttentions(Context context, int requestCode, long[] selectedIds, long[] ignoreIds);

    public abstract void addCalendarEvent(Context context, Task task, long[] memberIds, int requestCode);

    public abstract void addCalendarEvent(Context context, Manifest manifest, int[] memberIds);

    public abstract void showCalendarDetail(Context context, long eventId, long startTs);

    public abstract void showChatDetail(Context context, long sessionId, long sessionType, String title);

    public abstract void selectCloudFile(Activity activity, int requestCode);

    public abstract void previewCloudFile(Context context, String url);

    public abstract void saveFileToCloud(Context context, BaseData data);

    public abstract void showUserCard(Context context, long userId);

    public abstract void updateEarphoneMode(boolean earphoneMode);

}
