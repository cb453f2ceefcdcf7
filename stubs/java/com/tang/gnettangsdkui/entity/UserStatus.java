// Stand-in for the call SDK (not served): a participant's state in a call.
package com.tang.gnettangsdkui.entity;

public enum UserStatus {
    UserStatus_NotJoined, UserStatus_Calling, UserStatus_Joined, UserStatus_Left
}
