/*
 * Serializable location record keyed by a string uid, with latitude, longitude, an address and a
 * local time as a long, which toString prints inside quotes.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;

public class BBSGeo implements Serializable
{
    public String uid;

    /**
     * 纬度
     */
    public double latitude;

    /**
     * 经度
     */
    public double longitude;

    /**
     * 地址信息
     */
    public String address;

    /**
     * 本地时间
     */
    public long localTime;

    @Override
    public String toString()
    {
        return "BBSGeo{" + "uid='" + uid + '\'' + ", latitude=" + latitude + ", longitude=" + longitude + ", address='" + address + '\'' + ", localTime='" + localTime + '\'' + '}';
    }
}
