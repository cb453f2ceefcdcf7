package com.sellelor.uc.view;

/**
 * Told when a scroll view scrolls: the new and old scroll positions.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
