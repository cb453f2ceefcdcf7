package com.sellelor.library.im.config;

/**
 * 聊天UI配置: what the message rows show.
 */
public class ChatUIConfig {
    /** show the sender name above received messages */
    private boolean showFrom = true;
    /** show the unread count of own messages */
    private boolean showUnread = true;
    /** a one-to-one chat (no sender names needed) */
    private boolean singleSession = false;
    /** the user may save files to the cloud drive */
    private boolean hasCloudPermission = false;

    public boolean isShowFrom() {
        return showFrom;
    }

    public void setShowFrom(boolean showFrom) {
        this.showFrom = showFrom;
    }

    public boolean isShowUnread() {
        return showUnread;
    }

    public void setShowUnread(boolean showUnread) {
        this.showUnread = showUnread;
    }

    public boolean isSingleSession() {
        return singleSession;
    }

    public void setSingleSession(boolean singleSession) {
        this.singleSession = singleSession;
    }

    public boolean isHasCloudPermission() {
        return hasCloudPermission;
    }

    public void setHasCloudPermission(boolean hasCloudPermission) {
        this.hasCloudPermission = hasCloudPermission;
    }
}
