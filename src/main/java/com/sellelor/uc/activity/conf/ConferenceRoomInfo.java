/*
 * Holds one conference room's data, its devices and its managers, plus a room cache shared by the
 * whole process through static fields. Rooms sort by state and pin flag through compareTo and
 * compareOrder, and two rooms are equal when their roomId matches. isAvailable and
 * isDeviceAvailable return true for a room or device that can't be used. countOpenRooms uses
 * isAvailable to count usable rooms in state 0. updateCache and clearCache take the same lock
 * around the cached list and its update time.
 */
package com.sellelor.uc.activity.conf;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 会议室信息
 */
public class ConferenceRoomInfo implements Serializable, Comparable {

    /**
     * Shared by every instance. updateCache stores the caller's list object itself, not a copy, so
     * clearCache empties whatever list was last passed in.
     */
    private static List<ConferenceRoomInfo> cachedRooms = new ArrayList<ConferenceRoomInfo>();

    /**
     * Milliseconds since the epoch at the last updateCache call, and 0 before the first one.
     * clearCache leaves it unchanged.
     */
    private static long lastUpdateTime = 0l;

    private static Lock cacheLock = new ReentrantLock();

    public long roomId;
    public String name;
    public String description;
    public String address;
    public int state;
    public int type;
    public String password;
    public int capacity;
    public int memberCount;
    public String serverAddress;
    public int status;
    public int category = 0;
    public int priority = 0;
    public boolean pinned = false;
    public String ownerName;
    public int mode = 0;
    public String city;
    public int busyState;
    public boolean isDefault;
    public int approveState;
    public int userId;

    public List<DeviceInfoBean> devices = new ArrayList<ConferenceRoomInfo.DeviceInfoBean>();
    public List<ManagerInfoBean> managers = new ArrayList<ConferenceRoomInfo.ManagerInfoBean>();

    @Override
    public int compareTo(@NonNull Object another) {
        // The raw Comparable leaves the type check to this cast, which throws ClassCastException
        // when another isn't a ConferenceRoomInfo.
        ConferenceRoomInfo rhs = (ConferenceRoomInfo) another;
        return compareOrder(rhs);
    }

    /**
     * Writes the time and the new list while holding cacheLock, so another holder of the lock sees
     * both values change together.
     */
    public static void updateCache(List<ConferenceRoomInfo> roomList) {
        cacheLock.lock();

        lastUpdateTime = System.currentTimeMillis();
        cachedRooms = roomList;

        cacheLock.unlock();
    }

    public static void clearCache() {
        cacheLock.lock();
        cachedRooms.clear();
        cacheLock.unlock();
    }

    /**
     * 判断会议室是否不可用（所有调用处都按"不可用"读取此结果）
     */
    public static boolean isAvailable(ConferenceRoomInfo room) {
        // Every caller reads true as "the room can't be used": a null room counts as unusable, and
        // so does a room whose category is 1 or whose status is 2 (status 0 is free, 1 booked: listed, not picked).
        if (room == null) {
            return true;
        } else if (room.category != 1 && room.status != 2) { // category 为 1 或 status 为 2 时返回 true
            return false;
        }

        return true;
    }

    /**
     * 判断设备是否不可用（调用处都按"不可用"读取此结果，可用设备为 !isDeviceAvailable）
     */
    public static boolean isDeviceAvailable(DeviceInfoBean device) {
        // A null device or a deviceType of 0 or 2 gives true, read as unusable. Any other type,
        // for example 1, gives false.
        if (device == null) {
            return true;
        } else if (device.deviceType != 2 && device.deviceType != 0) {
            return false;
        }

        return true;
    }

    /**
     * 统计可开启的会议室数
     */
    public static int countOpenRooms(List<ConferenceRoomInfo> roomList) {
        // A null entry makes isAvailable return true, so the && stops before room.state is read.
        // For example, rooms {category 0, status 0, state 0}, {category 1, state 0} and {status 0,
        // state 1} give 1. The list itself must not be null.
        int result = 0;
        for (int i = 0; i < roomList.size(); i++) {
            ConferenceRoomInfo room = roomList.get(i);
            if (!isAvailable(room) && room.state == 0) {
                result++;
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConferenceRoomInfo that = (ConferenceRoomInfo) o;

        // Only roomId is compared, so two copies of a room with different names or states are
        // equal.
        return new EqualsBuilder()
                .append(roomId, that.roomId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit roomId into 32 bits the same way Long.hashCode does, which keeps
        // hashCode consistent with the roomId-only equals.
        return (int) (roomId ^ (roomId >>> 32));
    }

    /**
     * Returns -1, 0 or 1. State 0 ranks ahead of state 1, and within state 0 or state 1
     * a pinned room ranks ahead of an unpinned one. Every other pair gives 0.
     */
    public int compareOrder(@NonNull ConferenceRoomInfo another) {
        // 同一状态下固定的会议室排在前面
        if (this.state == 0 && another.state == 0 && this.pinned && !another.pinned) {
            return -1;
        } else if (this.state == 1 && another.state == 1 && this.pinned && !another.pinned) {
            return -1;
        } else if (this.state == 0 && another.state == 1) {
            // Pinned pairs across states also land here. A pinned state-0 room against a pinned
            // state-1 room skips both pin branches above, so state outranks pinning.
            return -1;
        } else if (this.state == 0 && another.state == 0 && !this.pinned && another.pinned) {
            return 1;
        } else if (this.state == 1 && another.state == 1 && !this.pinned && another.pinned) {
            return 1;
        } else if (this.state == 1 && another.state == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A non-static inner class: each instance holds a reference to its enclosing
     * ConferenceRoomInfo and can only be created through one.
     */
    public class DeviceInfoBean implements Serializable, Comparable {
        public long deviceId;
        public String deviceCode;
        public String deviceName;
        public int deviceType;
        public boolean online;
        public int rank;
        public String ip;
        public String location;
        public String model;
        public String typeName;
        public String picUrl;
        public int state;
        public boolean selected;

        @Override
        public int compareTo(@NonNull Object another) {
            DeviceInfoBean rhs = (DeviceInfoBean) another;
            return compareRank(rhs);
        }

        /**
         * The lower rank goes first; equal ranks compare as 0, so that Collections.sort sees a
         * consistent order.
         */
        public int compareRank(@NonNull DeviceInfoBean another) {
            if (this.rank < another.rank) {
                return -1;
            } else if (this.rank == another.rank) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    public class ManagerInfoBean implements Serializable {
        public int role;
        public String name;
        public int userId;
    }
}
