/*
 * Lets the user take the current device location and hand it back to BBSGeoTaskActivity. A
 * BaiduLocator starts in onCreate, and each fix it reports triggers locateCurrent. That method
 * recentres the map on the locator's last location, shows its address and writes address, latitude
 * and longitude into resultBundle; the locate button repeats the same steps on demand. Confirm
 * returns resultBundle with RESULT_OK, while back and cancel close without a result. Map work
 * depends on a location permission grant, and the locator is stopped in onDestroy.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BaiduLocator;
import com.sellelor.uc.base.util.PermissionUtil;

import io.reactivex.functions.Consumer;

/**
 * 签到的地理位置显示
 */
public class BBSGeoTaskLocActivity extends BaseActivity implements View.OnClickListener, BaiduLocator.LocationCallback {
    private static final String TAG = "BBSGeoTaskLocActivity";

    /**
     * 传递给签到地址的结果
     */
    private Bundle resultBundle;
    /**
     * 地图相关：定位功能和地图控件
     */
    private BaiduLocator locationHelper;
    private MapView mapView;
    /**
     * Null until the permission is granted in initMap; locateCurrent skips the map update while it
     * is null.
     */
    private BaiduMap baiduMap;
    /**
     * 当前地址
     */
    private TextView addressText; // 位置地址的显示
    /**
     * 头部控件：标题
     */
    private ImageView backButton;//返回
    private ImageView optionButton;//操作
    private TextView titleText;//标题
    /**
     * 底部按钮：重新定位、取消、确定
     */
    private ImageView locateButton; // 重新定位
    private Button cancelButton; // 取消
    private Button confirmButton; // 提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_geo_task_loc);
        LogUtil.i(TAG, "onCreate");

        // The locator starts before the views exist; its callback is only attached later, in
        // initListeners.
        locationHelper = new BaiduLocator(this);
        locationHelper.start();

        // Must exist before initListeners attaches the callback, because a received fix writes
        // into it through locateCurrent.
        resultBundle = new Bundle();
        initViews();
        initListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        optionButton = (ImageView) findViewById(R.id.common_option_btn);
        titleText = (TextView) findViewById(R.id.common_title_tv);
        backButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the header keeps the button's space.
        optionButton.setVisibility(View.INVISIBLE);
        backButton.setImageResource(R.drawable.head_cancel_black_btn);
        titleText.setText(R.string.uc_bbs_get_location);

        mapView = (MapView) findViewById(R.id.map_view);
        locateButton = (ImageView) findViewById(R.id.iv_loc);
        addressText = (TextView) findViewById(R.id.tv_addr);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        initMap();
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);

        locationHelper.setCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn: // 返回
            case R.id.btn_cancel: // 取消
                finish();
                break;
            case R.id.iv_loc: // 重新定位
                locateCurrent();
                break;
            // Returns whatever resultBundle holds; before any fix it has no keys, and
            // BBSGeoTaskActivity ignores such a result.
            case R.id.btn_confirm: { // 提交
                Intent intent = new Intent();
                intent.putExtras(resultBundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    private void initMap() {
        // Unlike the check-in screen, the map stays interactive here; only the zoom controls are
        // hidden.
        mapView.showZoomControls(false); // 设置地图是否显示缩放控件

        // 申请权限
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) { // 权限被允许
                    baiduMap = mapView.getMap();
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); // 设置普通地图
                    baiduMap.setMyLocationEnabled(true); // 允许透传定位服务
                } else { // 权限被拒绝, 给个提示
                    LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.LOCATION)");
                    PermissionUtil.showDeniedToast(2);
                }
            }
        });
    }

    private void locateCurrent() {
        // 申请权限
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) { // 权限被允许
                    // Reads the locator's cached fix rather than the one passed to
                    // onLocationReceived; with no fix yet nothing changes.
                    BDLocation location = locationHelper.getLastLocation();
                    if (location == null) {
                        return;
                    }
                    LatLng center = new LatLng(location.getLatitude(), location.getLongitude()); // 当前地理位置点
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                            .target(center).zoom(18).build()); // 地图缩放级别：3-21

                    if (baiduMap != null) {
                        baiduMap.setMapStatus(mapStatusUpdate); // 改变地图状态
                        // Accuracy comes from the fix's own radius, unlike the fixed value used on
                        // the check-in screen.
                        MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()) // 设置定位数据的精度信息，单位:m
                                .direction(100) // 设置定位数据的方向信息，0-360度
                                .latitude(location.getLatitude()) // 设置定位数据的纬度
                                .longitude(location.getLongitude()) // 设置定位数据的经度
                                .build();
                        baiduMap.setMyLocationData(locData); // 设置定位数据

                        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
                        baiduMap.setMyLocationConfigeration(config);// 设置定位图层的配置
                    }
                    addressText.setText(getString(R.string.uc_bbs_current_loc_address, locationHelper.getAddress())); // 显示地址信息

                    // Keys must match those read in BBSGeoTaskActivity.onActivityResult; each
                    // locate overwrites the previous values.
                    resultBundle.putString("address", locationHelper.getAddress());
                    resultBundle.putDouble("latitude", location.getLatitude());
                    resultBundle.putDouble("longitude", location.getLongitude());
                } else { // 权限被拒绝, 给个提示
                    LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.LOCATION)");
                    PermissionUtil.showDeniedToast(2);
                }
            }
        });
    }

    @Override
    public void onLocationStart() {
        LogUtil.i(TAG, "onLocateStart");
    }

    @Override
    public void onLocationReceived(BDLocation locationData) {
        LogUtil.i(TAG, "onLocateOK, start to init centerPoint");
        // Every fix recentres the map and replaces the pending result, so confirm returns the
        // latest one.
        locateCurrent();
    }

    @Override
    public void onLocationError() {
        // A failed fix is only logged; any location already shown and stored stays in place.
        LogUtil.e(TAG, "onLocateFail");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // Turns off the my-location layer before the map view is destroyed, then stops the locator
        // started in onCreate.
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }
}
