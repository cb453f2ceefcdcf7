package com.sellelor.uc.mq.content;

/**
 * Codec of acknowledgements (AppAck): the body field is the content.
 */
public class AckContentHandler extends BodyFieldCodec
{
    private static final AckContentHandler INSTANCE = new AckContentHandler();

    private AckContentHandler()
    {
    }

    public static AckContentHandler getInstance()
    {
        return INSTANCE;
    }
}
