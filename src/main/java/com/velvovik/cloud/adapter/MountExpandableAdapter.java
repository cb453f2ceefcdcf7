/*
 * Feeds a pinned-header sectioned list in which each section is an enterprise from entList and
 * each item is a CompareMount from mountsByEnt, keyed by enterprise id. The constructor first
 * removes enterprises with no mounts, so each remaining section has a non-empty list. Section
 * count, item counts, headers and item views all read these two structures by position and id.
 * Headers show the enterprise name with its mount count, and items show the library name and, in
 * mode 1, a member count.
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

import java.util.ArrayList;
import java.util.Iterator;

public class MountExpandableAdapter extends za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter
{
    /**
     * Keyed by enterprise id; a missing key and an empty list both mean the enterprise has no
     * mounts.
     */
    private SparseArray<ArrayList<CompareMount>> mountsByEnt;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<EntData> entList;
    private int mode;

    public MountExpandableAdapter(Context context, SparseArray<ArrayList<CompareMount>> mountsByEnt, ArrayList<EntData> entList, int mode)
    {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mountsByEnt = mountsByEnt;
        this.entList = entList;
        this.mode = mode;
        // Must run before any view is built, since getItemView and getSectionHeaderView call
        // size() on the map entry without a null check.
        removeEmptyEnts();
    }

    private void removeEmptyEnts()
    {
        // Edits the caller's entList in place through the iterator, which allows removing entries
        // while looping. Example: entList A (id 1) and B (id 2) with mountsByEnt {1: two mounts}
        // leaves only A, giving one section of two items with header count "(2)".
        Iterator<EntData> entIterator = entList.iterator();
        while (entIterator.hasNext())
        {
            EntData ent = entIterator.next();
            if (mountsByEnt.get(ent.getEntId()) == null || mountsByEnt.get(ent.getEntId()).size() == 0)
            {
                entIterator.remove();
            }
        }
    }

    @Override
    public Object getItem(int groupPosition, int childPosition)
    {
        EntData ent = getEntAt(groupPosition);
        if (ent == null)
        {
            return null;
        }
        ArrayList<CompareMount> mounts = getMountsAt(ent.getEntId());
        return mounts != null ? mounts.get(childPosition) : null;
    }

    @Override
    public long getItemId(int groupPosition, int childPosition)
    {
        // Restarts at 0 in each section, so the same id appears in different sections.
        return childPosition;
    }

    @Override
    public int getSectionCount()
    {
        return entList.size();
    }

    @Override
    public int getCountForSection(int groupPosition)
    {
        // Unknown positions and enterprises without a map entry give 0 rather than an exception.
        EntData ent = getEntAt(groupPosition);
        if (ent == null)
        {
            return 0;
        }
        int entId = ent.getEntId();
        return getMountsAt(entId) != null ? mountsByEnt.get(entId).size() : 0;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent)
    {
        ChildHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.yk_contact_member_item, null);
            holder = new ChildHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon_iv);
            holder.title = (TextView) convertView.findViewById(R.id.item_title_tv);
            holder.desc = (TextView) convertView.findViewById(R.id.item_desc_tv);
            convertView.setTag(holder);
        } else
        {
            holder = (ChildHolder) convertView.getTag();
        }

        int entId = entList.get(groupPosition).getEntId();
        CompareMount mount = mountsByEnt.get(entId).get(childPosition);
        holder.title.setText(mount.getLibraryName());

        // Mode 0 hides the description and mode 1 fills in the member count; other values leave it
        // as the recycled view had it.
        if (mode == 0)
        {
            holder.desc.setVisibility(View.GONE);
        } else if (mode == 1)
        {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(String.format(context.getResources().getString(R.string.library_child_member_count), mount.getMemberCount()));
        }
        AvatarLoader.getInstance().displayAvatar(context, mount, holder.icon);
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent)
    {
        HeaderHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.contact_header_item, null);
            holder = new HeaderHolder();
            holder.name = (TextView) convertView.findViewById(R.id.contact_header_name);
            holder.count = (TextView) convertView.findViewById(R.id.contact_header_count);
            convertView.setTag(holder);
        } else
        {
            holder = (HeaderHolder) convertView.getTag();
        }

        int entId = entList.get(groupPosition).getEntId();
        int count = mountsByEnt.get(entId).size();
        holder.name.setText(entList.get(groupPosition).getEntName());
        holder.count.setText("(" + count + ")");
        return convertView;
    }

    private EntData getEntAt(int pos)
    {
        // Turns an out-of-range position into null, which getItem and getCountForSection convert
        // to null and 0.
        EntData data = null;
        try
        {
            data = entList.get(pos);
        } catch (IndexOutOfBoundsException e)
        {
            data = null;
        }
        return data;
    }

    private ArrayList<CompareMount> getMountsAt(int entId)
    {
        return mountsByEnt.get(entId);
    }

    public static class ChildHolder
    {
        ImageView icon;
        TextView title;
        TextView desc;
    }

    public static class HeaderHolder
    {
        TextView name;
        TextView count;
    }
}
