/*
 * Shows a just-captured image file full screen and closes with one of three results. Send returns
 * RESULT_OK carrying the converted data, a confirmed retake returns RESULT_FIRST_USER, and a
 * confirmed back returns RESULT_CANCELED. Each of these paths also deletes the file at mediaPath.
 * Tapping the image toggles the bottom select bar.
 */
package com.sellelor.library.im.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.touchgallery.TouchView.FileTouchImageView;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.listener.ResultCallback;

/**
 * Description：位图预览页面<br>
 */
public class ShootImagePreviewActivity extends SlidingBaseActivity implements View.OnClickListener {

    private static final String TAG = ShootImagePreviewActivity.class.getSimpleName();

    Context context;    //上下文
    FileTouchImageView touchImageView;  //图片查看视图
    Button sendButton;  //发送按钮
    Button retakeButton;  //重拍按钮

    private View topBar;    //顶部bar容器
    private View selectBar; //选择bar容器
    private boolean barsVisible = true; //bar可见
    private String mediaPath;       //媒体路径

    @Override
    protected void onCreate(Bundle states) {
        AppLog.debug(TAG, "onCreate");
        super.onCreate(states);
        setContentView(R.layout.im_chat_image_preview);
        this.context = this;

        bindViews();
        // The path comes only from extra_file_path; views are bound first so that showMedia can
        // hand the path to the touch view.
        mediaPath = getIntent().getStringExtra("extra_file_path");
        showMedia();
    }

    @Override
    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        touchImageView = null;
        super.onDestroy();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        touchImageView = (FileTouchImageView) findViewById(R.id.common_touch_view);
        touchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBars();
            }
        });
        retakeButton = (Button) findViewById(R.id.common_retake_btn);
        sendButton = (Button) findViewById(R.id.common_send_btn);
        sendButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        topBar = findViewById(R.id.common_top_bar);
        selectBar = findViewById(R.id.common_select_bar);
    }

    @Override
    public void onClick(View v) {
        AppLog.debug(TAG, "onClick");
        int id = v.getId();
        if (id == R.id.common_send_btn) {
            sendMedia();
        } else if (id == R.id.common_retake_btn) {
            retakeMedia();
        }
    }

    /**
     * Back does not call super, so the page closes only once the user confirms the dialog. The
     * same listener is passed for both buttons and acts only on BUTTON_POSITIVE.
     */
    @Override
    public void onBackPressed() {
        AppLog.debug(TAG, "onBackPressed");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FileUtils2.deleteFile(mediaPath);   //删除临时文件
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        };
        DialogHelper.showAlert(getString(R.string.common_prompt_dialog_title),
                getString(R.string.chat_image_return_prompt_msg), context, listener, listener, false);
    }

    /**
     * 显示媒体
     */
    private void showMedia() {
        AppLog.debug(TAG, "showMedia, mPath = %s", mediaPath);
        touchImageView.setUrl(mediaPath, 1);
    }

    /**
     * 重拍媒体
     */
    private void retakeMedia() {
        AppLog.debug(TAG, "retakeMedia");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FileUtils2.deleteFile(mediaPath);   //删除临时文件
                    // RESULT_FIRST_USER tells the caller to capture again; the file is deleted
                    // before returning.
                    setResult(Activity.RESULT_FIRST_USER);  //重拍
                    finish();
                }
            }
        };

        DialogHelper.showAlert(getString(R.string.common_prompt_dialog_title),
                getString(R.string.chat_image_retake_prompt_msg), context, listener, listener, false);
    }

    /**
     * 发送媒体
     */
    private void sendMedia() {
        AppLog.debug(TAG, "sendMedia->mPath = %s", mediaPath);
        // Mode 3 converts the single path on the shared pool with compression on. On success one
        // BaseData is returned under extra_media_data and only then is the file deleted. On
        // failure the callback does nothing, so the page stays open and the file is kept.
        MediaConvertTask task = new MediaConvertTask(context, 3, new ResultCallback<ReturnData>() {
            @Override
            public void onResult(ReturnData result) {
                if (result.isSuccess()) {
                    BaseData baseData = (BaseData) result.getData();
                    Intent intent = new Intent();
                    intent.putExtra("extra_media_data", baseData);
                    setResult(Activity.RESULT_OK, intent);
                    FileUtils2.deleteFile(mediaPath);   //删除临时文件
                    finish();
                }
            }
        }, true);
        task.executeOnExecutor(ThreadPools.threadPoolExecutor, mediaPath);
    }

    /**
     * 切换bar的显示与隐藏
     */
    private void toggleBars() {
        // Only the select bar is toggled; INVISIBLE keeps its space in the layout.
        if (barsVisible) {
            selectBar.setVisibility(View.INVISIBLE);
        } else {
            selectBar.setVisibility(View.VISIBLE);
        }

        barsVisible = !barsVisible;
    }
}
