/*
 * Shows a freshly taken photo, read from the file path in the launching intent, and lets the user
 * send it or discard it. A tap on the image shows or hides the bottom select bar. Retake and back
 * each ask for confirmation, then delete the file and finish with result 1 or RESULT_CANCELED.
 * Send passes the path to MediaCompressTask; on success it returns the resulting MediaContent
 * under "extra_media_content" with RESULT_OK and deletes the local file. All three actions share
 * filePath, which onCreate reads from the intent.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sellelor.external.touchgallery.TouchView.FileTouchImageView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.thrift.MediaContent;

/**
 * Handles clicks for the retake and send buttons only; the image view has its own listener that
 * toggles the select bar.
 */
public class ShootImagePreviewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ShootImagePreviewActivity.class.getSimpleName();

    /**
     * Holds the activity itself so listeners and dialog helpers inside anonymous classes have a
     * Context to use.
     */
    Context context;
    FileTouchImageView touchImageView;
    Button retakeButton;
    Button sendButton;
    private View topBar;
    private View selectBar;
    private String filePath;
    /**
     * Starts true, so the first tap on the image hides the select bar.
     */
    private boolean selectBarVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_preview);
        context = this;
        initViews();
        // Read after initViews and before showMedia, because showMedia hands this path straight to
        // the image view; if the extra is absent the path is null.
        filePath = getIntent().getStringExtra("extra_file_path");
        showMedia();
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        touchImageView = null;
        super.onDestroy();
    }

    /**
     * get controls
     */
    private void initViews() {
        touchImageView = (FileTouchImageView) this.findViewById(R.id.common_touch_view);
        touchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectBar();
            }
        });
        retakeButton = (Button) findViewById(R.id.common_retake_btn);
        sendButton = (Button) findViewById(R.id.common_send_btn);
        // Both buttons route through onClick below, which picks the action by view id.
        sendButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        topBar = this.findViewById(R.id.common_top_bar);
        selectBar = this.findViewById(R.id.common_select_bar);
    }

    @Override
    public void onClick(View v) {
        LogUtil.debug(TAG, "onClick");
        switch (v.getId()) {
            case R.id.common_retake_btn:
                retakeMedia();
                break;

            case R.id.common_send_btn:
                sendMedia();
                break;
        }
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    /**
     * Super is not called, so back never leaves directly: the activity finishes only if the user
     * confirms, and then the photo file is deleted first.
     */
    @Override
    public void onBackPressed() {
        LogUtil.debug(TAG, "onBackPressed");

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FileUtil.deleteFile(filePath);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        };

        // The same listener serves both dialog buttons; it acts only on BUTTON_POSITIVE, so any
        // other choice just closes the dialog and keeps the preview open.
        DialogHelper.showShortCustomAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chat_image_return_prompt_msg),
                context, confirmListener, confirmListener, false);
    }

    /**
     * show image
     */
    private void showMedia() {
        LogUtil.debug(TAG, "showMedia, mPath = %s", filePath);
        touchImageView.setUrl(filePath, 1);
    }

    /**
     * retake the photo
     */
    private void retakeMedia() {
        LogUtil.debug(TAG, "retakeMedia");

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FileUtil.deleteFile(filePath);
                    // Result code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the
                    // caller can tell a retake request apart from a cancel.
                    setResult(1);
                    finish();
                }
            }
        };

        DialogHelper
                .showShortCustomAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chat_image_retake_prompt_msg),
                        context, confirmListener, confirmListener, false);
    }

    /**
     * send the photo to the target
     */
    private void sendMedia() {
        LogUtil.debug(TAG, "sendMedia->mPath = %s", filePath);

        FinishCallback callback = new FinishCallback() {
            @Override
            public void onFinish(Object object) {
                handleResult((ReturnMessage) object);
            }

            public void handleResult(ReturnMessage result) {
                // On a failed result nothing happens: the activity stays open and the file is
                // kept, so the user can press send again.
                if (result.isSuccess()) {
                    MediaContent content = (MediaContent) result.body;
                    Intent data = new Intent();
                    data.putExtra("extra_media_content", content);
                    setResult(RESULT_OK, data);
                    // The result intent is set before the local capture is deleted and the
                    // activity finishes.
                    FileUtil.deleteFile(filePath);
                    finish();
                }
            }
        };
        // Runs on ThreadPools.COMMON_THREAD_POOL, off the main thread. The callback then treats the
        // result body as a MediaContent.
        new MediaCompressTask(context, 3, callback, true).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, filePath);
    }

    private void toggleSelectBar() {
        if (selectBarVisible) {
            // INVISIBLE rather than GONE keeps the bar's layout space, so the image does not shift
            // when the bar is toggled.
            selectBar.setVisibility(View.INVISIBLE);
        } else {
            selectBar.setVisibility(View.VISIBLE);
        }
        selectBarVisible = !selectBarVisible;
    }
}
