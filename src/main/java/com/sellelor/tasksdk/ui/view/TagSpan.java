/*
 * Styles a span of text as a tag and routes taps on it to an OnTagClickListener: a plain click
 * calls onNameClick, and a long click passes the tag text to onTagLongClick.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;

public class TagSpan extends LongClickableSpan {
    private final static String TAG = TagSpan.class.getSimpleName();
    private OnTagClickListener listener;
    /**
     * Tag text kept for the long-click callback; converted to a String only when delivered.
     */
    private CharSequence tagName;
    private Context context;

    public interface OnTagClickListener {
        public void onNameClick();
        public void onTagLongClick(String tagName);
    }

    public TagSpan(Context ctx, CharSequence tag, OnTagClickListener listener) {
        this.context = ctx;
        tagName = tag;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        AppLog.info(TAG, "click name");
        if (listener != null) {
            listener.onNameClick();
        }
    }

    @Override
    public void onLongClick(View widget) {
        AppLog.info(TAG, "long click tag: %s", tagName);
        // A null or empty tag text, or a missing listener, reduces the long click to a log entry.
        if (listener != null && !TextUtils.isEmpty(tagName)) {
            listener.onTagLongClick(String.valueOf(tagName));
        }
    }

    /**
     * with format box color
     */
    @Override
    public void updateDrawState(TextPaint ds){
        // Both colors are read from resources each time the span's draw state is updated; the
        // paint's other settings are left as given.
        ds.setColor(context.getResources().getColor(R.color.ts_tag_highlight_color));
        ds.bgColor = context.getResources().getColor(R.color.ts_tag_background_color);
    }
}
