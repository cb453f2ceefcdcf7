/*
 * Pairs a codec name with a priority; the no-argument constructor leaves codec null and priority
 * 0.
 */
package com.pritedex.android.user;

public class SipCodec {
	public String codec;
	public int priority;

	public SipCodec() {

	}

	public SipCodec(String codec, int priority) {
		this.codec = codec;
		this.priority = priority;
	}
}
