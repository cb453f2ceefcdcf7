/*
 * Previews an image file passed in the "extra_file_path" extra and returns the user's choice to
 * the calling screen. Send returns RESULT_OK with the same path under "extra_media_content";
 * retake deletes the file and returns result code 1; back deletes it and returns RESULT_CANCELED.
 * Tapping the image hides or shows the button bar, tracked by isBarVisible.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellelor.external.touchgallery.TouchView.FileTouchImageView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;

public class BBSShootImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BBSShootImagePreviewActivity";

    private FileTouchImageView touchView;
    private TextView retakeButton;
    private TextView sendButton;
    private View selectBar;
    private String filePath;
    private boolean isBarVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_shoot_image_preview);
        initViews();
        showMedia();
    }

    private void initViews() {
        touchView = (FileTouchImageView) findViewById(R.id.common_touch_view);
        retakeButton = (TextView) findViewById(R.id.common_retake_btn);
        sendButton = (TextView) findViewById(R.id.common_send_btn);
        selectBar = findViewById(R.id.common_select_bar);
        retakeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        touchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_retake_btn:
                onRetake();
                break;
            case R.id.common_send_btn:
                sendMedia();
                break;
            case R.id.common_touch_view:
                toggleSelectBar();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    @Override
    public void onBackPressed() {
        LogUtil.debug(TAG, "onBackPressed");
        // Deleting on back means a cancelled preview leaves no captured file behind.
        FileUtil.deleteFile(filePath);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showMedia() {
        filePath = getIntent().getStringExtra("extra_file_path");
        LogUtil.info(TAG, "showMedia, mPath = %s", filePath);
        touchView.setUrl(filePath, 1);
    }

    private void onRetake() {
        FileUtil.deleteFile(filePath);
        // Code 1 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), letting the caller tell
        // a retake apart from a send or a cancel.
        setResult(1);
        finish();
    }

    private void sendMedia() {
        LogUtil.debug(TAG, "sendMedia->mPath = %s", filePath);

        Intent data = new Intent();
        // The file is kept here; the caller gets its path and takes it over.
        data.putExtra("extra_media_content", filePath);
        setResult(RESULT_OK, data);
        finish();
    }

    private void toggleSelectBar() {
        if (isBarVisible) {
            // INVISIBLE rather than GONE keeps the bar's layout space, so the image does not shift
            // when it toggles.
            selectBar.setVisibility(View.INVISIBLE);
        } else {
            selectBar.setVisibility(View.VISIBLE);
        }
        isBarVisible = !isBarVisible;
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        super.onDestroy();
    }
}
