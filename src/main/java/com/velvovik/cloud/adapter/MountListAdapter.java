/*
 * Shows libraries (mounts) in a sectioned list with pinned headers. An optional first section
 * holds the top mounts, and each later section holds one enterprise's mounts, looked up in
 * mountMap by enterprise id. Construction and updateData both filter and then sort the lists, so
 * section indexes line up with the final ents list. When the top section exists, every section
 * lookup shifts the index down by one. Item clicks go to the base class and then to the supplied
 * ItemClickListener.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.library.pinnedlist.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MountListAdapter extends SectionedBaseAdapter {
    /**
     * Maps an enterprise id to that enterprise's mounts. An enterprise with no entry here, or with
     * an empty list, is dropped from ents.
     */
    private SparseArray<ArrayList<CompareMount>> mountMap;
    private ArrayList<CompareMount> topMounts;
    private ArrayList<EntData> ents;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private Context context;

    public MountListAdapter(Context context, SparseArray<ArrayList<CompareMount>> mountMap,
                            ArrayList<EntData> ents, ArrayList<CompareMount> topMounts, ItemClickListener listener) {
        this.mountMap = mountMap;
        this.ents = ents;
        this.topMounts = topMounts;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        // Filtering must run before sorting and before any section call, because the section
        // methods index ents directly and expect each remaining enterprise to have a list. Both
        // steps change the lists passed in.
        removeEmptyItems();
        sortEnts();
    }

    /**
     * Entries are removed through each list's own iterator, which avoids the
     * ConcurrentModificationException that removing inside a for-each loop would throw.
     */
    private void removeEmptyItems() {
        // 过滤所有空企业
        for (Iterator<EntData> it = ents.iterator(); it.hasNext(); ) {
            EntData ent = it.next();
            if (mountMap.get(ent.getEntId()) == null || mountMap.get(ent.getEntId()).size() == 0) {
                it.remove();
            }
        }
        // 过滤 id 为 0 的置顶库
        for (Iterator<CompareMount> it = topMounts.iterator(); it.hasNext(); ) {
            CompareMount mount = it.next();
            if (mount.getMountId() == 0) {
                it.remove();
            }
        }
    }

    private void sortEnts() {
        MountPinnedAdapter.EntComparator entCmp = new MountPinnedAdapter.EntComparator();
        Collections.sort(ents, entCmp);
    }

    @Override
    public int getSectionCount() {
        // For example, 2 top mounts and 3 enterprises give 4 sections, and no top mounts with 3
        // enterprises give 3.
        return ents.size() + (topMounts.size() > 0 ? 1 : 0);
    }

    @Override
    public int getCountForSection(int section) {
        // A negative section is treated as section 0.
        int tmpSection = section > 0 ? section : 0;
        if (topMounts.size() > 0) {
            if (tmpSection == 0) {
                return topMounts.size();
            }
            // With a top section present, section n maps to ents[n - 1], so section 1 is the first
            // enterprise.
            tmpSection -= 1;
        }
        ArrayList<CompareMount> list = getMounts(ents.get(tmpSection).getEntId());
        return null != list ? list.size() : 0;
    }

    private ArrayList<CompareMount> getMounts(int entId) {
        return mountMap.get(entId);
    }

    @Override
    public boolean hasSectionHeader(int position) {
        return true;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ItemHolder item = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_mount_item, null);

            item = new ItemHolder();
            item.nameView = (TextView) convertView.findViewById(R.id.team_item_name);
            item.iconView = (ImageView) convertView.findViewById(R.id.team_item_pic_iv);
            convertView.setTag(item);
        } else {
            item = (ItemHolder) convertView.getTag();
        }

        CompareMount mount = null;
        // Uses the same section-to-enterprise mapping as getCountForSection, written inline.
        if (topMounts.size() > 0) {
            if (section == 0) {
                mount = topMounts.get(position);
            } else {
                int entId = ents.get(section - 1).getEntId();
                ArrayList<CompareMount> list = mountMap.get(entId);
                mount = list.get(position);
            }
        } else {
            int entId = ents.get(section).getEntId();
            ArrayList<CompareMount> list = mountMap.get(entId);
            mount = list.get(position);
        }

        item.nameView.setText(mount.getLibraryName());
        AvatarLoader.getInstance().displayAvatar(context, mount, item.iconView);

        return convertView;
    }

    @Override
    public Object getItem(int section, int position) {
        if (topMounts.size() > 0) {
            if (section == 0) {
                return topMounts.get(position);
            }
            section -= 1;
        }
        int entId = ents.get(section).getEntId();
        ArrayList<CompareMount> list = mountMap.get(entId);
        return list.get(position);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        HeaderHolder header = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_mount_header, null);
            header = new HeaderHolder();
            header.title = (TextView) convertView.findViewById(R.id.share_mount_ent_item_name);
            convertView.setTag(header);
        } else {
            header = (HeaderHolder) convertView.getTag();
        }
        // The top section's header shows a fixed string resource, and each enterprise section
        // shows the enterprise name.
        if (topMounts.size() > 0) {
            if (section == 0) {
                header.title.setText(R.string.lib_setting_to_top);
            } else {
                header.title.setText(ents.get(section - 1).getEntName());
            }
        } else {
            header.title.setText(ents.get(section).getEntName());
        }
        return convertView;
    }

    static class HeaderHolder {
        TextView title;
    }

    static class ItemHolder {
        TextView nameView;
        ImageView iconView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
        // The base class handles the click first, then the listener gets the same section and
        // in-section position.
        super.onItemClick(adapterView, view, section, position, id);
        listener.onItemClick(adapterView, view, section, position, id);
    }

    public void updateData(SparseArray<ArrayList<CompareMount>> mountMap, ArrayList<EntData> ents,
                           ArrayList<CompareMount> topMounts) {
        this.mountMap = mountMap;
        this.ents = ents;
        this.topMounts = topMounts;
        removeEmptyItems();
        sortEnts();
        // The list is told to redraw only after filtering and sorting.
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);
    }
}
