/*
 * Plain data holder for a position fix and for a trip reminder's origin, destination and duration;
 * strings start empty and numbers start at 0.
 */
package com.sellelor.uc.biz.conf;

public class LocationInfo {
	public String address = "";// 地址位置
	public String placeName = "";
	public double altitude;// 海拔高度
	public double latitude;// 北向坐标
	public double longitude;// 东向坐标
	public double accuracy;
	public long timestamp;

	// 行程提醒：出发地、目的地与预计行程时间（秒）
	public String originAddress = "";
	public double originLatitude;
	public double originLongitude;
	public String destAddress = "";
	public double destLatitude;
	public double destLongitude;
	public long duration;
}
