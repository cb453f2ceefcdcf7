/*
 * Shows cloud-disk events as a system notice line: the text view gets a cloud icon on its left
 * and, only for cloud-file move messages, an arrow on its right.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CloudFileMessageId;

/**
 * 云盘相关消息，显示为system通知消息形式
 */
public class CloudNoticeHolder extends ChatMsgItemFactory.NoticeMsgHolder
{
    @Override
    public View createView(LayoutInflater inflater, Message msg, boolean isSender) {
        View root = inflater.inflate(R.layout.chat_cloud_notice_item, null);

        timeLine = (CommonDateLineText) root.findViewById(R.id.common_time_line_view);
        noticeText = (TextView) root.findViewById(R.id.chat_msg_notice_tv);
        // Forces software rendering for the notice text view.
        noticeText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        root.setTag(this);

        return root;
    }

    @Override
    public void bindData(Context context, Message msg, boolean isSender, Object... args) {
        super.bindData(context, msg, isSender, args);
        Drawable iconImg = context.getResources().getDrawable(R.drawable.chat_cloud_msg_icon);
        // setCompoundDrawables draws with each drawable's own bounds, so bounds are set from its
        // minimum size; without this the bounds stay empty.
        iconImg.setBounds(0, 0, iconImg.getMinimumWidth(), iconImg.getMinimumHeight());
        Drawable tipImg = null;
        //cloudfile move message tips
        if (msg.isCloudFileMsg() && msg.protocolId == CloudFileMessageId.CloudFileMove.getValue()) {
            tipImg = context.getResources().getDrawable(R.drawable.chat_cloud_arrow);
            tipImg.setBounds(0, 0, tipImg.getMinimumWidth(), tipImg.getMinimumHeight());
        }
        // Passing a null tipImg removes any arrow left from a move message bound earlier to this
        // holder.
        noticeText.setCompoundDrawables(iconImg, null, tipImg, null);
    }
}
