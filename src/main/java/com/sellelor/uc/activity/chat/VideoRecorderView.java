package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The chat's video recorder: the task SDK's recorder view (camera preview and MediaRecorder) with
 * the limit the chat asks for (extra_record_time) and a callback when the recorder fails. Both
 * callbacks run on the main thread.
 */
public class VideoRecorderView extends com.sellelor.library.im.media.VideoRecorderView {

    public interface OnRecordFinishListener {
        /** The recording reached its time limit. */
        void onRecordFinish();
    }

    public interface OnExceptionListener {
        /** The recorder reported an error; the recording can't go on. */
        void onException();
    }

    /** Seconds a recording may last; 0 keeps the recorder's own limit. */
    private int recordMaxTime;

    private OnExceptionListener exceptionListener;

    private Timer limitTimer;

    public VideoRecorderView(Context context) {
        super(context);
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRecordMaxTime(int seconds) {
        this.recordMaxTime = seconds;
    }

    public void setOnExceptionListener(OnExceptionListener listener) {
        this.exceptionListener = listener;
    }

    /**
     * Starts recording; the listener hears once when the limit is reached. The time count is 1 at
     * the start and grows by one a second, so a limit of n seconds ends when the count passes n.
     */
    public void record(final OnRecordFinishListener listener) {
        final boolean[] finished = new boolean[1];
        final Runnable notifyFinish = new Runnable() {
            @Override
            public void run() {
                if (!finished[0] && listener != null) {
                    finished[0] = true;
                    listener.onRecordFinish();
                }
            }
        };
        super.record(new com.sellelor.library.im.media.VideoRecorderView.OnRecordFinishListener() {
            @Override
            public void onMaxTimeReached() {
                if (recordMaxTime <= 0) {
                    post(notifyFinish);
                }
            }
        });
        if (recordMaxTime > 0) {
            cancelLimitTimer();
            limitTimer = new Timer();
            limitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getTimeCount() > recordMaxTime) {
                        cancel();
                        post(notifyFinish);
                    }
                }
            }, 1000, 1000);
        }
    }

    @Override
    public void stopRecord() {
        cancelLimitTimer();
        super.stopRecord();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        super.onError(mr, what, extra);
        if (exceptionListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (exceptionListener != null) {
                        exceptionListener.onException();
                    }
                }
            });
        }
    }

    private void cancelLimitTimer() {
        if (limitTimer != null) {
            limitTimer.cancel();
            limitTimer = null;
        }
    }
}
