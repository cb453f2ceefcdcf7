package com.sellelor.uc.biz.contact;

import com.sellelor.uc.thrift.InputType;

import java.io.Serializable;

/**
 * One field of a user's card (mobile, email, office, ...), as the server sends it in "user_tags"
 * and as the "complete your info" push asks for it.
 */
public class CustomTag implements Serializable, Comparable<CustomTag> {
    private static final long serialVersionUID = 1L;

    /** state (a push's InfoCell) or tagFlag (the server's "tag_flag") of a tag the user must fill in. */
    public static final int STATE_REQUIRED = 1;

    public int tagId;
    /** Code of the field, e.g. "tag_u_mobile" (server "tag_code"). */
    public String code;
    public String tagName;
    public String tagValue;
    public int tagScope;
    public int tagType;
    public int tagFlag;
    public int tagOrder;
    public int tagValueLength;
    /** 1 when the user may edit the field. */
    public int isEdit;
    public boolean dialoutAble;
    public InputType inputType;
    public int state;
    public int userId;

    public boolean isEditable() {
        return isEdit == 1;
    }

    public boolean isRequired() {
        return state == STATE_REQUIRED || tagFlag == STATE_REQUIRED;
    }

    /** Tags sort by their order on the card. */
    @Override
    public int compareTo(CustomTag another) {
        if (another == null) {
            return -1;
        }
        return tagOrder < another.tagOrder ? -1 : (tagOrder == another.tagOrder ? 0 : 1);
    }

    @Override
    public String toString() {
        return "CustomTag{tagId=" + tagId + ", code=" + code + ", tagName=" + tagName + ", userId=" + userId + "}";
    }
}
