/*
 * Holds one entry of a signed-in device list: its id, OS name and version, last activity text,
 * state, display name and type, plus whether it is this device and whether it may be edited or
 * removed. The static create method maps one JSON object's fields onto a new instance, and the
 * rest are plain accessors. DeviceListData calls create once for each element of its devices
 * array.
 */
package com.velvovik.cloud.data;

import com.velvovik.library.data.BaseData;

import org.json.JSONObject;

public class DeviceData extends BaseData {
    /*使用设备ID*/
    private int deviceId;
    /*是否本机登录*/
    private boolean isCurrentDevice;
    /*操作系统*/
    private String osName;
    /*操作系统版本*/
    private String osVersion;
    /*设备最后活动时间*/
    private String lastActivity;
    /*是否允许对该机进行操作*/
    private boolean allowEdit;
    /*是否允许删除该机*/
    private boolean allowDelete;
    /*设备状态*/
    private int state;
    /*设备名称*/
    private String deviceName;
    /*设备类型*/
    private String device;

    /**
     * Returns null only for a null object. Missing keys fall back to optInt's 0 and optString's
     * empty string, so an absent device_id reads as 0 rather than failing.
     */
    public static DeviceData create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        DeviceData data = new DeviceData();

        data.setDeviceId(jsonObject.optInt("device_id"));
        // Each of the three flags is true only when the server sends 1; a 0, a 2 or an absent key
        // all give false.
        data.setIsCurrentDevice(jsonObject.optInt("is_current_device") == 1);
        data.setOsName(jsonObject.optString("os_name"));
        data.setOsVersion(jsonObject.optString("os_version"));
        data.setLastActivity(jsonObject.optString("last_activity"));
        data.setAllowEdit(jsonObject.optInt("allow_edit") == 1);
        data.setAllowDelete(jsonObject.optInt("allow_delete") == 1);
        data.setState(jsonObject.optInt("state"));
        data.setDeviceName(jsonObject.optString("device_name"));
        data.setDevice(jsonObject.optString("device"));

        return data;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isCurrentDevice() {
        return isCurrentDevice;
    }

    public void setIsCurrentDevice(boolean isCurrentDevice) {
        this.isCurrentDevice = isCurrentDevice;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
