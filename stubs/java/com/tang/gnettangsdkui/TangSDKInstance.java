// Stand-in for the call SDK's session singleton (not served; the real one runs a native media
// engine). It keeps the call's parties and state as the app drives them, without media, so that
// the app's in-app call path runs.
package com.tang.gnettangsdkui;

import android.content.Context;
import android.os.SystemClock;

import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.MessageType;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserListItemData;
import com.tang.gnettangsdkui.entity.UserStatus;
import com.tang.gnettangsdkui.interfaces.ICallDelegate;

import java.util.ArrayList;
import java.util.List;

public class TangSDKInstance {
    private static final TangSDKInstance INSTANCE = new TangSDKInstance();

    private Context context;
    private String logDir;
    private CallState callState = CallState.CallState_Idle;
    private UserEntity myself;
    private UserEntity peer;
    private GroupEntity group;
    /** The running call's conference (kept for a call screen made again); 0 once the call ended. */
    private int tempConferenceID;
    private String confId;
    private long callStartTime;
    private boolean callSucceeded;
    private ICallDelegate delegate;
    /** Closes the call screen (its fragment's). */
    private Runnable screen;
    private boolean showingVideo;

    public static void init(Context context, String logDir) {
        INSTANCE.context = context == null ? null : context.getApplicationContext();
        INSTANCE.logDir = logDir;
    }

    public static TangSDKInstance getInstance() {
        return INSTANCE;
    }

    public synchronized CallState getCallState() {
        return callState;
    }

    public synchronized UserEntity getMySelf() {
        return myself;
    }

    public synchronized UserEntity getPeer() {
        return peer;
    }

    public synchronized GroupEntity getGroup() {
        return group;
    }

    public synchronized boolean isGroupChat() {
        return group != null;
    }

    public synchronized int getTempConferenceID() {
        return tempConferenceID;
    }

    public synchronized void setTempConferenceID(int id) {
        tempConferenceID = id;
    }

    public synchronized String getConfId() {
        return confId;
    }

    /** A conference runs while a call is set up or going on. */
    public synchronized boolean isConferenceCreated() {
        return callState == CallState.CallState_Init || callState == CallState.CallState_Calling;
    }

    public synchronized boolean isCallSucceeded() {
        return callSucceeded;
    }

    /** Seconds since the call was connected (the app sends them on as the call's duration); 0 when it never was. */
    public synchronized long getElapsedCallingTime() {
        return callStartTime == 0 ? 0 : (SystemClock.elapsedRealtime() - callStartTime) / 1000;
    }

    public synchronized List<UserListItemData> getUserItemDataList() {
        List<UserListItemData> list = new ArrayList<UserListItemData>();
        if (group != null) {
            for (UserEntity user : group.getParticipants()) {
                list.add(new UserListItemData(user));
            }
        } else {
            if (myself != null) {
                list.add(new UserListItemData(myself));
            }
            if (peer != null) {
                list.add(new UserListItemData(peer));
            }
        }
        return list;
    }

    public synchronized void saveShowingVideo() {
        showingVideo = false;
    }

    public synchronized void beginSession(ICallDelegate delegate, UserEntity myself, UserEntity peer, GroupEntity group) {
        this.delegate = delegate;
        this.myself = myself;
        this.peer = peer;
        this.group = group;
        this.callState = CallState.CallState_Init;
        this.callStartTime = 0;
        this.callSucceeded = false;
        this.confId = null;
    }

    public synchronized void setDelegate(ICallDelegate delegate) {
        this.delegate = delegate;
    }

    public synchronized void setScreen(Runnable closer) {
        this.screen = closer;
    }

    /** The join key came from the server: the call is connected. */
    public void connectWith(String joinKey) {
        ICallDelegate d;
        synchronized (this) {
            if (callState != CallState.CallState_Init && callState != CallState.CallState_Calling) {
                return;
            }
            confId = joinKey;
            callState = CallState.CallState_Calling;
            callSucceeded = true;
            callStartTime = SystemClock.elapsedRealtime();
            if (myself != null) {
                myself.setUserStatus(UserStatus.UserStatus_Joined);
            }
            d = delegate;
        }
        if (d != null) {
            d.onCallSuccess();
        }
    }

    public void switchToGroup(GroupEntity group) {
        synchronized (this) {
            this.group = group;
            this.peer = null;
        }
    }

    public void addParticipants(ArrayList<UserEntity> users) {
        synchronized (this) {
            if (group == null || users == null) {
                return;
            }
            for (UserEntity user : users) {
                if (findParticipant(user.getUserId()) == null) {
                    group.getParticipants().add(user);
                }
            }
        }
    }

    private UserEntity findParticipant(String userId) {
        if (group == null || userId == null) {
            return null;
        }
        for (UserEntity user : group.getParticipants()) {
            if (userId.equals(user.getUserId())) {
                return user;
            }
        }
        return null;
    }

    /** Signalling from the peer, as the app received it. */
    public void HandleMessage(MessageType type, String userId, String data) {
        ICallDelegate d;
        Runnable s;
        UserEntity user;
        boolean ended = false;
        synchronized (this) {
            d = delegate;
            s = screen;
            user = group != null ? findParticipant(userId) : peer;
            if (type == MessageType.MessageType_Accept) {
                if (user != null) {
                    user.setUserStatus(UserStatus.UserStatus_Joined);
                }
            } else if (type == MessageType.MessageType_Rejected || type == MessageType.MessageType_Cancelled) {
                if (user != null) {
                    user.setUserStatus(UserStatus.UserStatus_Left);
                }
                if (group == null && callState != CallState.CallState_Idle && callState != CallState.CallState_Ended) {
                    callState = CallState.CallState_Ended;
                    tempConferenceID = 0;
                    ended = true;
                }
            }
        }
        if (ended && s != null) {
            s.run(); // the peer ended the call: its screen closes
        }
        if (d == null) {
            return;
        }
        if (type == MessageType.MessageType_Accept && user != null) {
            d.onParticipantEnter(user);
        } else if (ended) {
            d.onFinishCall(type == MessageType.MessageType_Rejected ? 2 : 3);
        } else if (user != null && type != MessageType.MessageType_Invite) {
            d.onParticipantLeave(user);
        }
    }

    /** Hangs up: the delegate hears the end of the call. */
    public void stopCall() {
        ICallDelegate d;
        synchronized (this) {
            if (callState == CallState.CallState_Idle || callState == CallState.CallState_Ended) {
                return;
            }
            callState = CallState.CallState_Ended;
            tempConferenceID = 0;
            d = delegate;
        }
        if (d != null) {
            d.onFinishCall(callSucceeded ? 0 : 1);
        }
    }

    /** Ends a call that was never answered, without telling the delegate. */
    public synchronized void finishCall() {
        callState = CallState.CallState_Ended;
        tempConferenceID = 0;
    }

    /** Drops the call at once (a phone call came in). */
    public synchronized void removeCall() {
        callState = CallState.CallState_Idle;
        tempConferenceID = 0;
        delegate = null;
        screen = null;
        myself = null;
        peer = null;
        group = null;
        callStartTime = 0;
    }
}
