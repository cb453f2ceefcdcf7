// Stand-in for the box remote-control SDK (com.sellelor.sdk.control, QSRemoteControl), which cannot be had:
// the entry point; one SDK object for the app.
package com.sellelor.sdk.control.sdk;

public class QSRemoteControlCreator {
    private static final QSRemoteControlSDK SDK = new QSRemoteControlSDK();

    public static QSRemoteControlSDK getRemoteControlSDK() {
        return SDK;
    }
}
