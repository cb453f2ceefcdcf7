package com.sellelor.uc.mq.content;

/**
 * Codec of third-party app messages (AppThirdparty): the body field is the content.
 */
public class TextContentCodec extends BodyFieldCodec
{
    private static final TextContentCodec INSTANCE = new TextContentCodec();

    private TextContentCodec()
    {
    }

    public static TextContentCodec getInstance()
    {
        return INSTANCE;
    }
}
