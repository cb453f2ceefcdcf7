/*
 * Holds one user's ids, domain, role, client type, name, phone number and online flag in public
 * fields, with a toString for diagnostics.
 */
package com.sellelor.uc.biz.conf;

import android.text.TextUtils;

/**
 * 数据的红人类
 * 
 */
public class TangDataUser {
    public int userId;
    public int phoneID;
    public int domain;
    public int role;
    public byte clientType;
    public String userName;
    public String phoneNum;
    public boolean isOnline;

    /**
     * The parameter list puts role before domain, unlike the field order, so positional calls must
     * pass role third and domain fourth.
     */
    public TangDataUser(int userId, int phoneID, int role,int domain ,byte clientType, String userName, String phoneNum,
            boolean isOnline) {
        this.userId = userId;
        this.phoneID = phoneID;
        this.domain = domain;
        this.role = role;
        this.clientType = clientType;
        this.userName = userName;
        this.phoneNum = phoneNum;
        this.isOnline = isOnline;
    }

    public TangDataUser() {

    }

    @Override
    public String toString() {
        // A name or phone number that is null or empty prints as "null", because TextUtils.isEmpty
        // treats both cases the same.
        StringBuilder builder = new StringBuilder();
        builder.append(" userId:").append(this.userId).append(" phoneID:").append(this.phoneID).
                append(" domain:").append(this.domain).
                append(" role:").append(this.role).append(" clientType:")
                .append(this.clientType).append(" userName:").append(TextUtils.isEmpty(this.userName) ? "null" : this.userName)
                .append(" phoneNum:").append(TextUtils.isEmpty(this.phoneNum) ? "null" : this.phoneNum)
                .append(" isOnline:").append(this.isOnline);

        return builder.toString();
    }

}
