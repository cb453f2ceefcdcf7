/*
 * Carries one storage point record, made of an id, a storage point string and a name. fromJson
 * reads it from JSON, and the Parcelable contract passes it between Android components.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.library.data.BaseData;

import org.json.JSONObject;

public class LibStoragePointData extends BaseData implements Parcelable{
	/**
	 * CREATOR is the static field Android looks up to rebuild instances from a parcel; it calls
	 * the Parcel constructor.
	 */
	public static final Creator<LibStoragePointData> CREATOR = new Creator<LibStoragePointData>() {
		@Override
		public LibStoragePointData createFromParcel(Parcel in) {
			return new LibStoragePointData(in);
		}

		@Override
		public LibStoragePointData[] newArray(int size) {
			return new LibStoragePointData[size];
		}
	};
	private int pointId;
	private String storagePoint;
	private String name;

	/**
	 * Maps the keys id, storage_point and name. A missing id becomes 0, missing strings become
	 * empty, and a null object gives null.
	 */
	public static LibStoragePointData fromJson(JSONObject  jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		LibStoragePointData libStoragePointData = new LibStoragePointData();
		libStoragePointData.setPointId(jsonObject.optInt("id"));
		libStoragePointData.setStoragePoint(jsonObject.optString("storage_point"));
		libStoragePointData.setName(jsonObject.optString("name"));

		return libStoragePointData;
	}

	public LibStoragePointData() {

	}

	/**
	 * Reads the three fields in the same order writeToParcel writes them; the two methods must
	 * change together or values land in the wrong fields.
	 */
	protected LibStoragePointData(Parcel in) {
		this.pointId = in.readInt();
		this.storagePoint = in.readString();
		this.name = in.readString();
	}

	public void setPointId(int pointId) {
		this.pointId = pointId;
	}

	public String getStoragePoint() {
		return storagePoint;
	}

	public void setStoragePoint(String storagePoint) {
		this.storagePoint = storagePoint;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.pointId);
		dest.writeString(this.storagePoint);
		dest.writeString(this.name);
	}
}
