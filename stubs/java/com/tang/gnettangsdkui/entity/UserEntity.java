// Stand-in for the call SDK (not served): a call participant.
package com.tang.gnettangsdkui.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String bindPhoneNumber;
    private PhoneNumberType phoneNumberType = PhoneNumberType.PhoneNumber;
    private UserType userType = UserType.Recipient;
    private String userName;
    private transient Bitmap avatar;
    private UserStatus userStatus = UserStatus.UserStatus_NotJoined;

    public UserEntity() {
    }

    public UserEntity(String userId, String bindPhoneNumber, PhoneNumberType phoneNumberType, UserType userType,
                      String userName, Bitmap avatar, UserStatus userStatus) {
        this.userId = userId;
        this.bindPhoneNumber = bindPhoneNumber;
        this.phoneNumberType = phoneNumberType;
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getBindPhoneNumber() { return bindPhoneNumber; }
    public void setBindPhoneNumber(String bindPhoneNumber) { this.bindPhoneNumber = bindPhoneNumber; }
    public PhoneNumberType getPhoneNumberType() { return phoneNumberType; }
    public void setPhoneNumberType(PhoneNumberType phoneNumberType) { this.phoneNumberType = phoneNumberType; }
    public UserType getUserType() { return userType; }
    public void setUserType(UserType userType) { this.userType = userType; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public Bitmap getAvatar() { return avatar; }
    public void setAvatar(Bitmap avatar) { this.avatar = avatar; }
    public UserStatus getUserStatus() { return userStatus; }
    public void setUserStatus(UserStatus userStatus) { this.userStatus = userStatus; }
}
