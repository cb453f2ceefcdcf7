package com.sellelor.uc.mq.content;

/**
 * Codec of time news messages (AppTimeNews): the body field is the content.
 */
public class WbContentCodec extends BodyFieldCodec
{
    private static final WbContentCodec INSTANCE = new WbContentCodec();

    private WbContentCodec()
    {
    }

    public static WbContentCodec getInstance()
    {
        return INSTANCE;
    }
}
