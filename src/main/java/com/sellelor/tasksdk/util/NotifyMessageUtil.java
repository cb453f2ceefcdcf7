/*
 * Turns notification records into short, localized display strings, and also provides helpers for
 * notify parsing, content-type codes, member-id grouping, slash-separated id paths and
 * message-state changes. describeNotify picks a describer from dataSubType. Each describer works
 * out an operator name from UserSession's current user and member cache, reads fields from the
 * JSON dataContent through JacksonUtil or JsonUtils, and chooses a string resource from
 * dataAction. Member ids become names through getMemberDisplayName or joinMemberDisplayNames,
 * which use "self" or "you" words relative to the operator and the current user. Every method is
 * static and the class keeps no state of its own; most unrecognized codes are logged and shown as
 * the generic unknown-type description.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.JsonUtils;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.MFNotify;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAttention;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.content.ImageContent;
import com.sellelor.tasksdk.core.entity.content.TextContent;
import com.sellelor.tasksdk.core.entity.content.VideoContent;
import com.sellelor.tasksdk.core.entity.content.VoiceContent;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskAttentionInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 *
 */
public class NotifyMessageUtil {
    /**
     * Tag passed to every AppLog call made by this class.
     */
    private static final String logTag = "j";

    /**
     * 生成消息Description
     *
     * @param notify
     * @return
     */
    public static CharSequence describeNotify(Context context, Notify notify) {
        // A null notify gives an empty string and nothing is logged.
        if (notify == null) {
            return "";
        }
        CharSequence result;
        // Each subtype code hands off to one describer: 5 task, 6 subtask, 16 attention, 7
        // attachment, 18 relevance and 15 message content. Code 11 reads a field directly, and any
        // other code falls to the generic description.
        switch (notify.dataSubType) {
            case 5:
                result = describeTaskNotify(context, notify);
                break;
            case 6:
                result = describeSubTaskNotify(context, notify);
                break;
            case 16:
                result = describeAttentionNotify(context, notify);
                break;
            case 7:
                result = describeAttachNotify(context, notify);
                break;
            case 18:
                result = describeRelevanceNotify(context, notify);
                break;
            case 15:
                result = describeMsgContent(context, notify);
                break;
            case 11:
                // Subtype 11 returns the cmt_content field of dataContent as it stands, with no
                // operator name and no string resource.
                result = JsonUtils.getStringValue(notify.dataContent, "cmt_content");
                break;
            default:
                // An unrecognized subtype is logged with the whole notify, and the user sees the
                // generic unknown-type text.
                AppLog.warn(logTag, "unknown datatype: %d for notify:%s", notify.dataSubType, notify);
                result = context.getString(R.string.ts_msg_unknown_type_desc);
                break;
        }

        return result;
    }

    /**
     * 描述任务变更消息
     *
     * @param notify
     * @return
     */
    private static String describeTaskNotify(Context context, Notify notify) {
        String result;
        String operatorName;
        // Operator name order: the "I" word when the operator is the current user, otherwise the
        // notify's own operateUserName if it is non-empty, otherwise a member-cache lookup by id.
        if (UserSession.getInstance().getUserId() == notify.operateUserId) {
            operatorName = context.getString(R.string.ts_common_i);
        } else {
            if (CollectionUtils.isEmpty(notify.operateUserName)) {
                operatorName = UserSession.getInstance().getMemberName(notify.operateUserId);
            } else {
                operatorName = notify.operateUserName;
            }
        }

        // dataContent is parsed once here, and task is null when parsing fails. Every action
        // branch below therefore guards task or falls back to a default.
        Task task = JacksonUtil.deserialize(notify.dataContent, TaskInternal.class);
        switch (notify.dataAction) {
            case 1:
                // A create message is built by joining fragments: the base create text, then the
                // executor part when executorId > 0, then the deadline part when deadline > 0.
                // With no executor and no deadline, the single-fragment create message is used
                // instead.
                if (task != null && task.executorId > 0) {
                    String executorName = getMemberDisplayName(context, task.executorId, notify.operateUserId);
                    // When the creator assigned the task to themselves, the executor shows as the
                    // self word, e.g. operator 7 and executor 7 give "self" rather than a member
                    // name.
                    boolean isSelfExecutor = (notify.operateUserId == task.executorId);
                    if (isSelfExecutor) {
                        executorName = context.getString(R.string.ts_common_self);
                    }

                    if (task.deadline > 0) {
                        // Deadlines are treated as set only when positive, and are shown only as a
                        // date in yyyy/MM/dd form, without a time.
                        String deadline = DateTimeUtils2.formatDate(task.deadline, "yyyy/MM/dd");
                        result = context.getString(R.string.ts_notify_task_create_basic_msg, operatorName) + context.getString(R.string.ts_notify_task_executor_basic_msg, executorName) + context.getString(R.string
                                .ts_notify_task_deadline_basic_msg, deadline);
                    } else {
                        result = context.getString(R.string.ts_notify_task_create_basic_msg, operatorName) + context.getString(R.string.ts_notify_task_executor_basic_msg, executorName);
                    }
                } else {
                    if (task != null && task.deadline > 0) {
                        String deadline = DateTimeUtils2.formatDate(task.deadline, "yyyy/MM/dd");
                        result = context.getString(R.string.ts_notify_task_create_basic_msg, operatorName) + context.getString(R.string.ts_notify_task_deadline_basic_msg, deadline);
                    } else {
                        result = context.getString(R.string.ts_notify_task_create_msg, operatorName);
                    }
                }
                break;
            case 3:
                // For a rename, the new name comes from the parsed task; if parsing failed, an
                // empty name is inserted into the message.
                String taskName = "";
                if (task != null) {
                    taskName = task.taskName;
                }
                result = context.getString(R.string.ts_notify_task_up_name_msg, operatorName, taskName);
                break;
            case 4:
                result = context.getString(R.string.ts_notify_task_up_desc_msg, operatorName);
                break;
            case 5:
                long deadline = 0;
                if (task != null) {
                    deadline = task.deadline;
                }
                // A deadline of zero or below, or a task that failed to parse, gives the "cancel
                // deadline" message rather than an update.
                if (deadline <= 0) {
                    result = context.getString(R.string.ts_notify_task_cancel_deadline_msg, operatorName);
                } else {
                    String strDeadline = DateTimeUtils2.formatDate(deadline, "yyyy/MM/dd");
                    result = context.getString(R.string.ts_notify_task_up_deadline_msg, operatorName, strDeadline);
                }
                break;
            case 9:
                result = context.getString(R.string.ts_notify_task_complete_msg, operatorName);
                break;
            case 18:
                result = context.getString(R.string.ts_notify_task_undo_complete_msg, operatorName);
                break;
            case 20:
                // If the task cannot be parsed, archived defaults to true, so the delete message
                // is chosen over the recover message.
                boolean archived = (task != null ? task.isArchived : true);
                result = context.getString(archived ? R.string.ts_notify_task_delete_msg : R.string.ts_notify_task_recover_msg, operatorName);
                break;
            case 8:
                // An unparsable task counts as not starred, so the undo-star message is shown.
                boolean isStar = (task != null ? task.isStar : false);
                if (isStar) {
                    result = context.getString(R.string.ts_notify_task_star_msg, operatorName);
                } else {
                    result = context.getString(R.string.ts_notify_task_undo_star_msg, operatorName);
                }
                break;
            case 6:
                // For a move, the target name is read from the mf_name key of the raw JSON rather
                // than from the parsed task.
                String mfName = JsonUtils.getStringValue(notify.dataContent, "mf_name");
                result = context.getString(R.string.ts_notify_task_move_msg, operatorName, mfName);
                break;
            case 11:
                long executorId = (task != null ? task.executorId : 0);
                UserSession.getInstance().getUserId();
                // old_executor_id is read as a string and parsed to a long; a missing or
                // non-numeric value becomes 0, and so does executorId when the task failed to
                // parse.
                long oldExecutorId = StringUtils2.parseLongOrDefault(
                        JsonUtils.getStringValue(notify.dataContent, "old_executor_id"), 0
                );
                String oldExecutorName = getMemberDisplayName(context, oldExecutorId, notify.operateUserId);
                String executorName = getMemberDisplayName(context, executorId, notify.operateUserId);
                AppLog.debug(logTag, "parse executorId: %d, executorName: %s, oldExecutorId: %d, oldExecutorName: %s", executorId, executorName, oldExecutorId, oldExecutorName);
                // No new executor: if the operator was the old executor (e.g. operator 5, old 5)
                // the self-cancel text is used; if the old executor has a name, the cancel text
                // names them; otherwise the generic removal text is used.
                if (executorId <= 0) {
                    if (notify.operateUserId == oldExecutorId) {
                        result = context.getString(R.string.ts_notify_task_self_cancel_executor_msg, operatorName);
                    } else if (!CollectionUtils.isEmpty(oldExecutorName)) {
                        result = context.getString(R.string.ts_notify_task_cancel_executor_msg, operatorName, oldExecutorName);
                    } else {
                        result = context.getString(R.string.ts_notify_task_del_executor_msg, operatorName);
                    }
                } else {
                    // A new executor with no old executor name is a first assignment, which uses
                    // the self form when the operator assigned themselves. When both names exist,
                    // the message shows old and new, e.g. "A changed executor from B to C".
                    if (CollectionUtils.isEmpty(oldExecutorName)) {
                        if (executorId == notify.operateUserId) {
                            result = context.getString(R.string.ts_notify_task_self_up_executor_msg, operatorName);
                        } else {
                            result = context.getString(R.string.ts_notify_task_set_executor_msg, operatorName, executorName);
                        }
                    } else {
                        result = context.getString(R.string.ts_notify_task_up_executor_msg, operatorName, oldExecutorName, executorName);
                    }
                }
                break;
            default:
                // An unknown action is logged and shown with the generic description.
                AppLog.warn(logTag, "unknown action: %d, will show as update", notify.dataAction);
                result = context.getString(R.string.ts_msg_unknown_type_desc);
                break;
        }
        return result;
    }

    /**
     * 描述子任务变更消息
     *
     * @param notify
     * @return
     */
    private static String describeSubTaskNotify(Context context, Notify notify) {
        String result;
        // Unlike the task describer, this only consults the member cache, so operatorName stays ""
        // for another user who is not cached; operateUserName on the notify is not used here.
        Member operatorMember = UserSession.getInstance().getMember(notify.operateUserId);
        String operatorName = "";
        if (UserSession.getInstance().getUserId() == notify.operateUserId) {
            operatorName = context.getString(R.string.ts_common_i);
        } else {
            if (operatorMember != null) {
                operatorName = operatorMember.userName;
            }
        }

        SubTask subTask = JacksonUtil.deserialize(notify.dataContent, SubTaskInternal.class);
        // A subtask that fails to parse ends here with the generic description, whatever the
        // action is.
        if (subTask == null) {
            return context.getString(R.string.ts_msg_unknown_type_desc);
        }
        String subTaskName = subTask.subtaskName;
        // A null name becomes a single space, and names longer than 10 characters are cut to their
        // first 10 plus "...". For example, a 14-character name shows as 10 characters followed by
        // "...".
        if (subTaskName == null) {
            subTaskName = " ";
        } else {
            if (subTaskName.length() > 10) {
                subTaskName = subTaskName.substring(0, 10) + "...";
            }
        }
        switch (notify.dataAction) {
            case 1:
                // Built from the same fragments as the task create message, but starting with the
                // subtask create text that includes the shortened subtask name.
                if (subTask.executorId > 0) {
                    String executorName = getMemberDisplayName(context, subTask.executorId, notify.operateUserId);
                    boolean isSelfExecutor = (notify.operateUserId == subTask.executorId);
                    if (isSelfExecutor) {
                        executorName = context.getString(R.string.ts_common_self);
                    }

                    if (subTask.deadline > 0) {
                        String deadline = DateTimeUtils2.formatDate(subTask.deadline, "yyyy/MM/dd");
                        result = context.getString(R.string.ts_notify_subtask_create_basic_msg, operatorName, subTaskName) + context.getString(R.string.ts_notify_task_executor_basic_msg, executorName)
                                + context.getString(R.string
                                .ts_notify_task_deadline_basic_msg, deadline);
                    } else {
                        result = context.getString(R.string.ts_notify_subtask_create_basic_msg, operatorName, subTaskName) + context.getString(R.string.ts_notify_task_executor_basic_msg, executorName);
                    }
                } else {
                    if (subTask.deadline > 0) {
                        String deadline = DateTimeUtils2.formatDate(subTask.deadline, "yyyy/MM/dd");
                        result = context.getString(R.string.ts_notify_subtask_create_basic_msg, operatorName, subTaskName) + context.getString(R.string.ts_notify_task_deadline_basic_msg, deadline);
                    } else {
                        result = context.getString(R.string.ts_notify_subtask_create_msg, operatorName, subTaskName);
                    }
                }
                break;
            case 3:
                result = context.getString(R.string.ts_notify_subtask_up_name_msg, operatorName, subTaskName);
                break;
            case 5:
                // As for tasks, a deadline of zero or below means it was cleared; otherwise it is
                // formatted as yyyy/MM/dd.
                if (subTask.deadline <= 0) {
                    result = context.getString(R.string.ts_notify_subtask_cancel_deadline_msg, operatorName, subTaskName);
                } else {
                    String deadline = DateTimeUtils2.formatDate(subTask.deadline, "yyyy/MM/dd");
                    result = context.getString(R.string.ts_notify_subtask_up_deadline_msg, operatorName, subTaskName, deadline);
                }
                break;
            case 11:
                long executorId = subTask.executorId;
                // Works like the task executor change, but the resource arguments include the
                // subtask name, and their order differs between messages. For example, cancel
                // takes (operator, old, subtask) while update takes (operator, subtask, old, new).
                long oldExecutorId = StringUtils2.parseLongOrDefault(
                        JsonUtils.getStringValue(
                                notify.dataContent, "old_executor_id"
                        ), 0);
                String oldExecutorName = getMemberDisplayName(context, oldExecutorId, notify.operateUserId);
                String executorName = getMemberDisplayName(context, executorId, notify.operateUserId);
                AppLog.debug(logTag, "parse executorId: %d, executorName: %s, oldExecutorId: %d, oldExecutorName: %s", executorId, executorName, oldExecutorId, oldExecutorName);
                if (executorId <= 0) {
                    if (notify.operateUserId == oldExecutorId) {
                        result = context.getString(R.string.ts_notify_subtask_self_cancel_executor_msg, operatorName, subTaskName);
                    } else if (!CollectionUtils.isEmpty(oldExecutorName)) {
                        result = context.getString(R.string.ts_notify_subtask_cancel_executor_msg, operatorName, oldExecutorName, subTaskName);
                    } else {
                        result = context.getString(R.string.ts_notify_subtask_del_executor_msg, operatorName, subTaskName);
                    }
                } else {
                    if (CollectionUtils.isEmpty(oldExecutorName)) {
                        if (executorId == notify.operateUserId) {
                            result = context.getString(R.string.ts_notify_subtask_self_up_executor_msg, operatorName, subTaskName);
                        } else {
                            result = context.getString(R.string.ts_notify_subtask_set_executor_msg, operatorName, executorName, subTaskName);
                        }
                    } else {
                        result = context.getString(R.string.ts_notify_subtask_up_executor_msg, operatorName, subTaskName, oldExecutorName, executorName);
                    }
                }
                break;
            case 9:
                result = context.getString(R.string.ts_notify_subtask_complete_msg, operatorName, subTaskName);
                break;
            // Action 14 is handled here as a delete message; the task describer has no such case.
            case 14:
                result = context.getString(R.string.ts_notify_subtask_delete_msg, operatorName, subTaskName);
                break;
            case 18:
                result = context.getString(R.string.ts_notify_subtask_undo_complete_msg, operatorName, subTaskName);
                break;
            default:
                AppLog.warn(logTag, "unknown action: %d, will show as update", notify.dataAction);
                result = context.getString(R.string.ts_msg_unknown_type_desc);
                break;
        }
        return result;
    }

    /**
     * 描述关联变更消息
     *
     * @param notify
     * @return
     */
    private static String describeRelevanceNotify(Context context, Notify notify) {
        String result;
        String operatorName;
        // Same operator name order as the task describer: the "I" word, then operateUserName, then
        // the member cache.
        if (UserSession.getInstance().getUserId() == notify.operateUserId) {
            operatorName = context.getString(R.string.ts_common_i);
        } else {
            if (CollectionUtils.isEmpty(notify.operateUserName)) {
                operatorName = UserSession.getInstance().getMemberName(notify.operateUserId);
            } else {
                operatorName = notify.operateUserName;
            }
        }
        switch (notify.dataAction) {
            case 1:
                // All relevance details are read straight from dataContent keys, and the numeric
                // ones are converted with stringToInt and parseLongOrDefault. A missing to_tid
                // becomes 0.
                int data_type = StringUtils2.stringToInt(JsonUtils.getStringValue(notify.dataContent, "from_data_type"));
                String toMfName = JsonUtils.getStringValue(notify.dataContent, "to_mf_name");
                String toTname = JsonUtils.getStringValue(notify.dataContent, "to_tname");
                int relation_type = StringUtils2.stringToInt(JsonUtils.getStringValue(notify.dataContent, "relation_type"));

                long internalDataId = notify.getInternalDataId();
                long toTid = StringUtils2.parseLongOrDefault(JsonUtils.getStringValue(
                        notify.dataContent, "to_tid"), 0);
                // isOldTask is true when the notify's own data id differs from to_tid. For
                // example, internal id 100 with to_tid 100 gives the "new" messages, while
                // internal id 100 with to_tid 200 gives the "old" messages, which name the target.
                boolean isOldTask = (internalDataId != toTid);

                // from_data_type 5 covers task-level links. relation_type 0 selects the relate
                // messages and 1 selects the copy messages; the "old" variants also insert the
                // target mf name.
                if (data_type == 5) {
                    if (relation_type == 0) {
                        // 关联旧任务
                        if (isOldTask) {
                            result = context.getString(R.string.ts_notify_task_relevance_old_msg, operatorName, toMfName);
                        }
                        // 关联新任务
                        else {
                            result = context.getString(R.string.ts_notify_task_relevance_new_msg, operatorName);
                        }
                    } else if (relation_type == 1) {
                        // 复制旧任务
                        if (isOldTask) {
                            result = context.getString(R.string.ts_notify_task_copy_old_msg, operatorName, toMfName);
                        }
                        // 复制新任务
                        else {
                            result = context.getString(R.string.ts_notify_task_copy_new_msg, operatorName);
                        }
                    } else {
                        // An unrecognized relation_type logs the dataAction value, not the
                        // relation type, and falls back to the generic text.
                        AppLog.warn(logTag, "unknown action: %d, will show as update", notify.dataAction);
                        result = context.getString(R.string.ts_msg_unknown_type_desc);
                    }
                } else if (data_type == 6) {
                    // from_data_type 6 builds the "old" messages from the subtask strings, with
                    // the target task name and the mf name. The "new" branches use the same
                    // task-level strings as type 5.
                    if (relation_type == 0) {
                        // 关联旧任务的子任务
                        if (isOldTask) {
                            result = context.getString(R.string.ts_notify_subtask_relevance_old_msg, operatorName, toTname, toMfName);
                        }
                        // 关联新任务的子任务
                        else {
                            result = context.getString(R.string.ts_notify_task_relevance_new_msg, operatorName);
                        }
                    } else if (relation_type == 1) {
                        // 复制旧任务的子任务
                        if (isOldTask) {
                            result = context.getString(R.string.ts_notify_subtask_copy_old_msg, operatorName, toTname, toMfName);
                        }
                        // 复制新任务的子任务
                        else {
                            result = context.getString(R.string.ts_notify_task_copy_new_msg, operatorName);
                        }
                    } else {
                        AppLog.warn(logTag, "unknown action: %d, will show as update", notify.dataAction);
                        result = context.getString(R.string.ts_msg_unknown_type_desc);
                    }
                } else {
                    AppLog.warn(logTag, "unknown action: %d, will show as update", notify.dataAction);
                    result = context.getString(R.string.ts_msg_unknown_type_desc);
                }
                break;
            case 14:
                // A relevance delete shows only the to_tname value and has no operator name.
                String deletedTname = JsonUtils.getStringValue(notify.dataContent, "to_tname");
                result = context.getString(R.string.ts_notify_task_relevance_del_msg, deletedTname);
                break;
            case 9:
                // The complete and uncomplete messages take no format arguments.
                result = context.getString(R.string.ts_notify_task_relevance_complete_msg);
                break;
            case 18:
                result = context.getString(R.string.ts_notify_task_relevance_uncomplete_msg);
                break;
            default:
                AppLog.warn(logTag, "unknown action: %d, will show as update", notify.dataAction);
                result = context.getString(R.string.ts_msg_unknown_type_desc);
                break;
        }
        return result;
    }

    private static String describeAttachNotify(Context context, Notify notify) {
        String result;
        // Attachment operator order: the "I" word, then the cached member's userName, then
        // operateUserName from the notify. This is the reverse of the fallback order in the task
        // describer.
        Member operatorMember = UserSession.getInstance().getMember(notify.operateUserId);
        String operatorName;
        if (UserSession.getInstance().getUserId() == notify.operateUserId) {
            operatorName = context.getString(R.string.ts_common_i);
        } else {
            if (operatorMember != null) {
                operatorName = operatorMember.userName;
            } else {
                operatorName = notify.operateUserName;
            }
        }

        switch (notify.dataAction) {
            case 1:
                // The create message names only the operator, and dataContent is not parsed for
                // this action.
                result = context.getString(R.string.ts_notify_attach_create_msg, operatorName);
                break;
            case 14:
                String fileName = "";
                // Only the delete action parses dataContent. If parsing fails, this is logged and
                // the file name is left as "" in the message.
                AttachInternal attach = JacksonUtil.deserialize(notify.dataContent, AttachInternal.class);
                if (attach == null) {
                    AppLog.warn(logTag, "deserialize data content to attach failed, dataContent: %s", notify.dataContent);
                } else {
                    fileName = attach.fileName;
                }
                result = context.getString(R.string.ts_notify_attach_delete_msg, operatorName, fileName);
                break;
            default:
                AppLog.warn(logTag, "unknown action: %d", notify.dataAction);
                result = context.getString(R.string.ts_msg_unknown_type_desc);
                break;
        }

        return result;
    }

    /**
     * 描述关注消息
     *
     * @param context
     * @param notify
     * @return
     */
    private static String describeAttentionNotify(Context context, Notify notify) {
        String result;
        // As in the subtask describer, operatorName stays "" for another user who is not in the
        // member cache.
        Member operatorMember = UserSession.getInstance().getMember(notify.operateUserId);
        String operatorName = "";
        if (UserSession.getInstance().getUserId() == notify.operateUserId) {
            operatorName = context.getString(R.string.ts_common_i);
        } else {
            if (operatorMember != null) {
                operatorName = operatorMember.userName;
            }
        }

        // The member_ids JSON array is tried first. If it cannot be converted to longs, this is
        // logged at info level and memberIds stays null, which leads to the fallback below.
        Object jsonObj = JsonUtils.getObjectValue(notify.dataContent, "member_ids");
        long[] memberIds = null;
        if (jsonObj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) jsonObj;
            try {
                memberIds = JsonUtils.toLongArray(jsonArray);
            } catch (JSONException e) {
                AppLog.info(logTag, "parse long array from json failed: %s, dataContent: %s", e.getMessage(), notify.dataContent);
            }
        }

        // With no usable id array, the content is read as a single TaskAttentionInternal and its
        // memberId becomes a one-element array. If that also fails, the generic description is
        // returned.
        if (LongArrayUtils.isEmptyLongArray(memberIds)) {
            TaskAttention attention = JacksonUtil.deserialize(notify.dataContent, TaskAttentionInternal.class);
            if (attention == null) {
                return context.getString(R.string.ts_msg_unknown_type_desc);
            }
            memberIds = new long[]{attention.memberId};
        }

        // Names are joined with at most 3 shown, and excludeOperator is true, so the operator
        // stays in the list and is shown as the self word.
        String memberName = joinMemberDisplayNames(context, memberIds, UserSession.getInstance().getUserId(), notify.operateUserId, 3, true);
        switch (notify.dataAction) {
            // Actions 1, 13 and 23 all give the "added attention" text, and 14 and 24 give the
            // "removed" text.
            case 1:
            case 13:
            case 23:
                result = context.getString(R.string.ts_notify_atten_add_msg, operatorName, memberName);
                break;
            case 14:
            case 24:
                result = context.getString(R.string.ts_notify_atten_del_msg, operatorName, memberName);
                break;
            default:
                AppLog.warn(logTag, "unknown action: %d, will show as update", notify.dataAction);
                result = context.getString(R.string.ts_msg_unknown_type_desc);
                break;
        }

        return result;
    }

    /**
     * 描述消息内容
     *
     * @param context
     * @param notify
     * @return
     */
    private static String describeMsgContent(Context context, Notify notify) {
        String desc;
        // msgType codes follow the same numbering as getContentType: 1 text, 2 image, 3 voice, 4
        // video, 5 file. Only text is described from its content; types 2 to 5 show fixed hint
        // strings, and 6 goes to the revocation text.
        switch (notify.msgType) {
            case 1:
                desc = describeTextContent(context, notify);
                break;
            case 2:
                desc = context.getString(R.string.ts_common_image_iv_hint);
                break;
            case 3:
                desc = context.getString(R.string.ts_common_voice_iv_hint);
                break;
            case 4:
                desc = context.getString(R.string.ts_common_video_iv_hint);
                break;
            case 5:
                desc = context.getString(R.string.ts_common_file_iv_hint);
                break;
            case 6:
                desc = describeRevocation(context, notify);
                break;
            default:
                AppLog.warn(logTag, "unknown msgType: %s", notify);
                desc = context.getString(R.string.ts_msg_unknown_type_desc);
                break;
        }

        return desc;
    }

    /**
     * 描述文本消息内容
     *
     * @param context
     * @param notify
     * @return
     */
    private static String describeTextContent(Context context, Notify notify) {
        String desc = "";
        // If the content is not a TextContent, this returns "" rather than the generic
        // description, after logging a warning.
        IContent content = notify.getContent();
        if (!(content instanceof TextContent)) {
            AppLog.warn(logTag, "invalid content for text msgType: %s", notify);
            return "";
        }
        TextContent txtContent = (TextContent) content;
        // Text subtype 1 is plain text, 3 is a hybrid JSON array and 4 is a JSON object whose
        // title is shown. Any other subtype leaves the empty default.
        if (txtContent.type == 1) {
            desc = CollectionUtils.toDisplayText(txtContent.text);
        } else if (txtContent.type == 3) {
            desc = describeHybridContent(context, txtContent.text);
        } else if (txtContent.type == 4) {
            desc = describeHybridTitle(context, txtContent.text);
        }

        return desc;
    }

    /**
     * 描述富文本普通消息
     *
     * @param context
     * @param dataContent
     * @return
     */
    public static String describeHybridContent(Context context, String dataContent) {
        String desc = "";
        try {
            // Expects a JSON array of elements with an int "type". Type 0 holds Base64 text in
            // "value", type 1 adds the image hint, and other types add nothing. For example, a
            // text element followed by an image element gives the decoded text followed by the
            // image hint.
            JSONArray jsonArray = new JSONArray(dataContent);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject elementObject = jsonArray.getJSONObject(i);
                int type = elementObject.getInt("type");
                if (type == 0) {// 文本
                    String value = elementObject.getString("value");
                    byte[] valueByte = Base64.decode(value, Base64.DEFAULT);
                    // The decoded bytes are turned into a String with the platform default
                    // charset.
                    sb.append(new String(valueByte));
                } else if (type == 1) {// 图片
                    sb.append(context.getString(R.string.ts_common_image_iv_hint));
                }
            }

            // desc is assigned only after the whole loop. So if any element throws (bad JSON, a
            // missing key or invalid Base64), the result is "" and the text already appended is
            // dropped.
            desc = sb.toString();
        } catch (Exception ex) {
            AppLog.errorThrowable(logTag, "getDescFromHybirdContent->exception:", ex);
        }

        return desc;
    }

    /**
     * 富文本分享消息
     *
     * @param context
     * @param dataContent
     * @return
     */
    public static String describeHybridTitle(Context context, String dataContent) {
        String desc = "";
        try {
            // Expects a JSON object with a "title" string. Invalid JSON or a missing title is
            // logged and gives "".
            JSONObject jsonObj = new JSONObject(dataContent);
            desc = jsonObj.getString("title");
        } catch (Exception ex) {
            AppLog.errorThrowable(logTag, "getDescFromHybirdContent->exception:", ex);
        }

        return desc;
    }

    /**
     * 描述撤回消息
     *
     * @param context
     * @param notify
     * @return
     */
    private static String describeRevocation(Context context, Notify notify) {
        // Only dataAction 21 is described. Your own revocation uses the "by me" text; anyone
        // else's inserts operateUserName from the notify, without a member-cache lookup.
        if (notify.dataAction == 21) {
            if (notify.isFromMe()) {
                return context.getString(R.string.ts_msg_revocation_by_me_desc);
            }

            return context.getString(R.string.ts_msg_revocation_by_other_desc, notify.operateUserName);
        }

        // Any other action is logged and shows as an empty string.
        AppLog.warn(logTag, "unknown dataAction for notify: %s", notify);

        return "";
    }

    public static String getMemberDisplayName(Context context, long memberId, long operatorId) {
        String name;
        // The operator check comes before the current-user check. So when memberId equals both ids
        // (e.g. 5, 5, with current user 5), the self word is returned rather than the "you" word.
        if (memberId == operatorId) {
            name = context.getString(R.string.ts_common_self);
        } else if (memberId == UserSession.getInstance().getUserId()) {
            name = context.getString(R.string.ts_common_you);
        } else {
            name = UserSession.getInstance().getMemberName(memberId);
        }
        return name;
    }

    /**
     * 判断通知是否由当前用户的当前资源发出
     *
     * @param notifyInternal
     * @return true表示由当前用户的当前资源发出，否则不是
     */
    public static boolean isOwnResourceNotify(NotifyInternal notifyInternal) {
        // A resource id of zero or below is never counted as own, and in that case the current
        // user is not consulted.
        if (notifyInternal.resId <= 0) {
            return false;
        }

        User currentUser = UserSession.getInstance().getUser();
        if (currentUser == null) {
            AppLog.warn(logTag, "not found current user from cache");
            return false;
        }

        // The notify must match both the current user's id and the current resource id. The same
        // user on a different resource gives false.
        if (notifyInternal.operateUserId != currentUser.userId) {
            return false;
        }

        return notifyInternal.resId == currentUser.resourceId;
    }

    /**
     * 解析MF属性的Notify
     *
     * @param json
     * @return
     */
    public static MFNotify parseMFNotify(String json) {
        // Returns null for null, empty or unparsable JSON, so callers must handle a null result.
        if (TextUtils.isEmpty(json)) {
            AppLog.error(logTag, "unexpected notify json is empty");
            return null;
        }

        // A deserialization failure is logged together with the full JSON before returning null.
        NotifyInternal notifyInternal = JacksonUtil.deserialize(json, NotifyInternal.class);
        if (notifyInternal == null) {
            AppLog.error(logTag, "deserialize notify json failed: %s", json);
            return null;
        }
        MFNotify mfNotify = new MFNotify();
        // Only the mf id, name and deleted flag are copied, plus a task name; all other notify
        // fields are dropped.
        mfNotify.mfId = notifyInternal.internalMfId;
        mfNotify.mfName = notifyInternal.mfName;
        mfNotify.mfIsDeleted = notifyInternal.mfIsDeleted;
        // The task name comes from the nested task when it is present. Otherwise a warning is
        // logged and the top-level taskName field is used.
        if (notifyInternal.task != null) {
            mfNotify.taskName = notifyInternal.task.taskName;
        } else {
            AppLog.warn(logTag, "unexpected notify.task null: %s", notifyInternal);

            mfNotify.taskName = notifyInternal.taskName;
        }

        return mfNotify;
    }

    /**
     * 获取类型对应的内容类型
     *
     * @param msgType
     * @return
     */
    public static Class getContentClass(byte msgType) {
        Class<?> clazz;
        // Codes 1 to 5 map to content classes. Any other code, including 6, which getContentType
        // returns for other content, gives null, so callers must handle null.
        switch (msgType) {
            case 1:
                clazz = TextContent.class;
                break;
            case 2:
                clazz = ImageContent.class;
                break;
            case 3:
                clazz = VoiceContent.class;
                break;
            case 4:
                clazz = VideoContent.class;
                break;
            case 5:
                clazz = FileContent.class;
                break;
            default:
                clazz = null;
                break;
        }

        return clazz;
    }

    /**
     * 获取消息类型
     *
     * @param content
     * @return
     */
    public static byte getContentType(IContent content) {
        // The instanceof checks run in a fixed order, and anything that matches none of them,
        // including null, gives code 6.
        if (content instanceof TextContent) {
            return 1;
        } else if (content instanceof ImageContent) {
            return 2;
        } else if (content instanceof VoiceContent) {
            return 3;
        } else if (content instanceof VideoContent) {
            return 4;
        } else if (content instanceof FileContent) {
            return 5;
        } else {
            return 6;
        }
    }

    /**
     * 拉平id列表
     *
     * @param memberIdMap
     * @return
     */
    public static long[] flattenMemberIds(final Map<String, List<Long>> memberIdMap) {
        // A null or empty map gives a new empty array, never null.
        if (CollectionUtils.isEmpty(memberIdMap)) {
            return new long[0];
        }

        List<Long> flattenMemberIdList = new ArrayList<>();
        Collection<List<Long>> valueList = memberIdMap.values();
        // All value lists are joined in the map's iteration order. Ids that appear under several
        // keys are kept as duplicates.
        for (List<Long> memberIdList : valueList) {
            flattenMemberIdList.addAll(memberIdList);
        }

        return StringUtils2.collectionToLongArray(flattenMemberIdList);
    }

    /**
     * 按key把成员列表进行分组
     *
     * @param memberIdMap
     * @param memberList
     * @return
     */
    public static Map<String, List<Member>> groupMembersByKey(final Map<String, List<Long>> memberIdMap, List<Member> memberList) {
        if (CollectionUtils.isEmpty(memberIdMap)) {
            return new HashMap<>(0);
        }

        // The result has the same keys as memberIdMap. Each key gets the members from memberList
        // whose ids are in that key's list, as chosen by MemberDisplayUtil.filterMembersByIds.
        Map<String, List<Member>> memberMap = new HashMap<>(memberIdMap.size());
        Set<String> keySet = memberIdMap.keySet();
        for (String key : keySet) {
            List<Member> filteredMemberList = MemberDisplayUtil.filterMembersByIds(memberList, StringUtils2.collectionToLongArray(memberIdMap.get(key)));
            memberMap.put(key, filteredMemberList);
        }

        return memberMap;
    }

    /**
     * 获取at消息的发送者id
     *
     * @param atMsgList
     * @return
     */
    public static long[] getAtMsgFromIds(List<AtMsg> atMsgList) {
        if (CollectionUtils.isEmpty(atMsgList)) {
            return new long[0];
        }

        // There is one slot per message in list order, so repeated senders appear more than once.
        long[] fromIds = new long[atMsgList.size()];
        int index = 0;
        for (AtMsg atMsg : atMsgList) {
            fromIds[index] = atMsg.fromId;
            index++;
        }

        return fromIds;
    }

    /**
     * 补充完整at成员信息
     *
     * @param atMsgList
     * @param memberList
     */
    public static void fillAtMsgUsers(List<AtMsg> atMsgList, List<Member> memberList) {
        // If either list is empty, nothing is changed and a warning is logged.
        if (CollectionUtils.isEmpty(atMsgList) || CollectionUtils.isEmpty(memberList)) {
            AppLog.warn(logTag, "invalid param of atMsgList: %s or memberList: %s", atMsgList, memberList);
            return;
        }

        for (AtMsg atMsg : atMsgList) {
            // fromUser is overwritten on every message with the lookup result from memberList.
            atMsg.fromUser = MemberDisplayUtil.findMemberById(memberList, atMsg.fromId);
        }
    }

    /**
     * 从path中提取最后一个id，path是用斜杠隔开的多个id
     *
     * @param path
     * @return
     */
    public static long parseLastId(final String path) {
        if (CollectionUtils.isEmpty(path)) {
            return 0;
        }

        // String.split drops trailing empty strings. So "12/34/56" gives 56, "12/34/" gives 34,
        // and "/" gives a zero-length array, which the check below maps to 0.
        String[] ids = path.split("/");
        if (ids.length <= 0) {
            return 0;
        }

        // A last segment that is not numeric gives 0 rather than throwing.
        return StringUtils2.parseLongOrDefault(ids[ids.length - 1], 0);
    }

    /**
     * 从path中提取倒数第二个id，path是用斜杠隔开的多个id
     *
     * @param path
     * @return
     */
    public static long parseSecondLastId(final String path) {
        if (CollectionUtils.isEmpty(path)) {
            return 0;
        }

        String[] ids = path.split("/");
        // "12/34/56" gives 34. A single id such as "56" has fewer than two parts and gives 0.
        if (ids.length < 2) {
            return 0;
        }

        return StringUtils2.parseLongOrDefault(ids[ids.length - 2], 0);
    }

    /**
     * 自动推进消息状态
     *
     * @param notifyList
     */
    public static void advanceMsgStates(final List<NotifyInternal> notifyList) {
        if (CollectionUtils.isEmpty(notifyList)) {
            return;
        }

        for (NotifyInternal notify : notifyList) {
            // Each notify is changed in place: state 0 becomes 2, 1 becomes 3, 2 becomes 4, and
            // any other state, including 3 and 4, becomes 2.
            if (notify.msgState == 0) {
                notify.msgState = 2;
            } else if (notify.msgState == 1) {
                notify.msgState = 3;
            } else if (notify.msgState == 2) {
                notify.msgState = 4;
            } else {
                notify.msgState = 2;
            }
        }
    }

    /**
     * 转换为二进制消息标志，语音消息为1，否则为0
     *
     * @param msgType
     * @return
     */
    public static byte toBinaryFlag(byte msgType) {
        // Only msgType 3 maps to 1; every other type, including unknown ones, maps to 0.
        return (byte) (msgType == 3 ? 1 : 0);
    }

    /**
     * 判断是否为语音已播放状态(4)
     */
    public static boolean isPlayState(byte state) {
        return state == 4;
    }

    /**
     * 判断是否视频消息
     *
     * @param msgType
     * @return true表示视频消息，否则不是
     */
    public static boolean isVideoType(byte msgType) {
        return (msgType == 4);
    }

    /**
     * 拼接成员显示名称
     *
     * @param memberIdList
     * @param userId
     * @param operatorId
     * @param maxCount
     * @param excludeOperator 是否保留操作者，false表示过滤，否则不过滤
     * @return
     */
    private static String joinMemberDisplayNames(Context context, long[] memberIdList, long userId, long operatorId, int maxCount, boolean excludeOperator) {
        // Builds a delimited name list with the current user first. maxCount limits how many
        // entries are shown before a count suffix is added, and a maxCount of zero or below means
        // no limit.
        StringBuilder desc = new StringBuilder();
        String delimeter = context.getString(R.string.ts_common_separatrix_mark);
        long[] tmpMemberIdList = memberIdList;
        // 过滤操作者
        if (!excludeOperator && LongArrayUtils.containsLong(tmpMemberIdList, operatorId)) {
            tmpMemberIdList = LongArrayUtils.removeLong(tmpMemberIdList, operatorId);
        }
        // totalCount is the size of the list after this filtering, and it is the number shown in
        // the overflow suffix.
        int totalCount = tmpMemberIdList.length;
        int currentCount = 0;
        // The current user is prepended as the self word if they are also the operator, otherwise
        // as the "you" word, and counts toward maxCount.
        if (LongArrayUtils.containsLong(tmpMemberIdList, userId)) {
            desc.append(context.getString(operatorId == userId ? R.string.ts_common_self : R.string.ts_common_you));
            ++currentCount;
        }
        int size = tmpMemberIdList.length;
        for (int i = 0; i < size; ++i) {
            long memberId = tmpMemberIdList[i];
            if (memberId == operatorId && !excludeOperator) {
                continue;
            }

            // Once maxCount entries have been shown, a space and the overflow mark with totalCount
            // are added and the loop stops. For example, ids [2,3,4,5,6] with user 2, operator 9
            // and max 3 give "you, name3, name4" plus the mark for 5.
            if (maxCount > 0 && currentCount >= maxCount) {
                desc.append(' ');
                desc.append(context.getString(R.string.ts_common_more_than_maxcount_mark, totalCount));
                break;
            }

            // 过滤掉自己
            if (memberId == userId) {
                continue;
            }

            // The delimiter is added only when something is already in the builder, so the list
            // never begins with one.
            if (desc.length() > 0) {
                desc.append(delimeter);
            }
            String memberName;
            // This branch runs only when excludeOperator is true, because otherwise the operator
            // was removed earlier.
            if (memberId == operatorId) {
                memberName = context.getString(R.string.ts_common_self);
            } else {
                memberName = UserSession.getInstance().getMemberName(memberId);
            }

            // A missing name is replaced by a single space and logged. It still counts toward
            // maxCount, which keeps the overflow count consistent.
            if (!TextUtils.isEmpty(memberName)) {
                desc.append(memberName);
            } else {
                desc.append(' ');
                AppLog.warn(logTag, "getContentDesc->realName of memberId = %d is null", memberId);
            }

            ++currentCount;
        }
        return desc.toString();
    }
}
