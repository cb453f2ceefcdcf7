package com.sellelor.uc.mq.content;

/**
 * Codec of to-do task messages (AppTodoTask): the body field is the content.
 */
public class TimedTextContentCodec extends BodyFieldCodec
{
    private static final TimedTextContentCodec INSTANCE = new TimedTextContentCodec();

    private TimedTextContentCodec()
    {
    }

    public static TimedTextContentCodec getInstance()
    {
        return INSTANCE;
    }
}
