package com.sellelor.library.im.media;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.library.im.ImResources;

import java.util.ArrayList;
import java.util.List;

/**
 * List of albums: the "all photos" entry first, then the albums; each row shows the cover
 * thumbnail, the name and the item count.
 */
public class AlbumAdapter extends BaseAdapter {
    private final Context context;
    private final CallManager thumbLoader;
    private List<AlbumsMediaInfo> albums;
    private AlbumsMediaInfo allAlbumInfo;
    private boolean paused;

    public AlbumAdapter(Context context, List<AlbumsMediaInfo> albums, CallManager thumbLoader) {
        this.context = context;
        this.albums = albums;
        this.thumbLoader = thumbLoader;
    }

    public void setAlbums(List<AlbumsMediaInfo> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    /** the "all photos" entry shown first; null for none */
    public void setAllAlbumInfo(AlbumsMediaInfo allAlbumInfo) {
        this.allAlbumInfo = allAlbumInfo;
        notifyDataSetChanged();
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void release() {
        albums = null;
        allAlbumInfo = null;
        notifyDataSetChanged();
    }

    private List<AlbumsMediaInfo> rows() {
        List<AlbumsMediaInfo> rows = new ArrayList<AlbumsMediaInfo>();
        if (allAlbumInfo != null) {
            rows.add(allAlbumInfo);
        }
        if (albums != null) {
            rows.addAll(albums);
        }
        return rows;
    }

    @Override
    public int getCount() {
        return rows().size();
    }

    @Override
    public Object getItem(int position) {
        List<AlbumsMediaInfo> rows = rows();
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(6), dp(12), dp(6));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(76)));
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(dp(64), dp(64)));
            TextView name = new TextView(context);
            name.setPadding(dp(12), 0, 0, 0);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        AlbumsMediaInfo album = (AlbumsMediaInfo) getItem(position);
        ImageView cover = (ImageView) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        if (album != null) {
            name.setText(album.albumsName + " (" + album.count + ")");
            if (paused && thumbLoader.getCachedThumbnail(album.id) == null) {
                cover.setTag(album.id);
                cover.setImageResource(ImResources.drawable.albums_default_icon);
            } else {
                thumbLoader.loadThumbnail(cover, album.id, album.albumsType, ImResources.drawable.albums_default_icon);
            }
        }
        return row;
    }
}
