/*
 * Shows how much of external storage the app takes compared with other usage and free space, and
 * deletes app files when the user asks. onCreate builds the views and a main-thread Handler, then
 * queryAppSize measures the package. From Android O it uses StorageStatsManager; on earlier
 * versions it calls the hidden getPackageSizeInfo through reflection and gets the sizes in a
 * callback. Each measurement goes through sendSizeUpdate, which adds the size of the
 * DirectoryManager root folder and posts the total to the handler, and the handler fills the texts
 * and the PieRingView. The clear button waits 600 ms, runs CacheCleaner.clearAll and the database
 * cache clear, then measures again along the same path.
 */
package com.sellelor.uc.activity.settings;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.view.PieRingView;
import com.sellelor.uc.view.PieRingView.RingInfoHolder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ClearLocalCacheActivity extends BaseActivity implements View.OnClickListener {
    private static String logTag = "ClearLocalCacheActivity";
    /**
     * Bundle key under which sendSizeUpdate passes the measured app size to the handler.
     */
    private static String beeAppSizeKey = "bee_appsize";

    private TextView titleView;
    private ImageView backButton;
    private TextView cacheTipView;
    private TextView beeSizeView;
    private TextView otherSizeView;
    private TextView availableSizeView;

    private Button clearButton;
    private PieRingView pieRingView;

    private Context appContext;
    private final int cacheType = 0;
    /**
     * Set once any volume query succeeds on Android O and later, and never reset, so it stays true
     * for later calls in this activity.
     */
    private boolean storageStatsReady = false;
    /**
     * Created in initViews on the main thread, so its messages and posted runnables run there and
     * may touch views; onDestroy clears both.
     */
    private Handler sizeHandler;

    /** 应用占用、可用、其他占用的空间大小(字节) */
    public long appBytes = 0, freeBytes = 0, otherBytes = 0;

    /**
     * Static helpers that delete app files; clearAll is the only public entry point and runs the
     * others in a fixed order.
     */
    public static class CacheCleaner {
        /** 清空用户文件目录 */
        private static void clearUserDirs() {
            // Each path is a subfolder of the internal root dir and is removed as a whole through
            // FileUtil.deleteFile, not just emptied.
            FileUtil.deleteFile(DirectoryManager.getInternalRootDir() + "video/");// 视频
            FileUtil.deleteFile(DirectoryManager.getInternalRootDir() + "image/");// 图片
            FileUtil.deleteFile(DirectoryManager.getInternalRootDir() + "voice/");// 录音
            FileUtil.deleteFile(DirectoryManager.getInternalRootDir() + "avatar/");// 头像
            FileUtil.deleteFile(DirectoryManager.getInternalRootDir() + "docs/");// 文档
            FileUtil.deleteFile(DirectoryManager.getInternalRootDir() + "temp/");// 临时文件
            FileUtil.deleteFile(DirectoryManager.getInternalRootDir() + "download/");// 文件下载
        }

        /** 清空内部缓存 */
        private static void clearInternalCache(Context context) {
            LogUtil.debug(logTag, "delete " + context.getCacheDir());
            // Only the direct children are deleted; the cache folder itself stays.
            deleteChildren(context.getCacheDir());
        }

        /** 清空指定目录 */
        private static void clearPath(String path) {
            LogUtil.debug(logTag, "delete " + path);
            // Same rule as the internal cache: the folder is kept and only its direct children are
            // deleted.
            deleteChildren(new File(path));
        }

        /** 清空SD 卡缓存 */
        private static void clearSdCache() {
            // Removes the whole SD root folder, the same folder whose size sendSizeUpdate adds to
            // the app size.
            FileUtil.deleteFile(DirectoryManager.getRootDir());
        }

        /** 删除该目录下的文件 */
        private static void deleteChildren(File dir) {
            // Null, missing paths and plain files are skipped. File.delete removes only files and
            // empty folders, so a child folder that still holds files is left in place.
            if (dir != null && dir.exists() && dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    file.delete();
                }
            }
        }

        /**
         * @Function : 清空所有缓存
         */
        public static void clearAll(Context context, String... cacheDirs) {
            // Fixed order: internal cache, then the user folders, then the SD root, then each
            // extra path; with no extra paths only the first three steps run.
            clearInternalCache(context);
            clearUserDirs();
            clearSdCache();

            for (String path : cacheDirs) {
                clearPath(path);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_cache_layout);
        LogUtil.info(logTag, "onCreate");
        appContext = this;

        // initViews must run first because it creates sizeHandler, and every size result is posted
        // to that handler.
        initViews();
        // If the size cannot be requested at all, checkPackageSize shows a toast and closes the
        // screen.
        checkPackageSize();
    }

    private void initViews() {
        pieRingView = (PieRingView) findViewById(R.id.ring_pieinfo_view);
        clearButton = (Button) findViewById(R.id.clear_cache_btn);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        cacheTipView = (TextView) findViewById(R.id.cache_instruction_txt);
        beeSizeView = (TextView) findViewById(R.id.bee_text_info);
        otherSizeView = (TextView) findViewById(R.id.other_text_info);
        availableSizeView = (TextView) findViewById(R.id.available_text_info);

        titleView.setText(R.string.setting_base_clear_local_cache);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        sizeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // sendSizeUpdate uses obtainMessage without setting what, so its messages arrive
                // with what 0.
                if (msg.what == 0) {
                    Bundle b = msg.getData();
                    long beeAppSize = b.getLong(beeAppSizeKey);
                    LogUtil.info(logTag, "getPackageInfo finished, beeAppSize: " + beeAppSize);

                    long totalSize = DeviceUtil2.getExternalStorageTotalSize();
                    freeBytes = DeviceUtil2.getExternalStorageAvailableSize();
                    // Other usage is what is neither free nor counted to the app, e.g. 64 GB
                    // total, 20 GB free and 4 GB app gives 40 GB.
                    otherBytes = totalSize - freeBytes - appBytes;

                    //更新饼状图信息
                    float percent = beeAppSize / (float) totalSize * 100;
                    // The share is the bundled app size over total external storage, e.g. 3 GB of
                    // 10 GB gives 30.0; a fixed locale keeps the same number format on every
                    // device.
                    String percentValue = String.format(java.util.Locale.CHINESE, "%.1f", percent);
                    cacheTipView.setText(appContext.getString(R.string.setting_base_local_cache_text_tip, percentValue));
                    // At 30.0 or more the general tip is overwritten, so only the clear prompt is
                    // shown.
                    if(percent>=30.0){     //如果缓存不小于总存储空间的30%，则提示用户清理缓存
                        cacheTipView.setText(appContext.getString(R.string.setting_base_cache_clear_operation_label, percentValue));
                    }
                    beeSizeView.setText(StringUtil2.formatFileSize(appBytes));
                    otherSizeView.setText(StringUtil2.formatFileSize(otherBytes));
                    availableSizeView.setText(StringUtil2.formatFileSize(freeBytes));

                    // Three rings in the order app, other, free; the app ring gets 65 dp as its
                    // third argument and the other two get 60 dp.
                    List<RingInfoHolder> ringList = new ArrayList<>();
                    ringList.add(new RingInfoHolder(appBytes, ContextCompat.getColor(appContext, R.color.base_yellow), DeviceUtil2.dipToPixel(appContext, 65f)));
                    ringList.add(new RingInfoHolder(otherBytes, ContextCompat.getColor(appContext, R.color.base_bg_dark_blue), DeviceUtil2.dipToPixel(appContext, 60f)));
                    ringList.add(new RingInfoHolder(freeBytes, ContextCompat.getColor(appContext, R.color.lightgrey), DeviceUtil2.dipToPixel(appContext, 60f)));
                    pieRingView.setData(ringList);
                    // Each update, including the one after clearing, sets new data and restarts
                    // the ring animation.
                    pieRingView.startAnimation(500);
                }
            }
        };
    }

    private void checkPackageSize() {
        // false means no size could be requested: a missing service, every volume failing on O and
        // later, or the reflective call throwing before O; a true result can still deliver its
        // size later through the callback.
        if (!queryAppSize(appContext)) {
            LogUtil.error(logTag, "getPackageSizeInfo failed!");
            Toast.makeText(appContext, R.string.setting_base_getapp_package_info_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn: {
                onBackPressed();
            }
            break;
            case R.id.clear_cache_btn: {
                // The popup and the disabled button cover the 600 ms delay, and repeated taps
                // cannot queue several clears.
                final PopupWindow progressPopup = DialogHelper.showProgressPopup(appContext, view, getString(R.string.setting_base_clear_caching)); //显示等待框
                clearButton.setClickable(false);
                //等待显示框停留...ms之后隐藏
                sizeHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Posted on sizeHandler, so this runs on the main thread, and onDestroy
                        // drops it if the screen closes within the 600 ms.
                        LogUtil.info(logTag, "clear_cache_btn -> delay");
                        // The popup is dismissed only while the activity is alive; the clearing
                        // below runs either way.
                        if (!ActivityUtil.isActivityDestroyed(appContext)) {
                            progressPopup.dismiss();
                        }

                        //代码清理缓存
                        CacheCleaner.clearAll(appContext, Constants.APP_DATA_PATH + "cache/");
                        // Files are deleted first, then the database cache, both on the main
                        // thread, before the size is measured again.
                        AppFactory.getFinalDb().clearCache();

                        //重新计算appSize
                        queryAppSize(appContext);
                        // The result of queryAppSize is ignored here; the new size reaches the
                        // views through sendSizeUpdate and the handler.
                        clearButton.setClickable(true);

                    }
                }, 600);

            }
            break;
            default:
                break;
        }
    }

    /**
     * 获取缓存大小,Android 8.0以下通过Java反射的机制获取
     * Android 8.0及以上的apk的占用空间通过系统提供的{@link android.app.usage.StorageStatsManager#queryStatsForPackage}获取
     */
    public boolean queryAppSize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager stats = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storage = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            // Without either service nothing is measured and false is returned.
            if (stats != null && storage != null) {
                List<StorageVolume> volumes = storage.getStorageVolumes();
                UserHandle user = android.os.Process.myUserHandle();

                // Volumes are queried in turn and appBytes is overwritten for each one. After the
                // loop it holds the last answering volume's size plus the SD root size, and the
                // views are updated once for each answering volume.
                for (StorageVolume volume : volumes) {
                    String uuidStr = volume.getUuid();
                    try {
                        // A volume without a UUID maps to StorageManager.UUID_DEFAULT; a malformed
                        // UUID string or a failed query is caught and the loop moves on.
                        UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                        StorageStats storageStats = stats.queryStatsForPackage(uuid, getPackageName(), user);
                        LogUtil.info(logTag, "getAppBytes:" + StringUtil2.formatFileSize(storageStats.getAppBytes()) + " getCacheBytes:" + StringUtil2.formatFileSize(storageStats.getCacheBytes()) + " getDataBytes:" + StringUtil2.formatFileSize(storageStats.getDataBytes()));
                        // Only getAppBytes is kept; the cache and data sizes are only logged.
                        appBytes = storageStats.getAppBytes();
                        storageStatsReady = true;
                        sendSizeUpdate();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // true if any volume answered during this call or an earlier one.
                return storageStatsReady;
            } else {
                return false;
            }

        } else {
            try {
                // 通过反射机制获得该隐藏函数
                Method getPackageSizeInfo = PackageManager.class.getMethod(
                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                // 调用该函数，并且给其分配参数
                getPackageSizeInfo.invoke(context.getPackageManager(), context.getPackageName(),
                    new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                            throws RemoteException {
                            LogUtil.debug(logTag, "cache size=" + Formatter.formatFileSize(context, pStats.cacheSize) + "\ndate size="
                                + Formatter.formatFileSize(context, pStats.dataSize) + "\napp size="
                                + Formatter.formatFileSize(context, pStats.codeSize));
                            // Before O the cache, data and code sizes are summed, e.g. 10 MB + 40
                            // MB + 50 MB gives 100 MB, and sendSizeUpdate then adds the SD root
                            // size.
                            appBytes = pStats.cacheSize + pStats.dataSize + pStats.codeSize;
                            // The callback arrives through the binder, so the result reaches the
                            // views only through sizeHandler's message.
                            sendSizeUpdate();
                        }

                    });
            } catch (Throwable e) {
                // getPackageSizeInfo failed
                Log.e(logTag, "invoke getPackageSizeInfo failed: " + e);
                e.printStackTrace();
                // Any failure to look up or invoke the method makes checkPackageSize close the
                // screen on first load.
                return false;
            }
            // true only means the request was sent; the size arrives later in onGetStatsCompleted.
            return true;
        }
    }

    /**
     * Adds the DirectoryManager root folder size to appBytes and posts the total to sizeHandler;
     * call it only right after appBytes is assigned, because each call adds the folder size again.
     */
    private void sendSizeUpdate() {
        //获取一级缓存目录大小
        File cacheDir = new File(DirectoryManager.getRootDir());
        if (cacheDir.exists()) {
            long sdCacheSize = FileUtil.getDirSize(cacheDir);
            appBytes += sdCacheSize;
            LogUtil.info(logTag, "sd cache size = " + sdCacheSize);
        }

        Message m = sizeHandler.obtainMessage();
        Bundle b = new Bundle();
        // The handler takes the percentage from this bundled value and the texts and rings from
        // the appBytes field, which hold the same number at this point.
        b.putLong(beeAppSizeKey, appBytes);
        m.setData(b);
        sizeHandler.sendMessage(m);
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(logTag, "onDestroy");
        // Drops the pending clear runnable and any size messages so none of them reaches the views
        // after destruction.
        sizeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
