/*
 * Carries one message's remote and local contact, MIME type and body as four public strings, and
 * makes it Parcelable so it can be passed between Android components. The parcel constructor and
 * writeToParcel must read and write the fields in the same order. CREATOR is what Android uses to
 * rebuild instances.
 */
package com.pritedex.android.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EasiioMessage implements Parcelable{

	public String remote_contact;
	
	public String local_contact;
	
	public String mime_type;
	
	public String message_body;
	
	public EasiioMessage() {
		
	}
	
	/**
	 * Reads in the exact order that writeToParcel wrote, so reordering either side silently swaps
	 * field values.
	 */
	public EasiioMessage(Parcel source) {
		remote_contact = source.readString();
		local_contact = source.readString();
		mime_type = source.readString();
		message_body = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remote_contact);
		dest.writeString(local_contact);
		dest.writeString(mime_type);
		dest.writeString(message_body);
	}
	
	/**
	 * Required by the Parcelable contract, which looks up this static field by name to unparcel an
	 * instance.
	 */
	public static final Creator<EasiioMessage> CREATOR = new Creator<EasiioMessage>() {
		
		@Override
		public EasiioMessage[] newArray(int size) {
			return new EasiioMessage[size];
		}
		
		@Override
		public EasiioMessage createFromParcel(Parcel source) {
			return new EasiioMessage(source);
		}
	};

	/**
	 * 消息来源号码
	 * @return
	 */
	public String getRemoteContact(){
		return remote_contact;
	}
	
	/**
	 * 消息目的号码
	 * @return
	 */
	public String getLocalContact(){
		return local_contact;
	}
	
	/**
	 * 消息类型
	 * @return
	 */
	public String getMimeType(){
		return mime_type;
	}
	
	/**
	 * 消息正文
	 * @return
	 */
	public String getMessageBody(){
		return message_body;
	}
	
	@Override
	public String toString() {
		return "EasiioMessage:remote_contact=" + remote_contact +", local_contact" + local_contact + ", mime_type=" + mime_type +", message_body=" + message_body;
	}
}
