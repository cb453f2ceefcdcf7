package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 新消息条数提示: the tip at the top of the chat that tells how many unread messages lie above the
 * shown ones; tapping it (the chat's click listener) scrolls up to them.
 */
public class ChatNewMsgCountTip extends TextView {
    private int msgCount;

    public ChatNewMsgCountTip(Context context) {
        this(context, null);
    }

    public ChatNewMsgCountTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setVisibility(View.GONE);
    }

    /** Shows the tip with the count; a count of 0 or less hides it. */
    public void setMsgCount(int count) {
        msgCount = count;
        if (count <= 0) {
            setVisibility(View.GONE);
            return;
        }
        setText("\u2191 " + (count > 99 ? "99+" : String.valueOf(count)));
        setVisibility(View.VISIBLE);
    }

    public int getMsgCount() {
        return msgCount;
    }
}
