// Stand-in for the call SDK (not served): one row of the call's participant list.
package com.tang.gnettangsdkui.entity;

public class UserListItemData {
    private final UserEntity userEntity;

    public UserListItemData(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public String getUserID() {
        return userEntity == null ? null : userEntity.getUserId();
    }

    public UserStatus getUserStatus() {
        return userEntity == null ? UserStatus.UserStatus_NotJoined : userEntity.getUserStatus();
    }
}
