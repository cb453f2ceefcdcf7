package com.sellelor.uc.mq.content;

/**
 * Codec of chat and broadcast-assistant messages (AppChat, AppBroadcastAssist): the body field is the content.
 */
public class ChatContentHandler extends BodyFieldCodec
{
    private static final ChatContentHandler INSTANCE = new ChatContentHandler();

    private ChatContentHandler()
    {
    }

    public static ChatContentHandler getInstance()
    {
        return INSTANCE;
    }
}
