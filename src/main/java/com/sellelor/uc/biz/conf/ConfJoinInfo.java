package com.sellelor.uc.biz.conf;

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

	@Override
	public String toString() {
		// extraInfo is not included in this string.
		return "pcode :" + pcode + ";pcode1 :" + pcode1 + ";pcode2 :" + pcode2 + "; uname :" + userName + "; wemail "
				+ email + "; wuserId :" + userId + "; conferenceId :" + conferenceId + ";hostId :" + hostId;
	}

}
