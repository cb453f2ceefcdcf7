/*
 * Shows conference devices as a checkable list and flips each device's selected flag in place when
 * its row or check box is tapped. setDevices copies a filtered subset of the caller's beans into
 * the adapter's own list. getDevices exposes that list so callers can read the selected flags
 * afterwards. When hardware is not allowed, device types 1 and 2 are drawn greyed out and refuse
 * selection with a toast.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.base.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Device List Adapter for conference
 */
public class DeviceListAdapter extends BaseAdapter {
    private List<ConferenceRoomInfo.DeviceInfoBean> devices = new ArrayList<>();
    private List<Integer> selectedPositions = new ArrayList<>();
    private Context context;
    /**
     * Set once in the constructor; decides whether device types 1 and 2 can be toggled.
     */
    private boolean allowHardware;

    /**
     * construct method
     *
     * @param context       the context of application
     * @param allowHardware whether allow hardware device
     */
    public DeviceListAdapter(Context context, boolean allowHardware) {
        this.context = context;
        this.allowHardware = allowHardware;
    }

    public List<ConferenceRoomInfo.DeviceInfoBean> getDevices() {
        return devices;
    }

    /**
     * A null argument leaves the current list in place. Otherwise the list is rebuilt from the
     * non-null beans for which isDeviceAvailable returns false. The same bean objects are added,
     * so toggling a row changes the caller's objects too.
     */
    public void setDevices(List<ConferenceRoomInfo.DeviceInfoBean> devices) {
        if (devices == null) {
            return;
        }

        this.devices.clear();
        for (int i = 0; i < devices.size(); i++) {
            ConferenceRoomInfo.DeviceInfoBean deviceInfoBean = devices.get(i);
            if (deviceInfoBean != null && !ConferenceRoomInfo.isDeviceAvailable(deviceInfoBean)) {
                this.devices.add(deviceInfoBean);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConferenceRoomInfo.DeviceInfoBean device = (ConferenceRoomInfo.DeviceInfoBean)getItem(position);
        DeviceViewHolder deviceViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_list_data_item, null);
            deviceViewHolder = new DeviceViewHolder();
            deviceViewHolder.checkBox = convertView.findViewById(R.id.select_status_cb);
            deviceViewHolder.nameText = convertView.findViewById(R.id.conf_device_name_tv);
            // Captured once per inflated view so the original colors can be restored when the view
            // is reused.
            deviceViewHolder.nameColors = deviceViewHolder.nameText.getTextColors();
            convertView.setTag(deviceViewHolder);
        } else {
            deviceViewHolder = (DeviceViewHolder)convertView.getTag();
        }
        // Reset first because a reused row may still carry the grey set for a blocked device.
        deviceViewHolder.nameText.setTextColor(deviceViewHolder.nameColors);
        // Branch order sets priority: a blocked hardware device wins over state 2, which wins over
        // the selected flag. The first two branches change only the background, not the checked
        // state.
        if (!allowHardware && (device.deviceType == 1 || device.deviceType == 2)) {
            deviceViewHolder.checkBox.setBackgroundResource(R.drawable.uc_circle_selected_icon);
            deviceViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.warm_grey));
        } else if (device.state == 2) {
            deviceViewHolder.checkBox.setBackgroundResource(R.drawable.uc_circle_selected_icon);
        } else if (device.selected) {
            deviceViewHolder.checkBox.setChecked(true);
            deviceViewHolder.checkBox.setBackgroundResource(R.drawable.uc_circle_select_icon);
        } else {
            deviceViewHolder.checkBox.setChecked(false);
            deviceViewHolder.checkBox.setBackgroundResource(R.drawable.uc_circle_unselect_icon);
        }
        deviceViewHolder.nameText.setText(device.deviceName);
        // Both the check box and the whole row call toggleDevice; the listeners are replaced on
        // each bind so they capture the current row's device.
        deviceViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDevice(device, position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDevice(device, position);
            }
        });

        return convertView;
    }

    /**
     * toggle the selection of a device
     *
     * @param device   device info
     * @param position the position of this device in list
     */
    private void toggleDevice(final ConferenceRoomInfo.DeviceInfoBean device, final int position) {
        // device types 1 and 2 may only be selected when hardware is allowed
        if (!allowHardware && (device.deviceType == 1 || device.deviceType == 2)) {
            DialogHelper.showToast(context.getString(R.string.conf_room_only_gnet_can_box_or_hardware), false);
        } else {
            // Only the blocked hardware case is refused, so devices in state 2 still toggle. The
            // redraw then repaints the row from the flipped flag.
            device.selected = !device.selected;
            notifyDataSetChanged();
        }

    }

    private class DeviceViewHolder {
        private CheckBox checkBox;
        private TextView nameText;                   // the name of device
        private ColorStateList nameColors;
    }
}
