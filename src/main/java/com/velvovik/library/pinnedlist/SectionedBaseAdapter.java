package com.velvovik.library.pinnedlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A list of sections, each an optional header row and its item rows. It is also the list's click
 * listener: a click on an item row is reported by section and position.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public boolean hasSectionHeader(int section) {
        return true;
    }

    /** Called for a click on an item row; nothing here. */
    public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
    }

    /** {section, position in section}; position -1 for a header row, section -1 past the end. */
    public int[] locate(int flatPosition) {
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int header = hasSectionHeader(s) ? 1 : 0;
            int size = getCountForSection(s) + header;
            if (flatPosition < start + size) {
                return new int[]{s, flatPosition - start - header};
            }
            start += size;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += getCountForSection(s) + (hasSectionHeader(s) ? 1 : 0);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[0] >= 0 && at[1] >= 0 ? getItem(at[0], at[1]) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return getSectionHeaderView(at[0], convertView, parent);
        }
        return getItemView(at[0], at[1], convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] at = locate(position);
        if (at[0] >= 0 && at[1] >= 0) {
            onItemClick(parent, view, at[0], at[1], id);
        }
    }
}
