/*
 * Footer label used as a load-more bar. It inflates a layout and exposes setters that restyle the
 * inflated root and its title text. Background, margin and height changes go to that inner root
 * rather than to this LinearLayout.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.R;

/**
 * 加载更多的View组件
 *   提供修改文本内容、背景颜色、大小等功能
 */
public class LoadMoreBar extends LinearLayout
{
    private static final String TAG = "LoadMoreBar";
    private View rootView; // 根布局
    private TextView titleTV; // 文本内容

    public LoadMoreBar(Context context)
    {
        this(context, null);
    }

    public LoadMoreBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LoadMoreBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.ts_common_footer_label, this, true);
        init();
    }

    private void init() {
        rootView = findViewById(R.id.ts_common_item_root);
        titleTV = (TextView) findViewById(R.id.ts_common_item_title_tv);
    }

    public void setTitle(CharSequence text)
    {
        titleTV.setText(text);
    }

    public void setTitleColor(int textColor)
    {
        titleTV.setTextColor(textColor);
    }

    public void setTitleSize(float size)
    {
        // Size is taken in raw pixels, not sp.
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * The background goes to the inflated root, so the outer layout's own background is left as it
     * was.
     */
    @Override
    public void setBackgroundColor(int bgColor)
    {
        rootView.setBackgroundColor(bgColor);
    }

    @Override
    public void setBackgroundResource(int bgResId)
    {
        rootView.setBackgroundResource(bgResId);
    }

    public void setMargin(int left, int top, int right, int bottom)
    {
        // The cast requires the root's layout params to be LinearLayout params, which holds while
        // it sits directly inside this LinearLayout. requestLayout makes the new margins take
        // effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        requestLayout();
    }

    public void setHeight(int height)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        // Height is in pixels and replaces the root's layout height, so a fixed value overrides
        // any wrap or match setting from the layout.
        lp.height = height;
        requestLayout();
    }
}
