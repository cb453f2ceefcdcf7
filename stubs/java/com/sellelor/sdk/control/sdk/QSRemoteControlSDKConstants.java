// Stand-in for the box remote-control SDK (com.sellelor.sdk.control, QSRemoteControl), which cannot be had:
// its settings.
package com.sellelor.sdk.control.sdk;

public class QSRemoteControlSDKConstants {
    public enum Environment {
        ENV_ONLINE, ENV_TEST
    }

    public enum Language {
        CHINESE, ENGLISH
    }
}
