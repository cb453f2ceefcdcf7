/*
 * Holds media and registration settings: video flags kept as strings, a codec list, and a list of
 * transport types, each pairing a register type with a priority also kept as a string.
 */
package com.pritedex.android.user;

import java.util.List;

public class SipSettings {
	public String hasvideo;
	public VideoSetting video;
	public List<SipCodec> codecs;

	public List<TransportType> app_register_types;
	public String p2pvideo;
	
	public static class TransportType {
		public String priority;
		public String register_type;
	}
}
