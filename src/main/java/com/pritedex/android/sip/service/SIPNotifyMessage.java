/*
 * String and int constants for SIP notification event names, call-state and two-call status words,
 * SIP response codes, message-send results and screen orientation values.
 */
package com.pritedex.android.sip.service;

public class SIPNotifyMessage {
	
	/**
	 * Event-type names, each spelled as an on-callback name such as "onCallState".
	 */
	public static final String ON_REGISTER_STATUS = "onRegisterStatus";
	public static final String STATE_ON_INCOMING_CALL = "onIncomingCall";
	public static final String STATE_ON_MESSAGE = "onMessage";
	public static final String STATE_SEND_MESSAGE = "onMessageStatus";
	public static final String CALL_STATE_ON_CALL_STATE = "onCallState";
	public static final String ON_USER_DATA = "onUserData";
	public static final String ON_SCREEN_ORIENTATION = "onScreenOrientation";
	
	/**
	 * Lower-case call-state words, one per stage from incoming or outgoing through confirmed to
	 * disconnected.
	 */
	public static final String CALL_STATE_INCOMING = "incoming";
	public static final String CALL_STATE_INIT = "init";
	public static final String CALL_STATE_OUTGOING = "outgoing";
	public static final String CALL_STATE_EARLY = "early";
	public static final String CALL_STATE_CONNECTING = "connecting";
	public static final String CALL_STATE_CONFIRMED = "confirmed";
	public static final String CALL_STATE_DISCONNECTED = "disconnected";
	public static final String CALL_STATE_INFO = "info";
	
	public static final String TWO_CALL_STATUS_CALLING = "calling";
	public static final String TWO_CALL_STATUS_RINGING = "ringing";
	public static final String TWO_CALL_STATUS_ANSWERED = "answered";
	public static final String TWO_CALL_STATUS_BRIDGED = "bridged";
	public static final String TWO_CALL_STATUS_HANGUP = "hangup";
	public static final String TWO_CALL_STATUS_EARLY = "early";
	
	/**
	 * The text "200", matching the int value of DISCONNECTED_NORMAL.
	 */
	public static final String EVENT_NORMAL = "200";
	
	/**
	 * The numbers are standard SIP response status codes.
	 */
	public static final int REGISTER_ERROR_CODE_401 = 401;
	public static final int REGISTER_ERROR_CODE_503 = 503;
	public static final int REGISTER_ERROR_CODE_408 = 408;
	
	/**
	 * Disconnect reasons keyed by SIP status code; DISCONNECTED_NORMAL is 200 and the rest are
	 * failure or termination codes.
	 */
	public static final int DISCONNECTED_NORMAL = 200;
	public static final int DISCONNECTED_CLOSE_VOIP = 606;
	public static final int DISCONNECTED_DECLINE = 603;
	public static final int DISCONNECTED_BUSY = 486;
	public static final int DISCONNECTED_NOT_FOUND = 404;
	public static final int DISCONNECTED_SESSION_NOT_FOUND = 410;
	public static final int DISCONNECTED_TEMPORARILY_UNAVAILABLE = 480;
	public static final int DISCONNECTED_REQUEST_TERMINATE = 487;
	
	/**
	 * Shares the value 603 with DISCONNECTED_DECLINE, so the two cannot be told apart by number.
	 */
	public static final int CALL_RESULT_CODE_END_REJECT_BY_PARTY = 603;
	public static final int MESSAGE_SEND_SUCCESS = 1;
	public static final int MESSAGE_SEND_FAILED = 0;

	/**
	 * Each orientation has an int form (0 or 1) and a string form.
	 */
	public static final int ORIENTATION_PORTRAIT =  0;
	public static final int ORIENTATION_LANDSCAPE = 1;
	public static final String ORIENTATION_PORTRAIT_STR = "portrait";
	public static final String ORIENTATION_LANDSCAPE_STR = "landscape";

}
