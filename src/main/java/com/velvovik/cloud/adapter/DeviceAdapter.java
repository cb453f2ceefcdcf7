/*
 * Binds a list of DeviceData records to rows that show each device's name, its operating system
 * version and a marker for the device in use. Rows are recycled through a ViewHolder kept in the
 * view's tag, so each bind writes all four views again. The list can be swapped with setDevices,
 * and the adapter reads it live on each call.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DeviceData;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DeviceData> devices;

    public DeviceAdapter(Context context, ArrayList<DeviceData> devices)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list view to
     * redraw with the new devices.
     */
    public void setDevices(ArrayList<DeviceData> devices)
    {
        this.devices = devices;
    }

    @Override
    public int getCount()
    {
        return devices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.device_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.device_name_tv);
            holder.version = (TextView) convertView.findViewById(R.id.device_version_tv);
            holder.state = (TextView) convertView.findViewById(R.id.device_state_tv);
            holder.arrow = (ImageView) convertView.findViewById(R.id.device_info_arrow);

            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceData data = devices.get(position);
        holder.name.setText(data.getDeviceName());
        // TextUtils.isEmpty is true for both null and an empty string, so a missing version shows
        // a dash placeholder instead of a blank.
        if (TextUtils.isEmpty(data.getOsVersion()))
        {
            holder.version.setText("——");
        } else
        {
            holder.version.setText(data.getOsVersion());
        }
        // Both branches set the state text and the arrow, because a recycled row may still show
        // the in-use label and arrow from a previous device.
        if (data.isCurrentDevice())
        {
            holder.state.setText(R.string.device_using_text);
            holder.arrow.setVisibility(View.VISIBLE);
        } else
        {
            holder.state.setText("");
            holder.arrow.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder
    {
        TextView name;
        TextView version;
        TextView state;
        ImageView arrow;
    }
}
