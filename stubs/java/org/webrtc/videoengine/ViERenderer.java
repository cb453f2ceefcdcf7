/*
 * Stand-in for the WebRTC video engine's renderer factory (org.webrtc.videoengine), which can't
 * be had. It gives a plain SurfaceView, on which nothing is drawn: there is no video engine.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        return new SurfaceView(context);
    }
}
