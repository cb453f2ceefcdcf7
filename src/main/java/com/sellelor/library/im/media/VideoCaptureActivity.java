/*
 * Records a video with VideoRecorderView and forwards the file to VideoPreviewActivity.
 * startRecording silences the ringer, starts the recorder and starts a one-second Timer that posts
 * the elapsed count to uiHandler. Both the recorder's max-time callback and a long-enough stop tap
 * go through onRecordComplete. onRecordComplete sets autoStopped and posts message 2, so
 * finishRecord and restoreAudio run on the main thread. Pausing or going back mid-recording
 * discards the file instead.
 */
package com.sellelor.library.im.media;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.library.im.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCaptureActivity extends SlidingBaseActivity implements View.OnClickListener {

    private static String TAG = VideoCaptureActivity.class.getSimpleName();

    private VideoRecorderView recorderView;
    private ImageView shootButton;
    private ImageView stopButton;
    private ImageView recordingPoint;
    private ImageView lightButton;
    private TextView timeText;
    private LinearLayout timeLayout;
    private ImageView switchCameraButton;
    private AudioManager audioManager;

    /**
     * autoStopped marks a recording that ended normally and is waiting for uiHandler to finish it;
     * while it is set, discardRecording leaves the file alone.
     */
    private String recordedPath;
    private boolean canFinish = true;
    private boolean autoStopped = false;
    /**
     * Ring settings captured in startRecording and put back by restoreAudio.
     */
    private int savedRingerMode = AudioManager.RINGER_MODE_NORMAL;
    private int savedRingVolume = 5;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_video_record_layout);

        // The screen stays on while this page is shown; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        recorderView = (VideoRecorderView) findViewById(R.id.movieRecorderView);
        shootButton = (ImageView) findViewById(R.id.shoot_button);
        stopButton = (ImageView) findViewById(R.id.video_stop_btn);
        recordingPoint = (ImageView) findViewById(R.id.recording_point_img);
        timeText = (TextView) findViewById(R.id.recording_time_text);
        timeLayout = (LinearLayout) findViewById(R.id.recording_time_layout);
        switchCameraButton = (ImageView) findViewById(R.id.change_camera_surface_btn);
        lightButton = (ImageView) findViewById(R.id.change_camera_light_btn);
        bindViews();
    }

    private void bindViews() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        shootButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);

    }


    /**
     * Deletes any record file the recorder still holds when the page returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        canFinish = true;
        if (recorderView.getRecordFile() != null) {
            recorderView.getRecordFile().delete();
        }
    }

    /**
     * Stops the recorder and frees the camera, then checks the file. A zero-length file is deleted
     * with a toast and the page closes; otherwise the preview opens in type 2 with the file path.
     */
    private void finishRecord() {
        if (canFinish) {
            AppLog.info(TAG, "finishRecord action");
            recorderView.stop();
            recorderView.freeCameraResource();
            recordedPath = recorderView.getRecordFile().getPath();
            File file = recorderView.getRecordFile();
            if (file != null && file.length() <= 0) {
                Toast.makeText(VideoCaptureActivity.this, getString(R.string.chat_video_invalid_file_error), Toast.LENGTH_LONG).show();
                AppLog.info(TAG, "delete size 0 file!");
                file.delete();
                autoStopped = false;
                finish();
                return;
            }
            // 需要跳转到预览页面
            Intent intent = new Intent(this, VideoPreviewActivity.class);
            intent.putExtra("extra_video_preview_type", 2);
            intent.putExtra("extra_file_path", recordedPath);
            // With FORWARD_RESULT, the preview's result goes to this page's caller, since this
            // page finishes right after; this page's extras are copied along.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
            finish();
        }
        autoStopped = false;
    }

    private void restoreAudio() {
        // Puts back the ring volume and ringer mode saved when recording started.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
        audioManager.setRingerMode(savedRingerMode);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.change_camera_light_btn) {
            // Taps flagged by ViewHelper.isRapidClick(3000) are ignored. A null flash mode changes
            // nothing; the icon shows off only for FLASH_MODE_OFF and on for any other mode.
            if (ViewHelper.isRapidClick(3000)) {
                return;
            }

            String lightmode = recorderView.changeLightMode();
            if (lightmode == null) {
                return;
            }
            if (lightmode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                lightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_light_off_btn));
            } else {
                lightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_light_on_btn));
            }
        } else if (id == R.id.change_camera_surface_btn) {

            if (ViewHelper.isRapidClick(3000)) {
                return;
            }
            recorderView.changeCamera();
        } else if (id == R.id.shoot_button) {
            startRecording();
        } else if (id == R.id.video_stop_btn) {
            onStopClicked();
        }
    }

    /**
     * Built on the main thread with the activity, so posts from the Timer thread are handled
     * there. Message 1 shows arg1 as the clock; message 2 resets the buttons and, only for a
     * completed recording, finishes it and restores audio.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int time = msg.arg1;
                    String formattedTime = DateTimeUtils2.formatDuration(time, true);
                    timeText.setText(formattedTime);
                    break;
                case 2:
                    shootButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);

                    if (autoStopped) {
                        finishRecord();
                        restoreAudio();
                    }
                    break;
            }
        }
    };

    /**
     * Sets autoStopped and stops the clock before posting, so discardRecording cannot delete the
     * file in the gap before uiHandler finishes it.
     */
    private void onRecordComplete() {
        autoStopped = true;
        cancelTimer();
        recorderView.isRecording = false;
        Message message = Message.obtain();
        message.what = 2;
        uiHandler.sendMessage(message);
    }

    /**
     * super finishes the page first; discardRecording then drops an unfinished recording and does
     * nothing to a completed one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        discardRecording();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.info(TAG, "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.info(TAG, "onPause");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        discardRecording();
    }

    /**
     * Acts only while recording and not yet completed: it stops the clock and recorder, frees the
     * camera, deletes the file and restores the ringer.
     */
    private void discardRecording() {
        if (recorderView.isRecording) {
            if (!autoStopped) {
                cancelTimer();
                recorderView.stop();
                recorderView.freeCameraResource();
                recorderView.getRecordFile().delete();
                autoStopped = false;
                restoreAudio();
            }
        }
    }

    private void startRecording() {
        // 用户开始操作
        shootButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.GONE);
        lightButton.setVisibility(View.GONE);

        AlphaAnimation animation = new AlphaAnimation(1, 0.1f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        recordingPoint.startAnimation(animation);

        savedRingerMode = audioManager.getRingerMode();
        savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        recorderView.record(new VideoRecorderView.OnRecordFinishListener() {
            @Override
            public void onMaxTimeReached() {
                onRecordComplete();
            }
        });

        timer = new Timer();
        // schedule the recording time
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                // The first tick comes after one second, then one every second; each shows the
                // recorder's count minus one, so a count of 5 displays as 4.
                message.arg1 = recorderView.getTimeCount() - 1;
                uiHandler.sendMessage(message);
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    private void onStopClicked() {
        // A count of 2 or more completes the recording once, and a repeat tap while autoStopped is
        // set is ignored. A count of 1 or less resets the buttons, deletes the file, stops the
        // recorder, shows a too-short toast and restores audio.
        if (recorderView.getTimeCount() > 1) {
            if (!autoStopped) {
                onRecordComplete();
            }
        } else {
            autoStopped = false;
            cancelTimer();
            shootButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            AppLog.info(TAG, "temp record file: " + recorderView.getRecordFile().toString());
            if (recorderView.getRecordFile() != null) {
                recorderView.getRecordFile().delete();
            }
            recorderView.stop();
            Toast.makeText(VideoCaptureActivity.this, getString(R.string.chat_video_recording_too_short),
                    Toast.LENGTH_SHORT).show();
            restoreAudio();
        }
    }

    /**
     * Cancelling the timer stops any further tick from posting to uiHandler after the page is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordingPoint.clearAnimation();
        cancelTimer();
    }

    @Override
    public boolean isEnableSlidingFinishLayout() {
        return false;
    }
}
