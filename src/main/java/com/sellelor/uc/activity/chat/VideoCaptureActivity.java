/*
 * Records a video with the camera view and hands the file to VideoPreviewActivity. Shoot starts
 * the recorder, a blinking dot and a once-per-second timer, and locks the orientation. The stop
 * button, the recorder's time-limit callback and onPause can each stop recording through
 * onRecordStopped. It sets recordingFinishing and posts message 2, so that finishRecord runs
 * through messageHandler. finishRecord stops the recorder and drops an empty file; otherwise it
 * may first show a limit-reached dialog, then opens the preview and finishes. A recorder exception
 * finishes with result 2.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.library.im.media.VideoPreviewActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.TimeUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCaptureActivity extends BaseActivity implements android.view.View.OnClickListener {

    private static String TAG = VideoCaptureActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and by both camera buttons: an accepted click on
     * either blocks clicks on both for the next 3 s.
     */
    private static long lastClickTime;
    private boolean resumed = true;
    /**
     * Set once a stop has been requested; it keeps the stop button, onPause and the limit callback
     * from stopping the same recording twice.
     */
    private boolean recordingFinishing = false;
    /**
     * Cleared when the user or the time limit stops recording, so onPause does not trigger a
     * second stop.
     */
    private boolean autoStopOnPause = true;
    /**
     * Set only by the recorder's finish callback; finishRecord then shows the limit dialog before
     * the preview, if a maximum time was given.
     */
    private boolean limitReached;
    private VideoRecorderView recorderView;
    private ImageView shootButton;
    private ImageView stopButton;
    private ImageView recordingPointImage;
    private TextView recordingTimeText;
    private LinearLayout recordingTimeLayout;
    private ImageView changeSurfaceButton;
    private ImageView changeLightButton;

    private String recordFilePath;
    private AudioManager audioManager;
    private ChatRoomSession chatRoomSession;
    /**
     * 0 means the extra was absent, in which case the recorder keeps its own limit.
     */
    private int recordMaxTime;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int returnCode = msg.what;
            switch (returnCode) {
                case 1: // 录制时长更新
                    // arg1 is the recorder's time count minus one, set by the timer task.
                    String timeText = TimeUtil.formatTime(msg.arg1, true);
                    recordingTimeText.setText(timeText);
                    break;

                case 2: // 录制结束
                    shootButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                    // finishRecord runs only if a stop was requested; message 2 is posted only
                    // from onRecordStopped, which sets the flag.
                    if (recordingFinishing) {
                        finishRecord();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_record_layout);

        // The flag is cleared again in onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        //常亮

        recorderView = (VideoRecorderView) this.findViewById(R.id.movieRecorderView);
        shootButton = (ImageView) this.findViewById(R.id.shoot_button);
        stopButton = (ImageView) this.findViewById(R.id.video_stop_btn);
        recordingPointImage = (ImageView) this.findViewById(R.id.recording_point_img);
        recordingTimeText = (TextView) this.findViewById(R.id.recording_time_text);
        recordingTimeLayout = (LinearLayout) this.findViewById(R.id.recording_time_layout);
        changeSurfaceButton = (ImageView) this.findViewById(R.id.change_camera_surface_btn);
        changeLightButton = (ImageView) this.findViewById(R.id.change_camera_light_btn);
        initViews();

        LogUtil.info(TAG, "onCreate");
    }

    private void initViews() {
        chatRoomSession = (ChatRoomSession) getIntent().getSerializableExtra("extra_chat_session");
        recordMaxTime = getIntent().getIntExtra("extra_record_time", 0);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        shootButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        changeSurfaceButton.setOnClickListener(this);
        changeLightButton.setOnClickListener(this);

        // Any recorder exception ends the activity with result code 2.
        recorderView.setOnExceptionListener(new VideoRecorderView.OnExceptionListener() {
            @Override
            public void onException() {
                setResult(2);
                finish();
            }
        });

        // The limit is passed on only when given, leaving the recorder's default otherwise.
        if (recordMaxTime != 0) {
            recorderView.setRecordMaxTime(recordMaxTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        //清除残留的录制文件
        if (recorderView.getRecordFile() != null) {
            recorderView.getRecordFile().delete();
        }
        LogUtil.info(TAG, "onResume");
    }

    private void finishRecord() {
        if (resumed) {
            LogUtil.info(TAG, "finishRecord action");
            recorderView.stop();
            recorderView.freeCameraResource();
            //显示视频预览，拍照页销毁

            recordFilePath = recorderView.getRecordFile().getPath();
            File videoFile = recorderView.getRecordFile();
            // A zero-length file is deleted and the activity finishes with a toast and no preview.
            if (videoFile != null && videoFile.length() <= 0) {  //录制文件大小为0，无效文件
                Toast.makeText(this, getString(R.string.video_invalid_videofile_hint), Toast.LENGTH_LONG).show();
                LogUtil.info(TAG, "delete size 0 file!");
                videoFile.delete();
                recordingFinishing = false;
                finish();
                return;
            }

            // When the limit stopped recording, the preview opens only after the user confirms the
            // dialog; the early return skips the flag reset below, and openPreview finishes the
            // activity anyway.
            if (limitReached && recordMaxTime != 0) {
                limitReached = false;
                DialogHelper.showCustomAlertMessage(null, getString(R.string.bbs_task_video_reached_limit_tip), getString(R.string.uc_common_ok), null, this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openPreview();
                            }
                        }, null, false);
                return;
            } else {
                openPreview();
            }
        }
        recordingFinishing = false;
    }

    private void openPreview() {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("extra_video_preview_type", 2);
        intent.putExtra("extra_file_path", recordFilePath);
        // FLAG_ACTIVITY_FORWARD_RESULT makes the preview's result go to whoever launched this
        // activity, which is why this activity finishes right after starting it.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // putExtras runs last, so the launching intent's extras are copied over, and any
        // same-named key replaces the values set above.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shoot_button:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // On API 24 and later this sets an empty VM policy, turning off VM-level
                    // StrictMode checks for the rest of the process.
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                }

                shootButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                recordingTimeLayout.setVisibility(View.VISIBLE);
                changeSurfaceButton.setVisibility(View.GONE);
                changeLightButton.setVisibility(View.GONE);

                // Fades from full to 0.1 alpha over 500 ms and back, so the dot blinks once per
                // second until cleared in onDestroy.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setRepeatMode(Animation.REVERSE);
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                recordingPointImage.startAnimation(alphaAnimation);

                recorderView.record(new VideoRecorderView.OnRecordFinishListener() {

                    @Override
                    public void onRecordFinish() {
                        // The recorder calls this when the maximum time is reached.
                        autoStopOnPause = false;
                        limitReached = true;
                        onRecordStopped();
                    }
                });

                // First tick after 1 s, then every 1 s, on the timer's own thread, so updates go
                // through messageHandler.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.arg1 = recorderView.getTimeCount() - 1;
                        messageHandler.sendMessage(message);
                    }
                }, 1000, 1000);
                // Locked while recording and released again when stop is pressed.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                break;

            case R.id.video_stop_btn:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                autoStopOnPause = false;
                // A count above 1 is needed to keep a recording. At a count of 1 or less the temp
                // file is deleted, the recorder is stopped and a too-short toast is shown, and the
                // user stays on this screen.
                if (recorderView.getTimeCount() > 1) {
                    if (!recordingFinishing) {
                        onRecordStopped();
                    }
                } else {
                    recordingFinishing = false;
                    if (recorderView.getRecordFile() != null) {
                        LogUtil.info(TAG, "temp record file: " + recorderView.getRecordFile().toString());
                        recorderView.getRecordFile().delete();
                    }
                    recorderView.stop();
                    Toast.makeText(this, getString(R.string.video_recording_too_short), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.change_camera_surface_btn:    //切换前后摄像头
                // Ignored if any camera or flash click was accepted less than 3000 ms earlier.
                if (isFastClick(3000))
                    return;
                recorderView.changeCamera();
                break;

            case R.id.change_camera_light_btn:      //切换闪光灯
                if (isFastClick(3000))
                    return;
                String lightState = recorderView.changeLightMode();
                // A null mode leaves the flash icon unchanged.
                if (lightState == null) {
                    break;
                } else if (lightState.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    changeLightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_light_off_btn));
                } else {
                    changeLightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_light_on_btn));
                }
                break;
            default:
                break;
        }
    }

    private void onRecordStopped() {

        recordingFinishing = true;
        // Clearing isRecording here means discardRecording no longer acts; the recorder itself is
        // stopped later in finishRecord on the main thread.
        recorderView.isRecording = false;

        Message message = Message.obtain();
        message.what = 2;
        messageHandler.sendMessage(message);

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the discard that follows acts only if a recording is still
        // running and no stop was requested, and then deletes the file.
        super.onBackPressed();
        discardRecording();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.info(TAG, "onStop");

    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.info(TAG, "onPause");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Example: a pause at count 5 during recording, with no earlier stop, stops the recording
        // and still leads to the preview; a pause at count 1 or less does not stop it.
        if (autoStopOnPause && recorderView.getTimeCount() > 1 && !recordingFinishing) {
            onRecordStopped();
        }
    }

    private void discardRecording() {
        if (recorderView.isRecording && !recordingFinishing) {
            recorderView.stop();
            recorderView.freeCameraResource();
            recorderView.getRecordFile().delete();
            recordingFinishing = false;
        }
    }

    /**
     * A rejected click does not update lastClickTime, so the window runs from the last accepted
     * click. Example: accepted at 0, rejected at 2000, accepted at 3000, since 3000 is not less
     * than 3000.
     */
    public static synchronized boolean isFastClick(int delayMillis) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < delayMillis) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the blinking animation on the recording dot.
        recordingPointImage.clearAnimation();

        LogUtil.info(TAG, "onDestroy");
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }
}
