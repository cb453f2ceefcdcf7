// Stand-in for the call SDK (not served): signalling messages the app hands to the SDK.
package com.tang.gnettangsdkui.entity;

public enum MessageType {
    MessageType_Invite, MessageType_Accept, MessageType_Rejected, MessageType_Cancelled
}
