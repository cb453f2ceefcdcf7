package com.sellelor.uc.base.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Before a recorded or picked video is compressed and sent, its stream description decides
 * whether the codecs can be handled (h264 video, aac audio).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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

    /**
     * A recorded clip (a one-second 320x240 H.264/AAC video that ffmpeg makes here) is compressed
     * with the app's settings to 160x120 at 10 fps, and its info reads the new file's real streams.
     */
    @Test
    public void recordedVideoIsCompressedToItsNewSize() throws Exception
    {
        File dir = Files.createTempDirectory("video").toFile();
        File recorded = new File(dir, "recorded.mp4");
        File compressed = new File(dir, "compressed.mp4");
        int made;
        try
        {
            made = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i",
                    "testsrc=size=320x240:rate=25:duration=1", "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", recorded.getPath())
                    .inheritIO().start().waitFor();
        }
        catch (java.io.IOException noFfmpeg)
        {
            made = -1;
        }
        Assume.assumeTrue("ffmpeg makes the recorded clip", made == 0);
        assertEquals(" 320x240", VideoCompressUtil.getInfo(recorded.getPath()).getVideoMediaInfo().getSize());

        assertTrue(VideoCompressUtil.compressVideo(recorded.getPath(), compressed.getPath(), "160x120", "100k", "10"));

        MediaInfo info = VideoCompressUtil.getInfo(compressed.getPath());
        assertEquals(" 160x120", info.getVideoMediaInfo().getSize());
        assertEquals(" 10 fps", info.getVideoMediaInfo().getFps());
        assertTrue(info.getVideoMediaInfo().getCodec().startsWith("h264"));
        assertTrue(info.getAudioCodecs().get(0).startsWith("aac"));
        assertTrue(VideoCompressUtil.isSupport(info));
        // a second compression into the file it reads from is refused by ffmpeg
        assertFalse(VideoCompressUtil.compressVideo(compressed.getPath(), compressed.getPath(), "80x60", "50k", "5"));
    }
}
