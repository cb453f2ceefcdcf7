package com.velvovik.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose top group's header stays pinned while its children scroll under it.
 * The adapter (a TreeGroupCallback) fills the pinned header and says when it shows: state 0
 * hidden (collapsed group at the top), 1 shown, 2 the group's last child is at the top.
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface TreeGroupCallback {
        int getHeaderState(int groupPosition, int childPosition);

        void updateGroupHeader(View header, int groupPosition, int childPosition, int alpha);

        void setGroupState(int groupPosition, int state);

        int getGroupState(int groupPosition);
    }

    private View headerView;
    private boolean headerVisible;
    private TreeGroupCallback callback;
    private OnScrollListener outerScrollListener;

    public IphoneTreeView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        this.headerView = view;
        if (view != null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        callback = adapter instanceof TreeGroupCallback ? (TreeGroupCallback) adapter : null;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.outerScrollListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            updateHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    private void updateHeader() {
        if (headerView == null || callback == null || getCount() == 0) {
            headerVisible = false;
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        if (group < 0) {
            headerVisible = false;
            return;
        }
        int state = callback.getHeaderState(group, child);
        headerVisible = state != 0;
        if (headerVisible) {
            callback.updateGroupHeader(headerView, group, child, 255);
            headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int top = 0;
            if (state == 2 && getChildCount() > 0) {
                // the group's last child pushes the header up as it leaves
                int bottom = getChildAt(0).getBottom();
                top = Math.min(0, bottom - headerView.getMeasuredHeight());
            }
            headerView.layout(0, top, getWidth(), top + headerView.getMeasuredHeight());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
        invalidate();
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
