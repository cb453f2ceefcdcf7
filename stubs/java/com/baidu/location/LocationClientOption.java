// Stand-in for the Baidu map/location SDK (not served): how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public LocationMode locationMode = LocationMode.Hight_Accuracy;
    public String coorType = "bd09ll";
    public boolean isNeedAddress;
    public String addrType;
    public boolean isNeedLocationDescribe;
    public boolean openGps;
    public boolean locationNotify;
    public boolean ignoreKillProcess;
    public boolean enableSimulateGps;
    public boolean isNeedLocationPoiList;

    public void setLocationMode(LocationMode mode) { this.locationMode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setIsNeedAddress(boolean need) { this.isNeedAddress = need; }
    public void setAddrType(String addrType) { this.addrType = addrType; }
    public void setIsNeedLocationDescribe(boolean need) { this.isNeedLocationDescribe = need; }
    public void setOpenGps(boolean open) { this.openGps = open; }
    public void setLocationNotify(boolean notify) { this.locationNotify = notify; }
    public void setIgnoreKillProcess(boolean ignore) { this.ignoreKillProcess = ignore; }
    public void setEnableSimulateGps(boolean enable) { this.enableSimulateGps = enable; }
    public void setIsNeedLocationPoiList(boolean need) { this.isNeedLocationPoiList = need; }
}
