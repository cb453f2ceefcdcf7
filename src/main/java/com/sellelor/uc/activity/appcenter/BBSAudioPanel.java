/*
 * Records microphone audio into AMR fragment files and lets the user pause and continue recording.
 * It plays the take back with a seek bar and, on save, hands one merged file to a listener. Clicks
 * go through onClick to doStartRec, doStopRec (which switches between pausing and continuing),
 * doPlay/doPause, doSave and reset. The flags isPausePressed and isInPause decide whether the
 * result is one raw file or fragments joined by genCombinedAudio. Three Timers drive the recording
 * clock, the playback time labels and the seek bar. A RecorderCheckTask watches each new recorder
 * and resets the panel if it hears only silence.
 */
package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BBSAudioPanel extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "BBSAudioPanel";
    private static final int PLAY_UPDATE_WHAT = 1;
    private static final int PROGRESS_UPDATE_WHAT = 2;

    /**
     * Read only by doStartRec, so it must be set before recording starts to affect the reset
     * button for that take.
     */
    private boolean showResetBtn; //是否显示重置按钮
    public void setShowResetBtn(boolean flag){
        this.showResetBtn = flag;
    }
    private TextView tvDur;
    private TextView tvTip;
    private SeekBar seekBar;
    private RelativeLayout leftPanel;
    private ImageView icPlay;
    private ImageView icPause;
    private ImageView icStartRec;
    private ImageView icStopRec;
    private RelativeLayout rightPanel;
    private ImageView icSave;
    private RelativeLayout icReset;

    private RelativeLayout rlTimeTip;
    private TextView tvCurPlayTime;
    private TextView tvTotalPlayTime;

    private boolean isInRecord; //录音中
    /**
     * Set by doSave and cleared by startRec; while it is true, stopRecTimer leaves the recorder
     * alone.
     */
    private boolean isInStop; //停止录音
    private boolean isInPlay; //播放语音中
    /**
     * Milliseconds. The recording clock accumulates it across pause and continue, and onPrepared
     * overwrites it with the played file's duration.
     */
    private long msecs; //语音录音/播放时间
    /**
     * True once the pause/continue button has been pressed, meaning the take exists as fragments
     * in nameList rather than as a single file.
     */
    private boolean isPausePressed; //暂停按钮按下
    private boolean isInPause; //是否处于暂停状态
    private boolean isPauseByTel; //是否是因为来电暂停
    /**
     * Set by startRec and cleared at the top of every onClick; recPause and recContinue use it to
     * tell whether recording is live.
     */
    private boolean isRec; //是否正在录制语音
    /**
     * Compared against msecs, so it is in milliseconds; 0 disables the limit.
     */
    private int maxRecTime;
    private int totalDur;
    /**
     * Playback position in milliseconds for the next playVoice to seek to; -1 means none, so
     * onPrepared falls back to the seek bar's progress.
     */
    private int seekTime; //响应用户拖动事件干预播放进度
    /**
     * Set when recording is paused, so the next doPlay rebuilds playFile from the fragments
     * recorded so far.
     */
    private boolean needResavePlayFile; //需要重新生成播放文件
    private long startRecTime;
    /**
     * 录音文件
     */
    private File curRecFile;
    private File playFile;
    private File audioDir;
    private MediaRecorder recorder;
    private MediaPlayer player;

    /**
     * Paths of finished fragments, in recording order; genCombinedAudio joins them in this order.
     */
    private ArrayList<String> nameList; //记录片段音频文件名
    /**
     * 录音音量检测任务
     */
    private RecorderCheckTask checkTask;
    private BBSAudioPanel.AudioPanelListener onAudioPanelListener;

    /*录音时间更新*/
    private Timer recTimer;
    /*播放时间更新*/
    private Timer playTimer;
    /*播放进度更新*/
    private Timer proTimer;
    /**
     * Created without an explicit Looper, so it runs on the thread that built the view; the Timer
     * threads send messages here so that views are touched only on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_UPDATE_WHAT:
                    if (player != null) {
                        // Maps the player position onto the bar's own max: with position 3000,
                        // duration 12000 and max 100, progress becomes 3000*100/12000 = 25.
                        int iCurPos = player.getCurrentPosition();
                        int duration = player.getDuration();
                        int iPBMax = seekBar.getMax();
                        if (duration > 0 && iCurPos >= 0) {
                            seekBar.setProgress(iCurPos * iPBMax / duration);
                        }
                    } else {
                        seekBar.setProgress(0);
                    }
                    break;
                case PLAY_UPDATE_WHAT:
                    // arg1 and arg2 are whole seconds filled in by the play timer; both are 0 when
                    // the player was null at tick time.
                    tvTotalPlayTime.setText(TimeUtil.formatDuration(msg.arg1, false));
                    tvCurPlayTime.setText(TimeUtil.formatDuration(msg.arg2, false));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Dialog maxTimeDialog;
    public void setMaxRecTime(int maxRecTime) {
        this.maxRecTime = maxRecTime;
    }

    public void setOnAudioPanelListener(BBSAudioPanel.AudioPanelListener listener) {
        this.onAudioPanelListener = listener;
    }

    public interface AudioPanelListener {
        void onAudioFileSaved(File file);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates from the handler also arrive here; ignoring them keeps playback
        // from restarting on every progress tick.
        if ((!fromUser) || (playFile == null) || (player == null)) {
            seekTime = -1;
            return;
        }
        // While playing, a drag restarts playback with seekTime cleared, so onPrepared seeks to
        // the position derived from the new bar progress.
        if (isInPlay) {
            seekTime = -1;
            stopPlay();
            playVoice(playFile.getAbsolutePath());
        } else {
            int duration = totalDur / 1000;
            // Assumes a 0–100 scale: with totalDur 8000 ms and progress 25, seekTime is 2000 ms
            // and the current label shows 2 seconds; the next doPlay seeks there.
            seekTime = totalDur * progress / 100;
            tvTotalPlayTime.setText(TimeUtil.formatDuration(duration, false));
            tvCurPlayTime.setText(TimeUtil.formatDuration(seekTime / 1000, false));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public BBSAudioPanel(Context context) {
        this(context, null);
    }

    public BBSAudioPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before initView looks up the children, and initView must run
     * before initListener attaches handlers to them.
     */
    public BBSAudioPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.bbs_audio_panel, this, true);
        initView();
        initListener();
        initData();
    }


    private void initData() {
        msecs = 0;
        startRecTime = 0;
        isInRecord = false;
        isInStop = false;
        isInPlay = false;
        isPausePressed = false;
        isInPause = false;
        isPauseByTel = false;
        isRec = false;
        nameList = new ArrayList<String>();
        // Fragments and merged files are all created in this subdirectory; mkdirs is attempted
        // only when it is missing.
        String audioDirPath = DirectoryManager.getVoiceDir() + "fragments/";
        audioDir = new File(audioDirPath);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
    }

    private void initView() {
        tvDur = (TextView) findViewById(R.id.tv_dur);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        leftPanel = (RelativeLayout) findViewById(R.id.left_panel);
        icPlay = (ImageView) findViewById(R.id.ic_play);
        icPause = (ImageView) findViewById(R.id.ic_pause);
        icStartRec = (ImageView) findViewById(R.id.ic_start_rec);
        icStopRec = (ImageView) findViewById(R.id.ic_stop_rec);

        rightPanel = (RelativeLayout) findViewById(R.id.right_panel);
        icSave = (ImageView) findViewById(R.id.ic_save);

        tvTip = (TextView) findViewById(R.id.tv_tip);
        icReset = (RelativeLayout) findViewById(R.id.rl_reset);

        rlTimeTip = (RelativeLayout) findViewById(R.id.rl_time_tip);
        tvCurPlayTime = (TextView) findViewById(R.id.tv_cur_time);
        tvTotalPlayTime = (TextView) findViewById(R.id.tv_total_time);
        // Leaves the panel showing only the start-record button, with the seek bar hidden.
        resetView(); //初始状态
    }

    private void initListener() {
        icPlay.setOnClickListener(this);
        icPause.setOnClickListener(this);
        icStartRec.setOnClickListener(this);
        icStopRec.setOnClickListener(this);
        icSave.setOnClickListener(this);
        icReset.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // A long press starts recording the same way a click does; returning true consumes the
        // press so the click handler does not fire as well.
        icStartRec.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The cast requires the panel to live in an Activity context.
                com.tbruyelle.rxpermissions2.RxPermissions request = new com.tbruyelle.rxpermissions2.RxPermissions((Activity) getContext());
                request.request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                onPermissionResult(aBoolean);
                            }

                            public void onPermissionResult(Boolean o) throws Exception {
                                if (o) {
                                    doStartRec();
                                } else {
                                    LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.RECORD_AUDIO)");
                                    PermissionUtil.showDeniedToast(3);
                                }
                            }
                        });
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click first restores the duration label and hides the playback time row; doPlay
        // and doPause swap them back afterwards.
        tvDur.setVisibility(View.VISIBLE);
        rlTimeTip.setVisibility(View.INVISIBLE);
        // Cleared before dispatch; only startRec, reached through a start or a continue, sets it
        // again.
        isRec = false;
        switch (view.getId()) {
            case R.id.ic_play:
                doPlay();
                break;

            case R.id.ic_pause:
                doPause();
                break;

            case R.id.ic_start_rec:
                // Recording starts only after the runtime RECORD_AUDIO request is granted; a
                // denial shows the denied toast and nothing else.
                com.tbruyelle.rxpermissions2.RxPermissions request = new com.tbruyelle.rxpermissions2.RxPermissions((Activity) getContext());
                request.request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                onPermissionResult(aBoolean);
                            }

                            public void onPermissionResult(Boolean o) throws Exception {
                                if (o) {
                                    doStartRec();
                                } else {
                                    LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.RECORD_AUDIO)");
                                    PermissionUtil.showDeniedToast(3);
                                }
                            }
                        });
                break;

            case R.id.ic_stop_rec:
                doStopRec();
                break;

            case R.id.ic_save:
                doSave();
                break;

            case R.id.rl_reset:
                reset();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the current position into seekTime before pausing, because the next doPlay creates a
     * fresh player that seeks to it in onPrepared; if reading the position fails, -1 makes it fall
     * back to the seek bar.
     */
    private void doPause() {
        isInPlay = false;
        stopPlayTimer();
        stopProTimer();
        if (player != null) {
            try {
                seekTime = player.getCurrentPosition();
                LogUtil.debug(TAG, "doPause -> seekTime = " + seekTime);
                player.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                seekTime = -1;
            }
        }
        icPause.setVisibility(View.GONE);
        icPlay.setVisibility(View.VISIBLE);
        tvDur.setVisibility(View.GONE);
        rlTimeTip.setVisibility(View.VISIBLE);
        updatePlayUI(true);
    }

    /**
     * A paused take is first merged into playFile; when nothing playable exists, the UI is left
     * unchanged.
     */
    private void doPlay() {
        if (needResavePlayFile) {
            doTempSaveForPlay();
        }
        needResavePlayFile = false;
        if (playFile == null) {
            return;
        }
        LogUtil.debug(TAG, "->doPlay");
        // isInPlay is set immediately, although audio starts only once the asynchronous prepare
        // completes.
        playVoice(playFile.getAbsolutePath());
        isInPlay = true;

        icPlay.setVisibility(View.GONE);
        icPause.setVisibility(View.VISIBLE);
        tvDur.setVisibility(View.GONE);
        rlTimeTip.setVisibility(View.VISIBLE);
        updatePlayUI(true);
    }

    /**
     * Clears the elapsed time and fragment list so a start always begins a new take rather than
     * continuing the old one.
     */
    private void doStartRec() {
        msecs = 0;
        startRecTime = 0;
        nameList.clear();
        if (!PermissionUtil.hasRecordAudioPermission()) {
            LogUtil.d(TAG, "doStartRec -> UCPermission.checkRecordAudio(): false");
            DialogHelper.showToastWithContext(getContext().getString(R.string.uc_camera_shoot_no_record_permission), getContext(), true);
            return;
        }
        // startRec returns null on any exception during setup, which is reported with the same
        // no-permission toast.
        if (startRec() == null) {
            LogUtil.d(TAG, "doStartRec -> startRec: exception");
            DialogHelper.showToastWithContext(getContext().getString(R.string.uc_camera_shoot_no_record_permission), getContext(), true);
            return;
        }
        tvDur.setTextColor(getResources().getColor(R.color.warm_grey_two));
        leftPanel.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
        icStartRec.setVisibility(View.GONE);
        icStopRec.setVisibility(View.VISIBLE);

        icPlay.setVisibility(View.VISIBLE);
        icPause.setVisibility(View.GONE);
        // Play stays disabled until recording is paused or saved, when a playable file exists.
        icPlay.setEnabled(false);
        tvTip.setText(R.string.media_audio_pause_record_label);
        if (showResetBtn) {
            icReset.setVisibility(View.VISIBLE);
        }

        updatePlayUI(false);
    }

    /**
     * Toggles recording: when paused it starts a new fragment; otherwise it records the current
     * fragment in nameList and stops the recorder. The check task is cancelled first so it does
     * not sample a recorder that is being stopped.
     */
    private void doStopRec() {
        RecorderCheckTask task = checkTask;
        if (task != null) {
            task.cancel(true);
            checkTask = null;
            LogUtil.debug(TAG, "startRec -> cancel checkRecorderTask");
        }
        isPausePressed = true;
        isInPlay = false;
        seekBar.setProgress(0);
        // Continue branch: playback is stopped and the clock label refreshed from msecs before
        // startRec, whose timer resumes counting from msecs.
        if (isInPause) {
            LogUtil.debug(TAG, "-> doStopRec: continue rec...");
            icPlay.setVisibility(View.VISIBLE);
            icPause.setVisibility(View.GONE);
            icPlay.setEnabled(false);
            stopPlay();
            stopPlayTimer();
            tvDur.setText(TimeUtil.formatDuration((int) (msecs / 1000), true));
            startRec();
            isInPause = false;
            icStopRec.setImageResource(R.drawable.ibroad_voice_record_stop_record);
            tvTip.setText(R.string.media_audio_pause_record_label);
        } else {
            LogUtil.debug(TAG, "-> doStopRec: pause rec...");
            // The contains check keeps a fragment from being listed twice.
            if (!nameList.contains(curRecFile.getPath())) {
                nameList.add(curRecFile.getPath());
            }
            isInPause = true;

            // Stops both the clock and the recorder, since isInStop is false while recording.
            stopRecTimer();
            icStopRec.setImageResource(R.drawable.ibroad_voice_record_start_record);
            tvTip.setText(R.string.media_audio_continue_record_label);
            icPlay.setEnabled(true);
            needResavePlayFile = true;
        }
        updatePlayUI(false);
    }

    private void doSave() {
        LogUtil.debug(TAG, "-> doSave");
        recTimer.cancel();
        stopPlay();
        isInStop = true;
        isInRecord = false;

        // Paused: the fragments, which already include the last one, are merged, and the fragments
        // are deleted. Recording: the recorder is stopped, the current fragment appended, and the
        // merge also deletes it. Never paused: curRecFile is the single raw recording and is kept
        // as is.
        if (isPausePressed) {
            if (isInPause) {
                stopRecTimer();
                curRecFile = genCombinedAudio(true, nameList, false);
            } else {
                if (recorder != null) {
                    stopRecorder();
                }//如果之前没有停止录音,则调用该方法停止
                if (!nameList.contains(curRecFile.getPath())) {
                    nameList.add(curRecFile.getPath());
                }
                curRecFile = genCombinedAudio(true, nameList, true); //最后一段录音文件也需删除
            }
            isPausePressed = false;
            isInPause = false;
        } else {
            if (curRecFile != null && recorder != null) {
                stopRecorder();
            }
        }
        LogUtil.debug(TAG, "->doSave: curRecFile =" + curRecFile.getAbsolutePath());
        icPlay.setEnabled(true);
        updatePlayUI(false);

        // Any temporary playback file is deleted before the listener gets the final file.
        if (playFile != null && playFile.exists()) {
            playFile.delete();
        }
        if (onAudioPanelListener != null) {
            onAudioPanelListener.onAudioFileSaved(curRecFile);
        }
    }

    /**
     * 暂停按钮按过并保存该语音临时文件
     */
    private void doTempSaveForPlay() {
        LogUtil.debug(TAG, "-> doTempSaveForPlay");
        // A paused take is merged into playFile without deleting fragments, so recording can
        // continue and later merge all pieces. An unpaused live take has its recorder stopped and
        // the raw file played directly.
        if (isPausePressed) {
            if (isInPause) {
                playFile = genCombinedAudio(false, nameList, false);
            }
        } else if (curRecFile != null && recorder != null) {
            stopRecorder();
            playFile = curRecFile;//播放录音原始文件
        }
    }

    private void updatePlayUI(boolean inPlay) {
        if (inPlay) {
            tvDur.setTextSize(25f);
            seekBar.setVisibility(View.VISIBLE);
        } else {
            tvDur.setTextSize(40f);
            seekBar.setVisibility(View.INVISIBLE);
            // The progress timer only matters while the seek bar is visible, so it is stopped
            // whenever the bar is hidden.
            stopProTimer();
        }
        tvDur.setTextColor(getResources().getColor(R.color.warm_grey_two));
    }

    /**
     * Each call writes a new uniquely named AMR fragment, starts the clock from the current msecs,
     * and replaces any previous check task with one bound to the new recorder. It returns null on
     * failure.
     */
    private MediaRecorder startRec() {
        try {
            curRecFile = new File(audioDir, FileNameUtil.generateName() + ".amr");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(curRecFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startRecTime = System.currentTimeMillis();

            initRecTimer();
            isInRecord = true;
            isInStop = false;
            isRec = true;
            if (checkTask != null) {
                checkTask.cancel(true);
                checkTask = null;
                LogUtil.debug(TAG, "startRec -> cancel checkRecorderTask");
            }
            checkTask = new RecorderCheckTask(recorder);
            checkTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "startRec -> error, exception = %s", e);
            return null;
        }
        return recorder;
    }

    /**
     * Concatenates the fragments in list order into a new file. The first fragment is copied
     * whole; later ones skip their first 6 bytes, the AMR file header, so the result has exactly
     * one header. isDelVoice deletes the listed fragments afterwards, and isDelCurTempFile also
     * deletes curRecFile.
     */
    private File genCombinedAudio(boolean isDelVoice, List<String> names, boolean isDelCurTempFile) {
        File aFile = new File(audioDir, FileNameUtil.generateName() + ".amr");
        if (!aFile.exists()) {
            try {
                aFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(aFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < names.size(); i++) {
            File file = new File(names.get(i));
            try {
                fis = new FileInputStream(file);
                // The buffer is sized from available(), so each fragment is expected to be read in
                // a single pass.
                byte[] buffer = new byte[fis.available()];
                int size = buffer.length;
                if (i == 0) {
                    while (fis.read(buffer) != -1) {
                        fos.write(buffer, 0, size);
                    }
                } else {
                    while (fis.read(buffer) != -1) {//去掉amr文件头
                        fos.write(buffer, 6, size - 6);
                    }
                }
                fos.flush();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isDelVoice) {
            delVoiceFragments(isDelCurTempFile);
        }

        return aFile;
    }

    /**
     * Deletes only the files in nameList that still exist; the list itself is not cleared here.
     */
    private void delVoiceFragments(boolean isDelCurTempFile) {
        for (int i = 0; i < nameList.size(); i++) {
            File file = new File(nameList.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
        if (isDelCurTempFile) {
            curRecFile.delete();
        }
    }

    /**
     * 播放录音
     */
    private void playVoice(final String path) {
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    totalDur = player.getDuration();
                    LogUtil.debug(TAG, "playVoice -> path = " + path + "duration = " + totalDur + "tick msecs = " + msecs);
                    msecs = totalDur;
                    stopProTimer();
                    stopPlayTimer();
                    // A stored seekTime within the file wins. Otherwise the position comes from
                    // the bar: with totalDur 10000 and progress 40, playback starts at 4000 ms.
                    if (seekTime > 0 && seekTime <= totalDur) {
                        player.seekTo(seekTime);
                    } else {
                        seekTime = totalDur * seekBar.getProgress() / 100;
                        player.seekTo(seekTime);
                    }
                    player.start();

                    initPlayTimer();
                    initProTimer();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {
                    // The completion callback releases the player it is given and returns the
                    // controls to the play state with the bar at 0.
                    player.release();
                    stopPlayTimer();
                    stopProTimer();
                    isInPlay = false;

                    icPlay.setVisibility(View.VISIBLE);
                    icPause.setVisibility(View.GONE);

                    if (playFile != null && playFile.exists()) {
                        tvCurPlayTime.setText(TimeUtil.formatDuration(0, false));
                    }
                    seekBar.setProgress(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isInPlay = false;
            LogUtil.d(TAG, "path = " + path + "exception = ", e);
        }
    }

    /**
     * Ticks every 500 ms, starting at once, and sends whole-second total and current positions to
     * the handler. If reading the position throws, it reports seekTime instead.
     */
    private void initPlayTimer() {
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = PLAY_UPDATE_WHAT;
                if (player != null) {
                    try {
                        msg.arg1 = totalDur / 1000;
                        msg.arg2 = player.getCurrentPosition() / 1000;
                    } catch (Exception e){
                        LogUtil.d(TAG, "update time exception: ", e);
                        msg.arg2 = seekTime / 1000;
                    }
                }
                handler.sendMessage(msg);
            }
        }, 0, 500);
    }

    /**
     * Ticks every 100 ms but sends an update only while audio is actually playing and the bar is
     * visible. Exceptions from a player in a bad state are logged and skipped.
     */
    private void initProTimer() {
        stopProTimer();
        proTimer = new Timer();
        proTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        if (player.isPlaying() && seekBar.getVisibility() == View.VISIBLE) {
                            handler.sendEmptyMessage(PROGRESS_UPDATE_WHAT);
                        }
                    }
                } catch (Exception e){
                    LogUtil.d(TAG, "progress update exception: ", e);
                }
            }
        }, 0, 100);
    }

    private void initRecTimer() {
        // The current msecs becomes the base, so a continued fragment adds to the time already
        // recorded.
        long baseCount = msecs;
        recTimer = new Timer();
        // Runs every 50 ms on the Timer thread.
        recTimer.schedule(new BBSAudioRecTask(baseCount), 0, 50);
    }

    private void stopPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    private void stopProTimer() {
        if (proTimer != null) {
            proTimer.cancel();
            proTimer = null;
        }
    }

    /**
     * Cancels the recording clock and also stops the recorder, unless doSave has already marked
     * the take stopped.
     */
    private void stopRecTimer() {
        if (recTimer != null) {
            recTimer.cancel();
        }
        if (recorder != null && !isInStop) {
            stopRecorder();
        }
    }

    /**
     * The recorder is cleared even when stop fails, so later callers see no recorder and skip it.
     * The check task that samples it is cancelled first.
     */
    private void stopRecorder() {
        if (checkTask != null) {
            checkTask.cancel(true);
            checkTask = null;
        }
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (IllegalStateException e) {
            recorder = null;
        }
    }

    /**
     * Stops playback, all timers and the recorder, then restores the initial flags and views. It
     * is used by the reset button, by destroy, and when the check task finds no audio.
     */
    public void reset() {
        LogUtil.debug(TAG, "reset");
        stopPlay();
        stopPlayTimer();
        stopProTimer();
        stopRecTimer();
        initData();
        resetView();
    }

    public boolean isInRecord() {
        return isInRecord;
    }

    public ImageView getIcStartRec() {
        return icStartRec;
    }

    private void resetView() {
        leftPanel.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
        icReset.setVisibility(View.GONE);

        icStartRec.setVisibility(View.VISIBLE);
        icStopRec.setVisibility(View.GONE);
        icStopRec.setImageResource(R.drawable.ibroad_voice_record_stop_record);
        tvTip.setText(R.string.media_audio_pause_record_label);
        updatePlayUI(false);
        tvDur.setText(R.string.uc_bbs_media_init_time);
        tvDur.setTextColor(getResources().getColor(R.color.white_three));
        tvTip.setText(R.string.uc_bbs_click_to_record);
    }

    /**
     * 录音过程中暂停
     */
    public void recPause() {
        // Does nothing unless recording is live. Otherwise it pauses by clicking the
        // pause/continue button and marks the pause as its own, so recContinue may undo it.
        if (!isRec) {
            LogUtil.debug(TAG, "recPause -> wasn't recording, return");
            return;
        }

        this.icStopRec.performClick();
        isRec = false;
        isPauseByTel = true;
        LogUtil.debug(TAG, "recPause -> was recording, now is paused.");
    }

    /**
     * 继续(从暂停中继续)
     */
    public void recContinue() {
        // Resumes only a pause made by recPause that nothing has changed since; the click goes
        // through doStopRec's continue branch.
        if (isRec || !isPauseByTel) {
            LogUtil.debug(TAG, "recContinue -> wasn't paused or not paused by phone call, return");
        } else {
            LogUtil.debug(TAG, "recContinue -> was paused, now is recording...");
            this.icStopRec.performClick();
            isRec = true;
            isPauseByTel = false;
        }

    }

    /**
     * reset stops the recorder only when isInStop was false, so this second check releases any
     * recorder still held.
     */
    public void destroy() {
        LogUtil.debug(TAG, "onDestroy");
        reset();
        if (recorder != null) {
            stopRecorder();
        }
    }

    /**
     * The player is cleared even if stop throws, so later calls skip it.
     */
    private void stopPlay() {
        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
            } catch (IllegalStateException e) {
                player = null;
            }
        }
    }
    /**
     * Updates msecs from the wall clock, posts the formatted time to tvDur on its thread, and
     * enforces maxRecTime. With base 5000 ms and 2000 ms since the last start, msecs becomes 7000.
     */
    private class BBSAudioRecTask extends TimerTask {
        private long baseMsecs = 0;

        public BBSAudioRecTask(long baseMsecs){
            this.baseMsecs = baseMsecs;
        }

        @Override
        public void run() {
            if (baseMsecs == 0) {
                msecs = System.currentTimeMillis() - startRecTime;
            } else {
                msecs = baseMsecs + System.currentTimeMillis() - startRecTime;
            }
            tvDur.post(new Runnable() {
                @Override
                public void run() {
                    tvDur.setText(TimeUtil.formatDuration((int) (msecs / 1000), true));
                }
            });

            // Over the limit, recording is paused on the view's thread and a single alert is
            // shown; any earlier alert is dismissed first. Confirming the alert saves the take by
            // clicking the save button.
            if (maxRecTime != 0 && msecs > maxRecTime) {
                icSave.post(new Runnable() {

                    @Override
                    public void run() {
                        recPause();
                        if (maxTimeDialog != null) {
                            maxTimeDialog.dismiss();
                        }
                        maxTimeDialog = DialogHelper.showCustomAlertMessage(null, getContext().getString(R.string.bbs_task_audio_reached_limit_tip), getContext().getString(R.string.uc_common_ok), null, getContext(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                icSave.performClick();
                            }
                        }, null, false);
                    }
                });

            }
        }

    }
    /**
     * 在录制开始后进行检测，看录制出来的音频，音量是否正常，如果音量长时间为0，则说明没有录音权限
     *
     */
    private class RecorderCheckTask extends AsyncTask<Void, Void, Void> {

        /**
         * Its own reference to the recorder it was created for, so later recorder changes do not
         * retarget it.
         */
        private MediaRecorder recorder;
        private boolean permissionGranted; //是否有权限
        private int noVolumeCount; //音量为0次数
        public RecorderCheckTask(MediaRecorder recorder){
            this.recorder = recorder;
            permissionGranted = true;
        }
        @Override
        protected Void doInBackground(Void... params) {
            if(recorder == null){
                return null;
            }
            for (int i = 0; i < 10; i++) {
                try {
                    Thread.sleep(80);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.debug(TAG, "CheckRecorderTask -> Thread.sleep exception = %s", e.getMessage());
                    // An interrupted sleep, which includes cancel(true) from stopRecorder or
                    // startRec, ends the check without reporting.
                    cancel(true);
                    return null;
                }
                if (recorder != null){
                    int amplitude = recorder.getMaxAmplitude();
                    if (amplitude != 0){
                        noVolumeCount = 0;
                    }else{
                        noVolumeCount ++;
                        if (noVolumeCount >= 10) {
                            LogUtil.d(TAG, "CheckRecorderTask-> noVolumerCount = %d ", noVolumeCount);
                            permissionGranted = false;
                            publishProgress();
                            return null;
                        }
                    }
                }else{
                    cancel(true);
                    break;
                }
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (!permissionGranted){
                LogUtil.d(TAG, "audio record permission denied.");
                DialogHelper.showAlertMessage(getContext().getString(R.string.chat_media_no_record_permission_title), getContext().getString(R.string.chat_media_no_record_permission_msg), getContext());
                reset();
            }
        }
    }
}
