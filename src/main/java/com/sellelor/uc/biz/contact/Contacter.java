/*
 * Model of a contact that is passed between Android components through Parcelable and stored
 * through Serializable. The parcel carries only a subset of the fields, written and read in one
 * fixed order. Sorting uses sortKey, while equality and hashing use contacterId alone.
 * toUserEntity converts the contact into the SDK's UserEntity, choosing the dial-out address from
 * the logged-in user's configuration.
 */
package com.sellelor.uc.biz.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.settings.UserInfo;
import com.tang.gnettangsdkui.entity.PhoneNumberType;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserStatus;
import com.tang.gnettangsdkui.entity.UserType;

import java.io.Serializable;

/**
 * 功能描述：联系人信息
 */
public class Contacter implements Parcelable, Serializable, Comparable {
    private static final long serialVersionUID = 4912498133213482949L;

    public int contacterId = 0;     // 联系人ID
    public String nickName;     // 联系人昵称
    public String name;     // 联系人名字
    public String pinyinName;       // 联系人名字的拼音
    public int type;       // 联系人的类型
    public String avatarUrl;        // 头像Url
    public String email;      // 邮箱
    public long updateTime;    //更新时间
    public String department;   //部门名称
    public int deptId;          // department_id of the profile

    public String title;
    public String mobile;
    public String office;
    public boolean isVip;
    public int gender;
    public long createTime; //创建时间
    public String sortKey;  // 排序用的Key值
    public boolean isFavorite;
    public int rank;
    public String[] tags;
    public boolean isOnline;
    public int sortIndex;
    public int siteId;          // 所属站点ID
    public String account;      // 登录账号
    public int cardVersion;     // 名片版本号
    public int hiddenFlag;      // 1：隐藏用户
    public String signature;    // 个人签名
    public String description;  // 描述
    public long addTime;        // 添加时间(加为联系人的时间)
    public boolean isOrgMember; // 组织成员: 选人列表按整段拼音分组

    public ContacterDetail detail; // 该联系人的其他信息
    /**
     * Created with the object, so status is never null after construction. The constructor sets
     * its state to Offline.
     */
    public ContacterStatus status = new ContacterStatus(); // 联系人的状态信息


    @Override
    public int compareTo(Object another) {
        // Casts without checking, so comparing with anything that is not a Contacter throws
        // ClassCastException.
        Contacter anotherContacter = (Contacter) another;
        return compareBySortKey(anotherContacter);
    }

    /**
     * 构造方法
     */
    public Contacter() {
        status.state = com.sellelor.uc.thrift.PresenceType.Offline.getValue();
    }

    /**
     * 判断当前联系人是否已注册
     *
     * @return boolean
     */
    public boolean isRegistered() {
        return status.state == com.sellelor.uc.thrift.PresenceType.Offline.getValue();
    }

    @Override
    public String toString() {
        // Only the ID appears, which keeps log output short.
        return String.valueOf(contacterId);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match createFromParcel exactly. Fields not written, such as deptId,
        // tags, detail and status, come back at their defaults after a round trip.
        parcel.writeInt(contacterId);
        parcel.writeString(nickName);
        parcel.writeString(name);

        parcel.writeString(pinyinName);
        parcel.writeInt(type);
        parcel.writeString(avatarUrl);
        parcel.writeString(email);
        parcel.writeLong(updateTime);
        parcel.writeString(department);

        parcel.writeString(title);
        parcel.writeString(mobile);
        parcel.writeString(office);
        // Booleans are written as ints, 1 for true and 0 for false. The reader treats only 1 as
        // true.
        parcel.writeInt(isVip ? 1 : 0);
        parcel.writeInt(gender);
        parcel.writeLong(createTime);
        parcel.writeString(sortKey);
        parcel.writeInt(isFavorite ? 1 : 0);
        parcel.writeInt(rank);
        parcel.writeInt(isOnline ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Contacter> CREATOR = new Parcelable.Creator<Contacter>() {
        @Override
        public Contacter createFromParcel(Parcel parcel) {
            // Built through the constructor, so the rebuilt contact's status starts as Offline
            // whatever it was before.
            Contacter contater = new Contacter();
            contater.contacterId = parcel.readInt();
            contater.nickName = parcel.readString();
            contater.name = parcel.readString();

            contater.pinyinName = parcel.readString();
            contater.type = parcel.readInt();
            contater.avatarUrl = parcel.readString();
            contater.email = parcel.readString();
            contater.updateTime = parcel.readLong();
            contater.department = parcel.readString();

            contater.title = parcel.readString();
            contater.mobile = parcel.readString();
            contater.office = parcel.readString();
            contater.isVip = parcel.readInt() == 1 ? true : false;
            contater.gender = parcel.readInt();
            contater.createTime = parcel.readLong();
            contater.sortKey = parcel.readString();
            contater.isFavorite = parcel.readInt() == 1 ? true : false;
            contater.rank = parcel.readInt();
            contater.isOnline = parcel.readInt() == 1 ? true : false;
            return contater;
        }

        @Override
        public Contacter[] newArray(int size) {
            return new Contacter[size];
        }
    };

    public static class ContacterStatus implements Serializable {
        private static final long serialVersionUID = 3990977345618272117L;
        public int state; // 在线状态，取值见Constants
        public int extra;
        public int device; // 在线的终端类型

        public ContacterStatus() {
        }

        public ContacterStatus(int state, int device) {
            this.state = state;
            this.device = device;
        }
    }

    /**
     * Sort order: a null other sorts after this one. An empty key goes after any non-empty key,
     * and "#" goes after any other key. Everything else is compared ignoring case. For example,
     * "b" against "#" gives -1, and two empty keys give 0.
     */
    public int compareBySortKey(Contacter other) {
        if (other == null) {
            return -1;
        }
        if (TextUtils.isEmpty(sortKey)) {
            return TextUtils.isEmpty(other.sortKey) ? 0 : 1;
        } else if (TextUtils.isEmpty(other.sortKey)) {
            return -1;
        } else if (sortKey.equals(other.sortKey)) {
            return 0;
        } else if (sortKey.equals("#")) {
            return 1;
        } else if (other.sortKey.equals("#")) {
            return -1;
        } else {
            return sortKey.compareToIgnoreCase(other.sortKey);
        }
    }

    @Override
    public int hashCode() {
        // Hashes only contacterId, which matches equals.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + contacterId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof, so a subclass instance with the same ID counts as equal.
        if (!(obj instanceof Contacter))
            return false;
        Contacter other = (Contacter) obj;
        if (contacterId != other.contacterId)
            return false;
        return true;
    }

    /**
     * The address is filled only when the logged-in user has dial-out or PBX enabled. When PBX is
     * enabled, the number type is PBX. Without a current user, or without detail, the address is
     * empty.
     */
    public UserEntity toUserEntity(UserType userType) {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        boolean pstnEnable = false;
        boolean pbxEnable = false;
        if (user != null) {
            pstnEnable = user.getConfig().isDialoutEnabled();
            pbxEnable = user.getConfig().isPbxEnabled();
        }
        String address = "";
        PhoneNumberType numberType = PhoneNumberType.PhoneNumber;

        if (pstnEnable || pbxEnable) {
            address = detail != null ? detail.address : "";
            numberType = pbxEnable ? PhoneNumberType.PBX : PhoneNumberType.PhoneNumber;
        }

        // The contact ID is passed as a decimal string. The user always starts in the not-joined
        // state.
        return new UserEntity(Long.toString(contacterId),
                address,
                numberType,
                userType,
                name,
                null,
                UserStatus.UserStatus_NotJoined);
    }
}
