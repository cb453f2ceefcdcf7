package com.sellelor.uc.base.presence;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.MainThreadUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MessagePresence;
import com.sellelor.uc.thrift.PresenceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Presence (online, busy, in a meeting, ...) of the users the screens show. Known states are
 * kept here; subscribing asks the presence server for the users' states (and to push their
 * changes), and the listeners hear each change on the main thread.
 */
public class PresenceManager
{
    private static final String TAG = "PresenceManager";

    /** A user's state. */
    public static class PresenceInfo
    {
        public int userId;

        public PresenceType presence;

        public PresenceInfo(int userId, PresenceType presence)
        {
            this.userId = userId;
            this.presence = presence;
        }
    }

    public interface PresenceListener
    {
        /** success false when asking the server failed; presences are the states that changed. */
        void onPresenceChanged(boolean success, List<PresenceInfo> presences);
    }

    private static final PresenceManager INSTANCE = new PresenceManager();

    private final Map<Integer, PresenceType> presences = new ConcurrentHashMap<Integer, PresenceType>();

    private final List<PresenceListener> listeners = new CopyOnWriteArrayList<PresenceListener>();

    public static PresenceManager getInstance()
    {
        return INSTANCE;
    }

    public void addListener(PresenceListener listener)
    {
        if (listener != null && !listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeListener(PresenceListener listener)
    {
        listeners.remove(listener);
    }

    /** The known state of the user, null when it is not known yet. */
    public PresenceType getPresence(int userId)
    {
        return presences.get(userId);
    }

    public void setPresence(int userId, PresenceType presence)
    {
        if (presence == null)
        {
            return;
        }
        PresenceType old = presences.put(userId, presence);
        if (old != presence)
        {
            notifyListeners(true, Collections.singletonList(new PresenceInfo(userId, presence)));
        }
    }

    /** A pushed presence message (AppPresence): the sender's new state; other contents are ignored. */
    public void handleMessage(Message msg)
    {
        if (msg == null || msg.from == null || !(msg.content instanceof MessagePresence))
        {
            return;
        }
        setPresence(msg.from.userID, ((MessagePresence) msg.content).status);
    }

    /** The logged-in user's own state, as this device knows it. */
    public void setLocalPresence(PresenceType presence)
    {
        if (presence != null)
        {
            presences.put(MyApplication.getInstance().getAppUserId(), presence);
        }
    }

    /** Sets the user's own state and tells the server over the push channel. */
    public void setMyPresence(PresenceType presence)
    {
        setLocalPresence(presence);
        com.sellelor.uc.mq.builder.MessageSender.sendStatusMessage(presence, "");
    }

    /** Takes the states of a list (from the server or a push); listeners hear them. */
    public void updatePresenceList(boolean success, List<PresenceInfo> list)
    {
        List<PresenceInfo> changed = new ArrayList<PresenceInfo>();
        if (list != null)
        {
            for (PresenceInfo info : list)
            {
                if (info != null && info.presence != null && presences.put(info.userId, info.presence) != info.presence)
                {
                    changed.add(info);
                }
            }
        }
        if (!success || !changed.isEmpty())
        {
            notifyListeners(success, changed);
        }
    }

    /** Asks the server for the users' states and to push their changes from now on. */
    public void subscribe(int[] userIds)
    {
        query(userIds, userIds, null);
    }

    public void unsubscribe(int[] userIds)
    {
        query(null, null, userIds);
    }

    /** Asks the server for the users' states once. */
    public void requestPresence(int[] userIds)
    {
        query(userIds, null, null);
    }

    /** Forgets all states (logout). */
    public void reset()
    {
        presences.clear();
    }

    private void query(final int[] get, final int[] watch, final int[] unwatch)
    {
        if ((get == null || get.length == 0) && (watch == null || watch.length == 0) && (unwatch == null || unwatch.length == 0))
        {
            return;
        }
        ThreadPools.executeAsyncTask(new Runnable()
        {
            @Override
            public void run()
            {
                ReturnMessage rm = ServerApi.getInstance().queryUserStatus(get, watch, unwatch, false);
                if (rm.isSuccess() && rm.body instanceof List)
                {
                    @SuppressWarnings("unchecked")
                    List<PresenceInfo> list = (List<PresenceInfo>) rm.body;
                    updatePresenceList(true, list);
                }
                else if (get != null)
                {
                    LogUtil.w(TAG, "query->failed, code = %d", rm.errorCode);
                    updatePresenceList(false, null);
                }
            }
        });
    }

    private void notifyListeners(final boolean success, final List<PresenceInfo> changed)
    {
        MainThreadUtil.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (PresenceListener listener : listeners)
                {
                    listener.onPresenceChanged(success, changed);
                }
            }
        });
    }

    /** Small icon of a state (lists). */
    public static int getPresenceIcon(PresenceType presence)
    {
        if (presence == null)
        {
            return R.drawable.user_status_offline_icon;
        }
        switch (presence)
        {
            case Online:
                return R.drawable.user_status_online_bigicon;
            case Busy:
            case Away:
                return R.drawable.user_status_busy_bigicon;
            case Meeting:
            case Meeting_Ctrl:
            case Meeting_Phone:
                return R.drawable.user_status_conf_bigicon;
            case Call:
                return R.drawable.user_status_call_bigicon;
            default:
                return R.drawable.user_status_offline_icon;
        }
    }
}
