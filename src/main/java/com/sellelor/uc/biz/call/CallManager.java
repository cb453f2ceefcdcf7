package com.sellelor.uc.biz.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pritedex.android.api.IResponseListener;
import com.pritedex.android.sip.service.PBXEventListener;
import com.pritedex.android.sip.service.PBXProxy;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CallTask;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Easiio Application Call Manager
 */
public class CallManager {
    // ------ATTRIBUTES------

    private static final String TAG = "CallManager";

    /**
     * singleton
     */
    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM creates the instance on the first getInstance call, and class
         * initialization runs only once even across threads.
         */
        private static CallManager instance = new CallManager();
    }

    /**
     * current login status
     */
    private boolean loggedIn;

    /**
     * current error code if login failed
     */
    private int errorCode;

    /**
     * current operation sequence
     */
    private int sequence;

    /**
     * current sip service status code
     */
    private int sipStatusCode;

    /**
     * current record user, last who to call
     */
    private CallExtraValue lastCallUser;

    /**
     * PBX current call id
     */
    private int currentCallId = -1;

    /**
     * pending call task, run once a valid call id is set
     */
    private CallTask pendingCallTask;

    /**
     * UC IM app logic is calling or not
     */
    private boolean calling = false;
    /**
     * pendingNumber starts as null while pendingName starts as an empty string; nothing here reads
     * them, only the getters and setters.
     */
    private String pendingNumber;
    private String pendingName = "";

    /**
     * Easiio SDK callback listeners
     */
    private IResponseListener loginListener;

    private PBXEventListener eventListener;

    // ------CONSTRUCTORS------

    private CallManager() {
        // Both listeners are created once with the singleton, so every login reuses the same
        // objects.
        loginListener = new LoginResponseListener();
        eventListener = new PbxEventCallback();
    }

    // ------METHOD------

    public static CallManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * init dev key and token
     */
    private void initKeyAndToken() {
        // Read from the current user's settings on each call, so a changed key or token takes
        // effect on the next login.
        String developerKey = getDeveloperKey();
        String developerToken = getDeveloperToken();
        PBXProxy.initDeveloperKeyAndToken(developerKey, developerToken);
        LogUtil.info(TAG, "initKeyAndToken->developerKey and token initialized");
    }

    /**
     * init call service just after login
     */
    public void login() {
        // SERVICE CONNECTION STATE
        int serviceState = PBXProxy.getInstance().getServiceConnectionState();

        // current user
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // Without a user there is no account or access token, so login is skipped and the login
        // state is left unchanged.
        if (user == null) {
            LogUtil.warn(TAG, "init->failed, user is null");
            return;
        }

        // account/params
        Map<String, String> params = buildLoginParams(user);
        // The account is the decimal form of contacterId.
        String account = String.valueOf(user.contacterId);

        // check state
        if (!StringUtil2.isEmpty(account) && serviceState == 1) {
            // build dev key and key token
            initKeyAndToken();

            // login
            LogUtil.info(TAG, "init->account = %s", account);
            // The key and token must be set before devLogin. The result arrives through
            // loginListener; this method never changes loggedIn itself.
            PBXProxy.getInstance().devLogin(account, params, loginListener);

        } else {
            // No retry here; dialNumber calls login again the next time a dial finds the user
            // logged out.
            LogUtil.warn(TAG, "init->invalid serviceState: %d", serviceState);
        }
    }


    /**
     * make a call to specified number
     *
     * @param phoneNumber number dial
     */
    public void callNumber(String phoneNumber) {
        // call by number without any contact
        callContact(phoneNumber, null);
    }

    /**
     * Checks run in this order: empty number, login, network, own number, call already in
     * progress. Each failure returns false without dialing. Only the login failure also starts a
     * background login.
     */
    public boolean dialNumber(String phoneNumber, String tUName, Object tUProfile, String fUProfile) {
        Context ctx = MyApplication.getInstance();
        // number check
        if (TextUtils.isEmpty(phoneNumber)) {
            DialogHelper.showToast(ctx.getString(R.string.uc_call_empty_number_msg), false);
            return false;
        }

        // login failed, try again to login in background
        if (!isLoggedIn()) {
            LogUtil.warn(TAG, "makeCall->pbx not init[errorCode=%d], auto login background", getErrorCode());
            DialogHelper.showToast(ctx.getString(R.string.uc_call_service_error_msg), false);
            // The retry runs in the background, but this attempt still fails; the user has to dial
            // again once login succeeds.
            login();
            return false;
        }

        // network check

        if (!NetworkUtil.isNetworkAvailable(ctx)) {
            DialogHelper.showToast(ctx.getString(R.string.common_nonetwork_msg), false);
            return false;
        }
        // my own pbx number
        if (CallUtil.isOwnPbxNumber(phoneNumber)) {
            // isOwnPbxNumber shows its own toast, so none is shown here.
            LogUtil.warn(TAG, "makeCall->can't call my pbx number: %s", phoneNumber);
            return false;
        }

        // is in calling
        if (CallUtil.isInCall()) {
            LogUtil.info(TAG, "makeCall->user in calling, can't call number %s", phoneNumber);
            DialogHelper.showToast(ctx.getString(R.string.uc_call_in_calling_msg), true);
            return false;
        }

        // check sip status
        int sipCode = getSipStatusCode();
        // A SIP status other than 200 is only logged and does not block the call.
        if (sipCode != 200) {
            LogUtil.info(TAG, "makeCall->invalid sip status code:%d", sipStatusCode);
        }

        // format number and dial
        phoneNumber = phoneNumber.replaceAll("\\s*", "");
        // All whitespace has been removed by now, e.g. "138 0013 8000" becomes "13800138000".
        LogUtil.info(TAG, "makeCall->phoneNumber: %s, userName: %s, avatar = %s, extraValue: %s", phoneNumber, tUName,
                tUProfile, fUProfile);

        // A Bitmap goes to the bitmap overload. Any other object is passed as its toString() text,
        // and null stays null.
        if (tUProfile instanceof Bitmap) {
            // bitmap object
            PBXProxy.getInstance().makeCall(phoneNumber, tUName, (Bitmap) tUProfile, fUProfile);
        } else {
            // http string or become default avatar
            String avatar = (tUProfile != null) ? tUProfile.toString() : null;
            PBXProxy.getInstance().makeCall(phoneNumber, tUName, avatar, fUProfile);
        }

        // true means the call was handed to the SDK, not that it connected.
        return true;
    }

    /**
     * call a phone contact, convert contact to CallExtraValue for further action
     *
     * @param phoneNumber   number dial
     * @param phoneContacter phone contact
     */
    public void callPhoneContact(String phoneNumber, PhoneContacter phoneContacter) {
        // curUser is dereferenced without a check in the number-only branch, so a logged-in user
        // is required. phoneNumber must be non-null.
        Contacter curUser = MyApplication.getInstance().getCurrentUser();
        String tUName = null;
        // remove whitespace, dashes and brackets
        phoneNumber = phoneNumber.replaceAll("\\s*\\-*\\(*\\)*", "");
        CallExtraValue extra = null;
        if (phoneContacter != null) {
            tUName = phoneContacter.getName();
            extra = new CallExtraValue(curUser, phoneContacter);
        } else {
            // use an id generated from the phone number for PSTN call
            extra = new CallExtraValue(curUser.contacterId, curUser.name, 1,
                    CallUtil.generateIdByPhoneNumber(phoneNumber), phoneNumber, 0);
        }
        LogUtil.info(TAG, "makePhoneContacterCall->extraObj = %s", extra);
        // The name stays null when there is no phone contact. The avatar is always this fixed
        // string, so dialNumber takes the String overload.
        boolean call = dialNumber(phoneNumber, tUName, "Easiio_SDK_Call_Phone_Head_Image_TAG", CallUtil.encodeExtraValue(extra));
        if (call) {
            // The last call user changes only when the dial was accepted; a rejected attempt keeps
            // the previous value.
            setLastCallUser(extra);
        }


    }

    /**
     * Unlike callPhoneContact, dashes and brackets are not stripped here. Only dialNumber's
     * whitespace removal applies, so the generated id hashes the number as given.
     */
    public void callContact(String phoneNumber, Contacter userContacter) {
        Contacter curUser = MyApplication.getInstance().getCurrentUser();
        String tUName = null;
        Object tUProfile = null;
        CallExtraValue extra = null;

        // make call by contact
        if (userContacter != null) {

            tUName = userContacter.name;
            extra = new CallExtraValue(curUser, userContacter);
            // This may be a cached Bitmap, the office string, or the default avatar bitmap;
            // dialNumber picks the overload by type.
            tUProfile = CallUtil.getContacterAvatar(userContacter);
        } else {

            extra = new CallExtraValue(curUser.contacterId, curUser.name, 1,
                    CallUtil.generateIdByPhoneNumber(phoneNumber), phoneNumber,
                    0);

            tUProfile = "Easiio_SDK_Call_Phone_Head_Image_TAG";

        }
        LogUtil.info(TAG, "makeUserCall->extraObj = %s", extra);
        boolean call = dialNumber(phoneNumber, tUName, tUProfile, CallUtil.encodeExtraValue(extra));
        if (call) {
            setLastCallUser(extra);
        }
    }

    /**
     * logout from PBX service and reset state
     */
    public void logout() {
        LogUtil.info(TAG, "logout->");
        // The SDK logs out first, then local state is cleared. currentCallId and pendingCallTask
        // are left as they are; resetCallState clears those.
        PBXProxy.getInstance().logout();
        setSipStatusCode(0);
        setLastCallUser(null);
        setLoginState(false, 0);
        setSequence(0);
    }

    /**
     * set login state, errorCode will be non-zero if login failed
     *
     * @param loggedIn
     * @param errorCode
     */
    public void setLoginState(boolean loggedIn, int errorCode) {
        this.loggedIn = loggedIn;
        this.errorCode = errorCode;
    }

    /**
     * return true if login success
     *
     * @return
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }


    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Pre-increment: after setSequence(0), the first call returns 1.
     */
    public int nextSequence() {
        return ++sequence;
    }

    /**
     * check if current principal client is available
     *
     * @return true if available(enabled)
     */
    public boolean isAvailable() {
        // Returns false when the user or its config is missing.
        UserInfo cur = MyApplication.getInstance().getCurrentUser();
        if (cur != null && cur.config != null) {
            return cur.config.isPbxEnabled();
        }
        LogUtil.warn(TAG, "isAvailable->invalid user: %s", cur);
        return false;
    }

    // ------GETTERS AND SETTERS------

    /**
     * return error code if login failed
     *
     * @return
     */
    public int getErrorCode() {
        return errorCode;
    }

    public CallExtraValue getLastCallUser() {
        return lastCallUser;
    }

    public void setLastCallUser(CallExtraValue lastCallUser) {
        this.lastCallUser = lastCallUser;
    }

    public PBXEventListener getEventListener() {
        return eventListener;
    }

    public int getSipStatusCode() {
        return sipStatusCode;
    }

    public void setSipStatusCode(int sipStatusCode) {
        this.sipStatusCode = sipStatusCode;
    }

    /**
     * Any id of 0 or more runs the pending task. A negative id leaves the task waiting for a later
     * valid id.
     */
    public void setCurrentCallId(int currentCallId) {
        this.currentCallId = currentCallId;

        // call id is valid now, run the pending task
        if (this.currentCallId >= 0) {
            if (this.pendingCallTask != null) {
                ThreadUtil.execute(pendingCallTask);
                // Cleared right after it is handed off, so a later valid id does not run it a
                // second time.
                pendingCallTask = null;
            }
        }
    }

    /**
     * reset call state
     */
    public void resetCallState() {
        // reset values
        currentCallId = -1;

        // release pending task
        pendingCallTask = null;
    }

    /**
     * build login parameters
     *
     * @return
     */
    public static Map<String, String> buildLoginParams(UserInfo userInfo) {
        // With a null userInfo the map has no access_token key at all. user_flag is always empty
        // and all four call flags are always "1".
        Map<String, String> params = new HashMap<String, String>();
        // server url
        params.put("server_url", Constants.getServerHost());
        // access token
        if (userInfo != null) {
            params.put("access_token", userInfo.getAccessToken());
        }
        params.put("user_flag", "");

        int enable = 1;
        params.put("city_call", String.valueOf(enable));
        params.put("easiio_pstn", String.valueOf(enable));
        params.put("national_call", String.valueOf(enable));
        params.put("international_call", String.valueOf(enable));

        return params;
    }

    public void fetchAudioRecord(Context ctx, int callId, String callUUID, IResponseListener rspListener) {
        LogUtil.info(TAG, "getAudioRecordByCallUUID->calluuid = %s, listener: %s", callUUID, rspListener);
        PBXProxy.getInstance().getAudioRecordByCallUUID(ctx, callId, callUUID, rspListener);
    }

    /**
     * update incoming last call user information when current calling
     *
     * @param callId   current call id
     * @param fid      carried fid
     * @param fUName   carried fUName
     * @param fUType carried fUType
     */
    public void updateIncomingLastCallUser(int callId, int fid, String fUName, int fUType) {
        // check call id
        if (callId != currentCallId) {
            // Also rejects updates while no call is active, since currentCallId is then -1.
            LogUtil.warn(TAG, "updateIncomingLastCallUser->param callId[%d] not same with currentCallId[%d]", callId, currentCallId);
            return;
        }

        // last call user
        if (this.lastCallUser == null) {
            // lastCallUser can be null here, e.g. after logout, so one is created to hold the
            // caller fields.
            this.lastCallUser = new CallExtraValue();
            LogUtil.info(TAG, "last Call User is null, create a new instance, callId: %d", callId);
        }

        // update extra info
        lastCallUser.fid = fid;
        lastCallUser.fUName = fUName;
        lastCallUser.fUType = fUType;
    }

    /**
     * update outgoing last call user information when current calling
     *
     * @param tid      invitee id
     * @param tUName      invitee
     * @param tUType invitee type
     */
    public void updateOutgoingLastCallUser(int tid, String tUName, int tUType) {
        // last call user
        if (this.lastCallUser == null) {
            // Unlike the incoming case, nothing is created here. A prior accepted dial must have
            // set lastCallUser.
            LogUtil.warn(TAG, "updateOutgoingLastCallUser->invalid lastCallUser null");
            return;
        }

        // update extra info
        lastCallUser.tid = tid;
        lastCallUser.tUName = tUName;
        lastCallUser.tUType = tUType;
    }

    /**
     * update the call name and avatar of current call
     *
     * @param callId    call id of current call
     * @param newName   name to be updated
     * @param imageUrl  image url to be updated
     * @param imageBm   bitmap to be updated
     * @param needDelay true if delay 500 ms then to update again
     */
    public void updateCallInfo(int callId, String newName,
                               String imageUrl, Bitmap imageBm, boolean needDelay) {
        // check call id
        if (callId != currentCallId) {
            // Stale callbacks for a call that is no longer current are ignored.
            LogUtil.warn(TAG, "updateCallInfo->param callId[%d] not same with currentCallId[%d]", callId, currentCallId);
            return;
        }

        LogUtil.info(TAG, "updateCallInfo->callId = %d, name = %s, avatarUrl = %s, avatarImage = %s", callId, newName,
                imageUrl, imageBm);

        // update
        PBXProxy.getInstance().updateCallNameAndHead(callId, newName, imageUrl, imageBm);
        // update again when now calling
        if (needDelay) {
            // The values are packed as callId, name, url, bitmap and read back by position. The
            // repeat is applied only if the same call is still current after 500 ms. A null name,
            // url or bitmap fails its instanceof check and stays null.
            ThreadUtil.runTaskDelayed(new CallTask<Object>(callId, newName, imageUrl, imageBm) {
                @Override
                public void execute(Object... values) {
                    // call id arg
                    final int cId = (Integer) values[0];
                    // check callId
                    if (currentCallId != cId) {
                        LogUtil.warn(TAG, "updateCallInfo->later 500ms, param callId[%d] not same with currentCallId[%d]", cId,
                                currentCallId);
                        return;
                    }
                    // name arg
                    final String name = values[1] instanceof String ? (String) values[1] : null;
                    // image url arg
                    final String imgUrl = values[2] instanceof String ? (String) values[2] : null;
                    // image bitmap arg
                    final Bitmap imgBit = values[3] instanceof Bitmap ? (Bitmap) values[3] : null;
                    // update
                    PBXProxy.getInstance().updateCallNameAndHead(cId, name, imgUrl, imgBit);
                }
            }, 500);

        }
    }

    /**
     * use to update call information for outgoing call make to phone number
     *
     * @param name
     * @param imageUrl
     * @param imageBm
     */
    public void updateOutgoingCallInfo(String name, String imageUrl, Bitmap imageBm) {
        // Ignored when no call is alive, so no task is left waiting for a call that will not come.
        if (!CallUtil.isInCall()) {
            LogUtil.warn(TAG, "updateOutgoingCallInfo->now not in calling, name: %s", name);
            return;
        }

        // bind a pending task to current call
        pendingCallTask = new CallTask<Object>(name, imageUrl, imageBm) {

            @Override
            public void execute(Object... values) {
                // valid check
                if (values == null) {
                    LogUtil.warn(TAG, "updateOutgoingCallInfo->invalid param of params:%s", values);
                    return;
                }
                // valid check
                if (currentCallId < 0) {
                    // currentCallId is read when the task runs, not when it was created.
                    LogUtil.warn(TAG, "updateOutgoingCallInfo->task->invalid currentCallId[%d]", currentCallId);
                    return;
                }

                // name arg
                final String name = values[0] instanceof String ? (String) values[0] : null;
                // image url arg
                final String imgUrl = values[1] instanceof String ? (String) values[1] : null;
                // image bitmap arg
                final Bitmap imgBit = values[2] instanceof Bitmap ? (Bitmap) values[2] : null;

                // update call information for calling
                PBXProxy.getInstance().updateCallNameAndHead(currentCallId, name, imgUrl, imgBit);

                LogUtil.info(TAG, "updateOutgoingCallInfo->callId = %d, name = %s, avatarUrl = %s, avatarImage = %s",
                        currentCallId, name, imgUrl, imgBit);
            }

        };

        // call id is valid, then update with args
        if (currentCallId >= 0) {
            PBXProxy.getInstance().updateCallNameAndHead(currentCallId, name, imageUrl, imageBm);

            LogUtil.info(TAG, "updateOutgoingCallInfo->callId = %d, name = %s, avatarUrl = %s, avatarImage = %s",
                    currentCallId, name, imageUrl, imageBm);
        }

    }

    /**
     * refresh PBX service information
     */
    public void refreshService() {
        // The refresh runs on the thread pool, so this returns without waiting for it.
        ThreadPools.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                // refresh settings center
                AppFactory.getSettingsManager().fetchSettings();
            }
        });
    }

    /**
     * return developer key from user's settings if present, else a default key for the current environment
     *
     * @return
     */
    public String getDeveloperKey() {
        // A non-empty value from the user's settings wins. Otherwise the fixed key depends on
        // Constants.isOnCloud().
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getConfig().pbxDeveloperKey)) {
            return userInfo.getConfig().pbxDeveloperKey;
        }
        if (Constants.isOnCloud()) {
            return "PBX_DEVELOPER_KEY_CLOUD";
        } else {
            return "PBX_DEVELOPER_KEY_TEST";
        }
    }

    /**
     * return developer token from user's settings if present, else a default token for the current environment
     *
     * @return
     */
    public String getDeveloperToken() {
        // Same rule as getDeveloperKey: a non-empty setting wins, otherwise the environment
        // decides.
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getConfig().pbxToken)) {
            return userInfo.getConfig().pbxToken;
        }
        if (Constants.isOnCloud()) {
            return "PBX_TOKEN_CLOUD";
        } else {
            return "PBX_TOKEN_TEST";
        }
    }

    /**
     * Set only through setCalling, independent of CallUtil.isInCall, which asks the SDK.
     */
    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public String getPendingNumber() {
        return pendingNumber;
    }

    public void setPendingNumber(String pendingNumber) {
        this.pendingNumber = pendingNumber;
    }

    public String getPendingName() {
        return pendingName;
    }

    public void setPendingName(String pendingName) {
        this.pendingName = pendingName;
    }
}
