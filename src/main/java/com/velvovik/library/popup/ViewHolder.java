/*
 * Caches child views per row in a SparseArray stored as the row's tag. findViewById runs once per
 * id, and later calls return the cached view, so the row's tag must not hold anything else.
 */
package com.velvovik.library.popup;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    public static <T extends View> T findViewCached(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);

        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (T) childView;
    }
}
