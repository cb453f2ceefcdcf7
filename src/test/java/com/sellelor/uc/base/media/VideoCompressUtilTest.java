package com.sellelor.uc.base.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Before a recorded or picked video is compressed and sent, its stream description decides
 * whether the codecs can be handled (h264 video, aac audio).
 */
public class VideoCompressUtilTest
{
    private static final String H264_AAC = "Stream #0:0(und): Video: h264 (High) (avc1 / 0x31637661), yuv420p, "
            + "462x260, 534 kb/s, SAR 1:1, DAR 231:130, 29.97 fps, 29.97 tbr, 90k tbn, 59.94 tbc"
            + "$Stream #0:1(und): Audio: aac (LC) (mp4a / 0x6134706D), 44100 Hz, stereo, fltp, 128 kb/s";

    @Test
    public void supportedStreams()
    {
        assertTrue(VideoCompressUtil.isSupport(H264_AAC));
        MediaInfo info = VideoCompressUtil.string2MediaInfo(H264_AAC);
        assertEquals("h264 (High) (avc1 / 0x31637661)", info.getVideoMediaInfo().getCodec());
        assertEquals(" 462x260", info.getVideoMediaInfo().getSize());
        assertEquals("aac (LC) (mp4a / 0x6134706D)", info.getAudioCodecs().get(0));
        assertTrue(VideoCompressUtil.isSupport(info));
    }

    /** One stream the compressor can't take rejects the file; no description is no support. */
    @Test
    public void unsupportedOrMissing()
    {
        assertFalse(VideoCompressUtil.isSupport(H264_AAC + "$Stream #0:2: Audio: mp3, 44100 Hz"));
        assertFalse(VideoCompressUtil.isSupport(H264_AAC.replace("Video: h264", "Video: hevc")));
        assertFalse(VideoCompressUtil.isSupport((String) null));
        assertNull(VideoCompressUtil.string2MediaInfo(""));
        // a file that can't be read has no description at all
        assertNull(VideoCompressUtil.getInfo("/nonexistent/clip.mp4"));
    }
}
