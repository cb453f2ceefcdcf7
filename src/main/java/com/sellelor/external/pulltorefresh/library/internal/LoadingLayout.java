package com.sellelor.external.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.ILoadingLayout;

/**
 * Header (or footer) shown while a list is pulled: an arrow or the loading drawable, the label of
 * the current state (pull / release / refreshing) and the last-updated line; a spinner while
 * refreshing.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final ImageView image;
    private final ProgressBar progress;
    private final TextView label;
    private final TextView subLabel;
    private final boolean fromStart;
    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;

    public LoadingLayout(Context context, boolean fromStart) {
        super(context);
        this.fromStart = fromStart;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        image = new ImageView(context);
        image.setImageResource(fromStart ? android.R.drawable.arrow_down_float : android.R.drawable.arrow_up_float);
        addView(image);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        addView(progress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        label = new TextView(context);
        subLabel = new TextView(context);
        subLabel.setVisibility(GONE);
        texts.addView(label);
        texts.addView(subLabel);
        addView(texts);
    }

    public boolean isFromStart() {
        return fromStart;
    }

    /** pulled, not far enough to refresh yet */
    public void pullToRefresh() {
        image.setVisibility(VISIBLE);
        image.setRotation(0);
        progress.setVisibility(GONE);
        label.setText(pullLabel);
    }

    /** pulled far enough: refreshes when released */
    public void releaseToRefresh() {
        image.setRotation(180);
        label.setText(releaseLabel);
    }

    public void refreshing() {
        image.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        label.setText(refreshingLabel);
    }

    public void reset() {
        pullToRefresh();
    }

    @Override
    public void setLastUpdatedLabel(CharSequence text) {
        subLabel.setText(text);
        subLabel.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    @Override
    public void setPullLabel(CharSequence text) {
        pullLabel = text;
        label.setText(text);
    }

    @Override
    public void setReleaseLabel(CharSequence text) {
        releaseLabel = text;
    }

    @Override
    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        label.setTypeface(tf);
        subLabel.setTypeface(tf);
    }

    /** height when laid out */
    public int getContentSize() {
        if (getHeight() > 0) {
            return getHeight();
        }
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    View labelView() {
        return label;
    }
}
