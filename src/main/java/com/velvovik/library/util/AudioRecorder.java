package com.velvovik.library.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone (16 kHz, mono, 16 bit) into a WAV file in the output folder, hands each
 * block of samples to the listener (for the waveform) and can pause and resume.
 */
public class AudioRecorder {

    public interface SamplesListener {
        void onSamples(short[] samples);
    }

    private static final int SAMPLE_RATE = 16000;

    private final SamplesListener listener;
    private String outputPath;
    private String fileName;
    private File file;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;
    private volatile boolean paused;

    public AudioRecorder(SamplesListener listener) {
        this.listener = listener;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /** The recording's name without extension, "yyyyMMdd_HHmmss" of its start. */
    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }

    public boolean isRecording() {
        return recording && !paused;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        File folder = new File(outputPath);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can't create " + outputPath);
        }
        fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        file = new File(folder, fileName + ".wav");
        final RandomAccessFile out = new RandomAccessFile(file, "rw");
        final int bufferSize;
        try {
            out.setLength(0);
            out.write(new byte[44]);

            bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 2048);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (IOException | RuntimeException e) {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            try {
                out.close();
            } catch (IOException ignored) {
            }
            file.delete();
            throw e;
        }
        recording = true;
        paused = false;
        final AudioRecord record = audioRecord;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] samples = new short[bufferSize / 2];
                byte[] bytes = new byte[samples.length * 2];
                try {
                    while (recording) {
                        int count = record.read(samples, 0, samples.length);
                        if (count <= 0 || paused) {
                            continue;
                        }
                        for (int n = 0; n < count; n++) {
                            bytes[2 * n] = (byte) (samples[n] & 0xff);
                            bytes[2 * n + 1] = (byte) ((samples[n] >> 8) & 0xff);
                        }
                        out.write(bytes, 0, count * 2);
                        if (listener != null) {
                            short[] copy = new short[count];
                            System.arraycopy(samples, 0, copy, 0, count);
                            listener.onSamples(copy);
                        }
                    }
                    writeWavHeader(out);
                } catch (IOException e) {
                    e.printStackTrace();
                    recording = false;
                    try {
                        writeWavHeader(out);
                    } catch (IOException ignored) {
                    }
                } finally {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "AudioRecorder");
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Stops and finishes the file; the file stays (getFile) until the next start. */
    public void reset() {
        recording = false;
        paused = false;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException ignored) {
            }
            thread = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    private static void writeWavHeader(RandomAccessFile out) throws IOException {
        long dataLength = out.length() - 44;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }
}
