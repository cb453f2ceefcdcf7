package com.sellelor.library.im.msgitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.listener.ChatMsgCallback;
import com.sellelor.library.im.listener.MsgClickHandler;
import com.sellelor.library.im.widget.ChatDateLineText;

/**
 * Holder of one chat row: inflates the row layout of the message (BaseData.getContentLayoutResId),
 * binds the views every row has (date line, avatar, sender name, content area, time, unread count,
 * resend / cancel buttons, sending progress) and reacts to the sending state. Subclasses bind
 * their content views in bindViews and their content in bindData.
 */
public abstract class BaseMsgHolder
{
    protected static final String TAG = "BaseMsgHolder";

    /** the inflated row */
    public View itemView;

    /*日期分隔条*/
    public ChatDateLineText dateLineText;

    /*头像*/
    public ImageView avatarView;

    /*发送者名称*/
    public TextView fromNameText;

    /*内容区*/
    public View contentArea;

    /*时间*/
    public TextView timeText;

    /*未读数*/
    public TextView unreadText;

    /*重新发送*/
    public View resendButton;

    /*取消发送*/
    public View cancelButton;

    /*发送进度*/
    public View progressBar;

    /**
     * Inflates the row layout of data, binds its views and tags the row with this holder.
     */
    public View inflateView(Context context, BaseData data)
    {
        View view = LayoutInflater.from(context).inflate(data.getContentLayoutResId(), null);
        bindViews(view);
        view.setTag(this);
        itemView = view;
        return view;
    }

    /**
     * Finds the common views; a layout without one leaves its field null.
     */
    protected void bindViews(View view)
    {
        dateLineText = (ChatDateLineText) view.findViewById(ImResources.id.chat_date_line_tv);
        avatarView = (ImageView) view.findViewById(ImResources.id.im_common_avatar_iv);
        fromNameText = (TextView) view.findViewById(ImResources.id.im_chat_from_name_tv);
        contentArea = view.findViewById(ImResources.id.im_chat_msg_content_area);
        timeText = (TextView) view.findViewById(ImResources.id.common_msg_time_tv);
        unreadText = (TextView) view.findViewById(ImResources.id.im_chat_unread_tv);
        resendButton = view.findViewById(ImResources.id.chat_resend_btn);
        cancelButton = view.findViewById(ImResources.id.im_chat_msg_cancel_btn);
        progressBar = view.findViewById(ImResources.id.im_chat_msg_progress_bar);
    }

    /**
     * Tags the clickable views with the row position and gives them the click handler.
     */
    public void bindClickListeners(BaseData msg, int position, MsgClickHandler listener)
    {
        View[] clickViews = {contentArea, avatarView, resendButton, cancelButton, unreadText};
        for (View v : clickViews)
        {
            if (v == null)
            {
                continue;
            }
            v.setTag(ImResources.id.common_item_position_tag, position);
            v.setOnClickListener(listener);
        }
        if (contentArea != null)
        {
            contentArea.setOnLongClickListener(listener);
        }
        if (avatarView != null)
        {
            avatarView.setOnLongClickListener(listener);
        }
    }

    /**
     * Binds the common views. Sender names show only for received messages in group chats when
     * the config asks for them; unread counts only for own sent messages.
     */
    public void bindData(BaseData msg, int position, ChatUIConfig config, ChatMsgCallback callback)
    {
        Context context = itemView != null ? itemView.getContext() : null;
        if (dateLineText != null && context != null)
        {
            dateLineText.setText(DateTimeUtils2.formatChatTimestamp(context, msg.timestamp));
        }
        if (timeText != null && context != null)
        {
            timeText.setText(DateTimeUtils2.formatHourMinute(msg.timestamp, true, context));
        }
        if (fromNameText != null)
        {
            boolean showFrom = config != null && config.isShowFrom() && !config.isSingleSession() && !msg.isFromMe();
            fromNameText.setVisibility(showFrom ? View.VISIBLE : View.GONE);
            fromNameText.setText(msg.fromName);
        }
        if (avatarView != null && callback != null)
        {
            callback.loadThumb(avatarView, msg.fromAvatarUrl);
        }
        if (unreadText != null)
        {
            boolean showUnread = config != null && config.isShowUnread() && msg.isFromMe() && !msg.isLocalTempMsg()
                    && msg.unreadNum > 0;
            unreadText.setVisibility(showUnread ? View.VISIBLE : View.GONE);
            unreadText.setText(String.valueOf(msg.unreadNum));
        }
        boolean sending = callback != null && msg.isFromMe() && msg.isLocalTempMsg() && callback.isMsgSending(msg);
        if (resendButton != null)
        {
            resendButton.setVisibility(msg.isFromMe() && msg.isLocalTempMsg() && !sending ? View.VISIBLE : View.GONE);
        }
        if (cancelButton != null)
        {
            cancelButton.setVisibility(sending ? View.VISIBLE : View.GONE);
        }
        if (progressBar != null)
        {
            progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
        }
    }

    /** the message started sending */
    public void onSendStart()
    {
        AppLog.debug(TAG, "onSendStart");
        if (resendButton != null)
        {
            resendButton.setVisibility(View.GONE);
        }
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param progress 0-100
     */
    public void onSendProgress(int progress)
    {
        AppLog.verbose(TAG, "onSendProgress: %d", progress);
    }

    /**
     * @param errorCode 0 sent, other failed (the resend button shows)
     */
    public void onSendEnd(int errorCode)
    {
        AppLog.debug(TAG, "onSendEnd: %d", errorCode);
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
        if (cancelButton != null)
        {
            cancelButton.setVisibility(View.GONE);
        }
        if (resendButton != null)
        {
            resendButton.setVisibility(errorCode == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
