/*
 * Plays short sound resources with a new SoundPool for each call. The previous call's pool is
 * released through a synchronized static slot, so only the latest pool is kept. Loading is
 * asynchronous, and playback starts in the load-complete callback at a volume scaled by the ring
 * stream's level. Chat bubble width is set in four steps by message length.
 */
package com.sellelor.base.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.log.AppLog;

/**
 * 文件描述：提示信息帮助类
 */
public class PromptHelper {
    private static final String TAG = "PromptHelper";

    private static SoundPool sLastPool;

    /**
     * Releasing the earlier pool frees its sounds, so a prompt still loading or playing from the
     * previous call is cut short.
     */
    private static synchronized void releaseLastPool(SoundPool next) {
        if (sLastPool != null) {
            sLastPool.release();
        }
        sLastPool = next;
    }

    /**
     * 播放短声音提示
     *
     * @param resId      提醒音频资源ID
     * @param isNotiTone 是否是通知提示音
     */
    public static void playShortPrompt(Context context, int resId, boolean isNotiTone) {
        int streamType = AudioManager.STREAM_RING;
        if (isNotiTone) {
            // A notification tone plays on the voice-call stream, any other prompt on the ring
            // stream.
            streamType = AudioManager.STREAM_VOICE_CALL;
        }
        int maxStream = 2, srcQuality = 0;
        SoundPool soundPool = new SoundPool(maxStream, streamType, srcQuality);
        releaseLastPool(soundPool);

        SoundPool.OnLoadCompleteListener soundListener = new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                AppLog.info(TAG, "onLoadComplete->sampleId = %d, status = %d", sampleId, status);
                // getting system voice
                AudioManager mgr = (AudioManager) AppContext.getInstance().getSystemService(Context.AUDIO_SERVICE);
                float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_RING);
                float streamVolumeCur = mgr.getStreamVolume(AudioManager.STREAM_RING);
                // Volume is the ring stream's share of its maximum even when the pool plays on the
                // voice-call stream. For example, ring at 5 of 7 gives about 0.71, and a muted
                // ring gives 0.
                float volume = streamVolumeCur / streamVolumeMax;

                // play sound
                float leftVolume = volume, rightVolume = volume;
                int priority = 1, loop = 0;
                float rate = 1.0f;
                // A loop of 0 plays the sample once, at normal speed with rate 1.0.
                soundPool.play(sampleId, leftVolume, rightVolume, priority, loop, rate);
            }
        };
        soundPool.setOnLoadCompleteListener(soundListener);

        // 加载音频文件
        try {
            // load only starts decoding. The returned id is just logged, and the listener above
            // plays the sample once loading finishes.
            int soundID = soundPool.load(context, resId, 1);
            AppLog.debug(TAG, "playShortPrompt->soundID = %d", soundID);
        } catch (Exception e) {
            AppLog.warn(TAG, "playShortPrompt->exception:", e.getMessage());
        }
    }

    /**
     * 根据字数设置聊天信息控件的宽度
     */
    public static void setWidthByCount(View chatLayout, int msgLen) {
        // The params are changed in place without requesting layout. Steps: up to 1 gives 156dp, 2
        // to 10 gives 176dp, 11 to 20 gives 196dp, over 20 gives 216dp. For example, msgLen 15
        // gives 196dp.
        ViewGroup.LayoutParams lp = chatLayout.getLayoutParams();
        if (msgLen <= 1) {
            lp.width = DensityUtil.dpToPx(chatLayout.getContext(), 156);
        } else if (msgLen <= 10) {
            lp.width = DensityUtil.dpToPx(chatLayout.getContext(), 176);
        } else if (msgLen <= 20) {
            lp.width = DensityUtil.dpToPx(chatLayout.getContext(), 196);
        } else if (msgLen > 20) {
            lp.width = DensityUtil.dpToPx(chatLayout.getContext(), 216);
        }
    }
}
