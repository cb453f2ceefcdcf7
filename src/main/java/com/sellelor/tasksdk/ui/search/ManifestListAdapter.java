/*
 * Supplies list rows for manifests. Callers append items with addManifests and empty the list with
 * clear, and each call refreshes the bound view. Each row shows the name and a host line. Type 3
 * rows format the host from the third manager and show a date row. Other rows list the manager,
 * mark the current user and hide the date row.
 */
package com.sellelor.tasksdk.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.sellelor.tasksdk.util.TaskDateTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目列表Adapter
 */
public class ManifestListAdapter extends BaseAdapter {
    private Context context;
    private List<Manifest> manifests;

    public ManifestListAdapter(Context context) {
        this.context = context;
        this.manifests = new ArrayList<Manifest>();
    }

    @Override
    public int getCount() {
        return manifests.size();
    }

    @Override
    public Object getItem(int position) {
        return getManifest(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Manifest getManifest(int position) {
        // Out-of-range positions return null instead of throwing, so click handlers can index past
        // the data and check for null.
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return manifests.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ManifestViewHolder holder;
        // A recycled row already holds its ViewHolder in the tag, so the three views are looked up
        // only when a row is first inflated.
        if (convertView == null) {
            holder = new ManifestViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ts_common_mf_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.ts_common_item_title_tv);
            holder.hostView = (TextView) view.findViewById(R.id.ts_host_name);
            holder.dateView = (TextView) view.findViewById(R.id.ts_host_date);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ManifestViewHolder) view.getTag();
        }

        Manifest item = manifests.get(position);
        holder.titleView.setText(item.mfName);
        // Visibility is reset on every bind because a recycled row may have shown a manifest of
        // either type.
        holder.hostView.setVisibility(View.VISIBLE);
        // type 3 is a conference manifest
        if (item.mfType == 3) {
            MemberDisplayUtil.showMemberNameMarkingMeFormatted(holder.hostView, item.thirdManagerId, true, R.string.ts_mf_conf_host);
            holder.dateView.setVisibility(View.VISIBLE);
            // A start time of zero or below counts as unset and shows the no-time text instead of
            // a date.
            if (item.startTime <= 0) {
                holder.dateView.setText(context.getString(R.string.ts_mf_no_conf_time));
            } else {
                TaskDateTextUtil.setTagText(context, holder.dateView, item.startTime);
            }
        } else {
            MemberDisplayUtil.showMemberName(holder.hostView, item.managerId);
            // The host line is built in order: manager name, then the current-user marker when
            // this user is the manager, then the closing text.
            if (item.managerId == UserSession.getInstance().getUserId()) {
                holder.hostView.append(context.getString(R.string.ts_common_mf_me));
            }
            holder.hostView.append(context.getString(R.string.ts_common_mf_end));
            // This row is hidden here so that a recycled type 3 row does not keep showing its
            // date.
            holder.dateView.setVisibility(View.GONE);
        }

        return view;
    }

    public void clear() {
        manifests.clear();
        notifyDataSetChanged();;
    }

    public void addManifests(List<Manifest> newManifests) {
        // A null list is ignored. Otherwise items are appended after existing ones, so pages
        // accumulate until clear is called.
        if (newManifests == null) {
            return;
        }

        manifests.addAll(newManifests);
        notifyDataSetChanged();
    }

    public static class ManifestViewHolder {
        TextView titleView;
        TextView hostView;
        TextView dateView;
    }
}
