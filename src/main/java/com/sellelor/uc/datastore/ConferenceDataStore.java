/*
 * Keeps conferences in memory, indexed two ways: each user id maps to a list of that user's
 * conferences, and each conference id maps to one conference. addUserConference fills both maps,
 * so a conference reachable from a user's list can also be found through getConference, while
 * deleteUserConference removes it only from the user's list. The shared user id list is kept apart
 * and replaced whole.
 */
package com.sellelor.uc.datastore;

import android.util.SparseArray;

import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;
import java.util.List;

public class ConferenceDataStore
{
    /**
     * The per-user lists are created on the first add for a user and then reused.
     */
    private SparseArray<List<Conference>> mUserConferenceList;
    private List<Integer> mSharedUserList;
    
    private SparseArray<Conference> mConferenceList;
    
    public ConferenceDataStore()
    {
        mUserConferenceList = new SparseArray<>();
        mSharedUserList = new ArrayList<>();
        mConferenceList = new SparseArray<>();
    }
    
    
    public void addUserConference(int userId, Conference conf)
    {
        List<Conference> list = null;
        if (mUserConferenceList.indexOfKey(userId) >= 0)
        {
            list = mUserConferenceList.get(userId);
        }
        else
        {
            list = new ArrayList<>();
            mUserConferenceList.append(userId, list);
        }
        
        // The duplicate check uses Conference equality, so adding the same conference twice for
        // one user stores it once.
        if (!list.contains(conf))
        {
            // addConference keeps whichever conference was stored first for an id, so a later
            // object with the same confId does not replace it.
            addConference(conf.confId, conf);
            list.add(conf);
        }
    }
    
    public void deleteUserConference(int userId, Conference conf)
    {
        List<Conference> list = mUserConferenceList.get(userId);
        if (list != null)
        {
            list.remove(conf);
        }
    }
    
    public List<Conference> getUserConferenceList(int userId)
    {
        List<Conference> list = mUserConferenceList.get(userId);
        // An unknown user gets a fresh empty list that is not put in the map, so adding to it
        // changes nothing stored; a known user gets the live stored list.
        if (list == null)
        {
            list = new ArrayList<>();
        }
        return list;
    }
    
    
    public void setSharedUserList(List<Integer> list)
    {
        // A null argument keeps the current list; a non-null list is stored by reference.
        if (list != null)
        {
            mSharedUserList = list;
        }
    }
    
    public List<Integer> getSharedUserList()
    {
        return mSharedUserList;
    }
    
    public void addConference(int confId, Conference conf)
    {
        if (mConferenceList.indexOfKey(confId) < 0)
        {
            mConferenceList.append(confId, conf);
        }
    }
    
    public void deleteConference(int confId, Conference conf)
    {
        
    }
    
    public Conference getConference(int confId)
    {
        return mConferenceList.get(confId);
    }
}
