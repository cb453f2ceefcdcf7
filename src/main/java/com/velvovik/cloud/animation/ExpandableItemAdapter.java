/*
 * Tracks which row of a ListView is expanded by acting as the listener of each row's
 * AnimationFrameLayout. When a row starts to expand, onShowing collapses the previously recorded
 * row, and toggleItem then records the new position. A collapse clears the position through
 * onHidden. getView resets recycled rows so that only the recorded position is drawn expanded.
 */
package com.velvovik.cloud.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvovik.cloud.R;
import com.velvovik.library.adapter.HighlightAdapter;

public abstract class ExpandableItemAdapter extends HighlightAdapter implements AnimationFrameLayout.AnimationFrameLayoutListener {
    protected int expandedPosition = AdapterView.INVALID_POSITION;
    protected final ListView listView;
    /**
     * Stays set while a row's resize runs, so toggleItem ignores taps until the resize ends.
     */
    private boolean isAnimating;

    /**
     * Constructor
     *
     * @param listView The list view
     */
    public ExpandableItemAdapter(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void onShowing(AnimationFrameLayout frameLayout) {
        if (expandedPosition != AdapterView.INVALID_POSITION) {
            hideExpandedItem(true);
        }
    }

    @Override
    public void onHidden() {
        expandedPosition = AdapterView.INVALID_POSITION;
    }

    @Override
    public void onAnimationStart2() {
        isAnimating = true;
    }

    @Override
    public void onAnimationEnd2() {
        isAnimating = false;
    }

    protected void toggleItem(AnimationFrameLayout frameLayout, int position) {
        if (isAnimating) {
            return;
        }

        if (frameLayout.isShow()) {
            frameLayout.hide();
        } else {
            frameLayout.show();
            // The position is recorded after show() because show() first calls onShowing, which
            // still needs the old position to collapse the previous row.
            expandedPosition = position;
        }
    }

    public void hideExpandedItem(boolean animate) {
        int firstVisibleItemOrder = listView.getFirstVisiblePosition();
        int lastVisibleItemOrder = listView.getLastVisiblePosition();
        // An expanded row that has scrolled off screen has no child view, so only the recorded
        // position is cleared.
        if (expandedPosition >= firstVisibleItemOrder && expandedPosition <= lastVisibleItemOrder) {
            // List children are counted from the first visible row. For example, position 12 with
            // first visible row 10 is child 2.
            View view = listView.getChildAt(expandedPosition - firstVisibleItemOrder);
            AnimationFrameLayout frameLayout = (AnimationFrameLayout) view.findViewById(R.id.animation_frame_layout);
            if (frameLayout.isShow()) {
                frameLayout.hide(animate, true);
            }
        } else {
            expandedPosition = AdapterView.INVALID_POSITION;
        }
    }

    public boolean hasExpandedItem() {
        return expandedPosition != AdapterView.INVALID_POSITION;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (expandedPosition != AdapterView.INVALID_POSITION) {
            AnimationFrameLayout frameLayout = (AnimationFrameLayout) view.findViewById(R.id.animation_frame_layout);
            if (frameLayout != null) {
                if (expandedPosition == position) {
                    frameLayout.show(false);
                } else if (frameLayout.isShow()) {
                    // Collapses without animation and without onHidden, so a recycled view left
                    // expanded by another row is reset while expandedPosition stays unchanged.
                    frameLayout.hide(false, false);
                }
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }
}
