package com.sellelor.tasksdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.library.im.chatutil.ChatFileUtil;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

/**
 * UC 专用API
 *
 * @see IExtAPI
 */

public class UCExtAPI extends IExtAPI {

    private final static String TAG = "UCExtAPI";
    /*单聊加人**/
    private static final int SELECT_TYPE_SINGLECHAT_ADDMEMBER = 3;
    /*会议管家加人**/
    private static final int SELECT_TYPE_TASK_MF_ADDMEMBER = 12;
    /*选择执行人**/
    private static final int SELECT_TYPE_TASK_SELECT_EXECUTOR = 14;
    /*选择负责人**/
    private static final int SELECT_TYPE_TASK_SELECT_MANAGER = 16;
    /*选择关注人**/
    private static final int SELECT_TYPE_TASK_SELECT_ATTENTIONS = 15;
    /*选择文件框负责人**/
    private static final int SELECT_TYPE_TASK_SELECT_INBOX_RULE_MANAGER = 17;

    /**
     * Private so that the holder below creates the only instance.
     */
    private UCExtAPI() {

    }

    /**
     * The holder is initialised on the first instance() call, and JVM class initialisation makes
     * that creation lazy and thread-safe without locking.
     */
    private static class InstanceHolder {
        private final static UCExtAPI instance = new UCExtAPI();
    }

    public static IExtAPI instance() {
        return InstanceHolder.instance;
    }

    @Override
    public void selectContacter(Context context, int requestCode, long[] selectedIds) {
        Intent i = new Intent("com.sellelor.uc.action.selectContacter");
        i.putExtra("extra_select_from_type", SELECT_TYPE_TASK_MF_ADDMEMBER);
        i.putExtra("extra_userid_list", LongArrayUtils.longArrayToIntArray(selectedIds));
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    @Override
    public void selectExecutor(Context context, int requestCode, long[] selectedIds) {
        Intent i = new Intent("com.sellelor.uc.action.selectContacter");
        i.putExtra("extra_select_from_type", SELECT_TYPE_TASK_SELECT_EXECUTOR);
        // Caps the picker at one person, so the result holds at most one executor.
        i.putExtra("extra_member_count_limit", 1);
        i.putExtra("extra_mf_member_ids", LongArrayUtils.longArrayToIntArray(selectedIds));
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    @Override
    public void selectManager(Context context, int requestCode, long[] selectedIds) {
        Intent i = new Intent("com.sellelor.uc.action.selectContacter");
        i.putExtra("extra_select_from_type", SELECT_TYPE_TASK_SELECT_MANAGER);
        i.putExtra("extra_member_count_limit", 1);
        i.putExtra("extra_mf_member_ids", LongArrayUtils.longArrayToIntArray(selectedIds));
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    @Override
    public void selectInboxRuleManager(Context context, int requestCode, long[] selectedIds) {
        Intent i = new Intent("com.sellelor.uc.action.selectContacter");
        i.putExtra("extra_select_from_type", SELECT_TYPE_TASK_SELECT_INBOX_RULE_MANAGER);
        i.putExtra("extra_member_count_limit", 1);
        i.putExtra("extra_mf_member_ids", LongArrayUtils.longArrayToIntArray(selectedIds));
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    @Override
    public void selectAttentions(Context context, int requestCode, long[] selectedIds, long[] ignoreIds) {
        Intent i = new Intent("com.sellelor.uc.action.selectContacter");
        i.putExtra("extra_select_from_type", SELECT_TYPE_TASK_SELECT_ATTENTIONS);
        i.putExtra("extra_userid_list", LongArrayUtils.longArrayToIntArray(selectedIds));
        i.putExtra("extra_mf_member_ids", LongArrayUtils.longArrayToIntArray(ignoreIds));
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    @Override
    public void addCalendarEvent(Context context, Task task, long[] memberIds, int requestCode) {
        long[] editMemberIds;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("gnet://com.sellelor.uc/conference/new/"));
        // extras:from
        i.putExtra("extra_conf_add_from_type", SELECT_TYPE_SINGLECHAT_ADDMEMBER);
        i.putExtra("extra_conf_add_conf_name", task.taskName);
        editMemberIds = LongArrayUtils.appendLong(memberIds, task.executorId);
        // The executor is added only when its id is positive and not already present, e.g. members
        // {5,7} with executor 9 give {5,7,9}, while executor 7 or 0 leaves {5,7}.
        if (task.executorId > 0 && !LongArrayUtils.containsLong(memberIds, task.executorId)) {
            editMemberIds = LongArrayUtils.appendLong(memberIds, task.executorId);
        } else {
            editMemberIds = memberIds;
        }
        int[] intArray = LongArrayUtils.longArrayToIntArray(editMemberIds);

        // The party-ids extra is left out entirely when no members remain.
        if (!LongArrayUtils.isEmptyIntArray(intArray)) {
            i.putExtra("extra_conf_add_party_ids", intArray);
        }
        User user = UserSession.getInstance().getUser();
        if (user != null) {
            i.putExtra("extra_conf_add_third_app_id", user.ucThirdAppId);
        }
        // Only internal tasks carry the ids that link the conference back to the task.
        if (task instanceof TaskInternal) {
            TaskInternal taskInternal = (TaskInternal) task;
            i.putExtra("extra_conf_add_third_sub_type", taskInternal.internalMfId);
            i.putExtra("extra_conf_add_third_sub_id", taskInternal.internalId);
        }
        // Only an Activity can deliver a result; any other context starts the screen plainly, and
        // requestCode is then ignored.
        if (context instanceof Activity) {
            i.putExtra("extra_for_result", Boolean.TRUE);
            ((Activity) context).startActivityForResult(i, requestCode);
        } else {
            context.startActivity(i);
        }
    }

    @Override
    public void addCalendarEvent(Context context, Manifest manifest, int[] memberIds) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("gnet://com.sellelor.uc/conference/new/"));
        // extras:from
        i.putExtra("extra_conf_add_from_type", SELECT_TYPE_SINGLECHAT_ADDMEMBER);
        i.putExtra("extra_conf_add_conf_name", manifest.mfName);
        i.putExtra("extra_conf_add_party_ids", memberIds);

        User user = UserSession.getInstance().getUser();
        if (user != null) {
            i.putExtra("extra_conf_add_third_app_id", user.ucThirdAppId);
        }
        if (manifest instanceof ManifestInternal) {
            ManifestInternal manifestInternal = (ManifestInternal) manifest;
            // Here the sub type carries the manifest's internalId and the sub id is fixed at 0,
            // whereas the task overload sends internalMfId and internalId.
            i.putExtra("extra_conf_add_third_sub_type", manifestInternal.internalId);
            i.putExtra("extra_conf_add_third_sub_id", 0);
        }
        context.startActivity(i);
    }

    @Override
    public void showCalendarDetail(Context context, long eventId, long startTs) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("gnet://com.sellelor.uc/conference/view/"));
        // Both values are boxed, so putExtra stores them as Serializable Long objects rather than
        // primitive longs.
        i.putExtra("extra_event_id", Long.valueOf(eventId));
        i.putExtra("extra_conference_start_time", Long.valueOf(startTs));
        context.startActivity(i);
    }

    @Override
    public void showChatDetail(Context context, long sessionId, long sessionType, String title) {
        Intent i = new Intent("com.sellelor.uc.action.externalChat");
        i.putExtra("extra_session_id", sessionId);
        i.putExtra("extra_chat_type", sessionType);
        i.putExtra("extra_session_title", title);
        context.startActivity(i);
    }

    @Override
    public void selectCloudFile(Activity activity, int requestCode) {
        Intent intent = new Intent("com.velvovik.yunku.embed.fileSelect");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void previewCloudFile(Context context, String url) {
        TaskListenerAPI.ICloudFileListener cloudFileListener = TaskListenerAPI.instance().getCloudFileListener();
        if (cloudFileListener != null) {
            cloudFileListener.onCloudFilePreview(context, url);
        } else {
            AppLog.info(TAG, "invalid cloud file listener null");
        }
    }

    @Override
    public void saveFileToCloud(Context context, BaseData data) {
        TaskListenerAPI.ICloudFileListener cloudFileListener = TaskListenerAPI.instance().getCloudFileListener();
        if (cloudFileListener == null) {
            AppLog.warn(TAG, "Invalid cloud file listener null, Do you register it ?");
            return;
        }
        String url = data.getDataContentUrl();
        if (data instanceof CloudFileData) {
            cloudFileListener.onSaveCloudJsonToCloud(context, url);
        } else {
            if (FileUtils2.isFilePath(url)) {
                cloudFileListener.onSaveLocalFileToCloud(context, url);
            } else {
                cloudFileListener.onSaveLinkToCloud(context, url, ChatFileUtil.getFileName(data));
            }
        }
    }

    @Override
    public void showUserCard(Context context, long userId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/contacter/" + userId));
        context.startActivity(intent);
    }

    @Override
    public void updateEarphoneMode(boolean earphoneMode) {
        TaskListenerAPI.ICallerCallBack callBack = TaskListenerAPI.instance().getCallerCallBack();
        if (callBack == null) {
            AppLog.warn(TAG, "Invalid caller callBack null, Do you register it ?");
            return;
        }
        callBack.onEarphoneModeUpdate(earphoneMode);
    }

}
