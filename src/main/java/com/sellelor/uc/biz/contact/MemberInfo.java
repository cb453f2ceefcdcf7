package com.sellelor.uc.biz.contact;

import java.io.Serializable;

/**
 * A member of a discussion or group, with the member's own settings for that group (rule,
 * reminder, do-not-disturb, top), as the group APIs return it.
 */
public class MemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int userId;
    public int joinTime;
    /** 0: in the group; 1: left. */
    public int joinState;
    public int rule;
    public int remindTime;
    public int disturb;
    public int top;
    public int remind;
    public int displayScope;
    /** 0: normal; 1: disabled. */
    public int memberStatus;
    /** 1 for the group's admin. */
    public int adminFlag;
    /** 2 for a member that joined through a tag. */
    public int memberType;
    public String name;
    public String office;
    public String email;
    public String avatarUrl;
    public String deptName;
    /** A placeholder cell of a member grid (add, delete, show all), not a member. */
    public boolean isEmpty;

    public MemberInfo() {
    }

    public MemberInfo(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    @Override
    public String toString() {
        return "MemberInfo{userId=" + userId + ", joinState=" + joinState + ", memberStatus=" + memberStatus + "}";
    }
}
