// Stand-in for the call SDK (not served): kind of client of a participant.
package com.tang.gnettangsdkui.entity;

public enum ClientType {
    ClientType_Mobile, ClientType_PC, ClientType_Phone
}
