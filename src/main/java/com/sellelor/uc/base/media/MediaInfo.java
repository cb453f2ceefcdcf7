/*
 * Plain holder for what was parsed from a media file: one video stream's details and the audio
 * codec names, filled in by the video compression utility's parsing.
 */
package com.sellelor.uc.base.media;

import java.util.ArrayList;

public class MediaInfo
{
    private VideoMediaInfo videoInfo;

    private ArrayList<String> audioCodecs;

    public void setVideoInfo(VideoMediaInfo info)
    {
        videoInfo = info;
    }

    public VideoMediaInfo getVideoMediaInfo()
    {
        return videoInfo;
    }

    public void addAudioCodec(String codec)
    {
        // The list is created only on the first add, so a file with no audio track leaves the
        // getter returning null rather than an empty list.
        if (null == audioCodecs)
        {
            audioCodecs = new ArrayList<String>();
        }
        audioCodecs.add(codec);
    }

    public ArrayList<String> getAudioCodecs()
    {
        return audioCodecs;
    }
}
