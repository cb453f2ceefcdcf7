/*
 * Converts internal entities into JSON jobs for sync requests and coordinates pull syncs. Entities
 * are wrapped in SyncJobReq or SyncMsgReq, serialized by Jackson and parsed again into org.json
 * objects. scheduleSync records each message type in a shared set and posts a delayed task; the
 * first task to run drains the whole set into one startPullSync call. Last-sync timestamps are
 * kept per data type in preferences, under keys built from the type.
 */
package com.sellelor.tasksdk.util;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.PreferencesHelper;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.TaskExecutor;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MemTopInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.SmartManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.SyncJobReq;
import com.sellelor.tasksdk.core.entity.internal.SyncMsgReq;
import com.sellelor.tasksdk.core.entity.internal.TagInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskAttentionInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskRelevanceInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskSourceInternal;
import com.sellelor.tasksdk.core.entity.internal.USetInternal;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncScheduler
{
    private static final String TAG = "SyncScheduler";

    /**
     * Holds message types waiting for a pull; checks and updates that must happen together are
     * done while holding the TAG monitor.
     */
    private static CopyOnWriteArraySet<Byte> pendingMsgTypes = new CopyOnWriteArraySet<>();

    /**
     * Returns null for null input, or when SyncMsgReq rejects the entity with
     * IllegalArgumentException. Serialization and parse errors are thrown to the caller.
     */
    public static JSONObject toSyncMsg(NotifyInternal entity) throws JsonProcessingException, JSONException
    {
        if (entity == null)
        {
            return null;
        }
        ObjectMapper jacksonMap = JacksonUtil.getJsonSerializeMapper();
        try
        {
            SyncMsgReq syncMsgReq = new SyncMsgReq(entity);
            // Jackson's string output is parsed again so callers get an org.json JSONObject.
            String jobJsonStr = jacksonMap.writeValueAsString(syncMsgReq);
            JSONObject jobJsonObject = new JSONObject(jobJsonStr);
            return jobJsonObject;
        } catch (IllegalArgumentException e)
        {
            AppLog.error(TAG, "create SyncMsgReq instance failed: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Unlike toSyncMsg, an IllegalArgumentException from SyncJobReq is not caught here.
     */
    public static JSONObject toSyncJob(Internal entity) throws JsonProcessingException, JSONException
    {
        if (entity == null)
        {
            return null;
        }
        ObjectMapper jacksonMap = JacksonUtil.getJsonSerializeMapper();
        SyncJobReq syncJobReq = new SyncJobReq(entity);
        String jobJsonStr = jacksonMap.writeValueAsString(syncJobReq);
        JSONObject jobJsonObject = new JSONObject(jobJsonStr);
        return jobJsonObject;
    }

    /**
     * Null entities are skipped, but any serialization or parse error discards the whole array and
     * returns null rather than a partial list.
     */
    public static JSONArray toJobList(List<Internal> entityList)
    {
        if (entityList == null)
        {
            return null;
        }
        JSONArray jobArray = new JSONArray();
        try
        {
            for (Internal entity : entityList)
            {
                JSONObject job = toSyncJob(entity);
                if (job == null)
                {
                    continue;
                }
                jobArray.put(job);
            }
        } catch (JsonProcessingException e)
        {
            AppLog.info(TAG, "toJobList->jackson mapper exception: %s", e.getMessage());
            return null;
        } catch (JSONException e)
        {
            AppLog.info(TAG, "toJobList->json exception: %s", e.getMessage());
            return null;
        }

        return jobArray;
    }

    /**
     * Uses the same all-or-nothing handling as toJobList, for notification entities via toSyncMsg.
     */
    public static JSONArray toNotifyJobList(List<NotifyInternal> entityList)
    {
        if (entityList == null)
        {
            return null;
        }
        JSONArray jobArray = new JSONArray();
        try
        {
            for (NotifyInternal entity : entityList)
            {
                JSONObject job = toSyncMsg(entity);
                if (job == null)
                {
                    continue;
                }
                jobArray.put(job);
            }
        } catch (JsonProcessingException e)
        {
            AppLog.info(TAG, "toJobList->jackson mapper exception: %s", e.getMessage());
            return null;
        } catch (JSONException e)
        {
            AppLog.info(TAG, "toJobList->json exception: %s", e.getMessage());
            return null;
        }

        return jobArray;
    }

    /**
     * Returns null for any object type not listed, so callers must check before using the class.
     */
    public static Class getEntityClass(int objectType)
    {
        Class entityClass = null;
        switch (objectType)
        {
            case 3:
                entityClass = ManifestInternal.class;
                break;
            case 1:
                entityClass = SmartManifestInternal.class;
                break;
            case 2:
                entityClass = FolderInternal.class;
                break;
            case 5:
                entityClass = TaskInternal.class;
                break;
            case 6:
                entityClass = SubTaskInternal.class;
                break;
            case 16:
                entityClass = TaskAttentionInternal.class;
                break;
            case 4:
                entityClass = MfMemInternal.class;
                break;
            case 19:
                entityClass = InboxRuleInternal.class;
                break;
            case 7:
                entityClass = AttachInternal.class;
                break;
            case 20:
                entityClass = MfThirdInternal.class;
                break;
            case 8:
                entityClass = TagInternal.class;
                break;
            case 18:
                entityClass = TaskRelevanceInternal.class;
                break;
            case 21:
                entityClass = TaskSourceInternal.class;
                break;
            case 14:
                entityClass = MemTopInternal.class;
                break;
            case 9:
                entityClass = USetInternal.class;
                break;
        }
        return entityClass;
    }

    public static long getLastSyncTime(PreferencesHelper pMgr, byte dataType)
    {
        // The byte is appended in decimal, e.g. data type 5 gives "u_key_last_sync_time5";
        // setLastSyncTime and clearLastSyncTimes build the same key.
        String key = "u_key_last_sync_time" + dataType;
        return pMgr.getLong2(key);
    }

    public static void setLastSyncTime(PreferencesHelper pMgr, byte dataType, long syncTime)
    {
        String key = "u_key_last_sync_time" + dataType;
        pMgr.putLong(key, syncTime);
    }

    /**
     * Removes the stored time for each listed type; a null helper or a null array only logs a
     * warning.
     */
    public static void clearLastSyncTimes(PreferencesHelper pMgr, byte[] dataTypeArray)
    {
        if (pMgr == null || dataTypeArray == null)
        {
            AppLog.warn(TAG, "Invalid params of pMgr[%s] or dataTypeArray[%s] empty", pMgr, dataTypeArray);
            return;
        }

        for (byte dataType : dataTypeArray)
        {
            String key = "u_key_last_sync_time" + dataType;
            pMgr.remove(key);
        }
    }

    /**
     * True only for a non-null string of at most 20 characters that TextUtils.isDigitsOnly
     * accepts, e.g. "12345"; "12a" or a 21-digit string give false.
     */
    public static boolean isDigitsId(String digit)
    {
        if (digit == null)
        {
            return false;
        }

        boolean isDigitsOnly = digit.length() <= 20;
        if (isDigitsOnly)
        {
            isDigitsOnly = TextUtils.isDigitsOnly(digit);
        }
        return isDigitsOnly;
    }

    /**
     * A type already pending is not scheduled again, so repeated calls before the task runs
     * produce one pull for it.
     */
    public static void scheduleSync(final byte msgType)
    {
        synchronized (TAG)
        {
            if (pendingMsgTypes.contains(msgType))
            {
                AppLog.info(TAG, "sync task of msgType = %d already exist", msgType);
                return;
            }

            int delayTime = 10;
            Random rand = new Random();
            // The delay is drawn from 0 to 9 seconds, e.g. nextInt returning 7 gives 7000 ms.
            delayTime = rand.nextInt(delayTime);
            delayTime *= 1000;

            Runnable runPendingSyncTask = new Runnable()
            {
                @Override
                public void run()
                {
                    runPendingSync();
                }
            };

            // The type is added before the post, so a concurrent call for the same type sees it as
            // pending.
            pendingMsgTypes.add(msgType);
            TaskExecutor.postDelayed(runPendingSyncTask, delayTime);
        }
    }

    /**
     * Types are scheduled in order, and the first type of 0 or below ends the loop, so entries
     * after it are not scheduled.
     */
    public static void scheduleSyncAll(byte[] msgTypes)
    {
        if (msgTypes != null && msgTypes.length > 0)
        {
            for (byte msgType : msgTypes)
            {
                if (msgType <= 0)
                {
                    return;
                }
                scheduleSync(msgType);
            }
        }
    }

    public static boolean isSyncEnabled()
    {
        // Returns the setting DAO's isLoading flag.
        return TaskSdkManager.getInstance().getSettingDao().isLoading();
    }

    /**
     * Tasks already posted are not removed; when they run they find the set empty and return
     * without pulling.
     */
    public static void cancelAllSync()
    {
        synchronized (TAG)
        {
            pendingMsgTypes.clear();
        }
        AppLog.info(TAG, "clear all sync schedule task");
    }

    /**
     * Every posted task runs this, but the first to fire takes all pending types, so later tasks
     * usually find an empty set and only log.
     */
    private static void runPendingSync()
    {
        byte[] msgTypeArray;
        synchronized (TAG)
        {
            if (pendingMsgTypes.isEmpty())
            {
                AppLog.info(TAG, "unexpected sync container empty, cancel sync task");
                return;
            }

            // The set is copied into an array and cleared under the lock, so a type scheduled
            // after this point posts a new delayed task.
            Iterator<Byte> it = pendingMsgTypes.iterator();
            msgTypeArray = new byte[pendingMsgTypes.size()];
            int index = 0;
            while (it.hasNext())
            {
                msgTypeArray[index++] = it.next();
            }

            pendingMsgTypes.clear();
        }

        // 调用同步发起接口
        TaskSdkManager.getInstance().getSettingDao().startPullSync(msgTypeArray);
    }

    /**
     * Collects getLocalID from each item in list order; a null or empty list gives an empty array,
     * never null.
     */
    public static String[] getLocalIds(List<? extends ILocal> localList)
    {
        if (CollectionUtils.isEmpty(localList))
        {
            return new String[0];
        }

        String[] idArray = new String[localList.size()];
        int index = 0;
        for (ILocal local : localList)
        {
            idArray[index++] = local.getLocalID();
        }

        return idArray;
    }
}
