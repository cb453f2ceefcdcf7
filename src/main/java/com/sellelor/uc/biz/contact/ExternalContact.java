package com.sellelor.uc.biz.contact;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An attendee outside the organization, typed in by hand: an email address (type 2) or a phone
 * number (type 3), as a conference participant's partType.
 */
public class ExternalContact implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final byte TYPE_EMAIL = 2;
    public static final byte TYPE_PHONE = 3;

    private byte type;
    private String value;

    public ExternalContact(byte type, String value) {
        this.type = type;
        this.value = value;
    }

    public byte getType() {
        return type;
    }

    /** The email address or number. */
    public String getValue() {
        return value;
    }

    public String getDisplayName() {
        return value;
    }

    public String getEmail() {
        return type == TYPE_EMAIL ? value : null;
    }

    public String getPhoneNumber() {
        return type == TYPE_PHONE ? value : null;
    }

    /** Same kind and same value (an email compared without case). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExternalContact)) {
            return false;
        }
        ExternalContact other = (ExternalContact) o;
        if (type != other.type) {
            return false;
        }
        if (type == TYPE_EMAIL && value != null) {
            return value.equalsIgnoreCase(other.value);
        }
        return TextUtils.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        String key = value == null ? "" : (type == TYPE_EMAIL ? value.toLowerCase() : value);
        return type * 31 + key.hashCode();
    }

    @Override
    public String toString() {
        return "ExternalContact{type=" + type + ", value=" + value + "}";
    }
}
