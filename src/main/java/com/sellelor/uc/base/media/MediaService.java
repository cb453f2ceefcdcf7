package com.sellelor.uc.base.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sellelor.uc.base.log.LogUtil;

/**
 * 录音播放服务(通话录音等): 绑定后由界面控制播放、暂停、拖动, 播放状态与进度(毫秒)回调给MediaListener。
 * 播放完毕时停在结尾(仍为已准备状态), 可seekTo(0)后重新start; 出错时释放并回调onPlayStopped。
 */
public class MediaService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "MediaService";

    /** 进度回调间隔(毫秒) */
    private static final int PROGRESS_INTERVAL = 200;

    public interface MediaListener {
        void onPlayStart();

        void onPlayComplete();

        void onPlayStopped();

        /** @param position 当前播放位置(毫秒) */
        void onPlayProgressUpdate(int position);
    }

    public class MediaServiceBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    private final IBinder binder = new MediaServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private MediaListener listener;
    private boolean reportProgress;
    private boolean earphoneMode;
    private boolean prepared;
    private boolean audioSaved;
    private int savedAudioMode;
    private boolean savedSpeakerphone;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                if (listener != null) {
                    listener.onPlayProgressUpdate(player.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stop(true);
        if (audioSaved) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setMode(savedAudioMode);
                audioManager.setSpeakerphoneOn(savedSpeakerphone);
            }
            audioSaved = false;
        }
        super.onDestroy();
    }

    /**
     * @param listener 播放回调
     * @param reportProgress 是否回调播放进度
     * @param earphoneMode true: 听筒播放, false: 扬声器播放
     */
    public void init(MediaListener listener, boolean reportProgress, boolean earphoneMode) {
        this.listener = listener;
        this.reportProgress = reportProgress;
        setEarphoneMode(earphoneMode);
    }

    /**
     * 播放uri指向的音频(先停止并释放当前的), 准备好后开始播放
     */
    public void play(Uri uri) {
        stop(true);
        player = new MediaPlayer();
        player.setAudioStreamType(earphoneMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(this, uri);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.w(TAG, "play->exception: %s, uri = %s", e.getMessage(), uri);
            stop(true);
            if (listener != null) {
                listener.onPlayStopped();
            }
        }
    }

    public boolean isPrepared() {
        return player != null && prepared;
    }

    /** 从当前位置继续播放 */
    public void start() {
        if (isPrepared()) {
            player.start();
            onStarted();
        }
    }

    public void pause() {
        if (isPrepared() && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(progressTask);
    }

    /**
     * 停止播放
     * @param release 同时释放播放器(之后需重新play)
     */
    public void stop(boolean release) {
        handler.removeCallbacks(progressTask);
        if (player == null) {
            return;
        }
        if (prepared && player.isPlaying()) {
            player.stop();
            prepared = false;
        }
        if (release) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    /** @param position 毫秒 */
    public void seekTo(int position) {
        if (isPrepared()) {
            player.seekTo(position);
        }
    }

    /** true: 听筒播放, false: 扬声器播放 */
    public void setEarphoneMode(boolean earphoneMode) {
        this.earphoneMode = earphoneMode;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (!audioSaved) {
                savedAudioMode = audioManager.getMode();
                savedSpeakerphone = audioManager.isSpeakerphoneOn();
                audioSaved = true;
            }
            audioManager.setMode(earphoneMode ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(!earphoneMode);
        }
    }

    private void onStarted() {
        if (listener != null) {
            listener.onPlayStart();
        }
        handler.removeCallbacks(progressTask);
        if (reportProgress) {
            handler.post(progressTask);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        onStarted();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            if (reportProgress && prepared) {
                listener.onPlayProgressUpdate(mp.getDuration());
            }
            listener.onPlayComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.w(TAG, "onError->what = %d, extra = %d", what, extra);
        stop(true);
        if (listener != null) {
            listener.onPlayStopped();
        }
        return true;
    }
}
