/*
 * Identifies one message in a session together with its contacter, and can be passed between
 * Android components as a Parcelable or serialized whole.
 */
package com.sellelor.uc.biz.msgmgr;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.uc.biz.contact.Contacter;

import java.io.Serializable;

public class AtMessage implements android.os.Parcelable, Serializable
{

    public int sessionType;

    public int contentType;

    public long messageId;

    public Contacter contacter;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        AtMessage msg = (AtMessage) o;
        // An instance without a positive id equals only itself, even when another instance has the
        // same id.
        if (messageId <= 0 || msg.messageId <= 0) {
            return false;
        }

        return (messageId == msg.messageId);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does; for example, id 5 gives 5.
        return (int) (messageId ^ (messageId >>> 32));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(sessionType);
        out.writeInt(contentType);
        out.writeLong(messageId);
        // The field order here must match parseParcel: two ints, a long, then the contacter.
        out.writeParcelable(contacter, flags);
    }

    public static final Parcelable.Creator<AtMessage> CREATOR = new Parcelable.Creator()
    {
        public AtMessage createFromParcel(Parcel in)
        {
            return parseParcel(in);
        }

        public AtMessage[] newArray(int size)
        {
            return newAtMessageArray(size);
        }

        public AtMessage parseParcel(Parcel in)
        {
            AtMessage msg = new AtMessage();
            msg.sessionType = in.readInt();
            msg.contentType = in.readInt();
            msg.messageId = in.readLong();
            // Read with this class's loader so the Contacter class can be resolved while
            // unparcelling.
            msg.contacter = (Contacter) in.readParcelable(AtMessage.class.getClassLoader());
            return msg;
        }

        public AtMessage[] newAtMessageArray(int size)
        {
            return new AtMessage[size];
        }
    };
}
