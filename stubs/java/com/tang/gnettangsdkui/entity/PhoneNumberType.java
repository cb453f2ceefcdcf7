// Stand-in for the call SDK (not served): kind of a user's bound number.
package com.tang.gnettangsdkui.entity;

public enum PhoneNumberType {
    PhoneNumber, PBX
}
