package com.sellelor.library.im.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.library.im.ImResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the media of one album. Each cell shows the thumbnail (loaded by CallManager unless the
 * grid is paused during a fling), the length of a video, and the selection mark the
 * ThumbnailLoader (the picker screen) reports.
 */
public class MediaGridAdapter extends BaseAdapter {

    /** the picker: which media are selected */
    public interface ThumbnailLoader {
        boolean isSelected(MediaInfo info);
    }

    private final Context context;
    private final int layoutRes;
    private final CallManager thumbLoader;
    private final ThumbnailLoader selection;
    private List<MediaInfo> mediaList;
    private int bucketId = -1;
    private boolean paused;
    private boolean singleSelect;

    public MediaGridAdapter(Context context, int layoutRes, CallManager thumbLoader, ThumbnailLoader selection) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.thumbLoader = thumbLoader;
        this.selection = selection;
    }

    /** shows the media of an album */
    public void setItems(List<MediaInfo> list, int bucketId) {
        this.mediaList = list;
        this.bucketId = bucketId;
        notifyDataSetChanged();
    }

    public List<MediaInfo> getItems() {
        return mediaList != null ? mediaList : new ArrayList<MediaInfo>();
    }

    public int getBucketId() {
        return bucketId;
    }

    public void clear() {
        if (mediaList != null) {
            mediaList = null;
        }
        thumbLoader.release();
        notifyDataSetChanged();
    }

    public boolean isPaused() {
        return paused;
    }

    /** while paused (a fling), cells show only cached thumbnails */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** single selection: no check boxes */
    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /** the media at position, null outside the list */
    public MediaInfo getMediaInfo(int position) {
        if (mediaList != null && position >= 0 && position < mediaList.size()) {
            return mediaList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMediaInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.thumbView = (ImageView) view.findViewById(ImResources.id.albums_media_thumb_iv);
            holder.durationView = (TextView) view.findViewById(ImResources.id.albums_media_duration_tv);
            holder.checkBox = (CheckBox) view.findViewById(ImResources.id.albums_media_box);
            holder.selectedMask = view.findViewById(ImResources.id.albums_selected_mask);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MediaInfo item = getMediaInfo(position);
        if (item == null) {
            return view;
        }
        if (holder.thumbView != null) {
            if (paused && thumbLoader.getCachedThumbnail(item.mediaId) == null) {
                holder.thumbView.setTag(item.mediaId);
                holder.thumbView.setImageResource(ImResources.drawable.albums_default_icon);
            } else {
                thumbLoader.loadThumbnail(holder.thumbView, item.mediaId, item.mediaType, ImResources.drawable.albums_default_icon);
            }
        }
        if (holder.durationView != null) {
            boolean video = item.mediaType == MediaQuery.TYPE_VIDEO;
            holder.durationView.setVisibility(video ? View.VISIBLE : View.GONE);
            if (video) {
                holder.durationView.setText(DateTimeUtils2.formatDuration(item.duration, false));
            }
        }
        boolean selected = selection != null && selection.isSelected(item);
        if (holder.checkBox != null) {
            holder.checkBox.setVisibility(singleSelect ? View.GONE : View.VISIBLE);
            holder.checkBox.setChecked(selected);
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
        }
        if (holder.selectedMask != null) {
            holder.selectedMask.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    private static class ViewHolder {
        ImageView thumbView;
        TextView durationView;
        CheckBox checkBox;
        View selectedMask;
    }
}
