/*
 * Keeps a cache of conferences and of list row views, both keyed by a long whose high 32 bits are
 * read as the conference id, and pushes conference state into those rows. Callers register rows
 * through refreshState and report changes through updateConfState and updateConfInviteState. Those
 * changes are queued as messages on mMainThreadHandler, so the rows are updated later in
 * handleMessage on the handler's thread. resume requests one full pass over every registered row,
 * while pause and stop make that pass skip or halt. refreshViewCacheVisibility drops rows whose
 * start time falls outside a visible range.
 */
package com.sellelor.uc.activity.conf;

import android.os.Handler;
import android.os.Message;

import com.sellelor.uc.adapter.ConferenceListAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as its own Handler callback, so every message sent through mMainThreadHandler is dispatched
 * to handleMessage.
 */
public class ConfStateRefreshHelper implements Handler.Callback {
    public static final String TAG = "ConfStateRefreshHelper";

    private static final int MESSAGE_LIST_REFRESHING = 1;
    private static final int MESSAGE_SINGLE_REFRESHING = 2;
    /**
     * Handled by re-requesting a full list pass when any row is registered and the helper is not
     * paused.
     */
    private static final int MESSAGE_CONF_STATE_REFRESHED = 3;
    private static final int MESSAGE_CONF_INVITE_STATE_REFRESHED = 4;

    /**
     * Set by pause and stop and cleared by resume; while true, a queued list pass is skipped and a
     * running one stops before its next row.
     */
    private boolean mPaused;
    /**
     * Keeps at most one MESSAGE_LIST_REFRESHING queued at a time; it is cleared when that message
     * is handled, so a later request can queue another.
     */
    private boolean mFefreshingRequested;
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the helper, so all
     * queued row updates run on that thread.
     */
    private final Handler mMainThreadHandler = new Handler(this);
    private String m_fresherThreadName = TAG;
    /**
     * Both maps share the same key, but a conference may be cached without a row; state is applied
     * to a row only when both entries exist.
     */
    private ConcurrentHashMap<Long, Conference> mConferenceMap = new ConcurrentHashMap<Long, Conference>();
    private ConcurrentHashMap<Long, ConferenceListAdapter.ViewCache> mViewMap = new ConcurrentHashMap<Long, ConferenceListAdapter.ViewCache>();

    /**
     * 缓存本地的会议列表
     * @param confList
     */
    public void cacheConferenceList(List<Conference> confList) {
        // A null list is ignored, an existing key is overwritten by the new conference, and
        // nothing is removed.
        if (confList != null) {
            for (Conference conference : confList) {
                mConferenceMap.put(conference.getConfKey(), conference);
            }
        }
    }

    /**
     * 缓存会议
     * @param conf
     */
    public void cacheConference(Conference conf) {
        if (conf != null) {
            mConferenceMap.put(conf.getConfKey(), conf);
        }
    }

    public void updateConfCache(List<Conference> confList) {
        // Unlike cacheConferenceList, this drops every cached conference and every registered row
        // first, so afterwards the cache holds exactly the given list, or nothing when the list is
        // null.
        mConferenceMap.clear();
        mViewMap.clear();
        if (confList != null) {
            for (Conference conference : confList) {
                mConferenceMap.put(conference.getConfKey(), conference);
            }
        }
    }

    /**
     * 根据key获取对应的会议
     * @param key
     * @return
     */
    public Conference getConference(long key) {
        // Key 0 is treated as no key and is never looked up, so it yields null even if
        // cacheConference stored a conference under 0.
        return key != 0 ? mConferenceMap.get(key) : null;
    }

    public boolean containsKey(long key) {
        return key != 0 ? mConferenceMap.containsKey(key) : false;
    }

    /**
     * 根据key获取对应的视图
     * @param key
     * @return
     */
    public ConferenceListAdapter.ViewCache getViewCache(long key) {
        return key != 0 ? mViewMap.get(key) : null;
    }

    /**
     * Drops both the conference and its row, so no later pass touches that row.
     */
    public void remove(long key) {
        if (key != 0) {
            mConferenceMap.remove(key);
            mViewMap.remove(key);
        }
    }

    /**
     * 刷新缓存的视图是否是可见
     * @param startLine
     * @param endLine
     */
    public void refreshViewCacheVisibility(long startLine, long endLine) {
        LogUtil.d(m_fresherThreadName, "refreshViewCacheVisiblilty->startLine: %d, endLine = %d", startLine, endLine);
        Iterator<Long> iterator = mViewMap.keySet().iterator();
        while (iterator.hasNext()) {
            Long key = iterator.next();
            // the low 32 bits of the key hold the start time
            int keyTime = key.intValue();
            // The kept range is inclusive. For example, with startLine 100 and endLine 200, a key
            // whose low word is 250 is dropped, while one with 200 is kept.
            if (keyTime < startLine || keyTime > endLine) {
                // ConcurrentHashMap allows removal through the map while its key set is being
                // iterated, without ConcurrentModificationException.
                mViewMap.remove(key);
                LogUtil.d(m_fresherThreadName, "refreshViewCacheVisiblilty->confId = %d, startTime = %d", key >> 32, key.intValue());
            }
        }
    }

    /**
     * 刷新会议列表的会议状态
     */
    private void refreshConfListState() {
        LogUtil.d(m_fresherThreadName, "refreshConfListState");
        // The loop also checks mPaused, so a pause that arrives mid-pass leaves the remaining rows
        // unrefreshed.
        for (Iterator<Long> iterator = mViewMap.keySet().iterator(); iterator.hasNext() && !mPaused;) {
            Long tKey = iterator.next();
            Conference tConf = mConferenceMap.get(tKey);
            ConferenceListAdapter.ViewCache tItem = mViewMap.get(tKey);
            // A row whose conference is no longer cached, or a key removed between iteration and
            // lookup, is only logged.
            if (tConf != null && tItem != null) {
                int confState = tConf.getConfState();
                tItem.setState(tKey, confState);
                LogUtil.d(m_fresherThreadName, "requestRefreshingState->vItem = %s, confId = %d, startTime = %d, confState = %d", tItem.toString(),
                        (int) (tKey >> 32), tKey.intValue(), confState);
            } else {
                LogUtil.w(m_fresherThreadName, "requestRefreshingState->invalid conf = %s, item = %s", tConf, tItem);
            }
        }
    }

    /**
     * 直接获取单个会议的状态，并刷新布局
     */
    private void refreshSingleViewState(long key) {
        LogUtil.d(m_fresherThreadName, "refreshConfViewState->confid = %d, startTime = %d", key >> 32, (int) key);
        // getViewCache returns null for key 0, so that key always ends in the not-found branch.
        ConferenceListAdapter.ViewCache itemView = getViewCache(key);
        if (itemView != null) {
            Conference conf = mConferenceMap.get(key);
            if (conf != null) {
                itemView.setState(key, conf.getConfState());
            } else {
                LogUtil.w(m_fresherThreadName, "refreshConfViewState->not found conf of confid = %d, startTime = %d", key >> 32, (int) key);
            }
        } else {
            LogUtil.i(m_fresherThreadName, "refreshConfViewState->not found view cache of confid = %d, startTime = %d", key >> 32, (int) key);
        }
    }

    /**
     * 更新会议状态，并发送MESSAGE_SINGLE_REFRESHING消息，UI进行单个会议状态刷新
     * @param key
     * @param state
     */
    public void updateConfState(long key, int state) {
        LogUtil.v(m_fresherThreadName, "updateConfState confid = %d, startTime = %d", key >> 32, (int) key);
        Conference conf = mConferenceMap.get(key);
        if (conf != null) {
            // Only a real change posts a message, so repeating the same state causes no row
            // update. The state is written on the caller's thread and drawn later on the handler
            // thread.
            if (conf.confState != state) {
                conf.confState = state;
                mMainThreadHandler.obtainMessage(MESSAGE_SINGLE_REFRESHING, key).sendToTarget();
            } else {
                LogUtil.i(m_fresherThreadName, "updateConfState->no need to update conf state, confid = %d, startTime = %d", key >> 32, (int) key);
            }
        } else {
            LogUtil.w(m_fresherThreadName, "updateConfState->not found conf of confid = %d, startTime = %d", key >> 32, (int) key);
        }
    }

    /**
     * 更新参会人的状态
     */
    public void updateConfInviteState(long key, int inviteState) {
        LogUtil.v(m_fresherThreadName, "updateConfInviteState confid = %d, startTime = %d", key >> 32, (int) key);
        int startTime = (int) key;
        int confId = (int) (key >> 32);
        // A non-positive low word means no single occurrence is meant. For example, key 7L<<32
        // gives startTime 0 and confId 7, so every cached conference with confId 7 and a different
        // invite state is updated and posts its own cache key.
        if (startTime > 0) {
            Conference conf = mConferenceMap.get(key);
            if (conf != null) {
                if (conf.inviteState != inviteState) {
                    conf.inviteState = inviteState;
                    mMainThreadHandler.obtainMessage(MESSAGE_CONF_INVITE_STATE_REFRESHED, key).sendToTarget();
                } else {
                    LogUtil.i(m_fresherThreadName, "updateConfInviteState->no need to update conf state, confid = %d, startTime = %d", key >> 32, (int) key);
                }
            } else {
                LogUtil.w(m_fresherThreadName, "updateConfInviteState->not found conf of confid = %d, startTime = %d", key >> 32, (int) key);
            }
        } else {
            for (Iterator<Long> iter = mConferenceMap.keySet().iterator(); iter.hasNext();) {
                Long ckey = iter.next();
                Conference conference = mConferenceMap.get(ckey);
                if (conference != null) {
                    if (conference.inviteState != inviteState && conference.confId == confId) {
                        conference.inviteState = inviteState;
                        mMainThreadHandler.obtainMessage(MESSAGE_CONF_INVITE_STATE_REFRESHED, ckey).sendToTarget();
                    } else {
                        LogUtil.i(m_fresherThreadName, "updateConfInviteState->no need to update conf state, confid = %d, startTime = %d", key >> 32, (int) key);
                    }
                } else {
                    LogUtil.w(m_fresherThreadName, "updateConfInviteState->not found conf of confid = %d, startTime = %d", key >> 32, (int) key);
                }
            }
        }
    }

    public void refreshState(long key, ConferenceListAdapter.ViewCache item, int state) {
        // A row already held under this key is replaced. A null item makes the ConcurrentHashMap
        // put throw NullPointerException.
        mViewMap.put(key, item);
        // The state is applied at once on the caller's thread rather than through the handler.
        item.setState(key, state);
    }

    public void stop() {
        // Only pauses; both caches stay filled until clear.
        pause();
    }

    public void clear() {
        stop();
        mConferenceMap.clear();
        mViewMap.clear();
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        // With no rows registered there is nothing to refresh, so no message is queued.
        if (!mViewMap.isEmpty()) {
            requestRefreshing();
        } else {
            LogUtil.d(m_fresherThreadName, "resume->mViewMap is empty");
        }
    }

    private void requestRefreshing() {
        if (!mFefreshingRequested) {
            mFefreshingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MESSAGE_LIST_REFRESHING);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MESSAGE_LIST_REFRESHING:
            // Cleared before the pass, so a request made during or after it can queue a new
            // message.
            mFefreshingRequested = false;
            if (!mPaused) {
                refreshConfListState();
            }
            return true;

        case MESSAGE_SINGLE_REFRESHING:
            // obj carries the cache key boxed by updateConfState.
            Long key = (Long) msg.obj;
            if (key != null) {
                refreshSingleViewState(key);
            }
            // Leaves the switch, so this case returns false after refreshing.
            break;

        case MESSAGE_CONF_STATE_REFRESHED:
            if (!mPaused) {
                processFefreshedStates();
            }
            return true;

        case MESSAGE_CONF_INVITE_STATE_REFRESHED:
            // obj carries the cache key posted by updateConfInviteState.
            Long ikey = (Long) msg.obj;
            if (ikey != null) {
                ConferenceListAdapter.ViewCache itemView = getViewCache(ikey);
                if (itemView != null) {
                    // TODO:需要标示状态变化了
                    Conference conference = mConferenceMap.get(ikey);
                }
            }
            return true;
        default:
            break;
        }
        return false;
    }

    private void processFefreshedStates() {
        // Reuses requestRefreshing, so this never queues a second list pass while one is pending.
        if (!mViewMap.isEmpty()) {
            requestRefreshing();
        }
    }
}
