// Stand-in for the call SDK (not served): state of the SDK's call.
package com.tang.gnettangsdkui.entity;

public enum CallState {
    CallState_Idle, CallState_Init, CallState_Calling, CallState_Ended
}
