/*
 * Renders a chat bubble for calendar-sharing messages, with a calendar icon and a description
 * built by MessageHelper. A create message gets a colored hint appended and the share icon; every
 * other protocol id gets the cancel icon and plain text. The send layout also has a resend button,
 * the receive layout does not. bindListeners calls the superclass first and then sets its own
 * content-area handlers.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.thrift.ConfShareMessageId;

public class ConfShareMsgHolder extends ChatMsgItemFactory.ChatItemHolder
{
    public EmojiTextView contentView;

    /**
     * Only looked up for the send layout; stays null for holders built with the receive layout.
     */
    public ImageView resendButton;

    public ImageView calendarIcon;

    public ImageView arrowView;

    public ConfShareMsgHolder() {

    }

    @Override
    public View createView(LayoutInflater inflater, Message msg, boolean isSender) {
        View root;
        if (isSender) {
            root = inflater.inflate(R.layout.chat_confshare_send_item, null);
            resendButton = (ImageView) root.findViewById(R.id.chat_resend_btn);
        } else {
            root = inflater.inflate(R.layout.chat_confshare_receive_item, null);
        }
        initCommonViews(root);

        portrait = (ImageView) root.findViewById(R.id.common_portrait_iv);
        contentView = (EmojiTextView) root.findViewById(R.id.chat_msg_content_tv);
        timeLine = (CommonDateLineText) root.findViewById(R.id.common_time_line_view);
        fromTime = (TextView) root.findViewById(R.id.chat_from_time_tv);
        contentArea = root.findViewById(R.id.chat_msg_content_area);
        calendarIcon = (ImageView) root.findViewById(R.id.chat_calendar_icon);
        fromArea = root.findViewById(R.id.chat_from_area);
        fromName = (TextView) root.findViewById(R.id.chat_from_name_tv);
        arrowView = (ImageView) root.findViewById(R.id.msg_arrow);
        root.setTag(this);

        return root;
    }

    @Override
    public void bindData(Context context, Message msg, boolean isSender, Object... args) {
        super.bindData(context, msg, isSender, args);

        // Text size is applied on every bind, before the text is set.
        ChatMsgItemFactory.setTextSize(context, contentView);

        String synctext = MessageHelper.getConfShareMsgDesc(context,msg);
        Drawable drawable = null;
        if (msg.protocolId == ConfShareMessageId.ConfShareCreate.getValue()) {
            String hintStr = context.getString(R.string.msg_confshare_click_show_hint);
            // The hint is appended to the description and colored from the end of the description
            // to the end of the string; e.g. a 20-character description followed by a 10-character
            // hint colors indexes 20 to 30.
            SpannableString ss = new SpannableString(synctext + hintStr);
            int resColor = context.getResources().getColor(R.color.base_bg_dark_blue);
            int linkStart = synctext.length();
            // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the hint's start would take the
            // color, text inserted at its end would not.
            ss.setSpan(new ForegroundColorSpan(resColor), linkStart, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            drawable = context.getResources().getDrawable(R.drawable.chat_share_calendar_icon);
            contentView.setText(ss);
            // The arrow is shown only to the receiver of a create message; the sender never sees
            // it.
            int quitVisible = isSender ? View.GONE : View.VISIBLE;
            arrowView.setVisibility(quitVisible);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.chat_cancel_sharecalendar_icon);
            contentView.setText(synctext);
            arrowView.setVisibility(View.GONE);
        }
        calendarIcon.setImageDrawable(drawable);
    }



    @Override
    public void bindListeners(final Message msg, final ChatItemListener listener) {
        // Calling super first means these content-area listeners replace any click listeners the
        // superclass put on contentArea.
        super.bindListeners(msg, listener);

        contentArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                listener.onContentClick(v, msg);
            }
        });

        // register long click listener
        contentArea.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                listener.onContentLongClick(msg);
                return true;
            }
        });
    }
}
