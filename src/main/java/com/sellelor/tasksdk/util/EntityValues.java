/*
 * Converts the SDK's entity objects to Android ContentValues rows and back, and translates between
 * local internal ids and uids. For each entity type a plain builder fills the data columns, and a
 * WithUid or WithId variant calls it and adds the internal_id column, plus a uid column for
 * uid-keyed types. Most uid variants write the uid they choose back into the entity, so the object
 * and the row it yields carry the same uid. toContentValues, toContentValuesWithUid and
 * dispatchContentValues pick a builder by the entity's runtime class and return null for any other
 * object. internalIdOf, uidOf and replaceMemberIds reach the database through DatabaseHelper's
 * DAOs.
 */
package com.sellelor.tasksdk.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellelor.base.log.AppLog;
import android.text.TextUtils;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringHasher;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao.EntityDao;
import com.sellelor.tasksdk.core.dao.InternalDao;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MemTopInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.SmartManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TagInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskAttentionInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskRelevanceInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskSourceInternal;
import com.sellelor.tasksdk.core.entity.internal.USetInternal;

import java.util.Random;

public class EntityValues {
    private static final String TAG = "EntityValues";

    /**
     * One shared generator supplies the 0–999 offset in generateInternalId; it is only used inside
     * that synchronized method, so calls on it never overlap.
     */
    private static Random random = new Random();

    // 本地生成的临时id为负数
    private static long lastInternalId;

    /**
     * Synchronized on the class so two threads cannot both read the same lastInternalId and hand
     * out equal ids; the read, compare and store on the static field must happen as one step.
     */
    public static synchronized long generateInternalId() {
        // Local temporary ids are always negative, so they cannot equal a positive id. The value
        // lies between -(now + 999) and -now; for example, now = 1700000000000 and nextInt = 42
        // gives -1700000000042. The random offset alone could give two rows made within a second
        // the same id (and a row saved with CONFLICT_REPLACE would take the other's place), so an
        // id is always below the one before.
        long id = -System.currentTimeMillis() - random.nextInt(1000);
        // The first call finds lastInternalId at 0, so any negative candidate is taken. Later, if
        // the last id was -1700000000500 and the candidate is -1700000000042, the candidate is not
        // lower, so the result is -1700000000501. This keeps every returned id strictly below all
        // earlier ones for the life of the process.
        lastInternalId = id < lastInternalId ? id : lastInternalId - 1;
        return lastInternalId;
    }

    /**
     * Source of the uid stored by every WithUid builder except where the caller supplies one
     * (manifest) or the entity already has one (notify).
     */
    public static String generateUid() {
        return StringHasher.newUid();
    }

    // Member 基本信息字段
    public static final String[] memberColumns = new String[] {
            "user_id",
            "user_account",
            "user_name",
            "name_pinyin",
            "avatar_url",
            "email",
            "mobile",
            "site_id",
            "custom_code",
            "dept_name",
            "position"
    };

    /**
     * The cursor must already be positioned on a row and must have been queried with memberColumns
     * as its projection, because values are read by position, not by name. Adding or reordering a
     * column means changing memberColumns, this method and memberValues together, or fields will
     * silently receive the wrong column.
     */
    public static Member memberFromCursor(Cursor c) {
        Member member = new Member();

        // 列顺序与 memberColumns 一致
        member.userId = c.getLong(0);
        member.userAccount = c.getString(1);
        member.userName = c.getString(2);
        member.namePinyin = c.getString(3);
        member.avatarUrl = c.getString(4);
        member.email = c.getString(5);
        member.mobile = c.getString(6);
        // site_id is read as an int, while user_id at index 0 is read as a long.
        member.siteId = c.getInt(7);
        member.customCode = c.getString(8);
        member.deptName = c.getString(9);
        member.position = c.getString(10);

        return member;
    }

    /**
     * Fills only the data columns; internal_id and uid are left out, so an update built from these
     * values never changes the row's identity columns, and an insert from them gets whatever
     * defaults the table gives those columns.
     */
    public static ContentValues manifestValues(ManifestInternal mf) {
        ContentValues values = new ContentValues();

        values.put("mf_name", mf.mfName);
        values.put("action_type", mf.action);
        values.put("is_shared", mf.isShared);
        values.put("create_time", mf.createTime);
        values.put("site_id", mf.siteId);
        values.put("mf_type", mf.mfType);
        values.put("relation_type", mf.relationType);
        values.put("sync_state", mf.syncState);
        values.put("is_system_default", mf.isSystemDefault);
        values.put("creator_id", mf.creatorId);
        values.put("manager_id", mf.managerId);
        values.put("task_order_by", mf.taskOrderBy);
        values.put("complete_count", mf.completeCount);
        values.put("is_archived", mf.isArchived);
        values.put("is_used", mf.isUsed);
        values.put("update_time", mf.updateTime);
        values.put("is_deleted", mf.isDeleted);

        return values;
    }

    /**
     * The only builder that accepts a uid from the caller. A non-null uid is kept; with null a new
     * one is generated. Either way it is stored in mf.uid before being put in the row, so the
     * caller can read the chosen uid from the entity afterwards.
     */
    public static ContentValues manifestValuesWithUid(ManifestInternal mf, String uid) {
        ContentValues values = manifestValues(mf);

        if (uid != null) {
            mf.uid = uid;
        } else {
            mf.uid = generateUid();
        }
        // Logs the uid that ends up in both the entity and the row.
        AppLog.debug(TAG, "mf.uid =" + mf.uid);
        // internal_id is copied from the entity as is; nothing here assigns it, so the caller must
        // set mf.internalId before this call.
        values.put("internal_id", mf.internalId);
        values.put("uid", mf.uid);

        return values;
    }

    /**
     * The entity's mfName, mfType and mfAvatar fields map to the smf_ prefixed columns of the
     * smart-manifest table.
     */
    public static ContentValues smartManifestValues(SmartManifestInternal sf) {
        ContentValues values = new ContentValues();

        values.put("smf_name", sf.mfName);
        values.put("action_type", sf.action);
        values.put("filter_rule", sf.filterRule);
        values.put("create_time", sf.createTime);
        values.put("site_id", sf.siteId);
        values.put("smf_type", sf.mfType);
        values.put("version", sf.version);
        values.put("sync_state", sf.syncState);
        values.put("is_system_default", sf.isSystemDefault);
        values.put("creator_id", sf.creatorId);
        values.put("update_time", sf.updateTime);
        values.put("is_deleted", sf.isDeleted);
        values.put("can_create_task", sf.canCreateTask);
        values.put("can_show_complete", sf.canShowComplete);
        // Long.valueOf picks the put(String, Long) overload, so order_num is stored as a 64-bit
        // integer.
        values.put("order_num", Long.valueOf(sf.orderNum));
        values.put("smf_avatar", sf.mfAvatar);

        return values;
    }

    /**
     * Unlike manifestValuesWithUid, this always generates a new uid and overwrites sf.uid, so
     * calling it twice on one entity yields two different uids.
     */
    public static ContentValues smartManifestValuesWithUid(SmartManifestInternal sf) {
        ContentValues values = smartManifestValues(sf);

        sf.uid = generateUid();
        values.put("internal_id", sf.internalId);
        values.put("uid", sf.uid);

        return values;
    }

    /**
     * Builds a tag row without identity columns; frequency is stored through the Long overload.
     */
    public static ContentValues tagValues(TagInternal tag) {
        ContentValues values = new ContentValues();

        values.put("tag_name", tag.tagName);
        values.put("frequency", Long.valueOf(tag.frequency));
        values.put("action_type", tag.action);
        values.put("site_id", tag.siteId);
        values.put("sync_state", tag.syncState);
        values.put("update_time", tag.updateTime);

        return values;
    }

    /**
     * Always replaces tag.uid with a new uid; internalId comes from the entity unchanged.
     */
    public static ContentValues tagValuesWithUid(TagInternal tag) {
        ContentValues values = tagValues(tag);

        tag.uid = generateUid();
        values.put("internal_id", tag.internalId);
        values.put("uid", tag.uid);

        return values;
    }

    /**
     * Several columns are renamed from the entity fields: executorId to executor_id,
     * completeUserId to complete_uid, completePercent to complete_pct and deadline to end_time.
     */
    public static ContentValues taskValues(TaskInternal task) {
        ContentValues values = new ContentValues();

        values.put("task_name", task.taskName);
        values.put("action_type", task.action);
        values.put("executor_id", Long.valueOf(task.executorId));
        values.put("create_time", task.createTime);
        values.put("site_id", task.siteId);
        values.put("is_star", task.isStar);
        values.put("sync_state", task.syncState);
        values.put("is_complete", task.isComplete);
        values.put("is_archived", task.isArchived);
        values.put("creator_id", task.creatorId);
        values.put("update_time", task.updateTime);
        values.put("is_deleted", task.isDeleted);
        values.put("complete_time", task.completeTime);
        values.put("complete_uid", Long.valueOf(task.completeUserId));
        values.put("complete_pct", task.completePercent);
        values.put("order_num", Long.valueOf(task.orderNum));
        values.put("task_desc", task.taskDesc);
        values.put("is_exist_comment", task.isExistComment);
        values.put("is_exist_attach", task.isExistAttach);
        values.put("end_time", Long.valueOf(task.deadline));
        // mf_id holds the task's internal manifest id (internalMfId), not the manifest's uid;
        // uidOf converts it when a uid is needed.
        values.put("mf_id", Long.valueOf(task.internalMfId));
        values.put("no_send_msg", task.noSendMsg);

        return values;
    }

    /**
     * Assigns a fresh uid to the task on every call and writes it into the entity before it goes
     * into the row.
     */
    public static ContentValues taskValuesWithUid(TaskInternal task) {
        ContentValues values = taskValues(task);

        task.uid = generateUid();
        values.put("internal_id", task.internalId);
        values.put("uid", task.uid);

        return values;
    }

    /**
     * The parent task is linked through task_id, taken from internalTaskId, so the sub-task row
     * refers to the task by internal id.
     */
    public static ContentValues subTaskValues(SubTaskInternal subTask) {
        ContentValues values = new ContentValues();

        values.put("subtask_name", subTask.subtaskName);
        values.put("action_type", subTask.action);
        values.put("task_id", Long.valueOf(subTask.internalTaskId));
        values.put("executor_id", Long.valueOf(subTask.executorId));
        values.put("end_time", Long.valueOf(subTask.deadline));
        values.put("create_time", subTask.createTime);
        values.put("complete_time", subTask.completeTime);
        values.put("sync_state", subTask.syncState);
        values.put("is_complete", subTask.isComplete);
        values.put("update_time", subTask.updateTime);
        values.put("is_deleted", subTask.isDeleted);
        values.put("no_send_msg", subTask.noSendMsg);

        return values;
    }

    /**
     * Always generates a new uid for the sub-task; the internal id must already be set on the
     * entity.
     */
    public static ContentValues subTaskValuesWithUid(SubTaskInternal subTask) {
        ContentValues values = subTaskValues(subTask);

        subTask.uid = generateUid();
        values.put("internal_id", subTask.internalId);
        values.put("uid", subTask.uid);

        return values;
    }

    /**
     * A relation row links a source task and manifest (from_tid, from_mf_id) to a target task and
     * manifest (to_tid, to_mf_id); each id is stored through the Long overload.
     */
    public static ContentValues taskRelevanceValues(TaskRelevanceInternal trevBean) {
        ContentValues values = new ContentValues();
        values.put("action_type", trevBean.action);
        values.put("sync_state", trevBean.syncState);
        values.put("from_data_type", trevBean.fromDataType);
        values.put("from_tid", Long.valueOf(trevBean.fromTaskId));
        values.put("from_mf_id", Long.valueOf(trevBean.fromMfId));
        values.put("to_tid", Long.valueOf(trevBean.toTaskId));
        values.put("to_mf_id", Long.valueOf(trevBean.toMfId));
        values.put("is_deleted", trevBean.isDeleted);
        values.put("relation_type", trevBean.relationType);
        values.put("no_send_msg", trevBean.noSendMsg);
        values.put("create_time", trevBean.createTime);
        values.put("update_time", trevBean.updateTime);
        return values;
    }

    /**
     * Overwrites trevBean.uid with a new uid each call, then adds it and the entity's internal id.
     */
    public static ContentValues taskRelevanceValuesWithUid(TaskRelevanceInternal trevBean) {
        ContentValues values = taskRelevanceValues(trevBean);
        trevBean.uid = generateUid();
        values.put("internal_id", trevBean.internalId);
        values.put("uid", trevBean.uid);
        return values;
    }

    /**
     * Inbox rule row; from_manager_id and target_folder_id are stored through the Long overload.
     */
    public static ContentValues inboxRuleValues(InboxRuleInternal inboxRuleBean) {
        ContentValues values = new ContentValues();
        values.put("action_type", inboxRuleBean.action);
        values.put("sync_state", inboxRuleBean.syncState);
        values.put("from_manager_id", Long.valueOf(inboxRuleBean.fromManagerId));
        values.put("target_folder_id", Long.valueOf(inboxRuleBean.targetFolderId));
        values.put("creator_id", inboxRuleBean.creatorId);
        values.put("is_apply_now", inboxRuleBean.isApplyNow);
        values.put("is_deleted", inboxRuleBean.isDeleted);
        values.put("no_send_msg", inboxRuleBean.noSendMsg);
        values.put("create_time", inboxRuleBean.createTime);
        values.put("update_time", inboxRuleBean.updateTime);
        return values;
    }

    /**
     * Gives the rule a new uid on every call and stores it back on the entity.
     */
    public static ContentValues inboxRuleValuesWithUid(InboxRuleInternal inboxRuleBean) {
        ContentValues values = inboxRuleValues(inboxRuleBean);
        inboxRuleBean.uid = generateUid();
        values.put("internal_id", inboxRuleBean.internalId);
        values.put("uid", inboxRuleBean.uid);
        return values;
    }

    /**
     * Row linking a manifest to a third-party item through mf_id, third_id, third_type and
     * third_manager_id.
     */
    public static ContentValues mfThirdValues(MfThirdInternal mfThirdBean) {
        ContentValues values = new ContentValues();
        values.put("mf_id", Long.valueOf(mfThirdBean.mfId));
        values.put("third_id", Long.valueOf(mfThirdBean.thirdId));
        values.put("third_type", Long.valueOf(mfThirdBean.thirdType));
        values.put("third_manager_id", Long.valueOf(mfThirdBean.thirdManagerId));
        // The third-party start time is kept in the generic ext_data1 column.
        values.put("ext_data1", Long.valueOf(mfThirdBean.thirdStartTime));
        values.put("is_deleted", mfThirdBean.isDeleted);
        values.put("update_time", mfThirdBean.updateTime);
        values.put("no_send_msg", mfThirdBean.noSendMsg);
        values.put("action_type", mfThirdBean.action);
        values.put("sync_state", mfThirdBean.syncState);
        return values;
    }

    /**
     * Always replaces the uid of the third-party link with a fresh one.
     */
    public static ContentValues mfThirdValuesWithUid(MfThirdInternal mfThirdBean) {
        ContentValues values = mfThirdValues(mfThirdBean);
        mfThirdBean.uid = generateUid();
        values.put("internal_id", mfThirdBean.internalId);
        values.put("uid", mfThirdBean.uid);
        return values;
    }

    /**
     * Row recording where a task came from: task_id and mf_id plus source_id and source_type.
     */
    public static ContentValues taskSourceValues(TaskSourceInternal taskSourceBean) {
        ContentValues values = new ContentValues();
        values.put("task_id", Long.valueOf(taskSourceBean.taskId));
        values.put("mf_id", Long.valueOf(taskSourceBean.mfId));
        values.put("source_id", Long.valueOf(taskSourceBean.sourceId));
        values.put("source_type", Long.valueOf(taskSourceBean.sourceType));
        values.put("is_deleted", taskSourceBean.isDeleted);
        values.put("update_time", taskSourceBean.updateTime);
        values.put("no_send_msg", taskSourceBean.noSendMsg);
        values.put("action_type", taskSourceBean.action);
        values.put("sync_state", taskSourceBean.syncState);
        return values;
    }

    /**
     * Always assigns a new uid to the task-source entity before putting it in the row.
     */
    public static ContentValues taskSourceValuesWithUid(TaskSourceInternal taskSourceBean) {
        ContentValues values = taskSourceValues(taskSourceBean);
        taskSourceBean.uid = generateUid();
        values.put("internal_id", taskSourceBean.internalId);
        values.put("uid", taskSourceBean.uid);
        return values;
    }

    /**
     * Attachment row; the owning task is linked through task_id from internalTaskId, and is_temp
     * is copied from the entity.
     */
    public static ContentValues attachValues(AttachInternal att) {
        ContentValues values = new ContentValues();

        values.put("file_name", att.fileName);
        values.put("file_thumb", att.fileThumb);
        values.put("file_size", Long.valueOf(att.fileSize));
        values.put("file_type", att.fileType);
        values.put("file_duration", att.fileDuration);
        values.put("file_url", att.fileUrl);
        values.put("file_suffix", att.fileSuffix);
        values.put("file_owner", Long.valueOf(att.fileOwner));
        values.put("task_id", Long.valueOf(att.internalTaskId));
        values.put("create_time", att.createTime);
        values.put("sync_state", att.syncState);
        values.put("action_type", att.action);
        values.put("update_time", att.updateTime);
        values.put("is_deleted", att.isDeleted);
        values.put("is_temp", att.isTemp);

        return values;
    }

    /**
     * Always assigns a new uid to the attachment and writes it back to the entity.
     */
    public static ContentValues attachValuesWithUid(AttachInternal att) {
        ContentValues values = attachValues(att);

        att.uid = generateUid();
        values.put("internal_id", att.internalId);
        values.put("uid", att.uid);

        return values;
    }

    /**
     * Member-of-manifest row; both mf_id and folder_id use internal ids (internalMfId,
     * internalFolderId), and the new_flag column takes isNewFlag.
     */
    public static ContentValues mfMemValues(MfMemInternal mfMem) {
        ContentValues values = new ContentValues();
        values.put("mf_id", Long.valueOf(mfMem.internalMfId));
        values.put("action_type", mfMem.action);
        values.put("member_id", Long.valueOf(mfMem.memberId));
        values.put("mem_state", mfMem.memState);
        values.put("folder_id", Long.valueOf(mfMem.internalFolderId));
        values.put("sync_state", mfMem.syncState);
        values.put("is_disturb", mfMem.isDisturb);
        values.put("update_time", mfMem.updateTime);
        values.put("is_deleted", mfMem.isDeleted);
        values.put("order_num", Long.valueOf(mfMem.orderNum));
        values.put("new_flag", mfMem.isNewFlag);
        return values;
    }

    /**
     * This type has no uid column: internal_id comes from the entity's own mfMemId field, and
     * nothing is generated here.
     */
    public static ContentValues mfMemValuesWithId(MfMemInternal mfMem) {
        ContentValues values = mfMemValues(mfMem);
        values.put("internal_id", Long.valueOf(mfMem.mfMemId));

        return values;
    }

    /**
     * Folder row; folder_type and order_num go through the Long overload, and isDefault fills
     * is_system_default.
     */
    public static ContentValues folderValues(FolderInternal uf) {
        ContentValues values = new ContentValues();

        values.put("folder_name", uf.folderName);
        values.put("folder_type", Long.valueOf(uf.folderType));
        values.put("creator_id", uf.creatorId);
        values.put("is_system_default", uf.isDefault);
        values.put("is_deleted", uf.isDeleted);
        values.put("create_time", uf.createTime);
        values.put("update_time", uf.updateTime);
        values.put("action_type", uf.action);
        values.put("sync_state", uf.syncState);
        values.put("site_id", uf.siteId);
        values.put("order_num", Long.valueOf(uf.orderNum));
        return values;
    }

    /**
     * Always gives the folder a new uid, stored on the entity and in the row.
     */
    public static ContentValues folderValuesWithUid(FolderInternal uf) {
        ContentValues values = folderValues(uf);

        uf.uid = generateUid();
        values.put("internal_id", uf.internalId);
        values.put("uid", uf.uid);

        return values;
    }

    /**
     * data_id holds the internal task id and mf_id the internal manifest id of the notice.
     */
    public static ContentValues notifyValues(NotifyInternal notice) {
        ContentValues values = new ContentValues();

        values.put("data_id", Long.valueOf(notice.internalTaskId));
        values.put("data_type", notice.dataType);
        values.put("data_sub_id", Long.valueOf(notice.dataSubId));
        values.put("data_sub_type", notice.dataSubType);
        // The action column gets dataAction, a different value from action_type below, which comes
        // from getAction().
        values.put("action", notice.dataAction);
        values.put("msg_type", notice.msgType);
        values.put("data_content", notice.dataContent);
        values.put("operate_user_id", Long.valueOf(notice.operateUserId));
        values.put("operate_user_name", notice.operateUserName);
        values.put("mf_id", Long.valueOf(notice.internalMfId));
        values.put("conv_id", Long.valueOf(notice.convId));
        values.put("msg_state", notice.msgState);
        // A negative unreadCount leaves unread_count out of the values, so an update keeps the
        // stored count and an insert falls back to the column default; 0 or more is written as
        // given.
        if (notice.unreadCount >= 0) {
            values.put("unread_count", notice.unreadCount);
        }
        values.put("create_time", notice.createTime);
        values.put("sync_state", notice.syncState);
        values.put("action_type", notice.getAction());
        values.put("update_time", notice.updateTime);
        values.put("is_deleted", notice.isDeleted);

        return values;
    }

    /**
     * Unlike the other uid builders, an existing non-empty uid is kept; only a null or empty uid
     * is replaced by a new one, so calling this twice leaves the uid unchanged.
     */
    public static ContentValues notifyValuesWithUid(NotifyInternal notice) {
        ContentValues values = notifyValues(notice);

        notice.uid = TextUtils.isEmpty(notice.uid) ? generateUid() : notice.uid;
        values.put("internal_id", notice.internalId);
        values.put("uid", notice.uid);

        return values;
    }

    /**
     * Column order and names mirror memberColumns, which memberFromCursor reads back by position.
     */
    public static ContentValues memberValues(Member member) {
        ContentValues values = new ContentValues();

        values.put("user_id", Long.valueOf(member.userId));
        values.put("user_account", member.userAccount);
        values.put("user_name", member.userName);
        values.put("name_pinyin", member.namePinyin);
        values.put("avatar_url", member.avatarUrl);
        values.put("email", member.email);
        values.put("mobile", member.mobile);
        values.put("site_id", member.siteId);
        values.put("custom_code", member.customCode);
        values.put("dept_name", member.deptName);
        values.put("position", member.position);

        return values;
    }

    /**
     * Returns the same values as memberValues; members have no internal_id or uid, so the uid
     * dispatch uses this plain form.
     */
    public static ContentValues memberValuesCopy(Member member) {
        return memberValues(member);
    }

    /**
     * User setting row keyed by user_id, category and key_name; key_value and value_type are
     * copied as given.
     */
    public static ContentValues uSetValues(USetInternal uset) {
        ContentValues values = new ContentValues();

        values.put("user_id", Long.valueOf(uset.userId));
        values.put("category", uset.category);
        values.put("key_name", uset.keyName);
        values.put("key_value", uset.keyValue);
        values.put("value_type", uset.valueType);
        values.put("update_time", uset.updateTime);
        values.put("action_type", uset.action);
        values.put("sync_state", uset.syncState);

        return values;
    }

    /**
     * Only an internal id of 0 counts as unset: it is replaced by a new negative id from
     * generateInternalId and saved on the entity, so later calls reuse that same id. Any other
     * value, positive or negative, is kept.
     */
    public static ContentValues uSetValuesWithId(USetInternal uset) {
        ContentValues values = uSetValues(uset);

        if (uset.internalId == 0L) {
            uset.internalId = generateInternalId();
        }
        values.put("internal_id", uset.internalId);

        return values;
    }

    /**
     * Row pairing a user with a member (user_id, member_id) plus sync and deletion state.
     */
    public static ContentValues memTopValues(MemTopInternal mt) {
        ContentValues values = new ContentValues();

        values.put("user_id", Long.valueOf(mt.userId));
        values.put("action_type", mt.action);
        values.put("member_id", Long.valueOf(mt.memberId));
        values.put("sync_state", mt.syncState);
        values.put("update_time", mt.updateTime);
        values.put("is_deleted", mt.isDeleted);

        return values;
    }

    /**
     * internal_id comes from the entity's mtId field; no uid column and no generated id.
     */
    public static ContentValues memTopValuesWithId(MemTopInternal mt) {
        ContentValues values = memTopValues(mt);

        values.put("internal_id", Long.valueOf(mt.mtId));

        return values;
    }

    /**
     * Attention row linking a task (task_id from internalTaskId) to a member.
     */
    public static ContentValues taskAttentionValues(TaskAttentionInternal ta) {
        ContentValues values = new ContentValues();

        values.put("task_id", Long.valueOf(ta.internalTaskId));
        values.put("action_type", ta.action);
        values.put("member_id", Long.valueOf(ta.memberId));
        values.put("sync_state", ta.syncState);
        values.put("update_time", ta.updateTime);
        values.put("is_deleted", ta.isDeleted);
        values.put("no_send_msg", ta.noSendMsg);

        return values;
    }

    /**
     * internal_id comes from the entity's ttId field; nothing is generated here.
     */
    public static ContentValues taskAttentionValuesWithId(TaskAttentionInternal ta) {
        ContentValues values = taskAttentionValues(ta);

        values.put("internal_id", Long.valueOf(ta.ttId));

        return values;
    }

    // generate ContentValues from entity
    public static ContentValues toContentValues(Object entity) {
        // Passes a null uid, so a ManifestInternal gets a newly generated uid; other types behave
        // exactly as in toContentValuesWithUid.
        return dispatchContentValuesWithUid(entity, null);
    }

    /**
     * The uid argument only matters for ManifestInternal; every other type ignores it and follows
     * its own builder's uid rule.
     */
    public static ContentValues toContentValuesWithUid(Object entity, String uid) {
        return dispatchContentValuesWithUid(entity, uid);
    }

    /**
     * Tries each supported class in turn and returns the first matching builder's result. A null
     * entity matches no instanceof test and falls through to null.
     */
    private static ContentValues dispatchContentValuesWithUid(Object entity, String uid) {
        if (entity instanceof TaskInternal) {
            return taskValuesWithUid((TaskInternal) entity);
        }
        if (entity instanceof ManifestInternal) {
            return manifestValuesWithUid((ManifestInternal) entity, uid);
        }
        if (entity instanceof SubTaskInternal) {
            return subTaskValuesWithUid((SubTaskInternal) entity);
        }
        if (entity instanceof NotifyInternal) {
            return notifyValuesWithUid((NotifyInternal) entity);
        }
        if (entity instanceof AttachInternal) {
            return attachValuesWithUid((AttachInternal) entity);
        }
        if (entity instanceof SmartManifestInternal) {
            return smartManifestValuesWithUid((SmartManifestInternal) entity);
        }
        if (entity instanceof TagInternal) {
            return tagValuesWithUid((TagInternal) entity);
        }
        if (entity instanceof MfMemInternal) {
            return mfMemValuesWithId((MfMemInternal) entity);
        }
        if (entity instanceof FolderInternal) {
            return folderValuesWithUid((FolderInternal) entity);
        }
        if (entity instanceof USetInternal) {
            return uSetValuesWithId((USetInternal) entity);
        }
        if (entity instanceof Member) {
            return memberValuesCopy((Member) entity);
        }
        if (entity instanceof MemTopInternal) {
            return memTopValuesWithId((MemTopInternal) entity);
        }
        if (entity instanceof TaskAttentionInternal) {
            return taskAttentionValuesWithId((TaskAttentionInternal) entity);
        }
        if (entity instanceof TaskRelevanceInternal) {
            return taskRelevanceValuesWithUid((TaskRelevanceInternal) entity);
        }
        if (entity instanceof InboxRuleInternal) {
            return inboxRuleValuesWithUid((InboxRuleInternal) entity);
        }
        if (entity instanceof MfThirdInternal) {
            return mfThirdValuesWithUid((MfThirdInternal) entity);
        }
        if (entity instanceof TaskSourceInternal) {
            return taskSourceValuesWithUid((TaskSourceInternal) entity);
        }
        // Reached for any unsupported type or null; callers must check for a null result before
        // using it.
        return null;
    }

    /**
     * Same type checks as the uid dispatcher but calls the plain builders, so the result never
     * contains internal_id or uid, except for Member, whose builder has neither in either case.
     */
    public static ContentValues dispatchContentValues(Object entity) {
        if (entity instanceof TaskInternal) {
            return taskValues((TaskInternal) entity);
        }
        if (entity instanceof ManifestInternal) {
            return manifestValues((ManifestInternal) entity);
        }
        if (entity instanceof SubTaskInternal) {
            return subTaskValues((SubTaskInternal) entity);
        }
        if (entity instanceof NotifyInternal) {
            return notifyValues((NotifyInternal) entity);
        }
        if (entity instanceof AttachInternal) {
            return attachValues((AttachInternal) entity);
        }
        if (entity instanceof SmartManifestInternal) {
            return smartManifestValues((SmartManifestInternal) entity);
        }
        if (entity instanceof TagInternal) {
            return tagValues((TagInternal) entity);
        }
        if (entity instanceof MfMemInternal) {
            return mfMemValues((MfMemInternal) entity);
        }
        if (entity instanceof FolderInternal) {
            return folderValues((FolderInternal) entity);
        }
        if (entity instanceof USetInternal) {
            return uSetValues((USetInternal) entity);
        }
        if (entity instanceof Member) {
            return memberValues((Member) entity);
        }
        if (entity instanceof MemTopInternal) {
            return memTopValues((MemTopInternal) entity);
        }
        if (entity instanceof TaskAttentionInternal) {
            return taskAttentionValues((TaskAttentionInternal) entity);
        }
        if (entity instanceof TaskRelevanceInternal) {
            return taskRelevanceValues((TaskRelevanceInternal) entity);
        }
        if (entity instanceof InboxRuleInternal) {
            return inboxRuleValues((InboxRuleInternal) entity);
        }
        if (entity instanceof MfThirdInternal) {
            return mfThirdValues((MfThirdInternal) entity);
        }
        if (entity instanceof TaskSourceInternal) {
            return taskSourceValues((TaskSourceInternal) entity);
        }
        // Returns null for unsupported types or a null entity.
        return null;
    }

    /**
     * 根据uid获取对应的internalId
     *
     * @return internalId, 0表示查询失败
     */
    public static long internalIdOf(String uid, byte dataType) {
        // A uid that SyncScheduler.isDigitsId accepts is parsed straight to a number without a
        // database lookup; if parsing fails, parseLongOrDefault gives 0, the same value used below
        // to signal failure.
        if (SyncScheduler.isDigitsId(uid)) {
            return StringUtils2.parseLongOrDefault(uid, 0L);
        }

        // The DAO is chosen by dataType; only DAOs that are InternalDao can map uids, so any other
        // DAO, or none, leads to 0.
        EntityDao syncDAO = DatabaseHelper.getInstance().getDao(dataType);
        if (!(syncDAO instanceof InternalDao)) {
            AppLog.warn(TAG, "invalid syncDAO by dataType: %d", dataType);
            return 0L;
        }

        // A failed query also yields 0; callers cannot tell an unknown uid from a lookup error by
        // the return value alone.
        ReturnData<Long> ret = ((InternalDao) syncDAO).queryInternalId(uid);
        if (!ret.isOk()) {
            AppLog.warn(TAG, "query internalId for uid[%s] failed", uid);
            return 0;
        }

        // Returns the first value in the result as the internal id.
        return ret.getFirstData();
    }

    /**
     * 根据internalId获取对应的uid
     *
     * @return uid
     */
    public static String uidOf(long internalId, byte dataType) {
        // Zero and negative internal ids return null without a query, so local ids from
        // generateInternalId never map to a uid here.
        if (internalId <= 0) {
            return null;
        }

        // Same DAO choice as internalIdOf; a type whose DAO is not an InternalDao gives null.
        EntityDao syncDAO = DatabaseHelper.getInstance().getDao(dataType);
        if (!(syncDAO instanceof InternalDao)) {
            AppLog.warn(TAG, "invalid syncDAO by dataType: %d", dataType);
            return null;
        }

        // On a failed query the method logs the id and returns null, the same result as the early
        // exits above.
        ReturnData<String> ret = ((InternalDao) syncDAO).queryUid(internalId);
        if (!ret.isOk()) {
            AppLog.warn(TAG, "query uid for internalId[%d] failed", internalId);
            return null;
        }

        return ret.getFirstData();
    }

    /**
     * 仅补全mf_mem中缺失的项目成员（已存在的member会被跳过）
     */
    public static ReturnData<Integer> replaceMemberIds(long mfId, long[] memberIds) {
        long[] realMemberIds;
        // Reads the member ids already stored for the manifest, to filter them out before adding.
        ReturnData<long[]> ret = DatabaseHelper.getInstance().getMfMemRelationDao().getMemberIds(mfId);
        if (ret.isOk()) {
            long[] oldMemberIds = ret.getFirstData();

            // Starts from the full input array and removes each id that is already stored. With
            // stored {1, 2} and input {2, 3}, id 2 is removed and only {3} is passed on to
            // addMembers.
            realMemberIds = memberIds;
            for (long memberId : memberIds) {
                // Each id is tested against the stored list, not against the shrinking array, so
                // duplicates in memberIds are each checked on their own.
                if (LongArrayUtils.containsLong(oldMemberIds, memberId)) {
                    realMemberIds = LongArrayUtils.removeLong(realMemberIds, memberId);
                }
            }
        } else {
            // If the stored ids cannot be read, nothing is filtered and every given id is passed
            // to addMembers, after a warning with the error code.
            realMemberIds = memberIds;
            AppLog.warn(TAG, "not found memberIds by mfId: %d, errCode = %d", mfId, ret.getCode());
        }

        // The add result, success or failure, is returned to the caller as is.
        return DatabaseHelper.getInstance().getMfMemRelationDao().addMembers(mfId, realMemberIds);
    }
}
