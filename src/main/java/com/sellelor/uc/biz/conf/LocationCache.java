/*
 * Keeps one in-memory map for the whole process from user id to the latest LocationInfo. The map
 * is created lazily through a holder class, and every access is guarded by one lock.
 */
package com.sellelor.uc.biz.conf;

import java.util.HashMap;
import java.util.Map;

public class LocationCache {
	/**
	 * Every method synchronizes on this string constant. Because it is public and an interned
	 * literal, any other code that locks on it shares the same monitor.
	 */
	public final static String LOCK = "q";
    private Map<Long, LocationInfo> locations;

    private LocationCache() {
        locations = new HashMap<Long, LocationInfo>();
    }
    
    private static class SingletonHolder {
        /**
         * The instance is created when SingletonHolder first loads, on the first getInstance call,
         * and class initialization makes that thread-safe without extra locking.
         */
        private static LocationCache INSTANCE = new LocationCache();
    }

    public static LocationCache getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    public void clearLocations() {
    	synchronized (LOCK) {
    		locations.clear();
    	}
    }

    public void putLocation(long userId, LocationInfo locationInfo) {
    	synchronized (LOCK) {
    		locations.put(userId, locationInfo);
    	}
    }
    
    /**
     * containsLocation and getLocation each take the lock separately, so an entry can change
     * between the two calls. A stored null value makes containsLocation true while getLocation
     * returns null.
     */
    public boolean containsLocation(long userId){
    	synchronized (LOCK) {
    	    return locations.containsKey(userId);
    	}
    }

    public LocationInfo getLocation(long userId) {
    	synchronized (LOCK) {
    	    return locations.get(userId);
    	}
    }

   
}
