/*
 * Records a voice message from the microphone into an AMR file and draws a live, scrolling level
 * waveform with the elapsed time on a SurfaceView. startRecord configures and starts a
 * MediaRecorder, then launches AmplitudeTask. Its background loop polls the peak amplitude every
 * 80 ms, converts it to a decibel value and appends it to recordInBuf, while onProgressUpdate on
 * the UI thread trims that buffer to the view width and redraws at most every draw_time ms.
 * Recording ends through finishRecord (send or cancel), through recorder events in onInfo, or when
 * the loop sees 20 silent polls in a row. Stop resets the shared flag and buffer that the loop and
 * the drawing code read, and recordInBuf is locked whenever either thread touches it.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;

public class RecordWaveView extends LinearLayout implements MediaRecorder.OnInfoListener {

    private String TAG = RecordWaveView.class.getSimpleName();

    private String mFileName = null;

    public int rateX = 30;

    /**
     * Shared with the background loop in AmplitudeTask: the constructor sets it true, and the loop
     * keeps polling only while it stays true; Stop, an interrupted sleep or a long silence set it
     * false.
     */
    private boolean isRecording = false;

    private MediaRecorder mediaRecorder;

    private Paint mPaint;

    private SurfaceView surfaceView;

    private boolean isWriting = false;

    private boolean isCanceled = false;

    /**
     * Set by changeBg and read by drawWave on every frame: the fill color of the surface and the
     * color of the bars and time text.
     */
    private int paintBgColor;
    private int paintColor;

    /**
     * Only holds the caller's choice for the duration of finishRecord and is reset to false before
     * it returns.
     */
    private boolean cancelable;

    /**
     * draw_time is the minimum gap in ms between redraws, min_record_time the shortest recording
     * in ms not marked as canceled, and divider the horizontal pixel step between bars, which also
     * caps the buffer at width / divider samples.
     */
    int draw_time = 100;
    int min_record_time = 1000;
    int divider = 8;

    /**
     * startRecordTime stays 0 when no recording is active, so onProgressUpdate skips updating
     * record_during; record_during is the elapsed time in ms shown as text.
     */
    long startRecordTime = 0;
    long record_during = 0;

    private String timeString = "0:00";

    /**
     * Decibel samples: the background loop appends, the UI thread trims and copies, and Stop
     * clears; every access is inside synchronized (recordInBuf).
     */
    private ArrayList<Integer> recordInBuf = new ArrayList<>();

    /**
     * Time of the last redraw, compared against draw_time to throttle drawing.
     */
    long c_time;
    private ChatActionListener finishedRecordPanelListener;
    private AmplitudeTask recordTask;
    private LinearLayout recordWaveLayout;

    private ChatRefreshListener onStopPreVoicePlayerListener;

    private Context context;

    public RecordWaveView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RecordWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setOnFinishedRecordPanelListener(ChatActionListener listener) {
        finishedRecordPanelListener = listener;
    }


    /**
     * Reads the dimension from application resources, not the view's measured height.
     */
    public int getRecordWaveViewHeight() {
        return (int) (MyApplication.getInstance().getResources().getDimension(R.dimen.BaseWaveViewHeight));
    }

    /**
     * startRecord replaces mFileName with a newly generated path, so a value set here only holds
     * until the next start.
     */
    public void setSavePath(String path) {
        mFileName = path;
    }

    private void init() {
        // Inflates the layout into this LinearLayout itself (attachToRoot true) before looking up
        // the surface and the colored container inside it.
        LayoutInflater.from(context).inflate(R.layout.record_wave_view,this,true);
        surfaceView = (SurfaceView) this.findViewById(R.id.record_surface_view);
        recordWaveLayout = (LinearLayout) this.findViewById(R.id.record_wave_ly);
    }

    /**
     * Red background with white bars; the instruction string and text color are passed along but
     * changeBg uses only the background and bar colors.
     */
    public void changeToRecordRedBg() {

        changeBg(context.getResources().getColor(R.color.base_bg_red), context.getResources().getDrawable(R.drawable.round_red_bg_shape),
                context.getResources().getColor(R.color.base_bg_white),
                context.getResources().getString(R.string.chat_voicecancel_instruct_msg2), context.getResources().getColor(R.color.base_bg_red));

    }

    /**
     * Yellow background with dark-blue bars; startRecord applies this state at the beginning of
     * each session.
     */
    public void changeToRecordYellowdBg() {
        changeBg(context.getResources().getColor(R.color.mg_text_yellow_color), context.getResources().getDrawable(R.drawable.round_yellow_bg_shape),
                context.getResources().getColor(R.color.base_bg_dark_blue), context.getResources().getString(R.string.chat_voicecancel_instruct_msg1), context.getResources().getColor(R.color.base_text_color_grey));
    }

    /**
     * Sets the container background at once; the stored colors take effect on the next drawWave
     * call.
     */
    private void changeBg(int bg_color, Drawable drawable, int paint_color, String instructMsg, int text_color) {
        recordWaveLayout.setBackgroundColor(bg_color);
        paintBgColor = bg_color;
        paintColor = paint_color;
    }

    /**
     * With cancel true the file is deleted and the listener gets onStart. Otherwise the recorder
     * is stopped and the file path is reported through onStartWithMessage, unless a non-null path
     * points to a missing file, in which case onStart is called; a null path also reaches
     * onStartWithMessage.
     */
    public void finishRecord(boolean cancel) {
        LogUtil.v(TAG, "finishRecord");
        cancelable = cancel;
        if(cancelable){
            Cancel();
            if (null != finishedRecordPanelListener) {
                finishedRecordPanelListener.onStart();
            }

        }else {
            Stop();
            if (null != finishedRecordPanelListener) {
                if (mFileName != null && !new File(mFileName).exists()) {
                    finishedRecordPanelListener.onStart();
                } else {
                    finishedRecordPanelListener.onStartWithMessage(mFileName);
                }
            }
        }
        cancelable = false;
        // Stop has already cleared isRecording, so the loop would exit on its next check;
        // cancel(true) also interrupts its 80 ms sleep. A finished task is left alone.
        if (recordTask != null && recordTask.getStatus() == AsyncTask.Status.RUNNING) {
            recordTask.cancel(true);
            recordTask = null;
        }
    }

    private void Stop() {
        if (mediaRecorder != null) {
            try {
                // The recorder is released even when stop throws, and the half-written file is
                // deleted in that case.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // occurs when stop() is called immediately after start()
                LogUtil.v(TAG, "stopRecording->exception: %s", e.getMessage());
                FileUtil.deleteFile(mFileName);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Clearing isRecording ends the background loop at its next check, and clearing the buffer
        // and timing makes the next session start with an empty wave and a zero clock.
        isRecording = false;
        startRecordTime = 0l;
        record_during = 0l;
        synchronized (recordInBuf) {
            recordInBuf.clear();
        }
    }

    /**
     * Used when setup fails before or during start, where stop would not apply; only release is
     * called.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void Cancel() {
        // The file is deleted after Stop so the recorder has closed it first.
        isCanceled = true;
        Stop();

        FileUtil.deleteFile(mFileName);
    }

    /**
     * Returns false when the record-audio permission is missing (checked only when hosted in an
     * Activity) or any recorder setup step throws; on success the amplitude task is running and
     * the method returns true.
     */
    public boolean startRecord() {

        LogUtil.v(TAG, "startRecording start");

        if (getContext() instanceof Activity) {
            // verify if the permission is granted
            if (!PermissionUtil.hasRecordAudioPermission()) {
                return false;
            }
        }

        cancelable = false;

        // Each session gets a new file: voice directory + generated name + ".amr".
        mFileName = DirectoryManager.getVoiceDir().concat(FileNameUtil.generateName()).concat(".amr");

        // A new Paint per session; its initial color is replaced by paintColor on each frame.
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.base_bg_dark_blue));
        mPaint.setStrokeWidth(4.0f);
        mPaint.setTextSize(context.getResources().getDimension(R.dimen.LargerTextSize));

        try {
            mediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then output format, then encoder, then
            // output file, all before prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 60,000 ms; when reached, onInfo receives MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
            mediaRecorder.setMaxDuration(1 * 60 * 1000);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.setOutputFile(mFileName);
            // reset all layout when start recording

            changeToRecordYellowdBg();

            // Gives the listener the chance to halt any voice playback before the microphone is
            // opened.
            if (onStopPreVoicePlayerListener != null) {
                onStopPreVoicePlayerListener.onRefresh();
            }
            // Taken before prepare, so the displayed duration includes preparation time.
            startRecordTime = TimeUtil.currentTimeMillis();
            record_during = 0l;

            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (java.io.IOException e) {
            LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            releaseRecorder();
            return false;
        } catch (java.lang.IllegalStateException e) {
            LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            releaseRecorder();
            return false;
        } catch (Exception e) {
            LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            releaseRecorder();
            return false;
        }
        // Created only after start succeeded; its constructor sets isRecording true before execute
        // schedules the loop.
        recordTask = new AmplitudeTask(mediaRecorder, mPaint);
        recordTask.execute();

        LogUtil.v(TAG, "startRecording over");
        return true;

    }

    /**
     * Caps the value at 100, then scales by the factor and 1.2. Example: data 30 with factor 2.0
     * gives 30 × 2.0 × 1.2 = 72 px; data 130 is capped to 100 and gives 240 px.
     */
    private int zoomIn(int data, double wave) {
        if (data > 100) {
            data = 100;
        }
        return (int) (((double) data * wave) * 1.2D);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        LogUtil.i(TAG, "onInfo->what = %d, extra = %d", what, extra);
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN: {
                if (finishedRecordPanelListener != null) {
                    finishedRecordPanelListener.onCancel();
                }
                Cancel();
                break;
            }
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED: {
                if (finishedRecordPanelListener != null) {
                    finishedRecordPanelListener.onFinishWithMessage(mFileName);
                }
                Stop();
                break;
            }
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED: {
                if (finishedRecordPanelListener != null) {
                    finishedRecordPanelListener.onCancelWithMessage(mFileName);
                }
                Stop();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Holds the recorder captured at start and drives both threads: doInBackground polls and
     * publishes, onProgressUpdate draws on the UI thread.
     */
    class AmplitudeTask extends AsyncTask<Object, Object, Object> {
        private MediaRecorder recorder;
        private Paint paint;
        /**
         * Counts consecutive zero-amplitude polls; 20 of them (about 1.6 s at 80 ms) set noVolume
         * and end the loop.
         */
        private int noVolumeCount = 0;
        private boolean noVolume = false;

        public AmplitudeTask(MediaRecorder mediaRecorder, Paint p) {
            recorder = mediaRecorder;
            paint = p;
            noVolume = false;
            isRecording = true;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                int f;

                while (isRecording) {
                    try {
                        // Poll interval; an interrupt from cancel(true) lands here and ends the
                        // loop.
                        Thread.sleep(80);
                    } catch (InterruptedException iex) {
                        iex.printStackTrace();
                        LogUtil.i(TAG, "Thread.sleep InterruptedException = %s", iex.getMessage());
                        isRecording = false;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.i(TAG, "Thread.sleep exception = %s", e.getMessage());
                        isRecording = false;
                        break;
                    }

                    if (!isRecording) {
                        LogUtil.i(TAG, "after sleep isRecording = %s", isRecording);
                        break;
                    }
                    if (recorder == null) {
                        break;
                    }

                    // getMaxAmplitude returns the peak since the previous call, so each poll
                    // covers roughly the last 80 ms; 0 means no sound was picked up.
                    f = recorder.getMaxAmplitude();
                    if (f != 0) {
                        noVolumeCount = 0;
                        // amplitude to decibels
                        f = (int) (10D * Math.log(f) / Math.log(10D));
                        LogUtil.v(TAG, "mic f = %d", f);
                        synchronized (recordInBuf) {
                            recordInBuf.add(f);
                        }
                    } else {
                        noVolumeCount++;
                        if (noVolumeCount >= 20) {
                            LogUtil.d(TAG, " ObtainDecibelThread-> noVolumerCount = %d ", noVolumeCount);
                            noVolume = true;
                            isRecording = false;
                            break;
                        }
                    }

                    // Each publish triggers one onProgressUpdate on the UI thread, which decides
                    // whether to redraw.
                    publishProgress();

                }

                // record_during is written on the UI thread; a nonzero length below one second
                // marks the recording as canceled.
                if (record_during > 0 && record_during < min_record_time) {
                    isCanceled = true;
                }
                // This final publish happens with isRecording false, so onProgressUpdate clears
                // the surface and, after silence, calls onFinish.
                publishProgress();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Fills the whole surface with the yellow color whatever paintBgColor currently is.
         */
        private void clearSurface() {
            try {
                Rect rect = new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
                Canvas canvas = surfaceView.getHolder().lockCanvas(rect);
                if(canvas != null){
                    canvas.drawColor(context.getResources().getColor(R.color.mg_text_yellow_color));
                    surfaceView.getHolder().unlockCanvasAndPost(canvas);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.e(TAG, " initSurfaceView Exception-> %s", ex.toString());
            }
        }

        void drawWave(ArrayList<Integer> recordIn) {
            int width;
            try {
                if (surfaceView == null || paint == null || recordIn == null) {
                    return;
                }
                // The scale factor is taken from the surface height, not its width.
                width = surfaceView.getHeight();
            } catch (Exception e) {
                e.printStackTrace();
                if (finishedRecordPanelListener != null) {
                    finishedRecordPanelListener.onStart();
                }
                return;
            }

            // Height / 100 as a double: a 200 px surface gives 2.0, so a 30 dB sample draws a 72
            // px bar centered on mid 100, from y 64 to 136.
            double rate = (double) (width) / 100;
            try {
                int mid = surfaceView.getHeight() / 2;
                // Only a zero-height surface gives 0; 1 keeps bars from collapsing.
                if (rate == 0) {
                    rate = 1;
                }

                SurfaceHolder holder = surfaceView.getHolder();
                Rect rect = new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
                Canvas canvas = holder.lockCanvas(rect);
                if (surfaceView.getBackground() != null)
                    surfaceView.setBackgroundDrawable(null);

                // lockCanvas returns null while the surface is not ready; that frame is skipped.
                if (canvas == null) return;
                canvas.drawColor(paintBgColor);
                paint.setColor(paintColor);
                // Time text starts 21 px from the left edge with its baseline 10 px below the
                // center line.
                canvas.drawText(timeString, 0, timeString.length(), 21, mid + 10, paint);

                int floatWidth = (int) paint.measureText(timeString);
                // Bars at or left of the text plus 21 px margins on each side are skipped so they
                // never overlap the time.
                int timeTxtLength = 21 + floatWidth + 21;
                // Right-aligns the samples so the newest is at the right edge: a 400 px width with
                // 30 samples gives startX 160, bar i at 160 + 8i, the last at 392.
                int startX = surfaceView.getWidth() - recordIn.size() * divider;
                int count = 0;
                for (int n : recordIn) {
                    n = zoomIn(n, rate);
                    float x = count * divider + startX;
                    count++;
                    if (x <= timeTxtLength) {
                        continue;
                    }
                    float y = mid - n / 2;
                    float y2 = mid + n / 2;
                    canvas.drawLine(x, y, x, y2, paint);
                }

                surfaceView.getHolder().unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                if (finishedRecordPanelListener != null) {
                    finishedRecordPanelListener.onStart();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Runs on the UI thread; a stopped recording clears the wave, and only the silence
            // case notifies onFinish.
            if (!isRecording) {
                // clear the wave when recording stops
                clearSurface();
                if (noVolume) {
                    noVolumeCount = 0;
                    if (finishedRecordPanelListener != null) {
                        finishedRecordPanelListener.onFinish();
                    }
                }
            } else {
                // redraw the wave at most every draw_time ms
                long cur = TimeUtil.currentTimeMillis();
                if (startRecordTime > 0) {
                    record_during = cur - startRecordTime;
                }
                if (cur - c_time >= draw_time) {

                    timeString = TimeUtil.formatDuration(record_during);
                    ArrayList<Integer> recordTemp = new ArrayList<>();
                    synchronized (recordInBuf) {
                        // With no samples yet, nothing is drawn and c_time stays unchanged, so the
                        // next update tries again.
                        if (recordInBuf.size() == 0) return;

                        // keep only as many samples as fit the width
                        while (recordInBuf.size() > surfaceView.getWidth() / divider) {
                            recordInBuf.remove(0);
                        }

                        // Drawing works on this copy so the lock is released before the canvas
                        // work.
                        recordTemp = (ArrayList<Integer>) recordInBuf.clone();
                    }

                    drawWave(recordTemp);
                    c_time = TimeUtil.currentTimeMillis();
                }
            }

            super.onProgressUpdate(values);
        }
    }

    /**
     * Invoked by startRecord before the microphone starts.
     */
    public void setOnStopPreVoicePlayerListener(ChatRefreshListener listener) {
        onStopPreVoicePlayerListener = listener;
    }
}
