/*
 * List view whose measured height is capped at listViewHeight pixels. onMeasure forces an AT_MOST
 * height spec, so the list shrinks to its content up to that limit.
 */
package com.sellelor.uc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MaxListView extends ListView {

    private int listViewHeight;

    public MaxListView(Context context) {
        super(context);
    }

    public MaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The field starts at 0, so the cap is active from construction. Only a negative value
        // lets the parent's spec through unchanged.
        if (listViewHeight > -1) {
            int height = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
            heightMeasureSpec = height;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getListViewHeight() {
        return listViewHeight;
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }
}
