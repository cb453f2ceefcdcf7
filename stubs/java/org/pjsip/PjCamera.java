/*
 * Stand-in for the PJSIP video capture class (camera and screen share of the PJSIP Android video
 * build), which can't be had. The SDK is built without video (Build.VIDEO_OPEN = false), so this
 * only keeps what it is told: the local preview view, the orientation and the screen-share flag.
 */
package org.pjsip;

import android.app.Activity;
import android.view.SurfaceView;

public class PjCamera {
    private static SurfaceView localSurfaceView;
    private static int screenOrientation;
    private static int screenRotation;
    private static boolean inScreenShare;

    public static void setLocalSurfaceView(SurfaceView view) {
        localSurfaceView = view;
    }

    public static void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public static void setScreenRotation(int rotation) {
        screenRotation = rotation;
    }

    public static boolean isInScreenShare() {
        return inScreenShare;
    }

    public static void startScreenShare(Activity activity) {
        inScreenShare = true;
    }

    public static void stopScreenShare() {
        inScreenShare = false;
    }
}
