package com.sellelor.uc.biz.conf;

import java.io.Serializable;

/**
 * A phone party to be called into a conference: the number, the role ("1" host, "0" attendee)
 * and the user it stands for.
 */
public class PartyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String phone;
    public String role;
    public int userId;

    @Override
    public String toString() {
        return "PartyInfo [phone=" + phone + ", role=" + role + ", userId=" + userId + "]";
    }
}
