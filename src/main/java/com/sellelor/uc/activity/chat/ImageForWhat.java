package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.os.Bundle;

import com.sellelor.uc.base.log.LogUtil;

import java.io.Serializable;
import java.util.List;

/**
 * What the picked images or videos are for, passed to the album screens as
 * "extra_image_for_what": they hand the selection to forwardToChat when the user is done.
 */
public class ImageForWhat implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The selection is sent to a chat. */
    public static final int FOR_CHAT = 1;
    /** The selection goes back to the screen that asked for it. */
    public static final int FOR_RESULT = 2;

    public int forWhat;
    /** Whether more than one item may be picked. */
    public boolean allowMultiple = true;

    public ImageForWhat() {
        this(FOR_RESULT);
    }

    public ImageForWhat(int forWhat) {
        this.forWhat = forWhat;
    }

    /**
     * Handles the picked items (MediaInfo or MediaContent, as the picker has them); session holds
     * the extras of the screen that opened the picker.
     */
    public <T> void forwardToChat(Context context, Bundle session, List<T> items) {
        LogUtil.w("ImageForWhat", "forwardToChat->not handled for %d items", items == null ? 0 : items.size());
    }
}
