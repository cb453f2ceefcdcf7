/*
 * Renders a chat bubble for a code-snippet creation message, using a send or receive layout.
 * createView inflates the layout and caches the title, size, language and description views;
 * bindData fills them from CodeCreateContent; bindListeners forwards click and long-click on the
 * content area to the ChatItemListener.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CodeCreateContent;

public class CodeMsgHolder extends ChatMsgItemFactory.ChatItemHolder
{
    public ImageView fileIconView;

    public TextView fileNameView;

    public TextView fileSizeView;

    public TextView fileFormatView;

    public TextView fileDescView;

    @Override
    public View createView(LayoutInflater inflater, Message msg, boolean isSender) {
        View root;
        if (isSender) {
            root = inflater.inflate(R.layout.chat_code_send_item, null);
        } else {
            root = inflater.inflate(R.layout.chat_code_receive_item, null);
        }

        initCommonViews(root);
        timeLine = (CommonDateLineText) root.findViewById(R.id.common_time_line_view);
        portrait = (ImageView) root.findViewById(R.id.common_portrait_iv);
        userState = (ImageView) root.findViewById(R.id.common_userstate_iv);
        contentArea = root.findViewById(R.id.chat_msg_content_area);
        fileIconView = (ImageView) root.findViewById(R.id.chat_file_icon);
        fileNameView = (TextView) root.findViewById(R.id.chat_file_name_tv);
        fileSizeView = (TextView) root.findViewById(R.id.chat_file_size_tv);
        fileFormatView = (TextView) root.findViewById(R.id.chat_file_format_tv);
        fileDescView = (TextView) root.findViewById(R.id.chat_file_desc_tv);
        fromArea = root.findViewById(R.id.chat_from_area);
        fromName = (TextView) root.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) root.findViewById(R.id.chat_from_time_tv);

        // The tag lets the holder be retrieved from the view with getTag.
        root.setTag(this);

        return root;
    }

    @Override
    public void bindData(Context context, Message msg, boolean isSender, Object... args) {
        super.bindData(context, msg, isSender, args);

        // A message that is not a code-create one is logged and left unbound, so the views keep
        // their previous values.
        if (!msg.isCodeCreate()) {
            LogUtil.d("CodeMsgHolder", "setItemValue->Invalid code msg: %s", msg);
            return;
        }
        // The cast relies on the isCodeCreate check above.
        CodeCreateContent createContent = (CodeCreateContent) msg.content;
        // The description is passed through StringUtil2.formatText first, and the view is hidden
        // when the result is empty, so a blank description takes no space.
        String desc = StringUtil2.formatText(createContent.desc);
        if (!TextUtils.isEmpty(desc)) {
            fileDescView.setText(desc);
            fileDescView.setVisibility(View.VISIBLE);
        } else {
            fileDescView.setVisibility(View.GONE);
        }
        // The text size is applied on every bind, including when the description view is hidden.
        ChatMsgItemFactory.setTextSize(context, fileDescView);
        fileNameView.setText(createContent.title);
        fileSizeView.setText(StringUtil2.formatFileSize(createContent.size, 2));
        // The language type is shown as given, with no formatting.
        fileFormatView.setText(createContent.langType);
    }

    @Override
    public void bindListeners(final Message msg, final ChatItemListener listener) {
        contentArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                listener.onContentClick(v, msg);
            }
        });
        contentArea.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                listener.onContentLongClick(msg);
                // True consumes the long press so no click follows it.
                return true;
            }
        });
        // Runs after the content-area listeners are set, so any contentArea listener set by the
        // superclass replaces them.
        super.bindListeners(msg, listener);
    }
}
