package com.pritedex.android.utils;

import android.content.Context;
import android.media.ToneGenerator;

import com.pritedex.android.log.MarketLog;

/**
 * Plays key and beep tones on a stream. A device without a tone generator stays silent.
 */
public class ToneGeneratorUtils {
    private ToneGenerator toneGenerator;

    /**
     * @param volume 0 to 100
     */
    public ToneGeneratorUtils(Context context, int streamType, int volume) {
        try {
            toneGenerator = new ToneGenerator(streamType, volume);
        } catch (RuntimeException e) {
            MarketLog.w("[PRITEDEX]ToneGeneratorUtils", "no tone generator: " + e.toString());
            toneGenerator = null;
        }
    }

    public synchronized void playTone(int toneType, int durationMs) {
        if (toneGenerator != null) {
            toneGenerator.startTone(toneType, durationMs);
        }
    }

    public synchronized void destroy() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
