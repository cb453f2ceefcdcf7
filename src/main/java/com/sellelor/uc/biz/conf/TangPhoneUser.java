/*
 * Holds a phone user's ids, role, bind and mute bytes, two state bytes, a pstnTalking byte, name
 * and number in public fields. The two key builders prefix either the phone number or the phone
 * user id with "3#". Because of this, one user can yield two different keys depending on which
 * identifier the caller uses.
 */
package com.sellelor.uc.biz.conf;

/**
 * 电话红人类，包含登录和未登录两种状态
 * 
 */
public class TangPhoneUser {
    public int phoneUserId;
    public int dataUserId;
    public byte roleType;
    public byte bind;
    public byte mute;
    public byte phoneUserState;
    public byte dataUserState;
    public byte pstnTalking;
    public String phoneUserName;
    public String phoneNum;

    /**
     * Takes every field in declaration order.
     */
    public TangPhoneUser(int phoneUserId, int dataUserId, byte roleType, byte bind, byte mute,byte phoneUserState,byte dataUserState,byte pstnTalking,
            String phoneUserName, String phoneNum) {
        this.phoneUserId = phoneUserId;
        this.dataUserId = dataUserId;
        this.roleType = roleType;
        this.bind = bind;
        this.mute = mute;
        this.phoneUserState = phoneUserState;
        this.dataUserState = dataUserState;
        this.pstnTalking = pstnTalking;
        this.phoneUserName = phoneUserName;
        this.phoneNum = phoneNum;
    }

    public TangPhoneUser() {

    }

    public String getKeyByPhoneNumber() {
        // A null phoneNum yields "3#null" through string concatenation.
        return "3#" + this.phoneNum;
    }

    public String getKeyByPhoneId() {
        return "3#" + this.phoneUserId;
    }

    /**
     * Prints the ids, role, bind and mute plus the name and number. It leaves out phoneUserState,
     * dataUserState and pstnTalking.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TangPhoneUser->");
        stringBuilder.append(" phoneUserId : ");
        stringBuilder.append(this.phoneUserId);
        stringBuilder.append(" dataUserId : ");
        stringBuilder.append(this.dataUserId);
        stringBuilder.append(" roleType : ");
        stringBuilder.append(this.roleType);
        stringBuilder.append(" bind : ");
        stringBuilder.append(this.bind);
        stringBuilder.append("  mute : ");
        stringBuilder.append(this.mute);

        stringBuilder.append(" phoneUserName : ");
        stringBuilder.append(this.phoneUserName==null?"null":this.phoneUserName).
            append(" phoneNum : ").
            append(this.phoneNum==null?"null":this.phoneNum);

        return stringBuilder.toString();
    }

}
