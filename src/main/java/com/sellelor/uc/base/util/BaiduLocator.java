/*
 * Obtains the device position through the Baidu location SDK, and offers helpers to read an
 * address, launch driving navigation and check whether location is available. The constructor
 * registers a receiver on the client, builds a GpsLocator (which begins platform updates at once)
 * and applies the client options. start() then runs the client, and each result lands in
 * BdLocationReceiver, which stores it as the last location and forwards success or failure to the
 * optional callback. getLocationFor and getAddress read that stored result, or the GpsLocator for
 * raw WGS84 positions, and stop() halts both sources.
 */
package com.sellelor.uc.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

import java.net.URISyntaxException;

public class BaiduLocator {

    private static final String TAG = "BaiduLocator";
    public LocationCallback callback;
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    public LocationClient client;
    private String coordType = "bd09ll";
    private BDLocation lastLocation;
    private Context context;
    public BdLocationReceiver receiver;
    /**
     * Created in the constructor, so platform location updates begin as soon as this object
     * exists, before start() is called.
     */
    private GpsLocator gpsLocator;

    public BaiduLocator(Context context) {
        this.context = context;
        client = new LocationClient(context.getApplicationContext()); // 声明LocationClient类
        gpsLocator = new GpsLocator(context);
        receiver = new BdLocationReceiver();
        client.registerLocationListener(receiver); // 注册监听函数
        this.configureOption();
    }

    public BDLocation getLastLocation() {
        return this.lastLocation;
    }

    public void setCallback(LocationCallback callback) {
    	this.callback = callback;
    }
    
    /**
     * Results come back in bd09ll (Baidu) coordinates, so they differ from the raw positions
     * GpsLocator returns; the address, description and POI options supply what getAddress reads.
     */
    private void configureOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(this.locationMode);  //设置定位模式  
        option.setCoorType(this.coordType);         //返回的定位结果是百度经纬度  
        option.setIsNeedAddress(true);              //返回的定位结果包含地址信息  
        option.setAddrType("all");                  //返回的定位结果包含地址信息 
        option.setIsNeedLocationDescribe(true);     //返回的定位结果包含位置描述 
        option.setOpenGps(true);                    //打开GPS  
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);          //stop的时候不杀死定位进程  
        option.setEnableSimulateGps(false);         //不使用GPS仿真结果  
        option.setIsNeedLocationPoiList(true);      //设置是否需要POI结果，可以在BDLocation.getPoiList()中得到
        client.setLocOption(option);
    }

    public void start() {
        this.client.start();
        // The callback fires as soon as the client is asked to start, before any position has
        // arrived.
        if (this.callback != null) {
        	this.callback.onLocationStart();
        }
    }
    
    public void requestLocation() {
    	this.client.requestLocation();
    }

    public void stop() {
        // Stops the Baidu client and removes the GPS listener; a later start() restarts only the
        // Baidu client.
        this.client.stop();
        if (this.gpsLocator != null) {
        	this.gpsLocator.stopUpdates();
        }
    }
    
    public Location getLocationFor(String coordType) {
    	// An empty or "wgs84" type returns the platform's best last-known fix, which can be null
    	// when no provider has one. Any other type copies the last Baidu result as it is, with no
    	// conversion, and before any result exists the Location keeps latitude and longitude at 0.
    	Location ret = new Location("");
    	if (StringUtil2.isEmpty(coordType) || coordType.equals("wgs84")) {
        	if (this.gpsLocator != null) {
        		ret = this.gpsLocator.getBestLocation();
        	}
    	} else {
    		BDLocation location = this.getLastLocation();
    		if (location != null) {
    			ret.setLatitude(location.getLatitude());
    			ret.setLongitude(location.getLongitude());
    			ret.setSpeed(location.getSpeed());
    			// The Baidu radius serves as the Location accuracy.
    			ret.setAccuracy(location.getRadius());
    		}
    	}
    	return ret;
    }

    /**
     * The first POI name is preferred, then the location description, then the full address
     * string; returns "" when no result has arrived yet, and can return null when the description
     * and address are both absent.
     */
    public String getAddress() {
        BDLocation loc = getLastLocation();
        if (loc == null) {
            return "";
        }
        String addr = "";
        if (ListUtil.isEmpty(loc.getPoiList())) {
            addr = loc.getLocationDescribe();
            LogUtil.debug(TAG, "current addr: getLocationDescribe = " + addr);
            if (addr == null) {
                // The address string is used only when the structured address object exists.
                if (loc.getAddress() != null) {
                    addr = loc.getAddrStr();
                }
                LogUtil.debug(TAG, "current addr: getAddrStr() = " + addr);
            }
        } else {
            Poi poi = loc.getPoiList().get(0);
            addr = poi.getName();
            LogUtil.debug(TAG, "current addr2: " + addr);
        }
        return addr;
    }

    /**
     * Offers to fetch the latest Baidu Map app: confirm hands off to OpenClientUtil, cancel only
     * closes the dialog.
     */
    public static void showUninstallDialog(final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(context.getString(R.string.uc_baidu_app_uninstall));
        dialog.setTitle(context.getString(R.string.common_prompt_dialog_title));
        dialog.setPositiveButton(context.getString(R.string.common_confirm_btn_title),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        OpenClientUtil.getLatestBaiduMapApp(context);
                    }

                });

        dialog.setNegativeButton(context.getString(R.string.common_cancel_btn_title),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        dialog.create().show();
    }

    private static boolean isBaiduMapInstalled(Context context) {
        try {
            // Looks the app up by package name; NameNotFoundException means it is not installed.
            context.getPackageManager().getApplicationInfo("com.baidu.BaiduMap", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 构造百度地图客户端驾车导航的intent uri
     * 
     * @param destName
     *            目的地名称
     * @param lat
     *            目的地纬度
     * @param lng
     *            目的地经度
     * @return intent uri
     */
    private static String buildNaviUri(final String destName, final double lat, final double lng) {

        final String originPara = "&destination=latlng:" + lat + "," + lng;
        final String namePara = "|name:" + destName;

        return "intent://map/direction?origin=" + originPara + namePara
                + "&mode=driving&coord_type=bd09ll" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

    }
    
    public static void openDrivingRoute(Context context, LatLng startPoint, LatLng endPoint) {
        // With the app installed, startPoint is unused because the intent carries only the bd09ll
        // destination, and a bad URI is only printed. Otherwise the SDK route plan is tried, and
        // any failure is logged and shows the install dialog.
        if (isBaiduMapInstalled(context)) {
            try {
                final String driveUri = buildNaviUri("", endPoint.latitude, endPoint.longitude);
                context.startActivity(Intent.parseUri(driveUri, 0));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // baidu online navi
                RouteParaOption param = new RouteParaOption().startPoint(startPoint).endPoint(endPoint);

                BaiduMapRoutePlan.openBaiduMapDrivingRoute(param, context);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "openBaiduMapDrivingRoute error : " + e.getMessage());
                showUninstallDialog(context);
            }
        }

    }
    
    public static boolean isLocationEnabled() {
    	boolean ret = false;
    	// True only when the GPS or network provider is on and location permission is held; with
    	// both providers off it returns false without checking permission.
    	LocationManager locationManager = (LocationManager)MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    	boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	if (gps || network) {
    		ret = PermissionUtil.hasLocationPermission();
    	}
    	return ret;
    }

    public class BdLocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stored before the type is checked, so getLastLocation and getAddress can read a
            // failed result.
            lastLocation = location;
            LogUtil.debug(TAG, "onReceiveLocation -> error code = " + location.getLocType());
            // GPS, network and offline types count as success; of the other types, only server
            // error, network exception and criteria error reach onLocationError, so any other type
            // produces no callback.
            if (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation
                    && location.getLocType() != BDLocation.TypeOffLineLocation) {
                if (location.getLocType() == BDLocation.TypeServerError
                		|| location.getLocType() == BDLocation.TypeNetWorkException
                		|| location.getLocType() == BDLocation.TypeCriteriaException) { // 定位失败
                    if (callback != null) {
                        callback.onLocationError();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onLocationReceived(location);
                }
            }

        }
    }
    
    /**
     * onLocationStart is called from start() itself; the other two methods are called from the
     * receiver.
     */
    public interface LocationCallback {
        public void onLocationStart();
        public void onLocationReceived(BDLocation location);
        public void onLocationError();
    }
}
