package com.sellelor.library.im.dyemoji;

public class DyEmojiPageInfo {

    /**
     * Combined as pageIndex * 8 + position to index into group.items.
     */
    public int pageIndex;

    public int pageSize;

    public DyEmojiGroup group;

}
