/*
 * Abstract fragment base that holds a HighLevelActivity.ContactListProvider, an index and an item
 * list. setListener and setIndex return the fragment so they can be chained, and each subclass
 * redraws from that state in refresh.
 */
package com.sellelor.uc.activity.select;

import android.app.Fragment;

import java.util.List;

public abstract class SelectFragment extends Fragment {
    protected HighLevelActivity.ContactListProvider listener;
    protected int index;
    protected List<Object> items;

    public SelectFragment setListener(HighLevelActivity.ContactListProvider listener) {
        this.listener = listener;
        return this;
    }

    public SelectFragment setIndex(int index) {
        this.index = index;
        return this;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public abstract void refresh();
}
