/*
 * Every field is static, so the STUN and TURN settings are shared by the whole process rather than
 * held per object. Writing a field through one instance or through the class changes what every
 * instance sees.
 */
package com.pritedex.android.user;

public class StunTurnInfo
{
    public static int stun_server_count;
    public static String stun_server_address;
    public static int turn_svrs_enabled;
    public static String turn_svrs_turn_server;
	public static String turn_svrs_realm;
	public static String turn_svrs_username;
	public static String turn_svrs_password;
	public static String turn_svrs_nouce;
	public static String turn_svrs_conn_type;
	
	/**
	 * Because it reads only static fields, any two instances produce the same string, including
	 * the TURN user name and password.
	 */
	@Override
	public String  toString (){
		StringBuffer sb = new StringBuffer();
		
		sb.append("stun_server_count:")
		.append( stun_server_count)
		
		.append(", stun_server_address:")
		.append(stun_server_address)
		
		.append(", turn_svrs_enabled:")
		.append(turn_svrs_enabled)
		
		.append(", turn_svrs_turn_server:")
		.append(turn_svrs_turn_server)
		
		.append(", turn_svrs_realm:")	
		.append(turn_svrs_realm)
		
		.append(", turn_svrs_username:")
		.append(turn_svrs_username)
		
		.append(", turn_svrs_password:")
		.append(turn_svrs_password)
		
		.append(", turn_svrs_nouce:")
		.append(turn_svrs_nouce)
		
		.append(", turn_svrs_conn_type:")
		.append(turn_svrs_conn_type);
		
		return sb.toString();
	}
	
}
