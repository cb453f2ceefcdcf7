// Stand-in for the iFlytek speech SDK (not served; the real recognizer sends the audio to a
// cloud service). This one hands the session's audio to the machine's speech recognizer, Debian's
// pocketsphinx (pocketsphinx_batch with the US English model of pocketsphinx-en-us): the audio
// written between startListening and stopListening (16-bit mono PCM at the "sample_rate"
// parameter, 16000 unless set; 8000 is raised to the model's 16000) is recognized when the input
// ends, in stopListening, and the text comes back on the main thread in one last result in the
// SDK's JSON ({"sn":1,"ls":true,"ws":[{"cw":[{"w":...}]}, ...]}, one word a "ws" entry). Audio
// without recognized words ends in ERROR_NO_MATCH; a recognizer that can't run in ERROR_ENGINE.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SpeechRecognizer {
    /** No speech was recognized in the audio. */
    public static final int ERROR_NO_MATCH = 10118;
    /** startListening while a session runs. */
    public static final int ERROR_ENGINE_BUSY = 20011;
    /** The recognizer could not run. */
    public static final int ERROR_ENGINE = 20999;

    private static final String MODEL = "/usr/share/pocketsphinx/model/en-us";

    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerListener listener;
    private boolean listening;
    private ByteArrayOutputStream audio;
    private int session;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            final int code = new File(MODEL).isDirectory() ? 0 : ERROR_ENGINE;
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(code);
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
        this.audio = new ByteArrayOutputStream();
        session++;
        if (listener != null) {
            listener.onBeginOfSpeech();
        }
        return 0;
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (!listening) {
            return -1;
        }
        audio.write(data, offset, length);
        return 0;
    }

    public synchronized boolean isListening() {
        return listening;
    }

    /**
     * Ends the input: the audio is recognized here, before this returns (the stand-in has no
     * streaming engine), and the result is posted to the main thread ahead of anything the caller
     * posts afterwards.
     */
    public void stopListening() {
        final RecognizerListener l;
        final byte[] pcm;
        final int thisSession;
        synchronized (this) {
            if (!listening) {
                return;
            }
            listening = false;
            l = listener;
            if (l == null) {
                return;
            }
            pcm = audio.toByteArray();
            thisSession = session;
        }
        l.onEndOfSpeech();
        String text;
        try {
            text = recognize("8000".equals(parameters.get("sample_rate")) ? upsample(pcm) : pcm);
        } catch (Exception e) {
            text = null;
        }
        final String found = text;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechRecognizer.this) {
                    if (listener != l || session != thisSession) {
                        return; // cancelled
                    }
                }
                if (found == null) {
                    l.onError(new SpeechError(ERROR_ENGINE, "the speech recognizer could not run"));
                } else if (found.isEmpty()) {
                    l.onError(new SpeechError(ERROR_NO_MATCH, "no speech recognized"));
                } else {
                    l.onResult(new RecognizerResult(toJson(found)), true);
                }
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

    /** The words pocketsphinx finds in 16 kHz 16-bit mono PCM ("" for none). */
    private static String recognize(byte[] pcm) throws Exception {
        File dir = Files.createTempDirectory("asr").toFile();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, "utt.raw"));
            out.write(pcm);
            out.close();
            Files.write(new File(dir, "ctl").toPath(), "utt\n".getBytes("UTF-8"));
            File hyp = new File(dir, "hyp");
            Process p = new ProcessBuilder("pocketsphinx_batch", "-adcin", "yes", "-cepdir", dir.getPath(),
                    "-cepext", ".raw", "-ctl", new File(dir, "ctl").getPath(), "-hyp", hyp.getPath(),
                    "-hmm", MODEL + "/en-us", "-lm", MODEL + "/en-us.lm.bin", "-dict", MODEL + "/cmudict-en-us.dict",
                    "-logfn", "/dev/null").redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
            if (!p.waitFor(120, TimeUnit.SECONDS)) {
                p.destroy();
                return null;
            }
            if (p.exitValue() != 0 || !hyp.isFile()) {
                return null;
            }
            // one line: "<words> (utt <score>)"
            String line = new String(Files.readAllBytes(hyp.toPath()), Charset.forName("UTF-8")).trim();
            int score = line.lastIndexOf(" (utt");
            if (score == -1) {
                score = line.lastIndexOf("(utt");
            }
            return (score == -1 ? line : line.substring(0, score)).trim();
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    /** 8 kHz to 16 kHz: each sample is kept and one is put between, from a windowed sinc of its neighbours. */
    private static byte[] upsample(byte[] pcm) {
        int n = pcm.length / 2;
        short[] in = new short[n];
        for (int i = 0; i < n; i++) {
            in[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        final int half = 8;
        double[] taps = new double[2 * half];
        for (int j = -half; j < half; j++) {
            double t = j + 0.5;
            taps[j + half] = Math.sin(Math.PI * t) / (Math.PI * t) * (0.5 + 0.5 * Math.cos(Math.PI * t / (half + 1)));
        }
        byte[] out = new byte[n * 4];
        for (int i = 0; i < n; i++) {
            double acc = 0;
            for (int j = -half; j < half; j++) {
                int k = i + j + 1;
                if (k >= 0 && k < n) {
                    acc += in[k] * taps[j + half];
                }
            }
            int mid = (int) Math.max(-32768, Math.min(32767, acc));
            out[4 * i] = pcm[2 * i];
            out[4 * i + 1] = pcm[2 * i + 1];
            out[4 * i + 2] = (byte) mid;
            out[4 * i + 3] = (byte) (mid >> 8);
        }
        return out;
    }

    private static String toJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            String[] words = text.split("\\s+");
            for (int i = 0; i < words.length; i++) {
                JSONObject cw = new JSONObject().put("w", (i == 0 ? "" : " ") + words[i]).put("sc", 0);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
