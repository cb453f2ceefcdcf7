/*
 * Decides whether a pull-down may start a refresh by checking the content itself rather than the
 * layout's direct child. canChildScrollUp takes the last direct child that is not an ImageView as
 * a container. It inspects that container's child at index 1, or the child at index 0 when index 1
 * is GONE. It returns false, allowing the pull, when no such container exists.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 根据内容容器中当前可见的子视图（列表或空数据提示）判断是否可以下拉刷新
 */
public class EmptyViewSwipeRefreshLayout extends SwipeRefreshLayout {

    public EmptyViewSwipeRefreshLayout(Context context) {
        super(context);
    }

    public EmptyViewSwipeRefreshLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * SwipeRefreshLayout consults this to decide whether a downward drag scrolls the content or
     * starts a refresh.
     */
    @Override
    public boolean canChildScrollUp() {
        ViewGroup listViewGroup = null;
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (!(v instanceof ImageView)) {
                // The last child that is not an ImageView wins, and it is cast to ViewGroup, so
                // that child is expected to be a container.
                listViewGroup = (ViewGroup) v;
            }
        }

        if (listViewGroup == null) {
            return false;
        }

        View listView = listViewGroup.getChildAt(1);
        if (listView.getVisibility() == GONE) {
            listView = listViewGroup.getChildAt(0);
        }

        // Direction -1 means upward; true means the visible view is not at its top, so the drag
        // goes to the content instead.
        return ViewCompat.canScrollVertically(listView, -1);
    }
}
