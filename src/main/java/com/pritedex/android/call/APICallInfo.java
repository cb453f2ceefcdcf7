package com.pritedex.android.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * APICallInfo<br>
 * It implements the Parcelable interface so we can pass its contents
 * directly from one EASIIO object to another.
 */
public class APICallInfo implements Parcelable {

    /**
     * Shared by every instance, so parceling any two APICallInfo objects is serialized against
     * each other, not just against the same object.
     */
    private static Object mLock = new Object();

    // The call's errno (to indicate which errot).
    public int errno;
    public String errmsg;

    public String call_id;
    public String retry_id;
    public String caller_number;
    public String callee_number;
    public long timestamp;

    /**
     * State names matched against the call-state broadcast extra in VoipAPICallActivity; a value
     * not listed here changes no status text there.
     */
    public static final String STATE_CALLING = "calling";
    public static final String STATE_RINGING = "ringing";
    public static final String STATE_EARLY = "early";
    public static final String STATE_ANSWERED = "answered";
    public static final String STATE_BRIDGED = "bridged";
    public static final String STATE_HANGUP = "hangup";


    /**
     * Private: instances come only from CREATOR, that is, from a Parcel.
     */
    private APICallInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read from parcel in the same order that writeToParcel() writes.
     *
     * @param in Parcel to read from.
     */
    public void readFromParcel(Parcel in) {
        // Field order must match writeToParcel exactly: errno, errmsg, call_id, retry_id,
        // caller_number, callee_number, timestamp. A new field goes at the same position in both
        // methods.
        synchronized (mLock) {
            this.errno = in.readInt();
            this.errmsg = in.readString();

            this.call_id = in.readString();
            this.retry_id = in.readString();
            this.caller_number = in.readString();
            this.callee_number = in.readString();
            this.timestamp = in.readLong();
        }
    }

    public String toString() {
        String sRet;
        sRet = "APICallInfo: errno = " + this.errno + ", errmsg = " + this.errmsg + ", call_id = " + this.call_id +
                ", retry_id = " + this.retry_id + ", caller_number = " + this.caller_number +
                ", callee_number = " + this.callee_number +
                ", timestamp = " + this.timestamp;
        return sRet;
    }


    /**
     * @param dest  Parcel to write to
     * @param flags Parcel object writing flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        synchronized (mLock) {
            dest.writeInt(errno);
            dest.writeString(errmsg);
            dest.writeString(call_id);
            dest.writeString(retry_id);
            dest.writeString(caller_number);
            dest.writeString(callee_number);
            dest.writeLong(timestamp);
        }
    }

    /**
     * Parcelable.Creator that instantiates APICallInfo objects
     */
    public static final Creator<APICallInfo> CREATOR = new Creator() {
        public APICallInfo createFromParcel(Parcel in) {
            return new APICallInfo(in);
        }

        public APICallInfo[] newArray(int size) {
            return new APICallInfo[size];
        }
    };

}
