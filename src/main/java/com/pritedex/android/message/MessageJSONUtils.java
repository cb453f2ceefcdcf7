/*
 * Converts between MessageJSONBean and the JSON text used for messages, where every payload is
 * wrapped as an object under the key "message". Outgoing packets carry numbers as strings, the
 * create time as the current Unix second, and the content and display name Base64-encoded.
 * readMessageJSON reverses that: it decodes the content, display name and push title and turns a
 * seconds timestamp into milliseconds. Each method catches any exception, prints it and returns
 * null, so callers must check for null.
 */
package com.pritedex.android.message;

import android.text.TextUtils;
import android.util.Base64;

import com.pritedex.android.EasiioApplication;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class MessageJSONUtils {

    /**
     * Key of the outer object that wraps every message packet.
     */
    public static final String JSON_MESSAGE = "message";
    public static final String JSON_LOCAL_MSG_ID = "local_msg_id";
    public static final String JSON_MSG_TYPE = "msg_type";
    public static final String JSON_IS_GROUP_CHAT = "is_group_chat";
    public static final String JSON_MSG_CONTENT = "msg_content";
    public static final String JSON_CREATE_TIME = "create_time";	
    public static final String JSON_FILE_NAME = "file_name";
    public static final String JSON_IMAGE = "image";	
    public static final String JSON_DEVICE = "device";	
    public static final String JSON_FROM_USER_ID = "fromuserid";	
    public static final String JSON_TO_GROUP_UUID = "togroupuuid";
    public static final String JSON_DISPLAY_NAME = "displayname";
    public static final String JSON_FROM_UUID = "from_uuid";
    public static final String JSON_CALL_ID = "call_id";
    public static final String JSON_FLAG = "flag";
    public static final String JSON_RESULT = "result";
    public static final String JSON_STATE = "state";
    public static final String JSON_USER_NAME = "user_name";
    public static final String JSON_HEAD_IMAGE = "head_image";
    public static final String JSON_CALLEE = "callee";
    public static final String JSON_CALLER = "caller";   
    public static final String JSON_BIND_UUID = "bind_uuid";
    public static final String JSON_REASON = "reason";
    public static final String JSON_PUSH_TYPE = "push_type";
    public static final String JSON_PUSH_URL = "push_url";
    public static final String JSON_PUSH_TITLE = "push_title";
    public static final String JSON_CALLER_NUMBER = "caller_number";
    
	/**
	 * create the json string for a message
	 * @param message_id
	 * @param message
	 * @return the json string 
	 */
	public static final String createMessageJSON(long message_id,MessageJSONBean message) {

		// Empty or null content is sent as an empty string rather than omitted; anything else is
		// Base64 without line breaks, so "hi" goes out as "aGk=".
		String msgContent = "";
		
		if(!TextUtils.isEmpty(message.msg_content)){
			msgContent = Base64.encodeToString(message.msg_content.getBytes(), Base64.NO_WRAP);
		}

		JSONObject jsonMessage = null;
		JSONObject jsonPacket = null;

		try {

			jsonPacket = new JSONObject();

			jsonMessage = new JSONObject();

			// The id comes from the message_id argument, not from message.local_msg_id.
			jsonMessage.put(JSON_LOCAL_MSG_ID, String.valueOf(message_id));

			jsonMessage.put(JSON_MSG_TYPE, String.valueOf(message.msg_type));
			
			jsonMessage.put(JSON_MSG_CONTENT, msgContent);

			jsonMessage.put(JSON_FILE_NAME, message.file_name);
			
			jsonMessage.put(JSON_IMAGE, message.image);
			
			jsonMessage.put(JSON_HEAD_IMAGE, message.head_image);
			
			// The bean's own create_time is ignored; the packet always gets the current time in
			// whole seconds, which is the 10-digit form that readMessageJSON expects.
			jsonMessage.put(JSON_CREATE_TIME, String.valueOf(System.currentTimeMillis() / 1000));
			
			// String.valueOf turns a null fromuserid into the text "null".
			jsonMessage.put(JSON_FROM_USER_ID, String.valueOf(message.fromuserid));
			
			jsonMessage.put(JSON_FROM_UUID, message.from_uuid);
			
			jsonMessage.put(JSON_TO_GROUP_UUID, message.togroupuuid);
			
			jsonMessage.put(JSON_USER_NAME, message.user_name);
			
			
			if(!TextUtils.isEmpty(message.displayname)){
				String displayname = Base64.encodeToString(message.displayname.getBytes(), Base64.NO_WRAP);
				jsonMessage.put(JSON_DISPLAY_NAME, displayname);
			}else{
				jsonMessage.put(JSON_DISPLAY_NAME, "");
			}
			
			// Always marked as not a group chat, regardless of the bean's is_group_chat or
			// togroupuuid.
			jsonMessage.put(JSON_IS_GROUP_CHAT, 0);
			
			
			
			jsonPacket.put(JSON_MESSAGE, jsonMessage);

			return jsonPacket.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Builds the reply to a bind request: type MSG_TYPE_RW40_BIND_RESP with the bind uuid, and
	 * flag "1" for success or "0" otherwise, in the same wrapped packet shape as
	 * createMessageJSON.
	 */
	public static final String createRW40MessageJSON(long message_id,String bindUuid,boolean bResult) {

		JSONObject jsonMessage = null;
		JSONObject jsonPacket = null;

		try {

			jsonPacket = new JSONObject();

			jsonMessage = new JSONObject();

			jsonMessage.put(JSON_LOCAL_MSG_ID, String.valueOf(message_id));

			jsonMessage.put(JSON_MSG_TYPE, String.valueOf(MessageType.MSG_TYPE_RW40_BIND_RESP));

			jsonMessage.put(JSON_CREATE_TIME, String.valueOf(System.currentTimeMillis() / 1000));
			
			jsonMessage.put(JSON_BIND_UUID, bindUuid);
			
			jsonMessage.put(JSON_FLAG, bResult ? "1" : "0");
			
			jsonPacket.put(JSON_MESSAGE, jsonMessage);

			return jsonPacket.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	

	/**
	 * Parses a packet in the wrapped shape above; returns null if the text is not JSON, has no
	 * "message" key, or any later step throws.
	 */
	public static MessageJSONBean readMessageJSON(String jsonString){
		
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			String message = jsonObject.getString(JSON_MESSAGE);

			// The inner object is taken as a string and mapped onto the bean by field name with
			// the application's shared Gson instance.
			MessageJSONBean messageJSONBean = EasiioApplication.getGson().fromJson(message, new TypeToken<MessageJSONBean>(){}.getType());

			try {
				// A 10-digit create time is in seconds; convert it to milliseconds, otherwise use the local time.
				if ((String.valueOf(messageJSONBean.create_time).length()) == 10) {
					messageJSONBean.create_time *= 1000;
				} else {
					messageJSONBean.create_time = System.currentTimeMillis();
				}
			} catch (Exception e) {
				messageJSONBean.create_time = System.currentTimeMillis();
			}
			
			if(!TextUtils.isEmpty(messageJSONBean.msg_content)){
				byte[] msgContent = Base64.decode(messageJSONBean.msg_content, Base64.NO_WRAP);
				// Decoded bytes are turned back into text with the platform default charset,
				// matching getBytes() on the sending side.
				messageJSONBean.msg_content = new String(msgContent);
			}
			
			if(!TextUtils.isEmpty(messageJSONBean.displayname)){
				byte[] msgDisplayname = Base64.decode(messageJSONBean.displayname, Base64.NO_WRAP);
				messageJSONBean.displayname = new String(msgDisplayname);
			}
			
			if(!TextUtils.isEmpty(messageJSONBean.push_title)){
				byte[] msgTitle = Base64.decode(messageJSONBean.push_title, Base64.NO_WRAP);
				messageJSONBean.push_title = new String(msgTitle);
			}
			
			// Reset first so that a value carried in the JSON never survives; only the checks
			// below can set it.
			messageJSONBean.is_group_conference = false;

			 if((messageJSONBean.msg_type == MessageType.MSG_TYPE_CONF_INVITE)||(messageJSONBean.msg_type == MessageType.MSG_TYPE_CONF_NOTIFY)||!TextUtils.isEmpty(messageJSONBean.togroupuuid))
			 {
				 messageJSONBean.is_group_conference = true;
			 }
			
			return messageJSONBean;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
}
