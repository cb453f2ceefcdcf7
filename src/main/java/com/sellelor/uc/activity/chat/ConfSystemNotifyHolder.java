/*
 * Renders conference system notices about equipment or rooms that were deleted or disabled, with a
 * title, a description that highlights the resource name, and an edit button for the message's
 * sender. bindData picks the first non-empty list of the notify content in a fixed order and uses
 * only its first device. It also starts an async query for the conference; the result is stored in
 * the holder and is what the edit button passes to AddConferenceActivity. Because a holder can be
 * bound again while a query runs, the conference and the current task are swapped under the
 * holder's lock and only the latest task may store its result.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfSystemNotifyContent;
import com.sellelor.uc.thrift.DeviceInfo;

import java.util.List;

public class ConfSystemNotifyHolder extends ChatMsgItemFactory.ChatItemHolder
{
    private TextView titleView;

    private TextView contentView;

    private Button editButton;

    /**
     * Conference for the currently bound message; null until the latest query succeeds, and passed
     * as-is when edit is clicked.
     */
    private Conference conference;

    /**
     * The task started by the latest bindData; setConference ignores results from any other task.
     */
    private ConfInfoQueryTask queryTask;

    @Override
    public View createView(LayoutInflater inflater, Message message, boolean isSender) {
        View root = inflater.inflate(R.layout.chat_conf_system_notify_item, null);
        initCommonViews(root);
        this.timeLine = (CommonDateLineText) root.findViewById(R.id.common_time_line_view);
        titleView = (TextView) root.findViewById(R.id.title);
        contentView = (TextView) root.findViewById(R.id.content);
        editButton = (Button) root.findViewById(R.id.edit_btn);
        root.setTag(this);
        return root;
    }

    @Override
    public void bindData(final Context context, Message message, boolean isSender, Object... args) {
        super.bindData(context, message, isSender, args);
        ConfChatContent confChatContent = (ConfChatContent) message.content;
        ConfSystemNotifyContent systemNotify = confChatContent.getSystemNotify();
        // The current account counts as owner when it sent the message; owners get owner-specific
        // text and the edit button.
        boolean bCurrentAccountOwner = message.from.userID == MyApplication.getInstance().getAppUserId();
        DeviceInfo deviceInfo = null;
        String title = null, content = null;
        // Checked in order: deleted equipment, deleted rooms, disabled equipment, disabled rooms,
        // and only the first non-empty list is used. Non-owners get one shared description for the
        // deleted cases and another for the disabled cases.
        if (!ListUtil.isEmpty(systemNotify.deletedEquip)) {
            deviceInfo = systemNotify.deletedEquip.get(0);
            title = context.getString(R.string.uc_conf_system_notify_equip_delete);
            if (bCurrentAccountOwner) {
                content = context.getString(R.string.uc_conf_system_notify_equip_delete_desc, deviceInfo.getName());
            } else {
                content = context.getString(R.string.uc_conf_system_notify_part_res_delete_desc, deviceInfo.getName());
            }
        } else if (!ListUtil.isEmpty(systemNotify.deletedRoom)) {
            deviceInfo = systemNotify.deletedRoom.get(0);
            title = context.getString(R.string.uc_conf_system_notify_room_delete);
            if (bCurrentAccountOwner) {
                content = context.getString(R.string.uc_conf_system_notify_room_delete_desc, deviceInfo.getName());
            } else {
                content = context.getString(R.string.uc_conf_system_notify_part_res_delete_desc, deviceInfo.getName());
            }
        } else if (!ListUtil.isEmpty(systemNotify.disabledEquip)) {
            deviceInfo = systemNotify.disabledEquip.get(0);
            title = context.getString(R.string.uc_conf_system_notify_equip_disable);
            if (bCurrentAccountOwner) {
                content = context.getString(R.string.uc_conf_system_notify_equip_disable_desc, deviceInfo.getName());
            } else {
                content = context.getString(R.string.uc_conf_system_notify_part_res_disable_desc, deviceInfo.getName());
            }
        } else if (!ListUtil.isEmpty(systemNotify.disabledRoom)) {
            deviceInfo = systemNotify.disabledRoom.get(0);
            title = context.getString(R.string.uc_conf_system_notify_room_disable);
            if (bCurrentAccountOwner) {
                content = context.getString(R.string.uc_conf_system_notify_room_disable_desc, deviceInfo.getName());
            } else {
                content = context.getString(R.string.uc_conf_system_notify_part_res_disable_desc, deviceInfo.getName());
            }
        }
        // When all four lists are empty, title is null and content stays null, so the content view
        // keeps its previous text.
        titleView.setText(title);
        if (content != null) {
            if (deviceInfo != null && deviceInfo.getName() != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                // Colors the device name inside the formatted text; e.g. content "Room A was
                // deleted" with name "Room A" gives start 0 and end 6.
                int start = content.indexOf(deviceInfo.getName());
                int end = start + deviceInfo.getName().length();
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_text_color_blue)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                contentView.setText(builder);
            } else {
                contentView.setText(content);
            }
        }

        editButton.setVisibility(bCurrentAccountOwner ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, and reads conference at click time,
        // not at bind time.
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                openEditConference(context);
            }
        });

        // Resetting conference and swapping in the new task together under the lock means a click
        // before this query finishes passes null rather than a conference from an earlier message.
        ConfInfoQueryTask task = new ConfInfoQueryTask();
        synchronized (this) {
            conference = null;
            queryTask = task;
        }
        // Arguments are passed boxed as Object; queryConference casts them back to long and int in
        // this same order.
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, confChatContent.eventId, confChatContent.startTime);
    }

    @Override
    public void bindListeners(Message msg, ChatItemListener listener) {

    }

    private class ConfInfoQueryTask extends AsyncTask<Object, Void, ReturnMessage>
    {
        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return queryConference(params);
        }

        protected ReturnMessage queryConference(Object... params) {
            // Element 0 is the event id and element 1 the start time, as passed in bindData.
            long eventID = (long) params[0];
            int startTime = (int) params[1];
            LogUtil.i("ConfSystemNotifyHolder", "query confInfo task start");
            // The DAO lookup is tried first; only when it returns null or fails does the second
            // lookup by event id run.
            ReturnMessage result = AppFactory.getConferenceDAO().queryConference(eventID, startTime);

            if (result != null && result.isSuccess()) {
                setConference(this, (Conference) result.body);
            } else {
                result = com.sellelor.uc.conf.json.ConferenceManager.getInstance().queryConferences(0, 0L, 0L, eventID);
                if (result == null || !result.isSuccess()) {
                    LogUtil.e("ConfSystemNotifyHolder", "query conference info null");
                    // Returns null when both lookups fail. conference then stays as reset by
                    // bindData.
                    return null;
                }
                // Only the first conference returned is considered, and it is stored only if its
                // eventId matches the one asked for.
                List<Conference> confList = (List<Conference>) result.body;
                if (!ListUtil.isEmpty(confList)) {
                    Conference conference = confList.get(0);
                    if (conference.eventId == eventID) {
                        setConference(this, conference);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Synchronized with the block in bindData; a result from a task that is no longer queryTask is
     * dropped.
     */
    private synchronized void setConference(ConfInfoQueryTask task, Conference conf) {
        if (task == queryTask) {
            conference = conf;
        }
    }

    private void openEditConference(Context context) {
        Intent intent = new Intent(context, AddConferenceActivity.class);
        // Opens the add-conference screen in edit mode with the stored conference, which is null
        // if the query has not finished or has failed.
        intent.putExtra("is_edit_mode", true);
        intent.putExtra("edit_type", 0);
        intent.putExtra("extra_conference", conference);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
