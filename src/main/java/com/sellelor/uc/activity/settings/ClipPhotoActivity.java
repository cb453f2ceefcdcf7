/*
 * Decodes a photo, given either as a file path or as raw bytes in the intent, lets the user choose
 * a crop area in a ClipImageLayout, and returns the cropped result as a PNG file path. onCreate
 * must call initViews before loadImage, because loading puts the bitmap into clipLayout.
 */
package com.sellelor.uc.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.widget.ClipImageLayout;

/**
 * <p>
 * 类描述：图片裁剪界面
 */
public class ClipPhotoActivity extends BaseActivity implements View.OnClickListener {
    static final String logTag = "ClipPhotoActivity";
    Context appContext;
    String fileName;
    View usePhotoButton, retakeButton;
    private ClipImageLayout clipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_photo_view);
        appContext = this;

        initViews();
        loadImage();
    }

    private void loadImage() {
        Intent intent = getIntent();
        fileName = intent.getStringExtra("extra_file_name");
        Bitmap bitmap;

        if (fileName != null) {
            WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            // The decode target is the screen's pixel count, e.g. 1080 by 1920 gives 2,073,600,
            // which MediaUtil.buildSampleOptions uses to set the sampling.
            int scale = width * height; // 缩小到与屏幕大小相同，清晰度刚好合适,不然太大，会out of memory

            BitmapFactory.Options scale_opts = MediaUtil.buildSampleOptions(fileName, scale);
            bitmap = BitmapFactory.decodeFile(fileName, scale_opts);
            // Orientation is corrected only for file input; the byte array path skips this step.
            bitmap = MediaUtil.fixBitmapOrientation(fileName, bitmap);
        } else {
            // Without a file name, the image must arrive as a byte array under data.
            byte[] buffer = intent.getByteArrayExtra("data");
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        }

        clipLayout.setSrc(bitmap);
    }

    private void initViews() {
        clipLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
        clipLayout.setWidth(600);
        usePhotoButton = findViewById(R.id.use_photo_btn);
        usePhotoButton.setOnClickListener(this);
        retakeButton = findViewById(R.id.retake_btn);
        retakeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.use_photo_btn:
                cropAndReturn();
                break;
            case R.id.retake_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void cropAndReturn() {
        LogUtil.info(logTag, "start crop photo");
        Bitmap bitmap = clipLayout.clip();
        // The crop is compressed with MediaUtil.compressBitmapToSize and a limit of 90000 before
        // it is saved.
        bitmap = MediaUtil.compressBitmapToSize(bitmap, 90000);

        // 将剪切好的位图存储为文件
        String avatarPath = DirectoryManager.getAvatarDir() + FileNameUtil.generateName() + ".png";
        LogUtil.info(logTag, "avatarPath:%s", avatarPath);
        // A generated name in the avatar dir gives each crop its own file, and the caller receives
        // the path, not the bitmap, under extra_media_content.
        MediaUtil.savePngFile(bitmap, avatarPath);
        Intent intent = new Intent();
        intent.putExtra("extra_media_content", avatarPath);
        setResult(RESULT_OK, intent);
        LogUtil.info(logTag, "crop photo completed!");
        finish();
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        // Returns false to BaseActivity's isEnableSildingFinishLayout for this screen.
        return false;
    }
}
