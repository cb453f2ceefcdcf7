/*
 * Splits the text after "Video:" on commas into ten positional stream fields and exposes them
 * through getters. The comments on the fields give sample values for each position.
 */
package com.sellelor.uc.base.media;

public class VideoMediaInfo
{
    private String codec; // 0 h264
    private String pic; // 1
    private String size; // 2 462x260
    private String bitrate; // 3 256 kb/s
    private String sar; // 4 SAR 1:1
    private String dar; // 5 DAR 231:130
    private String fps; // 6 fps
    private String tbr; // 7 tbr
    private String tbn; // 8 tbn
    private String tbc; // 9 tbc

    public void SetVideoInfo(String val)
    {
        if (null != val)
        {
            // Parts keep their leading spaces, so every field after the codec starts with a space,
            // for example " 462x260".
            String[] strs = val.split(",");
            // With fewer than ten parts, every field stays null. getCodec then returns null, and
            // VideoCompressUtil.isSupport(MediaInfo) rejects the file.
            if (strs.length >= 10)
            {
                codec = strs[0];
                pic = strs[1];
                size = strs[2];
                bitrate = strs[3];
                sar = strs[4];
                dar = strs[5];
                fps = strs[6];
                tbr = strs[7];
                tbn = strs[8];
                tbc = strs[9];
            }
        }
    }

    public String getCodec()
    {
        return codec;
    }

    public String getPic()
    {
        return pic;
    }

    public String getSize()
    {
        return size;
    }

    public String getBitrate()
    {
        return bitrate;
    }

    public String getSar()
    {
        return sar;
    }

    public String getDar()
    {
        return dar;
    }

    public String getFps()
    {
        return fps;
    }

    public String getTbr()
    {
        return tbr;
    }

    public String getTbn()
    {
        return tbn;
    }

    public String getTbc()
    {
        return tbc;
    }
}
