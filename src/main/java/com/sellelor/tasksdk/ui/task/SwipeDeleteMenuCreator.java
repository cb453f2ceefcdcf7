/*
 * Builds the swipe-to-delete menu for a swipe list view. Rows of the swipeable view type get one
 * delete item with an icon on a fixed background color. swipeEnabled starts false, so no menu is
 * built until setSwipeEnabled(true) is called.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

import com.sellelor.tasksdk.R;

public class SwipeDeleteMenuCreator implements com.sellelor.external.swipe.listview.SwipeMenuCreator {
    private long ownerId;
    private boolean swipeEnabled;

    public SwipeDeleteMenuCreator(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void create(com.sellelor.external.swipe.listview.SwipeMenu menu) {
        // Rows the adapter does not mark as swipeable get an empty menu, which does not swipe.
        if (!swipeEnabled || menu.getViewType() != TaskAttachAdapter.VIEW_TYPE_SWIPEABLE) {
            return;
        }
        // 80 dp converted for the device's density, so at density 2 the item is 160 px wide.
        int deleteItemWidth = dpToPx(menu.getContext(), 80);
        com.sellelor.external.swipe.listview.SwipeMenuItem deleteItem = new com.sellelor.external.swipe.listview.SwipeMenuItem(menu.getContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xd8, 0x68, 0x67)));
        deleteItem.setWidth(deleteItemWidth);
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setIcon(R.drawable.ts_listview_swipe_delete);
        menu.addMenuItem(deleteItem);
    }

    /**
     * applyDimension returns a float and the int cast truncates, so fractional pixel results round
     * down, e.g. 80 dp at density 1.33 gives 106 px.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
                .getResources().getDisplayMetrics());
    }
}
