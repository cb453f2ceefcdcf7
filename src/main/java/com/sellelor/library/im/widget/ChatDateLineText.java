/*
 * Compound view for a date label: it inflates a layout with a text view over a background view,
 * puts the text on the former and sends alpha changes to the background alone.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellelor.library.im.ImResources;

public class ChatDateLineText extends FrameLayout
{

    private static final String TAG = "CommonDateLineText";

    private TextView dateTextView;

    private View dateBgView;

    public ChatDateLineText(Context context)
    {
        this(context, null);
    }

    public ChatDateLineText(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChatDateLineText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // The shorter constructors chain here with defStyleAttr 0, so init runs once whichever one
        // is used.
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(ImResources.layout.im_common_date_line, this, true);

        dateTextView = (TextView) findViewById(ImResources.id.common_msg_time_tv);
        dateBgView = findViewById(ImResources.id.common_msg_date_bg);
    }

    public void setText(CharSequence text)
    {
        dateTextView.setText(text);
    }

    // Only the background fades; the date text stays opaque.
    @Override
    public void setAlpha(float alpha)
    {
        // super.setAlpha is not called, so any alpha set on this view changes only the background
        // view.
        dateBgView.setAlpha(alpha);
    }

}
