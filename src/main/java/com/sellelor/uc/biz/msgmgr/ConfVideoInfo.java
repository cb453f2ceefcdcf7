package com.sellelor.uc.biz.msgmgr;

import java.io.Serializable;

/**
 * 会议录像信息: a recording of a conference (meeting or live recording) as a message carries it:
 * where to download it, its name, thumbnail, length (seconds) and who uploaded it, and the
 * conference it belongs to.
 */
public class ConfVideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String fileName;
    public String thumbUrl;
    public int duration;
    public int operatorId;
    public long eventId;
    public int confId;
    public long startTime;
    /** Link and password to share an encrypted recording with. */
    public String encryptedShareUrl;
    public String sharePassword;

    @Override
    public String toString() {
        return "ConfVideoInfo [fileName=" + fileName + ", eventId=" + eventId + ", confId=" + confId + ", duration="
                + duration + "]";
    }
}
