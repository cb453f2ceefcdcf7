/*
 * Message content whose body is a JSON array. setMsgContent parses it from a string, and it
 * travels through parcels in its string form. The layout depends on the sender. Long-click types
 * 2, 6, 7 and 8 are handled here directly without deferring to BaseData. The parcel constructor
 * restores the array from the string and tolerates a bad parse.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.ImResources;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Desction: 混合文本聊天消息内容，msgContent为JSON数组
 */
public class HybirdTextData extends BaseData {
    public JSONArray msgContent;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? ImResources.layout.im_chat_hybird_text_send_item : ImResources.layout.im_chat_hybird_text_receive_item;
    }

    public HybirdTextData() {
    }

    /**
     * Malformed text throws, and msgContent keeps its old value because the assignment happens
     * only after parsing. For example, "[1,2]" gives a two-element array, while "{}" throws
     * because it is not an array.
     */
    public void setMsgContent(String msg) throws Exception {
        msgContent = new JSONArray(msg);
    }

    @Override
    public boolean isSupportLongClickMenu(int menuType) {
        boolean isSupport = false;
        switch (menuType) {
            case 2: {
                isSupport = true;
            }
            break;

            case 6: {
                isSupport = isLocalTempMsg();
            }
            break;

            case 7: {
                isSupport = isFromMe();
            }
            break;

            case 8: {
                isSupport = true;
            }
            break;

            default:
                isSupport = false;
                break;

        }
        return isSupport;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Requires msgContent to be set, since toString is called on it. The compact JSON text is
        // what the constructor parses back.
        dest.writeString(this.msgContent.toString());
    }

    protected HybirdTextData(Parcel in) {
        super(in);
        // A parse failure is logged and leaves msgContent null instead of failing the whole read;
        // BaseData's fields are already filled by then.
        try {
            this.msgContent = new JSONArray(in.readString());
        }
        catch (JSONException e) {
            AppLog.error(TAG, "HybirdTextData->read from string failed: %s", e.getMessage());
        }
    }

    @Override
    public String toString() {
        // The subclass text follows the base text, so field dumps begin with the shared message
        // fields.
        return super.toString() + ", HybirdTextData{" +
            "msgContent=" + msgContent +
            '}';
    }

    public static final Parcelable.Creator<HybirdTextData> CREATOR = new Parcelable.Creator<HybirdTextData>() {
        @Override
        public HybirdTextData createFromParcel(Parcel source) {
            return new HybirdTextData(source);
        }

        @Override
        public HybirdTextData[] newArray(int size) {
            return new HybirdTextData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
