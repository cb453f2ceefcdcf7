/*
 * Parcelable record of one @mention: a sequence number, the sender's id, name and avatar address,
 * and a target id. Two instances are equal when seq and fromId match, whatever the other fields
 * hold. hashCode mixes only those two fields, so hashed collections agree with equals. The parcel
 * constructor reads the fields in the same order writeToParcel writes them.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desction: @联系人信息
 */
public class AtData implements Parcelable {
    public long seq;
    public long fromId;
    public String toId;
    public String fromName;
    public String fromAvatarUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof AtData)) {
            return false;
        }

        AtData atData = (AtData) o;
        // toId, fromName and fromAvatarUrl are not compared, so two entries that differ only in
        // display data count as the same mention.
        if (seq != atData.seq) {
            return false;
        }
        if (fromId != atData.fromId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR of its high and low halves, the same as
        // Long.hashCode, and the two results are combined with the usual factor 31.
        int result = (int) (seq ^ (seq >>> 32));
        result = 31 * result + (int) (fromId ^ (fromId >>> 32));
        return result;
    }

    public AtData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.seq);
        dest.writeLong(this.fromId);
        dest.writeString(this.toId);
        dest.writeString(this.fromName);
        dest.writeString(this.fromAvatarUrl);
    }

    /**
     * Must read in writeToParcel's order: seq, fromId, then toId, fromName and fromAvatarUrl.
     * Reordering either side shifts every later field.
     */
    protected AtData(Parcel in) {
        this.seq = in.readLong();
        this.fromId = in.readLong();
        this.toId = in.readString();
        this.fromName = in.readString();
        this.fromAvatarUrl = in.readString();
    }

    public static final Parcelable.Creator<AtData> CREATOR = new Parcelable.Creator<AtData>() {
        @Override
        public AtData createFromParcel(Parcel source) {
            return new AtData(source);
        }

        @Override
        public AtData[] newArray(int size) {
            return new AtData[size];
        }
    };

    @Override
    public String toString() {
        return "AtData{" +
            "seq=" + seq +
            ", fromId=" + fromId +
            ", toId='" + toId + '\'' +
            ", fromName='" + fromName + '\'' +
            ", fromAvatarUrl='" + fromAvatarUrl + '\'' +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
