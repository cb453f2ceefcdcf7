/*
 * Holds the fields of one chat or signalling message as they are parsed from, or built into, the
 * JSON exchanged by MessageJSONUtils. The field names match the JSON keys, so readMessageJSON can
 * fill the bean with Gson by name. createMessageJSON reads selected fields back out when sending.
 */
package com.pritedex.android.message;

public class MessageJSONBean {

	public long local_msg_id;

	public int msg_type;

	public int is_group_chat;

	public String msg_content;

	/**
	 * After readMessageJSON this holds milliseconds, not the seconds that are sent on the wire.
	 */
	public long create_time;

	public String file_name;
	
	public String image;
	
	public long file_size;

	public String device;
	
	public String fromuserid;
	
	public String from_uuid;
	
	/**
	 * Not taken from the wire: readMessageJSON always overwrites it, setting it true for
	 * conference invite or notify types or when togroupuuid is non-empty.
	 */
	public boolean is_group_conference;
	
	public String user_name;
	
	public String displayname;
	
	public String togroupuuid;
	
	public String bind_uuid;
	
	public int push_type;
	
	public String push_url;
	
	public String push_title;
	
	public int retrying;
	
	public String call_id;
	
	public String state;
	
	public int reason;
	
	public int result;
	
	public int flag;
	
	public String head_image;
	
	public String caller;
	
	public String caller_number;
	
	public String callee;
	/**
	 * Builds a one-line debug string from a subset of the fields; device, call ids, call state and
	 * caller details are not included.
	 */
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("message:");
		stringBuffer.append("local_msg_id=");
		stringBuffer.append(String.valueOf(local_msg_id));
		stringBuffer.append("msg_type=");
		stringBuffer.append(String.valueOf(msg_type));
		stringBuffer.append("create_time=");
		stringBuffer.append(String.valueOf(create_time));
		stringBuffer.append(", msg_content=");
		stringBuffer.append(msg_content);
		stringBuffer.append(", file_name=");
		stringBuffer.append(file_name);
		stringBuffer.append(", file_size=");
		stringBuffer.append(file_size);
		stringBuffer.append(", image=");
		stringBuffer.append(image);
		stringBuffer.append(", head_image=");
		stringBuffer.append(head_image);
		stringBuffer.append(", is_group_conference=");
		stringBuffer.append(String.valueOf(is_group_conference));
		stringBuffer.append(", from_user_id=");
		stringBuffer.append(String.valueOf(fromuserid));
		stringBuffer.append(", to_group_uuid=");
		stringBuffer.append(togroupuuid);
		stringBuffer.append(", displayname=");
		stringBuffer.append(displayname);
		stringBuffer.append(", user_name=");
		stringBuffer.append(user_name);
		stringBuffer.append(", push_type=");
		stringBuffer.append(push_type);
		stringBuffer.append(", url=");
		stringBuffer.append(push_url);
		stringBuffer.append(", push_title=");
		stringBuffer.append(push_title);
		
		return stringBuffer.toString();
	}
	
}
