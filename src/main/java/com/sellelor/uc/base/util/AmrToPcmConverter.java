package com.sellelor.uc.base.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.sellelor.uc.base.log.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes an AMR voice file into raw PCM buffers with the platform decoder. start() works on the
 * calling thread and reports the buffers, in order, through the callback.
 */
public class AmrToPcmConverter
{
    private static final String TAG = "AmrToPcmConverter";
    private static final long TIMEOUT_US = 10000;

    private final String path;
    private ConvertCallback callback;
    private MediaExtractor extractor;
    private MediaCodec decoder;

    public AmrToPcmConverter(String path)
    {
        this.path = path;
    }

    public void setCallback(ConvertCallback callback)
    {
        this.callback = callback;
    }

    public void start()
    {
        ArrayList<byte[]> pcmList = new ArrayList<byte[]>();
        try
        {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++)
            {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/"))
                {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null)
            {
                LogUtil.d(TAG, "start->no audio track in %s", path);
                onError();
                return;
            }
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone)
            {
                if (!inputDone)
                {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0)
                    {
                        ByteBuffer inBuffer = decoder.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(inBuffer, 0);
                        if (size < 0)
                        {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                        else
                        {
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0)
                {
                    if (info.size > 0)
                    {
                        ByteBuffer outBuffer = decoder.getOutputBuffer(outIndex);
                        byte[] pcm = new byte[info.size];
                        outBuffer.position(info.offset);
                        outBuffer.get(pcm);
                        pcmList.add(pcm);
                    }
                    decoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    {
                        outputDone = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "start->decode failed: %s", e.getMessage());
            release();
            onError();
            return;
        }
        if (callback != null)
        {
            callback.onComplete(pcmList);
        }
    }

    private void onError()
    {
        if (callback != null)
        {
            callback.onError();
        }
    }

    public void release()
    {
        if (decoder != null)
        {
            try
            {
                decoder.stop();
            }
            catch (Exception e)
            {
                // not started
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null)
        {
            extractor.release();
            extractor = null;
        }
    }

    public interface ConvertCallback
    {
        void onComplete(ArrayList<byte[]> pcmList);

        void onError();
    }
}
