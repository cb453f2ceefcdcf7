package com.sellelor.uc.mq.content;

/**
 * Codec of calendar messages (AppCalendar): the body field is the content.
 */
public class CalendarContentHandler extends BodyFieldCodec
{
    private static final CalendarContentHandler INSTANCE = new CalendarContentHandler();

    private CalendarContentHandler()
    {
    }

    public static CalendarContentHandler getInstance()
    {
        return INSTANCE;
    }
}
