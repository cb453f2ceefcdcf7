/*
 * Lists FileData entries for a folder browser, using one row layout and sending every row click
 * and add-button click through one shared onClick to FolderActionListener, with the row position
 * read from the clicked view's tag. Entries marked isFolder are drawn as a header row with a back
 * icon, entries with getDir() == 1 get a collection or plain folder icon, and the rest get their
 * own type icon. The add button appears only when enabled and only for entries that are neither
 * header rows nor directories. A path set through setHighlightName flashes the matching row once
 * for 500 ms.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter implements View.OnClickListener {

    public interface FolderActionListener {
        void onAction(FolderAdapter adapter, View view, int position);
    }

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<FileData> files;
    private FolderActionListener listener;
    private boolean showAddButton;
    private String highlightName;

    @Override
    public void onClick(View view) {
        if (listener != null) {
            int position = (Integer) view.getTag();
            listener.onAction(this, view, position);
        }
    }

    public FolderAdapter(Context context, ArrayList<FileData> files, FolderActionListener listener,
                         boolean addButton) {
        this.files = files;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.showAddButton = addButton;
        this.context = context;
    }

    @Override
    public int getCount() {
        // files is null after clear(), and the list then shows no rows.
        if (files != null) {
            return files.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (files != null) {
            return files.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_item, null);
            holder = new FolderViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.folder_item_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.folder_item_pic);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.folder_item_ll);
            // Click listeners are attached once per inflated row; later binds only refresh the
            // tags.
            holder.itemLayout.setOnClickListener(this);
            holder.addButton = (Button) convertView.findViewById(R.id.folder_item_add_btn);
            holder.addButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        // Reached only for positions below getCount, so files is non-null here.
        FileData data = files.get(position);
        if (data.isFolder()) {
            holder.nameView.setText(R.string.tip_file_list_header);
            holder.iconView.setImageResource(R.drawable.ic_back);
        } else {
            holder.nameView.setText(data.getFileName());
            if (data.getDir() == 1) {
                PropertyData property = data.getPropertyData();
                // A directory whose property data has collection type "private" gets the
                // collection icon; a directory with no property data falls back to the plain
                // folder icon.
                if(property != null && property.getCollectionType().equals("private")){
                    holder.iconView.setImageResource(R.drawable.ic_collection_folder);
                }else {
                    holder.iconView.setImageResource(R.drawable.yk_ic_dir);
                }
            } else {
                holder.iconView.setImageResource(data.getIconResId(context));
            }
        }

        // Rewritten on every bind because a recycled row can show a different position.
        holder.itemLayout.setTag(position);

        // For example, with the button enabled a file shows it, a directory hides it, and a header
        // row hides it.
        if (showAddButton && !data.isFolder()) {
            holder.addButton.setTag(position);
            holder.addButton.setVisibility(data.getDir() == 1 ? View.GONE : View.VISIBLE);
        } else {
            holder.addButton.setVisibility(View.GONE);
        }


        // Matched against the full path and cleared after the first match, so a later rebind of
        // the same row draws the normal selector.
        if (highlightName != null && highlightName.equals(data.getFullPath())) {
            highlightView(holder.itemLayout);
            highlightName = null;
        } else {
            // Resets the background so a recycled row does not keep the highlight colour.
            holder.itemLayout.setBackgroundResource(R.drawable.listview_selector);
        }

        return convertView;
    }

    public void highlightView(final View view) {
        // Shows the selected colour, then posts a restore to the selector 500 ms later on the same
        // view; if the row is recycled in that time, the restore applies to whatever it then
        // shows.
        view.setBackgroundResource(R.color.list_item_selected);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundResource(R.drawable.listview_selector);
            }
        }, 500);
    }

    public void clear() {
        // With files null, getCount returns 0, so the list empties on this notify.
        files = null;
        notifyDataSetChanged();
    }

    public void setHighlightName(String name) {
        this.highlightName = name;
    }

    /**
     * Does not notify the list; the caller must call notifyDataSetChanged.
     */
    public void setFiles(ArrayList<FileData> files) {
        this.files = files;
    }

    private static class FolderViewHolder {
        TextView nameView;
        ImageView iconView;
        LinearLayout itemLayout;
        Button addButton;
    }


}
