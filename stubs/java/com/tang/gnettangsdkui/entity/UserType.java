// Stand-in for the call SDK (not served): who started the call.
package com.tang.gnettangsdkui.entity;

public enum UserType {
    Originator, Recipient
}
