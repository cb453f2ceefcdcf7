package com.sellelor.external.touchgallery.TouchView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reports how much of a download has been read (for a progress bar while an
 * image loads).
 */
public class ProgressInputStream extends FilterInputStream {

    public interface ProgressListener {
        /**
         * @param progress   read share, 0 to 1
         * @param bytesRead  bytes read so far
         * @param bytesTotal length of the stream (the content length given)
         */
        void onProgress(float progress, long bytesRead, long bytesTotal);
    }

    private final long total;
    /** least bytes read between two reports */
    private final int step;
    private long read;
    private long lastReported;
    private ProgressListener listener;

    /**
     * @param bufferSize least number of bytes read between two reports
     * @param total      length of the stream; 0 or less when unknown (no reports then)
     */
    public ProgressInputStream(InputStream in, int bufferSize, long total) {
        super(in);
        this.step = Math.max(bufferSize, 1);
        this.total = total;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    private void count(long n) {
        if (n <= 0) {
            return;
        }
        read += n;
        if (listener != null && total > 0 && (read - lastReported >= step || read >= total)) {
            lastReported = read;
            listener.onProgress(Math.min(1f, (float) read / total), read, total);
        }
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            count(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        count(n);
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        count(skipped);
        return skipped;
    }
}
