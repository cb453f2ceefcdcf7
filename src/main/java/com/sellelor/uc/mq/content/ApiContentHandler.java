package com.sellelor.uc.mq.content;

/**
 * Codec of app messages (AppAPI): the body field is the content.
 */
public class ApiContentHandler extends BodyFieldCodec
{
    private static final ApiContentHandler INSTANCE = new ApiContentHandler();

    private ApiContentHandler()
    {
    }

    public static ApiContentHandler getInstance()
    {
        return INSTANCE;
    }
}
