/*
 * Displays a chat message that carries a comment-creation record as one row of the message list.
 * createItemView inflates a send or receive layout and keeps its child views in fields.
 * setItemValue fills those views from the message, and setItemListener wires taps on the content
 * area to the listener. createItemView must run before the other two, because they only touch the
 * views it cached.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CommentCreateContent;

public class CommentsMsgHolder extends MsgHolder.ChatViewHolder {
    /**
     * Used only as the tag for the error logged in setItemValue.
     */
    private String TAG = CommentsMsgHolder.class.getName();
    private TextView fileNameTextView;
    private ImageView fileIconIV;
    private EmojiTextView msgContentTV;


    @Override
    public View createItemView(LayoutInflater inflater, Message msg, boolean isSend) {
        View view = null;
        // Both layouts must contain every id looked up below; a missing id leaves the field null
        // and the later setText call throws.
        if (isSend) {
            view = inflater.inflate(R.layout.chat_comment_send_item, null);
        } else {
            view = inflater.inflate(R.layout.chat_comment_receive_item, null);
        }

        // These fields are inherited from MsgHolder.ChatViewHolder and are filled here from
        // whichever layout was inflated.
        msgAvatarImg = (ImageView) view.findViewById(R.id.common_portrait_iv);
        msgContentTV = (EmojiTextView) view.findViewById(R.id.chat_msg_content_tv);
        msgTimeTV = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        msgContentArea = view.findViewById(R.id.chat_msg_content_area);
        msgFromArea = view.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) view.findViewById(R.id.chat_from_time_tv);

        fileNameTextView = (TextView) view.findViewById(R.id.chat_file_name_tv);
        fileIconIV = (ImageView) view.findViewById(R.id.chat_file_icon);
        // Stores this holder on the view so the row can be mapped back to it later.
        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(Context mContext, Message msg, boolean isSend) {
        // The base class fills the shared parts first; only the comment-specific views are set
        // below.
        super.setItemValue(mContext, msg, isSend);

        // Any other content type is only logged, so the three comment views keep whatever they
        // showed before.
        if (msg.content instanceof CommentCreateContent) {
            CommentCreateContent commentCreateContent = (CommentCreateContent) msg.content;
            // commentDesc is URL-decoded before display, while contentName is shown as-is and also
            // picks the file icon.
            msgContentTV.setText(StringUtil.urlDecode(commentCreateContent.commentDesc));
            fileNameTextView.setText(commentCreateContent.contentName);
            AvatarUtil.setFileIcon(fileIconIV, commentCreateContent.contentName);
        } else {
            LogUtil.e(TAG, "the msg.content isn't belongs to CommentCreateContent, msg.content->%s", msg.content);
        }
    }

    @Override
    public void setItemListener(final Message msg, final MsgEventListener listener) {
        super.setItemListener(msg, listener);
        msgContentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMsgClick(v, msg);
            }
        });

        msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onMsgLongClick(msg);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }
}
