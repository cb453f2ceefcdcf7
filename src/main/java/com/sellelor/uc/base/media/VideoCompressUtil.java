/*
 * Checks and compresses videos by running an ffmpeg-style command through a native library.
 * getInfo runs an info command and passes the native text to string2MediaInfo. That method splits
 * the text on '$' into stream segments and builds a MediaInfo. The two isSupport overloads judge
 * either the raw text or a parsed MediaInfo against the allowed codec lists. A codec is accepted
 * when its name starts with an allowed entry.
 */
package com.sellelor.uc.base.media;

import android.util.Log;

import java.util.ArrayList;

public class VideoCompressUtil
{
    /**
     * Allowed codec name prefixes, matched with startsWith by videoSupport and audioSupport; both
     * arrays are public and mutable.
     */
    public static String[] videoCodecs =
    { "h264" };
    public static String[] audioCodecs =
    { "aac" };

    /**
     * videocompress
     * @param cmdLine
     */
    private static native int compressVideo(String[] cmdLine);

    /**
     * The native library is loaded when the class is first used, before any native method can be
     * called.
     */
    static
    {
        System.loadLibrary("videocompress");
    }

    /**
     * @param videoPath input
     * @param compPath output
     * @param size 分辨率eg.480x360
     * @param bps bitrate eg.500k
     * @param fps video rate eg.10
     */
    public static boolean compressVideo(String videoPath, String compPath, String size, String bps, String fps)
    {
        // Example: size "480x360", bps "500k", fps "10" give "-b:v 500k -r 10 -s 480x360".
        // The command is passed as an argv-style array for the native call, one element per argument.
        String[] cmds = { "ffmpeg", "-y", "-i", videoPath, "-b:v", bps, "-r", fps, "-s", size, "-strict", "-2", compPath };
        // The native result is treated as an exit code: 0 is success, and any other value is
        // logged and reported as false.
        int rst = compressVideo(cmds);
        if (0 == rst)
        {
            return true;
        }
        else
        {
            Log.e("VideoCompressUtil", "compressVideo " + videoPath + " failed");
        }

        return false;
    }

    /**
     * get Info
     * @param cmdLine
     */
    private static native String getInfo(String[] cmdLine);

    public static MediaInfo getInfo(String filename)
    {
        // Only an input is given, so the native call is used just to report stream details.
        String[] cmds = { "ffmpeg", "-i", filename };
        return string2MediaInfo(getInfo(cmds));
    }

    public static boolean isSupport(String infos)
    {
        if (null == infos || infos.length() == 0)
        {
            return false;
        }

        // Each '$'-separated segment is one stream line. The first unsupported video or audio
        // codec ends the check with false.
        String[] infoArray = infos.split("\\$");
        for (String info : infoArray)
        {
            int index = info.indexOf("Video:");
            if (-1 != index)
            {
                // The offset 7 skips "Video:" and the space after it. For example, "Video: h264
                // (High), yuv420p" gives "h264 (High)" once cut at the first comma.
                String val = info.substring(index + 7);
                val = val.substring(0, val.indexOf(","));
                if (!videoSupport(val))
                {
                    return false;
                }
            }
            else
            {
                index = info.indexOf("Audio:");
                if (-1 != index)
                {
                    String val = info.substring(index + 7);
                    val = val.substring(0, val.indexOf(","));
                    if (!audioSupport(val))
                    {
                        return false;
                    }
                }
            }
        }
        // Text with no Video or Audio segment counts as supported.
        return true;
    }

    public static boolean isSupport(MediaInfo info)
    {
        if (null == info)
        {
            return false;
        }

        VideoMediaInfo vmi = info.getVideoMediaInfo();
        // A video stream with a parsed codec is required. Audio is optional, but every listed
        // audio codec must pass.
        if (null == vmi || null == vmi.getCodec() || !videoSupport(vmi.getCodec()))
        {
            return false;
        }

        ArrayList<String> audios = info.getAudioCodecs();
        // a video without an audio track has no audio codec list
        if (null != audios)
        {
            for (String audio : audios)
            {
                if (!audioSupport(audio))
                {
                    return false;
                }
            }
        }

        return true;
    }

    public static MediaInfo string2MediaInfo(String infos)
    {
        if (null == infos || infos.length() == 0)
        {
            return null;
        }

        // If several Video segments appear, the last one replaces the earlier ones. Audio codecs
        // are appended in order.
        MediaInfo mi = new MediaInfo();
        String[] infoArray = infos.split("\\$");

        for (String info : infoArray)
        {
            int index = info.indexOf("Video:");
            if (-1 != index)
            {
                // For video, the whole rest of the segment is kept, not just the codec, because
                // VideoMediaInfo splits it into its fields.
                String val = info.substring(index + 7);
                VideoMediaInfo vmi = new VideoMediaInfo();
                vmi.SetVideoInfo(val);
                mi.setVideoInfo(vmi);
            }
            else
            {
                index = info.indexOf("Audio:");
                if (-1 != index)
                {
                    String val = info.substring(index + 7);
                    val = val.substring(0, val.indexOf(","));
                    mi.addAudioCodec(val);
                }
            }
        }

        return mi;
    }

    private static boolean videoSupport(String val)
    {
        for (String codec : videoCodecs)
        {
            // Prefix matching lets "h264 (High)" pass on the entry "h264".
            if (val.startsWith(codec))
            {
                return true;
            }
        }

        return false;
    }

    private static boolean audioSupport(String val)
    {
        for (String codec : audioCodecs)
        {
            if (val.startsWith(codec))
            {
                return true;
            }
        }

        return false;
    }
}
