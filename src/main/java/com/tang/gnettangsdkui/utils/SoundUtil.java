/*
 * Process-wide singleton that plays short call tones through a SoundPool on the voice-call stream,
 * and a one-shot snapshot clip through a MediaPlayer. init must run before playSound: it loads
 * three raw samples asynchronously, and playSound stays silent until every load callback has
 * arrived. Only the ring stream's ID is kept, so a later playSound or stopLoopPlay can stop that
 * loop. release frees both players and clears the ready flag, which lets init run again.
 */
package com.tang.gnettangsdkui.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;

import com.tang.gnettangsdkui.R;

public class SoundUtil {

    private static final String TAG = "SoundUtil";
    private Context mContext;
    private MediaPlayer mediaPlayer;
    private SoundPool mSoundPool;
    private SparseArray<Integer> mSoundsArr;
    private static SoundUtil mInstance;
    //是否初始化完成
    private boolean isInited;
    // 循环播放的声音ID
    private int loopPlayStreamID;
    private int loadedCount;
    public static final int KEY_RING = 1;
    public static final int KEY_BUSYTONE = 2;
    public static final int KEY_RINGIN = 3;
    public static final int KEY_SNAPSHOT = 4;

    public static SoundUtil getInstance() {
        if (null == mInstance) {
            mInstance = new SoundUtil();
        }
        return mInstance;
    }

    private SoundUtil() {
    }

    public void init(Context context) {
        // Repeat calls do nothing until release; checking mSoundPool as well covers the window
        // while samples are still loading and isInited is still false.
        if (isInited || mSoundPool != null) {
            return;
        }
        this.mContext = context;
        // Reset so that only the completions of this pool's three loads count toward the ready
        // flag.
        loadedCount = 0;
        LogUtil.info(TAG, "LOAD START-> " + System.currentTimeMillis());
        // 最多播放音效数量为3路
        mSoundPool = new SoundPool(3, AudioManager.STREAM_VOICE_CALL, 0);
        mSoundsArr = new SparseArray<>();
        // Maps each KEY_* constant to the sample ID returned by load; KEY_SNAPSHOT has no entry
        // and is played only through playMedia.
        mSoundsArr.put(KEY_RING, mSoundPool.load(mContext, R.raw.tangsdkui_ring, 1));
        mSoundsArr.put(KEY_BUSYTONE, mSoundPool.load(mContext, R.raw.tangsdkui_busytone, 1));
        mSoundsArr.put(KEY_RINGIN, mSoundPool.load(mContext, R.raw.tangsdkui_ringin, 1));
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                LogUtil.info(TAG, "LOAD COMPLETE-> " + System.currentTimeMillis());
                // Set once every sample has completed loading. Until then playSound returns at
                // once.
                if (++loadedCount >= mSoundsArr.size()) {
                    isInited = true;
                }
            }
        });
    }

    /**
     * 播放文件
     *
     * @param loop -1循环播放  0不循环播放  >0循环播放次数
     */
    public void playSound(int soundKey, int loop) {
        if (null == mSoundPool || null == mSoundsArr || !isInited) {
            return;
        }
        // Any ringing loop is stopped before the new tone, even when silent mode then skips the
        // new tone.
        stopLoopPlay();
        if (soundKey == KEY_RING) {
            // 静音模式
            if (!isSilentMode()) {
                // Full volume on both channels, priority 1, normal rate; with loop -1 the ring
                // repeats until stopLoopPlay stops this stream.
                int streamId = mSoundPool.play(mSoundsArr.get(soundKey), 1, 1, 1, loop, 1);
                if (soundKey == KEY_RING) {
                    loopPlayStreamID = streamId;
                }
            }
        } else {
            // 静音模式
            if (!isSilentMode()) {
                mSoundPool.play(mSoundsArr.get(soundKey), 1, 1, 1, loop, 1);
            }
        }

    }

    /**
     * 判断是否为静音模式
     */
    private boolean isSilentMode() {
        AudioManager am = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, counts as silent and
        // suppresses every tone.
        if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return true;
        }
        return false;
    }

    /**
     * 停止循环播放并清空标志位
     */
    public void stopLoopPlay() {
        // SoundPool.play returns 0 on failure, so 0 here means no loop is tracked.
        if (loopPlayStreamID > 0) {
            mSoundPool.stop(loopPlayStreamID); // 循环播放的声音ID
            loopPlayStreamID = 0;
        }
    }


    public void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        if (mSoundsArr != null) {
            mSoundsArr.clear();
            mSoundsArr = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Cleared so that a later stopLoopPlay does not call stop on the now-null pool.
        loopPlayStreamID = 0;
        isInited = false;
    }

    public void playMedia(int key) {
        // A previous player is stopped and freed first; for any key other than KEY_SNAPSHOT the
        // call just ends the current clip.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (key == KEY_SNAPSHOT) {
            // Uses the context stored by init, so init must have run first.
            mediaPlayer = MediaPlayer.create(mContext, R.raw.tangsdkui_snapshot);
            mediaPlayer.start();
        }
    }

}
