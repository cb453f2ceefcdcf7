/*
 * Represents one outline folder with its metadata and an in-memory list of Manifest children,
 * managed through the IParent interface. The child list is not written to a Parcel. It starts null
 * and is created on the first insert or supplied by setChildList. setChildList and insert(item)
 * sort the list with a shared ItemComparator, while insert(item, index) places an item by position
 * without sorting. Equality and hashing use uid alone.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.ui.manifest.ItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @desc 大纲目录(文件夹)
 */
public class Folder implements Parcelable, ILocal, IParent<Manifest> {
    private static final String TAG = "Folder";
    /**
     * One comparator instance is shared by every Folder for sorting children.
     */
    private static final transient ItemComparator comparator = new ItemComparator();
    /**
     * 大纲目录ID
     */
    @JsonIgnore
    public String uid;
    /**
     * 大纲目录名称
     */
    @JsonProperty("folder_name")
    public String folderName;
    /**
     * 大纲目录类型
     */
    @JsonProperty("folder_type")
    public long folderType;
    /**
     * 大纲目录拥有者
     */
    @JsonProperty("creator_id")
    public long creatorId;
    /**
     * 大纲目录序号
     */
    @JsonProperty("order_num")
    public long orderNum;
    /**
     * 大纲目录创建时间
     */
    @JsonProperty("create_time")
    public long createTime;
    /**
     * 收件箱规则
     */
    @JsonIgnore
    public InboxRule inboxRule;

    /**
     * writeToParcel does not write this list, so a Folder rebuilt from a Parcel has no children
     * until setChildList or insert runs.
     */
    private transient List<Manifest> mfList;

    public Folder() {

    }

    protected Folder(Parcel in) {
        uid = in.readString();
        folderName = in.readString();
        folderType = in.readLong();
        creatorId = in.readLong();
        orderNum = in.readLong();
        createTime = in.readLong();
        // inboxRule may be null, since writeParcelable and readParcelable carry a null through the
        // Parcel.
        inboxRule = in.readParcelable(InboxRule.class.getClassLoader());
    }

    @Override
    public List<Manifest> getChildList() {
        return mfList;
    }

    @Override
    public void setChildList(List<Manifest> childList) {
        // Keeps the caller's list itself rather than a copy and sorts it in place, so the caller
        // sees the new order and later changes through either reference affect both. A null list
        // makes Collections.sort throw NullPointerException.
        mfList = childList;
        Collections.sort(mfList, comparator);
    }

    @Override
    public boolean isChildEmpty() {
        return null == mfList || mfList.isEmpty();
    }

    @Override
    public Manifest getChild(int index) {
        // An index outside 0 to count-1, or any index while the list is null, gives null instead
        // of an exception.
        if (index < 0 || index >= getChildCount()) {
            return null;
        } else {
            return mfList.get(index);
        }
    }

    @Override
    public int getChildCount() {
        return null == mfList ? 0 : mfList.size();
    }

    @Override
    public Manifest remove(int index) {
        Manifest item;
        if (index >= 0 && index < getChildCount()) {
            item = mfList.remove(index);
        } else {
            item = null;
            // An out-of-range position is logged and returns null without touching the list.
            AppLog.warn(TAG, "remove child failed, invalid position:%d", index);
        }
        return item;
    }

    @Override
    public boolean remove(Manifest item) {
        if (getChildCount() <= 0) {
            return false;
        } else {
            return mfList.remove(item);
        }
    }

    @Override
    public Manifest getChildById(String id) {
        if (getChildCount() <= 0) {
            return null;
        }
        // A null or empty id returns null. Otherwise the first child whose uid equals id is
        // returned.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (Manifest manifest : mfList) {
            if (id.equals(manifest.uid)) {
                return manifest;
            }
        }
        return null;
    }

    /**
     * Clamps index into the range [0, size]. With 3 children, 5 becomes 3 and -2 becomes 0. An
     * equal item already in the list is removed first, so the item is held only once, and the
     * size is then counted without it. Unlike insert(item), this does not re-sort, so the chosen
     * position holds until the next sort.
     */
    public void insert(Manifest item, int index) {
        if (mfList == null) {
            mfList = new ArrayList<>(1);
        }

        int size = getChildCount();
        if (index < 0) {
            index = 0;
        }

        if (index > size) {
            index = size;
        }

        int pos = mfList.indexOf(item);
        if (pos >= 0) {
            mfList.remove(pos);
        }

        // The min covers the case where the item was already present: with 3 children, index 3 and
        // the item among them, the removal leaves 2, so the item goes in at position 2, the end.
        mfList.add(Math.min(index, mfList.size()), item);
    }

    @Override
    public void insert(Manifest item) {
        if (mfList == null) {
            mfList = new ArrayList<>(1);
        }

        int pos = mfList.indexOf(item);
        if (pos >= 0) {
            // An equal child is replaced in place rather than added twice. The whole list is then
            // re-sorted, so the comparator decides the final position, not the append order.
            mfList.set(pos, item);
        } else {
            mfList.add(item);
        }

        Collections.sort(mfList, comparator);
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String localID) {
        this.uid = localID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(folderName);
        dest.writeLong(folderType);
        dest.writeLong(creatorId);
        dest.writeLong(orderNum);
        dest.writeLong(createTime);
        dest.writeParcelable(inboxRule, flags);
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Folder)) return false;
        Folder folder = (Folder) o;
        // uid must be non-null, as hashCode also requires. Two folders with the same uid are equal
        // whatever their names or children.
        return uid.equals(folder.uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public String toString() {
        return "Folder{" +
                "uid='" + uid + '\'' +
                ", folderName='" + folderName + '\'' +
                ", folderType=" + folderType +
                ", creatorId=" + creatorId +
                ", orderNum=" + orderNum +
                ", createTime=" + createTime +
                ", inboxRule=" + inboxRule +
                '}';
    }
}
