/*
 * Backs an adapter view of feedback attachment images followed by one "add" cell while there is
 * still room. The add cell is a single FeedAttach with attachType 2 held in the same list as the
 * real attachments, so it counts toward getCount. notifyDataSetChanged takes this placeholder out
 * and re-appends it at the end when the real attachments number fewer than maxCount. Taps go to
 * FeedAttachListener: onAddClick for the add cell, and onAttachClick or onAttachDelete for an
 * image or its delete icon.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.settings.FeedAttach;

import java.util.ArrayList;
import java.util.List;

public class FeedAttachAdapter extends BaseAdapter {
    private Context context;

    /**
     * Cap on real attachments. With maxCount 4, three images show 4 cells (3 plus add) and four
     * images show just the 4 images.
     */
    private int maxCount;

    private List<FeedAttach> attachments;

    /**
     * One instance created in the constructor and reused; its attachType of 2 is what getView
     * checks to draw the add cell.
     */
    private FeedAttach addPlaceholder;

    private FeedAttachListener listener;

    public static class FeedAttachViewHolder {
        ImageView imageView;
        ImageView iconView;
        TextView noteView;
    }

    public FeedAttachAdapter(Context context, int max) {
        this.context = context;
        maxCount = max;
        attachments = new ArrayList<FeedAttach>();
        addPlaceholder = new FeedAttach();
        addPlaceholder.attachType = 2;
    }

    @Override
    public int getCount() {
        // Includes the add placeholder when it is present.
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return getAttach(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FeedAttach getAttach(int index) {
        if (index >= 0 && index < getCount()) {
            return attachments.get(index);
        }
        return null;
    }

    public void setAttachments(List<FeedAttach> list) {
        // A null list is ignored and the current attachments stay.
        if (list == null) {
            return;
        }
        attachments.clear();
        // Entries are copied into the adapter's own list, so the caller's list object is not kept.
        // The notify below then appends the placeholder.
        attachments.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The placeholder is removed before the size check, so the check counts only real
        // attachments. Re-adding it keeps it last after any change, and it never appears twice.
        if (attachments.contains(addPlaceholder)) {
            attachments.remove(addPlaceholder);
        }

        if (attachments.size() < maxCount) {
            attachments.add(addPlaceholder);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedAttachViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.feedback_attach_item, null);
            holder = new FeedAttachViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.noteView = (TextView) convertView.findViewById(R.id.tv_note);
            convertView.setTag(holder);
        } else {
            holder = (FeedAttachViewHolder) convertView.getTag();
        }

        final FeedAttach attach = attachments.get(position);
        if (attach.attachType == 2) {
            holder.imageView.setImageResource(R.drawable.uc_feedback_add_pic);
            holder.iconView.setVisibility(View.GONE);
            holder.noteView.setVisibility(View.VISIBLE);
            // Both branches set a new click listener on the image, replacing the one from a
            // recycled row, so a reused cell never fires the previous item's callback.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        } else {
            AvatarUtil.loadCachedAvatar(holder.imageView, attach.attachUrl);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.noteView.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        // The handler captures the attachment object rather than its position, so
                        // the callback gets the item that was shown.
                        listener.onAttachClick(attach);
                    }
                }
            });

            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onAttachDelete(attach);
                    }
                }
            });
        }

        return convertView;
    }

    public interface FeedAttachListener {
        public void onAddClick();

        public void onAttachDelete(FeedAttach attach);

        public void onAttachClick(FeedAttach attach);
    }

    public void setListener(FeedAttachListener l) {
        // The listener is checked when a click happens, so it can be set after the views are
        // built.
        listener = l;
    }
}
