// Stand-in for the meeting SDK's entry point (not served; the real one drives a native media
// engine). It keeps the settings it is given and "joins" a conference by answering the callback,
// so that the app's join path runs without the engine.
package com.cydelix.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TangInterface {
    public enum Environment { ONLINE, OFFLINE }
    public enum ProductType { Meeting }
    public enum MeetingMinimze { YES, NO }
    public enum Language { CHINESE, ENGLISH }
    public enum InvitationType { GNET_ADDRESS_BOOK, NONE }

    /** Error code of a join without a conference id. */
    public static final int ERROR_INVALID_PARAM = -2;

    private static Environment environment = Environment.OFFLINE;
    private static boolean casOnline;
    private static String logPath;
    private static Language language = Language.CHINESE;
    private static MeetingMinimze minimize = MeetingMinimze.NO;
    private static ConferenceReq joined;

    private TangInterface() {
    }

    public static void initEnvironment(Environment env) {
        environment = env;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    public static void initCasServer(boolean online, ProductType type) {
        casOnline = online;
    }

    public static void setLogPath(Context context, String path) {
        logPath = path;
    }

    public static void initLanguage(Context context, Language lang) {
        language = lang;
    }

    public static void showMinimzeFucBtn(MeetingMinimze value) {
        minimize = value;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static String getGnetTangVersion() {
        return "stand-in";
    }

    /** True while a joined conference runs; the stand-in has no conference screen, so it ends at once. */
    public static boolean isConferenceCreated() {
        return false;
    }

    /** The request of the conference last joined, or null. */
    public static ConferenceReq joinedConference() {
        return joined;
    }

    public static void joinConference(Context context, ConferenceReq req, final TangCallback<String> callback) {
        final BaseResp<String> resp;
        if (req == null || TextUtils.isEmpty(req.getConferenceId())) {
            resp = new BaseResp<String>(false, ERROR_INVALID_PARAM, "", null);
        } else {
            resp = new BaseResp<String>(true, 0, "", req.getConferenceId());
            joined = req;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(resp);
            }
        });
    }
}
