/*
 * Records a voice clip or plays an existing one, chosen by the "extra_is_voice_record" intent
 * flag. In record mode the user records into a new .amr file in the voice directory. The user then
 * stops it, or it stops itself after about five minutes, and can play it back, restart, which
 * deletes the file, or complete, which returns path and duration with RESULT_OK. In playback mode
 * the clip named in the intent plays at once and is downloaded first when it is not an absolute
 * local path. Three Timers run on background threads and only post messages to uiHandler, which
 * updates views on the main thread.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.util.VoiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音窗口
 */
public class AudioRecordActivity extends BaseActivity implements MediaRecorder.OnInfoListener, View.OnClickListener {
  private static String TAG = AudioRecordActivity.class.getSimpleName();
  // main UI components widgets
  private TextView titleText;
  private ImageView backBtn;
  private ImageView startBtn;
  private ImageView stopBtn;
  private ImageView playBtn;
  private ImageView pauseBtn;
  private TextView tipText;
  private TextView durationText;
  private Button restartBtn;
  private Button completeBtn;
  private LinearLayout controlLayout;
  private LinearLayout seekLayout;
  private SeekBar seekBar;
  private TextView playTimeText;
  private TextView maxTimeTip;

  private boolean isVoiceRecord = false;
  private MediaRecorder recorder;
  private MediaPlayer player;

  private String audioPath;
  private int audioDuration;
  private boolean playCompleted = false;
  /**
   * True while a fresh recording has not yet been played; the first play tap then releases the
   * recorder and switches the layout to playback.
   */
  private boolean readyToPlay = true;
  /**
   * Static, so it is shared by all instances; startRecordTimer resets it to 0 each time.
   */
  private static int recordSeconds;
  private Timer progressTimer;
  private Timer timeUpdateTimer;
  private Timer recordTimer;

  /**
   * Message codes: 1 sets the playback time from arg1 in seconds, 2 moves the seek bar from the
   * player's position, 3 sets the recording time from arg1, and 4 marks the recording limit by
   * switching to playback controls and cancelling the record timer. Built in a field initializer,
   * so it is bound to the main thread's looper.
   */
  private Handler uiHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          playTimeText.setText(TimeUtil.formatTime(msg.arg1, false));
          break;
        case 2:
          if (player != null) {
            int currentPos = player.getCurrentPosition();
            int duration = player.getDuration();
            int max = seekBar.getMax();
            // Multiplying before dividing keeps integer precision: position 1500 ms, duration 6000
            // ms and max 100 give 25.
            seekBar.setProgress(currentPos * max / duration);
          }
          break;
        case 3:
          durationText.setText(TimeUtil.formatTime(msg.arg1, false));
          break;
        case 4:
          stopBtn.setVisibility(View.GONE);
          playBtn.setVisibility(View.VISIBLE);
          tipText.setText(getString(R.string.media_play_audio_label));
          controlLayout.setVisibility(View.VISIBLE);
          maxTimeTip.setVisibility(View.VISIBLE);
          recordTimer.cancel();
          break;
      }
      super.handleMessage(msg);
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.task_audio_record_layout);

    titleText = (TextView) findViewById(R.id.common_title_tv);
    backBtn = (ImageView) findViewById(R.id.common_back_btn);
    startBtn = (ImageView) findViewById(R.id.record_control_start_btn);
    stopBtn = (ImageView) findViewById(R.id.record_control_stop_btn);
    playBtn = (ImageView) findViewById(R.id.voice_play_btn);
    pauseBtn = (ImageView) findViewById(R.id.voice_pause_btn);
    tipText = (TextView) findViewById(R.id.audio_record_tip);
    durationText = (TextView) findViewById(R.id.record_duration_txt);
    playTimeText = (TextView) findViewById(R.id.voice_play_time_progress_txt);
    restartBtn = (Button) findViewById(R.id.restart_record_action_btn);
    completeBtn = (Button) findViewById(R.id.complete_record_btn);
    controlLayout = (LinearLayout) findViewById(R.id.voice_control_complete_layout);
    seekLayout = (LinearLayout) findViewById(R.id.seek_progress_bar_layout);
    seekBar = (SeekBar) findViewById(R.id.seek_progress_bar);
    maxTimeTip = (TextView) findViewById(R.id.max_record_time_limit_tip_tv);

    titleText.setText(R.string.phone_call_sound_records_title);
    backBtn.setVisibility(View.VISIBLE);

    initFromIntent();
  }

  private void initFromIntent() {
    isVoiceRecord = this.getIntent().getBooleanExtra("extra_is_voice_record", false);
    if (isVoiceRecord) {
      // In record mode this recorder is only a placeholder; the start tap releases it before
      // VoiceUtil.startRecording supplies the real one.
      recorder = new MediaRecorder();
      audioPath = DirectoryManager.getVoiceDir() + FileNameUtil.generateName() + ".amr";
    } else {
      audioPath = this.getIntent().getStringExtra("voice/");
      audioDuration = this.getIntent().getIntExtra("extra_audio_duration", 0);

      titleText.setText(this.getString(R.string.media_play_voice_label));
      durationText.setText(TimeUtil.formatTime(audioDuration, false));
      seekLayout.setVisibility(View.VISIBLE);

      startBtn.setVisibility(View.GONE);
      pauseBtn.setVisibility(View.VISIBLE);
      tipText.setVisibility(View.INVISIBLE);
      // In playback mode, play taps never release a recorder and resume or restart the clip
      // instead.
      readyToPlay = false;
      playVoice(audioPath);
    }
    // The complete and restart controls stay hidden in both modes until recording stops.
    controlLayout.setVisibility(View.GONE);
    LogUtil.debug(TAG, "audio path: " + audioPath);

    backBtn.setOnClickListener(this);
    startBtn.setOnClickListener(this);
    stopBtn.setOnClickListener(this);
    playBtn.setOnClickListener(this);
    pauseBtn.setOnClickListener(this);
    completeBtn.setOnClickListener(this);
    restartBtn.setOnClickListener(this);
  }

  private void startRecordTimer() {
    // The counter is reset before the old timer is cancelled; the new task ticks every 1000 ms
    // starting immediately.
    recordSeconds = 0;
    cancelRecordTimer();
    recordTimer = new Timer();
    recordTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        Message msg = Message.obtain();
        msg.what = 3;
        // Post-increment makes the first tick show 0 and tick n show n-1; on the tick that would
        // show 300 the counter reaches 301, so the message turns into code 4 and recording is
        // stopped from the timer thread.
        msg.arg1 = recordSeconds++;

        if (recordSeconds > 5 * 60) {
          msg.what = 4;
          VoiceUtil.stopRecording(recorder, audioPath);
        }

        uiHandler.sendMessage(msg);
        LogUtil.debug(TAG, "current record time: " + msg.arg1);
      }
    }, 0, 1000);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.common_back_btn:
        onBackPressed();
        break;
      case R.id.complete_record_btn:
        // output voice info for sending
        LogUtil.debug(TAG, "complete record to send to server");
        Intent intent = new Intent();
        intent.putExtra("extra_audio_path", audioPath);
        // The duration sent back is measured from the file by VoiceUtil, not taken from the timer
        // count.
        intent.putExtra("extra_audio_duration", VoiceUtil.getVoiceDuration(audioPath));
        this.setResult(RESULT_OK, intent);
        finish();
        break;
      case R.id.record_control_start_btn:
        // start record
        if (recorder != null) {
          // Any earlier recorder is released first; when startRecording returns null a permission
          // toast is shown and the layout is left unchanged.
          recorder.release();
        }
        recorder = VoiceUtil.startRecording(audioPath, this);
        if (recorder == null) {
          DialogHelper.showToastWithContext(getString(R.string.uc_camera_shoot_no_record_permission), this, true);
          return;
        }
        startBtn.setVisibility(View.GONE);
        stopBtn.setVisibility(View.VISIBLE);
        tipText.setText(getString(R.string.media_audio_pause_record_label));
        startRecordTimer();
        break;
      case R.id.record_control_stop_btn:
        // stop record
        LogUtil.debug(TAG, "stop voice record");
        stopBtn.setVisibility(View.GONE);
        playBtn.setVisibility(View.VISIBLE);
        tipText.setText(getString(R.string.media_play_audio_label));
        controlLayout.setVisibility(View.VISIBLE);
        VoiceUtil.stopRecording(recorder, audioPath);
        cancelRecordTimer();
        seekBar.setProgress(0);
        break;
      case R.id.restart_record_action_btn:
        LogUtil.debug(TAG, "restart voice record");
        if (player != null) {
          // Playback and its timers stop before the old file is deleted, then a new file name is
          // generated so the discarded path is not reused.
          stopPlayer();
        }
        cancelTimeUpdateTimer();
        cancelProgressTimer();
        discardRecording();
        audioPath = DirectoryManager.getVoiceDir() + FileNameUtil.generateName() + ".amr";
        recorder = VoiceUtil.startRecording(audioPath, this);
        if (recorder == null) {
          DialogHelper.showToastWithContext(getString(R.string.uc_camera_shoot_no_record_permission), this, true);
          return;
        }

        durationText.setText(getString(R.string.media_init_timevalue_text));
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(getString(R.string.media_audio_pause_record_label));
        stopBtn.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        seekLayout.setVisibility(View.GONE);
        maxTimeTip.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);
        startRecordTimer();
        // Set again so the next play tap releases this new recorder.
        readyToPlay = true;

        break;
      case R.id.voice_pause_btn:
        playBtn.setVisibility(View.VISIBLE);
        pauseBtn.setVisibility(View.GONE);
        if (player != null) player.pause();
        break;
      case R.id.voice_play_btn:
        // start playing
        playBtn.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.VISIBLE);
        maxTimeTip.setVisibility(View.GONE);

        // Only on the first play after recording: release the recorder, stop the record timer and
        // show the seek bar.
        if (readyToPlay) {
          if (recorder != null) {
            recorder.release();
            recorder = null;
          }
          cancelRecordTimer();
          tipText.setVisibility(View.INVISIBLE);
          seekLayout.setVisibility(View.VISIBLE);
        }

        // A new player is created for a fresh recording, after playback completed (the completion
        // listener released the player) or when no player exists; otherwise the paused player
        // resumes and both timers are restarted, which replaces any running ones.
        if (readyToPlay || playCompleted || player == null) {
          playVoice(audioPath);
        } else {
          player.start();
          startTimeUpdateTimer();
          startProgressTimer();
        }
        readyToPlay = false;
        break;
      default:
        break;
    }
  }


  private void playVoice(String voicePath) {

    LogUtil.debug(TAG, "play voice: " + voicePath);
    // With an empty path there is nothing to play, so the user is told and the activity closes.
    if (TextUtils.isEmpty(voicePath)) {
      DialogHelper.showToast(getString(R.string.chat_voice_playfail_msg), true);
      finish();
      return;
    }

    // A path starting with the separator is played as is; any other path is mapped to a local
    // path, played from there if that file exists, and downloaded to it otherwise.
    if (voicePath.startsWith(File.separator)) {
      startPlaying(voicePath);
    } else {
      // 音频下载的本地路径
      String downUrl = VoiceUtil.getVoiceLocalPath(voicePath);
      // 判断文件在本地是否存在
      if (FileUtil.exists(downUrl)) {
        startPlaying(downUrl);
      } else {
        LogUtil.debug(TAG, "downUrl isn't exist in local, start load from server.");
        downloadVoice(voicePath, downUrl);
      }
    }
  }

  private void startPlaying(String filePath) {
    // A new player is made for each playback; preparation is asynchronous, so start and the time
    // timer wait for onPrepared while the progress timer starts at once and posts only while
    // playing.
    player = new MediaPlayer();
    playCompleted = false;
    try {
      player.setDataSource(filePath);
      // 设置声音效果为扬声器
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      player.prepareAsync();
      player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
          player.start();
          startTimeUpdateTimer();
        }
      });

      // 播放完毕监听器
      player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // The player is released and nulled and playCompleted is set, so the next play tap goes
          // through playVoice again.
          player.release();
          player = null;
          seekBar.setProgress(0);
          playTimeText.setText(getString(R.string.media_init_timevalue_text));
          cancelTimeUpdateTimer();
          playCompleted = true;
          pauseBtn.setVisibility(View.GONE);
          playBtn.setVisibility(View.VISIBLE);
        }
      });

      startProgressTimer();
    } catch (IOException e) {
      LogUtil.e(TAG, "startPlaying failed");
      stopPlayer();
    }
  }

  private void stopPlayer() {
    // Callers check player for null before calling.
    player.stop();
    player.release();
    player = null;
  }

  private void downloadVoice(final String voicePath, final String localSavePath) {

    // fs下载回调
    FileTransportFS.FSDownloadCallBack callback = new FileTransportFS.FSDownloadCallBack() {
      @Override
      public void callBack(long taskId, String remoteFsPath, final String localPath, int result, int percent) {
        // A zero result below 100 percent is progress and is ignored; at 100 percent playback
        // starts on the UI thread from the local path the callback reports. A non-zero result
        // shows a toast on the UI thread and is logged.
        if (result == 0) {
          if (percent >= 100) {
            LogUtil.debug(TAG, "downloadVoice->callBack->result = %d, percent = %d", result, percent);
            ThreadUtil.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                LogUtil.debug(TAG, "localSavePath: " + localPath);
                startPlaying(localPath);
              }
            });
          }
        } else {
          ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              DialogHelper.showToast(getString(R.string.chat_voice_playfail_msg), true);
            }
          });

          LogUtil.e(TAG, "downloadVoice->callBack->download failed, result = %d", result);
        }
      }
    };

    // The task id is Math.random() times 10000 truncated, so it lies in 0 to 9999.
    FileTransportManager.instance().fsDownload(voicePath, null, localSavePath, (long) (Math.random() * 10000),
        callback);
  }

  private void startProgressTimer() {
    cancelProgressTimer();
    progressTimer = new Timer();
    progressTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        try {
          // Ticks every 100 ms but posts only while playing; exceptions from a player in another
          // state are logged.
          if (player != null && player.isPlaying()) {
            uiHandler.sendEmptyMessage(2);
          }
        } catch (Exception e) {
          LogUtil.e(TAG, "progress update exception: " + e);
        }
      }
    }, 0, 100);
  }

  private void startTimeUpdateTimer() {
    cancelTimeUpdateTimer();
    timeUpdateTimer = new Timer();
    timeUpdateTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        Message msg = Message.obtain();
        msg.what = 1;
        if (player != null) {
          try {
            // Milliseconds become whole seconds, so 2500 shows as 2; when the player is null, arg1
            // stays 0.
            msg.arg1 = player.getCurrentPosition() / 1000;
            LogUtil.debug(TAG, "position: " + player.getCurrentPosition());
          } catch (Exception e) {
            LogUtil.e(TAG, "update time exception: " + e.getMessage());
          }
        }
        uiHandler.sendMessage(msg);

      }
    }, 0, 1000);
  }

  private void cancelTimeUpdateTimer() {
    // Nulled after cancelling so repeated calls do nothing; the same holds for the other two
    // cancel helpers.
    if (timeUpdateTimer != null) {
      timeUpdateTimer.cancel();
      timeUpdateTimer = null;
    }
  }

  private void cancelProgressTimer() {
    if (progressTimer != null) {
      progressTimer.cancel();
      progressTimer = null;
    }
  }

  private void discardRecording() {
    File voiceFile = new File(audioPath);
    // The file is deleted only when it exists.
    if (FileUtil.exists(audioPath)) {
      LogUtil.debug(TAG, "discard recorded voice file: " + audioPath);
      voiceFile.delete();
    }
  }

  private void cancelRecordTimer() {
    if (recordTimer != null) {
      recordTimer.cancel();
      recordTimer = null;
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases recorder and player and cancels all three timers so nothing posts to uiHandler
    // after destroy.
    if (recorder != null) {
      recorder.release();
      recorder = null;
    }

    if (player != null) {
      stopPlayer();
    }

    cancelTimeUpdateTimer();
    cancelProgressTimer();
    cancelRecordTimer();

  }

  @Override
  public void onInfo(MediaRecorder mr, int what, int extra) {

  }
}
