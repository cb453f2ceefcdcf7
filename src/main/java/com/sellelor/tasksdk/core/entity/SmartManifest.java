/*
 * Holds one smart manifest, a task list whose contents are described by a JSON filter rule, and
 * moves it to and from server JSON through Jackson annotations and between Android components as a
 * Parcelable. Numeric flags from the server become booleans through the JacksonUtil numeric
 * boolean serializer pair. Fields marked JsonIgnore, such as uid and the counter and view fields,
 * exist only on the client. The filter rule is kept twice: as raw JSON text in filterRule, and as
 * a parsed SmartFilterRule that getSmartRule caches and setSmartRule replaces. Identity rests on
 * uid alone, and getMfNameI18n swaps the stored name for a localized string for built-in types.
 */
package com.sellelor.tasksdk.core.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.io.IOException;
import java.io.StringWriter;

/**
 * ignoreUnknown lets payloads carrying extra keys still deserialize, where Jackson would otherwise
 * throw on an unrecognized property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartManifest implements Parcelable, ILocal {
    private static final String TAG = SmartManifest.class.getSimpleName();

    /**
     * Rebuilds instances through the Parcel constructor, so it relies on that constructor reading
     * fields in the exact order writeToParcel writes them.
     */
    public static final Creator<SmartManifest> CREATOR = new Creator<SmartManifest>() {
        @Override
        public SmartManifest createFromParcel(Parcel in) {
            return new SmartManifest(in);
        }

        @Override
        public SmartManifest[] newArray(int size) {
            return new SmartManifest[size];
        }
    };

    /**
     * Local ID required by ILocal; JsonIgnore keeps it out of server JSON, and it is the only
     * field that equals and hashCode compare.
     */
    @JsonIgnore
    public String uid;
    @JsonProperty("mf_name")
    public String mfName;
    @JsonProperty("mf_avatar")
    public String mfAvatar;
    @JsonProperty("creator_id")
    public long creatorId;
    @JsonProperty("is_system_default")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isSystemDefault;
    /**
     * getMfNameI18n also gives localized names to types 6 through 9; any other value falls back to
     * mfName.
     */
    @JsonProperty("mf_type")
    public int mfType;                            //2-分配我的，3-星标我的，4-今日到期，5-本周到期
    @JsonProperty("can_show_complete")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean canShowComplete;
    @JsonProperty("can_create_task")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean canCreateTask;
    @JsonProperty("version")
    public int version;
    /**
     * Raw JSON text of the rule; this text, not the parsed object, is what JSON output and the
     * Parcel carry.
     */
    @JsonProperty("filter_rule")
    public String filterRule;
    @JsonProperty("order_num")
    public long orderNum;
    /**
     * Lazily parsed form of filterRule, filled by getSmartRule; JsonIgnore keeps it from being
     * emitted alongside filterRule.
     */
    @JsonIgnore
    private SmartFilterRule smartRule;
    @JsonProperty("create_time")
    public long createTime;

    /**
     * Client-side counts and display settings; they travel through the Parcel but never through
     * JSON.
     */
    @JsonIgnore
    public int totalNum;
    @JsonIgnore
    public int expireNum;

    @JsonIgnore
    public int orderByType;

    @JsonIgnore
    public int viewType;

    /**
     * Parses filterRule on first use with a fresh ObjectMapper and caches the result. If parsing
     * throws IOException, the error is logged, null is returned and the cache stays empty, so the
     * next call tries again. Assigning filterRule directly after a successful parse leaves the old
     * cached rule in place; setSmartRule updates both.
     */
    public SmartFilterRule getSmartRule() {
        if (smartRule == null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                smartRule = mapper.readValue(filterRule, SmartFilterRule.class);
            } catch (IOException e) {
                AppLog.error(TAG, "parse json filter rule to Object failed: %s", filterRule);
            }
        }
        return smartRule;
    }

    /**
     * Stores the rule and serializes it back into filterRule, so JSON and Parcel output reflect
     * it. The cache is assigned first, so if writing fails the error is only logged and filterRule
     * keeps its previous text.
     */
    public void setSmartRule(SmartFilterRule smartRule) {
        this.smartRule = smartRule;
        ObjectMapper mapper = new ObjectMapper();
        try {
            StringWriter writer = new StringWriter();
            mapper.writeValue(writer, smartRule);
            this.filterRule = writer.toString();
        } catch (IOException e) {
            AppLog.error(TAG, "parse json filter rule to Object failed: %s", filterRule);
        }
    }

    public SmartManifest() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other, or later values are read from the wrong bytes. Any nonzero byte
     * counts as true. smartRule is not read here; getSmartRule rebuilds it from filterRule on
     * demand.
     */
    protected SmartManifest(Parcel in) {
        uid = in.readString();
        mfName = in.readString();
        mfAvatar = in.readString();
        creatorId = in.readLong();
        isSystemDefault = in.readByte() != 0;
        mfType = in.readInt();
        canShowComplete = in.readByte() != 0;
        canCreateTask = in.readByte() != 0;
        filterRule = in.readString();
        orderNum = in.readLong();
        createTime = in.readLong();
        totalNum = in.readInt();
        expireNum = in.readInt();
        orderByType = in.readInt();
        viewType = in.readInt();
    }

    /**
     * Booleans are written as single 1 or 0 bytes, and the rule goes out only as its filterRule
     * text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(mfName);
        dest.writeString(mfAvatar);
        dest.writeLong(creatorId);
        dest.writeByte((byte) (isSystemDefault ? 1 : 0));
        dest.writeInt(mfType);
        dest.writeByte((byte) (canShowComplete ? 1 : 0));
        dest.writeByte((byte) (canCreateTask ? 1 : 0));
        dest.writeString(filterRule);
        dest.writeLong(orderNum);
        dest.writeLong(createTime);
        dest.writeInt(totalNum);
        dest.writeInt(expireNum);
        dest.writeInt(orderByType);
        dest.writeInt(viewType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String id) {
        uid = id;
    }

    /**
     * Two manifests are equal when their uid strings match, or when both are null, regardless of
     * every other field. hashCode follows the same rule, so hashed collections agree with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SmartManifest)) return false;

        SmartManifest that = (SmartManifest) o;

        return uid != null ? uid.equals(that.uid) : that.uid == null;

    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SmartManifest{" +
                "uid='" + uid + '\'' +
                ", mfName='" + mfName + '\'' +
                ", mfAvatar='" + mfAvatar + '\'' +
                ", creatorId=" + creatorId +
                ", isSystemDefault=" + isSystemDefault +
                ", mfType=" + mfType +
                ", canShowComplete=" + canShowComplete +
                ", canCreateTask=" + canCreateTask +
                ", filterRule='" + filterRule + '\'' +
                ", orderNum=" + orderNum +
                ", smartRule=" + smartRule +
                ", createTime=" + createTime +
                ", totalNum=" + totalNum +
                ", expireNum=" + expireNum +
                ", orderByType=" + orderByType +
                '}';
    }

    /**
     * Types 2 through 9 take a localized name from string resources through the given Context, and
     * any other type returns the stored mfName unchanged. For example, mfType 4 yields the
     * ts_mf_today_name text whatever mfName holds, while mfType 1 returns mfName, which may be
     * null.
     */
    public String getMfNameI18n(Context context) {
        String name;
        switch (mfType) {
            case 2:
                name = context.getString(R.string.ts_mf_assign_me_name);
                break;
            case 3:
                name = context.getString(R.string.ts_mf_star_name);
                break;
            case 4:
                name = context.getString(R.string.ts_mf_today_name);
                break;
            case 5:
                name = context.getString(R.string.ts_mf_week_name);
                break;
            case 6:
                name = context.getString(R.string.ts_smartmf_type_executor_me_name);
                break;
            case 7:
                name = context.getString(R.string.ts_smartmf_type_attention_me_name);
                break;
            case 8:
                name = context.getString(R.string.ts_smartmf_type_create_me_name);
                break;
            case 9:
                name = context.getString(R.string.ts_smartmf_type_calendar_name);
                break;
            default:
                name = mfName;
                break;
        }
        return name;
    }

}
