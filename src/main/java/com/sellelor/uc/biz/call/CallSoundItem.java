package com.sellelor.uc.biz.call;

import java.io.Serializable;

/**
 * One recording of a PBX call, copied from the SDK's record list (field names as the SDK
 * sends them).
 */
public class CallSoundItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String insert_time;
    public String uri;
    /** Length of the recording, in seconds. */
    public String record_ms;
    public String uuid;
    public String answer_time;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CallSoundItem)) {
            return false;
        }
        CallSoundItem other = (CallSoundItem) o;
        return uuid != null ? uuid.equals(other.uuid) : (other.uuid == null && uri != null && uri.equals(other.uri));
    }

    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : (uri != null ? uri.hashCode() : 0);
    }
}
