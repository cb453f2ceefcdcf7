package com.sellelor.uc.biz.emojis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sellelor.uc.activity.chat.ChatContentListener;
import com.sellelor.uc.activity.chat.ExpressionManagerActivity;
import com.sellelor.uc.base.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情的一页: a click sends the expression to the sender listener as an image, and the
 * setting cell opens the expression manager (request 255, which the screen answers by reloading).
 * A screen that sets SmileyPanel's OnCustomEmojiItemClickListener handles the clicks itself.
 */
public class CustomEmojiGridView extends GridView implements AdapterView.OnItemClickListener
{
    /** 本页的表情, in the order of the cells */
    public List<Expression> data = new ArrayList<Expression>();

    private ChatContentListener senderListener;

    public CustomEmojiGridView(Context context)
    {
        super(context);
        setOnItemClickListener(this);
    }

    public CustomEmojiGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public CustomEmojiGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Expression expression = data.get(position);
        if (expression.isSetting)
        {
            ((Activity) getContext()).startActivityForResult(new Intent(getContext(), ExpressionManagerActivity.class), 255);
        }
        else if (senderListener != null)
        {
            senderListener.onMediaSelected(MediaUtil.buildEmojiContent(expression));
        }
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
