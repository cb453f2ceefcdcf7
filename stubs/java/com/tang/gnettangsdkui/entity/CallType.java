// Stand-in for the call SDK (not served): kind of call.
package com.tang.gnettangsdkui.entity;

public enum CallType {
    CallType_Audio(1), CallType_Video(2);

    private final int value;

    CallType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
