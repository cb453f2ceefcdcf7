/*
 * Shows a full-screen gallery of local pictures so the user can confirm and send them. Pictures
 * are either uploaded to a mount folder or their paths are handed to DialogMessageUploadActivity.
 * isMultiSelect turns the intent's path list into FileItems and finds the starting index.
 * releaseThumbnailLoaders then builds the custom action bar, the gallery and the original-size
 * checkbox, so it must run second. The send item calls upload, and the upload controller is
 * cancelled in onDestroy.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.FileItem;
import com.velvovik.cloud.gallery.touchwedgit.GalleryAdapter;
import com.velvovik.cloud.gallery.touchwedgit.GalleryEvents;
import com.velvovik.cloud.gallery.touchwedgit.GalleryViewPager;
import com.velvovik.cloud.net.UploadController;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.util.AppInfo2;

import java.util.ArrayList;

public class PictureConfirmActivity extends BaseActivity {
    private GalleryViewPager gallery;
    private ArrayList<FileItem> pictures;
    private int currentIndex = -1;
    private GalleryAdapter galleryAdapter;
    private CheckBox originalCheck;
    private int mountId;
    private String fullPath;

    private String dialogId;

    private UploadController uploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay feature must be requested before super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_picture_confirm);
        isMultiSelect();
        releaseThumbnailLoaders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.yk_menu_picture_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_btn_send) {
            upload();
        }

        return super.onOptionsItemSelected(item);
    }

    private void isMultiSelect() {

        Intent intent = getIntent();
        mountId = intent.getIntExtra("mount_id", 0);
        fullPath = intent.getStringExtra("fullpath");
        dialogId = intent.getStringExtra("dialogId");
        String localFilePath = intent.getStringExtra("localFilePath");

        ArrayList<String> picArrayList = intent.getStringArrayListExtra("pic_array_list");
        // Index of the picture the user opened. It is -1 if that path is not in the list.
        currentIndex = picArrayList.indexOf(localFilePath);
        pictures = new ArrayList<>();
        for (int i = 0; i < picArrayList.size(); i++) {
            FileItem fd = new FileItem();
            fd.setPath(picArrayList.get(i));
            fd.setName(AppInfo2.getFileNameFromPath(fd.getPath()));
            pictures.add(fd);
        }

        // Only the first picture is marked checked. For example, with three paths, item 0 is
        // checked and items 1 and 2 are not.
        if (picArrayList.size() >= 1) {
            pictures.get(0).setChecked(true);
        }

    }

    private void releaseThumbnailLoaders() {
        setDivideLinesVisible(false);
        setContentView(R.layout.yk_activity_picture_confirm);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.yk_picture_confirm_title);

        findViewById(R.id.include_original_check_ll).setVisibility(View.VISIBLE);

        galleryAdapter = new GalleryAdapter<FileItem>(this, pictures, currentIndex, 2, null);
        galleryAdapter.setOnPageSelectedListener(new GalleryEvents.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // Tracks the shown page and refreshes the counter title.
                currentIndex = position;
                adjustTitlePadding(position);
            }
        });

        gallery = (GalleryViewPager) findViewById(R.id.picture_confirm_viewer);
        gallery.setAdapter(galleryAdapter);
        gallery.setOffscreenPageLimit(3);
        gallery.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_margin));
        // Jumps straight to the opened picture without a scroll animation.
        gallery.setCurrentItem(currentIndex, false);

        //原图勾选框
        originalCheck = (CheckBox) findViewById(R.id.include_original_check_cb);
        // The checkbox starts from the stored original-upload preference.
        originalCheck.setChecked(YKConfig.isOriginalUpload(this));
    }

    private void adjustTitlePadding(int index) {
        View actionBarView = getSupportActionBar().getCustomView();
        // For example, index 0 of 5 pictures shows "1 of 5".
        String title = (index + 1) + " of " + pictures.size();
        ((TextView) actionBarView.findViewById(R.id.gallery_indexer_tv)).setText(title);
    }

    private void upload() {
        // A new controller is built on each send and replaces the previous reference.
        uploadTask = new UploadController<FileItem>(pictures, this);
        // A non-zero mount id uploads into fullPath, compressed unless original is checked.
        // Otherwise a non-empty dialog id forwards the paths, and if neither is set nothing is
        // sent.
        if (mountId != 0) {
            uploadTask.upload(!originalCheck.isChecked(), fullPath, mountId);
        } else if (!TextUtils.isEmpty(dialogId)) {
            ArrayList<String> localPaths = new ArrayList<>();
            for (FileItem file : pictures) {
                localPaths.add(file.getPath());
            }
            Intent intent = new Intent(PictureConfirmActivity.this, DialogMessageUploadActivity.class);
            // The compress flag is the inverse of the original-size checkbox.
            intent.putExtra("is_compress_upload", !originalCheck.isChecked());
            intent.putExtra("dialog_message_upload_localpaths", localPaths);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadTask != null) {
            uploadTask.cancelUpload();
        }
    }
}
