package com.sellelor.uc.mq.content;

/**
 * Codec of audio call messages (AppAudio): the body field is the content.
 */
public class AudioContentHandler extends BodyFieldCodec
{
    private static final AudioContentHandler INSTANCE = new AudioContentHandler();

    private AudioContentHandler()
    {
    }

    public static AudioContentHandler getInstance()
    {
        return INSTANCE;
    }
}
