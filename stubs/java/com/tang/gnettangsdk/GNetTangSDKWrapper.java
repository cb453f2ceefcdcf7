// Stand-in for the call SDK's native service wrapper (not served; the real one loads the engine's
// .so files). It only reports a version.
package com.tang.gnettangsdk;

public final class GNetTangSDKWrapper {
    private static final Service SERVICE = new Service();

    private GNetTangSDKWrapper() {
    }

    public static Service getGNetTangService() {
        return SERVICE;
    }

    public static final class Service {
        public String getGNetTangVersion() {
            return "stand-in";
        }
    }
}
