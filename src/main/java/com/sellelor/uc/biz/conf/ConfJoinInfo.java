/*
 * Plain data holder for the parameters used to join a conference: identity and conference ids
 * first, then conference engine settings such as server addresses and a channel map.
 */
package com.sellelor.uc.biz.conf;

import java.util.List;
import java.util.Map;

public class ConfJoinInfo {
	public String pcode;
	public String pcode1;
	public String pcode2;
	public String userName;
	public String email;
	public int userId;
	public String conferenceId;
	public int hostId;
	public String extraInfo;

	// Parameters of the in-app conference engine (old join, read by ConfControlJNI.nJoinConference)
	public String us;
	public int up;
	public int app;
	public int skin;
	public int site;
	public int hs;
	public int acc;
	public int ahc;
	public int aav;
	public int auv;
	public int pinCode;
	public String lang;
	public String dm;
	public String version;
	public String mv;
	public int confId;
	public int account;
	public String ctsIp;
	public String ctsBackUpIp;
	public String dtsIp;
	public Map<Integer, List<Integer>> channels;

	@Override
	public String toString() {
		// Prints only the first eight fields and leaves out extraInfo and all engine parameters.
		return "pcode :" + pcode + ";pcode1 :" + pcode1 + ";pcode2 :" + pcode2 + "; uname :" + userName + "; wemail "
				+ email + "; wuserId :" + userId + "; conferenceId :" + conferenceId + ";hostId :" + hostId;
	}

}
