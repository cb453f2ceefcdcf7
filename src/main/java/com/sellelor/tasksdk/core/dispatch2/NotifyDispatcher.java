/*
 * Entry point for pushed notify JSON. processNotify deserializes the JSON into a NotifyInternal,
 * marks its state, and hands it to one processor chosen by dataSubType; that processor may
 * schedule syncs, edit local rows or fill in fields such as uid. Afterwards, if the notify reports
 * it can be saved, it is written through the notify DAO, its task and manifest ids are turned into
 * uids, and listeners are called back. The notify object is the only state carried from dispatch
 * to saving.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.NotifyMessageUtil;

/**
 * Notify 推送分发器
 */
public class NotifyDispatcher {
    private static final String TAG = "NotifyDispatcher";

    private NotifyDispatcher() {
    }

    public static NotifyDispatcher getInstance() {
        return NotifyDispatcher.Holder.INSTANCE;
    }

    private static class Holder {
        private static final NotifyDispatcher INSTANCE = new NotifyDispatcher();
    }

    /**
     * 处理通知
     *
     * @param notifyJson
     */
    public void processNotify(String notifyJson, boolean coverCondition) {
        // A null result ends processing without any log.
        NotifyInternal notify = JacksonUtil.deserialize(notifyJson, NotifyInternal.class);
        if (notify == null) {
            return;
        }

        // msgState is set to 2 for every pushed notify before any processor sees it.
        notify.msgState = 2;
        // coverCondition ORs in the bit with value 2 and never clears bits that are already set.
        // Example: controlType 1 becomes 3 when coverCondition is true and stays 1 when it is
        // false.
        notify.controlType |= (coverCondition ? 2 : 0);

        // The user check comes after parsing but before dispatch, so without a session user
        // neither the processors nor saving run.
        if (UserSession.getInstance().getUser() == null) {
            AppLog.error(TAG, "Invalid current user null");
            return;
        }

        // Dispatch runs before saving, so any fields a processor sets, such as the uid from
        // DeleteNotifyProcessor, are on the object that gets saved.
        dispatchByType(notify);

        // canSave judges the notify as it stands after the processor has run.
        if (!notify.canSave()) {
            return;
        }

        saveNotify(notify, coverCondition);
    }


    /**
     * Notify通知分发，根据DataSubType分别处理
     */
    private void dispatchByType(NotifyInternal notify) {
        NotifyProcessor processor;
        // Each listed subtype maps to one singleton processor. Subtypes without a case, such as 10
        // to 13 and 17, go to DefaultProcessor.
        switch (notify.dataSubType) {
            case 1:
                processor = MessageProcessor.getInstance();
                break;
            case 2:
                processor = GroupProcessor.getInstance();
                break;
            case 3:
                processor = MfUidProcessor.getInstance();
                break;
            case 4:
                processor = ThirdRefreshProcessor.getInstance();
                break;
            case 5:
                processor = UpdateNotifyHandler.getInstance();
                break;
            case 6:
                processor = ReadStateProcessor.getInstance();
                break;
            case 7:
                processor = TaskProcessor.getInstance();
                break;
            case 8:
                processor = TaskNotifyHandler.getInstance();
                break;
            case 9:
                processor = USetNotifyHandler.getInstance();
                break;
            case 14:
                processor = UpdateTypeProcessor.getInstance();
                break;
            case 15:
                processor = DeleteNotifyProcessor.getInstance();
                break;
            case 16:
                processor = MemberIdsProcessor.getInstance();
                break;
            case 18:
                processor = SimpleNotifyHandler.getInstance();
                break;
            case 19:
                processor = SimpleProcessor.getInstance();
                break;
            default:
                processor = DefaultProcessor.getInstance();
        }

        // A null processor is only logged. An exception thrown by process propagates out of
        // processNotify and skips saving.
        if (null != processor) {
            AppLog.debug(TAG, "user msg processor: %s", processor);
            processor.process(notify);
        } else {
            AppLog.warn(TAG, "no processor found by dataSubType: %d", notify.dataSubType);
        }
    }

    private void saveNotify(NotifyInternal notify, boolean coverCondition) {
        // Notifies that are both own-resource and IM type are not stored, even when canSave
        // returned true.
        if (NotifyMessageUtil.isOwnResourceNotify(notify) && notify.isImType()) {
            AppLog.info(TAG, "no need to process im msg from current user device");
            return;
        }

        // The save outcome is not used further. On a DAO failure, queryAndSave returns early and
        // no listener is called.
        queryAndSave(notify, coverCondition).isOk();
    }

    private ReturnData<NotifyInternal> queryAndSave(NotifyInternal notify, boolean coverCondition) {
        // saveOrUpdate returns the stored row, and the later steps fill in and report that object
        // rather than the incoming notify.
        final ReturnData<NotifyInternal> ret = DatabaseHelper.getInstance().getNotifyDao().saveOrUpdate(notify);
        if (!ret.isOk()) {
            return ret;
        }
        NotifyInternal internal = ret.getFirstData();

        // If no task uid is found, the decimal text of the internal id is used instead; for
        // example, internalTaskId 42 gives taskUid "42".
        ReturnData<String> taskRet = DatabaseHelper.getInstance().getTaskDao().queryUid(internal.internalTaskId);
        if (!taskRet.isOk()) {
            AppLog.warn(TAG, "query uid by internal taskid[%d] failed, will user internal id instead", internal.internalTaskId);
            internal.taskUid = String.valueOf(internal.internalTaskId);
        } else {
            internal.taskUid = taskRet.getFirstData();
        }

        // The manifest uid follows the same rule; for example, internalMfId 7 gives mfUid "7".
        ReturnData<String> mfRet = DatabaseHelper.getInstance().getManifestDao().queryUid(internal.internalMfId);
        if (!mfRet.isOk()) {
            AppLog.warn(TAG, "query uid by internal mfid[%d] failed, will user internal id instead", internal.internalMfId);
            internal.mfUid = String.valueOf(internal.internalMfId);
        } else {
            internal.mfUid = mfRet.getFirstData();
        }

        //消息推送回调
        final ReturnData resultData = new ReturnData<>(0, internal);
        // onNotifyClear fires after every successful save. onNotifyFetch is added only when
        // coverCondition is true, and it gets the same payload object.
        TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyClear(-1, resultData);

        AppLog.debug(TAG, "canSaveForCaller is %s", String.valueOf(coverCondition));

        if (coverCondition) {
            TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyFetch(-1, resultData);
        }

        return ret;
    }

}
