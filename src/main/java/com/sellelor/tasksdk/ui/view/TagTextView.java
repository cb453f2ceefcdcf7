/*
 * A TextView that rewrites any non-empty text into tag spans through TagUtil.buildTagSpans, wiring
 * them to the listener set on it. By default it reports touches as unconsumed unless linkHit is
 * set, and reports itself as having no focusable content.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sellelor.tasksdk.util.TagUtil;

/**
 * <span style='font-weight:bold'>
 *  an enhanced {@link android.widget.TextView} component, support the following:
 * <p>
 *  1. long tag click listener
 * </p>
 * </span>
 */
public class TagTextView extends TextView {
    private final static String TAG = "TagTextView";
    /**
     * While true, onTouchEvent returns linkHit instead of the TextView's own result.
     */
    boolean dontConsumeNonUrlClicks = true;
    boolean linkHit;
    private TagSpan.OnTagClickListener tagListener;

    public TagTextView(Context content) {
        super(content);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before each event, so only a link hit recorded while this event is handled makes
        // the view report it as consumed.
        linkHit = false;
        boolean res = super.onTouchEvent(event);

        if (dontConsumeNonUrlClicks)
            return linkHit;
        return res;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Spans are built with the listener current at this moment; text applied from XML inside
        // the super constructor, or set before setTagListener, is passed a null listener until the
        // text is set again.
        if (!TextUtils.isEmpty(text)) {
            text = TagUtil.buildTagSpans(getContext(), text, tagListener);
        }
        super.setText(text, type);
    }

    public TagSpan.OnTagClickListener getTagListener() {
        return tagListener;
    }

    public void setTagListener(TagSpan.OnTagClickListener tagListener) {
        this.tagListener = tagListener;
    }

    /**
     * Returning false reports no focusable content, so a parent list row is not blocked by this
     * view when handling item clicks.
     */
    @Override
    public boolean hasFocusable() {
        // don't allow TextView itself handle this
        return false;
    }
}
