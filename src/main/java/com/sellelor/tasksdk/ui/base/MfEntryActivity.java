/*
 * Entry screen that either creates a manifest from third-party extras or loads an existing one by
 * uid, then hands it to TaskConfListActivity and closes. onCreate picks the path from the
 * "extra_mf_uid" extra and stores the call id returned by the manifest DAO. The result arrives
 * later through the TaskSdkManager callbacks, and each handler ignores ids it did not issue. A
 * failed result or an empty name only finishes the activity. The listeners are registered before
 * any request is sent and removed in onDestroy.
 */
package com.sellelor.tasksdk.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.ui.tasklist.TaskConfListActivity;

public class MfEntryActivity extends BaseActivity implements MfCallbacks.MfSingleCallback, MfCallbacks.MfLoadCallback {
    private static final String logTag = MfEntryActivity.class.getSimpleName();

    /**
     * Call id of the create request, matched in onMfSingleLoad.
     */
    private int submitCallId = 0;
    /**
     * Call id of the detail query, matched in onMfLoad.
     */
    private int manifestLoadCallId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_empty);
        registerListeners();

        // A null or empty uid selects the create path. On that path, missing numeric extras read
        // as 0 and a missing member list reads as null.
        String mfUid = getIntent().getStringExtra("extra_mf_uid");
        if (TextUtils.isEmpty(mfUid)) {
            // 没有清单uid时，根据第三方信息新建清单
            long thirdId = getIntent().getLongExtra("extra_mf_third_third_id", 0L);
            long thirdType = getIntent().getLongExtra("extra_mf_third_third_type", 0L);
            String thirdName = getIntent().getStringExtra("extra_mf_third_third_name");
            long thirdManagerId = getIntent().getLongExtra("extra_mf_third_third_manager_id", 0L);
            long startTime = getIntent().getLongExtra("extra_mf_third_start_time", 0L);
            long[] memberIds = getIntent().getLongArrayExtra("extra_member_ids");
            submitManifest(thirdId, thirdType, thirdName, thirdManagerId, memberIds, startTime);
        } else {
            manifestLoadCallId = TaskSdkManager.getInstance().getManifestDao().queryManifestDetail(mfUid);
        }
    }

    private void registerListeners() {
        // 注册创建清单的回调
        TaskSdkManager.getInstance().addCallbackListener(this);
        // 注册加载单个清单的回调
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners() {
        // 注销创建清单的回调
        TaskSdkManager.getInstance().removeCallbackListener(this);
        // 注销加载单个清单的回调
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    protected void onDestroy() {
        unregisterListeners();
        super.onDestroy();
    }

    /**
     * 根据第三方信息创建清单
     */
    private void submitManifest(Long thirdId, Long thirdType, String mfName, long thirdManagerId, long[] memberIds, long startTime) {
        // A null name becomes empty and surrounding spaces are dropped, so a name made only of
        // spaces ends the activity without any insert.
        mfName = mfName == null ? "" : mfName.trim();
        if (TextUtils.isEmpty(mfName)) {
            closeActivity();
            return;
        }
        //字数限制：最大40字符
        mfName = CollectionUtils.truncate(mfName, 40);
        Manifest manifest = new Manifest();
        manifest.mfName = mfName;
        manifest.isSystemDefault = false;
        manifest.mfType = 3;
        manifest.creatorId = UserSession.getInstance().getUserId();
        manifest.createTime = System.currentTimeMillis();
        // orderNum is given the same millisecond value as createTime.
        manifest.orderNum = manifest.createTime;
        manifest.startTime = startTime;
        submitCallId = TaskSdkManager.getInstance().getManifestDao().insertManifestWithTime(manifest, memberIds, thirdId, thirdType, thirdManagerId);

        AppLog.info(logTag, "submitCallId: %d", submitCallId);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onMfSingleLoad(int callId, ReturnData<Manifest> rs) {
        // Every create result reported while this screen listens arrives here; only the id saved
        // by submitManifest is handled.
        if (submitCallId != callId) {
            return;
        }

        if (!rs.isOk()) {
            AppLog.warn(logTag, "onManifestCreate failed, result: %s", rs);
            finish();
            return;
        }

        Manifest manifest = rs.getFirstData();
        // After a successful create, the conference record of the manifest (its thirdId, type 1)
        // is loaded from the local database for the current user, which checks that the user is a
        // member of the manifest.
        TaskSdkManager.getInstance().getSyncDao().insertSync(manifest.thirdId, 1L, UserSession.getInstance().getUserId());
        AppLog.info(logTag, "get conf mf, confId: %d", manifest.thirdId);
        // Passes true as mf_disable_menu for a newly created manifest, while onMfLoad passes false
        // for an existing one.
        openTaskList(manifest, true);
    }

    @Override
    public void onMfLoad(int callId, ReturnData<Manifest> rs) {
        // Only the detail query started in onCreate is handled; other load results are ignored.
        if (manifestLoadCallId != callId) {
            return;
        }

        if (!rs.isOk()) {
            AppLog.warn(logTag, "onManifestLoad failed, result: %s", rs);
            finish();
            return;
        }

        openTaskList(rs.getFirstData(), false);
    }

    /**
     * Sends the manifest and both flags to the task list screen, then finishes so this empty
     * screen does not stay in the back stack.
     */
    private void openTaskList(Manifest manifest, boolean disableManifestListMenu) {
        Intent intent = new Intent(this, TaskConfListActivity.class);
        intent.putExtra("extra_manifest", manifest);
        intent.putExtra("mf_disable_menu", disableManifestListMenu);
        intent.putExtra("task_list_from_conf", true);
        startActivity(intent);
        finish();
    }

}
