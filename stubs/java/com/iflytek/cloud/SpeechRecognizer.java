// Stand-in for the iFlytek speech SDK (not served; the real recognizer sends the audio to a
// cloud service). This one has no recognition engine: it takes the session's audio and, when the
// input ends, reports that nothing was recognized (ERROR_NO_MATCH), so the app's voice-to-text
// job runs to its failure state.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** No speech was recognized in the audio. */
    public static final int ERROR_NO_MATCH = 10118;
    /** startListening while a session runs. */
    public static final int ERROR_ENGINE_BUSY = 20011;

    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerListener listener;
    private boolean listening;
    private int audioBytes;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public synchronized int startListening(RecognizerListener listener) {
        if (listening) {
            return ERROR_ENGINE_BUSY;
        }
        this.listener = listener;
        this.listening = true;
        this.audioBytes = 0;
        if (listener != null) {
            listener.onBeginOfSpeech();
        }
        return 0;
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (!listening) {
            return -1;
        }
        audioBytes += length;
        return 0;
    }

    public synchronized boolean isListening() {
        return listening;
    }

    public synchronized void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        final RecognizerListener l = listener;
        if (l == null) {
            return;
        }
        l.onEndOfSpeech();
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onError(new SpeechError(ERROR_NO_MATCH, "no speech recognized"));
            }
        });
    }

    public synchronized void cancel() {
        listening = false;
        listener = null;
    }

    public synchronized boolean destroy() {
        cancel();
        parameters.clear();
        return true;
    }
}
