package com.sellelor.uc.biz.conf;

import java.io.Serializable;

/**
 * A row of the busy/free view: an attendee (itemType 1) or a room (itemType 2), or one busy time
 * of it (startTime/endTime, seconds) as the busy-state query returns it.
 */
public class ConfItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_USER = 1;
    public static final int TYPE_ROOM = 2;

    /** User id or room id. */
    public long itemId;
    public int itemType = TYPE_USER;
    public String name;
    /** The row of the conference's owner. */
    public boolean isOwner;
    public long startTime;
    public long endTime;
    /** Host and creator of the booking a busy time stands for. */
    public long hostId;
    public long creatorId;

    @Override
    public String toString() {
        return "ConfItem [itemId=" + itemId + ", itemType=" + itemType + ", name=" + name + ", startTime=" + startTime
                + ", endTime=" + endTime + "]";
    }
}
