/*
 * Renders a forwarded bundle of messages as a chat row showing a title and a short description.
 * createView inflates the sender or receiver layout and caches its views on the holder, bindData
 * fills them from the message's MessageForwardContent, and bindListeners sends content-area taps
 * and long presses to the ChatItemListener.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MessageForwardContent;

public class MultiMsgHolder extends ChatMsgItemFactory.ChatItemHolder
{
    public TextView titleTv;
    public TextView contentTv;

    @Override
    public View createView(LayoutInflater inflater, Message msg, boolean isSender)
    {
        View view = null;
        if (isSender)
            view = inflater.inflate(R.layout.chat_multimsg_send_item, null);
        else
            view = inflater.inflate(R.layout.chat_multimsg_receive_item, null);

        // Common views are set up first, then the inherited fields are looked up from ids that
        // both layouts must define.
        initCommonViews(view);
        timeLine = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        portrait = (ImageView) view.findViewById(R.id.common_portrait_iv);
        userState = (ImageView) view.findViewById(R.id.common_userstate_iv);
        contentArea = view.findViewById(R.id.chat_msg_content_area);
        fromArea = view.findViewById(R.id.chat_from_area);
        fromName = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) view.findViewById(R.id.chat_from_time_tv);
        titleTv = (TextView) view.findViewById(R.id.chat_title);
        contentTv = (TextView) view.findViewById(R.id.chat_content);
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(final Context context, final Message msg, final boolean isSender, Object... args)
    {
        super.bindData(context, msg, isSender, args);
        // A null content leaves both text views showing what they held before; the cast expects
        // this holder to be bound only to forward messages.
        MessageForwardContent multiMessageContent = (MessageForwardContent) msg.getContent();
        if (null != multiMessageContent) {
            titleTv.setText(multiMessageContent.getTitle());
            // The description goes through the factory's shared message-text formatter rather than
            // a plain setText, with the sender flag passed along.
            ChatMsgItemFactory.setMessageText(context, contentTv, multiMessageContent.getDescribe(), null, false, false, isSender, false);
        }
    }

    @Override
    public void bindListeners(final Message msg, final ChatItemListener listener)
    {
        contentArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onContentClick(view, msg);
            }
        });
        // Returning true consumes the long press so the click listener does not also fire.
        contentArea.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                listener.onContentLongClick(msg);
                return true;
            }
        });

        super.bindListeners(msg, listener);
    }

}
