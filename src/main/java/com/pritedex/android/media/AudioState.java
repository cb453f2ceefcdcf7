/*
 * A snapshot of call audio routing (mute, speaker, Bluetooth and wired headset) that can be passed
 * between Android components as a Parcelable. EasiioMediaManager fills one through the setters in
 * getAudioState and hands it to its route-change callback. writeToParcel stores the six booleans
 * as ints, 1 or 0, and readFromParcel turns them back into booleans.
 */
package com.pritedex.android.media;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioState  implements Parcelable {
	private Integer audioMode;
	private boolean mute;
	
	private boolean bluetooth;
	private boolean bluetoothEnabled;
	private boolean speaker;
	private boolean speakerEnabled;
	private boolean headset;

	/**
	 * CREATOR is the static field Android looks up to rebuild instances. createFromParcel and
	 * newArray pass the work to the two helper methods above them.
	 */
	public static final Creator<AudioState> CREATOR = new Parcelable.Creator<AudioState>() {
		public AudioState fromParcel(Parcel parcel) {
			return new AudioState(parcel);
		}

		@Override
		public AudioState createFromParcel(Parcel parcel) {
			return fromParcel(parcel);
		}

		public AudioState[] newStateArray(int size) {
			return new AudioState[size];
		}

		@Override
		public AudioState[] newArray(int size) {
			return newStateArray(size);
		}
	};	
	
	public AudioState() {
	}

	public AudioState(Parcel parcel) {
		readFromParcel(parcel);
	}

	

	/**
	 * Returns 0 because no file descriptors are written to the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isBluetooth() {
		return bluetooth;
	}

	public boolean isBluetoothEnabled() {
		return bluetoothEnabled;
	}
	
	/**
	 * Compares only the four speaker and Bluetooth flags, so two states that differ only in mute
	 * or headset count as equal. The same reference gives true and null gives false.
	 */
	public boolean isEquals(AudioState state) {
		if (this == state) return true;
		if (state == null) return false;
		if (bluetooth != state.bluetooth) return false;
		if (bluetoothEnabled != state.bluetoothEnabled) return false;
		if (speaker != state.speaker) return false;
		if (speakerEnabled != state.speakerEnabled) return false;

		return true;
	}

	public boolean isHeadset() {
		return headset;
	}

	public boolean isMute() {
		return mute;
	}

	public boolean isSpeaker() {
		return speaker;
	}

	public boolean isSpeakerEnabled() {
		return speakerEnabled;
	}

	public void readFromParcel(Parcel parcel) {
		// Any value other than 1 reads as false. The read order (mute, speaker, speakerEnabled,
		// bluetooth, bluetoothEnabled, headset) must stay identical to the write order in
		// writeToParcel.
		mute = parcel.readInt() == 1 ? true : false;
		speaker = parcel.readInt() == 1 ? true : false;
		speakerEnabled = parcel.readInt() == 1 ? true : false;
		bluetooth = parcel.readInt() == 1 ? true : false;
		bluetoothEnabled = parcel.readInt() == 1 ? true : false;
		headset = parcel.readInt() == 1 ? true : false;
	}

	public void setBluetooth(boolean bluetooth) {
		this.bluetooth = bluetooth;
	}

	public void setBluetoothEnabled(boolean bluetoothEnabled) {
		this.bluetoothEnabled = bluetoothEnabled;
	}

	public void setHeadset(boolean headset) {
		this.headset = headset;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public void setSpeaker(boolean speaker) {
		this.speaker = speaker;
	}

	public void setSpeakerEnabled(boolean speakerEnabled) {
		this.speakerEnabled = speakerEnabled;
	}

	@Override
	public String toString() {
		return "audioMode : " + audioMode + ", isMute : " + mute + ", isBluetooth : " + bluetooth + ", isBluetoothEnabled : " + bluetoothEnabled + ", isSpeaker : "
				+ speaker + ", isSpeakerEnabled : " + speakerEnabled + ", isHeadset : " + headset;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mute ? 1 : 0);
		parcel.writeInt(speaker ? 1 : 0);
		parcel.writeInt(speakerEnabled ? 1 : 0);
		parcel.writeInt(bluetooth ? 1 : 0);
		parcel.writeInt(bluetoothEnabled ? 1 : 0);
		parcel.writeInt(headset ? 1 : 0);
	}
}
