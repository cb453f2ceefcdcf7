/*
 * Holds one received push message as raw bytes, a length and a type string, and classifies it by
 * matching the type, ignoring case, against fixed codes.
 */
package com.sellelor.uc.mq;

public class MessageRecv {
	public static final String RECV_TYPE_500 = "500";
	public static final String RECV_TYPE_401 = "401";
	public static final String RECV_TYPE_430 = "430";
	public static final String RECV_TYPE_431 = "431";
	public static final String RECV_TYPE_ERROR = "error";
	public static final String RECV_TYPE_NOOP = "noop";
	public static final String RECV_TYPE_FORCECLOSE = "force_close";
	public static final String RECV_TYPE_CONFLICT = "conflict";

    public byte[] body;
    public int length;
    public String type;

    public MessageRecv() {
    }
    
    public MessageRecv(byte[] body, int length, String type){
    	this.body = body;
    	this.length = length;
    	this.type = type;
    }
    
    public boolean isErrorMsg() {
		// Error covers "error", force_close, 401, 430 and 431; "500" and "conflict" are not
		// counted, and a null type yields false.
		return RECV_TYPE_ERROR.equalsIgnoreCase(type) || RECV_TYPE_401.equalsIgnoreCase(type)
				|| RECV_TYPE_430.equalsIgnoreCase(type) || RECV_TYPE_431.equalsIgnoreCase(type)
				|| RECV_TYPE_FORCECLOSE.equalsIgnoreCase(type);
	}
	
	public boolean isNoopMsg() {
		return RECV_TYPE_NOOP.equalsIgnoreCase(type);
	}
}
