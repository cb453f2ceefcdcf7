/*
 * Holds SIP provisioning data for one account: credentials, realm, user name, codecs and an
 * instance id. It also has up to three proxy slots, each a host, transport and port.
 * UserInfoUtils.getProvisionInfo fills the slots in order from a JSON array and leaves the unused
 * ones null. createSipJson writes only the first slot back out. All fields are public and mutable
 * strings, ports included.
 */
package com.pritedex.android.user;

import java.util.List;

public class SipInfo {

	/**
	 * Kept as a string to match the sip_proxies_port fields.
	 */
	public static final String PORT_TLS = "443";
	public static final String TRANSPORT_TLS = "TLS";
	public static final String TRANSPORT_TCP = "TCP";
	public static final String TRANSPORT_UDP = "UDP";

	/**
	 * Slot numbers matching the 1, 2 and 3 suffixes of the proxy fields below.
	 */
	public static final int PROXIES_NUM_1 = 1;
	public static final int PROXIES_NUM_2 = 2;
	public static final int PROXIES_NUM_3 = 3;

	public String sip_password;
	public String sip_phone;
	public String sip_realm;
	public String sip_authid;
	public String sip_user_name;
	public List<SipCodec> codec_list;

	public String sip_proxies_host1;
	public String sip_proxies_transport1;
	public String sip_proxies_port1;

	/**
	 * Set only when the provisioned proxy array has at least two entries; the third slot needs at
	 * least three.
	 */
	public String sip_proxies_host2;
	public String sip_proxies_transport2;
	public String sip_proxies_port2;

	public String sip_proxies_host3;
	public String sip_proxies_transport3;
	public String sip_proxies_port3;

	public String instance_id;

	@Override
	public String toString() {
		// Covers the credentials and all three proxy slots, printing null for unset ones;
		// codec_list and instance_id are left out.
		StringBuffer sb = new StringBuffer();
		sb.append("sip_password=")
		.append(sip_password)
		.append(", sip_phone=")
		.append(sip_phone)
		.append(", sip_realm=")
		.append(sip_realm)
		.append(", sip_authid=")
		.append(sip_authid)
		.append(", sip_user_name=")
		.append(sip_user_name)
		.append(", sip_proxies_host1=")
		.append(sip_proxies_host1)
		.append(", sip_proxies_transport1=")
		.append(sip_proxies_transport1)
		.append(", sip_proxies_port1=")
		.append(sip_proxies_port1)
		.append(", sip_proxies_host2=")
		.append(sip_proxies_host2)
		.append(", sip_proxies_transport2=")
		.append(sip_proxies_transport2)
		.append(", sip_proxies_port2=")
		.append(sip_proxies_port2)
		.append(", sip_proxies_host3=")
		.append(sip_proxies_host3)
		.append(", sip_proxies_transport3=")
		.append(sip_proxies_transport3)
		.append(", sip_proxies_port3=")
		.append(sip_proxies_port3);
		return sb.toString();
	}

}
