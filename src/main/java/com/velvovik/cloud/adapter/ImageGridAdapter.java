/*
 * Shows a grid of images from a list of URLs, loading each one through AvatarLoader as a
 * library-type image. At most one cell, the one at selectedPosition, shows a check mark.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.library.data.ImageLoadAble;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> imageUrls;
    /**
     * The default -1 matches no position, so no cell is checked.
     */
    private int selectedPosition = -1;

    public ImageGridAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageUrls = urls;
    }

    /**
     * Does not notify the grid; the new check mark shows only after the cells are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_item, null);
            holder = new GridViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.checkView = (ImageView) convertView.findViewById(R.id.icon_check);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        String url = imageUrls.get(position);
        // Loaded on every bind, so a recycled cell is refilled from the URL for its new position.
        AvatarLoader.getInstance().displayTypedImage(context, ImageLoadAble.ImageType.LIBRARY, url, holder.iconView);

        // Visibility is set both ways so a recycled cell drops a check mark left over from its
        // earlier position.
        if (selectedPosition == position) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class GridViewHolder {
        public ImageView iconView;
        public ImageView checkView;
    }
}
