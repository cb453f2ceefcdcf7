package com.sellelor.uc.mq.content;

/**
 * Codec of system messages (AppNotify): the body field is the content.
 */
public class SystemContentCodec extends BodyFieldCodec
{
    private static final SystemContentCodec INSTANCE = new SystemContentCodec();

    private SystemContentCodec()
    {
    }

    public static SystemContentCodec getInstance()
    {
        return INSTANCE;
    }
}
