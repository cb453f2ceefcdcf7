/*
 * Plays a local video file named in the launching intent and, for a freshly captured clip, lets
 * the user discard it or send it. onCreate binds the views, wires the VideoView to a
 * VideoController and to this activity's listeners, then reads the intent extras and starts
 * playback at once. The preview type read there decides in onStart which buttons show and in
 * onBackPressed whether back asks to discard. Sending may first confirm a large file on a
 * non-Wi-Fi network, then runs a MediaConvertTask on a pool thread and returns its VideoData as
 * RESULT_OK. A confirmed retake deletes the file and returns RESULT_FIRST_USER.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.listener.ResultCallback;

public class VideoPreviewActivity extends SlidingBaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener {
    private static final String LOG_TAG = "VideoPreviewActivity";

    private VideoView mVideoView = null;
    private Button mRetakeButton = null;
    private Button mSendButton = null;
    private ImageView mPlayControlButton = null;
    private VideoController mMediaController = null;
    /**
     * Path from the extra_file_path extra; it is played, deleted on a confirmed retake and handed
     * to the convert task.
     */
    private String mFilePath = null;
    private Context mContext;

    // 1: 仅预览（隐藏重拍与发送按钮），2: 拍摄后预览（返回时提示重拍）
    private int mPreviewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_video_preview);
        mContext = this;
        bindViews();
        initPlayer();
        initArguments();
    }

    private void bindViews(){
        mVideoView = (VideoView) findViewById(R.id.common_media_surface);
        mRetakeButton = (Button) findViewById(R.id.common_retake_btn);
        mSendButton = (Button) findViewById(R.id.common_send_btn);
        mPlayControlButton = (ImageView) findViewById(R.id.video_play_control_btn);
    }

    private void initPlayer(){
        mSendButton.setOnClickListener(this);
        mRetakeButton.setOnClickListener(this);
        mPlayControlButton.setOnClickListener(this);

        // The controller is anchored to the VideoView and drives it, so its play and seek controls
        // act on the same player as the toggle button.
        mMediaController = new VideoController(mVideoView.getContext(), false);
        mMediaController.setAnchorView(mVideoView);
        mMediaController.setMediaPlayer(mVideoView);
        // Controller bar is 40dp tall with a bottom margin of screen height minus 30dp; for
        // example, a 1920px screen at density 3 gives a bottom margin of 1920 - 90 = 1830px.
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 40));
        int screenHeight = DeviceUtil.getScreenHeight(this);
        fllp.bottomMargin = screenHeight - DensityUtil.dp2px(this, 30);
        mMediaController.setLayoutParams(fllp);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setKeepScreenOn(true);
        // Returning true consumes every touch on the video, so a tap only shows the controller and
        // never reaches the VideoView's own touch handling.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMediaController.show(0);
                return true;
            }
        });
        mVideoView.setOnSystemUiVisibilityChangeListener(new View
                .OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                AppLog.debug(LOG_TAG, "onSystemUIVisibility->visibility = %d", visibility);
                // 导航栏重新显示时，同时显示播放控制条
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    mMediaController.show(0);
                }
            }
        });
    }

    private void initArguments(){
        // Defaults to 1 (preview only) when the extra is missing.
        mPreviewType = getIntent().getIntExtra("extra_video_preview_type", 1);
        mFilePath = getIntent().getStringExtra("extra_file_path");
        // Playback starts from onCreate, before onStart has set the button visibility.
        startPlayback();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.common_send_btn){
            sendMedia();
        } else if(id == R.id.common_retake_btn){
            retakeMedia();
        } else if(id == R.id.video_play_control_btn){
            togglePlayback();
        } else if(id == R.id.common_back_btn){
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // For type 2, back opens the discard dialog instead of finishing, so the activity only
        // closes once the discard is confirmed.
        if(mPreviewType == 2){
            retakeMedia();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        AppLog.debug(LOG_TAG, "onStart");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Transient focus is requested with a null listener and abandoned with the same null in
        // onStop.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager
                .AUDIOFOCUS_GAIN_TRANSIENT);
        // Type 1 hides both buttons; any other type shows retake and leaves send as the layout
        // sets it.
        if(mPreviewType == 1){
            mRetakeButton.setVisibility(View.GONE);
            mSendButton.setVisibility(View.GONE);
        } else {
            mRetakeButton.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        mMediaController.hide();
        AppLog.info(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        // Resetting the icon to play keeps the toggle in step with the paused player when the
        // screen returns.
        pausePlayback();
        mPlayControlButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play_btn));
        AppLog.info(LOG_TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        mVideoView.resume();
        AppLog.info(LOG_TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        AppLog.info(LOG_TAG, "onDestroy");
        // Releases the player when the activity is destroyed.
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        AppLog.info(LOG_TAG, "onPrepared");
        mMediaController.show(0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AppLog.info(LOG_TAG, "onCompletion");
        // Playback ended, so the toggle goes back to its play icon.
        mPlayControlButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play_btn));
    }

    private void togglePlayback(){
        // The icon shows stop while playing and play while paused, so each click flips both the
        // player and the icon.
        if(!mVideoView.isPlaying()){
            mPlayControlButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_stop_btn));
            mVideoView.start();
        } else {
            mPlayControlButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play_btn));
            pausePlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.error(LOG_TAG, "onError, what: " + what + ", extra: " + extra);
        showErrorDialog(getString(R.string.chat_mediaview_playerror_msg));
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls onCompletion; the dialog shown here closes the activity.
        return true;
    }

    private void startPlayback() {
        AppLog.info(LOG_TAG, "showMedia, mPath = %s", mFilePath);
        mVideoView.setVideoPath(mFilePath);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    private void retakeMedia(){
        AppLog.info(LOG_TAG, "retakeMedia");
        // The same listener serves both dialog buttons; only the positive one deletes the file and
        // finishes, and any other button leaves the preview open.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 if(which == DialogInterface.BUTTON_POSITIVE){
                     FileUtils2.deleteFile(mFilePath);
                     setResult(RESULT_FIRST_USER);
                     finish();
                 }
            }
        };
        DialogHelper.showAlert(getString(R.string.common_prompt_dialog_title), getString(R.string
                .chat_video_retake_prompt_msg), mContext, listener, listener, false);
    }

    private void pausePlayback() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    /**
     * [发送媒体]按钮事件响应，非WiFi网络下发送大文件前会弹出提示对话框
     *
     */
    private void sendMedia() {
        AppLog.info(LOG_TAG, "sendMedia->mPath = %s", mFilePath);
        // Playback is paused before the optional prompt, so the video does not keep running behind
        // the dialog.
        pausePlayback();
        if(!NetworkUtil.isWifiConnected(mContext)) {
            long length = FileUtils2.getFileLength(mFilePath);
            // The threshold is 1 MiB. For example, a 3,000,000-byte file on mobile data prompts
            // with its formatted size, while the same file on Wi-Fi, or any file of at most
            // 1,048,576 bytes, is sent directly.
            if(length > 1048576L) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            compressAndSendMedia();
                        }
                    }
                };

                DialogHelper.showAlert(getString(R.string.common_prompt_dialog_title), getString(R.string
                        .chat_largemedia_send_prompt_msg, CollectionUtils.formatFileSize(length)), mContext, listener,
                        listener, false);
                // Returning here means conversion starts only from the dialog's positive button.
                return;
            }
        }

        compressAndSendMedia();
    }

    private void compressAndSendMedia(){
        AppLog.info(LOG_TAG, "compressAndUseMedia->set result ok, mPath: %s", mFilePath);
        MediaConvertTask task = new MediaConvertTask(mContext, 2, new ResultCallback<ReturnData>() {
            @Override
            public void onResult(ReturnData rd) {
                if (rd.isSuccess()) {
                    VideoData md = (VideoData) rd.getData();
                    Intent data = new Intent();
                    // The caller's original extras are copied into the result before
                    // extra_media_data is added, so the result carries the request's extras back.
                    if (getIntent().getExtras() != null){
                        data.putExtras(getIntent().getExtras());
                    }
                    data.putExtra("extra_media_data", md);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // On failure the result code is only logged and the activity stays open.
                    AppLog.error(LOG_TAG, "compressAndUseMedia->unknown compress result:%d", rd.getCode());
                }
            }
        }, true);
        // The file path is the task's single argument, and the task runs on the shared pool
        // instead of the default serial executor.
        task.executeOnExecutor(ThreadPools.threadPoolExecutor, mFilePath);
    }

    private void showErrorDialog(String errorMsg) {
        AppLog.info(LOG_TAG, "showErrorMsg->errorMsg: %s", errorMsg);

        // The dialog's listener finishes the activity, so a playback error ends the preview once
        // the user responds.
        DialogHelper.showAlert(null, errorMsg, null, null, mContext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppLog.debug(LOG_TAG, "showErrorMsg->dialog dismiss");
                finish();
            }
        }, null, false);
    }

    @Override
    public boolean isEnableSlidingFinishLayout() {
        return false;
    }
}
