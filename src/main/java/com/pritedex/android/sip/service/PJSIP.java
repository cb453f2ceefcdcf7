/*
 * A static facade over the native pjsua_appJNI bindings for SIP calls, audio, tones, messaging and
 * codecs. Most methods pass their arguments unchanged to the native method of the same name and
 * return its int result. No method checks arguments or translates return codes; callers interpret
 * the native values themselves. The video, camera, OpenGL and desktop-share methods have empty
 * bodies or return 0, so calling them reaches no native code. The class also holds codec names,
 * header names, result codes and shared-library file names as constants.
 */
package com.pritedex.android.sip.service;

import android.view.Surface;

import org.pjsip.pjsua.pjsua_appJNI;

public class PJSIP {

	/**
	 * Codec names as strings; setcodec takes a codec name as a String together with an int order
	 * index.
	 */
	public static class CODEC {
		public static final String OPUS = "OPUS";
		public static final String PCMA = "PCMA";
		public static final String PCMU = "PCMU";
		public static final String SILK16 = "SILK16";
		public static final String SILK = "SILK";
	}

	/**
	 * Invalid Call ID, used for no call
	 */
	public static final int VOIP_INVALID_CALL_ID = -1;

	/**
	 * SIP header name strings; the header-aware call methods below take a header name and value as
	 * separate strings.
	 */
	public static final String X_EASIIO_INFO = "X-Easiio-Info";
	public static final String X_RECORDING = "X-Recording";

	public static final int VIDEO_OPEN = 1;
	public static final int VIDEO_CLOSE = 0;

	public static final long TIME_OUT = 1451404800L;

	public static final int KEEP_ALIVE_TIME_OUT = 300;

	public static final void keepAliveFunction(int timeout) {
		pjsua_appJNI.keepAliveFunction(timeout);
	}

	public static final int setuaversion(String ua) {
		return pjsua_appJNI.setuaversion(ua);
	}

	public static final int adjustspeakerlevel(int level) {
		return pjsua_appJNI.adjustspeakerlevel(level);
	}

	public static final int adjustmiclevel(int level) {
		return pjsua_appJNI.adjustmiclevel(level);
	}

	/**
	 * Hands every account, proxy, STUN and TURN setting to native code in a single call and
	 * returns its int result unchanged.
	 */
	public static final int setupuac(int trace_sip, final String id,
											final String registrar, final String proxy, final String user,
											final int sdp_port, final String username_sip,
											final String password_sip, final String stunserver,
											final String turnserver) {
		return pjsua_appJNI.setupuac(trace_sip, id, registrar, proxy, user, sdp_port, username_sip,
				password_sip, stunserver, turnserver);
	}

	/**
	 * orderIndex is passed through as is; this method does no range check.
	 */
	public static final int setcodec(final String name, final int orderIndex) {
		return pjsua_appJNI.setcodec(name, orderIndex);
	}

	/**
	 * Empty body: the skip level is ignored and nothing reaches native code.
	 */
	public static void setVideoSkipFrames(int videoSkipLevel) {}

	/**
	 * strDest, buddyName, phoneNumber and videoType are passed in the same order to native
	 * makecall.
	 */
	public static final int makecall(final String strDest,
											final String buddyName, final String phoneNumber,
											final int videoType) {
		return pjsua_appJNI.makecall(strDest, buddyName, phoneNumber, videoType);
	}

	/**
	 * callId is the call to answer; VOIP_INVALID_CALL_ID (-1) is not checked for here and goes to
	 * native code unchanged.
	 */
	public static final int answercall(final int callId, final int statusCode, final int videoType) {
		return pjsua_appJNI.answercall(callId, statusCode, videoType);
	}

	public static final int playfile(final String filename) {
		return pjsua_appJNI.playfile(filename);
	}

	public static final int streamfile(final int id,final String filename) {
		return pjsua_appJNI.streamfile(id, filename);
	}

	public static final int playtone(final String tones) {
		return pjsua_appJNI.playtone(tones);
	}

	public static final int destroytoneplayer() {
		return pjsua_appJNI.destroytoneplayer();
	}

	public static final int reinittoneplayer() {
		return pjsua_appJNI.reinittoneplayer();
	}

	public static final int hangcall(final int id) {
		return pjsua_appJNI.hangcall(id);
	}

	public static final int sendmessage(final String destination,
											   final String phoneNumber, final String displayName,
											   final String messageText) {
		return pjsua_appJNI.sendmessage(destination, phoneNumber, displayName, messageText);
	}

	/**
	 * Empty body: the Surface is never handed to native code.
	 */
	public static final void setIncomingVideoRenderer(final Surface id) {}

	public static final void setEchoType(int type) {
		pjsua_appJNI.setEchoType(type);
	}

	public static final int teardownuac() {
		return pjsua_appJNI.teardownuac();
	}

	public static final int unhold(final int id) {
		return pjsua_appJNI.unhold(id);
	}

	public static final int hold(final int id) {
		return pjsua_appJNI.hold(id);
	}

	public static final int dialdtmf(final int id, final String dtmf) {
		return pjsua_appJNI.dialdtmf(id, dtmf);
	}

	/**
	 * Returns the native result as a plain Object with no type check, so callers must cast it.
	 */
	public static final Object getnotify() {
		return pjsua_appJNI.getnotify();
	}

	public static double getLastCallAudioPacketLossRate() {
		return pjsua_appJNI.getLastCallAudioPacketLossRate();
	}

	public static final int resetcodec() {
		return pjsua_appJNI.resetcodec();
	}

	/**
	 * Forwards to the lowercase native transfercall with the argument order unchanged.
	 */
	public static final int transferCall(final int id, final String destCall, String dest) {
		return pjsua_appJNI.transfercall(id, destCall, dest);
	}

	/**
	 * Each of these video-control methods has an empty body and makes no native call.
	 */
	public static final void startSendVideo(final int callId) {}

	public static final void stopSendVideo(final int callId) {}

	public static final void positionVideoWindow(final int id, final int render_id) {}

	public static final void rotateVideoWindow(final int degrees) {}

	public static final void videoSetSettings(final int newType, final int newWidth, final int newHeight,
													 final int newBitrate) {}

	public static final void videoSupportP2P(final int p2pSupport) {}

	/**
	 * Returns 0 for any width and height without calling native code.
	 */
	public static int switchCamera(int width, int height) {
		return 0;
	}

	public static int sendUserData(int callId, int type, int arg1, int arg2, String data) {
		return pjsua_appJNI.sendUserData(callId, type, arg1, arg2, data);
	}

	public static void setCameraRotation(int degrees) {}

	/**
	 * Returns 0 for any input without calling native code.
	 */
	public static int notifyScreenOrientationChanged(int degrees, int isPortrait) {
		return 0;
	}

	public static final void setOpenGlTranslation(float x, float y, float z) {}

	public static final void setOpenGlRotation(float degrees) {}

	public static void startDesktopShare() {}

	public static void stopDesktopShare() {}

	/**
	 * Ends call id with the given code and attaches one extra header, name and value passed
	 * separately.
	 */
	public static int hangcallwithheader(int id, int code, String headerName, String headerValue) {
		return pjsua_appJNI.hangcallwithheader(id, code, headerName, headerValue);
	}

	public static int makecallwithheader(String header, String destUri, String uri, int accountId, String headerName, String headerValue) {
		return pjsua_appJNI.makecallwithheader(header, destUri, uri, accountId, headerName, headerValue);
	}

	public static void startSendKeyFrame(int id) {}

	public static final void sendInfoXmlRequest(int id, String text) {}

	/**
	 * Result constants; no method in this class compares native return values against them.
	 */
	public static final int PJSIP_SUCCESS = 0;
	public static final int PJSIP_FAILED = -1;

	/**
	 * Both stream-size getters return 0 without calling native code.
	 */
	public static int getVideoStreamWidth() {
		return 0;
	}

	public static int getVideoStreamHeight() {
		return 0;
	}

	/**
	 * Native shared-library file names; this class keeps them as constants but does not load them
	 * itself.
	 */
	public static final String sf_AVCODEC_LIB_NAME = "libavcodec-56.so";
	public static final String sf_AVDEVICE_LIB_NAME = "libavdevice-56.so";
	public static final String sf_AVFILTER_LIB_NAME = "libavfilter-5.so";
	public static final String sf_AVFORMAT_LIB_NAME = "libavformat-56.so";
	public static final String sf_AVUTIL_LIB_NAME = "libavutil-54.so";
	public static final String sf_POSTPROC_LIB_NAME = "libpostproc-53.so";
	public static final String sf_SWRESAMPLE_LIB_NAME = "libswresample-1.so";
	public static final String sf_SWSCALE_LIB_NAME = "libswscale-3.so";
	public static final String sf_X264_LIB_NAME = "libx264.so";
	public static final String sf_VPX_LIB_NAME = "libvpx.so";
	public static final String sf_YUV_LIB_NAME = "libyuv.so";
	public static final String sf_PJSIP_LIB_NAME = "libpjsua_app.so";
	public static final String sf_PJSIP_LIB_CRYPTO = "libcrypto.so";
	public static final String sf_PJSIP_LIB_SSL = "libssl.so";
	
}
