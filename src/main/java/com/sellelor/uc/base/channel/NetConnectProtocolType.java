/*
 * Maps int protocol codes 0 to 3 onto TCP, UDP, HTTP and HTTPS, and getValue gives the code back.
 * valueOf(int) returns HTTP for any other value, e.g. -1 or 4.
 */
package com.sellelor.uc.base.channel;

enum NetConnectProtocolType {
    TCP(0),

    UDP(1),

    HTTP(2),

    HTTPS(3);

    // ordinal of this enumeration's corresponding ProtocolType;
    private final int type;

    NetConnectProtocolType(int type) {
        this.type = type;
    }
    
    public int getValue(){
        return type;
    }

    public static NetConnectProtocolType valueOf(int value) {
        switch (value) {
            case 0:
                return TCP;
            case 1:
                return UDP;
            case 2:
                return HTTP;
            case 3:
                return HTTPS;
        }
        return HTTP;
    }
}
