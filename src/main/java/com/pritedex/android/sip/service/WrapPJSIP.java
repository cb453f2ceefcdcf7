/*
 * Synchronized facade over the native PJSIP calls: each method passes its arguments to a static
 * PJSIP method and returns its result. Every method except the two ring hooks, the orientation
 * notice and the stack check is synchronized on the instance, so those native calls never overlap
 * through one wrapper. The two call-creation methods first reject an empty callee name or a SIP
 * stack that is not yet created, returning -1. The ring hooks make the same stack check, log a
 * warning on failure, and otherwise pass the ring event to PBXService.
 */
package com.pritedex.android.sip.service;

import android.text.TextUtils;
import android.view.Surface;

import com.pritedex.android.log.MarketLog;

public class WrapPJSIP  {
	protected synchronized int PJSIP_make_call_with_header(String to_name,
			String to_host, String from_name, int acc_id, String callIdHeaderName,
			String callIdHeaderValue) {
		// TextUtils.isEmpty is true for both null and "", so either one fails with -1 before the
		// stack state is read.
		if (TextUtils.isEmpty(to_name))
			return -1;
		// A failed stack check is logged as a warning and reported with the same -1 as a bad name,
		// so callers cannot tell the two apart.
		if (!isSipStackCreated()) {
			MarketLog.w("[PRITEDEX]WrapPJSIP",
					"PJSIP_make_call: Failed! SIP Stack is not loaded yet.");
			return -1;
		}
		// Same checks as PJSIP_make_call. The extra pair is handed through to the native side
		// unchanged as a header name and value.
		return PJSIP.makecallwithheader(to_name, to_host, from_name, acc_id, callIdHeaderName,
				callIdHeaderValue);
	
	}
	protected synchronized int PJSIP_make_call(String to_name,
			String to_host, String from_name, int acc_id) {
		if (TextUtils.isEmpty(to_name))
			return -1;
		if (!isSipStackCreated()) {
			MarketLog.w("[PRITEDEX]WrapPJSIP",
					"PJSIP_make_call: Failed! SIP Stack is not loaded yet.");
			return -1;
		}
		return PJSIP.makecall(to_name, to_host, from_name, acc_id);
	}

	protected synchronized int PJSIP_hold(int callId) {
		return PJSIP.hold(callId);
	}

	protected synchronized int PJSIP_unhold(int callId) {
		return PJSIP.unhold(callId);
	}

	protected synchronized int PJSIP_reject_call(int callId) {
		// Rejecting uses the same native hangcall as PJSIP_hang_call, so the two calls differ only
		// in their names here.
		return PJSIP.hangcall(callId);
	}

	protected synchronized int PJSIP_hang_call(int callId) {
		return PJSIP.hangcall(callId);
	}

	protected synchronized int PJSIP_hang_call_with_head(int callId, int status_code, String name,
			String value) {
		return PJSIP.hangcallwithheader(callId, status_code, name, value);
	}

	protected synchronized int PJSIP_answer_call(int callId, int status_code, int videoType) {
		return PJSIP.answercall(callId, status_code, videoType);
	}

	protected synchronized int PJSIP_dial_dtmf(int callId, String digits) {
		return PJSIP.dialdtmf(callId, digits);
	}

	protected synchronized int PJSIP_transfer_call(int callId, String toUri, String customDisplayName) {
		return PJSIP.transferCall(callId, toUri, customDisplayName);
	}

	protected synchronized String PJSIP_getnotify() {
		// The native result is turned into text with String.valueOf before it is returned.
		return String.valueOf(PJSIP.getnotify());
	}

	protected synchronized int PJSIP_send_message(String To, String From, String type,
			String message) {
		return PJSIP.sendmessage(To, From, type, message);
	}

	protected synchronized int PJSIP_set_incoming_video_renderer(Surface video_render) {
		PJSIP.setIncomingVideoRenderer(video_render);
		// Returns 0 whatever the native call did.
		return 0;
	}

	protected synchronized void PJSIP_start_send_video(int callId) {
		PJSIP.startSendVideo(callId);
	}

	protected synchronized void PJSIP_start_send_key_frame(int callId) {
		PJSIP.startSendKeyFrame(callId);
	}

	protected synchronized void PJSIP_stop_send_video(int callId) {
		PJSIP.stopSendVideo(callId);
	}

	protected synchronized void PJSIP_video_support_p2p(int callId) {
		PJSIP.videoSupportP2P(callId);
	}

	protected synchronized void PJSIP_video_set_settings(int bitRate, int width, int height,
			int fps) {
		PJSIP.videoSetSettings(bitRate, width, height, fps);
	}

	protected synchronized int PJSIP_get_video_stream_height() {
		return PJSIP.getVideoStreamHeight();
	}

	protected synchronized int PJSIP_get_video_stream_width() {
		return PJSIP.getVideoStreamWidth();
	}

	protected synchronized int PJSIP_adjust_speaker_level(int adjustValue) {
		return PJSIP.adjustspeakerlevel(adjustValue);
	}

	protected synchronized int PJSIP_adjust_mic_level(int adjustValue) {
		return PJSIP.adjustmiclevel(adjustValue);
	}

	protected synchronized int PJSIP_switch_camera(int callId, int camIdx) {
		return PJSIP.switchCamera(callId, camIdx);
	}

	protected synchronized void PJSIP_rotate_video_window(int angle) {
		PJSIP.rotateVideoWindow(angle);
	}

	protected synchronized void PJSIP_position_video_window(int pos_x, int pos_y) {
		PJSIP.positionVideoWindow(pos_x, pos_y);
	}

	protected synchronized void PJSIP_set_camera_rotation(int rotation) {
		PJSIP.setCameraRotation(rotation);
	}

	protected synchronized void PJSIP_set_open_gl_rotation(long rotation) {
		PJSIP.setOpenGlRotation(rotation);
	}

	protected synchronized void PJSIP_set_open_gl_translation(float translation_x,
			float translation_y, float translation_z) {
		PJSIP.setOpenGlTranslation(translation_x, translation_y, translation_z);
	}

	protected synchronized void PJSIP_start_share_desktop() {
		PJSIP.startDesktopShare();
	}

	protected synchronized void PJSIP_stop_share_desktop() {
		PJSIP.stopDesktopShare();
	}
	
	protected synchronized double PJSIP_getLastCallAudioPacketLossRate() {
		return PJSIP.getLastCallAudioPacketLossRate();
	}

	protected synchronized void PJSIP_send_user_data(int callId, int cmdType, int width, int height, String path) {
		PJSIP.sendUserData(callId, cmdType, width, height, path);
	}

	protected synchronized void PJSIP_send_info_xml_request(int callId, String xmlRequest) {
		PJSIP.sendInfoXmlRequest(callId, xmlRequest);
	}
	
	/**
	 * Not synchronized, so a ring event does not wait behind a wrapper call that holds the lock.
	 */
	protected void PJSIP_pjsip_ring_start() {
		MarketLog.i("[PRITEDEX]WrapPJSIP", "RING START");
		if (!isSipStackCreated()) {
			MarketLog.w("[PRITEDEX]WrapPJSIP",
					"PJSIP_pjsip_ring_start: Failed! SIP Stack is not loaded yet.");
			return;
		}
		// Ring start calls startStopRingDelay, and ring stop below calls removeDelayRingStop, so
		// the two native events pair up on PBXService.
		PBXService.getInstance().startStopRingDelay();
	}

	protected void PJSIP_pjsip_ring_stop() {
		MarketLog.i("[PRITEDEX]WrapPJSIP", "RING STOP");
		if (!isSipStackCreated()) {
			MarketLog.w("[PRITEDEX]WrapPJSIP",
					"PJSIP_pjsip_ring_stop: Failed! SIP Stack is not loaded yet.");
			return;
		}
		PBXService.getInstance().removeDelayRingStop();
	}
	
	/**
	 * Not synchronized, and logged at warning level with the call id and orientation before being
	 * passed on.
	 */
	protected void PJSIP_notify_screen_orientation_changed(int callId, int orientation) {
		MarketLog.w("[PRITEDEX]WrapPJSIP", "PJSIP_notify_screen_orientation_changed, callid = " + callId + ", orientation = " + orientation);
		PJSIP.notifyScreenOrientationChanged(callId, orientation);
	}
	
	/**
	 * Reads the created flag from PBXService's current state on every call, so each check sees the
	 * latest state.
	 */
	protected boolean isSipStackCreated() {
		return PBXService.getInstance().getState().isSipStackCreated();
	}
}
