package com.sellelor.uc.biz.emojis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.sellelor.uc.activity.chat.ChatContentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情的一页. Item clicks go to the listener the screen sets (SmileyPanel's
 * OnCustomEmojiItemClickListener), which reads the expression from {@link #data}.
 */
public class CustomEmojiGridView extends GridView
{
    /** 本页的表情, in the order of the cells */
    public List<Expression> data = new ArrayList<Expression>();

    private ChatContentListener senderListener;

    public CustomEmojiGridView(Context context)
    {
        super(context);
    }

    public CustomEmojiGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomEmojiGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setData(List<Expression> data)
    {
        this.data = data != null ? data : new ArrayList<Expression>();
    }

    public void setSenderListener(ChatContentListener listener)
    {
        this.senderListener = listener;
    }

    public ChatContentListener getSenderListener()
    {
        return senderListener;
    }
}
