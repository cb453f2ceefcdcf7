package com.sellelor.library.im.msgitem;

import android.view.View;
import android.widget.TextView;

import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.NoticeData;
import com.sellelor.library.im.listener.ChatMsgCallback;

/**
 * Holder for notice rows (system notices in the chat): one centred line of text.
 */
public class NoticeHolder extends BaseMsgHolder
{
    public TextView noticeText;

    @Override
    protected void bindViews(View view)
    {
        super.bindViews(view);
        noticeText = (TextView) view.findViewById(ImResources.id.chat_text_tv);
    }

    @Override
    public void bindData(BaseData msg, int position, ChatUIConfig config, ChatMsgCallback callback)
    {
        super.bindData(msg, position, config, callback);
        noticeText.setText(((NoticeData) msg).msgContent);
    }
}
