/*
 * Holds the state of one conference session in a lazily created shared instance and routes user
 * actions either to two native bridge objects (conference control and audio) or to the REST
 * client. Participants are kept twice: in a synchronized list that callers lock for iteration, and
 * in a concurrent map keyed by strings such as "1#<userId>#<name>" or "3#<number>". The add and
 * remove methods update both stores, so each part's list entry and its cache entry normally change
 * together. Incoming events go to a background task on a shared thread pool unless the global
 * "conf_shut_down" flag is set; initConfRoom clears that flag and shutDown sets it. Most action
 * methods turn a native return code into a ReturnMessage whose errorCode is 0 on success and -1
 * otherwise, and shutDown and clearTangConf drop the shared instance so the next getInstance call
 * builds a fresh one.
 */
package com.sellelor.uc.biz.conf;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.conf.ConferenceRoomActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.common.TangConstants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.NotificationHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.InstantConfHelper;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TangConference implements Serializable {
    private static final String TAG = "TangTag";

    /**
     * Action shared by both sendBrocastToUi overloads; receivers read the event code from the
     * KEY_TANG_CONF_EVENT_TYPE extra.
     */
    public static final String ACTION_TANG_CONF_EVENT = "com.sellelor.android.tang.conf.event";

    private static final long serialVersionUID = -8032604579523354231L;

    /**
     * Event codes carried in the broadcast extra; the values jump from 9 to 16, so receivers have
     * to compare against these constants and not assume a continuous range.
     */
    public static final int TANG_CONF_EVENT_REFRESH_PART = 1;
    public static final int TANG_CONF_EVENT_AUDIO_READY = 2;
    public static final int TANG_CONF_EVENT_LOCK = 3;
    public static final int TANG_CONF_PART_UPDATE = 4;
    public static final int TANG_CONF_EVENT_EXIT = 5;
    public static final int TANG_CONF_EVENT_CONF_STATE_CHANGED = 6;
    public static final int TANG_CONF_EVENT_END_CONF = 7;
    public static final int TANG_CONF_EVENT_DATA_JOIN_CONF = 8;
    public static final int TANG_CONF_EVENT_PHONE_JOIN_CONF = 9;
    public static final int TANG_CONF_EVENT_PHONE_END_CONF = 16;
    public static final int TANG_CONF_EVENT_CONF_DISCONNECTED = 17;
    public static final int TANG_CONF_EVENT_CONF_CONNECTED = 18;
    public static final int TANG_CONF_EVENT_CONF_CONNECTTING = 19;
    public static final int TANG_CONF_EVENT_CONF_REJECT = 20;
    public static final int TANG_CONF_REMOVE_PART_UPDATE = 21;
    public static final int TANG_CONF_NETWORK_CHANG = 22;

    /**
     * The three part keys below are only filled in when sendBrocastToUi is given a non-null part.
     */
    public static final String KEY_TANG_CONF_EVENT_TYPE = "tang_conf_event_type";
    public static final String KEY_TANG_CONF_CHANGE_PART_NAME = "key_tang_conf_change_part_name";
    public static final String KEY_TANG_CONF_CHANGE_PART_PHONENUMBER = "key_tang_conf_change_part_phonenumber";
    public static final String KEY_TANG_CONF_PART_USERID = "key_tang_conf_part_USERID";
    public static final String KEY_TANG_CONF_PART_TYPE = "key_tang_conf_part_TYPE";

    /**
     * confState values; IsStartMeeting counts both CONF_STATE_NOSTART and CONF_STATE_START as a
     * running meeting.
     */
    public static final int CONF_STOP = 5;
    public static final int CONF_STATE_NOSTART = -1;
    public static final int CONF_STATE_START = 1;
    public static final int CONF_STATE_END = 2;
    public static final int CONF_STATE_FAILED = 4;

    /**
     * Sent as the "extra_join_room_type" extra: joinConfRoom passes INIT and gotoConfRoom passes
     * BACK.
     */
    public static final int JOIN_ROOM_TYPE_INIT = 0;
    public static final int JOIN_ROOM_TYPE_BACK = 1;// back to conf room

    /**
     * updateConfPartRole only ever sends CONF_ROLE_SPEAKER_MAIN, and setUpSpeaker gives a former
     * speaker role 6 when no role string is stored.
     */
    public static final int CONF_ROLE_SPEAKER_MAIN = 5;
    public static final int CONF_ROLE_PART_MAIN = 6;

    /**
     * Compared with MeetingConfPart.getMuteStatus; in muteOrUnMuteUser a part at IS_BMUTE can be
     * changed only by the host.
     */
    public static final int IS_BMUTE = 2;
    public static final int IS_MUTE = 1;
    public static final int IS_UNMUTE = 0;

    public boolean mIsFirstLockMessage = true;
    public boolean mIsFirstconnectMessage = true;
    public boolean isRoomPhone = false;

    private String billingCode;
    private boolean hasCallLimit;
    private boolean hasRecordLimit;
    private boolean isRecord;
    private boolean isHandsFree;
    private int confId;
    private String confName;
    private String confPwd;
    private int hostId;
    private String hostName;
    private boolean isInstant;
    private boolean locked;
    private boolean muteAll;
    private boolean audioReady;
    private List<ConferencePart> groupConferenceParts;

    private String partConfPwd;
    /**
     * The synchronizedList wrapper only guards single calls, so every loop over this list in the
     * class takes the list's own monitor first.
     */
    private List<MeetingConfPart> partList = Collections.synchronizedList(new ArrayList<MeetingConfPart>());

    /**
     * Lookup from a key string to its part. Callers such as removeRejectConfPart,
     * SendRejectConfCustomMsg and getCurLoginMeetingConfPart build keys like "1#"+id+"#"+name by
     * hand, so they only find entries whose key has exactly that format.
     */
    private ConcurrentHashMap<String, MeetingConfPart> partCache = new ConcurrentHashMap<String, MeetingConfPart>();
    /**
     * Native control bridge used for joining, exiting, stopping, locking, role changes, kicking,
     * reconnecting and network changes.
     */
    private ConfControlJNI _conf_control_jni = new ConfControlJNI();
    /**
     * Native audio bridge used for dialing out, hanging up and muting.
     */
    private ConfAudioJNI _conf_audio_jni = new ConfAudioJNI();

    private ConfJoinInfo joinInfo;
    private int confState;
    private int speakerUserID;
    private int relateDiscussionID;
    private String confPartRole;

    /**
     * Static, so it survives shutDown and clearTangConf, which only drop the instance; this class
     * only hands it out through the getter.
     */
    private static ConcurrentHashMap<String, String> tempLockConfMap = new ConcurrentHashMap<>();

    public List<ConferencePart> getGroupConferenceParts() {
        return this.groupConferenceParts;
    }

    public void setGroupConferenceParts(List<ConferencePart> groupConferenceParts) {
        this.groupConferenceParts = groupConferenceParts;
    }

    public static ConcurrentHashMap<String, String> getTempLockConfMap() {
        return tempLockConfMap;
    }

    private static TangConference instance;

    /**
     * Lazily creates the instance. The second null check inside the lock stops two threads that
     * both saw null from each building one. The lock object is the TAG string constant.
     */
    public static TangConference getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new TangConference();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false and starts nothing when confId is 0 or below, which is what shutDown and
     * clearTangConf leave behind. NEW_TASK together with CLEAR_TOP reuses a room activity already
     * in the stack and finishes the activities above it.
     */
    public boolean gotoConfRoom(Context context) {
        boolean bret = true;

        if (this.confId > 0) {
            Intent intent = new Intent();
            intent.putExtra("extra_join_room_type", JOIN_ROOM_TYPE_BACK);
            intent.setClass(context, ConferenceRoomActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            bret = false;
        }

        return bret;
    }

    /**
     * Unlike gotoConfRoom this does not check confId; it always opens the room with the INIT join
     * type.
     */
    public void joinConfRoom(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ConferenceRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("extra_join_room_type", JOIN_ROOM_TYPE_INIT);
        context.startActivity(intent);
    }

    /**
     * The expected key is built from the part's own display name, so only the user id decides the
     * match: with ReUserId 42, a part named "Ann" matches when its key is "1#42#Ann". Returning
     * right after removePart ends the loop before the iterator can see the changed list.
     * getPartList also sorts the shared list in place.
     */
    public MeetingConfPart removeRejectConfPart(int ReUserId, int SessionId) {
        List<MeetingConfPart> partlist = TangConference.getInstance().getPartList();
        MeetingConfPart result = null;
        for (MeetingConfPart part : partlist) {
            if (part.getKey().equals("1#" + ReUserId + "#" + part.getDisplayName())) {
                TangConference.getInstance().removePart(part);
                result = part;
                LogUtil.i(TAG, "removeRejectConfPart ===>" + part + "");
                return result;
            }
        }
        return result;
    }

    /**
     * Case-sensitive substring match on display names; a null or empty query returns an empty
     * list, unlike searchPart, which returns every part.
     */
    public List<MeetingConfPart> searchConfPart(String query) {
        List<MeetingConfPart> searchResult = new ArrayList<MeetingConfPart>();
        if (!TextUtils.isEmpty(query)) {
            synchronized (partList) {
                for (MeetingConfPart confPart : partList) {
                    String displayName = confPart.getDisplayName();
                    if (!TextUtils.isEmpty(displayName) && displayName.indexOf(query) >= 0) {
                        searchResult.add(confPart);
                    }
                }
            }
        }
        return searchResult;
    }

    /**
     * Asks the control bridge to move the single role CONF_ROLE_SPEAKER_MAIN from the source user
     * to the destination user; a native 0 becomes errorCode 0 and anything else becomes -1.
     */
    public ReturnMessage updateConfPartRole(int srcTangUserID, int dstTangUserID, boolean speaker) {
        ReturnMessage rm = new ReturnMessage();
        int[] roleList = new int[]{CONF_ROLE_SPEAKER_MAIN};
        long ret = _conf_control_jni.nSwitchUserRole(srcTangUserID,dstTangUserID,roleList,roleList.length);
        rm.errorCode = ret == 0 ? 0 : -1;
        return rm;
    }

    /**
     * Runs three steps in order: a REST invite for confId, adding the contacters to the related
     * discussion, and sending instant-conference invitations that carry the host id, conference id
     * and password. The REST result is not read, and errorCode ends at 0 once all three calls
     * return.
     */
    public ReturnMessage inviteNewConfPart(List<Contacter> list) {
        ReturnMessage rm = new ReturnMessage();

        int userType = 2;
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        int userId = MyApplication.getInstance().getAppUserId();
        int language = DeviceUtil2.getLanguageType();
        List<MeetingConfPart> confparts = MeetingConfPart.fromContacters(list);
        UCClient.getInstance().requsetInviteConfPart(userType, sessionId, userId,confId ,confparts ,language );

        DiscussionMgr discussionMgr = DiscussionMgr.getInstance();
        discussionMgr.addMember(getRelateDiscussionID(), list);

        InstantConfHelper.sendInstantConfInvitation(list, hostId, confId, confPwd, isInstant);

        rm.errorCode = 0;

        return rm;
    }


    /**
     * Looks up the cached data part under "1#"+ReUserId+"#"+ReUserName and sends an empty list
     * when it is missing. The REST client's message is returned with its errorCode then set to 0.
     */
    public ReturnMessage SendRejectConfCustomMsg(int ReUserId, String ReUserName) {
        ReturnMessage rm = new ReturnMessage();

        int userType  = 2;
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        int language = DeviceUtil2.getLanguageType();
        List<MeetingConfPart> confparts = new ArrayList<>();
        MeetingConfPart temppart =   TangConference.getInstance().getPartCache().get("1#"+ReUserId+"#"+ReUserName);
        if(temppart != null){
            confparts.add(temppart);
        }
        rm = UCClient.getInstance().deIUserFormConf(userType, sessionId, ReUserId,confId ,confparts ,language );
        rm.errorCode = 0;
        return rm;
    }

    /**
     * lockConference and unLockConference differ only in the flag passed to nSetUserLock; a native
     * 0 maps to errorCode 0.
     */
    public ReturnMessage lockConference() {
        ReturnMessage rm = new ReturnMessage();
        int ret = (int) _conf_control_jni.nSetUserLock(true);
        rm.errorCode = ret == 0 ? 0 : -1;
        return rm;
    }

    public ReturnMessage unLockConference() {
        ReturnMessage rm = new ReturnMessage();
        int ret = (int) _conf_control_jni.nSetUserLock(false);
        rm.errorCode = ret == 0 ? 0 : -1;
        return rm;
    }


    /**
     * Any non-negative native result counts as success here, while stepOut calls the same
     * nExitConference and accepts only exactly 0.
     */
    public ReturnMessage quitConference() {
        ReturnMessage rm = new ReturnMessage();
        int ret = (int) _conf_control_jni.nExitConference();
        rm.errorCode = ret >= 0 ? 0 : -1;
        return rm;
    }

    /**
     * Only a negative native result is reported as failure.
     */
    public ReturnMessage stopConference() {
        ReturnMessage rm = new ReturnMessage();
        int ret = (int) _conf_control_jni.nStopConference();
        LogUtil.i(TAG, "host or speaker stopConference......");
        rm.errorCode = ret < 0 ? -1 : 0;
        return rm;
    }
    /**
     * 让手机呼入
     */
    public ReturnMessage outBoundCall(int recordId, String number, int delay, boolean auto_drop, byte roleType) {
        ReturnMessage rm = new ReturnMessage();

        // Until audioReady has been set, this returns -1 without touching the audio bridge.
        if (isAudioReady()) {
            // When the host dials their own tang id, roleType is forced to 1 whatever the caller
            // passed; for example a host with tang id 7 calling outBoundCall(7, number, 0, false,
            // 0) dials with roleType 1.
            if (recordId == getCurrentLoginUserTangId() && TangConference.getInstance().currentUserIsHost()) {
                roleType = 1;
            }
            // audio
            int result = (int) _conf_audio_jni.nCall(recordId, number, delay, auto_drop, roleType);
            rm.errorCode = result == 0 ? 0 : -1;
        } else {
            rm.errorCode = -1;
        }

        return rm;
    }

    public ReturnMessage simpleOutBoundCall(int recordId, String number) {
        // Stamps the call start time, sends a REST invite for the cached phone part "3#"+number
        // (with an empty list when it is not cached), then dials through outBoundCall with no
        // delay, no auto drop and role 0. Only the dial result is returned; the invite's result is
        // dropped.
        ReturnMessage rm = new ReturnMessage();
        roomPhoneCallStartTime = getSystemTime();


        int userType = 2;
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        int userId = MyApplication.getInstance().getAppUserId();
        int language = DeviceUtil2.getLanguageType();
        List<MeetingConfPart> confparts = new ArrayList<>();
        MeetingConfPart temppart =   TangConference.getInstance().getPartCache().get("3#"+number);
        if(temppart != null){
            confparts.add(temppart);
        }
        UCClient.getInstance().requsetInviteConfPart(userType, sessionId, userId,confId ,confparts ,language );

        int delay = 0;
        boolean auto_drop = false;
        byte roleType = 0;

        rm   = outBoundCall(recordId, number, delay, auto_drop, roleType);

        return rm;
    }

    /**
     * 重新呼叫手机
     */
    public ReturnMessage simpleOutBoundReCall(int recordId, String number) {
        // Same stamp and dial as simpleOutBoundCall, but without the REST invite.
        roomPhoneCallStartTime = getSystemTime();
        int delay = 0;
        boolean auto_drop = false;
        byte roleType = 0;

        ReturnMessage rm = outBoundCall(recordId, number, delay, auto_drop, roleType);

        return rm;
    }

    public ReturnMessage initConfRoom(Context context) {

        // The flag is cleared before joining so that _onReceiveTangConfEvent_ stops dropping
        // events that arrive during and after the join.
        MyApplication.getInstance().getGlobalParams().put("conf_shut_down", false);
        LogUtil.i(TAG, " initConfRoom by : " + this.toString());
        ReturnMessage rm = new ReturnMessage();

        LogUtil.i(TAG, "begin join by ->" + getJoinInfo());
        // Starts as a non-zero sentinel, so any path that skips nJoinConference is reported as
        // failure.
        long result = Integer.MAX_VALUE;
        Object wndObj = new Object();

        // Without join info, this returns -1 and the native join is never attempted.
        if (getJoinInfo() == null) {
            rm = new ReturnMessage(-1);
        } else {
            int netType = DeviceUtil2.getNetWorkType(context);
            MyApplication.getInstance().getGlobalParams().put("global_confnet_type",netType);
            NetworkProxyInfo netWorkProxyInfo = null;

            // Network types 1, 2 and 3 map to proxy kinds 2, 4 and 8. Type 4, type 0 and unknown
            // types leave the proxy null, so the join is skipped and the result is 8001; for
            // example netType 4 gives errorCode 8001.
            switch (netType) {
                case 1:
                    netWorkProxyInfo = NetworkProxyInfo.getNetworkProxyInfo(2, 0, 0, "", "", "");
                    break;

                case 2:
                    netWorkProxyInfo = NetworkProxyInfo.getNetworkProxyInfo(4, 0, 0, "", "", "");
                    break;

                case 3:
                    netWorkProxyInfo = NetworkProxyInfo.getNetworkProxyInfo(8, 0, 0, "", "", "");
                    break;
                case 4:
                    LogUtil.i(TAG, "4G netType : " + netType);
                    break;
                case 0:
                    LogUtil.i(TAG, " network disable : " + netType);
                    break;

                default:
                    LogUtil.i(TAG, "unknow netType : " + netType);
                    break;
            }

            LogUtil.i(TAG, "JoinConfInitRooe netWorkProxyInfo : " + netWorkProxyInfo);
            if (netWorkProxyInfo != null) {
                result = _conf_control_jni.nJoinConference(getJoinInfo(), 1, netWorkProxyInfo, wndObj);
            }

            if (result != 0) {
                rm.errorCode = 8001;
            } else {
                rm.errorCode = 0;
                // On success the body holds a copy of the participant list, so the caller is not
                // affected by later list changes.
                rm.body = getDisplayParts();
            }

            LogUtil.i(TAG, "end join result : " + result);
        }
        return rm;
    }

    /**
     * Dials the current user's number with country code to their own tang id, with roleType 1 when
     * they are host. Unlike outBoundCall it does not check audioReady. An empty number is only
     * logged and the dial still happens. The tang id is 0 when the user has no data part in the
     * list. On success errorCode keeps the value a new ReturnMessage starts with.
     */
    public ReturnMessage callMe() {

        roomPhoneCallStartTime = getSystemTime();

        ReturnMessage rm = new ReturnMessage();
        String mePhoneNumber = getCurrentUserPhoneNumberhasCountryCode();
        int tangUserId = getCurrentLoginUserTangId();
        if (TextUtils.isEmpty(mePhoneNumber)) {
            LogUtil.e(TAG, "Current user phoneNumber is null");
        }

        LogUtil.i(TAG, "Start call me , phoneNumber is " + mePhoneNumber + " tangId  is " + tangUserId);
        byte roleType = 0;
        if(TangConference.getInstance().currentUserIsHost()){
            roleType = 1;
        }
        long result = get_conf_audio_jni().nCall(tangUserId, mePhoneNumber, 0, false, roleType);
        if (result != 0) {
            LogUtil.e(TAG, "Call me failure");
            rm.errorCode = -1;
        }
        return rm;
    }

    public ReturnMessage nReconnect() {
        ReturnMessage rm = new ReturnMessage();
        // A native 0 maps to errorCode 0 and anything else to -1.
        long ret = _conf_control_jni.nReconnect();
        rm.errorCode = ret == 0 ? 0 : -1;
        return rm;
    }

    /**
     * The copy is made while holding the list's lock, so callers can iterate the result without
     * locking and without seeing later changes.
     */
    public List<MeetingConfPart> getDisplayParts() {
        synchronized (partList) {
            ArrayList<MeetingConfPart> dstList = new ArrayList<MeetingConfPart>(partList.size());
            dstList.addAll(partList);
            return dstList;
        }
    }

    /**
     * A null or empty keyword returns every part; otherwise this keeps parts whose non-null
     * display name contains the keyword, case-sensitively, all while holding the list lock.
     */
    public ArrayList<MeetingConfPart> searchPart(String keyword) {
        ArrayList<MeetingConfPart> list = new ArrayList<MeetingConfPart>();
        synchronized (partList) {
            if (TextUtils.isEmpty(keyword)) {
                list.addAll(partList);
            } else {
                LogUtil.d(TAG, "searchPart->keyword = %s", keyword);
                int len = partList.size();
                for (int i = 0; i < len; i++) {
                    MeetingConfPart meetingConfPart = partList.get(i);
                    String name = meetingConfPart.getDisplayName();
                    if (name != null && name.indexOf(keyword) >= 0) {
                        list.add(meetingConfPart);
                    }
                }
            }
            return list;
        }
    }


    /**
     * Both overloads drop the event while "conf_shut_down" is true; otherwise they run a new
     * TangConfEventProcessTask on COMMON_THREAD_POOL, so the processing happens off the calling
     * thread.
     */
    public static void _onReceiveTangConfEvent_(TangDataEvent event) {
        if (MyApplication.getInstance().getGlobalParams().getAsBoolean("conf_shut_down")) {
            LogUtil.e(TAG, "ReceiveTangConfEvent(TangDataEvent)  but conf is shutdown");
            return;
        }
        new TangConfEventProcessTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, event);
    }

    public static void _onReceiveTangConfEvent_(TangResultEvent event) {
        if (MyApplication.getInstance().getGlobalParams().getAsBoolean("conf_shut_down")) {
            LogUtil.e(TAG, "ReceiveTangConfEvent(TangResultEvent)  but conf is shutdown");
            return;
        }
        new TangConfEventProcessTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, event);
    }

    public interface onReceiveTangConfEventListener {
        void onReceiveTangConfEvent(final int msgType, final Object msg);
    }

    public ConfJoinInfo getJoinInfo() {
        return joinInfo;
    }

    public synchronized void setJoinInfo(ConfJoinInfo confJoinInfo) {
        this.joinInfo = confJoinInfo;
    }

    /**
     * The invite permission and the lock permission both reduce to currentUserIsHost.
     */
    public boolean hasInvitePermission() {
        boolean hasinvPer = currentUserIsHost();
        LogUtil.i(TAG, "Current user InvitePermission->" + hasinvPer);
        return hasinvPer;
    }

    public boolean hasLockConfPermission() {
        return currentUserIsHost();
    }

    /**
     * Compares the app's user id with hostId; clearTangConf resets hostId to 0 on the instance it
     * detaches.
     */
    public boolean currentUserIsHost() {
        return hostId == MyApplication.getInstance().getAppUserId();
    }

    /**
     * True only when speakerUserID is exactly 1.
     */
    public boolean currentUserIsSpeaker() {
        return getSpeakerUserID() == 1;
    }

    /**
     * Scans every type-1 part and compares its parsed userID with the app user id; the last match
     * wins, and the result is 0 when none matches. A non-numeric userID on a type-1 part makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getCurrentLoginUserTangId() {
        int tangId = 0;
        int currentUserId = MyApplication.getInstance().getAppUserId();
        if (partList != null && partList.size() > 0) {
            for (MeetingConfPart part : partList) {
                if (part.getType() == 1 && currentUserId == Integer.parseInt(part.getUserID())) {
                    tangId = part.getTangID();
                }
            }
        }
        return tangId;
    }


    /**
     * The shutdown flag is set first, so events already queued in _onReceiveTangConfEvent_ are
     * dropped. processConfEnd receives confId before it is reset to 0. The native release happens
     * only when releaseJNI is true, and a non-zero result is only logged. Finally notification 2
     * is cancelled and the shared instance is cleared.
     */
    public synchronized void shutDown(boolean releaseJNI) {
    	MyApplication.getInstance().getGlobalParams().put("conf_shut_down", true);
        SessionMgr.getInstance().updateUserMeetingInfo(false, 0);
        //发送会议结束广播
        SessionMgr.getInstance().processConfEnd(confId);
        LogUtil.e(TAG, "TangConference shutDown");
        if (releaseJNI) {
            long result = _conf_control_jni.nReleaseConf();
            if (result != 0) {
                LogUtil.e(TAG, "shutDown error ,call  jni nReleaseConf return : %d", result);
            }
        }

        NotificationHelper.cancelNotification(2);
        confId = 0;
        instance = null;
    }

    /**
     * Adds the part's name, user id and type to the broadcast when a part is given; a null part
     * sends only the event code, like the other overload.
     */
    public void sendBrocastToUi(int type, MeetingConfPart part) {
        Intent intent = new Intent();
        intent.setAction(ACTION_TANG_CONF_EVENT);
        intent.putExtra(KEY_TANG_CONF_EVENT_TYPE, type);
        if (part != null) {
            intent.putExtra(KEY_TANG_CONF_CHANGE_PART_NAME, part.getDisplayName());
            intent.putExtra(KEY_TANG_CONF_PART_USERID, part.getUserID());
            intent.putExtra(KEY_TANG_CONF_PART_TYPE, part.getType());
        }
        BroadcastUtil.sendBroadcast(intent);
    }

    public void sendBrocastToUi(int type) {
        Intent intent = new Intent();
        intent.setAction(ACTION_TANG_CONF_EVENT);
        intent.putExtra(KEY_TANG_CONF_EVENT_TYPE, type);
        BroadcastUtil.sendBroadcast(intent);
    }

    /**
     * Counts parts whose state is neither 32 nor 80; for example states 1, 32, 80 and 64 give a
     * count of 2.
     */
    public int getOnlinePartCount() {
        if (partList == null) {
            return 0;
        } else {
            int count = 0;
            synchronized (partList) {
                if (partList == null) {
                    return 0;
                }

                if (partList.size() == 0) {
                    return 0;
                }

                for (MeetingConfPart part : partList) {
                    if (part.getState() != 32) {
                        if (part.getState() != 80) {
                            count++;
                        }
                    }
                }
            }

            return count;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TangConference->");
        builder.append("billingCode:");
        builder.append(billingCode == null ? "null" : billingCode);
        builder.append(" hasCallLimit:");
        builder.append(hasCallLimit);
        builder.append(" hasRecordLimit:");
        builder.append(hasRecordLimit);
        builder.append(" isRecord:");
        builder.append(isRecord);
        builder.append(" isHandsFree:");
        builder.append(isHandsFree);
        builder.append(" confId:");
        builder.append(confId);
        builder.append(" confPwd:");
        // the password is masked, this text ends up in logs
        builder.append(confPwd == null ? "null" : "***");
        builder.append(" hostId:");
        builder.append(hostId);
        builder.append(" hostName:");
        builder.append(hostName == null ? "null" : hostName);
        builder.append(" locked:");
        builder.append(locked);
        builder.append(" muteAll:");
        builder.append(muteAll);
        builder.append(" speakerUserID:");
        builder.append(speakerUserID);
        // When join info is present, its own toString is appended with no label in front.
        if (joinInfo == null) {
            builder.append(" ConfJoinInfo:");
            builder.append("null");
        } else {
            builder.append(joinInfo.toString());
        }

        builder.append(" PartList->");
        if (partList == null) {
            builder.append("[]");
        } else {
            for (MeetingConfPart part : partList) {
                builder.append(" ");
                builder.append(part.toString());
            }
        }

        return builder.toString();
    }

    /**
     * Private, so instances come only from getInstance; all starting values come from the field
     * initialisers.
     */
    private TangConference() {
        LogUtil.i(TAG, "TangConference->new instance");
    }

    /**
     * The list accepts duplicates while the cache keeps one entry per key, so adding two parts
     * with the same key leaves both in the list and only the later one in the cache.
     */
    public void addPart(MeetingConfPart part) {
        synchronized (partList) {
            partList.add(part);
            LogUtil.i(TAG, "add part ->" + part);
        }
        partCache.put(part.getKey(), part);
    }

    /**
     * The whole batch goes into the list under one lock hold, and the cache entries are written
     * after the lock is released.
     */
    public void addParts(List<MeetingConfPart> parts) {
        synchronized (partList) {
            for (MeetingConfPart part : parts) {
                partList.add(part);
                LogUtil.i(TAG, "add part ->" + part);
            }
        }
        for (MeetingConfPart part : parts) {
            partCache.put(part.getKey(), part);
        }
    }

    /**
     * Uses the caller's key instead of getKey, so the cache entry is only removed by a remove
     * method whose key function gives the same string.
     */
    public void addPhonePart(String key, MeetingConfPart part) {
        synchronized (partList) {
            partList.add(part);
        }
        partCache.put(key, part);
    }

    /**
     * 处理通讯录之后添加的到换片列表中
     */
    public void addContactPart(List<MeetingConfPart> parts) {
        // addAll inserts the batch in one locked step; this method does not log.
        synchronized (partList){
            partList.addAll(parts);
        }

        for (MeetingConfPart conf : parts) {
            partCache.put(conf.getKey(), conf);
        }
    }

    /**
     * removePart, removePhonePart and removePhonePartKeyPhoneNum differ only in the cache key they
     * drop (getKey, getPhoneKey and getPhoneKeyPhoneNum); the list entry is removed by equals.
     */
    public void removePart(MeetingConfPart part) {
        synchronized (partList) {
            partList.remove(part);
            LogUtil.i(TAG, "remove data part ->" + part);
        }
        partCache.remove(part.getKey());
    }

    public void removePhonePart(MeetingConfPart part) {
        synchronized (partList) {
            partList.remove(part);
            LogUtil.i(TAG, "remove phone  part ->" + part);
        }
        partCache.remove(part.getPhoneKey());
    }

    public void removePhonePartKeyPhoneNum(MeetingConfPart part) {
        synchronized (partList) {
            partList.remove(part);
            LogUtil.i(TAG, "remove phone  part ->" + part);
        }
        partCache.remove(part.getPhoneKeyPhoneNum());
    }

    public String getCurrentUserPhoneNumber() {
        // Reads the local number without country code and asks a second time when the first answer
        // is null; the result can still be null.
        String tempnum = AppFactory.getSettingsManager().getLocalNumber(false);
        if (tempnum == null) {
            tempnum = AppFactory.getSettingsManager().getLocalNumber(false);
        }
        return tempnum;
    }
    public String getCurrentUserPhoneNumberhasCountryCode() {
        // Reads the local number with country code, which callMe dials, and asks a second time
        // when the first answer is null.
        String tempnum = AppFactory.getSettingsManager().getLocalNumber(true);
        if (tempnum == null) {
            tempnum = AppFactory.getSettingsManager().getLocalNumber(true);
        }
        return tempnum;
    }

    /**
     * These getters and setters synchronize on the instance.
     */
    public synchronized String getBillingCode() {
        return billingCode;
    }

    public synchronized void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    public synchronized boolean isHasCallLimit() {
        return hasCallLimit;
    }

    public synchronized void setHasCallLimit(boolean hasCallLimit) {
        this.hasCallLimit = hasCallLimit;
    }

    public synchronized boolean isHasRecordLimit() {
        return hasRecordLimit;
    }

    public synchronized void setHasRecordLimit(boolean hasRecordLimit) {
        this.hasRecordLimit = hasRecordLimit;
    }

    public synchronized boolean isRecord() {
        return isRecord;
    }

    public synchronized void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    public synchronized boolean isHandsFree() {
        return isHandsFree;
    }

    public synchronized void setHandsFree(boolean isHandsFree) {
        this.isHandsFree = isHandsFree;
    }

    public synchronized int getConfId() {
        return confId;
    }

    public synchronized void setConfId(int confId) {
        this.confId = confId;
    }

    public String getConfPwd() {
        return confPwd;
    }

    public void setConfPwd(String confPwd) {
        this.confPwd = confPwd;
    }

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public boolean isInstant() {
        return isInstant;
    }

    public void setInstant(boolean isInstant) {
        this.isInstant = isInstant;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isMuteAll() {
        return muteAll;
    }

    public synchronized void setMuteAll(boolean muteAll) {
        this.muteAll = muteAll;
    }

    public boolean isAudioReady() {
        return audioReady;
    }

    public void setAudioReady(boolean audioReady) {
        this.audioReady = audioReady;
    }

    public int getSpeakerUserID() {
        return speakerUserID;
    }

    public void setSpeakerUserID(int speakerUserID) {
        this.speakerUserID = speakerUserID;
    }

    /**
     * Sorts the shared list in place on every call, using the ordering MeetingConfPart defines,
     * and returns the live list rather than a copy, so callers that iterate it lock on it, as
     * phonePartIsInList does.
     */
    public List<MeetingConfPart> getPartList() {
        Collections.sort(partList);
        return partList;
    }

    public ConfControlJNI get_conf_control_jni() {
        return _conf_control_jni;
    }

    public ConfAudioJNI get_conf_audio_jni() {
        return _conf_audio_jni;
    }

    /**
     * Returns the live map; changes made by callers go straight into the cache.
     */
    public Map<String, MeetingConfPart> getPartCache() {
        return partCache;
    }

    /**
     * Returns the first part flagged as speaker in list order, or null when none is flagged.
     */
    public MeetingConfPart getSpeaker() {
        MeetingConfPart part = null;
        synchronized (partList) {
            for (MeetingConfPart temp : partList) {
                if (temp.isSpeaker()) {
                    part = temp;
                    return part;
                }
            }
        }
        return part;
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setConfState(int confState) {
        this.confState = confState;
    }

    public int getConfState() {
        return this.confState;
    }

    public int getRelateDiscussionID() {
        return relateDiscussionID;
    }

    public void setRelateDiscussionID(int relateDiscussionID) {
        this.relateDiscussionID = relateDiscussionID;
    }

    public String getConfPartRole() {
        return confPartRole;
    }

    public void setConfPartRole(String confPartRole) {
        this.confPartRole = confPartRole;
    }

    /**
     * Set to the current time by simpleOutBoundCall, simpleOutBoundReCall and callMe before they
     * dial.
     */
    public long roomPhoneCallStartTime = 0;

    /**
     * Type-1 parts in state 32 are removed through REST. Other type-1 parts are kicked by tang id,
     * and their phone line is also hung up when the kick succeeds and the state is 48 or 0. Type-3
     * parts in state 32 go through REST, and a REST failure is returned as is. Other type-3 parts
     * get a kick with id 0 and a hang-up. Any other type leaves ret at Long.MAX_VALUE, giving -1.
     */
    public ReturnMessage kickUser(MeetingConfPart mCurrentOptionPart) {
        ReturnMessage rm = new ReturnMessage();
        long ret = Long.MAX_VALUE;

        int userType = 2;
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        int userId = MyApplication.getInstance().getAppUserId();
        int language = DeviceUtil2.getLanguageType();
        List<MeetingConfPart> confparts = new ArrayList<>();
        if (mCurrentOptionPart.getType() == 1) {
            if (mCurrentOptionPart.getState() == 32) {
                if (mCurrentOptionPart != null) {
                    confparts.add(mCurrentOptionPart);
                }
                rm = UCClient.getInstance().deIUserFormConf(userType, sessionId, userId, confId, confparts, language);
                ret = rm.isSuccess() ? 0 : -1;
            } else {
                ret = _conf_control_jni.nKickOutUser(mCurrentOptionPart.getTangID());

                if (ret == 0 && (mCurrentOptionPart.getState() == 48 || mCurrentOptionPart.getState() == 0)) {
                    ret = _conf_audio_jni.nHangUp(mCurrentOptionPart.getPhoneId());
                }

            }
        } else if (mCurrentOptionPart.getType() == 3) {
            if (mCurrentOptionPart.getState() == 32) {
                if (mCurrentOptionPart != null) {
                    confparts.add(mCurrentOptionPart);
                }
                rm = UCClient.getInstance().deIUserFormConf(userType, sessionId, userId, confId, confparts, language);
                if (!rm.isSuccess()) {
                    return rm;
                }
                ret = 0;


            } else {
                ret = _conf_control_jni.nKickOutUser(0);
                // This overwrites the kick's return value, so only the hang-up result decides
                // errorCode for this branch.
                ret = _conf_audio_jni.nHangUp(mCurrentOptionPart.getPhoneId());
            }
        }

        rm.errorCode = ret == 0 ? 0 : -1;
        return rm;
    }

    /**
     * Calls the same native exit as quitConference but accepts only exactly 0 as success.
     */
    public ReturnMessage stepOut() {
        ReturnMessage rm = new ReturnMessage();
        long ret = _conf_control_jni.nExitConference();
        rm.errorCode = ret == 0 ? 0 : -1;
        return rm;
    }

    public ReturnMessage muteAll() {
        ReturnMessage rm = new ReturnMessage();
        // mute all user
        long ret = _conf_audio_jni.nMuteUser(0, true);
        rm.errorCode = ret == 0 ? 0 : -1;
        LogUtil.i(TAG, "muteAll===>" + ret + "");
        return rm;
    }

    public ReturnMessage unMuteAll() {
        ReturnMessage rm = new ReturnMessage();
        // unmute all user
        long ret = _conf_audio_jni.nMuteUser(0, false);
        rm.errorCode = ret == 0 ? 0 : -1;
        LogUtil.i(TAG, "unMuteAll===>" + ret + "");
        return rm;
    }

    public ReturnMessage muteOrUnMuteUser(MeetingConfPart mcp, final boolean mute) {
        ReturnMessage rm = new ReturnMessage();
        boolean result = false;
        // a banned part can only be changed by the host
        if (mcp.getMuteStatus() != IS_BMUTE || TangConference.getInstance().currentUserIsHost()) {
            // States 0 and 48 are muted as phone users by phone id, and states 1 and 64 as data
            // users by tang id; any other state leaves result false and gives -1.
            if (mcp.getState() == 0 || mcp.getState() == 48) {
                long ret = _conf_audio_jni.nMutePstnUser(mcp.getPhoneId(), mute);
                result = (ret == 0);
                LogUtil.i(TAG, "mute phoneUser result : '" + result);
            } else if (mcp.getState() == 1 || mcp.getState() == 64) {
                long ret = _conf_audio_jni.nMuteUser(mcp.getTangID(), mute);
                result = (ret == 0);
                LogUtil.i(TAG, "mute  dataUser result : '" + result);
            }
            rm.errorCode = result ? 0 : -1;
        }
        return rm;
    }

    public ReturnMessage setUpSpeaker(MeetingConfPart mcp, final boolean setup) {
        ReturnMessage modRm = new ReturnMessage();


        // Nothing happens when the part is already speaker; the new ReturnMessage is returned as
        // is.
        if (!mcp.isSpeaker()) {
            MeetingConfPart rawSpeaker = getSpeaker();

            // With no current speaker no role swap is sent, and the fresh ReturnMessage's
            // isSuccess alone decides whether the permission grant below runs.
            if (rawSpeaker != null && mcp != null) {
                modRm = updateConfPartRole(rawSpeaker.getTangID(), mcp.getTangID(), setup);
                LogUtil.i(TAG, "updateConfPartRole====>" + modRm.errorCode + ":" + rawSpeaker + ":" + mcp);
            }
            if (modRm != null) {
                if (modRm.isSuccess()) { //切换主讲人权限成功

                    int[] userIdArray = new int[]{mcp.getTangID()};
                    int[] roleIdArray = TangConstants.HOST_PERMISSION_LIST;
                    int roleActionType = 1;

                    // Grants the full HOST_PERMISSION_LIST to the new speaker with action type 1;
                    // the former speaker's roles are changed only after this returns 0.
                    long ret = get_conf_control_jni().nModifyUserRole(userIdArray, userIdArray.length, roleIdArray, roleIdArray.length, roleActionType);
                    LogUtil.i(TAG, "nModifyUserRole====>" + ret + ":::" + rawSpeaker + ":::" + mcp);

                    if (ret == 0) {
                        //设置为成功
                        if (rawSpeaker != null && !rawSpeaker.isHost()) {
                            userIdArray = new int[]{rawSpeaker.getTangID()};
                            roleIdArray = new int[]{6};
                            roleActionType = 3;

                            String confPartRole = TangConference.getInstance().getConfPartRole();
                            LogUtil.i(TAG, "nModifyUserRole==confPartRoleString==>" + confPartRole);

                            // The stored role string is split on ';', so "5;6" becomes [5, 6]. A
                            // null or empty string keeps the default [6], and a non-numeric token
                            // makes Integer.parseInt throw NumberFormatException.
                            if (confPartRole != null && !confPartRole.equals("")) {
                                String[] rolestring = confPartRole.split(";");
                                roleIdArray = new int[rolestring.length];

                                for (int idx = 0; idx < rolestring.length; idx++) {
                                    roleIdArray[idx] = Integer.parseInt(rolestring[idx]);
                                }
                            }

                            ret = get_conf_control_jni().nModifyUserRole(userIdArray, userIdArray.length, roleIdArray, roleIdArray.length, roleActionType);
                            if (ret == 0) {
                                modRm.errorCode = 0;
                            } else {
                                //设置为失败
                                modRm.errorCode = -1;
                            }
                        }
                    } else {
                        modRm.errorCode = -1;// 切换主讲人权限失败
                    }
                } else {
                    //设置为失败
                    modRm.errorCode = -1;
                }
            } else {
                //设置为失败
                modRm.errorCode = -1;
            }
        }

        return modRm;
    }

    public ReturnMessage ndeviceNetWorkChange(NetworkProxyInfo infoProxy) {
        ReturnMessage rm = new ReturnMessage();
        // A native 0 maps to errorCode 0 and anything else to -1.
        long ret = get_conf_control_jni().nOnDeviceChangeNetwork(infoProxy);
        if (ret == 0) {
            rm.errorCode = 0;
        } else {
            rm.errorCode = -1;
        }

        return rm;
    }

    public boolean IsStartMeeting() {
        // True for CONF_STATE_NOSTART (-1) and CONF_STATE_START (1); a new instance starts with
        // confState 0 and so reports false.
        return (TangConference.getInstance().getConfState() == TangConference.CONF_STATE_START || TangConference.getInstance().getConfState() == TangConference.CONF_STATE_NOSTART);
    }

    public ReturnMessage hangUpCallingPart() {
        ReturnMessage rm = new ReturnMessage();
        LogUtil.i(TAG, "begin hangUp");
        long ret = Long.MAX_VALUE;
        synchronized (partList) {
            // Hangs up only the first part in list order that has state 80, type 3 and a non-zero
            // phone id. When none matches, ret stays Long.MAX_VALUE, which is logged and gives -1.
            for (MeetingConfPart mcp : partList) {
                if (mcp.getState() == 80 && mcp.getType() == 3 && mcp.getPhoneId() != 0) {
                    ret = _conf_audio_jni.nHangUp(mcp.getPhoneId());
                    break;
                }

            }
            if (ret == Long.MAX_VALUE) {
                LogUtil.e(TAG, "no one part state is calling");
            }
            rm.errorCode = ret == 0 ? 0 : -1;
            return rm;
        }

    }

    public MeetingConfPart getCurLoginMeetingConfPart() {
        UserInfo currentUserInfo = MyApplication.getInstance().getCurrentUser();
        // Builds the key from the current user's contacterId and name, so the lookup returns null
        // when the cached key used a different display name.
        String curLoginConfPartKey = "1#" + currentUserInfo.contacterId + "#" + currentUserInfo.name;
        return TangConference.getInstance().getPartCache().get(curLoginConfPartKey);
    }

    public static void clearTangConf() {
        // The shared instance is detached first so later getInstance calls build a new conference.
        // The old object is then quit, shut down with a native release, and has its fields reset.
        if (instance != null) {
            LogUtil.i(TAG, "clear instance object");
            TangConference conference = instance;
            instance = null;
            conference.quitConference();
            conference.shutDown(true);

            conference.partCache = null;
            conference.confState = 0;
            conference.speakerUserID = 0;
            conference.audioReady = false;
            conference.muteAll = false;
            conference.locked = false;
            conference.hostName = null;
            conference.hostId = 0;
            conference.partConfPwd = null;
            conference.confPwd = null;
            conference.confName = null;
            conference.confId = 0;
            conference.isHandsFree = false;
            conference.isRecord = false;
            conference.hasRecordLimit = false;
            conference.hasCallLimit = false;
            conference.billingCode = null;
            conference.joinInfo = null;
            System.gc();
        }
    }

    public long getSystemTime() {
        // The clock is read once for the log and again for the return value, so the two can differ
        // by a few milliseconds.
        LogUtil.i(TAG, "getSystemTime" + System.currentTimeMillis());
        return System.currentTimeMillis();
    }


    /* true when no part with the same phone id is in the list yet */
    public Boolean phonePartIsInList(MeetingConfPart part) {
        // Matching uses phone id equality only, and getPartList sorts the shared list before the
        // scan.
        List<MeetingConfPart> tempPartlist = TangConference.getInstance().getPartList();
        synchronized (tempPartlist) {
            for (MeetingConfPart temppart : tempPartlist) {
                if (temppart.getPhoneId() == part.getPhoneId()) {
                    return false;
                }
            }
        }

        return true;
    }
}
