/*
 * Shows and submits the location check-in for one forum sub-task. On creation it looks up the
 * views, loads the task data and checks the sub-task. That check decides whether the map and
 * address appear and whether the check-in button is shown, disabled or hidden. Tapping the button
 * opens BBSGeoTaskLocActivity with request code 17, and its result fills geoInfo, recentres the
 * map and sets pendingSubmit. When the user moves to another sub-task, a pending change is sent as
 * JSON through SubmitFeedbackTask; otherwise navigation happens directly. On a successful submit,
 * onSubmitResult stores the server's parsed location before navigating on.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.appcenter.BBSGeo;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/**
 * 签到
 */
public class BBSGeoTaskActivity extends BbsSubTaskBaseActivity {
    /**
     * 地图相关：定位功能和地图控件
     */
    private MapView mapView;
    /**
     * Null until the location permission is granted in registerNetworkReceiver; every use below
     * checks for null first.
     */
    private BaiduMap baiduMap;

    /**
     * Created only in onActivityResult from the picker's result; feedback mode displays it, and
     * navigateSubTask serialises it for submission.
     */
    private BBSGeo geoInfo; // 签到后获得的地理位置信息
    private RelativeLayout locationLayout; // 签到按钮
    private TextView addressText; // 当前签到的位置
    private TextView tipText; // 提示信息
    private FrameLayout mapContainer; // 容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_geo_task);
        logTag = BBSGeoTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");

        // initViews must run first, because bindListeners and checkSubTask both dereference the
        // views it looks up; checkSubTask may close the activity when no sub-task was loaded.
        initViews(); // 初始化界面
        bindListeners(); // 给相关UI绑定事件
        initTaskData(); // 初始化数据
        checkSubTask(); // 校验子任务数据

        // 申请权限
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                .subscribe(new Consumer<Boolean>() {
            // RxPermissions emits true only when both permissions are granted; this request only
            // warns on denial, while map setup waits on its own request.
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (!aBoolean) { // 权限被拒绝, 给个提示
                    LogUtil.d(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.LOCATION)");
                    PermissionUtil.showDeniedToast(2);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.map_view);
        // Relies on mapView being looked up just above, since it configures that view and obtains
        // baiduMap once permission is granted.
        registerNetworkReceiver();

        locationLayout = (RelativeLayout) findViewById(R.id.rl_loc);
        addressText = (TextView) findViewById(R.id.tv_addr);
        tipText = (TextView) findViewById(R.id.tv_tip);
        mapContainer = (FrameLayout) findViewById(R.id.fl_map);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Taps on this layout reach onClick, which opens the location picker.
        locationLayout.setOnClickListener(this);
    }

    @Override
    protected void checkSubTask() {
        super.checkSubTask();
        // With no sub-task nothing below can work, so the screen closes; the return keeps the null
        // subTask from being read.
        if (subTask == null) {
            LogUtil.e(logTag, "initTaskData -> get subTask error, this activity must finish. subTask id = " + subTaskId);
            finish();
            return;
        }

        // Feedback mode shows the location picked in this session (geoInfo), otherwise the one
        // stored on the sub-task; a known location shows the map and address and switches the tip
        // to the "again" text.
        if (isFeedbackMode) {
            if (geoInfo == null) { // 没有签到地点信息数据
                mapContainer.setVisibility(View.GONE); // 隐藏地址栏
                tipText.setText(R.string.uc_bbs_get_location);
            } else { // 签到了，显示地址栏
                mapContainer.setVisibility(View.VISIBLE);
                showLocation(geoInfo.latitude, geoInfo.longitude);
                addressText.setText(geoInfo.address);
                tipText.setText(R.string.uc_bbs_get_location_again);
            }
        } else {
            if (subTask.geo == null) { // 没有签到地点信息数据
                mapContainer.setVisibility(View.GONE); // 隐藏地址栏
                tipText.setText(R.string.uc_bbs_get_location);
            } else { // 签到了，显示地址栏
                mapContainer.setVisibility(View.VISIBLE);
                showLocation(subTask.geo.latitude, subTask.geo.longitude);
                addressText.setText(subTask.geo.address);
                tipText.setText(R.string.uc_bbs_get_location_again);
            }
        }

        // Feedback mode and editable tasks always show the button. For a read-only task, a delayed
        // or optional task keeps it visible but disabled, and a required task that is not delayed
        // hides it. Example: isEditable false, isDelayed false, isRequired true gives GONE.
        if (isFeedbackMode) {
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            if (isEditable) { // 只有编辑状态才可以签到
                locationLayout.setVisibility(View.VISIBLE);
            } else {
                if (isDelayed || !subTask.isRequired) {
                    locationLayout.setVisibility(View.VISIBLE);
                    locationLayout.setEnabled(false);
                } else {
                    locationLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // 17 matches the request code used in onClick for BBSGeoTaskLocActivity, whose result
            // bundle uses the same three keys read here.
            if (requestCode == 17) {
                Bundle bundle = data.getExtras();
                // If the picker is confirmed before any fix arrives, the keys are absent, so the
                // result is ignored.
                if (bundle == null || !bundle.containsKey("latitude") || !bundle.containsKey("longitude")) {
                    return;
                }
                // Marks a change so navigateSubTask submits it instead of only navigating.
                pendingSubmit = true;
                // Reused if a location was already picked, so repeated picks overwrite one object.
                if (geoInfo == null) {
                    geoInfo = new BBSGeo();
                }
                geoInfo.address = bundle.getString("address");
                geoInfo.latitude = bundle.getDouble("latitude");
                geoInfo.longitude = bundle.getDouble("longitude");
                // Stamped with the device clock when the result arrives, not when the fix was
                // taken.
                geoInfo.localTime = System.currentTimeMillis();

                showLocation(geoInfo.latitude, geoInfo.longitude);
                mapContainer.setVisibility(View.VISIBLE);
                addressText.setText(geoInfo.address);
                tipText.setText(R.string.uc_bbs_get_location_again);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.rl_loc) {
            Intent intent = new Intent(activityContext, BBSGeoTaskLocActivity.class);
            // The picked location comes back through onActivityResult under this same code.
            startActivityForResult(intent, 17);
        }
    }

    /**
     * Hides zoom controls and disables interaction so the map only displays the check-in point;
     * baiduMap is assigned only in the grant branch, so it stays null after a denial.
     */
    private void registerNetworkReceiver() {
        mapView.showZoomControls(false); // 设置地图是否显示缩放控件
        mapView.setEnabled(false); // 设置地图是否可以拖动（包含时间发生、动画、图层事件等）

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
                    LogUtil.d(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.LOCATION)");
                    PermissionUtil.showDeniedToast(2);
                }
            }
        });
    }

    // 该定位仅在地图上修改中心点的位置
    private void showLocation(final double latitude, final double longitude) {
        // 申请权限
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Runs only after the permission reply, which is why the coordinates are captured
                // as final; while baiduMap is still null the map is left unchanged.
                if (aBoolean) { // 权限被允许
                    LatLng center = new LatLng(latitude, longitude); // 目标地理位置
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                            .target(center).zoom(18).build()); // 地图缩放级别：3-21

                    if (baiduMap != null) {
                        baiduMap.setMapStatus(mapStatusUpdate); // 改变地图状态
                        MyLocationData locData = new MyLocationData.Builder().accuracy(40) // 设置定位数据的精度信息，单位:m
                                .direction(100) // 设置定位数据的方向信息，0-360度
                                .latitude(latitude) // 设置定位数据的纬度
                                .longitude(longitude) // 设置定位数据的经度
                                .build();
                        baiduMap.setMyLocationData(locData); // 设置定位数据

                        // NORMAL mode with direction shown and no custom marker icon.
                        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                                null);
                        baiduMap.setMyLocationConfigeration(config);// 设置定位图层的配置
                    }
                } else { // 权限被拒绝, 给个提示
                    LogUtil.d(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.LOCATION)");
                    PermissionUtil.showDeniedToast(2);
                }
            }
        });
    }

    @Override
    protected void navigateSubTask(int direction) {
        // Ignores navigation while a submission is running, so repeated taps do not send again.
        if (isSubmitting) {
            return;
        }

        // 编辑状态中要有修改后，才提交任务到服务器
        if (isFeedbackMode ? pendingSubmit : (isEditable && pendingSubmit)) {
            if (subTask.geo != null) {
                // Carries the uid of the location already stored on the sub-task into the
                // submitted data.
                geoInfo.uid = subTask.geo.uid;
            }
            JSONArray result = BBSTaskHelper.geoToJson(geoInfo);
            // Runs on the shared pool with the navigation direction handed to the task.
            new SubmitFeedbackTask(direction).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, result);
            return;
        }

        BBSTaskHelper.getInstance().navigate(activityContext, direction, subTask);
    }

    @Override
    protected void onSubmitResult(ReturnMessage message, int direction) {
        if (message.isSuccess()) { // 任务提交成功
            BBSTaskHelper.getInstance().releaseResources();

            JSONObject body = (JSONObject) message.body;
            LogUtil.i(logTag, "handleResult-> success, json = ", body.toString());
            // The server's reply replaces the sub-task's location, so the sub-task passed to
            // navigate carries the stored version.
            subTask.geo = BBSTaskHelper.parseGeo(body);
            BBSTaskHelper.getInstance().navigate(activityContext, direction, subTask);
            LogUtil.i(logTag, "handleResult -> submit task success");
        } else { // 任务提交失败
            LogUtil.e(logTag, "handleResult -> failure, invalid resultCode= %d", message.errorCode);
            ErrorHandler.showNetworkError(activityContext, message.errorCode, null);

            // Direction 0 closes the screen after the error; any other direction leaves it open,
            // with pendingSubmit still set.
            if (direction == 0) { // 提交失败后返回
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's lifecycle calls forwarded to it.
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
    protected void onDestroy() {
        super.onDestroy();
        // Turns off the my-location layer before the map view is destroyed.
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
