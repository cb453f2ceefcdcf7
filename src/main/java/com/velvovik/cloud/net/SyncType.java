/*
 * Keeps one cached instance per sync type, each with its own lock from LockHolder. getInstance
 * creates instances on demand in a SparseArray keyed by the type, under the class lock.
 * clearInstances drops the cache so that later calls create new instances.
 */
package com.velvovik.cloud.net;

import android.util.SparseArray;

public class SyncType extends LockHolder {
    private static final String logTag = "c";

    /**
     * Public column list. No code in this class reads it.
     */
    public final static String[] columnNames = new String[]{"path", "version", "dateline", "changekey", "local", "org", "synctype"};

    public static int TYPE_DEFAULT = 0;
    public static int TYPE_ALTERNATE = 1;
    public static int TYPE_EXTENDED = 2;


    private int type = 0;

    /**
     * Constructing directly skips the cache. Only getInstance returns the shared instance for a
     * type.
     */
    public SyncType(int type_int) {
        this.type = type_int;
    }

    /**
     * Created and cleared only inside blocks synchronized on SyncType.class.
     */
    private static volatile SparseArray<SyncType> instances;

    /**
     * Accepts any int, not only the three TYPE_ values.
     */
    public static SyncType getInstance(int type) {

        // Created and looked up under the class lock, so two threads asking for the same type end
        // up with one instance.
        synchronized (SyncType.class) {
            if (SyncType.instances == null) {
                SyncType.instances = new SparseArray<>();
            }
            if (SyncType.instances.get(type) == null) {
                SyncType.instances.put(type, new SyncType(type));
            }
            return SyncType.instances.get(type);
        }
    }

    /**
     * Callers that still hold an older instance keep its lock, which is a different object from
     * the lock of the new instance for the same type.
     */
    public static void clearInstances() {
        synchronized (SyncType.class) {
            SyncType.instances = null;
        }
    }
}
