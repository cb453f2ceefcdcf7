package com.sellelor.uc.biz.call;

import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.io.Serializable;

/**
 * Who calls whom in a PBX call: the caller (f...) and the callee (t...), carried with the call as
 * its post value (see CallUtil.encodeExtraValue).
 */
public class CallExtraValue implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Party kinds. */
    public static final int TYPE_NUMBER = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_PHONE_CONTACT = 2;

    public int fid;
    public String fUName;
    public int fUType;
    public int tid;
    public String tUName;
    public int tUType;

    public CallExtraValue() {
    }

    public CallExtraValue(int fid, String fUName, int fUType, int tid, String tUName, int tUType) {
        this.fid = fid;
        this.fUName = fUName;
        this.fUType = fUType;
        this.tid = tid;
        this.tUName = tUName;
        this.tUType = tUType;
    }

    /** A user calls another user. */
    public CallExtraValue(Contacter from, Contacter to) {
        this(from.contacterId, from.name, TYPE_USER, to.contacterId, to.name, TYPE_USER);
    }

    /** A user calls a contact of the phone book; its id is made from its number. */
    public CallExtraValue(Contacter from, PhoneContacter to) {
        this(from.contacterId, from.name, TYPE_USER, CallUtil.generateIdByPhoneNumber(to.getPhoneNumber()),
                to.getName(), TYPE_PHONE_CONTACT);
    }

    @Override
    public String toString() {
        return "CallExtraValue{fid=" + fid + ", fUName=" + fUName + ", fUType=" + fUType + ", tid=" + tid
                + ", tUName=" + tUName + ", tUType=" + tUType + "}";
    }
}
