package com.sellelor.uc.base.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 列表项滑动删除的回调(会议列表)
 */
public class SlipLimitedListViewTouchListener {

    /** 列表项被滑到限定位置 */
    public interface OnSlipLimitedListener {
        void onSlipLimited(AdapterView<?> parent, View view, int position, long id, boolean isRightSlip);
    }

    /** 列表项被滑动删除 */
    public interface OnDismissCallback {
        void onDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }
}
