package com.sellelor.library.im.config;

/**
 * 功能项配置: which input and media functions the chat screen offers.
 * The host sets the allow* permissions; applyPermissions() (run when the config is handed to the
 * chat screen) turns off the functions they forbid.
 */
public class FuncConfig {
    /** smiley panel */
    public boolean smileyEnabled = true;
    /** the "+" media panel */
    public boolean mediaEnabled = true;
    /** switch between keyboard and the other input panels */
    public boolean keyboardSwitchEnabled = true;
    /** hold-to-talk voice input */
    public boolean voipEnabled = true;
    /** the input area is shown */
    public boolean chatAreaVisible = true;
    /** longest text sent at once, in characters */
    public int maxTextLength = 2000;
    /** the text that starts a mention */
    public String atTag = "@";

    /** media panel items */
    public boolean cloudEnabled = true;
    public boolean albumEnabled = true;
    public boolean imageEnabled = true;
    public boolean cameraEnabled = true;
    public boolean videoEnabled = true;
    public boolean audioCallEnabled = false;
    public boolean confEnabled = false;

    /** the capture menu offers video / image */
    public boolean videoCaptureEnabled = true;
    public boolean imageCaptureEnabled = true;

    /** long-press menu item "save to cloud" */
    public boolean saveToCloudEnabled = true;

    /** sending is allowed at all */
    public boolean allowSend = true;

    /** permissions of the host */
    public boolean allowCapture = true;
    public boolean allowVideo = true;
    public boolean allowSelectFile = true;
    public boolean allowCloud = true;
    public boolean allowSendFile = true;
    public boolean allowCalendar = true;

    /**
     * Turns off the functions the allow* permissions forbid: cloud (panel item and save to cloud),
     * capture (camera and image capture), video (video item and video capture), calendar
     * (conference booking).
     */
    public void applyPermissions() {
        cloudEnabled &= allowCloud;
        saveToCloudEnabled &= allowCloud;
        cameraEnabled &= allowCapture;
        imageCaptureEnabled &= allowCapture;
        videoEnabled &= allowVideo;
        videoCaptureEnabled &= allowVideo;
        confEnabled &= allowCalendar;
    }
}
