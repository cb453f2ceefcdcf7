/*
 * Shows groups as rows with a fixed icon, a highlighted name and a secondary text chosen by mode,
 * and narrows them with a text filter. Filtering works against originalData, a copy of the list
 * taken on the first filter run. The results replace the data list that getCount, getItem and
 * getView read, then trigger a redraw. setData installs a new list and drops the snapshot, so the
 * next filter copies the new list. In mode 0 the secondary text is looked up by group level in
 * countTexts; in mode 1 it is the joined names of the group's permissions.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.library.adapter.HighlightAdapter;
import com.velvovik.library.util.AppInfo2;

import java.util.ArrayList;

public class GroupFilterAdapter extends HighlightAdapter implements Filterable {
    private Context context;
    private ArrayList<GroupData> data;
    private ArrayList<GroupData> originalData;
    private LayoutInflater inflater;
    private SparseArray<String> countTexts;
    /**
     * 0 selects the level text from countTexts and 1 the permission names; any other value leaves
     * the count view untouched.
     */
    private int mode;

    public GroupFilterAdapter(Context context, ArrayList<GroupData> data, SparseArray<String> countTexts, int mode) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.countTexts = countTexts;
        this.mode = mode;
        this.context = context;
    }

    /**
     * Resets originalData, so the next filter takes a fresh snapshot of this data.
     */
    public void setData(ArrayList<GroupData> data, SparseArray<String> countTexts) {
        this.data = data;
        this.originalData = null;
        this.countTexts = countTexts;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, but every instance reads and writes the same data
        // and originalData fields, so all filters share one snapshot.
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering. The list installed here may be
                // originalData itself or a fresh list of matches.
                data = (ArrayList<GroupData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults re = new FilterResults();
                ArrayList<GroupData> array = new ArrayList<GroupData>();

                if (originalData == null) {
                    // ArrayList.clone gives a shallow copy: a new list holding the same GroupData
                    // objects. Later filtering therefore cannot lose entries even though data is
                    // replaced by results.
                    originalData = (ArrayList<GroupData>) data.clone();
                }

                if (constraint == null || constraint.length() == 0) {
                    re.count = originalData.size();
                    re.values = originalData;
                } else {
                    // Lower-casing both sides makes the match case-insensitive. Typing "Ab" keeps
                    // a group named "Lab Team", because "lab team" contains "ab".
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < originalData.size(); i++) {
                        GroupData gd = originalData.get(i);
                        if (gd.getName().toLowerCase().contains(constraint.toString()) || gd.getSortKey().toLowerCase().contains(constraint.toString())) {
                            array.add(gd);
                        }
                    }
                    re.count = array.size();
                    re.values = array;
                }

                return re;
            }
        };

        return filter;
    }

    @Override
    public int getCount() {
        return this.data == null ? 0 : this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_item, null);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_child_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_child_item_title);
            holder.count = (TextView) convertView.findViewById(R.id.tv_child_item_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupData data = this.data.get(position);
        holder.icon.setImageResource(R.drawable.department_head_icon);
        holder.title.setText(highlight(context, data.getName(), data.getSortKey()));
        if (mode == 0) {
            holder.count.setText(countTexts.get(data.getLevel()));
        } else if (mode == 1) {
            holder.count.setText(formatNames(data.getPermissions()));
        }
        return convertView;
    }

    private String formatNames(ArrayList<String> permissions) {
        return AppInfo2.joinNames(context, permissions, AppConstants.permissionNames);
    }

    private static class ViewHolder {
        TextView title;
        ImageView icon;
        TextView count;
    }
}
