/*
 * Lists conference addresses in a ListView. Each row shows either an outside location, with a name
 * and a detail line, or a one-line in-company name, chosen by isOutsideAddress. setAddresses
 * adopts the caller's list as the data, while addAddresses copies entries into the current list;
 * both refresh the view. getAddress range-checks the index and gives null when it is out of range.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.conf.ConfAddress;

import java.util.ArrayList;
import java.util.List;

public class ConfAddressAdapter extends BaseAdapter {
    private Context context;

    private int layoutRes = 0;

    private List<ConfAddress> addresses;

    public ConfAddressAdapter(Context context, int resId) {
        this.context = context;
        this.layoutRes = resId;
        addresses = new ArrayList<ConfAddress>();
    }

    @Override
    public int getCount() {
        return (addresses != null) ? addresses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 对外提供addresses数据
     */
    public void setAddresses(List<ConfAddress> list) {
        // The old list is emptied before switching, except when it is the same object as the new
        // list, since clearing it would also wipe the incoming data. If the old list came from an
        // earlier setAddresses call, the caller's list is emptied too.
        if (addresses != null && addresses != list) {
            addresses.clear();
        }
        // A null argument becomes an empty list, so getCount and getAddress keep working.
        // Otherwise the passed list itself is kept, and any later changes the caller makes to it
        // appear at the next refresh.
        addresses = (list == null) ? new ArrayList<ConfAddress>(0) : list;
        notifyDataSetChanged();
    }

    public void addAddresses(List<ConfAddress> list) {
        if (addresses == null) {
            addresses = new ArrayList<ConfAddress>();
        }
        // Replaces the contents instead of appending: with 3 current items, adding 2 leaves 2. If
        // the current list came from setAddresses, the caller's list is cleared and refilled too.
        addresses.clear();
        addresses.addAll(list == null ? new ArrayList<ConfAddress>(0) : list);
        notifyDataSetChanged();
    }

    /**
     * 刷新adapter
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder = null;
        if (convertView == null) {
            // With a null parent, the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);
            holder = new AddressViewHolder();
            holder.outsideArea = (RelativeLayout) convertView.findViewById(R.id.outside_location_area);
            holder.outsideLocationText = (TextView) convertView.findViewById(R.id.outside_location_tv);
            holder.outsideDetailText = (TextView) convertView.findViewById(R.id.outside_location_detail_tv);
            holder.incompanyLocationText = (TextView) convertView.findViewById(R.id.incompany_location_tv);
            // The holder is stored as the view's tag, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        ConfAddress calendarAddress = getAddress(position);
        if (calendarAddress.isOutsideAddress()) {// 区分外部地址还是公司内地址
            // Each branch sets the visibility of both areas, because a recycled row may still be
            // showing the other kind of address.
            holder.incompanyLocationText.setVisibility(View.GONE);
            holder.outsideArea.setVisibility(View.VISIBLE);
            holder.outsideLocationText.setText(calendarAddress.name);
            holder.outsideDetailText.setText(calendarAddress.location);
        } else {
            holder.outsideArea.setVisibility(View.GONE);
            holder.incompanyLocationText.setVisibility(View.VISIBLE);
            holder.incompanyLocationText.setText(calendarAddress.name);
        }

        return convertView;
    }

    public ConfAddress getAddress(int index) {
        // Returns null instead of throwing for a negative or too-large index, for example index 3
        // in a 3-item list.
        if (index >= 0 && index < getCount()) {
            return addresses.get(index);
        }
        return null;
    }

    public static class AddressViewHolder {
        public TextView incompanyLocationText;

        public RelativeLayout outsideArea;

        public TextView outsideLocationText;

        public TextView outsideDetailText;
    }
}
