/*
 * Feeds a list of photo albums where position 0 is a separately set leading entry and every later
 * position maps to the album list shifted back by one. getView inflates or reuses a row, binds
 * name and count, shows a mask only for album type 3, and hands thumbnail loading to the
 * ThumbnailHelper. setData refreshes the view only once the leading entry exists, while
 * setFirstItem always refreshes.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.library.im.media.AlbumsMediaInfo;
import com.sellelor.uc.base.media.ThumbnailHelper;

import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter {
    private static final String TAG = "PhotoAlbumAdapter";
    private Context context;
    private List<AlbumsMediaInfo> albumsList;
    private ThumbnailHelper helper;
    /**
     * Entry shown at position 0; it is kept apart from albumsList and never counted in its size.
     */
    private AlbumsMediaInfo first;
    /**
     * Only stored and returned here; getView does not read it.
     */
    private boolean canShowImage = true;

    public PhotoAlbumAdapter(Context context, List<AlbumsMediaInfo> list, ThumbnailHelper helper) {
        this.context = context;
        this.albumsList = list;
        this.helper = helper;
    }

    /**
     * The list is replaced every time, but the view is notified only after setFirstItem has run,
     * so data set earlier shows up on that later call.
     */
    public void setData(List<AlbumsMediaInfo> list) {
        this.albumsList = list;
        if (first != null) {
            notifyDataSetChanged();
        }
    }

    public void setFirstItem(AlbumsMediaInfo albumsMediaInfo) {
        this.first = albumsMediaInfo;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Adds one row for the leading entry: 4 albums give 5 rows. A null list gives 0 rows even
        // when first is set.
        return albumsList == null ? 0 : albumsList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns first; position 3 returns albumsList index 2.
        return position == 0 ? first : albumsList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public boolean isCanShowImage() {
        return canShowImage;
    }

    public void setCanShowImage(boolean canShowImage) {
        this.canShowImage = canShowImage;
    }

    /**
     * Empties the list object itself, which is the same one passed to the constructor or setData,
     * then drops the reference so getCount returns 0.
     */
    public void clear() {
        if (albumsList != null) {
            recycle();
            albumsList.clear();
            albumsList = null;
        }
    }

    private void recycle() {
    }

    private class ViewHolder {
        ImageView image;
        ImageView mask;
        TextView name;
        TextView count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A fresh row caches its child views in a ViewHolder tag, so recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.albums_item_img);
            holder.mask = (ImageView) convertView.findViewById(R.id.albums_video_mask);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumsMediaInfo item = position == 0 ? first : albumsList.get(position - 1);
        // the mask is shown only for album type 3
        int typeValue = item.albumsType == 3 ? View.VISIBLE : View.GONE;
        holder.mask.setVisibility(typeValue);
        holder.image.setTag(item.data);

        // The helper receives the album type, id and data together with the target view and a
        // default drawable.
        helper.setIcon(item.albumsType, item.id, item.data, holder.image, R.drawable.albums_default_icon);
        holder.name.setText(item.albumsName);
        // Appending an empty string turns the count into a String, so setText treats it as text
        // and not as a resource id.
        holder.count.setText(item.count + "");
        return convertView;
    }
}
