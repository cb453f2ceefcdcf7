package com.sellelor.library.im.msgitem;

import android.view.View;
import android.widget.TextView;

import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.chatutil.ChatViewHelper;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.listener.ChatMsgCallback;

/**
 * Holder for text messages: the text with its links.
 */
public class TextHolder extends BaseMsgHolder
{
    /*文本内容*/
    public TextView contentText;

    @Override
    protected void bindViews(View view)
    {
        super.bindViews(view);
        contentText = (TextView) view.findViewById(ImResources.id.chat_text_tv);
    }

    @Override
    public void bindData(BaseData msg, int position, ChatUIConfig config, ChatMsgCallback callback)
    {
        super.bindData(msg, position, config, callback);
        TextData textData = (TextData) msg;
        String content = textData.msgContent == null ? "" : textData.msgContent.toString();
        ChatViewHelper.setText(contentText.getContext(), contentText, content);
    }
}
