package com.sellelor.uc.biz.conf;

import java.io.Serializable;

/**
 * Result of asking the server to call the user's phone into a conference ("call me"): the called
 * party, its state, and the call's sequence.
 */
public class ConfCallOutResultInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** "1" host, "0" attendee. */
    public String role;
    public String phonenum;
    /** State of the called party. */
    public int statusReslut;
    public String partyId;
    public int userId;
    /** State of the request. */
    public int status;
    public String callSeq;
    /** How many times the user may still join, when the server limits it. */
    public String joinLimit;

    @Override
    public String toString() {
        return "ConfCallOutResultInfo [role=" + role + ", partyId=" + partyId + ", userId=" + userId
                + ", status=" + status + ", statusReslut=" + statusReslut + ", callSeq=" + callSeq + "]";
    }
}
