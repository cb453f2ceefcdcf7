/*
 * A TextView that turns non-empty text into tag spans through TagUtil and handles taps with
 * LinkMovementClickMethod. When dontConsumeNonUrlClicks is set, onTouchEvent returns linkHit
 * instead of the superclass result. linkHit is cleared before each event, so a touch counts as
 * handled only if something sets linkHit while the superclass processes it.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sellelor.tasksdk.util.TagUtil;

public class TagLinkTextView extends TextView {
    private static final String TAG = "TagLinkTextView";
    private TagSpan.OnTagClickListener tagListener;
    // 不吸收非链接处的点击事件
    boolean dontConsumeNonUrlClicks = true;
    boolean linkHit = false;

    public TagLinkTextView(Context context) {
        super(context);
        init();
    }

    public TagLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        boolean res = super.onTouchEvent(event);
        if (dontConsumeNonUrlClicks) {
            return linkHit;
        }
        return res;
    }

    private void init() {
        setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The listener current at this call is passed to the spans; calling setTagListener later
        // does not rebuild text that is already set.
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
}
