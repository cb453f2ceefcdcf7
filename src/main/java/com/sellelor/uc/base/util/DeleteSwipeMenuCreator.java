package com.sellelor.uc.base.util;

import android.content.Context;

import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuCreator;
import com.sellelor.external.swipe.listview.SwipeMenuItem;
import com.sellelor.uc.R;

/**
 * Swipe menu of a list row with one entry, delete, at index 0.
 */
public class DeleteSwipeMenuCreator implements SwipeMenuCreator
{
    private final Context context;

    public DeleteSwipeMenuCreator(Context context)
    {
        this.context = context;
    }

    @Override
    public void create(SwipeMenu menu)
    {
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackgroundColor(context.getResources().getColor(R.color.red));
        deleteItem.setWidth((int) (80 * context.getResources().getDisplayMetrics().density + 0.5f));
        deleteItem.setTitle(R.string.delete);
        deleteItem.setTitleSize(16);
        deleteItem.setTitleColor(0xFFFFFFFF);
        menu.addMenuItem(deleteItem);
    }
}
