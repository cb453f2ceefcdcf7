/*
 * Shows image attachments passed in the intent as a full-screen pager, starting at a given
 * position. Each page loads from getDownUrl, and a local path provider maps an attachment either
 * to fileUrl, when it is already a file path, or to a download cache path. A tap closes the
 * screen. A long press opens a one-item bottom menu that copies the current image's local file
 * into the camera album and shows a toast chosen by the returned ReturnData code.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sellelor.base.db.DownloadPathManager;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.touchgallery.GalleryWidget.BaseGalleryAdapter;
import com.sellelor.base.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.base.touchgallery.GalleryWidget.MediaPagerAdapter;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.widget.BottomMenu;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 图片显示
 */
public class ViewImageActivity extends Activity {
    private static final String TAG = "ViewImageActivity";

    private GalleryViewPager viewPager;
    private Context context;
    private ArrayList<Attach> attachList;
    private MediaPagerAdapter<Attach> galleryAdapter;
    private int position;

    private BottomMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_view_img);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = this;
        Bundle userData = getIntent().getExtras();
        // getInt yields 0 when the position key is absent. The list must be supplied under its
        // key, because the adapter and saveImage both use it.
        position = userData.getInt("extra_task_attach_position");
        attachList = userData.getParcelableArrayList("extra_task_attach_list");
        initView();
    }

    private void initView() {
        viewPager = (GalleryViewPager) findViewById(R.id.albums_gallery_view);
        // Keeps three pages on each side of the current one alive, so nearby images are already
        // loaded when swiped to.
        viewPager.setOffscreenPageLimit(3);// 预加载左右两边多少张图片
        galleryAdapter = new MediaPagerAdapter<Attach>(this, attachList) {
            @Override
            public String getMediaPathOrUrl(Attach attach) {
                AppLog.debug(TAG, "getMediaPathOrUrl");
                return attach.getDownUrl();
            }

            @Override
            public int getMediaType(Attach attach) {
                AppLog.debug(TAG, "getMediaType");
                return 1;
            }
        };
        galleryAdapter.setOnItemChangeListener(new BaseGalleryAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentItem) {
                AppLog.debug(TAG, "onItemChange->currentItem = %d", currentItem);
            }
        });
        galleryAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        galleryAdapter.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveMenu();
                return true;
            }
        });

        galleryAdapter.setLocalPathProvider( new BaseGalleryAdapter.LocalPathProvider<Attach>() {
            @Override
            public String getLocalPath(Attach t) {
                if (FileUtils2.isFilePath(t.fileUrl)) {
                    return t.fileUrl;
                }
                return DownloadPathManager.getOrCreateLocalPath(t.fileName, t.fileUrl);
            }
        });
        viewPager.setAdapter(galleryAdapter);
        // An out-of-range position, including any position for an empty list, leaves the pager on
        // its default page and only logs a warning.
        if (this.position >= 0 && position < attachList.size()) {
            viewPager.setCurrentItem(position);
        } else {
            AppLog.warn(TAG, "showMedia->invalid currentItem: %d", position);
        }
    }

    private void showSaveMenu() {// 显示保存图片菜单栏
        List<String> menuItemList = new ArrayList<>();
        menuItemList.add(getString(R.string.ts_common_save_img));
        // Any menu still showing is dismissed before being replaced, so only one is visible at a
        // time.
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        menu = new BottomMenu(context, menuItemList, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View v, int position, String itemText) {
                // Index 0 is the only item in the menu, the save entry.
                if (position == 0) {// 保存到本地
                    saveImage();
                }
            }
        });

        menu.show();
    }

    private void saveFile(Context context, String path) {// 保存文件/图片
        ReturnData<String> ret = FileHelper.copyToCameraAlbum(context, path);
        // On code 0, the message carries the saved file path and the toast shows only its
        // directory, cut at the last separator. For example, a path of /a/b/c.jpg shows /a/b.
        // Codes not listed here show no toast.
        switch (ret.getCode()) {
            case 0: {
                String message = ret.getMessage();
                int i = message.lastIndexOf(File.separatorChar);
                String displayed = message.substring(0, i);// 只显示路径
                String toastStr = getString(R.string.chat_image_savetophone_msg, displayed);
                ToastUtils.showToast(context, toastStr);
            }
            break;
            case -1: // 出错了
                ToastUtils.showToast(context, getString(R.string.chat_media_save_failure_msg));
                break;
            case 150: // SD卡已满
                ToastUtils.showToast(context, getString(R.string.common_sdcard_full_msg));
                break;
            case 151: // SD卡不可用
                ToastUtils.showToast(context, getString(R.string.common_sdcard_notfound_msg));
                break;
            case 152: // 保存的文件不存在
                ToastUtils.showToast(context, getString(R.string.chat_mediasave_notfound_msg));
                break;
        }
    }

    private void saveImage() {
        // The page shown comes from the adapter's current position, not from the initial position
        // field.
        String filePath = getLocalFilePath(attachList.get(galleryAdapter.getCurrentPosition()));
        saveFile(context, filePath);
    }

    /**
     * 获取本地文件路径
     */
    private String getLocalFilePath(Attach file) {
        // Returns "" when the URL is empty and a path starting with "/" unchanged. Any other value
        // is mapped to its cache path, which is returned only if the file exists there; otherwise
        // the result is null.
        String path = file.getDownUrl();

        if (CollectionUtils.isEmpty(path))
            return "";

        if (!path.startsWith("/")) {// 如果不是以斜杠/开头，可能是url，则检测本地文件是否存在
            path = DownloadPathManager.getOrCreateLocalPath(file.fileName, path);
            if (!FileUtils2.fileExists(path)) {
                path = null;
            }
        }
        return path;
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // The exit animation slides the screen out to the right, with no animation for the
            // screen being returned to.
            overridePendingTransition(0, R.anim.base_slide_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        // The menu is dismissed before the activity goes away, and the references are cleared so
        // this instance does not keep them alive.
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        menu = null;
        viewPager = null;
        context = null;
        attachList = null;
        super.onDestroy();
    }
}
