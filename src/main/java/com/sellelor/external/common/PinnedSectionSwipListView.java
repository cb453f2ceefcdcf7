package com.sellelor.external.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.sellelor.external.swipe.listview.SwipeMenuListView;

/**
 * Swipe-menu list whose section rows stay pinned at the top while their section scrolls by. A
 * section row is a row whose view type the adapter marks as pinned (PinnedSectionListAdapter); with
 * an adapter that marks none, the first visible row stands for its section. Each time another
 * section reaches the top, OnPinnedSectionCreatedListener gets its position (counting headers).
 */
public class PinnedSectionSwipListView extends SwipeMenuListView {

    /** an adapter with section rows */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public interface OnPinnedSectionCreatedListener {
        void onPinnedSectionCreated(int position);
    }

    private OnPinnedSectionCreatedListener pinnedListener;
    private OnScrollListener userScrollListener;
    private int pinnedPosition = -1;
    private View pinnedView;
    private int pinnedOffset;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionSwipListView(Context context) {
        super(context);
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionSwipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionSwipListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.userScrollListener = listener;
    }

    public void setOnPinnedSectionCreatedListener(OnPinnedSectionCreatedListener listener) {
        this.pinnedListener = listener;
    }

    private PinnedSectionListAdapter sectionAdapter() {
        ListAdapter adapter = getAdapter();
        while (adapter != null) {
            if (adapter instanceof PinnedSectionListAdapter) {
                return (PinnedSectionListAdapter) adapter;
            }
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            } else if (adapter instanceof android.widget.WrapperListAdapter) {
                adapter = ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
            } else {
                return null;
            }
        }
        return null;
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        int listPosition = position - getHeaderViewsCount();
        return listPosition >= 0 && listPosition < adapter.getCount()
                && adapter.isItemViewTypePinned(adapter.getItemViewType(listPosition));
    }

    /** the section (position counting headers) the first visible row belongs to */
    int findSection(int firstVisibleItem) {
        PinnedSectionListAdapter adapter = sectionAdapter();
        if (adapter == null) {
            return firstVisibleItem;
        }
        for (int position = firstVisibleItem; position >= getHeaderViewsCount(); position--) {
            if (isPinned(adapter, position)) {
                return position;
            }
        }
        return -1;
    }

    private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
        if (getAdapter() == null || visibleItemCount == 0) {
            return;
        }
        int section = findSection(firstVisibleItem);
        if (section != pinnedPosition) {
            pinnedPosition = section;
            pinnedView = null;
            if (section >= 0 && pinnedListener != null) {
                pinnedListener.onPinnedSectionCreated(section);
            }
        }
        PinnedSectionListAdapter adapter = sectionAdapter();
        if (adapter == null || pinnedPosition < 0) {
            pinnedView = null;
            return;
        }
        if (pinnedView == null) {
            pinnedView = adapter.getView(pinnedPosition - getHeaderViewsCount(), null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(widthSpec, heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        // the next section pushes the pinned one up
        pinnedOffset = 0;
        for (int i = 1; i < visibleItemCount; i++) {
            int position = firstVisibleItem + i;
            if (isPinned(adapter, position)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < pinnedView.getHeight()) {
                    pinnedOffset = next.getTop() - pinnedView.getHeight();
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View first = getChildAt(0);
        if (pinnedView != null && first != null && !(getFirstVisiblePosition() == pinnedPosition && first.getTop() >= 0)) {
            int save = canvas.save();
            canvas.translate(getListPaddingLeft(), getListPaddingTop() + pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
