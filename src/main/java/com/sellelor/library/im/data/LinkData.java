/*
 * Carries a shared link's URL, description, thumbnail and title as a chat message. It picks the
 * send or receive layout by isFromMe and exposes linkUrl as the content URL.
 */
package com.sellelor.library.im.data;

import com.sellelor.library.im.ImResources;

/**
 * 链接分享
 *
 */
public class LinkData extends BaseData {

    public String linkUrl;
    public String linkDesc;
    public String linkThumb;
    public String linkTitle;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? ImResources.layout.im_chat_linkshare_send_item : ImResources.layout.im_chat_linkshare_receive_item;
    }

    @Override
    public String getDataContentUrl() {
        return linkUrl;
    }

    @Override
    public boolean isSupportLongClickMenu(int operate) {
        // Operation code 2 is enabled here; every other code falls back to the base class answer.
        boolean result;
        switch (operate) {
            case 2:
                result = true;
                break;
            default:
                result = super.isSupportLongClickMenu(operate);
                break;
        }
        return result;
    }
}
