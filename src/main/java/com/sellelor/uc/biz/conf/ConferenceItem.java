package com.sellelor.uc.biz.conf;

import java.io.Serializable;

/**
 * A notice of the meeting-room manager: a booking of a room for a conference, with its state
 * (status 2: cancelled), kind (type 3: released) and whether the user has read it.
 */
public class ConferenceItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public long roomId;
    public long eventId;
    public String roomName;
    public String title;
    /** Who booked the room. */
    public String userName;
    /** Seconds. */
    public long startTime;
    public long endTime;
    public int status;
    public int type;
    /** 0 unread, 1 read. */
    public int readState;

    @Override
    public String toString() {
        return "ConferenceItem [id=" + id + ", roomId=" + roomId + ", eventId=" + eventId + ", status=" + status
                + ", type=" + type + ", readState=" + readState + "]";
    }
}
