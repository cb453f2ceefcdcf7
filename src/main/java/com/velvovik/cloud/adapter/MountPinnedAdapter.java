/*
 * Feeds a pinned-header list where each section is an EntData entry and its rows are the
 * CompareMount objects stored in mountsByEntId under that entry's id. Section n reads
 * entries.get(n) and then looks up its id in the map. The section count comes from the map's size,
 * so entries must hold at least that many elements in matching order. getCountForSection and
 * getItem return 0 or null for a missing entry or id, while the view methods index directly.
 * EntComparator orders entries by ascending id, and onDialogChanged redraws the list when
 * DialogManager reports a change.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.cloud.net.DialogManager;

import java.util.ArrayList;
import java.util.Comparator;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class MountPinnedAdapter extends SectionedBaseAdapter implements DialogManager.DialogListener {
    private LayoutInflater inflater;

    /**
     * Keys are entry ids, not section indexes; the list at each key holds that entry's rows.
     */
    private SparseArray<ArrayList<CompareMount>> mountsByEntId;
    private ArrayList<EntData> entries;

    private Context context;

    public MountPinnedAdapter(Context context, SparseArray<ArrayList<CompareMount>> mountsByEntId, ArrayList<EntData> entries) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mountsByEntId = mountsByEntId;
        this.entries = entries;
    }

    @Override
    public int getSectionCount() {
        // Sections are counted from the map, not from entries.
        return mountsByEntId.size();
    }

    @Override
    public int getCountForSection(int secondPosition) {
        // An out-of-range section or an id with no mounts gives zero rows instead of an exception.
        EntData entData = getEntData(secondPosition);
        if (entData == null) {
            return 0;
        }

        int entId = entData.getEntId();
        ArrayList<CompareMount> mounts = getMountList(entId);
        if (mounts == null) {
            return 0;
        }
        return mounts.size();
    }

    @Override
    public Object getItem(int secondPosition, int firstPosition) {
        EntData entData = getEntData(secondPosition);
        if (entData == null) {
            return null;
        }
        ArrayList<CompareMount> mounts = getMountList(entData.getEntId());
        return mounts != null ? mounts.get(firstPosition) : null;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        MountViewHolder mountViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mount_item, null);

            mountViewHolder = new MountViewHolder();
            mountViewHolder.nameText = (TextView) convertView.findViewById(R.id.team_item_name);
            mountViewHolder.iconView = (ImageView) convertView.findViewById(R.id.team_item_pic_iv);
            mountViewHolder.selectedView = convertView.findViewById(R.id.team_item_selected_view);

            convertView.setTag(mountViewHolder);
        } else {
            mountViewHolder = (MountViewHolder) convertView.getTag();
        }

        // These lookups have no guard: the section must be within entries, and its id must be a
        // key in mountsByEntId.
        int entId = entries.get(section).getEntId();
        CompareMount mount = mountsByEntId.get(entId).get(position);

        mountViewHolder.nameText.setText(mount.getLibraryName());
        AvatarLoader.getInstance().displayAvatar(context, mount, mountViewHolder.iconView);
        // The marker is visible only for mounts where isAdmin is true and hidden otherwise, which
        // also resets recycled views.
        mountViewHolder.selectedView.setVisibility(mount.isAdmin() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int firstPosition, View convertView, ViewGroup parent) {
        SectionHeaderHolder headerHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.slidingmenu_header_item, null);

            headerHolder = new SectionHeaderHolder();
            headerHolder.headerText = (TextView) convertView.findViewById(R.id.sliding_menu_item_header);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (SectionHeaderHolder) convertView.getTag();
        }
        headerHolder.headerText.setText(entries.get(firstPosition).getEntName());

        return convertView;
    }

    @Override
    public void onDialogChanged() {
        notifyDataSetChanged();
    }

    private ArrayList<CompareMount> getMountList(int entId) {
        return mountsByEntId.get(entId);
    }

    private EntData getEntData(int secondPosition) {
        // Catching the exception turns any out-of-range index into null for the callers that check
        // for it.
        try {
            return entries.get(secondPosition);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    static class SectionHeaderHolder {
        TextView headerText;
    }

    static class MountViewHolder {
        TextView nameText;
        ImageView iconView;
        View selectedView;
    }

    /**
     * Orders EntData by ascending id. For ids 7 and 3, compare returns 1, so 3 sorts first.
     * Explicit comparison is used rather than subtraction, which could overflow. Arguments that
     * are not EntData throw ClassCastException.
     */
    public static class EntComparator implements Comparator<Object> {
        @Override
        public int compare(Object object1, Object object2) {
            EntData entData1 = (EntData) object1;
            EntData entData2 = (EntData) object2;

            if (entData1.getEntId() > entData2.getEntId()) {
                return 1;
            } else if (entData1.getEntId() < entData2.getEntId()) {
                return -1;
            }

            return 0;
        }
    }
}
