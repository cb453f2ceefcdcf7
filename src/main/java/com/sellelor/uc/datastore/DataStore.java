/*
 * Holds one conference data store per instance, with a shared instance created lazily through the
 * holder class on the first getInstance call. Because the constructor is public, any other
 * instance gets its own separate conference store.
 */
package com.sellelor.uc.datastore;

public class DataStore
{
    private ConferenceDataStore mConferenceDataStore;
    
    
    private static class InstanceHolder
    {
        private static DataStore instance = new DataStore();
    }
    
    public static DataStore getInstance()
    {
        return InstanceHolder.instance;
    }
    
    public DataStore()
    {
        mConferenceDataStore = new ConferenceDataStore();
    }
    
    public ConferenceDataStore getConferenceDataStore()
    {
        return mConferenceDataStore;
    }
}
