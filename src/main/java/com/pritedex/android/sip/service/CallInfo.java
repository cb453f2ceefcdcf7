/*
 * Holds the state of one call and carries it between processes as a Parcelable. The state covers
 * partner details, create and accept times, hold, mute and reject flags, ringer settings, video
 * type and camera choice, a custom header name/value pair and recording flags. writeToParcel and
 * readFromParcel walk the fields in one fixed order, and CREATOR rebuilds instances through the
 * private Parcel constructor. The plain setters write fields directly; the parcel methods,
 * toString and the two ringer setters also take mLock.
 */
package com.pritedex.android.sip.service;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CallInfo implements Parcelable {
	private int callId;
	private long create_time;
	private long acceptTime;
	private String partnerContact;
	private String partnerName;
	private String partnerHead;
	private Bitmap partnerBitmap;
	private String callState;
	private boolean incoming;
	private boolean hold;
	private boolean alive;
	private boolean reject;
	private boolean mute;
	/**
	 * -1 marks ringer mode and volume as not yet set; they are written only by their synchronized
	 * setters and by the parcel, and this class has no getters for them.
	 */
	private int ringerMode = -1;
	private int ringerVolume = -1;
	/**
	 * An int code exposed through hasVideo and setHasVideo rather than a boolean; CallManager
	 * treats 1 as video enabled.
	 */
	private int videoType;
	private String headerName;
	private String headerValue;
	private boolean withHeader;
	private int cameraIndex;
	private boolean videoEnable;
	private String callUUID;
	private boolean recordFromMake;
	private boolean recording;
	private boolean hasRecord;
	private long recordStartTime;
	private String postValue;
	private int muteLevel;
	private boolean needRestart;

	// 线程锁
	private Object mLock = new Object();

	/**
	 * Leaves every field at its Java default (callId 0, flags false, strings and bitmap null)
	 * except ringerMode and ringerVolume, which start at -1.
	 */
	public CallInfo() {

	}

	/**
	 * Keeps the text between the first ':' and the first '@'. For example, "sip:1001@host" gives
	 * p1=3 and p2=8 and returns "1001", and "sip:1001" also gives "1001". A string with neither
	 * character comes back unchanged, and null returns null.
	 */
	public static String getNumberFromURI(String uri) {
		if (uri == null) {
			return uri;
		}
		int p1 = uri.indexOf(":");
		int p2 = uri.indexOf("@");
		if (p2 >= 0) {
			if (p1 >= 0 && p1 < p2) {
				uri = uri.substring(p1 + 1, p2);
			} else {
				uri = uri.substring(0, p2);
			}
		} else {
			if (p1 >= 0) {
				uri = uri.substring(p1 + 1);
			}
		}

		return uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getAcceptTime() {
		return acceptTime;
	}

	public int getCallId() {
		return callId;
	}

	public String getCallState() {
		return callState;
	}

	public String getCallUUID() {
		return callUUID;
	}

	public int getCameraIndex() {
		return cameraIndex;
	}

	public long getCreateTime() {
		return create_time;
	}

	public String getHeaderName() {
		return headerName;
	}

	public String getHeaderValue() {
		return headerValue;
	}

	public int getMuteLevel() {
		return muteLevel;
	}

	public String getPartnerContact() {
		return partnerContact;
	}

	public String getPartnerHead() {
		return partnerHead;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public String getPostValue() {
		return postValue;
	}

	public long getRecordStartTime() {
		return recordStartTime;
	}

	public Bitmap getpartnerBitmap() {
		return partnerBitmap;
	}

	public boolean hasRecord() {
		return hasRecord;
	}

	/**
	 * Returns the stored video type code itself, not a yes/no flag.
	 */
	public int hasVideo() {
		return videoType;
	}

	public boolean isAlive() {
		return alive;
	}

	public boolean isHold() {
		return hold;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public boolean isMute() {
		return mute;
	}

	public boolean isNeedRestart() {
		return needRestart;
	}

	public boolean isRecordFromMake() {
		return recordFromMake;
	}

	public boolean isRecording() {
		return recording;
	}

	public boolean isReject() {
		return reject;
	}

	public boolean isVideoEnable() {
		return videoEnable;
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them, because a Parcel carries no
	 * field names. Adding or moving a field in only one of the two methods shifts every later
	 * value. Booleans come back true only for the int 1.
	 */
	public void readFromParcel(Parcel source) {
		synchronized (mLock) {
			callId = source.readInt();
			callState = source.readString();
			partnerContact = source.readString();
			partnerName = source.readString();
			partnerHead = source.readString();
			// Pairs with writeParcelable in writeToParcel; a null bitmap written there reads back
			// as null.
			partnerBitmap = (Bitmap) source.readParcelable(Bitmap.class
					.getClassLoader());
			create_time = source.readLong();
			acceptTime = source.readLong();
			incoming = source.readInt() == 1 ? true : false;
			hold = source.readInt() == 1 ? true : false;
			alive = source.readInt() == 1 ? true : false;
			reject = source.readInt() == 1 ? true : false;
			mute = source.readInt() == 1 ? true : false;
			ringerMode = source.readInt();
			ringerVolume = source.readInt();
			videoType = source.readInt();
			headerName = source.readString();
			headerValue = source.readString();
			withHeader = source.readInt() == 1 ? true : false;
			cameraIndex = source.readInt();
			videoEnable = source.readInt() == 1 ? true : false;
			callUUID = source.readString();
			recordFromMake = source.readInt() == 1 ? true : false;
			recording = source.readInt() == 1 ? true : false;
			hasRecord = source.readInt() == 1 ? true : false;
			postValue = source.readString();
			muteLevel = source.readInt();
			needRestart = source.readInt() == 1 ? true : false;
		}
	}

	public void setAcceptTime(long time) {
		acceptTime = time;
	}

	public void setAlive(boolean isAlive) {
		alive = isAlive;
	}

	public void setCallId(int call_id) {
		callId = call_id;
	}

	public void setCallState(String state) {
		callState = state;
	}

	public void setCallUUID(String uuid) {
		callUUID = uuid;
	}

	public void setCameraIndex(int index) {
		cameraIndex = index;
	}

	public void setCreateTime(long time) {
		create_time = time;
	}

	public void setHasRecord(boolean has) {
		hasRecord = has;
	}

	public void setHasVideo(int video) {
		videoType = video;
	}

	public void setHeaderName(String name) {
		headerName = name;
	}

	public void setHeaderValue(String value) {
		headerValue = value;
	}

	public void setHold(boolean isHold) {
		hold = isHold;
	}

	public void setIncoming(boolean isIncoming) {
		incoming = isIncoming;
	}

	/**
	 * Turning recording on also sets hasRecord. Turning it off leaves hasRecord as it was, so once
	 * any recording has happened on this call, hasRecord stays true.
	 */
	public void setIsRecording(boolean record) {
		recording = record;
		if (record) {
			setHasRecord(true);
		}
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public void setMuteLevel(int muteLevel) {
		this.muteLevel = muteLevel;
	}

	public void setNeedRestart(boolean flag) {
		this.needRestart = flag;
	}

	public void setPartnerBitmap(Bitmap bitmap) {
		partnerBitmap = bitmap;
	}

	public void setPartnerContact(String contact) {
		partnerContact = contact;
	}

	public void setPartnerHead(String head) {
		partnerHead = head;
	}

	public void setPartnerName(String name) {
		partnerName = name;
	}

	public void setPostValue(String value) {
		postValue = value;
	}

	/**
	 * As with setIsRecording, true also sets hasRecord, and false does not clear it.
	 */
	public void setRecordFromMake(boolean make) {
		recordFromMake = make;
		if (make) {
			setHasRecord(true);
		}
	}

	public void setRecordStartTime(long time) {
		recordStartTime = time;
	}

	public void setReject(boolean reject) {
		this.reject = reject;
	}

	/**
	 * Takes mLock so the ringer mode cannot change in the middle of a parcel write or read of this
	 * object.
	 */
	public void setRingerMode(int mode) {
		synchronized (mLock) {
			ringerMode = mode;
		}
	}

	public void setRingerVolume(int volume) {
		synchronized (mLock) {
			ringerVolume = volume;
		}
	}

	public void setVideoEnable(boolean enable) {
		videoEnable = enable;
	}

	public void setWithHeader(boolean headValue) {
		withHeader = headValue;
	}

	/**
	 * Builds a one-line debug summary of id, times, partner, state, the hold/alive/incoming flags
	 * and the video type; header, recording, mute and camera fields are left out.
	 */
	@Override
	public String toString() {
		synchronized (mLock) {
			return new StringBuffer()
					.append("call_id=")
					.append(String.valueOf(callId))
					.append(", create_time=")
					.append(String.valueOf(create_time))
					.append(", accept_time=")
					.append(String.valueOf(acceptTime))
					.append(", partner_contact=")
					.append(partnerContact)
					.append(", partner_name=")
					.append(partnerName)
					.append(", call_state=")
					.append(callState)
					.append(", is_hold=")
					.append(hold)
					.append(", is_alive=")
					.append(alive)
					.append(", is_incoming=")
					.append(incoming)
					.append(", has_video=")
					.append(videoType).toString();
		}
	}

	public boolean withHeader() {
		return withHeader;
	}

	/**
	 * This order is the format that readFromParcel relies on, and booleans are written as 1 or 0.
	 * The partner bitmap goes in as a nested Parcelable with the same flags.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		synchronized (mLock) {
			dest.writeInt(callId);
			dest.writeString(callState);
			dest.writeString(partnerContact);
			dest.writeString(partnerName);
			dest.writeString(partnerHead);
			dest.writeParcelable(partnerBitmap, flags);
			dest.writeLong(create_time);
			dest.writeLong(acceptTime);
			dest.writeInt(incoming ? 1 : 0);
			dest.writeInt(hold ? 1 : 0);
			dest.writeInt(alive ? 1 : 0);
			dest.writeInt(reject ? 1 : 0);
			dest.writeInt(mute ? 1 : 0);
			dest.writeInt(ringerMode);
			dest.writeInt(ringerVolume);
			dest.writeInt(videoType);
			dest.writeString(headerName);
			dest.writeString(headerValue);
			dest.writeInt(withHeader ? 1 : 0);
			dest.writeInt(cameraIndex);
			dest.writeInt(videoEnable ? 1 : 0);
			dest.writeString(callUUID);
			dest.writeInt(recordFromMake ? 1 : 0);
			dest.writeInt(recording ? 1 : 0);
			dest.writeInt(hasRecord ? 1 : 0);
			dest.writeString(postValue);
			dest.writeInt(muteLevel);
			dest.writeInt(needRestart ? 1 : 0);
		}
	}

	// Parcelable的对象伪构造器
	public static final Parcelable.Creator<CallInfo> CREATOR = new Creator() {
		// Delegates through createCallInfo to the private constructor, which fills the new object
		// by reading the parcel in writeToParcel order.
		@Override
		public CallInfo createFromParcel(Parcel source) {
			return createCallInfo(source);
		}

		public CallInfo createCallInfo(Parcel source) {
			return new CallInfo(source);
		}

		public CallInfo[] createCallInfoArray(int size) {
			return new CallInfo[size];
		}

		// Returns an array of the requested size with every slot null, for the framework to fill.
		@Override
		public CallInfo[] newArray(int size) {
			return createCallInfoArray(size);
		}
	};

	private CallInfo(Parcel source) {
		readFromParcel(source);
	}
}
