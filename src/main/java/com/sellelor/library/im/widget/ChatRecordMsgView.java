/*
 * Shows one voice message as a duration label, a waveform, a play or stop icon and a circular
 * progress ring, and animates them during playback. setMsg must be called first: it parses the
 * waveform samples, works out the tick count from the duration and draws the idle state.
 * startPlay, stopPlay and the drawing code all read msg. startPlay schedules a Timer task every 50
 * ms that posts a message to ChatRecordHandler, which counts ticks, redraws the label, waveform
 * position and progress, and calls stopPlay after the last tick. stopPlay cancels the Timer and
 * redraws the idle state.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.VoiceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRecordMsgView extends RelativeLayout {
    private String TAG = ChatRecordMsgView.class.getName();
    // Waveform samples used when a voice message carries no thumbnail of its own.
    private static String default_media_Thumb = "24,30,36,42,48,72,96,93,96,90,85,80,72,65,60,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48";
    private Context context;

    private ChatRecordView chatRecordView;
    private TextView msgLengthTextView;
    private ImageView recordPlayIV;
    private CircleProgressView circleProgressView;

    private String timeString;

    private VoiceData msg;

    /**
     * Tick interval in milliseconds, used both by the Timer and by the elapsed-time math.
     */
    private int delayMills = 50;
    /**
     * Number of ticks needed to cover the whole message; for example, a 3 second message gives
     * 3000 / 50 = 60.
     */
    private int peroid = 0;
    /**
     * Waveform samples as strings, one for each comma-separated entry of the thumb; the list size
     * scales the play point.
     */
    private List<String> sampleBuf = new ArrayList<>();
    /**
     * Ticks handled since playback started or was last stopped.
     */
    int sendCount = 0;

    private Timer timer;
    private TimerTask timerTask;
    private Handler chatRecordHandler;
    /**
     * Set by stopPlay so that ticks already queued in the handler are ignored.
     */
    private boolean stopPlayFlag = false;

    public int rateX = 0;
    public int rateY = 0;
    int divider = 10;

    public ChatRecordMsgView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ChatRecordMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChatRecordMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(ImResources.layout.im_chat_record_msg_view, this, true);
        recordPlayIV = (ImageView) findViewById(ImResources.id.chat_record_play_iv);
        msgLengthTextView = (TextView) findViewById(ImResources.id.chat_msg_length_tv);
        chatRecordView = (ChatRecordView) findViewById(ImResources.id.chat_msg_record_sv);
        circleProgressView = (CircleProgressView) findViewById(ImResources.id.chat_record_progress_bar);
        // A Handler built without a Looper binds to the thread that constructs the view, so
        // messages posted from the Timer thread are handled on that thread instead of the Timer's.
        chatRecordHandler = new ChatRecordHandler();
        sendCount = 0;
        stopPlayFlag = false;
    }

    private String createMediaThumb() {
        return default_media_Thumb;
    }

    public void stopPlay() {
        stopPlayFlag = true;
        if (timerTask != null) {
            // A cancelled Timer cannot schedule again, so the reference is cleared below and
            // startPlay builds a new one.
            timer.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer = null;
        }
        sendCount = 0;
        // Resets the label to the full duration and draws with zero progress, which selects the
        // play icon.
        timeString = DateTimeUtils2.formatDurationMillis(msg.mediaDuration * 1000);
        drawRecordView(timeString, 0, 0);
    }

    public void startPlay() {
        stopPlayFlag = false;
        if (timer == null) {
            timer = new Timer();
        }
        // Each call schedules a new task with no initial delay; sendCount carries on from its
        // current value, which stopPlay and init reset to 0.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                chatRecordHandler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 0, delayMills);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the Timer from posting ticks for a detached view, and clearing the
        // handler drops ticks that are already queued.
        if (timer != null) {
            stopPlay();
        }
        chatRecordHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private void setDrawPaint(int playPoint) {
        chatRecordView.setPlayPoint(playPoint);
        if (msg.isFromMe()) {
            setDrawPaint(context.getResources().getColor(ImResources.color.base_bg_chat),
                    context.getResources().getColor(ImResources.color.chat_from_time_color),
                    context.getResources().getColor(ImResources.color.mg_text_yellow_color));
        } else {
            setDrawPaint(context.getResources().getColor(ImResources.color.white),
                    context.getResources().getColor(ImResources.color.base_text_hint_grey_color),
                    context.getResources().getColor(ImResources.color.mg_text_yellow_color));
        }
    }

    private void setDrawPaint(int paintBgColor, int paintColor, int playingColor) {
        chatRecordView.setPaintBgColor(paintBgColor);
        chatRecordView.setPaintColor(paintColor);
        chatRecordView.setPlayingColor(playingColor);
    }

    private void drawRecordView(String timeString, int playPoint, int sendCount) {
        AppLog.debug(TAG, " drawRecordView-> timeString:%s,playPoint:%d,sendCount=%d ",
                timeString, playPoint, sendCount);
        msgLengthTextView.setText(timeString);
        setDrawPaint(playPoint);
        // Example: sendCount 30 with peroid 60 gives 50. When peroid is 0, as for a zero duration,
        // 0 ticks give 0.0 / 0, which is NaN; NaN fails both comparisons below and casts to 0, so
        // the play icon and an empty ring are shown.
        double progress = 100.0 * sendCount / peroid;
        if (progress > 100) progress = 100;
        // Only a value strictly between 0 and 100 means playback is under way and shows the stop
        // icon; at 0 or 100 the play icon is shown.
        if (progress > 0 && progress < 100) {
            if (msg.isFromMe()) {
                recordPlayIV.setImageDrawable(context.getResources().getDrawable(ImResources.mipmap.record_stop_from));
            } else {
                recordPlayIV.setImageDrawable(context.getResources().getDrawable(ImResources.mipmap.record_stop_receive));
            }
        } else {
            if (msg.isFromMe()) {
                recordPlayIV.setImageDrawable(context.getResources().getDrawable(ImResources.mipmap.record_play_from));
            } else {
                recordPlayIV.setImageDrawable(context.getResources().getDrawable(ImResources.mipmap.record_play_receive));
            }
        }
        circleProgressView.setProgress((int) progress);
        chatRecordView.invalidate();
    }

    private int getPlayPoint(int timePlay) {
        // Integer math maps elapsed time onto a sample index: with 300 samples over 3000 ms, 1500
        // ms gives 150. The handler checks sendCount against peroid first, so a zero duration
        // stops playback before this division runs.
        if (timePlay == 0) return 0;
        return timePlay * sampleBuf.size() / (msg.mediaDuration * 1000);
    }

    private void checkMediaThumb() {
        // A missing thumb is replaced by the default one and written back into msg, so later calls
        // reuse it.
        if (CollectionUtils.isEmpty(msg.mediaThumb)) {
            msg.mediaThumb = createMediaThumb();
        }
        sampleBuf = Arrays.asList(msg.mediaThumb.split(","));
        chatRecordView.setBuf(sampleBuf);
    }

    public void setMsg(VoiceData msg) {
        this.msg = msg;
        // With percent 0 this always chooses the play icon and resets the label colour, so it can
        // run before peroid is recomputed below.
        recordPlayIV(0, 0);
        checkMediaThumb();
        // peroid must be set before drawRecordView, which divides by it.
        peroid = this.msg.mediaDuration * 1000 / delayMills;
        timeString = DateTimeUtils2.formatDurationMillis(this.msg.mediaDuration * 1000);
        drawRecordView(timeString, 0, 0);
    }

    private void recordPlayIV(int percent, int sendCount) {
        if (msg.isFromMe()) {
            // The stop icon shows only while playback is part way through, not at the final tick
            // where sendCount equals peroid.
            if (percent != 0 && sendCount != peroid) {
                recordPlayIV.setImageResource(ImResources.mipmap.record_stop_from);
            } else {
                recordPlayIV.setImageResource(ImResources.mipmap.record_play_from);
            }
            if (percent == 0) {
                msgLengthTextView.setTextColor(context.getResources().getColor(ImResources.color.white));
            }
        } else {
            if (percent != 0 && sendCount != peroid) {
                recordPlayIV.setImageResource(ImResources.mipmap.record_stop_receive);
            } else {
                recordPlayIV.setImageResource(ImResources.mipmap.record_play_receive);
            }
            if (percent == 0) {
                msgLengthTextView.setTextColor(context.getResources().getColor(ImResources.color.base_bg_dark_blue));
            }
        }
    }

    // Advances playback by one timer tick and stops once the whole duration has elapsed.
    class ChatRecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            sendCount++;
            // With peroid 60, ticks 1 to 60 draw, and tick 61 stops playback and resets sendCount.
            if (sendCount > peroid) {
                stopPlay();
                return;
            }
            if (stopPlayFlag) return;
            // Elapsed time is the tick count times the interval, so tick 20 is 1000 ms.
            int timePlay = sendCount * delayMills;
            drawRecordView(DateTimeUtils2.formatDurationMillis(timePlay),
                    getPlayPoint(timePlay), sendCount);
        }
    }

}
