package com.sellelor.external.swipe.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows reveal a menu of buttons when swiped to the left. The menu of a row comes
 * from the SwipeMenuCreator (per view type); a tap on a button is reported with the row position
 * (counting header views) and the button index. One row is open at a time.
 */
public class SwipeMenuListView extends ListView {

    /**
     * A tap on a menu button. Implement either method; a menu is closed after the tap unless the
     * listener returns true.
     */
    public interface OnMenuItemClickListener {
        default boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            return onMenuItemClick(position, menu != null ? menu.getMenuItem(index) : null, index);
        }

        default boolean onMenuItemClick(int position, SwipeMenuItem item, int index) {
            return false;
        }
    }

    /** the same callback under its second name */
    public interface OnMenuItemClickListener1 {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private boolean defaultAllSwipeAble = true;
    private final int touchSlop;

    private SwipeMenuLayout touchLayout;
    private SwipeMenuLayout openLayout;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        closeOpenMenu();
        if (getAdapter() != null) {
            invalidateViews();
        }
    }

    public SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener1 listener) {
        this.menuItemClickListener = listener == null ? null : new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                return listener.onMenuItemClick(position, menu, index);
            }
        };
    }

    /** rows swipe (when they have a menu); false turns swiping off */
    public void setDefaultAllSwipeAble(boolean swipeAble) {
        this.defaultAllSwipeAble = swipeAble;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** opens the menu of the row at position (counting header views) */
    public void smoothOpenMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).canSwipe()) {
            if (openLayout != null && openLayout != child) {
                openLayout.smoothCloseMenu();
            }
            openLayout = (SwipeMenuLayout) child;
            openLayout.smoothOpenMenu();
        }
    }

    public void closeOpenMenu() {
        if (openLayout != null) {
            openLayout.smoothCloseMenu();
            openLayout = null;
        }
    }

    private SwipeMenuLayout layoutAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            touchLayout = defaultAllSwipeAble && menuCreator != null ? layoutAt(downX, downY) : null;
            startOffset = touchLayout != null ? touchLayout.getOffset() : 0;
            if (openLayout != null && openLayout != touchLayout) {
                // a touch elsewhere closes the open row and is not passed on
                closeOpenMenu();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchLayout != null && touchLayout.canSwipe()) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (swiping) {
                        touchLayout.setOffset(startOffset - dx);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping && touchLayout != null) {
                    swiping = false;
                    if (touchLayout.getOffset() > touchLayout.getMenuWidth() / 2f) {
                        touchLayout.smoothOpenMenu();
                        openLayout = touchLayout;
                    } else {
                        touchLayout.smoothCloseMenu();
                        if (openLayout == touchLayout) {
                            openLayout = null;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** reports a tap on a menu button; closes the menu unless the listener keeps it */
    void onMenuButtonClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
        boolean keep = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
        if (!keep) {
            layout.smoothCloseMenu();
            if (openLayout == layout) {
                openLayout = null;
            }
        }
    }

    /**
     * Wraps each row of the adapter in a SwipeMenuLayout with the menu the creator makes for it.
     */
    private class MenuAdapter implements WrapperListAdapter, SwipeMenuLayout.OnItemClickListener {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = adapter.getView(position, layout != null ? layout.getContentView() : null, parent);
            if (layout == null) {
                layout = new SwipeMenuLayout(getContext(), content);
                layout.setOnItemClickListener(this);
            } else {
                layout.setContentView(content);
            }
            SwipeMenu menu = null;
            if (menuCreator != null) {
                menu = new SwipeMenu(getContext());
                menu.setViewType(adapter.getItemViewType(position));
                menuCreator.create(menu);
            }
            layout.setMenu(menu);
            layout.setPosition(position + getHeaderViewsCount());
            if (openLayout == layout) {
                openLayout = null;
            }
            return layout;
        }

        @Override
        public void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
            onMenuButtonClick(layout, menu, index);
        }

        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
