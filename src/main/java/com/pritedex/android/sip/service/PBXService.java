/*
 * Runs the SIP stack as a long-lived Android service: it loads the native pjsua library, registers
 * the current account through the PJSIP bindings, and offers bound clients call control (make,
 * answer, reject, hang up, hold, DTMF, audio route, video). Nearly every native operation is
 * wrapped in a CommandProcessor command so that PJSIP calls run one after another on the
 * processor's thread. A separate HandlerThread drives timers: the one-minute keep-alive, delayed
 * re-registration, lock and queue health checks, and the floating call window. Shared state lives
 * in the volatile ServiceState (OFF, TO_ON, ON, TO_OFF plus stack created and started flags) and
 * in CallManager's single current call. Network, phone-state and unlock broadcasts stop and
 * restart the stack, while native events arrive through notifyStart and the IPBXCallback methods,
 * which update CallManager, emit call-log events and decide whether the stack must be restarted.
 */
package com.pritedex.android.sip.service;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.pritedex.android.EasiioApplication;
import com.pritedex.android.EasiioCallNotification;
import com.pritedex.android.EasiioConstants;
import com.pritedex.android.FindRes;
import com.pritedex.android.api.APIConstants;
import com.pritedex.android.api.DevLoginAPI;
import com.pritedex.android.api.DevLoginParams;
import com.pritedex.android.api.IResponseListener;
import com.pritedex.android.api.UploadCallQualityInfoAPI;
import com.pritedex.android.call.CompletionInfo;
import com.pritedex.android.call.VoipCallStatusActivity;
import com.pritedex.android.call.VoipInCallActivity;
import com.pritedex.android.execution.CommandProcessor;
import com.pritedex.android.log.DevLog;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.media.AudioState;
import com.pritedex.android.media.EasiioMediaManager;
import com.pritedex.android.message.EasiioMessage;
import com.pritedex.android.message.MessageJSONBean;
import com.pritedex.android.message.MessageJSONUtils;
import com.pritedex.android.sip.service.EasiioSIP.SipCode;
import com.pritedex.android.user.DevLoginTask;
import com.pritedex.android.user.SipCodec;
import com.pritedex.android.user.SipInfo;
import com.pritedex.android.user.SipSettings;
import com.pritedex.android.user.UserInfoUtils;
import com.pritedex.android.utils.DensityUtils;
import com.pritedex.android.utils.NetworkUtils;
import com.pritedex.android.utils.PermissionUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * PriteDex pjsip service
 */
public class PBXService extends Service implements IPBXCallback {
    /**
     * Log tag kept apart from the regular service tag so that the command-queue health checks in
     * checkCommandsConsistency, including the one that kills the process, can be filtered on their
     * own.
     */
    public static final String TAG_EMG = "[PRITEDEX]Validation";
    /**
     * Message codes read by MessageHandler.handleMessage; each value has exactly one case there,
     * so a new code needs a matching case or it falls to the default branch and is dropped.
     */
    public static final int MSG_LOCKERS_CONSISTENCY_CHECK = 1;
    public static final int MSG_COMMANDS_CONSISTENCY_CHECK = 2;
    public static final int MSG_MAKE_CALL_COMPLETED = 3;
    public static final int MSG_ANSWER_CALL = 4;
    public static final int MSG_KEEP_ALIVE_FUNCTION = 5;
    public static final int MSG_RESTART_STACK = 6;
    public static final int MSG_SHOW_VOIP_WM = 7;
    public static final int MSG_HIDE_VOIP_WM = 8;
    public static final int MSG_UPDATE_VOIP_WM = 9;
    public static final int MSG_UPDATE_PJSIP_STATE = 10;

    /**
     * Thirty seconds after PJSIP_stop the lockers check runs, giving commands that are still
     * queued time to release the SIP wake lock before checkLockers force-releases it.
     */
    public static final long MSG_LOCKERS_CONSISTENCY_CHECK_DELAY = 30 * 1000L;
    /**
     * Held in seconds, not milliseconds: startStopRingDelay multiplies by 1000, so 30 becomes a
     * 30000 ms delay.
     */
    public static final long sf_RING_STOP_DELAY_INTERVAL = 30L; //30sec

    /**
     * Set by the constructor and returned by getInstance, so it points at the most recently
     * constructed service; onDestroy does not clear it.
     */
    private static PBXService mService = null;

    /**
     * -1 stands for "no active network"; networkType starts with it and NetStateReceiver compares
     * against it to tell a real type change from the first broadcast after start.
     */
    private int unknownNetworkType = -1;

    /**
     * Handed out by onBind; it receives this service so bound clients reach the public
     * call-control methods.
     */
    private PBXServiceBinder binder = new PBXServiceBinder(this);
    /**
     * Created once in the constructor; every call, media and video operation goes through
     * getWrapper() rather than calling the native class directly.
     */
    private WrapPJSIP wrapper = null;
    private Handler handler;

    /**
     * Last SIP registration status code. It is static so getPJSIPRegisterState works without an
     * instance; onCreate resets it to 0, onRegisterStatus stores each reported code and a network
     * disconnect stores the extended disconnected code.
     */
    private static int pjsipRegisterState;


    /**
     * Holds the one current call and the last finished call; onDestroy sets it to null, so
     * getCallMng() returns null after the service is destroyed.
     */
    private CallManager callManager = new CallManager();

    /**
     * Released as a whole (releaseAll) in PJSIP_stop and onDestroy rather than once per acquire.
     */
    private ServicePJSIPIncomingCallsLock incomingCallsWakeLock;
    /**
     * Passed to the CommandProcessor and also taken around native callbacks by acquireWakeLock and
     * releaseWakeLock; checkLockers force-releases it when the service has settled in OFF.
     */
    private ServicePJSIPWakeLock sipWakeLock;
    /**
     * Created anew for each incoming call in startIncomingCallActivity to turn the screen on;
     * released by releaseNativeWakeLock or onDestroy.
     */
    private PowerManager.WakeLock screenWakeLock;
    /**
     * Keyguard is disabled while an incoming call is shown and re-enabled by releaseNativeWakeLock
     * or onDestroy.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * The three receivers are registered in onCreate and unregistered in onDestroy; each one reads
     * service fields directly, so they must not outlive the service.
     */
    private PhoneStateChangedReceiver phoneStateReceiver = null;
    private NetStateReceiver netStateReceiver = null;
    private UserPresentReceiver userPresentReceiver = null;

    //some important variables
    private WifiManager wifiManager = null;
    private TelephonyManager telephonyManager = null;
    private ConnectivityManager connectivityManager = null;
    private AudioManager audioManager = null;
    private EasiioMediaManager mediaManager;

    private static SurfaceView mLocalSurfaceView;
    private HandlerThread mThread;
    private CommandProcessor mCommandProcessor;
    /**
     * Index into the priority-sorted register types that RestartPJSIPCommand uses;
     * onRegisterStatus advances it on a request timeout and wraps it through 0, 1, 2.
     */
    private int transportIndex = 0;
    /**
     * Field initialisers run in declaration order, so unknownNetworkType is already -1 when this
     * copies it.
     */
    private int networkType = unknownNetworkType;
    /**
     * Incoming-call screen intent kept for showCallScreenOnUnlock, so a call that rang while the
     * device was locked can be shown on unlock; read and written only through the synchronized
     * accessors.
     */
    private Intent incomingCallIntent = null;
    /**
     * The reference is read from the main thread, the handler thread and the command thread;
     * multi-step transitions lock on this object itself via synchronized (getState()).
     */
    private volatile ServiceState state = new ServiceState();

    /**
     * Views of the floating call window built in showVoipWmFloatView; updateVoipWmFloatView writes
     * status text into floatStatusTextView once a second.
     */
    private View floatStatusView;
    private TextView floatStatusTextView;

    //call ring notification
    private IncomingCallNotification ringtonePlayer;

    /**
     * Window manager, parameters and root layout of the floating window; the touch listener
     * changes floatLayoutParams.x and y in place and pushes them back with updateViewLayout.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatLayoutParams;
    private LinearLayout floatLayout;
    /**
     * Stays 1 when Camera.getNumberOfCameras throws; answerCall picks camera index 1 only when
     * more than one camera is reported.
     */
    private int cameraNumber = 1;
    /**
     * Written from NetStateReceiver and readable from other threads, hence volatile.
     */
    private volatile int radioNetworkType = 0;

    /**
     * Posted by startStopRingDelay and removed by removeDelayRingStop; it queues a stop only while
     * the stack is started, because ringStop would refuse otherwise.
     */
    private Runnable stopRingsRunnable = new Runnable() {
        @Override
        public void run() {
            if (PBXService.this.getState().isSipStackStarted()) {
                MarketLog.w("[PRITEDEX]PBXService", "stopRingsDelay");
                if (PBXService.this.mCommandProcessor != null) {
                    PBXService.this.mCommandProcessor.execute(new PBXService.StopRingsCommand());
                }
            } else {
                MarketLog.i("[PRITEDEX]PBXService", "stopRingsDelay stack started(stack not started)");
            }
        }
    };

    /**
     * Both listeners are set by clients and may be null, so every use below checks before calling
     * them.
     */
    private VoIPCallStateChangeListener callStateListener;
    private PBXEventListener eventListener;

    /**
     * Publishes the instance for getInstance and creates the native wrapper; the heavier setup
     * waits for onCreate.
     */
    public PBXService() {
        mService = this;
        wrapper = new WrapPJSIP();
    }

    /**
     * Turns a WifiManager state into a log label; any other value, such as WIFI_STATE_UNKNOWN,
     * gives "Unknown".
     */
    public static String getWiFiState(int iState) {
        switch (iState) {
            case WifiManager.WIFI_STATE_DISABLED:
                return "Disabled";
            case WifiManager.WIFI_STATE_DISABLING:
                return "Disabling";
            case WifiManager.WIFI_STATE_ENABLED:
                return "Enabled";
            case WifiManager.WIFI_STATE_ENABLING:
                return "Enabling";
            default:
                return "Unknown";
        }
    }

    /**
     * Static, so the local preview view is shared by every instance and by callers with no service
     * reference.
     */
    public static SurfaceView getLocalSurfaceView() {
        return mLocalSurfaceView;
    }

    public static void setLocalSurfaceView(SurfaceView mLocalSurfaceView) {
        PBXService.mLocalSurfaceView = mLocalSurfaceView;
    }

    /**
     * Returns the instance published by the constructor; it is null until a service has been
     * constructed.
     */
    public static PBXService getInstance() {
        return mService;
    }

    /**
     * Static read of the last registration code, usable before a client has bound to the service.
     */
    public static int getPJSIPRegisterState() {
        return pjsipRegisterState;
    }

    /**
     * Looks the stored code up in SipCode to get its message; codes that SipCode does not map
     * depend on how SipCode.get handles them.
     */
    public static String getPJSIPRegisterStateStr() {
        return EasiioSIP.SipCode.get(pjsipRegisterState).msg();
    }


    /**
     * load SIP stack library
     *
     * @return True success.
     */
    private boolean loadSipStackLibrary() {
        // Only libpjsua_app.so is tested and loaded; it is loaded by absolute path from the lib
        // folder next to the app's files directory, not by System.loadLibrary.
        MarketLog.i("[PRITEDEX]PBXService", "loadSipStackLibrary is starting...");

        // getFilesDir().getParent() is the app data directory, so a data directory D gives
        // D/lib/libpjsua_app.so.
        String libPJsua = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libpjsua_app.so";

        String libSsl = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libssl.so";
        String libCrypto = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libcrypto.so";

        String libAvcodec = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libavcodec-56.so";
        String libAvdevice = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libavdevice-56.so";
        String libAvfilter = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libavfilter-5.so";
        String libAvformat = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libavformat-56.so";
        String libAvutil = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libavutil-54.so";
        String libPostproc = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libpostproc-53.so";
        String libSwresample = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libswresample-1.so";
        String libSwscale = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libswscale-3.so";
        String libx264 = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libx264.so";
        String libyuv = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libyuv.so";
        String libvpx = getFilesDir().getParent() + File.separator + "lib" + File.separator + "libvpx.so";
        File fj = new File(libPJsua);
        new File(libAvcodec);
        new File(libAvformat);
        new File(libAvdevice);
        new File(libAvfilter);
        new File(libAvutil);
        new File(libPostproc);
        new File(libSwresample);
        new File(libSwscale);
        new File(libx264);
        new File(libyuv);
        new File(libvpx);

        // A missing file and both load errors all return false, which PJSIP_init turns into OFF
        // with the library-loading failure code.
        if (fj.exists()) {
            try {
                // The JVM ignores a repeated System.load of an already loaded library, so a later
                // PJSIP_init after a stop can call this again.
                System.load(fj.getAbsolutePath());
            } catch (UnsatisfiedLinkError e) {
                MarketLog.e("[PRITEDEX]PBXService", "Could not load SIP stack library (ULE):" + e.getMessage());
                return false;
            } catch (SecurityException e) {
                MarketLog.e("[PRITEDEX]PBXService", "Could not load SIP stack library (SE):" + e.getMessage());
                return false;
            }

            MarketLog.i("[PRITEDEX]PBXService", "loadSipStackLibrary finished successfuly");

            return true;
        }

        MarketLog.e("[PRITEDEX]PBXService", "SIP stack library is not present " + libPJsua);

        return false;
    }

    /**
     * Reaches the hidden getITelephony method of TelephonyManager by reflection and invokes
     * endCall on what it returns; any failure (missing method, missing permission, null binder) is
     * caught and logged, and the cellular call keeps running.
     */
    private void endNativeCall() {
        try {
            Method m = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
            m.setAccessible(true);
            MarketLog.w("[PRITEDEX]PBXService", "End native call.");
            ITelephony telephony = (ITelephony) m.invoke(telephonyManager, (Object[]) null);
            telephony.getClass().getMethod("endCall").invoke(telephony);
        } catch (Exception e) {
            MarketLog.e("[PRITEDEX]PBXService", "Fail to answer ring call.", e);
        }
    }

    /**
     * If user unlocks screen, restart the stack if needed or show call screen.
     */
    private class UserPresentReceiver extends BroadcastReceiver {

        /**
         * On unlock, a logged-in user with a network gets a stack start when the stack is not both
         * started and ON; otherwise one keep-alive is sent at once, the one-minute timer is
         * re-armed and any live call screen is brought back.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            MarketLog.i("[PRITEDEX]PBXService", "UserActionReceiver ACTION_USER_PRESENT is received.");
            boolean sipStackStared = getState().isSipStackStarted();
            int currentState = getState().state();
            // Both halves must fail to skip the restart: a started stack in TO_ON or TO_OFF still
            // restarts, because the state check is separate from the started flag.
            if (isLoginDetected() && NetworkUtils.isEasiioAvailable(context) && (sipStackStared == false || currentState != ServiceState.ON)) {
                MarketLog.w("[PRITEDEX]PBXService", "UserActionReceiver: Start stack");
                stackRun();
            } else {
                // keepAliveFunction sends a ping now; scheduleKeepAlive replaces any pending
                // keep-alive message, so there is still only one timer.
                keepAliveFunction();
                scheduleKeepAlive();
                showCallScreenOnUnlock();
            }
        }
    }

    /**
     * Picks the screen to show after unlock: an unanswered live incoming call gets the saved
     * incoming intent; any other live call gets the status screen only while the phone has no
     * cellular call; otherwise nothing starts.
     */
    private void showCallScreenOnUnlock() {

        if (getCallMng().hasCallAlive()) {
            CallInfo callInfo = getCallMng().getCurrentCallInfo();
            if (callInfo == null) {
                MarketLog.e("[PRITEDEX]PBXService", "UserActionReceiver callInfo is null.");
                return;
            }
            Intent intent = null;
            // acceptTime of 0 or less means the call was never answered, so it is still ringing
            // and needs the incoming screen rather than the in-call status screen.
            if (callInfo.isIncoming() && callInfo.getAcceptTime() <= 0 && callInfo.isAlive()) {
                intent = getIncomingCallIntent();
            } else if (telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                MarketLog.i("[PRITEDEX]PBXService", "User unlocked, has active calls, not GSM, launching VoipStatusActivity");
                intent = new Intent(getApplicationContext(), VoipCallStatusActivity.class);
                addNewTaskFlags(intent);
            } else {
                return;
            }
            getApplication().startActivity(intent);
        }
    }


    /**
     * Ends the native call when a VoIP call is active.
     */
    private class PhoneStateChangedReceiver extends BroadcastReceiver {
        /**
         * Set only by the constructor and used only for its start-up log; onReceive always asks
         * TelephonyManager for the current state.
         */
        int lastCallState = -1;

        /**
         * Built in onCreate after telephonyManager is assigned, so the first logged state is the
         * real one rather than -1.
         */
        public PhoneStateChangedReceiver() {
            if (telephonyManager != null) {
                this.lastCallState = telephonyManager.getCallState();
            }
            MarketLog.i("[PRITEDEX]PBXService", "PhoneStateChangedReceiver: Started state: " + callStateLabel(this.lastCallState));
        }

        private String callStateLabel(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    return "Idle";
                case TelephonyManager.CALL_STATE_RINGING:
                    return "Ringing";
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    return "OffHook";
            }
            return "Unknown";
        }

        /**
         * Reads the call state from TelephonyManager rather than from the broadcast extras, then
         * ends a cellular call that rings or goes off-hook while a VoIP call is alive.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when there is no TelephonyManager; it matches neither RINGING nor OFFHOOK, so no
            // cellular call is ended.
            int callState = -1;
            if (telephonyManager != null) {
                callState = telephonyManager.getCallState();
            }
            // getCallMng() is null after onDestroy, so the live-call flag stays false then.
            boolean hasActiveCalls = false;
            if (getCallMng() != null) {
                hasActiveCalls = getCallMng().hasCallAlive();
            }
            MarketLog.i("[PRITEDEX]PBXService", "PhoneStateChangedReceiver: State: " + callStateLabel(callState) + ", have active calls : " + hasActiveCalls);

            //end call to prevent native call
            if (hasActiveCalls && (callState == TelephonyManager.CALL_STATE_RINGING || callState == TelephonyManager.CALL_STATE_OFFHOOK)) {
                endNativeCall();
            }
        }
    }

    /**
     * If connectivity changes, report it to SIP stack.
     */
    private class NetStateReceiver extends BroadcastReceiver {
        /**
         * Last seen Wi-Fi IPv4 address in WifiInfo's int form; 0 means unknown. stopStackForReason
         * resets it so the next connection adopts the new address instead of treating it as a
         * change.
         */
        private int lastIpAddress = 0;

        /**
         * If delay occurred make additional check for Wi-Fi connection.
         */
        private Runnable wifiCheckRunnable = new Runnable() {

            @Override
            public void run() {
                // Polls once a second while Wi-Fi is ENABLED but has no address yet, starting the
                // stack once one appears; if Wi-Fi leaves ENABLED the poll stops without
                // reposting.
                if (wifiManager != null) {
                    int wifiState = wifiManager.getWifiState();
                    int ipAddr = wifiManager.getConnectionInfo().getIpAddress();
                    DevLog.w("[PRITEDEX]PBXService", "WifiStateChangedReceiver Check IP: WifiInfo State:" + getWiFiState(wifiState) + " IP: " + Formatter.formatIpAddress(ipAddr));
                    if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        if (ipAddr == 0) {
                            // Reposting this same runnable is what keeps the poll going; onReceive
                            // removes it first, so at most one poll chain is pending.
                            getHandler().postDelayed(this, 1000);
                        } else {
                            MarketLog.e("[PRITEDEX]PBXService", "m_checkIP:run:WiFiEnabled:ip!=0: ->stackRun");
                            stackRun();
                        }
                    }
                }
            }
        };

        /**
         * Used only in logs; states not listed, such as BLOCKED, give "Unknown".
         */
        public String detailedStateLabel(DetailedState state) {
            String detailed = "Unknown";
            if (state == DetailedState.AUTHENTICATING) {
                detailed = "Authenticating";
            } else if (state == DetailedState.CONNECTED) {
                detailed = "Connected";
            } else if (state == DetailedState.CONNECTING) {
                detailed = "Connecting";
            } else if (state == DetailedState.DISCONNECTED) {
                detailed = "Disconnected";
            } else if (state == DetailedState.DISCONNECTING) {
                detailed = "Disconecting";
            } else if (state == DetailedState.FAILED) {
                detailed = "Failed";
            } else if (state == DetailedState.IDLE) {
                detailed = "Idle";
            } else if (state == DetailedState.OBTAINING_IPADDR) {
                detailed = "Obtaining IP";
            } else if (state == DetailedState.SCANNING) {
                detailed = "Scanning";
            } else if (state == DetailedState.SUSPENDED) {
                detailed = "Suspended";
            }
            return detailed;
        }

        /**
         * Log label for the coarse state; State.UNKNOWN and anything not listed give "Unknown".
         */
        public String stateLabel(State state) {
            String sLabel = "Unknown";
            if (state == State.CONNECTED) {
                sLabel = "Connected";
            } else if (state == State.CONNECTING) {
                sLabel = "Connecting";
            } else if (state == State.DISCONNECTED) {
                sLabel = "Disconnected";
            } else if (state == State.DISCONNECTING) {
                sLabel = "Disconecting";
            } else if (state == State.SUSPENDED) {
                sLabel = "Suspended";
            }

            return sLabel;
        }

        /**
         * Reacts to connectivity broadcasts: a disconnect of the active network stops the stack, a
         * connect restarts it (deferred while a call is live), and on Wi-Fi it waits for an IP and
         * restarts when the address changes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // netInfo is the network the broadcast is about, which need not be the active one;
                // a broadcast without it fails at netInfo.getTypeName() and is swallowed by the
                // outer catch.
                NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Only logged; the branches below work from netInfo's state and the active network
                // type.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                boolean sip_run = getState().isSipStackStarted();
                int tempNetType = unknownNetworkType;
                boolean changed = false;
                NetworkInfo activeNetInfo = null;
                if (connectivityManager != null) {
                    activeNetInfo = connectivityManager.getActiveNetworkInfo();
                }
                if (activeNetInfo != null) {
                    tempNetType = activeNetInfo.getType();
                }
                // A change is reported only when a previous type was known and differs; for
                // example WIFI followed by MOBILE counts, while the first broadcast after start
                // never does. The flag is used only in the log.
                if ((getNetworkType() != unknownNetworkType) && (getNetworkType() != tempNetType)) {
                    changed = true;
                }

                // Stored before branching so that later reads of getNetworkType, including
                // makecall's checks, see the new type.
                setNetworkType(tempNetType);

                if (telephonyManager != null) {
                    // The radio type is refreshed on every broadcast, whatever kind of network the
                    // broadcast is about.
                    setRadioNetworkType(telephonyManager.getNetworkType());
                }

                MarketLog.e("[PRITEDEX]PBXService", "NetStateReceiver Now [" + "Type:" + netInfo.getTypeName() + " State:" + stateLabel(netInfo.getState()) + " Detail:" + detailedStateLabel(netInfo.getDetailedState()) + "] Active [" + "Type:" + ((activeNetInfo != null) ? activeNetInfo.getTypeName() : "Unknown") + " State:" + ((activeNetInfo != null) ? stateLabel(activeNetInfo.getState()) : "Unknown") + " Detail:" + ((activeNetInfo != null) ? detailedStateLabel(netInfo.getDetailedState()) : "Unknown") + "]");
                MarketLog.e("[PRITEDEX]PBXService", "NetStateReceiver SIP_run:" + sip_run + " No_Connectivity:" + noConnectivity + " Active_Network_changed:" + changed);
                MarketLog.e("[PRITEDEX]PBXService", "Current network state dump: " + NetworkUtils.getNetworkStatusAsString(getInstance()));

                // Any earlier wait for a Wi-Fi address is cancelled so that only this broadcast
                // decides what happens next.
                PBXService.this.getHandler().removeCallbacks(this.wifiCheckRunnable);
                // A secondary network dropping while a different type stays active stops nothing;
                // only the active type dropping, or no active network at all, stops the stack.
                if (netInfo.getState() == State.DISCONNECTED) {
                    MarketLog.w("[PRITEDEX]PBXService", "NetStateReceiver: DISCONNECTED");
                    if (tempNetType == netInfo.getType()) {
                        MarketLog.w("[PRITEDEX]PBXService", "NetStateReceiver:Network Disconnected:" + "NetType:" + NetworkUtils.getNetworkTypeLabel(tempNetType) + " stopStack()");
                        stopStackForReason(SipCode.PJSIP_SC_NETWORK_DISCONNECTED_EXTENDED);
                    } else if (tempNetType == unknownNetworkType) {
                        MarketLog.w("[PRITEDEX]PBXService", "NetStateReceiver:Network Disconnected:" + "NetType:UNKNOWN_NETWORK_TYPE stopStack()");
                        stopStackForReason(SipCode.PJSIP_SC_NETWORK_DISCONNECTED_UNKNOWN_EXTENDED);
                    }

                    // The disconnected code is published even when no stop was done, so listeners
                    // always see the disconnect.
                    PBXService.pjsipRegisterState = SipCode.PJSIP_SC_NETWORK_DISCONNECTED_EXTENDED.code();
                    sendUpdatePJSIPStateMsg(SipCode.PJSIP_SC_NETWORK_DISCONNECTED_EXTENDED.code());

                } else if (netInfo.getState() == State.CONNECTED) {
                    MarketLog.w("[PRITEDEX]PBXService", "NetStateReceiver: CONNECTED");

                    // With a live call the stack is not restarted here; the call is flagged and
                    // the restart happens when it ends (hangups and on_call_state_changed check
                    // isNeedRestart). Errors reading the call fall through to a restart.
                    try {
                        CallInfo callInfo = getCallMng().getCurrentCallInfo();
                        if (callInfo != null && callInfo.isAlive()) {
                            getCallMng().updateNeedRestart(callInfo.getCallId(), true);
                            MarketLog.w("[PRITEDEX]PBXService", "Network connected. There is a call exist.");
                            return;
                        }
                    } catch (Exception e) {
                    }


                    // If this network is the active one, a stop is queued first, so the start
                    // queued by stackRun below comes after the stop on the same command processor.
                    if (tempNetType == netInfo.getType()) {
                        MarketLog.i("[PRITEDEX]PBXService", "NetStateReceiver CONNECTED. Process state of active network");
                        stopStackForReason(SipCode.PJSIP_SC_NETWORK_CHANGED_EXTENDED);
                    }

                    // Non-Wi-Fi networks start at once; Wi-Fi must first have an IP address, which
                    // may arrive after the CONNECTED broadcast.
                    if (netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                        MarketLog.e("[PRITEDEX]PBXService", "NetStateReceiver : not wifi: ->stackRun");
                        stackRun();
                    } else {
                        // getIpAddress returns 0 while DHCP has not finished; that is the signal
                        // to poll.
                        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                        DevLog.w("[PRITEDEX]PBXService", "NetStateReceiver: IP address:" + Formatter.formatIpAddress(ipAddress));
                        // The one-second poll in wifiCheckRunnable takes over and calls stackRun
                        // once an address appears.
                        if (ipAddress == 0) {
                            getHandler().postDelayed(wifiCheckRunnable, 1000L);
                        } else {
                            MarketLog.e("[PRITEDEX]PBXService", "NetStateReceiver:!isOutboundCallsOnly:TYPE_WIFI:ip!=0: ->stackRun");
                            stackRun();
                            // The first address seen is simply remembered; only a later, different
                            // address counts as a change. If 0 is remembered, the new address is
                            // stored and there is no restart.
                            if (lastIpAddress == 0) {
                                lastIpAddress = ipAddress;
                            }
                            if (ipAddress != lastIpAddress) {
                                try {
                                    MarketLog.w("[PRITEDEX]PBXService", "NetStateReceiver: IP address was changed Old:"
                                            + Formatter.formatIpAddress(lastIpAddress) + " New:" + Formatter.formatIpAddress(ipAddress));
                                } catch (Throwable th) {
                                }
                                lastIpAddress = ipAddress;
                                MarketLog.w("[PRITEDEX]PBXService", "ip changed, pjsip need to restart.");
                                // A simple restart; when logged in it queues the full re-setup
                                // (teardown, setupuac, codecs) so registration uses the new
                                // address.
                                restartStack(true);
                            }
                        }
                    }
                } else {
                    // CONNECTING, SUSPENDED and the other states are only logged.
                    MarketLog.i("[PRITEDEX]PBXService", "NetStateReceiver: CONNECTED. Process state  of inactive network");
                }
            } catch (Throwable th) {
                MarketLog.w("[PRITEDEX]PBXService", "NetStateReceiver: onReceive error: " + th.getMessage());
            }
        }

        /**
         * Stops the stack for a network reason, hangs up a live call (which logs it and may
         * request a restart) and tells the call-state listener why: both disconnect codes map to a
         * network error, the change code to network changed.
         */
        private void stopStackForReason(SipCode reason) {
            MarketLog.w("[PRITEDEX]PBXService", "NetStateReceiver:Stop stack");
            // Cleared so the Wi-Fi branch adopts the next address as new instead of treating it as
            // a change.
            lastIpAddress = 0;
            stackStop();
            try {
                // Errors here, such as a null call manager after onDestroy, are swallowed so the
                // listener notification below still runs.
                CallInfo callInfo = getCallMng().getCurrentCallInfo();
                if (callInfo != null && callInfo.isAlive()) {
                    hangupCurrentCall();
                }
            } catch (Exception e) {
            }

            // Without a call-state listener there is nobody to notify, so the method ends here.
            try {
                if (getVoIPCallStateChangeListener() == null) {
                    return;
                }
                int code = reason.code();
                MarketLog.w("[PRITEDEX]PBXService", "stopStack reason : " + reason.msg());
                // Any other reason code is only logged, with no hangup reason sent.
                if (code == SipCode.PJSIP_SC_NETWORK_DISCONNECTED_EXTENDED.code() || code == SipCode.PJSIP_SC_NETWORK_DISCONNECTED_UNKNOWN_EXTENDED.code()) {
                    getVoIPCallStateChangeListener().on_hangup_reason(CompletionInfo.CALL_ENDED_BY_NETWORK_ERROR);
                } else if (code == SipCode.PJSIP_SC_NETWORK_CHANGED_EXTENDED.code()) {
                    getVoIPCallStateChangeListener().on_hangup_reason(CompletionInfo.CALL_ENDED_BY_NETWORK_CHANGED);
                }
            } catch (Exception e2) {
            }
        }
    }


    /**
     * Load PJSIP libs.
     * Init PJSIP.
     *
     * @return True success.
     */
    protected boolean PJSIP_init() {
        // Marks the detailed state TO_ON_SIP_STACK_CREATION first; StartPJSIPCommand reads the
        // detailed state afterwards to see whether this failed, because failure replaces it with
        // OFF and the library-loading code.
        MarketLog.i("[PRITEDEX]PBXService", "PJSIP_init Initialize PJSIP stack");
        String s = "";
        // Sets both the coarse and detailed state; the detailed value is the marker checked after
        // this method returns.
        getState().set(ServiceState.TO_ON_SIP_STACK_CREATION);
        MarketLog.w("[PRITEDEX]PBXService", "ServiceState TO_ON_SIP_STACK_CREATION 1");
        // The native library is loaded only while the created flag is clear; PJSIP_stop clears it,
        // so a later start reaches System.load again.
        if (!getState().isSipStackCreated()) {
            MarketLog.i("[PRITEDEX]PBXService", "Loading PJSIP librarys...");
            logSupportedAbis();
            boolean sl_res = loadSipStackLibrary();
            if (!sl_res) {
                MarketLog.e("[PRITEDEX]PBXService", "PJSIP_init Failed. PJSIP stack is not detected");
                getState().set(ServiceState.OFF, SipCode.PJSIP_SC_SIP_LIBS_LOADING_FAILED_EXTENDED);
                return false;
            }
            // The created flag is set under the same lock that restartStack and onRegisterStatus
            // hold while reading the state.
            synchronized (getState()) {
                getState().setSipStackCreated(true);
                s = "PJSIP_init. pjsip_init finished successfully";
            }
        } else {
            // Already created: nothing is loaded and true is returned.
            s = "PJSIP_init. PJSIP stack is initilized already";
        }
        MarketLog.i("[PRITEDEX]PBXService", s);

        return true;
    }

    /**
     * Runs the full account setup only when the started flag is clear; stackRun, makecall,
     * onMakeCallCompleted and restartStack clear that flag before queueing a start, so those paths
     * always set up again.
     */
    protected boolean PJSIP_start() {
        MarketLog.i("[PRITEDEX]PBXService", "> PJSIP starting...");
        // startPJSIPAllSetup sets OFF with its own code on failure; StartPJSIPCommand then sets
        // OFF again with the stack-creation code.
        if (!getState().isSipStackStarted()) {
            MarketLog.e("[PRITEDEX]PBXService", "> PJSIP starting (stack has not been created)...");
            if (!startPJSIPAllSetup()) {
                return false;
            }
            // Marked started only after setup succeeded; ringStart and ringStop refuse to run
            // until this flag is set.
            getState().setSipStackStarted(true);
        } else {
            MarketLog.i("[PRITEDEX]PBXService", "PJSIP_start. PJSIP stack is started already");
        }
        return true;
    }

    /**
     * Runs on the command thread through PJSIPStopCommand. It ends any live call, stops rings,
     * tears down the native user agent, silences audio, settles the state and releases the
     * incoming-call wake lock.
     */
    protected void PJSIP_stop() {
        MarketLog.e("[PRITEDEX]PBXService", "PJSIP_stop starting");
        // TO_OFF is expected; another state is only logged and the stop continues.
        if (getState().state() != ServiceState.TO_OFF) {
            MarketLog.e("[PRITEDEX]PBXService", "PJSIP_stop: invalid state: " + getState());
        }
        int result = 0;
        // The hangup is queued; if the state is still OFF or TO_OFF when HangupCallCommand runs,
        // it skips the native hangup and the teardown below ends the call.
        try {
            CallInfo currentCall = getCallMng().getCurrentCallInfo();
            if (currentCall != null && currentCall.isAlive()) {
                hangupCurrentCall();
            }
        } catch (Exception e) {
        }
        // The ringtone is stopped directly because this already runs on the command thread.
        ringtoneOff();

        // ringStop is called before the flags are cleared, since ringStop returns early unless the
        // stack is marked started.
        if (getState().isSipStackCreated()) {
            MarketLog.e("[PRITEDEX]PBXService", "> PJSIP Stopping: stack has been created, destroying...");
            ringStop("PJSIP stop");

            //teardownuac
            getState().setSipStackCreated(false);
            // Both flags are cleared before teardown, so ring commands and PJSIP_start treat the
            // stack as gone from this point.
            getState().setSipStackStarted(false);
            // teardownuac runs while holding the service's monitor, the lock the service's
            // synchronized methods also use.
            synchronized (this) {
                result = PJSIP.teardownuac();
            }
            MarketLog.e("[PRITEDEX]PBXService", "> PJSIP Stopping: teardownuac result = " + result);
        } else {
            DevLog.w("[PRITEDEX]PBXService", "PJSIP_stop SIP stack is not created.");
        }

        // false runs EnsureAudioRouteCommand at once on this thread; with no live call it stops
        // audio and unmutes.
        ensureAudioRouteSet(false);
        MarketLog.i("[PRITEDEX]PBXService", "PJSIP_stop finished");
        // restartStack sets TO_OFF then TO_ON under one lock and queues stop then start; keeping
        // TO_ON here stops this stop from overriding the start that follows.
        if (getState().state() == ServiceState.TO_ON) {
            MarketLog.e("[PRITEDEX]PBXService", "PJSIP_stop ignore setting OFF:" + getState());
        } else {
            getState().set(ServiceState.OFF);
        }

        // All holds are dropped at once; a count above one is logged because it means several
        // incoming-call holds were still open.
        if (this.incomingCallsWakeLock != null) {
            if (this.incomingCallsWakeLock.isHeld()) {
                if (this.incomingCallsWakeLock.getLockCounter() > 1) {
                    MarketLog.e("[PRITEDEX]PBXService", "PJSIP_stop: WakeLockForIncomingCalls is held (count=" + this.incomingCallsWakeLock.getLockCounter() + ")");
                }
                MarketLog.w("[PRITEDEX]PBXService", "PJSIP_stop: WakeLockForIncomingCalls release");
                this.incomingCallsWakeLock.releaseAll();
            } else {
                MarketLog.d("[PRITEDEX]PBXService", "PJSIP_stop: WakeLockForIncomingCalls was not held");
            }
        }
        // Local copy of the field, which onDestroy sets to null. The keep-alive is cancelled, and
        // the lockers check is re-armed for 30 s from now, replacing any pending one.
        Handler h = this.handler;
        if (h != null) {
            h.removeMessages(PBXService.MSG_KEEP_ALIVE_FUNCTION);
            h.removeMessages(PBXService.MSG_LOCKERS_CONSISTENCY_CHECK);
            Message msg = h.obtainMessage(PBXService.MSG_LOCKERS_CONSISTENCY_CHECK);
            h.sendMessageDelayed(msg, PBXService.MSG_LOCKERS_CONSISTENCY_CHECK_DELAY);
        }
    }

    /**
     * Stack Run
     */
    protected void stackRun() {
        // Only a logged-in user gets a start; the started flag is cleared first so PJSIP_start
        // runs the full setup.
        if (isLoginDetected()) {
            MarketLog.w("[PRITEDEX]PBXService", "stackRun: prepareSip");
            // A stale started flag would make PJSIP_start skip setup and report success without
            // registering.
            getState().setSipStackStarted(false);
            prepareSip();
        } else {
            MarketLog.i("[PRITEDEX]PBXService", "stackRun(). Login is not detected. Do nothing");
        }
    }

    /**
     * Moves the service to TO_OFF and queues PJSIPStopCommand. In OFF or TO_OFF it returns without
     * doing anything, unless a created or started flag is still set, in which case it forces the
     * stop.
     */
    public void stackStop() {
        int currentState = this.state.state();
        // Every state other than OFF and TO_OFF, that is TO_ON and ON, goes straight to TO_OFF.
        switch (currentState) {
            case ServiceState.OFF:
            case ServiceState.TO_OFF:
                // The flags are checked as well as the state because a state of OFF with a created
                // stack means teardown never ran.
                if (this.state.isSipStackCreated() || this.state.isSipStackStarted()) {
                    MarketLog.e("[PRITEDEX]PBXService", "stackStop(called) at no active state, but double-check caused error. Force stop.");
                    break;
                } else {
                    MarketLog.e("[PRITEDEX]PBXService", "stackStop(called) ignored - stack is not runned");
                    // The current state is set again unchanged before returning.
                    this.state.set(currentState);
                    return;
                }
            default:
                this.state.set(ServiceState.TO_OFF);
                break;
        }
        MarketLog.e("[PRITEDEX]PBXService", "stackStop(HangupAll/DeleteAccount/StopPJSIP) Started");
        // Set again for the force-stop path that arrives from OFF.
        this.state.set(ServiceState.TO_OFF);
        this.mCommandProcessor.execute(new PJSIPStopCommand());
    }

    /**
     * Lockers consistency check
     */
    private void checkLockers() {
        // Runs 30 s after each PJSIP_stop; only when the service has settled in OFF is a
        // still-held SIP wake lock released.
        MarketLog.i("[PRITEDEX]PBXService", "lockersConsistencyCheck");
        // In any other state a command may still legitimately hold the lock, so the check does
        // nothing.
        if (getState().state() == ServiceState.OFF) {
            if (this.sipWakeLock != null) {
                if (this.sipWakeLock.isHeld()) {
                    MarketLog.e("[PRITEDEX]PBXService", "lockersConsistencyCheck: WakeLock is held (count=" + this.sipWakeLock.getLockCounter() + "). Force release.");
                    this.sipWakeLock.releaseAll();
                } else {
                    MarketLog.i("[PRITEDEX]PBXService", "lockersConsistencyCheck: WakeLock is not held.");
                }
            }
        } else {
            MarketLog.w("[PRITEDEX]PBXService", "lockersConsistencyCheck: State is not OFF. Ignore.");
        }
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        // The handler thread comes first because scheduleCommandsCheck and the receivers post to
        // the handler; system services come before the receivers because the phone-state
        // receiver's constructor reads telephonyManager.
        super.onCreate();
        MarketLog.w("[PRITEDEX]PBXService", "onCreate: Service starting...");
        // The thread is created only once; handler is bound to its looper, so all MessageHandler
        // work runs off the main thread.
        if (this.mThread == null) {
            this.mThread = new HandlerThread("PBXServiceThread");
            this.mThread.start();
            this.handler = new MessageHandler(this.mThread.getLooper());
        }

        // The static code survives across service instances in one process, so it is reset for the
        // new one.
        PBXService.pjsipRegisterState = 0;

        // Exceptions from the camera query leave cameraNumber at its default of 1.
        try {
            cameraNumber = Camera.getNumberOfCameras();
        } catch (Exception e2) {
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.sipWakeLock = new ServicePJSIPWakeLock(powerManager);
        this.incomingCallsWakeLock = new ServicePJSIPIncomingCallsLock(powerManager);
        // The processor gets the SIP wake lock, so commands can keep the CPU awake while they run.
        this.mCommandProcessor = new CommandProcessor("SrvcPJSIP", -8, this.sipWakeLock);
        //Telephony manager
        if (this.telephonyManager == null) {
            this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        }

        //WiFi manager
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }

        if (this.connectivityManager == null) {
            this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (this.audioManager == null) {
            this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        // The media manager reports back through getPBXCallback(), which is this service, so route
        // changes arrive in on_audio_route_changed.
        this.mediaManager = new EasiioMediaManager(getPBXCallback());

        //initialize receiver
        this.phoneStateReceiver = new PhoneStateChangedReceiver();
        IntentFilter phoneStateFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        PBXService.this.registerReceiver(this.phoneStateReceiver, phoneStateFilter);
        this.userPresentReceiver = new UserPresentReceiver();
        IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        PBXService.this.registerReceiver(this.userPresentReceiver, userPresentFilter);
        this.netStateReceiver = new NetStateReceiver();
        IntentFilter netConnectivityTypeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        PBXService.this.registerReceiver(this.netStateReceiver, netConnectivityTypeFilter);


        this.ringtonePlayer = new IncomingCallNotification();


        // Starts the command-queue health check cycle: the first check runs 120 s from now.
        scheduleCommandsCheck(new ConsistencyCheckState());

    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        // Tears down in order: media, ringtone, handler thread, wake locks, keyguard, queued stop,
        // system services, receivers, notifications, and finally the command processor.
        super.onDestroy();
        MarketLog.e("[PRITEDEX]PBXService", "onDestroy is starting...");
        if (this.mediaManager != null) {
            this.mediaManager.destroy();
            this.mediaManager = null;
        }

        //stop ringtone and alert notification
        ringtoneOff();

        // Nulling the field makes the methods that check handler for null return early; messages
        // already queued die when the thread quits below.
        if (this.handler != null) {
            this.handler = null;
        }
        // quit() drops messages still pending on the service thread, including keep-alive and
        // restart timers.
        if (this.mThread != null) {
            this.mThread.quit();
        }
        if (this.screenWakeLock != null && this.screenWakeLock.isHeld())
            this.screenWakeLock.release();
        if (this.incomingCallsWakeLock != null) {
            this.incomingCallsWakeLock.releaseAll();
        }

        try {
            if (this.keyguardLock != null) {
                this.keyguardLock.reenableKeyguard();
                this.keyguardLock = null;
            }
        } catch (Exception e57) {
        }

        // The stop command is queued before the processor is destroyed further down in this
        // method.
        if (this.mCommandProcessor != null) {
            this.mCommandProcessor.execute(new PJSIPStopCommand());
        }

        if (this.telephonyManager != null) {
            this.telephonyManager = null;
        }

        if (this.connectivityManager != null) {
            this.connectivityManager = null;
        }

        if (this.audioManager != null) {
            this.audioManager = null;
        }

        // From here on getCallMng() returns null.
        if (this.callManager != null) {
            this.callManager = null;
        }

        //unregister broadcast receiver
        try {
            // Each unregister is wrapped on its own so a receiver that was never registered cannot
            // stop the others from being removed.
            PBXService.this.unregisterReceiver(this.phoneStateReceiver);
        } catch (Throwable e) {
        }
        this.phoneStateReceiver = null;
        try {
            PBXService.this.unregisterReceiver(this.userPresentReceiver);
        } catch (Throwable e) {
        }
        this.userPresentReceiver = null;
        try {
            PBXService.this.unregisterReceiver(this.netStateReceiver);
        } catch (Throwable e) {
        }
        this.netStateReceiver = null;

        //remove call log and ring notifications
        if (this.ringtonePlayer != null) {
            this.ringtonePlayer.destroy();
            this.ringtonePlayer = null;
        }
        // Removes the ongoing call notification.
        EasiioCallNotification.getInstance().cancel();
        if (this.sipWakeLock != null) {
            this.sipWakeLock.releaseAll();
        }

        // The processor is destroyed last; the false argument is passed through to
        // CommandProcessor.destroy.
        if (this.mCommandProcessor != null) {
            this.mCommandProcessor.destroy(false);
            this.mCommandProcessor = null;
        }
        MarketLog.i("[PRITEDEX]PBXService", "onDestroy finished");
    }


    /* >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
       SIP COMMANDS
    >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>*/

    /*
     * Prepare startup sequence.
     */
    protected void prepareSip() {
        // Queues PJSIPStartCommand; after onDestroy the processor is null and nothing happens.
        MarketLog.i("[PRITEDEX]PBXService", "prepareSip");
        if (this.mCommandProcessor != null) {
            this.mCommandProcessor.execute(new PJSIPStartCommand());
        }
    }

    /**
     * This class is used as a Runnable to start PJSIP library. This runs on the pjsipThread.
     */
    class PJSIPStartCommand extends CommandProcessor.Command {

        public PJSIPStartCommand() {
            super("PJSIP Start");
        }

        @Override
        public void run() {
            // Forces TO_ON, then gives up to OFF when not logged in or when an active network
            // exists but is not connected; otherwise runs init, then start, sets ON and arms the
            // keep-alive.
            MarketLog.e("[PRITEDEX]PBXService", "StartPJSIPCommand: Start SIP: Current state: " + PBXService.this.getState().state());
            if (PBXService.this.getState().state() != ServiceState.TO_ON) {
                MarketLog.e("[PRITEDEX]PBXService", "StartPJSIPCommand: State Error: " + PBXService.this.getState());

                //Validation. Set correct state
                PBXService.this.getState().set(ServiceState.TO_ON);
            }
            if (!PBXService.this.isLoginDetected()) {
                MarketLog.i("[PRITEDEX]PBXService", "StartPJSIPCommand: " + "Login was not detected. Do nothing");
                PBXService.this.getState().set(ServiceState.OFF);
                return;
            }
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network does not stop the start; only a known, disconnected
                // network does.
                if (activeNetworkInfo != null && !activeNetworkInfo.isConnected()) {
                    MarketLog.i("[PRITEDEX]PBXService", "StartPJSIPCommand: " + "Active network is not connected. Do nothing");
                    PBXService.this.getState().set(ServiceState.OFF);
                    return;
                }
            }
            MarketLog.w("[PRITEDEX]PBXService", "ServiceState TO_ON_SIP_STACK_CREATION 0");
            PBXService.this.PJSIP_init();
            MarketLog.w("[PRITEDEX]PBXService", "ServiceState TO_ON_SIP_STACK_CREATION 2");
            // On failure PJSIP_init set OFF with the library code, replacing the
            // TO_ON_SIP_STACK_CREATION marker, so comparing the detailed state is how failure is
            // seen here.
            if (PBXService.this.getState().detailedState() != ServiceState.TO_ON_SIP_STACK_CREATION) {
                MarketLog.e("[PRITEDEX]PBXService", "StartPJSIPCommand: " + "PJSIP_init failed");
                return;
            }

            MarketLog.w("[PRITEDEX]PBXService", "ServiceState TO_ON_SIP_STACK_CREATION 3");
            boolean pjsipResult = PBXService.this.PJSIP_start();
            if (!pjsipResult) {
                MarketLog.w("[PRITEDEX]PBXService", "ServiceState TO_ON_SIP_STACK_CREATION 3.0");
                MarketLog.e("[PRITEDEX]PBXService", "StartPJSIPCommand: " + "PJSIP_start failed");
                // Setup failure sets OFF with the stack-creation code, even when
                // startPJSIPAllSetup had recorded a more specific code.
                PBXService.this.getState().set(ServiceState.OFF, SipCode.PJSIP_SC_SIP_STACK_CREATION_FAILED_EXTENDED);
                return;
            }

            MarketLog.w("[PRITEDEX]PBXService", "ServiceState TO_ON_SIP_STACK_CREATION 4");
            PBXService.this.getState().set(ServiceState.ON);
            MarketLog.i("[PRITEDEX]PBXService", "StartPJSIPCommand: " + "start end" + PBXService.this.getState().state());

            // The keep-alive cycle starts only after a successful start; later it re-arms itself
            // from MessageHandler.
            PBXService.this.scheduleKeepAlive();
        }
    }


    /**
     * Wraps PJSIP_stop so it runs on the command thread after commands queued before it.
     */
    class PJSIPStopCommand extends CommandProcessor.Command {

        public PJSIPStopCommand() {
            super("PJSIP_Stop");
        }

        @Override
        public void run() {
            PBXService.this.PJSIP_stop();
        }
    }

    /**
     * Re-registers the account without changing the service state. MSG_RESTART_STACK triggers it
     * after a registration failure or too many keep-alives. Unlike the full setup, it picks the
     * transport by transportIndex.
     */
    class RestartPJSIPCommand extends CommandProcessor.Command {

        public RestartPJSIPCommand() {
            super("RestartPJSIPCMD");
        }

        @Override
        public void run() {
            // The lock is this command object, so it serialises only with other code that locks
            // this same instance.
            synchronized (this) {
                String registerType = "TLS";
                MarketLog.w("[PRITEDEX]PBXService", "RestartPJSIPCMD start");

                // Without SIP credentials for the current user the service goes OFF with the
                // no-login code and nothing is torn down.
                SipInfo sipInfo = EasiioApplication.getSipInfo(EasiioApplication.getCurrentPBXUserId());
                if (sipInfo == null) {
                    DevLog.e("[PRITEDEX]PBXService", "PJSIP.setupuac failed : sipInfo is null.");
                    PBXService.this.getState().set(ServiceState.OFF, SipCode.PJSIP_SC_NO_LOGIN_STATUS_CODE_EXTENDED);
                    return;
                }
                //teardownuac
                int result = PJSIP.teardownuac();
                // Teardown comes before the list is sorted and before setupuac, so the old
                // registration is gone even if the setup below fails.
                MarketLog.w("[PRITEDEX]PBXService", "RestartPJSIPCMD teardownuac result = " + result);
                String sip_proxies_transport = sipInfo.sip_proxies_transport1;
                String sip_proxies_host = sipInfo.sip_proxies_host1;
                String sip_proxies_port = sipInfo.sip_proxies_port1;

                //Get register type from api.
                SipSettings sipSettings = EasiioApplication.getSipSettings(EasiioApplication.getCurrentPBXUserId());
                String sLog = "Use default transport type.";
                // Without settings, an empty list, or a failure while sorting, registerType stays
                // "TLS".
                if (sipSettings != null && sipSettings.app_register_types != null && sipSettings.app_register_types.size() > 0) {
                    try {
                        // Bubble sort, in place, by numeric priority, highest first. Priorities
                        // "10","30","20" become 30,20,10, and transportIndex 1 then picks the "20"
                        // entry. A non-numeric priority throws, leaving the list part-sorted and
                        // the default type.
                        int size = sipSettings.app_register_types.size();
                        // sort by priority, highest first
                        for (int i = 0; i < size - 1; i++) {
                            for (int j = 0; j < (size - 1) - i; j++) {
                                if (Integer.valueOf(sipSettings.app_register_types.get(j).priority) <
                                        Integer.valueOf(sipSettings.app_register_types.get(j + 1).priority)) {
                                    SipSettings.TransportType transportTypeHost = sipSettings.app_register_types.get(j);
                                    sipSettings.app_register_types.set(j, sipSettings.app_register_types.get(j + 1));
                                    sipSettings.app_register_types.set(j + 1, transportTypeHost);
                                }
                            }
                        }
                        // An index past the end, such as 2 with two entries, falls back to the
                        // highest-priority entry.
                        if (transportIndex < size) {
                            SipSettings.TransportType ht = sipSettings.app_register_types.get(transportIndex);
                            registerType = ht.register_type;
                        } else {
                            registerType = sipSettings.app_register_types.get(0).register_type;
                        }
                    } catch (Exception ex) {
                    }
                    // Logged as "Get transport type" whenever settings with types exist, even when
                    // the default was kept after an exception.
                    sLog = "Get transport type = " + registerType;
                }
                MarketLog.w("[PRITEDEX]PBXService", sLog);

                // The proxy slot whose transport matches registerType, ignoring case, is used,
                // slot 2 before slot 3; with no match slot 1 stays.
                if (!TextUtils.isEmpty(sipInfo.sip_proxies_transport2) && sipInfo.sip_proxies_transport2.equalsIgnoreCase(registerType)) {
                    sip_proxies_host = sipInfo.sip_proxies_host2;
                    sip_proxies_transport = sipInfo.sip_proxies_transport2;
                    sip_proxies_port = sipInfo.sip_proxies_port2;
                } else if (!TextUtils.isEmpty(sipInfo.sip_proxies_transport3) && sipInfo.sip_proxies_transport3.equalsIgnoreCase(registerType)) {
                    sip_proxies_host = sipInfo.sip_proxies_host3;
                    sip_proxies_transport = sipInfo.sip_proxies_transport3;
                    sip_proxies_port = sipInfo.sip_proxies_port3;
                }

                MarketLog.w("[PRITEDEX]PBXService", "Sip proxy : 2 host = " + sip_proxies_host + ", transport = " + sip_proxies_transport + ", port = " + sip_proxies_port);

                //User agent pjsip version
                PJSIP.setuaversion(com.pritedex.android.config.Build.EASIIO_UA_VERSION);
                // The instance id is computed per user by UserInfoUtils and passed into the
                // registration.
                String instanceID = UserInfoUtils.getPJSIPInstanceId(EasiioApplication.getCurrentPBXUserId());

                //setupuac
                int result2 = PJSIP.setupuac(1, sipInfo.sip_phone, sipInfo.sip_password, sipInfo.sip_realm, sip_proxies_host, 1, sipInfo.sip_authid, sip_proxies_transport, sip_proxies_port, instanceID);
                // The result is only logged; the service state is not changed whatever setupuac
                // returns.
                MarketLog.w("[PRITEDEX]PBXService", "RestartPJSIPCMD setupuac result2 = " + result2);

            }
        }
    }

    /**
     * Full re-setup used by restartStack(true): sets ON or OFF from the result of
     * startPJSIPAllSetup without touching the started flag.
     */
    class RestartPJSIPAllSetupCommand extends CommandProcessor.Command {

        public RestartPJSIPAllSetupCommand() {
            super("RestartPJSIPAllSetupCMD");
        }

        @Override
        public void run() {
            // The failure path sets OFF twice, once inside startPJSIPAllSetup and once here, with
            // the same code.
            boolean pjsipResult = startPJSIPAllSetup();
            MarketLog.i("[PRITEDEX]PBXService", "StartPJSIPCommand: " + "restart ..." + getState().state() + "  " + pjsipResult);
            if (pjsipResult) {
                getState().set(ServiceState.ON);
            } else {
                getState().set(ServiceState.OFF, SipCode.PJSIP_SC_SIP_STACK_CREATION_FAILED_EXTENDED);
            }
        }
    }

    /**
     * Full account setup on the command thread: teardown, echo type, proxy choice, user-agent
     * version, setupuac, then codecs and one keep-alive. Returns false only when credentials are
     * missing or setupuac returns non-zero.
     */
    private boolean startPJSIPAllSetup() {

        MarketLog.w("[PRITEDEX]PBXService", "startPJSIPAllSetup start...");

        // Missing credentials give OFF with the no-login code before any native call is made.
        SipInfo sipInfo = EasiioApplication.getSipInfo(EasiioApplication.getCurrentPBXUserId());
        if (sipInfo == null) {
            DevLog.e("[PRITEDEX]PBXService", "PJSIP.setupuac failed : sipInfo is null.");
            PBXService.this.getState().set(ServiceState.OFF, SipCode.PJSIP_SC_NO_LOGIN_STATUS_CODE_EXTENDED);
            return false;
        }

        //teardownuac
        PJSIP.teardownuac();

        //setEchoType
        int echoType = EasiioApplication.getEchoType();
        // The echo setting is applied after teardown and before setupuac, so the new registration
        // uses it.
        MarketLog.i("[PRITEDEX]PBXService", "PJSIP.setEchoType : " + echoType);
        PJSIP.setEchoType(echoType);

        // Same per-user instance id as RestartPJSIPCommand, so both paths register with the same
        // identity.
        String instanceID = UserInfoUtils.getPJSIPInstanceId(EasiioApplication.getCurrentPBXUserId());
        MarketLog.i("[PRITEDEX]PBXService", "SipInfo:" + sipInfo.toString());
        // Slot 1 is the fallback when neither slot 2 nor slot 3 matches the transport.
        String sip_proxies_transport = sipInfo.sip_proxies_transport1;
        String sip_proxies_host = sipInfo.sip_proxies_host1;
        String sip_proxies_port = sipInfo.sip_proxies_port1;
        // This fixed value, not the sorted list, is what the slot choice below is matched against.
        String defaultTransport = "TCP";

        //get register type from api.
        SipSettings sipSettings = EasiioApplication.getSipSettings(EasiioApplication.getCurrentPBXUserId());
        String sLog = "Use default transport type.";

        // The register types are sorted in place by priority, highest first, but this method does
        // not read the order.
        if (sipSettings != null && sipSettings.app_register_types != null && sipSettings.app_register_types.size() > 0) {

            try {
                int size = sipSettings.app_register_types.size();
                // sort by priority, highest first
                for (int i = 0; i < size - 1; i++) {
                    for (int j = 0; j < (size - 1) - i; j++) {
                        if (Integer.valueOf(sipSettings.app_register_types.get(j).priority) < Integer.valueOf(sipSettings.app_register_types.get(j + 1).priority)) {
                            SipSettings.TransportType transportTypeHost = sipSettings.app_register_types.get(j);
                            sipSettings.app_register_types.set(j, sipSettings.app_register_types.get(j + 1));
                            sipSettings.app_register_types.set(j + 1, transportTypeHost);
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // The logged type is always defaultTransport once settings with types exist.
            sLog = "Get transport type = " + defaultTransport;
        }
        MarketLog.w("[PRITEDEX]PBXService", sLog);

        // Slot 2, then slot 3, is taken when its transport equals "TCP" ignoring case; otherwise
        // slot 1 stays.
        if (!TextUtils.isEmpty(sipInfo.sip_proxies_transport2) && sipInfo.sip_proxies_transport2.equalsIgnoreCase(defaultTransport)) {
            sip_proxies_host = sipInfo.sip_proxies_host2;
            sip_proxies_transport = sipInfo.sip_proxies_transport2;
            sip_proxies_port = sipInfo.sip_proxies_port2;
        } else if (!TextUtils.isEmpty(sipInfo.sip_proxies_transport3) && sipInfo.sip_proxies_transport3.equalsIgnoreCase(defaultTransport)) {
            sip_proxies_host = sipInfo.sip_proxies_host3;
            sip_proxies_transport = sipInfo.sip_proxies_transport3;
            sip_proxies_port = sipInfo.sip_proxies_port3;
        }

        MarketLog.w("[PRITEDEX]PBXService", "Sip proxy : 1 host = " + sip_proxies_host + ", transport = " + sip_proxies_transport + ", port = " + sip_proxies_port + ", defaultTransport = " + defaultTransport);

        //User agent pjsip version
        PJSIP.setuaversion(com.pritedex.android.config.Build.EASIIO_UA_VERSION);

        // Registers with the chosen proxy; the user id, password, realm and auth id all come from
        // the same SipInfo.
        int setupResult = PJSIP.setupuac(1, sipInfo.sip_phone, sipInfo.sip_password, sipInfo.sip_realm, sip_proxies_host, 1, sipInfo.sip_authid, sip_proxies_transport, sip_proxies_port, instanceID);

        MarketLog.w("[PRITEDEX]PBXService", "Sip proxy : host = end " + sip_proxies_host + ", transport = " + sip_proxies_transport + ", port = " + sip_proxies_port);

        MarketLog.i("[PRITEDEX]PBXService", "PJSIP.setupuac result : " + setupResult);
        // Any non-zero result is a failure: OFF with the stack-creation code, and the codecs are
        // not set.
        if (setupResult != 0) {
            PBXService.this.getState().set(ServiceState.OFF, SipCode.PJSIP_SC_SIP_STACK_CREATION_FAILED_EXTENDED);
            return false;
        }

        // Codecs are cleared and set again on every setup, so a settings change takes effect on
        // the next start.
        int resetresult = PJSIP.resetcodec();
        MarketLog.i("[PRITEDEX]PBXService", "PJSIP.resetcodec result : " + resetresult);

        // Each configured codec is passed with its own priority; with no list the three defaults
        // are set with descending priority values.
        if (sipSettings != null && sipSettings.codecs != null && sipSettings.codecs.size() > 0) {
            for (SipCodec codec : sipSettings.codecs) {
                PJSIP.setcodec(codec.codec, codec.priority);
                MarketLog.i("[PRITEDEX]PBXService", "PJSIP.setcodec codec = " + codec.codec + ", priority = " + codec.priority);
            }
        } else {
            MarketLog.i("[PRITEDEX]PBXService", "PJSIP.setcodec set default...");
            PJSIP.setcodec("OPUS", 250);
            PJSIP.setcodec("SILK", 240);
            PJSIP.setcodec("PCMU", 220);
        }

        // Sends one keep-alive right after registering; KeepAliveCommand passes the same argument
        // each minute.
        PJSIP.keepAliveFunction(300);

        return true;
    }

    /**
     * Stops the rings after a delay.
     */
    protected void startStopRingDelay() {
        // Posts stopRingsRunnable to run 30 × 1000 = 30000 ms from now; removeDelayRingStop
        // cancels it.
        MarketLog.w("[PRITEDEX]PBXService", "startStopRingDelay Stop Ring delay start Interval(sec):" + sf_RING_STOP_DELAY_INTERVAL);

        // After onDestroy the handler is null and no delayed stop is posted.
        if (getHandler() != null) {
            getHandler().postDelayed(stopRingsRunnable, sf_RING_STOP_DELAY_INTERVAL * 1000);
        }
    }

    /**
     * This class is used as a Runnable to make an outbound call. This runs on the pjsipThread
     */
    private class MakeCallCommand extends CommandProcessor.Command {

        /**
         * Places the outgoing call for CallManager's current call; outside the ON state the call
         * is cancelled and the ringback stopped.
         */
        public MakeCallCommand() {
            super("MakeCall");
        }

        @Override
        public void run() {
            // Set in every case where no call is placed, so the ringback that startOutgoingRing
            // started is always stopped.
            boolean stopRings = false;
            CallInfo callInfo = getCallMng().getCurrentCallInfo();
            if (callInfo == null) {
                MarketLog.i("[PRITEDEX]PBXService", "MakeCallCommand Ignored for call info is null");
                stopRings = true;
            } else if (!(callInfo.isAlive() && !callInfo.isIncoming())) {
                stopRings = true;
                MarketLog.i("[PRITEDEX]PBXService", "MakeCallCommand Ignored: " + callInfo.toString());
            } else if (PBXService.this.getState().state() != ServiceState.ON) {
                // The stack is not ON when the queued command runs, so the pending outgoing call
                // is dropped.
                MarketLog.i("[PRITEDEX]PBXService", "MakeCallCommand state is off, remove callInfo = " + callInfo.toString());
                // Uses the same call-manager lock as onMakeCallCompleted, so the cancel does not
                // interleave with that check.
                synchronized (getCallMng()) {
                    getCallMng().cancelCallMng();
                }
                stopRings = true;
            } else {
                MarketLog.i("[PRITEDEX]PBXService", "MakeCallCommand state is on, callInfo = " + callInfo.toString());
                // Filled by whichever make-call variant runs; the native side reports failure as a
                // negative id.
                int callID = 0;
                String sipUserId = EasiioApplication.getCurrentPBXUserId();
                String sipRealm = EasiioApplication.getSipInfo(sipUserId).sip_realm;
                // Calls that carry a custom header go through the header variant, using the name
                // and value stored in CallInfo by makecall.
                if (callInfo.withHeader()) {
                    callID = PBXService.this.getWrapper().PJSIP_make_call_with_header(callInfo.getPartnerContact(), sipUserId, sipRealm, callInfo.hasVideo(), callInfo.getHeaderName(), callInfo.getHeaderValue());
                } else {
                    callID = PBXService.this.getWrapper().PJSIP_make_call(callInfo.getPartnerContact(), sipUserId, sipRealm, callInfo.hasVideo());
                }

                // The native id is stored even when negative, so later callbacks and hangups match
                // on the id the stack returned.
                getCallMng().updateCallId(callID);

                // A negative id uploads a call-failed issue report; the call info is left as it
                // is.
                if (callID < 0) {
                    DevLoginAPI.uploadIssueAsync(getApplicationContext(), DevLoginParams.ISSUE_TYPE_CALL_FAILED, 500);
                }

                // Lets the call screen refresh with the native call id now stored.
                if (callStateListener != null) {
                    callStateListener.on_update_call_info();
                }
            }
            // stopRings queues a StopRingsCommand, which runs after this command finishes.
            if (stopRings) {
                PBXService.this.stopRings();
                return;
            }
        }
    }


    /* > ONESHOT COMMANDS > */

    /*
     * Answer call
     */
    public void answercall(int callId, String cmd, long delay, int hasVideo) {
        // Posts MSG_ANSWER_CALL after delay milliseconds; the handler passes arg1 (call id) and
        // arg2 (video flag) to answerCall on the service thread.
        MarketLog.i("[PRITEDEX]PBXService", "answercall(): START");

        // getHandler() is null after onDestroy, so this must only be called while the service is
        // alive.
        Message mes = getHandler().obtainMessage(MSG_ANSWER_CALL);
        mes.arg1 = callId;
        mes.obj = cmd;
        mes.arg2 = hasVideo;

        getHandler().sendMessageDelayed(mes, delay);

    }

    /**
     * Stops the ringtone, sets up video state when asked, queues a 200 answer, and then queues the
     * audio route start behind it.
     */
    private void answerCall(final int callID, final int hasVideo) {
        RingtoneStop();

        // Only the value 1 means video; the call is marked video-enabled with its camera before
        // the answer is sent.
        if (hasVideo == 1) {
            getCallMng().updateVideoEnableState(callID, true);
            // With more than one camera index 1 is used, otherwise 0; cameraNumber 2 picks 1,
            // cameraNumber 1 picks 0.
            int cameraIndex = 0;
            if (cameraNumber > 1) {
                cameraIndex = 1;
            }

            getCallMng().updateCameraIndex(callID, cameraIndex);
        }

        // Queued so the answer runs on the command thread after the ringtone stop queued by
        // RingtoneStop.
        mCommandProcessor.execute(new CommandProcessor.Command("doCallAnswer") {

            @Override
            public void run() {
                getWrapper().PJSIP_answer_call(callID, 200, hasVideo);
            }
        });

        // true queues the route command after the answer, so audio starts only once the call is
        // answered.
        ensureAudioRouteSet(true);
    }

    /**
     * Answers a call with the given SIP response code.
     */
    private void answerCallWithCode(final int callID, final int code) {
        // Same path as answerCall for a final response with the given SIP code, without video;
        // used to turn down incoming calls with 486.
        RingtoneStop();

        mCommandProcessor.execute(new CommandProcessor.Command("doCallAnswer") {

            @Override
            public void run() {
                getWrapper().PJSIP_answer_call(callID, code, 0);
            }
        });

        ensureAudioRouteSet(true);
    }

    /**
     * This class is used as a Runnable to reject an incoming call. This runs on the pjsipThread.
     */
    private class RejectCallCommand extends CommandProcessor.Command {
        /**
         * The result field is never assigned, so it keeps its default of 0.
         */
        private int callId;
        private int result;

        /**
         * Answers the call with 486 on the command thread; the call's record-keeping is done by
         * rejectCall.
         */
        public RejectCallCommand(int callId) {
            super("PJSIP_reject_call");
            this.callId = callId;
        }

        @Override
        public void run() {
            PBXService.this.getWrapper().PJSIP_answer_call(this.callId, 486, 0);
        }
    }

    /**
     * Turns down the ringing call: hides the incoming UI, marks the call rejected and no longer
     * alive, queues a 486 answer, writes the call log and clears the call. Returns -1 when there
     * is no current call.
     */
    public int rejectCall(int callId) {

        MarketLog.i("[PRITEDEX]PBXService", "rejectCall callId = " + callId);
        int retVal = -1;
        // The current call's own id is used to mark it dead, while the 486 goes to the callId
        // passed in.
        CallInfo callInfo = getCallMng().getCurrentCallInfo();
        if (callInfo == null) {
            return retVal;
        }

        // Asks the incoming-call UI to close before the native reply is sent.
        getApplicationContext().sendBroadcast(new Intent("com.pritedex.android.action.ACTION_VOIP_STOP_INCOMING_CALL"));

        // Marking the call not alive here means the later "disconnected" callback fails the alive
        // check in on_call_state_changed, so the call log is written only by this method.
        getCallMng().updateRejectState(callId, true);
        getCallMng().updateCallAlive(callInfo.getCallId(), false);

        // The answer with code 486 is queued, not run at once.
        RejectCallCommand rejectCmd = new RejectCallCommand(callId);

        if (mCommandProcessor != null) {
            mCommandProcessor.execute(rejectCmd);
        }

        // Logged as a rejected incoming call with code 486 and the existing create and accept
        // times.
        if (eventListener != null) {
            eventListener.onNewCallLog(callInfo.getPartnerContact(), CallEvent.CALL_LOG_TYPE_REJECT_IN_CALL, String.valueOf(486), callInfo.hasVideo() == 1, CallEvent.RECORD_TYPE_NULL, callInfo.getCreateTime(), callInfo.getAcceptTime(), System.currentTimeMillis(), null);
        }

        // The end time is stored before the call is cleared, so the last-call record holds it.
        getCallMng().setEndTime(callId, System.currentTimeMillis());
        getCallMng().cancelCallMng();
        updateCallsNotification();

        // The synchronous route check finds no live call and stops audio.
        ensureAudioRouteSet(false);

        // Returns the command's result field.
        return rejectCmd.result;
    }

    public void onIncomingCallRejectReply(String partner, boolean success, String msg) {
        if (eventListener != null) {
            eventListener.onIncomingCallRejectReply(partner, success, msg);
        }
    }

    public void onVoipCallScreenHide() {
        if (eventListener != null) {
            eventListener.onVoIPCallScreenHide();
        }
    }


    /*
     * Called after the outgoing call screen was started.
     */
    void onMakeCallCompleted() {
        // Runs on the service thread after makecall opened the status screen. When ON, it starts
        // ringback and the native call for a fresh outgoing call; when not ON it starts the stack,
        // unless a start is already under way.
        MarketLog.i("[PRITEDEX]PBXService", "callMakeCallComplete()");
        // Synchronous route check while the call is still being set up.
        ensureAudioRouteSet(false);
        int serviceState = getState().state();
        MarketLog.i("[PRITEDEX]PBXService", "callMakeCallComplete() state " + serviceState);
        // Decided under the call-manager lock and acted on after releasing it, so prepareSip is
        // not called while holding the lock.
        boolean restart;
        // Same lock MakeCallCommand takes to cancel, so this check and that cancel cannot
        // interleave.
        synchronized (getCallMng()) {
            // Only ON places the call; TO_ON means a start is already queued, so no new start is
            // requested.
            if (serviceState == ServiceState.ON) {
                restart = false;
                CallInfo callInfo = getCallMng().getCurrentCallInfo();
                if (callInfo == null) {
                    MarketLog.w("[PRITEDEX]PBXService", "callMakeCallComplete(): call info is null");
                    return;
                }

                // Only a live, outgoing call whose state is "init" is placed; anything else, for
                // example a call already dialled, is logged and left.
                if (!callInfo.isAlive() || callInfo.isIncoming() || callInfo.getCallState() != "init") {
                    MarketLog.w("[PRITEDEX]PBXService", "callMakeCallComplete(): Ignored:  " + callInfo.toString());
                    return;
                }
                MarketLog.i("[PRITEDEX]PBXService", "callMakeCallComplete() start to make call and ring");
                // Starts ringback and queues MakeCallCommand behind it.
                startOutgoingRing(callInfo);
            } else {
                // OFF or TO_OFF asks for a start, while TO_ON waits for the start already queued;
                // the call info stays for the next MSG_MAKE_CALL_COMPLETED.
                restart = serviceState != ServiceState.TO_ON;
            }
        }
        // The started flag is cleared so PJSIP_start repeats the full setup rather than trusting
        // the old flag.
        if (restart) {
            MarketLog.w("[PRITEDEX]PBXService", "callMakeCallComplete(): stack start.");
            getState().setSipStackStarted(false);
            prepareSip();
        }
    }

    /**
     * The ring command is queued before MakeCallCommand, so ringback starts before the native call
     * is placed.
     */
    private void startOutgoingRing(CallInfo callInfo) {
        startRings();
        mCommandProcessor.execute(new MakeCallCommand());
    }

    /**
     * Starts an outgoing call. Each pre-check returns its own code in order: no microphone
     * permission, empty number, unusable network, a call already alive, stack not started. Then it
     * records the call, opens the status screen and schedules the native call.
     */
    public int makecall(String toNumber, String toName, String contactInfo, Bitmap bitmap, int hasVideo, boolean isRecord, String headerValue) {
        MarketLog.i("[PRITEDEX]PBXService", "makecall(): START");
        // The microphone check comes first, so the other failures are reported only to callers
        // that already have the permission.
        if (!PermissionUtils.hasMICPermission(this)) {
            MarketLog.w("[PRITEDEX]PBXService", "mackcall : RECORD_AUDIO permission denied!");
            return CallManager.MAKE_VOIP_CALL_PERMISSION_DENIED;
        }
        // An empty or null number fails before any state is touched.
        if (TextUtils.isEmpty(toNumber)) {
            return CallManager.MAKE_VOIP_CALL_FAILED;
        }
        // Fails only when the active network is known and not connected.
        if (!isValidCurrentNetworkForCalls()) {
            DevLog.e("[PRITEDEX]PBXService", "makecall invalid network.");
            return CallManager.MAKE_VOIP_CALL_FAILED;
        }
        // Only one call at a time: any live call makes this return the busy code.
        if (getCallMng().hasCallAlive()) {
            DevLog.e("[PRITEDEX]PBXService", "makecall busy...");
            return CallManager.MAKE_VOIP_CALL_FAILED_BUSY;
        }
        // Neither ON nor TO_ON: a start is requested and the caller is told the stack is starting,
        // with no call info created, so the caller must call again.
        if (getState().state() != ServiceState.ON && getState().state() != ServiceState.TO_ON) {
            DevLog.e("[PRITEDEX]PBXService", "makecall sip service not start...");
            getState().setSipStackStarted(false);
            prepareSip();
            return CallManager.MAKE_VOIP_CALL_FAILED_SIP_STARTING;
        }
        // The create time is later reset at "early" and used by on_call_state_changed to spot
        // calls that fail within a second.
        long createTime = System.currentTimeMillis();
        // A non-empty header value creates a call that carries a custom header named
        // "X-Easiio-Info" with that value; otherwise the plain variant keeps the record flag.
        if (!TextUtils.isEmpty(headerValue)) {
            getCallMng().createNewOutCallInfo(toNumber, toName, contactInfo, bitmap, createTime, true, "X-Easiio-Info", headerValue, hasVideo, false);
        } else {
            getCallMng().createNewOutCallInfo(toNumber, toName, contactInfo, bitmap, createTime, hasVideo, isRecord);
        }
        // Broadcasts the call change so other screens see the new outgoing call.
        updateCallsNotification();
        // NEW_TASK is needed because the activity is started from a service context.
        Intent intent = new Intent(this, VoipCallStatusActivity.class);
        addNewTaskFlags(intent);
        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_CALL_TO_NUMBER", toNumber);
        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_CALL_TO_NAME", toName);
        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_HAS_VIDEO", hasVideo);
        getApplication().startActivity(intent);
        // The actual dialling happens in onMakeCallCompleted on the service thread, 500 ms later
        // for video calls and at once otherwise.
        Message msg = getHandler().obtainMessage(MSG_MAKE_CALL_COMPLETED);
        getHandler().sendMessageDelayed(msg, hasVideo == 1 ? 500L : 0L);
        return CallManager.MAKE_VOIP_CALL_SUCCESS;
    }

    /**
     * This class is used as a Runnable to start AudioManager. This runs on the pjsipThread.
     */
    private class EnsureAudioRouteCommand extends CommandProcessor.Command {

        /**
         * Starts or stops audio based on the current call: no call or a dead call stops audio and
         * unmutes; a live outgoing call starts audio; a live incoming call starts it only once
         * "confirmed".
         */
        public EnsureAudioRouteCommand() {
            super("EnsureAudioRouteSet");
        }

        @Override
        public void run() {
            // Defaults mean a live outgoing call starts audio without further checks.
            boolean restartAudio = true;
            boolean needMute = false;
            CallManager callMng = getCallMng();
            EasiioMediaManager mm = mediaManager;
            // After onDestroy the call manager and media manager are null, so the command does
            // nothing.
            if (callMng == null || mm == null) {
                return;
            }
            // A dead or missing call stops audio and also clears mute, so the next call does not
            // begin muted.
            CallInfo callInfo = callMng.getCurrentCallInfo();
            if (callInfo == null || !callInfo.isAlive()) {
                restartAudio = false;
                needMute = true;
            } else if (callInfo.isIncoming()) {
                // An incoming call that is still ringing does not open the audio path; "confirmed"
                // means it was answered.
                restartAudio = callInfo.getCallState().equals("confirmed");
            }

            // The argument 3 is passed straight to EasiioMediaManager.startAudio.
            if (restartAudio) {
                MarketLog.i("[PRITEDEX]PBXService", "EnsureAudioRouteSet, start");
                mm.startAudio(3);
            }
            // Unmute comes after stopAudio, so the mute state is reset on a stopped stream.
            if (needMute) {
                MarketLog.i("[PRITEDEX]PBXService", "EnsureAudioRouteSet, stop");
                mm.stopAudio();
                mm.changeAudioMuteState(false);
            }
        }
    }

    /**
     * true queues the route check on the command processor, after the commands queued before it;
     * false runs it at once on the caller's thread.
     */
    public void ensureAudioRouteSet(boolean willStart) {
        if (willStart) {
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(new EnsureAudioRouteCommand());
            }
        } else {
            // The synchronous path is used by hangups and stops, so audio is decided right after
            // the call state changed in memory.
            MarketLog.w("[PRITEDEX]PBXService", "ensureAudioRouteSet: Sync call");
            EnsureAudioRouteCommand cmd = new EnsureAudioRouteCommand();
            cmd.run();
        }
    }

    /**
     * Setting SIP parameters through this entry point is not supported; it always returns false.
     */
    public boolean initSetup(SipInfo sipInfo) {
        MarketLog.w("[PRITEDEX]PBXService", " Not support sip setting...");
        return false;
    }

    /**
     * This class is used as a Runnable to hang up an active call. This runs on the pjsipThread
     */
    private class HangupCallCommand extends CommandProcessor.Command {
        /**
         * The call to hang up; result keeps the native return value once run() has executed.
         */
        private int callId;
        private int result;

        public HangupCallCommand(int callId) {
            super("PJSIP_hangup_call");
            this.callId = callId;
        }

        @Override
        public void run() {
            // If there is no state object, OFF is assumed and the native hangup is skipped.
            int state = ServiceState.OFF;
            if (PBXService.this.getState() != null) {
                state = PBXService.this.getState().state();
            }
            // During a stop the native hangup is skipped; teardown in PJSIP_stop ends the call
            // instead.
            if (state == ServiceState.OFF || state == ServiceState.TO_OFF) {
                return;
            }
            this.result = PBXService.this.getWrapper().PJSIP_hang_call(this.callId);
        }
    }

    /**
     * Ends the call with this id if it is the current live call: marks it dead, queues the native
     * hangup, logs it, clears it, drops video and audio, and restarts the stack if the call was
     * flagged. Otherwise it only cleans up and returns -1.
     */
    public int hangupCallByCallId(int callId) {
        MarketLog.i("[PRITEDEX]PBXService", "hangupCallByCallId : callId = " + callId);

        // Only the single current call is checked; an id that does not match it takes the cleanup
        // path.
        CallInfo callInfo = getCallMng().getCurrentCallInfo();

        // The id must equal the current call's id and the call must be alive; a second hangup for
        // the same call takes the cleanup branch.
        if (callInfo != null && callInfo.isAlive() && callId == callInfo.getCallId()) {
            //stop sent video and destroy video window
            int hasVideo = 0;
            if (callInfo.hasVideo() == 1) {
                hasVideo = 1;
            }
            // Marking the call dead first makes the native "disconnected" callback skip its own
            // call log, so the call is logged only here.
            getCallMng().updateCallAlive(callInfo.getCallId(), false);

            // Queued, not run at once; the result read at the end is the command's field at that
            // moment.
            HangupCallCommand hangupCallCmd = new HangupCallCommand(callId);
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(hangupCallCmd);
            }

            if (eventListener != null) {
                // Record type: none without recording, START_CALL when recording began with the
                // call, CALLING when it began mid-call.
                int recordType = CallEvent.RECORD_TYPE_NULL;
                if (callInfo.hasRecord()) {
                    recordType = callInfo.isRecordFromMake() ? CallEvent.RECORD_TYPE_START_CALL : CallEvent.RECORD_TYPE_CALLING;
                }
                // Incoming calls log as IN_CALL; outgoing calls log as OUT_CALL once answered and
                // as CANCEL_OUT_CALL if never answered, so an outgoing call with acceptTime 0 is a
                // cancelled call.
                int calltype = CallEvent.CALL_LOG_TYPE_IN_CALL;
                if (callInfo.isIncoming()) {
                    calltype = CallEvent.CALL_LOG_TYPE_IN_CALL;
                } else {
                    if (callInfo.getAcceptTime() > 0) {
                        calltype = CallEvent.CALL_LOG_TYPE_OUT_CALL;
                    } else {
                        calltype = CallEvent.CALL_LOG_TYPE_CANCEL_OUT_CALL;
                    }
                }
                eventListener.onNewCallLog(callInfo.getPartnerContact(), calltype, String.valueOf(200), callInfo.hasVideo() == 1, recordType, callInfo.getCreateTime(), callInfo.getAcceptTime(), System.currentTimeMillis(), callInfo.getCallUUID());
            }

            // Read before cancelCallMng, which clears the current call.
            boolean isNeedRestart = callInfo.isNeedRestart();

            // The end time is stored before the call is cleared, so the last-call record keeps it.
            getCallMng().setEndTime(callId, System.currentTimeMillis());
            getCallMng().cancelCallMng();
            updateCallsNotification();

            // Only video calls detach the renderer; the video flag was captured above, before the
            // call was cleared.
            if (hasVideo == 1) {
                destroyVideoRenderer();
            }

            // Synchronous route check: with the call cleared, audio stops and unmutes.
            ensureAudioRouteSet(false);

            // Set by NetStateReceiver when the network came back during the call; the delayed
            // restart happens now.
            if (isNeedRestart) {
                MarketLog.w("[PRITEDEX]PBXService", "hangupCallByCallId, call need to restart.");
                restartStack(true);
            }
            // Returns the command's result field.
            return hangupCallCmd.result;
        } else {
            // Cleanup branch: refreshes notifications, detaches video, honours a pending restart
            // flag and clears a stale call, always returning -1.
            MarketLog.e("[PRITEDEX]PBXService", "hangupCallByCallId failed, call inf is null or not alive.");
            updateCallsNotification();
            destroyVideoRenderer();
            // A dead call still flagged for restart gets its restart here, so the flag is not
            // lost.
            if (callInfo != null && callInfo.isNeedRestart()) {
                MarketLog.w("[PRITEDEX]PBXService", "hangupCallByCallId, callInfo is null or not alive, pjsip need to restart.");
                restartStack(true);
            }
            // A dead call record is cleared so hasCallAlive and the notifications stop seeing it.
            if (callInfo != null) {
                getCallMng().cancelCallMng();
            }
            ensureAudioRouteSet(false);
        }

        return -1;
    }

    /**
     * Entry point for clients; behaves exactly like hangupCallByCallId.
     */
    public int hangupCallByCallIdForClient(int callId) {
        return hangupCallByCallId(callId);
    }

    /**
     * Ends whatever call is current, without matching an id; used by the network handler and
     * PJSIP_stop. Returns 0 when a hangup was queued, -1 otherwise.
     */
    public int hangupCurrentCall() {
        MarketLog.i("[PRITEDEX]PBXService", "hangupCurrentCall");

        // There is one current call at a time, so no id is needed.
        CallInfo callInfo = getCallMng().getCurrentCallInfo();

        // Only a live call is hung up; a dead one falls to the cleanup branch.
        if (callInfo != null && callInfo.isAlive()) {
            // Marked dead first so the native "disconnected" callback does not log the call a
            // second time.
            getCallMng().updateCallAlive(callInfo.getCallId(), false);

            HangupCallCommand hangupCallCmd = new HangupCallCommand(callInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(hangupCallCmd);
            }

            // Unlike hangupCallByCallId, an unanswered outgoing call is logged as OUT_CALL rather
            // than as a cancelled one.
            if (eventListener != null) {
                int recordType = CallEvent.RECORD_TYPE_NULL;
                if (callInfo.hasRecord()) {
                    recordType = callInfo.isRecordFromMake() ? CallEvent.RECORD_TYPE_START_CALL : CallEvent.RECORD_TYPE_CALLING;
                }

                eventListener.onNewCallLog(callInfo.getPartnerContact(), callInfo.isIncoming() ? CallEvent.CALL_LOG_TYPE_IN_CALL : CallEvent.CALL_LOG_TYPE_OUT_CALL, String.valueOf(200), callInfo.hasVideo() == 1, recordType, callInfo.getCreateTime(), callInfo.getAcceptTime(), System.currentTimeMillis(), callInfo.getCallUUID());
            }

            // Read before the call record is cleared.
            boolean isNeedRestart = callInfo.isNeedRestart();

            getCallMng().setEndTime(callInfo.getCallId(), System.currentTimeMillis());
            getCallMng().cancelCallMng();
            updateCallsNotification();

            ensureAudioRouteSet(false);

            if (isNeedRestart) {
                MarketLog.w("[PRITEDEX]PBXService", "hangupCurrentCall, pjsip need to restart.");
                restartStack(true);
            }
            // 0 means the hangup was queued, not that it has already happened.
            return 0;
        } else {
            MarketLog.e("[PRITEDEX]PBXService", "hangupCurrentCall failed, call inf is null or not alive.");
            updateCallsNotification();
            destroyVideoRenderer();
            if (callInfo != null && callInfo.isNeedRestart()) {
                MarketLog.w("[PRITEDEX]PBXService", "hangupCurrentCall call is null or not alive, pjsip need to restart.");
                restartStack(true);
            }
            if (callInfo != null) {
                getCallMng().cancelCallMng();
            }
            ensureAudioRouteSet(false);
        }

        return -1;
    }

    /**
     * Puts the call on hold on the command thread; result keeps the native return value.
     */
    private class HoldCallCommand extends CommandProcessor.Command {
        private int callId;
        private int result;

        public HoldCallCommand(int callId) {
            super("PJSIP_hold_call");
            this.callId = callId;
        }

        @Override
        public void run() {
            this.result = PBXService.this.getWrapper().PJSIP_hold(this.callId);
        }
    }

    /**
     * Holds the current call only if it is alive and not already held; the listener hears of it
     * before the state changes and the command is queued.
     */
    public void holdCurrentCall() {

        MarketLog.i("[PRITEDEX]PBXService", "holdCurrentCall");
        CallInfo callInfo = getCallMng().getCurrentCallInfo();

        // The hold check makes a repeated hold request do nothing.
        if (callInfo != null && callInfo.isAlive() && !callInfo.isHold()) {


            // The listener hears before the state change, so the UI can switch while the native
            // hold is queued.
            if (callStateListener != null) {
                callStateListener.on_hold_call();
            }

            // The hold flag is stored before the native command runs, so a quick unhold sees the
            // call as held.
            getCallMng().updateHoldState(callInfo.getCallId(), true);

            HoldCallCommand holdCallCmd = new HoldCallCommand(callInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(holdCallCmd);
            }

        }
    }

    /**
     * Holds by id without checking whether the call exists, is alive or is already held.
     */
    public int holdCall(int callId) {
        MarketLog.i("[PRITEDEX]PBXService", "holdCall, callId = " + callId);
        // The hold flag is stored before the native command runs.
        getCallMng().updateHoldState(callId, true);

        HoldCallCommand holdCallCmd = new HoldCallCommand(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(holdCallCmd);
        }

        // Returns the command's result field.
        return holdCallCmd.result;
    }


    /**
     * This class is used as a Runnable to unhold call. This runs on the pjsipThread
     *
     */
    private class UnholdCallCommand extends CommandProcessor.Command {
        /**
         * Native unhold on the command thread; result keeps the native return value.
         */
        private int callId;
        private int result;

        public UnholdCallCommand(int callId) {
            super("PJSIP_unhold_call");
            this.callId = callId;
        }

        @Override
        public void run() {
            this.result = PBXService.this.getWrapper().PJSIP_unhold(this.callId);
        }
    }

    /**
     * Mirror of holdCurrentCall: acts only on a live call that is held, telling the listener
     * first.
     */
    public void unHoldCurrentCall() {

        MarketLog.i("[PRITEDEX]PBXService", "unHoldCurrentCall");
        CallInfo callInfo = getCallMng().getCurrentCallInfo();

        // Only a held call is resumed, so a repeated resume does nothing.
        if (callInfo != null && callInfo.isAlive() && callInfo.isHold()) {

            if (callStateListener != null) {
                callStateListener.on_unhold_call();
            }

            getCallMng().updateHoldState(callInfo.getCallId(), false);

            UnholdCallCommand unholdCallCmd = new UnholdCallCommand(callInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(unholdCallCmd);
            }

        }
    }

    /**
     * Resumes by id with no checks on the call's state.
     */
    public int unholdCall(int callId) {
        MarketLog.i("[PRITEDEX]PBXService", "unholdCall, callId = " + callId);
        getCallMng().updateHoldState(callId, false);

        UnholdCallCommand unholdCallCmd = new UnholdCallCommand(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(unholdCallCmd);
        }

        return unholdCallCmd.result;
    }


    /**
     * Switches speaker output through the media manager; any error, including a null manager after
     * onDestroy, is ignored.
     */
    public void changeSpeakerRoute() {
        try {
            mediaManager.toggleSpeaker();
        } catch (Exception ex) {
        }
    }

    /**
     * Same pattern for the Bluetooth route, with errors ignored.
     */
    public void changeBlueToothRoute() {
        try {
            mediaManager.toggleBluetooth();
        } catch (Exception ex) {
        }
    }

    /**
     * Muting sets mic level 0; unmuting restores micLevel. The media manager's mute state is then
     * set to match, so isMute true sends adjustMicLevel(0).
     */
    public void muteCall(boolean isMute, int micLevel) {

        MarketLog.i("[PRITEDEX]PBXService", "muteCall");

        // 0 or 1 as a mute flag; it only chooses between micLevel and 0.
        int mute = 0;
        if (isMute) {
            mute = 1;
        }

        try {
            // The mic level command is queued, while the mute flag on the media manager changes at
            // once.
            adjustMicLevel(mute == 0 ? micLevel : 0);
            mediaManager.changeAudioMuteState(isMute);
        } catch (Exception e) {
            MarketLog.e("[PRITEDEX]PBXService", "setMuteState error : " + e.toString());
        }
    }

    /**
     * Only ON counts as connected; TO_ON, while a start is under way, returns false.
     */
    public boolean isConnected() {
        if (getState().state() == ServiceState.ON) {
            return true;
        }
        return false;
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    // DTMF
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    /**
     * This class is used as a Runnable to dial out dtmf tone during call. This runs on the pjsipThread.
     */
    private class CallDtmfCommand extends CommandProcessor.Command {
        private int callId;
        private int result;
        private String dtmfDigits;

        public CallDtmfCommand(int callId, String dtmf) {
            super("PJSIP_call_dtmf");
            this.callId = callId;
            this.dtmfDigits = dtmf;
        }

        @Override
        public void run() {
            // Sends the DTMF digits for the given call through the wrapper; result keeps the
            // native return value.
            DevLog.i("[PRITEDEX]PBXService", "Call dtmf Starting...");

            this.result = PBXService.this.getWrapper().PJSIP_dial_dtmf(this.callId, this.dtmfDigits);
        }
    }

    /**
     * Queues the DTMF digits for the call; no call-state check is made here.
     */
    public int callDtmf(int callId, String dtmf) {
        MarketLog.i("[PRITEDEX]PBXService", "callDtmf");

        CallDtmfCommand dtmfCall = new CallDtmfCommand(callId, dtmf);

        if (mCommandProcessor != null) {
            mCommandProcessor.execute(dtmfCall);
        }

        // Returns the command's result field.
        return dtmfCall.result;

    }

    /**
     * This class is used as a Runnable to start ring. This runs on the pjsipThread.
     */
    private class StartRingsCommand extends CommandProcessor.Command {

        /**
         * Ringback start as a command, so it is ordered with the native call commands.
         */
        public StartRingsCommand() {
            super("StartRings");
        }

        @Override
        public void run() {
            // Goes through ringStart, which refuses while the stack is not started.
            PBXService.this.ringStart("StartRingsCommand");
        }
    }

    /**
     * This class is used as a Runnable to stop ring. This runs on the pjsipThread.
     */
    private class StopRingsCommand extends CommandProcessor.Command {

        /**
         * Ringback stop as a command; both the delayed stop and MakeCallCommand queue it.
         */
        public StopRingsCommand() {
            super("StopRings");
        }

        @Override
        public void run() {
            PBXService.this.ringStop("StopRingsCommand");
        }
    }

    /**
     * Queues the ring start; mCommandProcessor must be set, since there is no null check here.
     */
    protected void startRings() {
        this.mCommandProcessor.execute(new StartRingsCommand());
    }

    protected void stopRings() {
        this.mCommandProcessor.execute(new StopRingsCommand());
    }

    /**
     * Both ring methods check the started flag, so a ring request before setup, or after
     * PJSIP_stop cleared the flag, is only logged.
     */
    protected void ringStart(String reason) {
        if (!getState().isSipStackStarted()) {
            MarketLog.w("[PRITEDEX]PBXService", "ringStart Failed! SIP Stack is not loaded yet. By:" + reason);
            return;
        }
        // Native ringback through the wrapper; runs on whatever thread calls ringStart.
        this.getWrapper().PJSIP_pjsip_ring_start();
    }

    /**
     * Refuses when the stack is not started; PJSIP_stop calls it before clearing the flag for that
     * reason.
     */
    protected void ringStop(String reason) {
        if (!getState().isSipStackStarted()) {
            MarketLog.w("[PRITEDEX]PBXService", "ringStop Failed! SIP Stack is not loaded yet. By:" + reason);
            return;
        }
        this.getWrapper().PJSIP_pjsip_ring_stop();
    }

    /**
     * Handles the service messages on the service thread.
     */
    private class MessageHandler extends Handler {
        /**
         * Bound to the HandlerThread's looper in onCreate, so every case runs on the service
         * thread.
         */
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Timers and UI requests posted by the service end up here; each case calls one
            // service method and returns.
            if (msg == null) {
                return;
            }
            // Unknown codes fall to default and are ignored.
            switch (msg.what) {
                case MSG_LOCKERS_CONSISTENCY_CHECK:
                    MarketLog.i("[PRITEDEX]PBXService", "ServicePJSIPHandler MSG_LOCKERS_CONSISTENCY_CHECK");
                    PBXService.this.checkLockers();
                    return;
                case MSG_COMMANDS_CONSISTENCY_CHECK:
                    MarketLog.i("[PRITEDEX]PBXService", "ServicePJSIPHandler MSG_COMMANDS_CONSISTENCY_CHECK");
                    try {
                        // The state object travels in msg.obj between checks; any error is
                        // swallowed, which also ends the check cycle because nothing reschedules
                        // it.
                        PBXService.this.checkCommandsConsistency((ConsistencyCheckState) msg.obj);
                    } catch (Throwable th) {
                    }
                    return;
                case MSG_MAKE_CALL_COMPLETED:
                    MarketLog.i("[PRITEDEX]PBXService", "ServicePJSIPHandler MSG_MAKE_CALL_COMPLETED");
                    PBXService.this.onMakeCallCompleted();
                    return;
                case MSG_ANSWER_CALL:
                    MarketLog.i("[PRITEDEX]PBXService", "ServicePJSIPHandler MSG_ANSWER_CALL");
                    PBXService.this.answerCall(msg.arg1, msg.arg2);
                    return;
                case MSG_KEEP_ALIVE_FUNCTION:
                    MarketLog.i("[PRITEDEX]PBXService", "ServicePJSIPHandler MSG_KEEP_ALIVE_FUNCTION");
                    // The next keep-alive is scheduled before this one runs, so the one-minute
                    // cycle continues even if keepAliveFunction fails.
                    PBXService.this.scheduleKeepAlive();
                    PBXService.this.keepAliveFunction();
                    return;
                case MSG_RESTART_STACK:
                    MarketLog.i("[PRITEDEX]PBXService", "ServicePJSIPHandler MSG_RESTART_STACK");
                    // Re-registers only (RestartPJSIPCommand); service state and flags are left
                    // alone.
                    PBXService.this.restartPJSIPSetup();
                    return;
                case MSG_SHOW_VOIP_WM:
                    MarketLog.i("[PRITEDEX]PBXService", "ServicePJSIPHandler MSG_SHOW_VOIP_WM");
                    PBXService.this.showVoipWmFloatView();
                    return;
                case MSG_HIDE_VOIP_WM:
                    MarketLog.i("[PRITEDEX]PBXService", "ServicePJSIPHandler MSG_HIDE_VOIP_WM");
                    PBXService.this.hideVoipWmFloatView();
                    return;
                case MSG_UPDATE_VOIP_WM:
                    MarketLog.i("[PRITEDEX]PBXService", "ServicePJSIPHandler MSG_UPDATE_VOIP_WM");
                    PBXService.this.updateVoipWmFloatView();
                    return;
                case MSG_UPDATE_PJSIP_STATE:
                    MarketLog.i("[PRITEDEX]PBXService", "ServicePJSIPHandler MSG_UPDATE_PJSIP_STATE");
                    try {
                        // A null listener throws inside the try and is ignored, so the update is
                        // dropped.
                        PBXService.this.getPBXEventListener().onPJSIPServiceStateChange(msg.arg1);
                    } catch (Exception e) {
                    }
                    return;
                default:
                    return;
            }
        }
    }


    /**
     * Applies the codec list again without re-registering; the work is queued on the command
     * processor.
     */
    public void resetCodec() {
        MarketLog.i("[PRITEDEX]PBXService", "ResetCodecCmd");
        ResetCodecCommand resetCmd = new ResetCodecCommand();

        if (this.mCommandProcessor != null) {
            this.mCommandProcessor.execute(resetCmd);
        }
    }

    /**
     * Same codec logic as startPJSIPAllSetup: clear, then the configured list or the three
     * defaults.
     */
    private class ResetCodecCommand extends CommandProcessor.Command {

        public ResetCodecCommand() {
            super("PJSIP_reset_codec_cmd");
        }

        @Override
        public void run() {
            //reset
            int resetresult = PJSIP.resetcodec();
            // The reset result is only logged; the codecs are set whatever it returns.
            MarketLog.i("[PRITEDEX]PBXService", "PJSIP.resetcodec result : " + resetresult);

            // Settings are read fresh for the current user, so changed settings apply here.
            SipSettings sipSettings = EasiioApplication.getSipSettings(EasiioApplication.getCurrentPBXUserId());
            if (sipSettings != null && sipSettings.codecs != null && sipSettings.codecs.size() > 0) {
                for (SipCodec codec : sipSettings.codecs) {
                    PJSIP.setcodec(codec.codec, codec.priority);
                    MarketLog.i("[PRITEDEX]PBXService", "PJSIP.setcodec codec = " + codec.codec + ", priority = " + codec.priority);
                }
            } else {
                MarketLog.i("[PRITEDEX]PBXService", "PJSIP.setcodec set default...");
                // Used when the settings hold no codec list.
                PJSIP.setcodec("OPUS", 250);
                PJSIP.setcodec("SILK", 240);
                PJSIP.setcodec("PCMU", 220);
            }
        }
    }


    /**
     * Dispatches native events by name. The argument slots change meaning by event: for
     * onCallState local_contact is the call id, remote_contact the state, from the result code and
     * route the call UUID; for onIncomingCall from is the id and message_body the video flag. Only
     * onCallState and one message case return true.
     */
    public boolean notifyStart(String name, String remote_contact, String local_contact, String from, String mime_type, String message_body, String route, String token, String call_info) {
        // Stays false for every event except onCallState; the other branches return early or fall
        // through with false.
        boolean isOK = false;
        if (!TextUtils.isEmpty(name)) {
            // A null or empty name returns false without dispatching.
            if (name.equals("onCallState")) {
                //this is call state changed?Btw caller and callee.
                int callId = -1;
                // A local_contact that is not a number leaves callId at -1, and the event is
                // refused.
                try {
                    callId = Integer.valueOf(local_contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // -1 is the "no id" marker; a native id of -1 is refused the same way.
                if (callId == -1) {
                    return false;
                }

                // The UUID is stored before the state callback, so call logs and the quality
                // upload can read it.
                if (!TextUtils.isEmpty(route)) {
                    getCallMng().updateCallUUID(callId, route);
                }

                // On disconnect the quality upload is queued before on_call_state_changed clears
                // the current call; with no current call, the last call is used.
                if (remote_contact.equals("disconnected")) {
                    CallInfo callInfo = getCallMng().getCurrentCallInfo();
                    if (callInfo == null) {
                        callInfo = getCallMng().getLastCallInfo();
                    }

                    // uploadCallQuality returns at once when the user id, call, UUID or partner is
                    // missing.
                    uploadCallQuality(callInfo);
                }

                // The state callback runs on this thread, the native callback thread, under the
                // SIP wake lock.
                getPBXCallback().on_call_state_changed(callId, remote_contact, from, mime_type);

                isOK = true;

            } else if (name.equals("onIncomingCall")) {
                //Incoming call from other parties
                int hasVideo = 0;
                // -1 marks a missing or unreadable id and makes the event refused.
                int callId = -1;

                // The video flag is parsed in its own try, so a bad body keeps hasVideo at 0 while
                // the id is still accepted.
                try {
                    callId = Integer.valueOf(from);
                    try {
                        hasVideo = Integer.valueOf(message_body);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }

                // A non-numeric id rejects the event before any call info is created.
                if (callId == -1) {
                    return false;
                }
                // Validation, busy rejection and the incoming screen are all handled in
                // handleIncomingCall.
                handleIncomingCall(callId, remote_contact, local_contact, route, hasVideo);

            } else if (name.equals("onRegisterStatus")) {
                //this is SIP register status changed.

                if (isLoginDetected() == false) {
                    // With no logged-in user the registration code is neither stored nor
                    // published.
                    return false;
                }

                // A non-numeric code throws NumberFormatException here and it leaves this method
                // uncaught.
                int rCode = Integer.valueOf(remote_contact);


                // 200 and 201 count as a successful registration and reset the keep-alive counter,
                // so a full restart is no longer on the way.
                if (rCode == 200 ||
                        rCode == 201 || isLoginDetected() == false) {
                    // Resetting here is what keeps KeepAliveCommand from ever reaching 11 while
                    // registrations keep succeeding.
                    keepAliveCount = 0;
                } else {

                    // Any other code is a failure; it is acted on only when no call is alive, so a
                    // live call is never torn down by a registration error.
                    CallInfo callInfo = getCallMng().getCurrentCallInfo();
                    // A null or dead call lets the recovery below run.
                    if (callInfo == null || callInfo.isAlive() == false) {
                        try {
                            getVoIPCallStateChangeListener().on_hangup_reason(CompletionInfo.CALL_ENDED_BY_NETWORK_ERROR);
                        } catch (Exception e) {
                        }
                        // Without a network there is no point in re-registering; the code is still
                        // stored and published below.
                        if (NetworkUtils.isEasiioAvailable(this)) {
                            // Held under the state lock so that ON cannot change between the check
                            // and the restart request.
                            synchronized (getState()) {
                                if (getState().state() == ServiceState.ON) {
                                    // A request timeout moves to the next transport in the sorted
                                    // list: 0 to 1, 1 to 2, and 2 wraps back to 0.
                                    if (rCode == SipCode.PJSIP_SC_REQUEST_TIMEOUT.code()) {
                                        transportIndex = transportIndex + 1;
                                        if (transportIndex >= 3) {
                                            transportIndex = 0;
                                        }
                                    }
                                    // While the counter is 10 or less a re-registration is
                                    // requested 5 s from now (delay 1 × 5000 ms); above 10,
                                    // KeepAliveCommand is the one to request it.
                                    if (keepAliveCount <= 10) {
                                        MarketLog.i("[PRITEDEX]PBXService", "sendRestartStackMsg KeepAliveFunctionCMD");
                                        sendRestartStackMsg(1);
                                    }
                                }
                            }
                        }
                    }
                }
                // Stored and published for every code that gets this far, success or failure.
                pjsipRegisterState = rCode;
                sendUpdatePJSIPStateMsg(rCode);
            } else if (name.equals("onScreenOrientation")) {
                // An empty orientation value is refused with false.
                if (TextUtils.isEmpty(remote_contact)) {
                    return false;
                }

                // portrait becomes 0 and landscape becomes 1 for the listener; other values are
                // ignored.
                if (remote_contact.equals("portrait")) {
                    if (callStateListener != null) {
                        callStateListener.on_update_orientation(0);
                    }

                } else if (remote_contact.equals("landscape")) {
                    if (callStateListener != null) {
                        callStateListener.on_update_orientation(1);
                    }
                }
            } else if (name.equals("onMessage")) {
                // Wraps the SIP MESSAGE fields in an EasiioMessage and parses its body as JSON.
                EasiioMessage messageObject = new EasiioMessage();
                messageObject.remote_contact = remote_contact;
                messageObject.local_contact = local_contact;
                messageObject.mime_type = mime_type;
                messageObject.message_body = message_body;

                // A body that does not parse gives null, and the message is ignored.
                MessageJSONBean messageJSONBean = MessageJSONUtils.readMessageJSON(messageObject.message_body);
                if (messageJSONBean != null) {
                    // Group-conference messages return false without any broadcast.
                    if (messageJSONBean.is_group_conference) {
                        //We don't support this feature
                        return false;
                    }
                    // Message type 201 carries two-party call status; other types are ignored.
                    if (messageJSONBean.msg_type == 201) {
                        //Show out bound call
                        if (messageJSONBean.retrying == 1 && messageJSONBean.state.equals("hangup")) {
                            // A retrying "hangup" update returns true without a broadcast, so
                            // repeated hangups are not shown again.
                            return true;
                        }
                        // The status goes out both as a broadcast and to the event listener; the
                        // create time is sent to the listener as a string.
                        Intent intent = new Intent("com.pritedex.android.action.ACTION_UPDATE_TWO_CALL_STATE");
                        intent.putExtra("com.pritedex.android.EXTRA_TWO_CALL_CALL_ID", messageJSONBean.call_id);
                        intent.putExtra("com.pritedex.android.EXTRA_TWO_CALL_CALL_STATE", messageJSONBean.state);
                        intent.putExtra("com.pritedex.android.EXTRA_TWO_CALL_CALL_CALLER", messageJSONBean.caller);
                        intent.putExtra("com.pritedex.android.EXTRA_TWO_CALL_CALL_CALLEE", messageJSONBean.callee);
                        sendBroadcast(intent);
                        if (eventListener != null) {
                            eventListener.onTwoCallStatusChanged(messageJSONBean.call_id, messageJSONBean.caller, messageJSONBean.callee, messageJSONBean.state, String.valueOf(messageJSONBean.create_time));
                        }
                    }
                }
            }
        }
        return isOK;
    }

    /**
     * send restart Stack delay msg
     */
    private void sendRestartStackMsg(int delay) {
        // Asks for a re-registration after delay steps of 5 s, replacing any pending request; it
        // does nothing while a call is alive or after onDestroy.
        if (handler == null) {
            return;
        }

        // A live call blocks the restart outright; the request is dropped, not postponed.
        CallInfo callInfo = getCallMng().getCurrentCallInfo();

        if (callInfo != null && callInfo.isAlive()) {
            MarketLog.i("[PRITEDEX]PBXService", "sendRestartStackMsg failed: calling");
            return;
        }

        // Any earlier pending restart is removed first, so at most one is waiting.
        handler.removeMessages(MSG_RESTART_STACK);

        // 0 sends the message at once; other values are multiplied by 5000 ms.
        if (delay == 0) {
            handler.sendEmptyMessage(MSG_RESTART_STACK);
        } else {
            Message msg = handler.obtainMessage(MSG_RESTART_STACK);
            // delay × 5 × 1000 ms, so delay 1 gives 5000 ms.
            handler.sendMessageDelayed(msg, delay * 5 * 1000L);
        }

    }

    /**
     * send update PJSIP State msg
     */
    public void sendUpdatePJSIPStateMsg(int registerStatus) {
        // Passes the register code to the handler, which forwards it to the event listener on the
        // service thread.
        Handler hl = getHandler();
        if (hl != null) {
            Message msg = hl.obtainMessage(MSG_UPDATE_PJSIP_STATE);
            msg.arg1 = registerStatus;
            hl.sendMessage(msg);
        }
    }

    /**
     * Null after onDestroy; callers such as answercall and removeDelayRingStop use it without
     * checking.
     */
    public Handler getHandler() {
        return this.handler;
    }

    protected int getNetworkType() {
        return this.networkType;
    }

    /**
     * Writes and logs only when the type really changes.
     */
    protected void setNetworkType(int networkType) {
        if (this.networkType != networkType) {
            MarketLog.i("[PRITEDEX]PBXService", "setNetworkType from:" + NetworkUtils.getNetworkTypeLabel(this.networkType) + " to:" + NetworkUtils.getNetworkTypeLabel(networkType));
            this.networkType = networkType;
        }
    }

    protected int getRadioNetworkType() {
        return this.radioNetworkType;
    }

    /**
     * Written only when the value changes; the log shows the new radio type label.
     */
    protected void setRadioNetworkType(int radioNetworkType) {
        if (this.radioNetworkType != radioNetworkType) {
            MarketLog.i("[PRITEDEX]PBXService", "setRadioNetworkType from:" + NetworkUtils.getRadioNetworkTypeLabel(this.networkType) + " to:" + NetworkUtils.getRadioNetworkTypeLabel(radioNetworkType));
            this.radioNetworkType = radioNetworkType;
        }
    }

    /**
     * Null when there is no ConnectivityManager or no active network.
     */
    protected NetworkInfo getCurrentNetworkInfo() {
        if (this.connectivityManager != null) {
            return this.connectivityManager.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * 0 without a TelephonyManager, which is the same value as TelephonyManager.CALL_STATE_IDLE.
     */
    protected int getPhoneState() {
        if (this.telephonyManager != null) {
            return this.telephonyManager.getCallState();
        }
        // Returning the idle value means callers treat a missing manager as "no cellular call".
        return 0;
    }

    /**
     * True for the mobile connection types (default, DUN, HIPRI, MMS, SUPL); null or any other
     * type gives false.
     */
    protected boolean is3G4GNetwork(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return false;
        }

        final int type = networkInfo.getType();

        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return true;
            default:
                return false;
        }
    }

    /**
     * True when there is no ConnectivityManager; otherwise it defers to isValidNetworkForCalls on
     * the active network.
     */
    protected boolean isValidCurrentNetworkForCalls() {
        boolean valid = true;
        if (this.connectivityManager != null) {
            NetworkInfo activeNetInfo = this.connectivityManager.getActiveNetworkInfo();
            valid = isValidNetworkForCalls(activeNetInfo);
        }
        return valid;
    }

    /**
     * Only GPRS and EDGE are refused; any other radio type, or no TelephonyManager, counts as
     * valid.
     */
    protected boolean isValidMobileNetwork() {
        boolean valid = true;
        if (this.telephonyManager != null) {
            int networkType = this.telephonyManager.getNetworkType();
            if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) {
                valid = false;
                MarketLog.i("[PRITEDEX]PBXService", "isValidMobileNetwork:No:GPRS");
            } else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
                valid = false;
                MarketLog.i("[PRITEDEX]PBXService", "isValidMobileNetwork:No:EDGE");
            }
        }
        return valid;
    }

    /**
     * Null network info passes; a network that is not connected fails; any connected network
     * passes, whether mobile or not.
     */
    protected boolean isValidNetworkForCalls(NetworkInfo netInfo) {
        MarketLog.i("[PRITEDEX]PBXService", "isValidNetworkForCalls");
        if (netInfo != null) {
            MarketLog.i("[PRITEDEX]PBXService", "isValidNetworkForCalls : netInfo=" + netInfo.getTypeName());
            if (!netInfo.isConnected()) {
                return false;
            }
            is3G4GNetwork(netInfo);
        } //Else just believe that we have Wi-Fi network
        // Reached both with no network info and with a connected network.
        return true;
    }

    /**
     * Every bind gets the same binder instance created with the service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return this.binder;
    }

    /**
     * Synchronized because the command thread writes this intent while the unlock receiver reads
     * it on the main thread.
     */
    protected synchronized Intent getIncomingCallIntent() {
        return this.incomingCallIntent;
    }

    protected synchronized void setIncomingCallIntent(Intent incomingCallIntent) {
        this.incomingCallIntent = incomingCallIntent;
    }

    /**
     * Queues the incoming-call broadcast and the ringtone start, so they run on the command thread
     * after the commands already queued.
     */
    protected void setIncomingCallNotification(final CallInfo callInfo) {
        if (callInfo == null) {
            return;
        }

        // The call info goes out both to the broadcast receivers and to the ringtone player.
        mCommandProcessor.execute(new CommandProcessor.Command("setIncomingCallNotification") {
            @Override
            public void run() {
                Intent intent = new Intent("com.pritedex.android.action.ACTION_VOIP_START_INCOMING_CALL");
                intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_INCOMING_CALL_INFO", callInfo);
                getApplicationContext().sendBroadcast(intent);
                ringtonePlayer.startRingtone(false, callInfo);
            }
        });
    }

    /**
     * Handles incoming call.
     *
     * @param callID     The id of the call.
     * @param partyInfo  The info about the remote party.
     * @param userName   User name of the proxy used for receiving packets.
     * @param headerInfo Header information
     */
    private void handleIncomingCall(int callID, String partyInfo, String userName, String headerInfo, int hasVideo) {
        // Accepts the incoming call when no VoIP call is alive and the phone has no cellular call;
        // otherwise answers 486 and logs a missed call. A network that cannot carry calls gets a
        // native hangup with no call record.
        String partnerID = UserInfoUtils.getNumberFromRemote(partyInfo);

        // An empty partner number drops the event without any SIP response.
        if (TextUtils.isEmpty(partnerID)) {
            return;
        }

        // Ends the call through hangupCallByCallId, which has no matching current call and so only
        // cleans up.
        if (TextUtils.isEmpty(partyInfo)) {
            hangupCallByCallId(callID);
            return;
        }

        // The hangup is queued straight to the processor, with no call info, log or notification.
        if (!isValidCurrentNetworkForCalls()) {
            mCommandProcessor.execute(new HangupCallCommand(callID));
            return;
        }

        // Used for the call record and for the missed-call log entry when the call is turned away.
        long createTime = System.currentTimeMillis();

        // -1 when there is no TelephonyManager; it is neither OFFHOOK nor RINGING, so the call can
        // be accepted.
        int telState = -1;
        if (telephonyManager != null) {
            telState = telephonyManager.getCallState();
        }

        // Busy means a live VoIP call, or a cellular call that is off-hook or ringing; any of
        // these turns the new call away.
        if (getCallMng().hasCallAlive() == false && telState != TelephonyManager.CALL_STATE_OFFHOOK && telState != TelephonyManager.CALL_STATE_RINGING) {
            // A new record starting in "incoming", alive, not held, not rejected and with no
            // accept time; headerInfo is kept as its post value.
            CallInfo callInfo = new CallInfo();
            callInfo.setCallId(callID);
            callInfo.setCallState("incoming");
            callInfo.setIncoming(true);
            callInfo.setHold(false);
            callInfo.setAlive(true);
            callInfo.setPartnerContact(partnerID);
            callInfo.setCreateTime(createTime);
            callInfo.setAcceptTime(0);
            callInfo.setReject(false);
            callInfo.setHasVideo(hasVideo);
            callInfo.setPostValue(headerInfo);
            // The ringtone and broadcast are queued before the call manager holds the call.
            setIncomingCallNotification(callInfo);

            // From here on hasCallAlive is true, so a second incoming call is turned away with
            // 486.
            getCallMng().createNewInCallInfo(callInfo);

            if (eventListener != null) {
                eventListener.onCallStatusChanged(callID, "incoming", "200");
            }

            // The screen launch is queued after the notification command.
            startIncomingCallActivity(callInfo);

        } else {
            //Reject call
            answerCallWithCode(callID, 486);
            // A turned-away call is logged as missed with code 486, a zero accept time and no
            // UUID.
            if (eventListener != null) {
                eventListener.onNewCallLog(partnerID, CallEvent.CALL_LOG_TYPE_MISSED_IN_CALL, String.valueOf(486), hasVideo == 1, CallEvent.RECORD_TYPE_NULL, createTime, 0, System.currentTimeMillis(), null);
            }
        }
    }

    /**
     * Queues the screen launch: it builds and stores the intent, wakes the screen, disables the
     * keyguard, then starts the activity only if the screen is on; otherwise the unlock receiver
     * shows it later.
     */
    private void startIncomingCallActivity(final CallInfo callInfo) {
        MarketLog.i("[PRITEDEX]PBXService", "Start Incoming Call Activity");
        // Runs on the command thread after the ringtone and broadcast command queued by
        // setIncomingCallNotification.
        mCommandProcessor.execute(new CommandProcessor.Command("StartIncomingCallActivity") {
            @Override
            public void run() {
                // A null call info ends the launch without waking the screen.
                if (callInfo == null) {
                    MarketLog.i("[PRITEDEX]PBXService", "Start Incoming Call Activity failed callInfo is null.");
                    return;
                }
                // NEW_TASK is added because the start comes from a service context.
                Intent intent = new Intent(PBXService.this.getBaseContext(), VoipInCallActivity.class);
                addNewTaskFlags(intent);
                intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_INCOMING_CALL_INFO", callInfo);
                // Stored before waking the screen, so showCallScreenOnUnlock can use it even if
                // the screen is still off.
                setIncomingCallIntent(intent);

                final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                MarketLog.w("[PRITEDEX]PBXService", "Start bright screen...");
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; each incoming call
                // replaces the field with a new lock that releaseNativeWakeLock or onDestroy must
                // release.
                screenWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "[PRITEDEX]PBXService");
                screenWakeLock.acquire();
                MarketLog.w("[PRITEDEX]PBXService", "End start bright screen...");

                final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // The keyguard is disabled so the call screen can show over the lock screen;
                // releaseNativeWakeLock re-enables it.
                keyguardLock = keyguardManager.newKeyguardLock("[PRITEDEX]PBXService");
                keyguardLock.disableKeyguard();

                // With the screen on the activity starts at once; otherwise the saved intent waits
                // for ACTION_USER_PRESENT.
                if (sipWakeLock.isScreenOn()) {
                    MarketLog.i("[PRITEDEX]PBXService", "Screen is unlocked Start activity.");
                    getApplication().startActivity(intent);
                } else {
                    MarketLog.i("[PRITEDEX]PBXService", "Screen is locked Start activity when screen wiil be unlocked.");
                    // Stores the same intent again, so the unlock receiver finds it.
                    setIncomingCallIntent(intent);
                }
            }
        });
    }

    /**
     * Adjusts the mic level unless the stack is off.
     */
    private class AdjustMicLevelCommand extends CommandProcessor.Command {
        /**
         * Mic gain level passed to the native side; result keeps the return value.
         */
        private int level;
        private int result;

        public AdjustMicLevelCommand(int micLevel) {
            super("PJSIP_adjust_mic_level");
            this.level = micLevel;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "Adjust mic level Starting...");

            // OFF or TO_OFF skips the native call, so muting during a stop does nothing.
            int s = PBXService.this.getState().state();
            if (s == ServiceState.OFF || s == ServiceState.TO_OFF) {
                return;
            }
            // Native call made only while the stack is starting or on.
            this.result = getWrapper().PJSIP_adjust_mic_level(this.level);
        }
    }

    /*
     * Adjust mic level
     *
     *  @param micLevel mic level
     */
    public int adjustMicLevel(int micLevel) {

        // Queues the mic level change; muteCall sends 0 to mute.
        MarketLog.i("[PRITEDEX]PBXService", "adjustMicLevel");

        // Created and queued; the value returned below is its result field.
        AdjustMicLevelCommand adjustMicLevelCmd = new AdjustMicLevelCommand(micLevel);
        if (this.mCommandProcessor != null) {
            this.mCommandProcessor.execute(adjustMicLevelCmd);
        }
        // Returns the command's result field.
        return adjustMicLevelCmd.result;
    }

    /**
     * Adjust SPEAKER Level
     */
    private class AdjustSpeakerLevelCommand extends CommandProcessor.Command {
        /**
         * Native speaker gain; unlike the mic command there is no state check.
         */
        private int level;
        private int result;

        public AdjustSpeakerLevelCommand(int speakerLevel) {
            super("PJSIP_adjust_speaker_level");
            level = speakerLevel;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "Adjust speaker level Starting...");
            // Runs even while the service is OFF.
            result = getWrapper().PJSIP_adjust_speaker_level(level);
        }
    }

    /**
     * Adjust speaker Level
     *
     * @param level speaker level
     * @return result
     */
    public int adjustSpeakerLevel(int level) {
        // Queues the speaker level change on the command processor.
        MarketLog.i("[PRITEDEX]PBXService", "adjustSpeakerLevel");
        AdjustSpeakerLevelCommand asl = new AdjustSpeakerLevelCommand(level);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(asl);
        }

        return asl.result;
    }

    /**
     * Logs the whole content, then queues it to be sent inside the given call with its type,
     * sequence number and length.
     */
    public void sendUserData(int callId, final int type, int sequence, int content_length, final String content) {
        MarketLog.i("[PRITEDEX]PBXService", "sendUserData callid = " + callId + " type = " + type + " seq = " + sequence
                + " length = " + content_length + " content = " + content);
        // The arguments are stored in the command as given; nothing checks that content_length
        // matches content.
        SendUserDataCommand sendUserDataCommand = new SendUserDataCommand(callId, type, sequence, content_length, content);

        if (mCommandProcessor != null) {
            mCommandProcessor.execute(sendUserDataCommand);
        }
    }

    /**
     * This class is used as a Runnable to send user data. This runs on the pjsipThread
     */
    private class SendUserDataCommand extends CommandProcessor.Command {
        /**
         * Fields passed unchanged to the native send on the command thread.
         */
        private int callId;
        private int type;
        private int sequence;
        private int length;
        private String content;

        public SendUserDataCommand(int callId, final int type, int sequence, int content_length, final String content) {
            super("PJSIP_send_user_data");
            this.callId = callId;
            this.type = type;
            this.sequence = sequence;
            this.length = content_length;
            this.content = content;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "SendUserDataCMD Starting...");
            // Native send on the command thread; its return value is not kept.
            PBXService.this.getWrapper().PJSIP_send_user_data(this.callId, this.type, this.sequence, this.length, this.content);
        }
    }

    /**
     * Stops the ringtone on the command thread.
     */
    protected void RingtoneStop() {
        // Queued so the stop happens on the command thread after commands such as the ringtone
        // start.
        mCommandProcessor.execute(new CommandProcessor.Command("ringtoneOff") {
            @Override
            public void run() {
                ringtoneOff();
            }
        });
    }

    /**
     * Direct stop for callers already on the command thread, or for teardown in PJSIP_stop and
     * onDestroy; a null player is skipped.
     */
    protected void ringtoneOff() {
        MarketLog.w("[PRITEDEX]PBXService", "ringtoneOff");
        if (ringtonePlayer != null) {
            ringtonePlayer.stopRingtone();
        }
    }

    /**
     * This class is used as a Runnable to notify screen orientation change. This runs on the pjsipThread
     */
    private class NotifyScreenOrientationCommand extends CommandProcessor.Command {
        /**
         * Call id and orientation value forwarded to the native side.
         */
        private int callId;
        private int orientation;

        public NotifyScreenOrientationCommand(int callId, int orientation) {
            super("PJSIP_notify_screen_orientation_changed");
            this.callId = callId;
            this.orientation = orientation;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "PJSIP_notify_screen_orientation_changed Starting...");
            // Native orientation notification on the command thread.
            PBXService.this.getWrapper().PJSIP_notify_screen_orientation_changed(this.callId, this.orientation);
        }
    }

    /**
     * Queues the orientation change for the given call.
     */
    public void notifyScreenOrientationChanged(int callId, int orientation) {
        MarketLog.i("[PRITEDEX]PBXService", "notifyScreenOrientationChanged callid = " + callId + " orientation = " + orientation);
        NotifyScreenOrientationCommand notifyScreenOrientationCmd = new NotifyScreenOrientationCommand(callId, orientation);
        if (this.mCommandProcessor != null) {
            this.mCommandProcessor.execute(notifyScreenOrientationCmd);
        }
    }

    /**
     * This class is used as a Runnable to start send key frame. This runs on the pjsipThread
     */
    private class SendKeyFrameCommand extends CommandProcessor.Command {
        /**
         * Call whose video sender is asked for a key frame.
         */
        private int callId;

        public SendKeyFrameCommand(int callId) {
            super("PJSIP_start_send_key_frame");
            this.callId = callId;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "StartSendKeyFrame Starting...");
            // Native key-frame request on the command thread.
            PBXService.this.getWrapper().PJSIP_start_send_key_frame(this.callId);
        }
    }

    /**
     * Queues the key-frame request for the given call.
     */
    public void startSendKeyFrame(int callId) {
        MarketLog.i("[PRITEDEX]PBXService", "startSendKeyFrame, callid = " + callId);

        SendKeyFrameCommand sendKeyFrameCmd = new SendKeyFrameCommand(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(sendKeyFrameCmd);
        }
    }

    /**
     * This class is used as a Runnable to set camera rotation. This runs on the pjsipThread.
     */
    private class SetCameraRotationCommand extends CommandProcessor.Command {
        /**
         * Camera rotation value passed unchanged to the native side.
         */
        private int rotation;

        public SetCameraRotationCommand(int rotation) {
            super("PJSIP_set_camera_rotation");
            this.rotation = rotation;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "SetCameraRotationCMD Starting...");
            // Native camera rotation on the command thread.
            PBXService.this.getWrapper().PJSIP_set_camera_rotation(this.rotation);
        }
    }

    /**
     * Queues the camera rotation change.
     */
    public void setCameraRotation(int rotation) {
        MarketLog.i("[PRITEDEX]PBXService", "setCameraRotation degree = " + rotation);

        SetCameraRotationCommand setCameraRotationCmd = new SetCameraRotationCommand(rotation);

        if (mCommandProcessor != null) {
            mCommandProcessor.execute(setCameraRotationCmd);
        }
    }

    /**
     * Queues the peer-to-peer video setting; the value is passed through unchanged.
     */
    public void videoSupportP2P(int value) {
        MarketLog.i("[PRITEDEX]PBXService", "videoSupportP2P");

        VideoSupportP2PCommand videoSupportP2PCmd = new VideoSupportP2PCommand(value);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(videoSupportP2PCmd);
        }
    }

    /**
     * Carries the flag for the native p2p video call.
     */
    private class VideoSupportP2PCommand extends CommandProcessor.Command {
        private int flag;

        public VideoSupportP2PCommand(int flag) {
            super("PJSIP_video_support_p2p");
            this.flag = flag;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "VideoSupportP2PCMD Starting...");
            // Native call on the command thread.
            PBXService.this.getWrapper().PJSIP_video_support_p2p(this.flag);
        }
    }

    /**
     * Destroy video window
     *
     * @return result
     */
    public int destroyVideoRenderer() {
        // Detaches the incoming-video renderer by passing a null surface; called when video calls
        // end and during hangup cleanup.
        MarketLog.i("[PRITEDEX]PBXService", "destroyVideoRenderer");

        // Queued; the value returned below is the command's result field.
        DestroyVideoRendererCommand destroyVideoRendererCmd = new DestroyVideoRendererCommand();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(destroyVideoRendererCmd);
        }

        return destroyVideoRendererCmd.result;
    }

    /**
     * Its result is the native return value of setting a null renderer.
     */
    private class DestroyVideoRendererCommand extends CommandProcessor.Command {
        private int result;

        public DestroyVideoRendererCommand() {
            super("PJSIP_destroy_video_renderer");
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "DestroyVideoRenderer Starting...");
            // A null surface detaches the renderer on the native side.
            this.result = getWrapper().PJSIP_set_incoming_video_renderer(null);
        }
    }

    /**
     * Queues the surface for incoming video; callers must keep it valid until it is replaced or
     * detached.
     */
    public int setVideoRendererSurface(Surface surface) {
        MarketLog.i("[PRITEDEX]PBXService", "SetVideoRendererSurface");

        SetVideoRenderSurfaceCommand setVideoRenderSurfaceCommand = new SetVideoRenderSurfaceCommand(surface);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(setVideoRenderSurfaceCommand);
        }

        // Returns the command's result field; run() does not assign it.
        return setVideoRenderSurfaceCommand.result;
    }

    /**
     * This class is used as a Runnable to set video render surface. This runs on the pjsipThread
     */
    private class SetVideoRenderSurfaceCommand extends CommandProcessor.Command {
        /**
         * Surface handed to the native renderer when the command runs.
         */
        private Surface surface;
        private int result;

        public SetVideoRenderSurfaceCommand(final Surface surface) {
            super("PJSIP_set_video_render_surface");
            this.surface = surface;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "SetVideoRenderSurfaceCMD Starting...");
            // The native return value is not stored in result.
            getWrapper().PJSIP_set_incoming_video_renderer(this.surface);
        }
    }

    /**
     * Sends an XML payload within the given call on the command thread.
     */
    private class SendXmlRequestCommand extends CommandProcessor.Command {
        private int callId;
        private String xmlRequest;

        public SendXmlRequestCommand(int callId, final String xml) {
            super("PJSIP_start_send_xml_request");
            this.callId = callId;
            this.xmlRequest = xml;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "StartSendXMLRequest Starting...");
            // Native INFO request with the XML body; its result is not kept.
            getWrapper().PJSIP_send_info_xml_request(this.callId, this.xmlRequest);
        }
    }

    /**
     * This class is used as a Runnable to start desktop share. This runs on the pjsipThread
     */
    private class StartDesktopShareCommand extends CommandProcessor.Command {

        /**
         * Starts desktop sharing on the native side; there are no arguments.
         */
        public StartDesktopShareCommand() {
            super("PJSIP_start_desktop_share");
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "StartDesktopShare Starting...");
            // Native call on the command thread.
            getWrapper().PJSIP_start_share_desktop();
        }
    }

    /*
     * Start desktop share
     */
    public void startDesktopShare() {
        // Queues the share start; the local variable holds the command, not a result.
        MarketLog.i("[PRITEDEX]PBXService", "starDesktopShare ");
        StartDesktopShareCommand result = new StartDesktopShareCommand();

        if (mCommandProcessor != null) {
            mCommandProcessor.execute(result);
        }
    }

    /**
     * This class is used as a Runnable to stop desktop share. This runs on the pjsipThread
     */
    private class StopDesktopShareCommand extends CommandProcessor.Command {

        /**
         * Stops desktop sharing on the native side.
         */
        public StopDesktopShareCommand() {
            super("PJSIP_stop_desktop_share");
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "StopDesktopShare Starting...");
            getWrapper().PJSIP_stop_share_desktop();
        }
    }

    /*
     * Stop desktop share
     */
    public void stopDesktopShare() {
        // Queues the share stop.
        MarketLog.i("[PRITEDEX]PBXService", "stopDesktopShare ");
        StopDesktopShareCommand result = new StopDesktopShareCommand();

        if (mCommandProcessor != null) {
            mCommandProcessor.execute(result);
        }
    }

    /**
     * This class is used as a Runnable to set openGL rotation data. This runs on the pjsipThread
     */
    private class SetOpenGlRotationCommand extends CommandProcessor.Command {
        /**
         * Rotation value for the native OpenGL renderer, passed as a long.
         */
        private long rotation;

        public SetOpenGlRotationCommand(long rotation) {
            super("PJSIP_set_open_gl_rotation");
            this.rotation = rotation;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "SetOpenGlRotationCMD Starting...");
            // Native call on the command thread.
            getWrapper().PJSIP_set_open_gl_rotation(this.rotation);
        }
    }

    /**
     * Queues the OpenGL rotation change.
     */
    public void setOpenGlRotation(long rotation) {
        MarketLog.i("[PRITEDEX]PBXService", "SetOpenGlRotationCMD degree = " + rotation);

        SetOpenGlRotationCommand setOpenGlRotationCmd = new SetOpenGlRotationCommand(rotation);

        if (mCommandProcessor != null) {
            mCommandProcessor.execute(setOpenGlRotationCmd);
        }
    }

    /**
     * This class is used as a Runnable to set openGL translation data. This runs on the pjsipThread
     */
    private class SetOpenGlTranslationCommand extends CommandProcessor.Command {
        /**
         * Translation components passed unchanged to the native OpenGL renderer.
         */
        private float x;
        private float y;
        private float z;

        public SetOpenGlTranslationCommand(float x, float y, float z) {
            super("PJSIP_set_open_gl_translation");
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "SetOpenGlTranslationCMD Starting...");
            // Native call on the command thread.
            getWrapper().PJSIP_set_open_gl_translation(this.x, this.y, this.z);
        }
    }

    /**
     * Queues the OpenGL translation.
     */
    public void setOpenGlTranslation(float x, float y, float z) {
        MarketLog.i("[PRITEDEX]PBXService", "setOpenGlTranslation x = " + x + ", y = " + y + ", z = " + z);

        SetOpenGlTranslationCommand setOpenGlTranslationCmd = new SetOpenGlTranslationCommand(x, y, z);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(setOpenGlTranslationCmd);
        }
    }

    /*
     * Start sending video
     */
    public void startSendVideo(int callId) {
        // Marks video as enabled in CallManager before the native send starts, so the UI state
        // changes at once.
        MarketLog.i("[PRITEDEX]PBXService", "startSendVideo, callid = " + callId);

        // The flag is stored for the given id even if that call is not the current one.
        getCallMng().updateVideoEnableState(callId, true);

        StartSendVideoCommand startCmd = new StartSendVideoCommand(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(startCmd);
        }
    }

    /**
     * Starts the native video sender for the call.
     */
    private class StartSendVideoCommand extends CommandProcessor.Command {
        private int callId;

        public StartSendVideoCommand(int callId) {
            super("PJSIP_start_send_video");
            this.callId = callId;

        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "StartSendVideo Starting...");
            getWrapper().PJSIP_start_send_video(this.callId);
        }
    }

    /**
     * Clears the video flag first, then queues the native stop.
     */
    public void stopSendVideo(int callId) {
        MarketLog.i("[PRITEDEX]PBXService", "stopSendVideo, callid = " + callId);
        getCallMng().updateVideoEnableState(callId, false);

        StopSendVideoCommand stopCmd = new StopSendVideoCommand(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(stopCmd);
        }
    }

    /**
     * Stops the native video sender for the call.
     */
    private class StopSendVideoCommand extends CommandProcessor.Command {
        private int callId;

        public StopSendVideoCommand(int callId) {
            super("PJSIP_stop_send_video");
            this.callId = callId;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "StopSendVideo Starting...");
            getWrapper().PJSIP_stop_send_video(this.callId);
        }
    }

    /**
     * Runs directly on the caller's thread, not through the command processor.
     */
    public int getVideoStreamHeight() {
        return getWrapper().PJSIP_get_video_stream_height();
    }

    public int getVideoStreamWidth() {
        return getWrapper().PJSIP_get_video_stream_width();
    }

    /**
     * Rotation value for the native video window.
     */
    private class RotateVideoWindowCommand extends CommandProcessor.Command {
        private int rotation;

        public RotateVideoWindowCommand(int rotation) {
            super("PJSIP_rotate_video_window");
            this.rotation = rotation;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "RotateVideoWindow Starting...");
            getWrapper().PJSIP_rotate_video_window(rotation);
        }
    }

    /**
     * Queues the video window rotation.
     */
    public void rotateVideoWindow(int degree) {
        MarketLog.i("[PRITEDEX]PBXService", "rotateVideoWindow, degree = " + degree);

        RotateVideoWindowCommand rotateVideoWindowCmd = new RotateVideoWindowCommand(degree);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(rotateVideoWindowCmd);
        }
    }

    /**
     * Position of the native video window.
     */
    private class PositionVideoWindowCommand extends CommandProcessor.Command {
        private int x;
        private int y;

        public PositionVideoWindowCommand(int x, int y) {
            super("PJSIP_position_video_window");
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "RotateVideoWindow Starting...");
            getWrapper().PJSIP_position_video_window(x, y);
        }
    }

    /**
     * Queues the video window move.
     */
    public void positionVideoWindow(int x, int y) {
        MarketLog.i("[PRITEDEX]PBXService", "positionVideoWindow, x = " + x + ", y = " + y);

        PositionVideoWindowCommand positionVideoWindowCmd = new PositionVideoWindowCommand(x, y);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(positionVideoWindowCmd);
        }
    }


    /**
     * This class is used as a Runnable to switch camera. This runs on the pjsipThread
     */
    private class SwitchCameraCommand extends CommandProcessor.Command {
        /**
         * Call and camera index passed to the native camera switch.
         */
        private int callId;
        private int cameraIndex;

        public SwitchCameraCommand(int callId, int cameraIndex) {
            super("PJSIP_switch_camera");
            this.callId = callId;
            this.cameraIndex = cameraIndex;
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "SwitchCameraCMD Starting...");
            getWrapper().PJSIP_switch_camera(this.callId, this.cameraIndex);
        }
    }

    /**
     * Stores the new camera index in CallManager before the native switch, so the UI reads the new
     * camera at once.
     */
    public void switchCamera(int callId, int cameraIndex) {
        MarketLog.i("[PRITEDEX]PBXService", "switchCamera, callId = " + callId + ", camera = " + cameraIndex);
        // Stored before queueing; the native switch runs later on the command thread.
        getCallMng().updateCameraIndex(callId, cameraIndex);

        SwitchCameraCommand switchCameraCmd = new SwitchCameraCommand(callId, cameraIndex);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(switchCameraCmd);
        }
    }

    /**
     * The wrapper created in the constructor; never null for a constructed service.
     */
    public WrapPJSIP getWrapper() {
        return this.wrapper;
    }

    /**
     * The same ServiceState object for the life of the service; callers lock on it for multi-step
     * transitions.
     */
    public ServiceState getState() {
        return this.state;
    }

    /**
     * This class is used as a TearDown Command. This runs on the pjsipThread
     *
     */
    class TearDownCommand extends CommandProcessor.Command {

        /**
         * Runs only the native teardown; the state and the created and started flags are left as
         * they are.
         */
        public TearDownCommand() {
            super("PJSIP_TearDown");
        }

        @Override
        public void run() {
            // Native teardown without any state change; PJSIP_stop is the path that also clears
            // the flags.
            PJSIP.teardownuac();
        }
    }

    /**
     * Tears down the PJSIP stack.
     */
    public void tearDownPJSIP() {
        // Queues the teardown; after onDestroy the processor is null and nothing happens.
        MarketLog.i("[PRITEDEX]PBXService", "TearDownPJSIP");
        TearDownCommand taerDownCmd = new TearDownCommand();
        if (this.mCommandProcessor != null) {
            this.mCommandProcessor.execute(taerDownCmd);
        }
    }

    /**
     * State carried between queue checks in msg.obj: the two problem flags, plus the queue size
     * and running command id from the previous check.
     */
    private static class ConsistencyCheckState {
        boolean enqueueOverflow = false;
        boolean commandTooLong = false;
        int previousEnqueued = 0;
        int previousCommandId = 0;
    }

    /**
     * Re-arms the queue check: 45 s while a problem is flagged, 120 s otherwise; any pending check
     * message is replaced.
     */
    private void scheduleCommandsCheck(ConsistencyCheckState state) {
        if (this.handler == null) {
            return;
        }
        // Only one check message is ever waiting.
        this.handler.removeMessages(MSG_COMMANDS_CONSISTENCY_CHECK);
        Message msg;
        long scheduleTime;
        // A flagged problem is rechecked sooner, after 45 s.
        if (state.enqueueOverflow || state.commandTooLong) {
            MarketLog.e(TAG_EMG, "EmergencyCommandsConsistencyCheck postponed");
            msg = this.handler.obtainMessage(MSG_COMMANDS_CONSISTENCY_CHECK, state);
            scheduleTime = 45 * 1000L;
        } else {
            MarketLog.i("[PRITEDEX]PBXService", "CommandsConsistencyCheck postponed");
            msg = this.handler.obtainMessage(MSG_COMMANDS_CONSISTENCY_CHECK, state);
            scheduleTime = 120 * 1000L;
        }
        // After onDestroy the handler is null, and the method returned above.
        this.handler.sendMessageDelayed(msg, scheduleTime);
    }

    /**
     * Command processor consistency check
     *
     * @param state
     */
    private void checkCommandsConsistency(ConsistencyCheckState state) {
        // Two-stage health check of the command queue. A normal check flags more than 25 queued
        // commands, or the same command still running since the last check. A recheck 45 s later
        // clears flags that recovered and kills the process if any remains.
        if (this.mCommandProcessor == null) {
            return;
        }

        // Queue length and the id of the running command at this moment; 0 means nothing is
        // running.
        int enqueued = this.mCommandProcessor.getNumberOfEnqueuedCommands();
        int running = this.mCommandProcessor.getCommandIdUnderExecution();

        // Normal stage: only flags are set here, and the quicker recheck is scheduled by
        // scheduleCommandsCheck.
        if (!state.enqueueOverflow && !state.commandTooLong) {
            // More than 25 queued commands counts as an overflow.
            if (enqueued > 25) {
                MarketLog.e(TAG_EMG, "commandsConsistencyCheck: Number of enqueued: " + enqueued);
                state.enqueueOverflow = true;
            }
            // The same non-zero id at two checks means one command has run for at least the check
            // interval. For example, id 7 seen at one check and 7 again 120 s later sets the flag.
            if (running != 0 && running == state.previousCommandId) {
                MarketLog.e(TAG_EMG, "commandsConsistencyCheck: Command " + running + " is executed for long time.");
                state.commandTooLong = true;
            }
        } else {
            // Emergency stage: each flagged problem is tested again.
            MarketLog.w(TAG_EMG, "EmergencyCommandsConsistencyCheck processing");
            // The overflow flag clears once the queue is back to 25 or fewer.
            if (state.enqueueOverflow) {
                if (enqueued > 25) {
                    MarketLog.e(TAG_EMG, "EmergencyCommandsConsistencyCheck(restart): Number of enqueued: " + enqueued + " previous: " + state.previousEnqueued);
                } else {
                    MarketLog.i(TAG_EMG, "EmergencyCommandsConsistencyCheck: Number of enqueued commands is normal.");
                    state.enqueueOverflow = false;
                }
            }
            // The long-command flag clears once a different command, or none, is running.
            if (state.commandTooLong) {
                if (running != 0 && running == state.previousCommandId) {
                    MarketLog.e(TAG_EMG, "EmergencyCommandsConsistencyCheck(restart): Command " + running + " is executed for long time.");
                } else {
                    state.commandTooLong = false;
                }
            }
            // A problem that survives the recheck ends the whole process.
            if (state.enqueueOverflow || state.commandTooLong) {
                MarketLog.e(TAG_EMG, "EmergencyCommandsConsistencyCheck(KILL SIP SERVICE)");
                // Kills this app's process; no state is saved and the method returns.
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            MarketLog.i(TAG_EMG, "EmergencyCommandsConsistencyCheck: NORMAL");
        }
        // The values are saved for the next check before it is scheduled.
        state.previousEnqueued = enqueued;
        state.previousCommandId = running;
        // Keeps the cycle running; the interval depends on whether a flag is still set.
        scheduleCommandsCheck(state);
    }

    /**
     * Forwards route changes from the media manager to the call-state listener while holding the
     * SIP wake lock.
     */
    @Override
    public void on_audio_route_changed(final AudioState audioState) {

        // The wake lock keeps the CPU awake for the callback; it is released after the listener
        // returns.
        acquireWakeLock("on_audio_route_changed");
        MarketLog.i("[PRITEDEX]PBXService", "on_audio_route_changed audioState = " + audioState.toString());
        if (callStateListener != null) {
            callStateListener.on_audio_route_changed(audioState);
        }
        releaseWakeLock("on_audio_route_changed");

    }


    /**
     * Replaces any earlier listener; only one call-state listener is kept.
     */
    public void initCallStateChangeListener(VoIPCallStateChangeListener callStateChangeListener) {
        this.callStateListener = callStateChangeListener;
    }

    /**
     * Central call-state handler. Every change goes to the event listener; the current live call
     * is updated, logged and cleared on disconnect; and unusual disconnect codes, quick failures
     * or flagged calls restart the stack. It runs under the SIP wake lock.
     */
    @Override
    public void on_call_state_changed(int callId, final String callState, final String resultCode, final String sipCallState) {
        {
            // Acquired before the try and released after the catch-all, so it is released whatever
            // happens inside.
            acquireWakeLock("CPU on_notify_call_state");
            // Catches Throwable, so even an error from a listener reaches the release below.
            try {
                MarketLog.i("[PRITEDEX]PBXService", "on_notify_call_state callID = " + callId + ", callState = " + callState + ", resultCode = " + resultCode);

                CallInfo callInfo;
                boolean isRestart = false;
                boolean isQuickDisconnect = false;

                // The event listener sees every state change, including those for calls that are
                // already dead or not current.
                if (eventListener != null) {
                    eventListener.onCallStatusChanged(callId, callState, resultCode);
                }

                // The current call is looked up fresh; it may already be dead if a hangup or
                // reject ran first.
                callInfo = getCallMng().getCurrentCallInfo();
                // Only the current live call with this id is updated; a call marked dead by hangup
                // or reject skips this branch, so it is not logged twice.
                if (callInfo != null && callInfo.getCallId() == callId && callInfo.isAlive()) {
                    getCallMng().updateCallState(callId, callState);

                    if (callStateListener != null) {
                        callStateListener.on_notify_call_state(callId, callState, resultCode);
                    }

                    // Disconnect: the call is marked dead, logged by kind, flagged for restart if
                    // needed, cleared, and audio is stopped.
                    if (callState.equals("disconnected")) {

                        // Marked dead first, so a repeated callback for the same call skips this
                        // branch.
                        getCallMng().updateCallAlive(callInfo.getCallId(), false);

                        // An incoming call never accepted is logged as rejected if the user
                        // rejected it, and as missed otherwise.
                        if (callInfo.isIncoming() && callInfo.getAcceptTime() <= 0) {

                            if (callInfo.isReject()) {
                                getApplicationContext().sendBroadcast(new Intent("com.pritedex.android.action.ACTION_VOIP_STOP_INCOMING_CALL"));
                                if (eventListener != null) {
                                    eventListener.onNewCallLog(callInfo.getPartnerContact(), CallEvent.CALL_LOG_TYPE_REJECT_IN_CALL, resultCode, callInfo.hasVideo() == 1, CallEvent.RECORD_TYPE_NULL, callInfo.getCreateTime(), 0, System.currentTimeMillis(), callInfo.getCallUUID());
                                }
                            } else {
                                if (eventListener != null) {
                                    eventListener.onNewCallLog(callInfo.getPartnerContact(), CallEvent.CALL_LOG_TYPE_MISSED_IN_CALL, resultCode, callInfo.hasVideo() == 1, CallEvent.RECORD_TYPE_NULL, callInfo.getCreateTime(), 0, System.currentTimeMillis(), callInfo.getCallUUID());
                                }
                            }

                        } else {

                            // Answered incoming calls and every outgoing call are logged as IN or
                            // OUT with their record type.
                            if (eventListener != null) {
                                int recordType = CallEvent.RECORD_TYPE_NULL;
                                if (callInfo.hasRecord()) {
                                    recordType = callInfo.isRecordFromMake() ? CallEvent.RECORD_TYPE_START_CALL : CallEvent.RECORD_TYPE_CALLING;
                                }
                                eventListener.onNewCallLog(callInfo.getPartnerContact(), callInfo.isIncoming() ? CallEvent.CALL_LOG_TYPE_IN_CALL : CallEvent.CALL_LOG_TYPE_OUT_CALL, resultCode, callInfo.hasVideo() == 1, recordType, callInfo.getCreateTime(), callInfo.getAcceptTime(), System.currentTimeMillis(), callInfo.getCallUUID());
                            }
                        }

                        // The restart flag set while the network changed mid-call is read here,
                        // before the call is cleared.
                        isRestart = callInfo.isNeedRestart();

                        // An outgoing call that ends within 1000 ms of its create time counts as a
                        // quick failure. "early" resets that time, so early at 800 ms and
                        // disconnect at 1500 ms gives 700 ms and still counts.
                        if (System.currentTimeMillis() - callInfo.getCreateTime() <= 1000 && !callInfo.isIncoming()) {
                            MarketLog.w("[PRITEDEX]PBXService", "Make call disconnected so quickly.");
                            DevLoginAPI.uploadIssueAsync(getApplicationContext(), DevLoginParams.ISSUE_TYPE_CALL_FAILED, 500);
                            isQuickDisconnect = true;
                            isRestart = true;
                        }

                        // The end time is stored before clearing, so the last-call record keeps
                        // it.
                        getCallMng().setEndTime(callId, System.currentTimeMillis());
                        getCallMng().cancelCallMng();
                        // Only video calls detach the renderer.
                        if (callInfo.hasVideo() == 1) {
                            destroyVideoRenderer();
                        }
                        // A simple restart, which when logged in queues the full re-setup.
                        if (isRestart) {
                            MarketLog.w("[PRITEDEX]PBXService", "on_call_state_changed call disconnected, pjsip need to restart.");
                            restartStack(true);
                        }
                        // Synchronous route check after clearing: audio stops and unmutes.
                        ensureAudioRouteSet(false);

                    } else if (callState.equals("confirmed")) {

                        // Audio route is set first, then the accept time that marks the call as
                        // answered for logs and the floating timer.
                        ensureAudioRouteSet(false);
                        getCallMng().setAcceptTime(callId, System.currentTimeMillis());

                    } else if (callState.equals("early")) {

                        // The create time is reset to when the call reached early media; the
                        // quick-disconnect check measures from here.
                        getCallMng().setCreateTime(callId, System.currentTimeMillis());

                        // Mic 8 and speaker 20 are set directly on this callback thread, not
                        // through the command processor.
                        getWrapper().PJSIP_adjust_mic_level(8);
                        getWrapper().PJSIP_adjust_speaker_level(20);

                    }
                    updateCallsNotification();
                } else {
                    // Callbacks for a call that is not current or no longer alive end up here.
                    MarketLog.i("[PRITEDEX]PBXService", "on_notify_call_state callState = " + callState + ", callInfo is null.");
                    // A dead call still flagged gets its restart here, and the flag is cleared so
                    // the restart happens once.
                    if (callInfo != null && callInfo.isNeedRestart()) {
                        getCallMng().updateNeedRestart(callInfo.getCallId(), false);
                        MarketLog.w("[PRITEDEX]PBXService", "on_call_state_changed call need restart, pjsip need to restart.");
                        isRestart = true;
                        restartStack(true);
                    }
                    updateCallsNotification();
                }

                // Runs for every disconnect, even for calls not current, and reacts to the result
                // code.
                if (callState.equals("disconnected")) {
                    try {
                        // A non-numeric code throws and is swallowed, so nothing is reported or
                        // restarted.
                        int rCode = Integer.valueOf(resultCode);
                        MarketLog.w("[PRITEDEX]PBXService", "rCode = " + rCode);
                        // Codes other than busy, normal, temporarily unavailable, request
                        // terminated and decline count as abnormal endings.
                        if (rCode != SIPNotifyMessage.DISCONNECTED_BUSY && rCode != SIPNotifyMessage.DISCONNECTED_NORMAL && rCode != SIPNotifyMessage.DISCONNECTED_TEMPORARILY_UNAVAILABLE && rCode != SIPNotifyMessage.DISCONNECTED_REQUEST_TERMINATE && rCode != SIPNotifyMessage.DISCONNECTED_DECLINE) {

                            // A quick failure has already been reported above, so it is not
                            // reported twice.
                            if (isQuickDisconnect == false) {
                                DevLoginAPI.uploadIssueAsync(getApplicationContext(), DevLoginParams.ISSUE_TYPE_CALL_FAILED, 500);
                            }

                            // No second restart if one was already requested for this call.
                            if (isRestart == false) {
                                restartStack(true);
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            } catch (Throwable th) {

                // Failures are only printed; the wake lock release still follows.
                th.printStackTrace();

            }
            // Always reached, since the try above catches every Throwable.
            releaseWakeLock("CPU on_notify_call_state");
        }
    }


    /**
     * One event listener at a time; a null argument turns events off.
     */
    public void setPBXEventListener(PBXEventListener listener) {
        eventListener = listener;
    }

    public PBXEventListener getPBXEventListener() {
        return eventListener;
    }

    /**
     * May be null; callers such as stopStackForReason check or catch that.
     */
    public VoIPCallStateChangeListener getVoIPCallStateChangeListener() {
        return callStateListener;
    }

    /**
     * Queues an XML INFO request inside the given call; the XML is also logged.
     */
    public void StartSendXMLRequest(int callid, String xml_result) {
        MarketLog.i("[PRITEDEX]PBXService", "StartSendXMLRequest, callid = " + callid + ", xml = " + xml_result);

        SendXmlRequestCommand sendXMLRequestCmd = new SendXmlRequestCommand(callid, xml_result);
        if (mCommandProcessor != null) {
            this.mCommandProcessor.execute(sendXMLRequestCmd);
        }
    }


    /**
     * Keeps a single keep-alive message pending, firing 60 s from now; MessageHandler calls this
     * again each time one fires.
     */
    private void scheduleKeepAlive() {
        if (this.handler == null) {
            return;
        }
        // Removing first ensures repeated calls do not stack up several timers.
        this.handler.removeMessages(MSG_KEEP_ALIVE_FUNCTION);
        Message msg = this.handler.obtainMessage(MSG_KEEP_ALIVE_FUNCTION);
        // 60 × 1000 ms, so one keep-alive per minute while the thread runs.
        this.handler.sendMessageDelayed(msg, 60 * 1000L);


    }

    /**
     * Acquires the SIP wake lock.
     *
     * @param aMsg handling message
     */
    void acquireWakeLock(String aMsg) {
        // Does nothing until onCreate has created the lock; aMsg is passed to the lock wrapper.
        if (this.sipWakeLock != null) {
            this.sipWakeLock.acquire(aMsg);
        }
    }

    /**
     * Releases the SIP wake lock.
     *
     * @param aMsg message
     */
    void releaseWakeLock(String aMsg) {
        // Must pair with acquireWakeLock; aMsg is passed to the lock wrapper.
        if (this.sipWakeLock != null) {
            this.sipWakeLock.release(aMsg);
        }
    }

    /**
     * Queues a quality report for a finished call with its audio packet loss rate; it needs a
     * current user, a call, a UUID and a partner, and returns quietly otherwise.
     */
    private void uploadCallQuality(CallInfo callInfo) {
        // Each missing piece returns at once, so calls without a UUID from the native side are
        // never reported.
        if (TextUtils.isEmpty(EasiioApplication.getCurrentPBXUserId()) || callInfo == null || TextUtils.isEmpty(callInfo.getCallUUID()) || TextUtils.isEmpty(callInfo.getPartnerContact())) {
            return;
        }
        // Values are copied now because the call record is cleared before the queued command runs.
        final boolean incoming = callInfo.isIncoming();
        final String callUuid = callInfo.getCallUUID();
        final String currentUserId = EasiioApplication.getCurrentPBXUserId();
        final String partnerContact = callInfo.getPartnerContact();
        // The packet loss rate is read on the command thread, after the native side has finished
        // the call.
        mCommandProcessor.execute(new CommandProcessor.Command("uploadCallQualityInfo") {

            @Override
            public void run() {
                // Reads the last call's audio packet loss rate from the native side.
                double lastCallAudioPacketLossRate = getWrapper().PJSIP_getLastCallAudioPacketLossRate();
                // The caller goes first and the callee second: the partner then the user for
                // incoming calls, the user then the partner for outgoing ones.
                if (incoming) {
                    UploadCallQualityInfoAPI.uploadCallQualityInfo(PBXService.this, callUuid, partnerContact, currentUserId, lastCallAudioPacketLossRate, null);
                } else {
                    UploadCallQualityInfoAPI.uploadCallQualityInfo(PBXService.this, callUuid, currentUserId, partnerContact, lastCallAudioPacketLossRate, null);
                }
            }
        });
    }

    /**
     * Null after onDestroy; most callers use it without checking.
     */
    public CallManager getCallMng() {
        return this.callManager;
    }

    /**
     * This service is its own callback, handed to the media manager.
     */
    public IPBXCallback getPBXCallback() {
        return this;
    }

    //DEV login
    public void devLogin(final String sipUserId, Map<String, String> dataMap, final IResponseListener responseListener) {
        // Runs the developer login in the background unless a call is alive; success marks the
        // user logged in and fully restarts the stack, while failure uploads a login-failed issue.
        MarketLog.w("[PRITEDEX]PBXService", "devlogin account : " + sipUserId + ", start do LoginTask");
        // A live call refuses the login with LOGIN_FAILED_CALLING, so re-registration never drops
        // an ongoing call.
        CallInfo callInfo = getCallMng().getCurrentCallInfo();
        if (callInfo != null && callInfo.isAlive()) {
            MarketLog.w("[PRITEDEX]PBXService", "devlogin callInfo : " + (callInfo != null) + ", callInfo.isAlive() : " + callInfo.isAlive());
            if (responseListener != null) {
                responseListener.onResponseResult(false, APIConstants.LoginResult.LOGIN_FAILED_CALLING.code(), APIConstants.LoginResult.LOGIN_FAILED_CALLING.msg(), null);
            }
        } else {
            // The caller's listener is told first, then the login result is acted on.
            new DevLoginTask(getApplicationContext(), sipUserId, dataMap, new IResponseListener() {
                @Override
                public void onResponseResult(boolean result, int code, String msg, Object data) {
                    MarketLog.w("[PRITEDEX]PBXService", "devlogin result : " + result + ", msg : " + msg);
                    if (responseListener != null) {
                        responseListener.onResponseResult(result, code, msg, data);
                    }
                    // Only success restarts the stack; a failure leaves the current registration
                    // untouched.
                    if (result) {
                        onLoginSuccess();
                    } else {
                        DevLoginAPI.uploadIssueAsync(getApplicationContext(), DevLoginParams.ISSUE_TYPE_LOGIN_FAILED, 200);
                    }
                }
            }).execute();
        }
    }

    /**
     * Silent variant for repeated logins: nothing is reported back, and failures are ignored.
     */
    public void devLoginRecycle(final String sipUserId, final Map<String, String> dataMap) {
        MarketLog.w("[PRITEDEX]PBXService", "devlogin account : " + sipUserId + ", start do LoginTask");
        // Skipped entirely while a call is alive.
        CallInfo callInfo = getCallMng().getCurrentCallInfo();
        if (callInfo == null || !callInfo.isAlive()) {
            new DevLoginTask(getApplicationContext(), sipUserId, dataMap, new IResponseListener() {
                @Override
                public void onResponseResult(boolean result, int code, String msg, Object data) {
                    if (result) {
                        onLoginSuccess();
                    }
                }
            }).execute();


        }
    }

    /**
     * Convenience pass-through to CallManager for clients.
     */
    public CallInfo getCurrentCallInfo() {
        return getCallMng().getCurrentCallInfo();
    }

    /**
     * Marks the current user as logged in, so isLoginDetected passes, then does a full restart:
     * stop, then start.
     */
    private void onLoginSuccess() {
        MarketLog.w("[PRITEDEX]PBXService", "Login success.");
        EasiioApplication.updateLoginAgentStatus(EasiioApplication.getCurrentPBXUserId(), EasiioConstants.EASIIO_LOGIN_AGENT_STATUS_LOGINED);
        // false forces the stop-and-start path even when a simple re-setup would be possible.
        restartStack(false);
    }


    /**
     * Reads only the locally stored login status for the current user; no server is asked.
     */
    protected boolean isLoginDetected() {
        //Only check local validation
        if (EasiioApplication.getLoginAgentStatus(EasiioApplication.getCurrentPBXUserId()) == EasiioConstants.EASIIO_LOGIN_AGENT_STATUS_LOGINED) {
            return true;
        }
        return false;
    }

    /**
     * Queues a re-registration using transportIndex; used by the MSG_RESTART_STACK timer.
     */
    public void restartPJSIPSetup() {
        MarketLog.i("[PRITEDEX]PBXService", "restartPJSIPSetup");
        if (this.mCommandProcessor != null) {
            this.mCommandProcessor.execute(new RestartPJSIPCommand());
        }
    }

    /**
     * Queues the full setup with TCP-based proxy selection and codec configuration;
     * restartStack(true) takes this path.
     */
    public void restartPJSIPAllSetup() {
        MarketLog.i("[PRITEDEX]PBXService", "restartPJSIPAllSetup");
        if (this.mCommandProcessor != null) {
            this.mCommandProcessor.execute(new RestartPJSIPAllSetupCommand());
        }
    }

    /**
     * Counts keep-alives since the last successful registration; it is reset by 200 or 201 and,
     * after the count passes 10, by KeepAliveCommand.
     */
    private int keepAliveCount = 0;

    /**
     * Queues one keep-alive; MessageHandler calls this each minute, and the unlock receiver calls
     * it once.
     */
    public void keepAliveFunction() {

        MarketLog.i("[PRITEDEX]PBXService", "keepAliveFunction");

        KeepAliveCommand keepAliveFunctionCmd = new KeepAliveCommand();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(keepAliveFunctionCmd);
        }
    }

    /**
     * Sends the native keep-alive, or, after more than 10 without a successful registration, asks
     * for a re-registration instead.
     */
    private class KeepAliveCommand extends CommandProcessor.Command {
        public KeepAliveCommand() {
            super("PJSIP_keep_alive_function");
        }

        @Override
        public void run() {
            DevLog.i("[PRITEDEX]PBXService", "Keep alive function run...");
            // Incremented on the command thread; onRegisterStatus resets it from the native
            // callback thread.
            keepAliveCount = keepAliveCount + 1;
            // The 11th keep-alive in a row without success (count 10 becomes 11) resets the count
            // and asks for a re-registration 5 s later.
            if (keepAliveCount > 10) {
                keepAliveCount = 0;
                MarketLog.i("[PRITEDEX]PBXService", "sendRestartStackMsg KeepAliveFunctionCMD");
                sendRestartStackMsg(1);
            } else {
                // Same native keep-alive call as at the end of setup.
                PJSIP.keepAliveFunction(300);
            }
        }
    }

    /**
     * Restarts the stack.
     *
     * @param aSimpleRestart if it is simple restart, otherwise full.
     */
    public void restartStack(boolean aSimpleRestart) {
        // Simple restart when logged in: only the full setup is re-run. Otherwise a stop is queued
        // if the stack is not already off, and a start is queued if logged in, with both state
        // changes made under one lock.
        boolean doStart = false;
        boolean doStop = false;
        MarketLog.w("[PRITEDEX]PBXService", "restartStack isSimpleRestart = " + aSimpleRestart);
        // Any pending timer-driven re-registration is cancelled, since this restart replaces it.
        if (handler != null) {
            handler.removeMessages(MSG_RESTART_STACK);
        }
        // Read once, so both decisions below use the same login state.
        boolean isLoginDetected = isLoginDetected();
        // The simple path does not change the state or stop the stack.
        if (aSimpleRestart && isLoginDetected) {
            restartPJSIPAllSetup();
            return;
        }
        // The state lock makes TO_OFF followed by TO_ON one atomic step for other threads that
        // also lock the state.
        synchronized (getState()) {
            // Already OFF or TO_OFF means no stop is queued; otherwise TO_OFF is set so PJSIP_stop
            // sees the state it expects.
            if (getState().state() != ServiceState.OFF && getState().state() != ServiceState.TO_OFF) {
                getState().set(ServiceState.TO_OFF);
                doStop = true;
            }
            // A logged-in user ends in TO_ON, which PJSIP_stop keeps instead of OFF. Not logged in
            // leaves TO_OFF, so the restart becomes a plain stop.
            if (isLoginDetected) {
                getState().set(ServiceState.TO_ON);
                doStart = true;
            }
        }
        // The stop is queued before the start below on the same processor.
        if (doStop) {
            MarketLog.w("[PRITEDEX]PBXService", "restartStack: doStop->HngAll/DltAcc/SatpPJSIP");
            if (this.mCommandProcessor != null) {
                this.mCommandProcessor.execute(new PJSIPStopCommand());
            }
        }
        // The started flag is cleared so the queued start repeats the full setup.
        if (doStart) {
            MarketLog.w("[PRITEDEX]PBXService", "restartStack: doStart->prepareSip");
            getState().setSipStackStarted(false);
            prepareSip();
        }
    }

    /**
     * Logs the device's supported ABIs before the native library loads; any failure is only
     * logged.
     */
    private void logSupportedAbis() {
        try {
            final int SDK_INT = Build.VERSION.SDK_INT;
            String[] supportedABIS;
            // API 21 and above list every ABI; older releases give the primary and secondary ABI.
            if (SDK_INT >= 21) {
                MarketLog.w("[PRITEDEX]PBXService", "getCUPFramework = LOLLIPOP");
                supportedABIS = Build.SUPPORTED_ABIS;
            } else {
                supportedABIS = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            }
            if (supportedABIS != null && supportedABIS.length > 0) {
                for (String abi : supportedABIS) {
                    MarketLog.w("[PRITEDEX]PBXService", "getCUPFramework = " + abi);
                }
            }
        } catch (Throwable e) {
            MarketLog.w("[PRITEDEX]PBXService", "getCUPFramework error = " + e.toString());
        }
    }

    /**
     * True while CallManager holds a live call.
     */
    public boolean isCallAlive() {
        return getCallMng().hasCallAlive();
    }

    /**
     * Null after onDestroy, when the media manager is gone.
     */
    public AudioState getAudioState() {
        if (mediaManager != null) {
            return mediaManager.getAudioState();
        }
        return null;
    }

    /**
     * Drops the screen wake lock and re-enables the keyguard taken for an incoming call; both
     * fields are cleared, so a second call does nothing.
     */
    public void releaseNativeWakeLock() {
        MarketLog.w("[PRITEDEX]PBXService", "releaseNativeWakeLock");
        if (this.screenWakeLock != null) {
            this.screenWakeLock.release();
            this.screenWakeLock = null;
        }
        // The keyguard is re-enabled only if startIncomingCallActivity disabled it.
        if (this.keyguardLock != null) {
            this.keyguardLock.reenableKeyguard();
            this.keyguardLock = null;
        }
    }

    /**
     * Read from the camera count in onCreate; 1 if the query failed.
     */
    public int getCameraNumber() {
        return cameraNumber;
    }

    /**
     * Flags for starting activities from the service: a new task that is kept out of the recents
     * list.
     */
    void addNewTaskFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_FROM_BACKGROUND);
    }

    /**
     * Queues a broadcast of the current call state: an unanswered incoming call is sent as an
     * incoming-call start; otherwise a call-changed update is sent with count 1 for a live call
     * and count 0 with empty names otherwise.
     */
    protected void updateCallsNotification() {
        // Runs on the command thread, so it reflects the call state after the commands queued
        // before it.
        mCommandProcessor.execute(new CommandProcessor.Command("updateCallsNotification") {
            @Override
            public void run() {
                try {
                    // Without a created stack no call can be real, so any stored call is cleared
                    // first.
                    if (!getState().isSipStackCreated()) {
                        getCallMng().cancelCallMng();
                    }
                    CallInfo callInfo = getCallMng().getCurrentCallInfo();

                    // An answered incoming call, an outgoing call or no call all send the
                    // call-changed broadcast.
                    if (callInfo == null || !callInfo.isIncoming() || callInfo.getAcceptTime() > 0) {
                        String partnerNumber = "";
                        String partnerName = "";
                        int callCount = 0;
                        String callType = null;
                        // A dead call is reported as count 0 with empty strings and a null state.
                        if (callInfo != null && callInfo.isAlive()) {
                            callCount = 1;
                            partnerNumber = callInfo.getPartnerContact();
                            partnerName = callInfo.getPartnerName();
                            callType = callInfo.getCallState();
                        }
                        Intent intent = new Intent("com.pritedex.android.action.ACTION_VOIP_CALL_CHANGED");
                        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_CALL_TO_NUMBER", partnerNumber);
                        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_CALL_TO_NAME", partnerName);
                        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_CALL_COUNT", callCount);
                        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_CALL_STATE", callType);
                        getApplicationContext().sendBroadcast(intent);
                    } else {
                        // A ringing incoming call re-sends the start broadcast so the incoming UI
                        // shows it.
                        Intent intent = new Intent("com.pritedex.android.action.ACTION_VOIP_START_INCOMING_CALL");
                        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_INCOMING_CALL_INFO", callInfo);
                        getApplicationContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Cancels the 30 s ring stop posted by startStopRingDelay; the handler must still exist.
     */
    protected void removeDelayRingStop() {
        getHandler().removeCallbacks(stopRingsRunnable);
    }

    /**
     * Removes the floating window if it was built; removeView throws when it is not attached, and
     * that is logged and ignored.
     */
    public void hideVoipWmFloatView() {
        try {
            // Only a window that was built once can be removed.
            if (floatLayout != null && windowManager != null) {
                windowManager.removeView(floatLayout);
            }
        } catch (Throwable th) {
            MarketLog.e("[PRITEDEX]PBXService", "hideVoipWmFloatView th " + th.getLocalizedMessage().toString());
        }
    }

    /**
     * Shows the floating call status window.
     */
    public void showVoipWmFloatView() {
        // Shows a small draggable status window over other apps while a call is alive; with no
        // live call it shows "disconnected" and hides itself after 1 s.
        if (!getState().isSipStackCreated()) {
            getCallMng().cancelCallMng();
        }
        // Read after any stale call has been cleared.
        CallInfo callInfo = getCallMng().getCurrentCallInfo();
        // A live call gets a fresh window; the previous one is removed first, so only one is
        // attached.
        if (callInfo != null && callInfo.isAlive()) {
            // Tells the event listener that the full-screen call view is being hidden.
            onVoipCallScreenHide();
            hideVoipWmFloatView();
            try {
                Application application = getApplication();
                // The window manager comes from the application context, not from an activity.
                windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
                MarketLog.w("[PRITEDEX]PBXService", "showVoipWmFloatView mWindowManager = " + windowManager);
                // Screen width in pixels from the default display, used to place the window at the
                // right edge.
                int width = windowManager.getDefaultDisplay().getWidth();
                floatLayoutParams = new WindowManager.LayoutParams();
                // phone window, RGBA_8888, not focusable
                floatLayoutParams.type = 2002;
                floatLayoutParams.format = 1;
                floatLayoutParams.flags = 8;
                floatLayoutParams.flags = floatLayoutParams.flags | 0x400000;
                floatLayoutParams.flags = floatLayoutParams.flags | 0x80000;
                floatLayoutParams.flags = floatLayoutParams.flags | 0x80;
                // top left
                floatLayoutParams.gravity = 51;
                // With the top-left gravity, x is the left edge: width minus 97 dp, so the 80 dp
                // wide window ends 17 dp from the right edge and starts 27 dp from the top.
                floatLayoutParams.x = width - DensityUtils.dp_px(97.0F);
                floatLayoutParams.y = DensityUtils.dp_px(27.0F);
                // Fixed 80 dp square window.
                floatLayoutParams.width = DensityUtils.dp_px(80.0F);
                floatLayoutParams.height = DensityUtils.dp_px(80.0F);
                FindRes findRes = FindRes.getInstance(this);
                // The layout is looked up by name through FindRes rather than through the
                // generated R class.
                floatLayout = (LinearLayout) LayoutInflater.from(getApplication())
                        .inflate(findRes.layout("easiio_voip_call_wm_for_bee"), null);
                windowManager.addView(floatLayout, floatLayoutParams);
                floatStatusView = floatLayout.findViewById(findRes.id("voip_wm_status_view"));
                this.floatStatusTextView = (TextView) floatLayout.findViewById(findRes.id("voip_wm_status_textview"));
                this.floatStatusTextView.setText(findRes.string("easiio_voip_wm_connecting"));
                // Measured only for the two size logs below.
                floatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                MarketLog.i("[PRITEDEX]PBXService", "showVoipWmFloatView Width/2--->" + floatLayout.getMeasuredWidth() / 2);
                MarketLog.i("[PRITEDEX]PBXService", "showVoipWmFloatView Height/2--->" + floatLayout.getMeasuredHeight() / 2);
                // An empty click listener marks the view clickable; the touch listener returns
                // true, so it handles all touches.
                floatStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // Drags the window and opens the call screen on a tap.
                floatStatusView.setOnTouchListener(new View.OnTouchListener() {
                    // Window position when the gesture started, finger position at ACTION_DOWN,
                    // and tag, which is 1 once the window has moved.
                    int startY;
                    float downX;
                    float downY;
                    int startX;
                    int tag = 0;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        try {
                            int action = event.getAction();
                            float x = event.getX();
                            float y = event.getY();
                            // While tag is 0 the current position is taken as the gesture's start,
                            // so a tap compares against where the window already is.
                            if (tag == 0) {
                                startX = floatLayoutParams.x;
                                startY = floatLayoutParams.y;
                            }
                            // The finger's down position is relative to the view and is used as
                            // the origin for moves.
                            if (action == MotionEvent.ACTION_DOWN) {
                                downX = x;
                                downY = y;
                            } else if (action == MotionEvent.ACTION_MOVE) {
                                // The window moves by a third of the finger's offset from the down
                                // point; 90 px to the right gives x += 30.
                                floatLayoutParams.x += (int) (x - downX) / 3;
                                floatLayoutParams.y += (int) (y - downY) / 3;
                                tag = 1;
                                windowManager.updateViewLayout(floatLayout, floatLayoutParams);
                            } else if (action == MotionEvent.ACTION_UP) {
                                // The end position is the window's last moved position.
                                int endX = floatLayoutParams.x;
                                int endY = floatLayoutParams.y;
                                // a tap without moving opens the call screen
                                if (Math.abs(startX - endX) <= 20 && Math.abs(startY - endY) <= 20) {
                                    // A release within 20 px of the start on both axes counts as a
                                    // tap and opens the call status screen.
                                    Intent intent = new Intent(PBXService.this, VoipCallStatusActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    PBXService.this.startActivity(intent);
                                } else {
                                    // After a real drag, tag is reset so the next gesture records
                                    // a new start.
                                    tag = 0;
                                }
                            }
                        } catch (Exception e) {
                            MarketLog.e("[PRITEDEX]PBXService", "Windowmanage on touch failed, ex : " + e.getLocalizedMessage());
                        }
                        return true;
                    }
                });
            } catch (Throwable th) {
                MarketLog.e("[PRITEDEX]PBXService", "showVoipWmFloatView th " + th.getLocalizedMessage().toString());
            }
            // Initial text: early and connecting show "waiting"; disconnected shows "disconnected"
            // and hides after 1 s; any other state keeps the "connecting" text set above.
            if (callInfo.getCallState().equals("early")) {
                if (this.floatStatusTextView != null) {
                    this.floatStatusTextView.setText(FindRes.getInstance(this).string("easiio_voip_wm_waiting"));
                }
            } else if (!callInfo.getCallState().equals("connecting")) {
                // Only "disconnected" changes the text in this branch.
                if (callInfo.getCallState().equals("disconnected")) {
                    if (this.floatStatusTextView != null) {
                        this.floatStatusTextView.setText(FindRes.getInstance(this).string("easiio_voip_wm_disconnected"));
                    }
                    // The window hides itself 1 s after the call ends, through MSG_HIDE_VOIP_WM.
                    getHandler().sendEmptyMessageDelayed(MSG_HIDE_VOIP_WM, 1000L);
                }
            } else {
                if (this.floatStatusTextView != null) {
                    this.floatStatusTextView.setText(FindRes.getInstance(this).string("easiio_voip_wm_waiting"));
                }
            }
            // No network overrides whatever status text was set.
            if (!NetworkUtils.isEasiioAvailable(this) && this.floatStatusTextView != null) {
                this.floatStatusTextView.setText(FindRes.getInstance(this).string("easiio_voip_network_error"));
            }
            // Starts the one-second update loop for the window just shown.
            updateVoipWmFloatView();
            return;
        }
        // No live call: the text of any existing window says disconnected, and the hide follows
        // after 1 s.
        if (this.floatStatusTextView != null) {
            this.floatStatusTextView.setText(FindRes.getInstance(this).string("easiio_voip_wm_disconnected"));
        }
        // Hides through the handler, 1 s later.
        getHandler().sendEmptyMessageDelayed(MSG_HIDE_VOIP_WM, 1000L);
    }

    /**
     * Updates the floating call status window every second.
     */
    public void updateVoipWmFloatView() {
        // Refreshes the floating status once a second while the call lives; when it ends, shows
        // "disconnected", schedules the hide and stops rescheduling.
        try {
            // No network overwrites the text here; the checks below may then replace it.
            if (!NetworkUtils.isEasiioAvailable(this)) {
                this.floatStatusTextView.setText(FindRes.getInstance(this).string("easiio_voip_network_error"));
            }
            // A dead or missing call ends the loop: nothing below reschedules MSG_UPDATE_VOIP_WM.
            CallInfo callInfo = getCallMng().getCurrentCallInfo();
            if (callInfo == null || !callInfo.isAlive()) {
                if (this.floatStatusTextView != null) {
                    this.floatStatusTextView.setText(FindRes.getInstance(this).string("easiio_voip_wm_disconnected"));
                }
                // The window is removed 1 s later through MSG_HIDE_VOIP_WM.
                getHandler().sendEmptyMessageDelayed(MSG_HIDE_VOIP_WM, 1000L);
                return;
            }
            // Same state-to-text mapping as showVoipWmFloatView; other states keep the previous
            // text.
            if (callInfo.getCallState().equals("early")) {
                if (this.floatStatusTextView != null) {
                    this.floatStatusTextView.setText(FindRes.getInstance(this).string("easiio_voip_wm_waiting"));
                }
            } else if (!callInfo.getCallState().equals("connecting")) {
                if (callInfo.getCallState().equals("disconnected") && this.floatStatusTextView != null) {
                    this.floatStatusTextView.setText(FindRes.getInstance(this).string("easiio_voip_wm_disconnected"));
                }
            } else if (this.floatStatusTextView != null) {
                this.floatStatusTextView.setText(FindRes.getInstance(this).string("easiio_voip_wm_waiting"));
            }
            // Once answered, elapsed whole seconds replace the status text, so 75 s shows as
            // 01:15.
            if (callInfo.getAcceptTime() > 0 && this.floatStatusTextView != null) {
                this.floatStatusTextView.setText(DateUtils.formatElapsedTime((System.currentTimeMillis()
                        - callInfo.getAcceptTime()) / 1000L));
            }
            // Any pending update is removed before posting the next, so only one update message is
            // ever waiting, 1 s ahead.
            getHandler().removeMessages(MSG_UPDATE_VOIP_WM);
            getHandler().sendEmptyMessageDelayed(MSG_UPDATE_VOIP_WM, 1000L);
        } catch (Throwable th) {
            MarketLog.e("[PRITEDEX]PBXService", "updateVoipWmFloatView th " + th.getLocalizedMessage().toString());
        }
    }
}
