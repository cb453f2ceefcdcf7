/*
 * Supplies the rows of a list shown inside a dialog. Each row is an icon and a label, taken by
 * position from parallel arrays. The row count comes from the icons array. A row shows its
 * selected icon variant when its position appears in selectedPositions, which counts from one
 * rather than zero. Row views are recycled through a ViewHolder stored as the view's tag.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;

import java.util.ArrayList;

public class CollectDialogAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> names;
    private int[] icons;
    private int[] selectedIcons;
    /**
     * Positions counted from one: the entry 1 marks the row at adapter position 0.
     */
    private int[] selectedPositions;

    public CollectDialogAdapter(Context context, ArrayList<String> names, int[] icons, int[] selectedIcons, int[] selectedPositions) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.selectedIcons = selectedIcons;
        this.selectedPositions = selectedPositions;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // names and selectedIcons are read with the same positions, so both must be at least as
        // long as icons.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the unselected drawable resource id, boxed as an Integer, not the label.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.collect_dialog_view, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.collect_checkbox);
            holder.text = (TextView) convertView.findViewById(R.id.collect_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        boolean selected = false;
        // Shifts to the one-based numbering of selectedPositions. For example, with
        // selectedPositions {2, 4}, the rows at positions 1 and 3 get their selected icons.
        int realPos = position + 1;
        for (int rp : selectedPositions) {
            if (rp == realPos) {
                selected = true;
                break;
            }
        }
        if (selected) {
            holder.icon.setImageResource(selectedIcons[position]);
        } else {
            holder.icon.setImageResource(icons[position]);
        }

        holder.text.setText(names.get(position));
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
