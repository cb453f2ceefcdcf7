/*
 * Describes the signed-in user's profile as mapped from server JSON, with a subset of its fields
 * carried through Parcel. Settings and permissions live as string entries in the params map of
 * authInfo; getAuthParam and putParam guard access to that map, and the has/is methods turn
 * entries into booleans. The user id also names the per-user database file and preference file,
 * and toMember copies the profile into a Member.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.config.UserFileNames;

import java.util.HashMap;

/**
 * JSON keys with no matching property are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable {

    @JsonProperty("id")
    public long userId;                 // 用户ID
    @JsonProperty("iconUrl")
    public String avatarUrl;            // 用户头像URL
    @JsonProperty("loginName")
    public String userAccount;          // 登录帐号
    @JsonProperty("displayName")
    public String userName;             // 用户昵称
    @JsonProperty("namePinyin")
    public String namePinyin;           // 用户昵称拼音
    @JsonProperty("email")
    public String email;                // 用户邮箱
    @JsonProperty("mobile")
    public String mobile;               // 用户电话号码
    @JsonProperty("site_id")
    public int siteId;                  // 多站点id
    @JsonProperty("customer_code")
    public String customCode;           // 企业code
    @JsonProperty("session_id")
    public String sessionId;            // sessionId
    @JsonProperty("resource_id")
    public int resourceId;              // 第三方创建用户类型
    /**
     * Not annotated, so Jackson maps it under its field name; it is not written to the Parcel.
     */
    public long lastLoginTime;          // 登录时间
    /**
     * Excluded from JSON and not parcelled, so it must be assigned directly; while it is null,
     * every permission check falls back to its default.
     */
    @JsonIgnore
    public AuthorizeInfo authInfo;      // 授权信息
    @JsonProperty("uc_todo_app_id")
    public long ucThirdAppId;           // uc待办某应用的第三方应用id
    @JsonProperty("uc_todo_app_name")
    public String ucThirdAppName;    //uc待办某应用的第三方应用名称
    @JsonProperty("position")
    public String position;    //职位
    @JsonProperty("organization_name")
    public String deptName;    //组织名

    @JsonProperty("f_server_url")
    public String fserverUrl;    //文件服务器地址

    public User() {
    }

    /**
     * Restores only ten fields, in the same order writeToParcel uses. avatarUrl, lastLoginTime,
     * authInfo, the app, position, department and server URL fields come back as null or zero
     * after a round trip.
     */
    protected User(Parcel in) {
        userId = in.readLong();
        userAccount = in.readString();
        userName = in.readString();
        namePinyin = in.readString();
        email = in.readString();
        mobile = in.readString();
        siteId = in.readInt();
        customCode = in.readString();
        sessionId = in.readString();
        resourceId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format shared with the Parcel constructor; keep the two lists in
        // step.
        dest.writeLong(userId);
        dest.writeString(userAccount);
        dest.writeString(userName);
        dest.writeString(namePinyin);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeInt(siteId);
        dest.writeString(customCode);
        dest.writeString(sessionId);
        dest.writeInt(resourceId);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * The database file name is derived from userId alone, so userId must be set first; two User
     * objects with the same id share one database.
     */
    public String getUserDBName() {
        return UserFileNames.getDbFileName(userId);
    }

    /**
     * Preference file prefix, also keyed only by userId.
     */
    public String getUserPrefName() {
        return UserFileNames.getFilePrefix(userId);
    }

    @Override
    public String toString() {
        // Leaves out authInfo, lastLoginTime and several profile fields.
        return "User{" +
                "userId=" + userId +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", userName='" + userName + '\'' +
                ", namePinyin='" + namePinyin + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", siteId=" + siteId +
                ", sessionId='" + sessionId + '\'' +
                ", customCode='" + customCode + '\'' +
                ", resourceId=" + resourceId +
                '}';
    }

    /**
     * Copies the display and contact fields, including deptName and position. sessionId,
     * resourceId, lastLoginTime and authInfo are not carried over.
     */
    public Member toMember() {
        User user = this;
        Member m = new Member();
        m.userId = user.userId;
        m.userAccount = user.userAccount;
        m.userName = user.userName;
        m.avatarUrl = user.avatarUrl;
        m.email = user.email;
        m.mobile = user.mobile;
        m.namePinyin = user.namePinyin;
        m.siteId = user.siteId;
        m.customCode = user.customCode;
        m.deptName = user.deptName;
        m.position = user.position;

        return m;
    }

    /**
     * 是否有云库权限
     */
    public boolean hasYunkuPermission() {
        String yunkuPermission = getAuthParam("params_key_yunku_permission");
        // An absent or empty entry grants the permission; otherwise the value must parse to a
        // positive number, so "0" gives false and "2" gives true.
        if (TextUtils.isEmpty(yunkuPermission))
            return true;
        return StringUtils2.stringToInt(yunkuPermission) > 0;
    }

    /**
     * 是否有发送文件权限
     */
    public boolean hasSendFilePermission() {
        String sendFilePermission = getAuthParam("params_key_send_file_permission");
        if (TextUtils.isEmpty(sendFilePermission))
            return true;
        return StringUtils2.stringToInt(sendFilePermission) > 0;
    }

    /**
     * 是否有日程权限
     */
    public boolean hasCalendarPermission() {
        // Same rule as the methods above, applied to the calendar key.
        String sendFilePermission = getAuthParam("params_key_calendar_permission");
        if (TextUtils.isEmpty(sendFilePermission))
            return true;
        return StringUtils2.stringToInt(sendFilePermission) > 0;
    }

    public boolean isEarphoneMode() {
        String earphoneMode = getAuthParam("params_key_earphone_mode");
        // Unlike the permission checks, the default here is off, and only the exact value 1 turns
        // it on.
        if (TextUtils.isEmpty(earphoneMode))
            return false;
        return StringUtils2.stringToInt(earphoneMode) == 1;
    }

    public void setEarphoneMode(boolean earphoneMode) {
        // Stored as "1" or "0" so that isEarphoneMode reads it back; it is lost if authInfo is
        // null, because putParam then returns without storing.
        putParam("params_key_earphone_mode", String.valueOf(earphoneMode ? 1 : 0));
    }

    public String getAuthParam(String key) {
        // Returns null when either the auth info or its map is missing, which callers treat as an
        // absent setting.
        if (authInfo == null) {
            return null;
        }

        if (authInfo.params == null) {
            return null;
        }

        return authInfo.params.get(key);
    }

    public void putParam(String key, String value) {
        // Without authInfo the value is silently dropped; the params map, however, is created on
        // first use.
        if (authInfo == null) {
            return;
        }

        if (authInfo.params == null) {
            authInfo.params = new HashMap<>(0);
        }

        authInfo.params.put(key, value);
    }
}
