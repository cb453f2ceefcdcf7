/*
 * Plays a voice clip in a compact play/stop bar. It maps the clip's URL to a local file, downloads
 * the file first when it is not cached, and then plays it with MediaPlayer. The shared player
 * field holds the playback state, and the play, stop, completion and destroy paths each stop and
 * release it. Once the player is prepared, two java.util.Timer tasks run off the UI thread and
 * post messages to the handler, which updates the elapsed-time label and the progress bar. A
 * registered OnAudioBarListener hears start, stop and finish events plus each progress tick.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.util.VoiceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Inflates bbs_audio_bar into itself and handles clicks on both icons, so the layout must contain
 * the five ids that initView looks up.
 */
public class BBSAudioBar extends LinearLayout implements View.OnClickListener
{
    private static final String TAG = BBSAudioBar.class.getSimpleName();

    private Timer playTimer, proTimer;
    private String url;
    private MediaPlayer player;
    private LinearLayout llBg;
    private ImageView icPlay, icStop;
    private TextView tvTime;
    private ProgressBar proBar;
    private PopupWindow pop;
    private OnAudioBarListener onAudioBarListener;
    /**
     * Clip length in whole seconds, shown while idle; set by setDuration, then overwritten once
     * the player is prepared with the duration in milliseconds divided by 1000, so a 7,800 ms clip
     * becomes 7.
     */
    private int second;
    /**
     * Period in milliseconds of the progress timer; it is read only when initProTimer schedules,
     * so a change through setProUpdatePeriod applies from the next playback.
     */
    private int proUpdatePeriod = 100;

    private static final int VOICE_PLAY_TIME_UPDATE = 1;
    private static final int PROGRESS_UPDATE = 2;

    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that creates the view; the timer threads post here because they may not touch views.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case VOICE_PLAY_TIME_UPDATE:
                    // The playing label uses size 12 to fit the longer "elapsed/total" text; the
                    // idle states switch back to 15.
                    tvTime.setTextSize(12);
                    tvTime.setText(((String) msg.obj));
                    break;
                case PROGRESS_UPDATE:
                    if (player != null)
                    {
                        try
                        {
                            int position = player.getCurrentPosition();
                            int duration = player.getDuration();
                            int proMax = proBar.getMax();
                            // Scales the position to the bar's range: with max 100, position 3000
                            // ms and duration 12000 ms the bar shows 100 * 3000 / 12000 = 25;
                            // multiplying first keeps integer division from dropping to zero.
                            proBar.setProgress(proMax * position / duration);
                            if (onAudioBarListener != null)
                            {
                                onAudioBarListener.onPlayProgress(duration, position, proBar.getProgress());
                            }
                        }
                        catch (IllegalStateException e)
                        {
                            // getCurrentPosition and getDuration throw once the player has been
                            // released, so a tick that is still queued is skipped.
                            LogUtil.d(TAG, "handler -> progress update exception: ", e);
                        }
                    }
                    else
                    {
                        // Without a player nothing is playing, so the bar is cleared.
                        proBar.setProgress(0);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public BBSAudioBar(Context context)
    {
        this(context, null);
    }

    public BBSAudioBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; inflating with attachToRoot true makes this LinearLayout the
     * parent of the layout's views before initView looks them up.
     */
    public BBSAudioBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bbs_audio_bar, this, true);
        initView();
    }

    private void initView()
    {
        llBg = (LinearLayout) findViewById(R.id.ll_bg);
        icPlay = (ImageView) findViewById(R.id.iv_play);
        icStop = (ImageView) findViewById(R.id.iv_stop);
        tvTime = (TextView) findViewById(R.id.tv_time);
        proBar = (ProgressBar) findViewById(R.id.progress_bar);

        icPlay.setOnClickListener(this);
        icStop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.iv_play:
                playVoice();
                break;
            case R.id.iv_stop:
                stopVoice();
                break;
            default:
                break;
        }
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Lets callers show a known length before playback; the value is in seconds, since formatTime
     * receives it directly.
     */
    public void setDuration(int duration)
    {
        this.second = duration;
        tvTime.setTextSize(15);
        tvTime.setText(TimeUtil.formatTime(duration, false));
    }

    /**
     * Sets the source and starts at once, the same as setUrl followed by a click on play.
     */
    public void play(String url)
    {
        this.url = url;
        playVoice();
    }

    public void setOnAudioBarListener(OnAudioBarListener listener)
    {
        this.onAudioBarListener = listener;
    }

    public void setProUpdatePeriod(int time)
    {
        this.proUpdatePeriod = time;
    }

    /**
     * Picks the source: an empty url shows the failure toast and returns; a url starting with "/"
     * is played as a local path; any other url is mapped by VoiceUtil to a cache path, which is
     * played if the file exists and is downloaded first otherwise.
     */
    private void playVoice()
    {
        if (TextUtils.isEmpty(url))
        {
            DialogHelper.showToast(icPlay.getContext().getString(R.string.chat_voice_playfail_msg), true);
            LogUtil.e(TAG, "audio url is empty, toast -> audio is broken.");
            return;
        }

        // The playing look is shown before any async work so the bar reacts at once; the failure
        // paths undo it with resetUI.
        setPlayUI();
        if (url.startsWith("/"))
        {
            // 本地语音文件
            startPlay(url);
        }
        else
        {
            String fileName = VoiceUtil.getVoiceLocalPath(url);
            if (FileUtil.exists(fileName))
            {
                startPlay(fileName);
            }
            else
            {
                LogUtil.debug(TAG, "audio url isn't exist in local, start load from server...");
                downloadVoice(url, fileName);
            }
        }
    }

    private void setPlayUI()
    {
        proBar.setProgress(0);
        icPlay.setVisibility(GONE);
        icStop.setVisibility(VISIBLE);
        llBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_bg_50dp_corner_no_border));
    }

    /**
     * Starts an asynchronous download through FileTransportManager and shows a progress popup on
     * this view while it runs. The callback may arrive off the UI thread, so each UI step is
     * posted with ThreadUtil.runOnUiThread. Result 0 with progress below 100 is an intermediate
     * report and is ignored; at 100 the popup closes and the saved file plays; a non-zero result
     * closes the popup and shows the failure toast.
     */
    private void downloadVoice(String downUrl, final String savePath)
    {
        LogUtil.debug(TAG, "downloadVoice -> start, downUrl: " + downUrl);
        // A random id from 0 to 9999 passed as the request's task id; the cancel path uses the id
        // returned in rm.body instead.
        final long taskId = (long) (Math.random() * 10000);

        ReturnMessage rm = FileTransportManager.instance().fsDownload(downUrl, null, savePath, taskId, new FileTransportFS.FSDownloadCallBack()
        {
            @Override
            public void callBack(long taskId, String fileId, final String localSavePath, int result, int progress)
            {
                if (result == 0)
                {
                    if (progress >= 100)
                    {
                        ThreadUtil.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismissPop();
                                LogUtil.debug(TAG, "downloadVoice -> success, localSavePath: " + localSavePath);
                                startPlay(localSavePath);
                            }
                        });
                    }
                }
                else
                {
                    ThreadUtil.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissPop();
                            DialogHelper.showToast(icPlay.getContext().getString(R.string.chat_voice_playfail_msg), true);
                        }
                    });
                    LogUtil.e(TAG, "downloadVoice -> failed, toast -> audio is broken, result = %d", result);
                }
            }
        });

        // The popup exists only if the request was accepted. Dismissing it, by the user or through
        // dismissPop after success or failure, cancels the task by id and resets the bar; on
        // success startPlay follows, and setPlayUI restores the playing look once the player is
        // prepared.
        if (rm.isSuccess())
        {
            LogUtil.debug(TAG, "downloadVoice -> fs task success");
            final int taskId1 = StringUtil2.parseInt(String.valueOf(rm.body));
            pop = DialogHelper.showProgressPopup(getContext(), this, BBSAudioBar.this.getContext().getString(R.string.bbs_loading));
            pop.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    FileTransportManager.instance().cancelFSDownloadByTaskId(taskId1);
                    LogUtil.debug(TAG, "downloadVoice -> pop dismiss, task has been canceled");
                    resetUI();
                }
            });
        }
        else
        {
            // A rejected request shows the network error for its code and returns the bar to idle,
            // because setPlayUI has already run.
            LogUtil.debug(TAG, "downloadVoice -> fs task error: %d", rm.errorCode);
            ErrorHandler.showNetworkError(getContext(), rm.errorCode, null);
            resetUI();
        }
    }

    /**
     * Does nothing when no download popup has been created.
     */
    private void dismissPop()
    {
        if (pop != null)
        {
            pop.dismiss();
        }
    }

    /**
     * Replaces any current player with a new MediaPlayer for the local path. prepareAsync returns
     * before the file is ready, and the listeners are set right after it on the same thread,
     * before the prepared event is handled.
     */
    private void startPlay(String localPath)
    {
        dismissPop();
        if (player != null)
        {
            try
            {
                player.stop();
                player.release();
            }
            catch (IllegalStateException e)
            {
                // stop throws when the old player is in a state that does not allow it; the
                // reference is dropped and replaced below.
                player = null;
            }
        }
        player = new MediaPlayer();
        try
        {
            player.setDataSource(localPath);

            // 设置以媒体音量播放
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // 准备播放
            player.prepareAsync();

            // 指定什么时候准备完毕，调用start() 播放
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // Repeated here because the download path's popup dismissal returned the bar
                    // to idle.
                    setPlayUI();

                    // 播放音乐
                    mp.start();
                    // getDuration returns milliseconds; the idle label needs seconds.
                    second = player.getDuration() / 1000;

                    // Both timers start only after start(), and each init cancels its previous
                    // timer first, so a replay does not leave duplicates running.
                    initPlayTimer();
                    initProTimer();
                    if (onAudioBarListener != null)
                    {
                        onAudioBarListener.onPlayState(true, false);
                    }
                }
            });

            // 设置播放完成监听器
            // 指定什么时候播放完成
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // The player releases itself on completion; the timers stop next so no tick
                    // keeps polling it.
                    mp.release();
                    stopPlayTimer();
                    stopProTimer();
                    if (onAudioBarListener != null)
                    {
                        onAudioBarListener.onPlayState(false, true);
                    }

                    // Restores the idle look the same way resetUI does, showing the full length in
                    // seconds.
                    tvTime.setTextSize(15);
                    tvTime.setText(TimeUtil.formatTime(second, false));
                    proBar.setProgress(0);
                    icPlay.setVisibility(VISIBLE);
                    icStop.setVisibility(GONE);
                    llBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_bg_50dp_corner_no_border));
                }
            });

            LogUtil.debug(TAG, "startPlay -> audio url = %s", localPath);
        }
        catch (Exception e)
        {
            // setDataSource throws when the path cannot be opened, and those errors end here: the
            // toast is shown and the bar returns to idle.
            e.printStackTrace();
            LogUtil.e(TAG, "startPlay -> exception: %s", e.toString());
            DialogHelper.showToast(icPlay.getContext().getString(R.string.chat_voice_playfail_msg), true);
            resetUI();
        }
    }

    /**
     * Serves the stop icon and outside callers. It returns at once when no url is set; otherwise
     * it cancels both timers, stops and releases any player, reports a finished state to the
     * listener, and returns the bar to idle.
     */
    public void stopVoice()
    {
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        stopPlayTimer();
        stopProTimer();
        if (player != null)
        {
            try
            {
                player.stop();
                player.release();
            }
            catch (IllegalStateException e)
            {
                player = null;
            }

            if (onAudioBarListener != null)
            {
                onAudioBarListener.onPlayState(false, true);
            }
        }
        resetUI();
    }

    /**
     * Idle look: full length at size 15, play icon shown, empty bar, grey background; the player
     * and timers are left untouched.
     */
    private void resetUI()
    {
        tvTime.setTextSize(15);
        tvTime.setText(TimeUtil.formatTime(second, false));
        icStop.setVisibility(GONE);
        icPlay.setVisibility(VISIBLE);
        proBar.setProgress(0);
        llBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_bg_50dp_corner_no_border));
    }

    // 初始化播放语音的定时器
    private void initPlayTimer()
    {
        stopPlayTimer();
        playTimer = new Timer();
        // Runs at once and then every 500 ms on the Timer's own thread, which builds the text and
        // hands it to the handler; for a 65,000 ms clip at 3,200 ms the label is formatTime(3) +
        // "/" + formatTime(65).
        playTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Message msg = Message.obtain();
                msg.what = VOICE_PLAY_TIME_UPDATE;
                String curTime = "";

                if (player != null)
                {
                    try
                    {
                        String totalTime = TimeUtil.formatTime(player.getDuration() / 1000, false);
                        curTime = TimeUtil.formatTime(player.getCurrentPosition() / 1000, false) + "/" + totalTime;
                        msg.obj = curTime;
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(TAG, "update time exception: " + e.getMessage());
                    }
                }
                // The message is sent even when there is no player or the player threw; obj then
                // stays null and the label shows empty.
                handler.sendMessage(msg);
            }
        }, 0L, 500L);
    }

    // 初始化语音播放进度条更新定时器
    private void initProTimer()
    {
        stopProTimer();
        proTimer = new Timer();
        // Fires every proUpdatePeriod ms, 100 by default, but posts only while the player reports
        // playing, so ticks stop posting once playback ends.
        proTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    if (player != null && player.isPlaying())
                    {
                        handler.sendEmptyMessage(PROGRESS_UPDATE);
                    }
                }
                catch (Exception e)
                {
                    // isPlaying throws once the player is released; that tick is skipped.
                    LogUtil.d(TAG, "progress update exception: ", e);
                }
            }
        }, 0L, proUpdatePeriod);
    }

    /**
     * Timer.cancel discards the scheduled task; clearing the field lets this check and the next
     * init see that no timer is running.
     */
    private void stopPlayTimer()
    {
        if (playTimer != null)
        {
            playTimer.cancel();
            playTimer = null;
        }
    }

    private void stopProTimer()
    {
        if (proTimer != null)
        {
            proTimer.cancel();
            proTimer = null;
        }
    }

    // 清除播放状态信息
    public void reset()
    {
        // Clears the url first, so a later stopVoice returns at once, then shows the idle look and
        // frees the player, popup and timers through destroy.
        LogUtil.debug(TAG, "onReset");
        url = null;
        resetUI();
        destroy();
    }

    /**
     * Tears down playback: dismissing the popup also runs its cancel-and-reset listener, both
     * timers end, and the player is stopped, released and cleared.
     */
    public void destroy()
    {
        LogUtil.debug(TAG, "onDestroy");
        dismissPop();
        stopPlayTimer();
        stopProTimer();
        
        try
        {
            if (player != null)
            {
                player.stop();
                player.release();
                player = null;
            }
        }
        catch (IllegalStateException e)
        {
            LogUtil.debug(TAG, "destroy audioBar -> IllegalStateException: ", e);
        }
    }

    /**
     * Receives playback events: onPlayState(true, false) when playback starts and (false, true)
     * when it finishes or is stopped; onPlayProgress on each progress tick, with duration and
     * position in milliseconds plus the bar value.
     */
    public interface OnAudioBarListener
    {
        void onPlayState(boolean isPlaying, boolean isPlayFinish);

        void onPlayProgress(int duration, int position, int proBarProgress);
    }
}
