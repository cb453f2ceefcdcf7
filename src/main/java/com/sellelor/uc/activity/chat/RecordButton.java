/*
 * Press-and-hold voice recording button. On touch-down it shows an overlay dialog and starts a
 * MediaRecorder writing AMR audio to a newly named file in the voice directory.
 * VolumeSamplingThread polls the recorder's amplitude every 200 ms and posts icon indexes to
 * MicVolumeHandler, which redraws the microphone level on the handler's thread. Dragging above the
 * button's top edge arms cancellation, and touch-up then either discards the file or hands its
 * path to OnRecordFinishedListener. Dismissing the dialog also calls stopRecording, so the
 * recorder and sampling thread are torn down on every exit path.
 */
package com.sellelor.uc.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 语音录制控件
 */
public class RecordButton extends Button implements MediaRecorder.OnInfoListener {

    private String TAG = RecordButton.class.getSimpleName();

    /**
     * Created in init, so it runs on the Looper of the thread that built the view; the sampling
     * thread uses it to touch views only from there.
     */
    class MicVolumeHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_VOLUME) {
                if (micInstructIv != null) {
                    // The object is an index already clamped to micIcons by the sampling thread.
                    int volume = (Integer) msg.obj;
                    micInstructIv.setImageResource(micIcons[volume]);
                } else {
                    LogUtil.warn(TAG, "handleMsg->micInstructIV is null");
                }
            } else if (msg.what == MSG_NO_VOLUME) {
                // Posted after a run of silent samples; it stops the recorder, deletes the file
                // and shows the no-record-permission alert.
                cancelRecordNoPermission();
            }
        }
    }

    private class VolumeSamplingThread extends Thread {

        /**
         * Volatile so that stopRunning, called from stopRecording, is seen by the sampling loop.
         */
        private volatile boolean running = true;
        private int noVolumerCount = 0;

        public void stopRunning() {
            running = false;
        }

        @Override
        public void run() {
            noVolumerCount = 0;
            while (running) {
                try {
                    // An interrupt only cuts this sleep short; the loop keeps running until
                    // running is cleared.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Reads the shared field once so a concurrent stopRecording that nulls it cannot
                // cause a null dereference between the check and the call.
                MediaRecorder recorder = mediaRecorder;
                if (recorder == null || !running) {
                    break;
                }
                int vlaue;
                try {
                    // getMaxAmplitude can throw once the recorder is stopped or released; the
                    // thread just exits.
                    vlaue = recorder.getMaxAmplitude();
                } catch (RuntimeException e) {
                    break;
                }
                if (vlaue != 0) {
                    noVolumerCount = 0;
                    // Converts amplitude to a log scale: an amplitude of 1000 gives 10 * 3 = 30,
                    // and 30 / 4 = 7 selects mic_08.
                    int x = (int) (10 * Math.log(vlaue) / Math.log(10));
                    LogUtil.debug(TAG, "mic f = %d", x);
                    // Clamps to the last of the twelve icons for loud input.
                    int index = (x / 4 >= micIcons.length) ? micIcons.length - 1 : (x / 4);
                    Message msg = new Message();
                    msg.what = MSG_VOLUME;
                    msg.obj = index;
                    micHandler.sendMessage(msg);
                } else {
                    // Counts consecutive zero samples; ten in a row, roughly two seconds at 200 ms
                    // each, end the thread with MSG_NO_VOLUME.
                    noVolumerCount++;
                    if (noVolumerCount < 10) {
                        continue;
                    }
                    LogUtil.warn(TAG, " ObtainDecibelThread-> noVolumerCount = %d ", noVolumerCount);
                    Message msg = new Message();
                    msg.what = MSG_NO_VOLUME;
                    micHandler.sendMessage(msg);
                    break;
                }
            }

        }
    }

    /**
     * Ordered from quietest to loudest; the index computed by the sampling thread selects one
     * entry.
     */
    static int[] micIcons = new int[] {R.drawable.mic_01, R.drawable.mic_02, R.drawable.mic_03, R.drawable.mic_04,
            R.drawable.mic_05, R.drawable.mic_06, R.drawable.mic_07, R.drawable.mic_08, R.drawable.mic_09,
            R.drawable.mic_10, R.drawable.mic_11, R.drawable.mic_12,};

    private VolumeSamplingThread volumeThread;

    private MicVolumeHandler micHandler;

    private MediaRecorder mediaRecorder;

    /**
     * Invoked at the start of each recording so any voice message currently playing is stopped
     * first.
     */
    private ChatRefreshListener stopPreVoicePlayerListener;// 停止当前播放的录音

    private long recordStartTime; // 开始录音的时间

    private String savePath = null;// 临时录音文件保存路径，录音结束后此文件路径会传递给调用者

    private boolean cancelPending;// 手指移出按钮、松开即取消的状态

    private boolean recording;// 录音状态

    private Dialog micDialog;

    private ImageView micInstructIv;

    private TextView micInstructTv;

    private View micInstructView;

    private ImageView micIconView;

    private OnRecordFinishedListener finishedRecordListener;

    private int buttonHeight;

    private int screenHeight;

    /**
     * Message codes shared between the sampling thread and MicVolumeHandler.
     */
    private int MSG_VOLUME = 1;

    private int MSG_NO_VOLUME = 2;

    public ChatRefreshListener getOnStopPreVoicePlayerListener() {
        return stopPreVoicePlayerListener;
    }

    public void setOnStopPreVoicePlayerListener(ChatRefreshListener stopPreVoicePlayerListener) {
        this.stopPreVoicePlayerListener = stopPreVoicePlayerListener;
    }

    /**
     * 设置录音文件的保存路径
     *
     * @param savePath
     */
    public void setSavePath(String savePath) {
        // Overwritten by startRecording on every new recording, so a value set here is replaced at
        // the next touch-down.
        this.savePath = savePath;
    }

    public void setOnFinishedRecordListener(OnRecordFinishedListener listener) {
        this.finishedRecordListener = listener;
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        micHandler = new MicVolumeHandler();
        buttonHeight = (int) getContext().getResources().getDimension(R.dimen.ChatFooterBarHeight);
        Integer screenHeightPX = MyApplication.getInstance().getGlobalParams()
                .getAsInteger("global_screen_heigthpx");
        // screenHeight stays 0 when the global parameter is absent.
        if (screenHeightPX != null) {
            screenHeight = screenHeightPX;
        }
        LogUtil.debug(TAG, "init->recordBtnHeight = %d, screenHeight = %d", buttonHeight, screenHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setText(R.string.chat_voicebtn_longclick_title);
                setTextColor(getContext().getResources().getColor(R.color.white));
                setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.chat_voice_btn_pressed));
                // Each touch-down builds a fresh dialog and recorder.
                initDialogAndStartRecord();
                break;
            case MotionEvent.ACTION_MOVE: {
                int y = (int) event.getY();
                if (micInstructView == null) {
                    LogUtil.warn(TAG, "onTouchEvent->micInstructView is null");
                    break;
                }

                // getY is relative to the button, so a negative value means the finger has moved
                // above its top edge.
                if (y < 0) {
                    cancelPending = true;
                    micInstructTv.setText(R.string.chat_voicecancel_instruct_msg2);
                    micInstructTv.setBackgroundResource(R.drawable.chat_mic_cancel_bg);
                    micInstructIv.setVisibility(View.GONE);
                    micIconView.setImageResource(R.drawable.chat_mic_cancel_icon);
                } else {
                    cancelPending = false;
                    micInstructTv.setText(R.string.chat_voicecancel_instruct_msg1);
                    micInstructTv.setBackgroundResource(0);
                    micInstructIv.setVisibility(View.VISIBLE);
                    micIconView.setImageResource(R.drawable.chat_mic_icon);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                setTextColor(getContext().getResources().getColor(R.color.darkgrey));
                setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.chat_voice_btn_normal));
                // Release decides between discard and keep using the last cancel state set while
                // moving.
                if (cancelPending) {
                    cancelRecord();
                } else {
                    finishRecord();
                }
                setText(R.string.chat_voicebtn_notclick_title);
                break;
            // A cancelled gesture always discards the recording.
            case MotionEvent.ACTION_CANCEL:
                setTextColor(getContext().getResources().getColor(R.color.darkgrey));
                setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.chat_voice_btn_normal));
                cancelRecord();
                setText(R.string.chat_voicebtn_notclick_title);
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }

    private void initDialogAndStartRecord() {
        LogUtil.debug(TAG, "initDialogAndStartRecord->start");
        // The dialog's views are kept in fields so move events can switch between the normal and
        // cancel appearance.
        micDialog = new Dialog(getContext(), R.style.like_toast_dialog_style);
        micInstructView = LayoutInflater.from(getContext()).inflate(R.layout.chat_voice_mic, null);
        micInstructIv = (ImageView) micInstructView.findViewById(R.id.chat_mic_instruct_iv);
        micInstructTv = (TextView) micInstructView.findViewById(R.id.chat_mic_instruct_tv);
        micIconView = (ImageView) micInstructView.findViewById(R.id.chat_mic_icon);
        micInstructIv.setImageResource(R.drawable.mic_01);
        micInstructIv.setVisibility(View.VISIBLE);
        micInstructTv.setText(R.string.chat_voicecancel_instruct_msg1);
        micInstructTv.setBackgroundResource(0);
        micIconView.setImageResource(R.drawable.chat_mic_icon);

        micDialog.setContentView(micInstructView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

        // The dismiss listener is the shared teardown that stops recording when the dialog goes
        // away.
        micDialog.setOnDismissListener(dismissListener);
        micDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        // Resets the cancel state left by a previous gesture.
        cancelPending = false;
        if (stopPreVoicePlayerListener != null) {
            stopPreVoicePlayerListener.onRefresh();
        }
        // On failure the dialog is never shown and recording stays false, so the later touch-up
        // only dismisses it and returns early.
        if (!startRecording()) {
            showNoRecordPermissionDialog();
            return;
        }
        micDialog.show();
        LogUtil.info(TAG, "initDialogAndStartRecording->over");
    }

    /**
     * 结束录音并退出
     */
    private void finishRecord() {
        LogUtil.debug(TAG, "finishRecord");
        // Dismissing triggers the dismiss listener, which also stops recording.
        micDialog.dismiss();
        if (!recording) {
            LogUtil.info(TAG, "finishRecord->not need to finish, recording: %b", recording);
            return;
        }
        // The end time is taken before stopRecording so teardown time does not count toward the
        // duration.
        long recordEndtime = System.currentTimeMillis();
        stopRecording();
        // For example, a press released after 800 ms is under the 1000 ms minimum, so the file is
        // deleted and no listener is called.
        if ((recordEndtime - recordStartTime) < 1000) {
            // 录音时间太短
            Toast.makeText(getContext(), getContext().getString(R.string.chat_voice_tooshort_msg), Toast.LENGTH_SHORT)
                    .show();
            File file = new File(savePath);
            file.delete();
            return;
        }

        // stopRecording deletes the file when stop() throws, so existence is checked before
        // ownership of the path passes to the listener.
        if (finishedRecordListener != null && new File(savePath).exists()) {
            finishedRecordListener.onRecordFinished(savePath);
        }
    }

    /**
     * 取消录制并退出
     */
    private void cancelRecord() {
        LogUtil.debug(TAG, "cancelRecord");
        micDialog.dismiss();
        if (!recording) {
            LogUtil.info(TAG, "cancelRecord->not need to cancel, recording: %b", recording);
            return;
        }
        stopRecording();
        Toast.makeText(getContext(), getContext().getString(R.string.chat_voicecancel_msg), Toast.LENGTH_SHORT).show();
        // Unlike finishRecord, a cancel always deletes the file and never notifies the listener.
        FileUtil.deleteFile(savePath);
    }

    /**
     * 取消录制并退出
     */
    private void cancelRecordNoPermission() {
        LogUtil.debug(TAG, "cancelRecord");
        micDialog.dismiss();
        if (!recording) {
            LogUtil.info(TAG, "cancelRecord->not need to cancel, recording: %b", recording);
            return;
        }
        stopRecording();
        FileUtil.deleteFile(savePath);
        DialogHelper.showAlertMessage(getContext().getString(R.string.chat_media_no_record_permission_title),
                getContext().getString(R.string.chat_media_no_record_permission_msg), getContext());
    }

    /**
     * 开始录音
     *
     * @return 如果成功开始录音，返回true，否则返回false
     */
    private boolean startRecording() {
        LogUtil.debug(TAG, "startRecording start");

        // A new unique file name per recording keeps earlier files, already handed to listeners,
        // from being overwritten.
        String cachePath = DirectoryManager.getVoiceDir().concat(FileNameUtil.generateName()).concat(".amr");
        savePath = cachePath;

        mediaRecorder = new MediaRecorder();
        // 设置录音来源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 设置音频编码
        mediaRecorder.setAudioEncoder(1);
        // define max duration, and when reached, call back onInfor function;
        mediaRecorder.setMaxDuration(60000);
        // define call back function for record;
        mediaRecorder.setOnInfoListener(this);
        // 设置保存音频的路径。
        mediaRecorder.setOutputFile(savePath);
        try {
            // 准备录音
            mediaRecorder.prepare();

            // 开始录音
            mediaRecorder.start();
        } catch (IOException e) {
            LogUtil.error(TAG, "startRecording->exception: %s", e.getMessage());
            // Every failure releases the recorder and clears the field so stopRecording and the
            // sampling thread see no recorder.
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "startRecording->exception: %s", e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        } catch (Exception e) {
            LogUtil.error(TAG, "startRecording->exception: %s", e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }

        // 记录开始录音时间，用于计算录音时间
        recordStartTime = System.currentTimeMillis();
        volumeThread = new VolumeSamplingThread();
        volumeThread.start();
        // Set last, so the recording flag is true only once recorder, start time and sampling
        // thread all exist.
        recording = true;
        LogUtil.debug(TAG, "startRecording over");
        return true;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

        LogUtil.info(TAG, "onInfo->what = %d, extra = %d", what, extra);
        switch (what) {
            // Each of these recorder events ends the recording as if the user had released the
            // button, keeping any file of 1000 ms or more.
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                finishRecord();
                setText(R.string.chat_voicebtn_notclick_title);
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                finishRecord();
                setText(R.string.chat_voicebtn_notclick_title);
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                finishRecord();
                setText(R.string.chat_voicebtn_notclick_title);
                break;
            default:
                break;
        }
    }

    private void stopRecording() {
        LogUtil.debug(TAG, "stopRecording start");

        /* 先取消录音音量监测线程 */
        if (volumeThread != null) {
            volumeThread.stopRunning();
            volumeThread = null;
        }

        if (mediaRecorder != null) {
            try {
                // stop() maybe called before any audio data has been received
                // whichlead to RuntimeException here.
                mediaRecorder.stop();
            } catch(RuntimeException e){
                LogUtil.debug(TAG, "stopRecording->exception: %s", e.getMessage());
                // A failed stop leaves an unusable file, so it is removed here and later existence
                // checks skip it.
                FileUtil.deleteFile(savePath);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // Cleared even when no recorder existed, so repeated calls from finishRecord, cancelRecord
        // and the dismiss listener do no harm.
        recording = false;
        LogUtil.debug(TAG, "stopRecording over");
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Each touch-down replaces micDialog, so a late dismissal of an older dialog must not
            // stop the current recording.
            if (dialog == micDialog) {
                // 停止录音
                stopRecording();
                // Nulling the dialog views makes later move events log and skip instead of
                // updating detached views.
                micInstructView = null;
                micIconView = null;
                micInstructTv = null;
                micInstructIv = null;
            } else {
                LogUtil.debug(TAG, "onDismiss->dismissing dialog not the current dialog");
            }
        }
    };

    private void showNoRecordPermissionDialog( ) {
        // Shown when startRecording fails; the recording dialog is never displayed in that case.
        DialogHelper.showToastWithContext(getContext().getString(R.string.uc_camera_shoot_no_record_permission), getContext(),
                true);
    }

    /**
     * 录音完成的后的回调接口，在录音完成后调用此接口，以通知临时文件路径加以回调函数做相应处理 <br>
     * 调用者应该对此方法传递的文件进行管理，录音完成后文件的控制权就交给调用者。
     */
    public interface OnRecordFinishedListener {
        /**
         * tempFile is the saved recording path; the listener owns the file after this call.
         */
        void onRecordFinished(String tempFile);
    }
}
