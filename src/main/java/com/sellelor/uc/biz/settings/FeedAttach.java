/*
 * Parcelable attachment reference made of a URL and a type code; equality and hashing use the URL
 * alone.
 */
package com.sellelor.uc.biz.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedAttach implements Parcelable {

	/**
	 * attachUrl
	 */
	public String attachUrl;

	/**
	 * attachType
	 */
	public int attachType;

	public FeedAttach(String attachUrl) {
		this.attachUrl = attachUrl;
		// The URL constructor fixes the type at 1, while the empty constructor leaves it at 0.
		this.attachType = 1;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written and read in the same order, string then int; the Parcel constructor must mirror
		// any change made here.
		dest.writeString(attachUrl);
		dest.writeInt(attachType);
	}

	public FeedAttach() {

	}

	protected FeedAttach(Parcel in) {
		this.attachUrl = in.readString();
		this.attachType = in.readInt();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FeedAttach)) return false;

		FeedAttach that = (FeedAttach) o;

		// Two attachments with the same URL but different types are equal, which keeps equals
		// consistent with hashCode.
		return attachUrl != null ? attachUrl.equals(that.attachUrl) : that.attachUrl == null;

	}

	@Override
	public int hashCode() {
		return attachUrl != null ? attachUrl.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<FeedAttach> CREATOR = new Creator<FeedAttach>() {
		@Override
		public FeedAttach createFromParcel(Parcel in) {
			return new FeedAttach(in);
		}

		@Override
		public FeedAttach[] newArray(int size) {
			return new FeedAttach[size];
		}
	};
}
