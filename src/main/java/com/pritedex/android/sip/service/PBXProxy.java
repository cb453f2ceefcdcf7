/*
 * Keeps one process-wide proxy that binds to PBXService as an Android bound service, tracks the
 * link through four states (CONNECTING, CONNECTED, RECONNECTING, SHUTDOWN) and retries binding
 * every second on its own handler thread. Most public methods get the bound service through
 * getService(), which is null unless the state is CONNECTED and a binding is held, then forward
 * the call to it, or log and return a default value. Other methods forward to static helpers in
 * the application class, the REST API classes or PjCamera, and need no binding. Clients are held
 * by weak reference and told of state changes on the CommandProcessor's thread, while one optional
 * listener is called directly. sLock guards the shared state, and getInstance or
 * ensureBindingStarted must run first because construction starts the first bind attempt.
 */
package com.pritedex.android.sip.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.view.Surface;
import android.view.SurfaceView;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.EasiioConstants;
import com.pritedex.android.api.CallControlAPI;
import com.pritedex.android.api.DevLoginAPI;
import com.pritedex.android.api.IResponseListener;
import com.pritedex.android.api.RecordAPI;
import com.pritedex.android.call.DialpadActivity;
import com.pritedex.android.execution.CommandProcessor;
import com.pritedex.android.execution.ExecutionWakeLock;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.media.AudioState;
import com.pritedex.android.utils.DialogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.pjsip.PjCamera;

/**
 * destroy never clears sInstance, so after destroy getInstance keeps returning the shut-down
 * object; only ensureBindingStarted, when it sees a different process id, builds a new one.
 */
public class PBXProxy {

    /**
     * CONNECTING is the start state and lasts until the first onServiceConnected that yields a
     * service. RECONNECTING is entered only when a CONNECTED link drops. SHUTDOWN is terminal and
     * is set only by destroy.
     */
    public static final int CONNECTING 	= 0;
    public static final int CONNECTED 	= 1;
    public static final int RECONNECTING= 2;
    public static final int SHUTDOWN 	= 3;

    /* Service state change request's commands */
    private static final int INT_CMD_RECONNECT = 0;



    /* static objects */
    private static final Object sLock = new Object();
    /**
     * Lazily created by getInstance; every read and write happens under sLock.
     */
    private static PBXProxy sInstance = null;
    /**
     * Static, so it outlives a destroyed instance and is reused by the next one. It is created
     * once in the constructor and nulled only by destroy(true).
     */
    private static CommandProcessor mCommandProcessor = null;
    /**
     * Static and shared. The constructor reuses it, after releaseAll, when a new instance replaces
     * an old one, and hands it to the CommandProcessor.
     */
    private static ProxyWakeLock mWakeLock = null;


    /* Misc internal variables */
    private static String TAG = "[NOVASDK]PBXProxy(";
    /**
     * Delay in milliseconds before each rebind retry posted to mInternalHandler.
     */
    private static final long RE_CONECTION_TIMEOUT_IN_MS = 1000;
    /**
     * onReconnectAttempt increments the consecutive counter before binding, so failures 1 through
     * 15 each schedule a retry (counter <= 15), and the 16th consecutive failure stops retrying.
     */
    private static final int MAX_RE_CONECTIONS_ATTEMPTS = 15;
    /**
     * Integer division gives 7, so the 7th consecutive failed bind calls
     * EasiioApplication.tryToKillSIPService once in that run of failures.
     */
    private static final int RE_CONECTIONS_ATTEMPTS_WHEN_TRY_TO_KILL_SERVICE = (MAX_RE_CONECTIONS_ATTEMPTS/2);
    /**
     * Per-command time limit given to each state-change notification command; the total limit
     * below is twice this, 2000 ms.
     */
    private static final long MAX_TIME_FOR_COMMAND_EXECUTION = 1000;
    private static final long MAX_TIME_FOR_COMMAND_TOTAL_EXECUTION = 2*MAX_TIME_FOR_COMMAND_EXECUTION;
    /**
     * The constructor appends the current pid and a closing parenthesis to build TAG, for example
     * "[NOVASDK]PBXProxy(1234)".
     */
    private static final String LTAG_PREFIX = "[NOVASDK]PBXProxy(";

    /**
     * Process id recorded by ensureBindingStarted; a mismatch there means the existing singleton
     * came from another process id and must be rebuilt.
     */
    private static int m_PID;
    /*---------------- */
    private Vector<WeakReference<SIProxyClient>> mClients = new Vector<WeakReference<SIProxyClient>>();
    /**
     * Volatile so that the unlocked reads in getServiceConnectionState and
     * getServiceConnectionStateAsString see the latest value; writes happen under sLock.
     */
    private volatile int mServiceConnectionState = CONNECTING;
    private boolean KILL_TEST_CASE_INPROGRESS = false;
    /**
     * Set only when a binder yields a service, and cleared on disconnect, by forceUnbind and by
     * destroy.
     */
    private PBXService mService = null;
    /**
     * Single listener, called synchronously on the thread that changes the state, before any
     * client notification is queued.
     */
    private PBXServiceConnectionStateListener mPBXServiceConnectionStateListener;

    /**
     * Android delivers these callbacks on the application's main thread, not on PBXProxyThread.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceInterface) {

            MarketLog.d(TAG,"onServiceConnected");

            PBXService service = null;

            // A connection that arrives after destroy is unbound at once and ignored, so a late
            // bind cannot revive a shut-down proxy.
            synchronized (sLock) {

                if(SHUTDOWN==mServiceConnectionState) {
                    try {
                        getPBXContext().unbindService(this);
                    }
                    catch(Throwable ee) {
                    }
                    return;
                }

                // Flagged as bound before the binder is checked, so the forceUnbind below really
                // unbinds when the service turns out to be null.
                mBound = true; //! if state is not SHUTDOWN it means that we successfully bound to the service
            }

            // The binder must be a PBXServiceBinder; a null binder gives a null service and takes
            // the retry path.
            service = (null==serviceInterface) ? null : ((PBXServiceBinder)serviceInterface).getService();

            // With no usable service the binding is dropped and a retry is posted after one
            // second; the state stays as it was and no one is notified.
            if(null==service) {
                MarketLog.e(TAG, "onServiceConnected : service interface is null:");
                forceUnbind();
                MarketLog.w(TAG,"Attempt to bind SIP service postponed.");
                // Removing any queued INT_CMD_RECONNECT first keeps at most one retry pending.
                mInternalHandler.removeMessages(INT_CMD_RECONNECT);
                mInternalHandler.sendMessageDelayed(mInternalHandler.obtainMessage(INT_CMD_RECONNECT), RE_CONECTION_TIMEOUT_IN_MS);
                return;
            }

            synchronized(sLock) {
                mService = service;
                // Records the pid of the current process, which getServicePID and
                // ServiceRequest.servicePID report.
                mLatestServicePID = Process.myPid();

                mServiceConnectionState = CONNECTED;
                mBound = true;
            }

            // Called outside sLock because the listener and client callbacks may call back into
            // the proxy.
            notifyOnServiceConnectionStateChange();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            boolean state_changed = false;

            synchronized(sLock) {
                // After destroy, disconnects are ignored and no retry is scheduled.
                if(SHUTDOWN==mServiceConnectionState) return;
            }

            MarketLog.w(TAG,"onServiceDisconnected");

            // Dropping the binding clears mBound, which onReconnectAttempt requires before it
            // binds again.
            forceUnbind();

            synchronized(sLock) {
                mService = null;
                mBound = false;
                // Only CONNECTED moves to RECONNECTING; a drop while still CONNECTING keeps that
                // state and sends no notification.
                if(CONNECTED==mServiceConnectionState) {
                    mServiceConnectionState = RECONNECTING;
                    state_changed = true;
                }
            }

            if(state_changed) {
                notifyOnServiceConnectionStateChange();
            }

            MarketLog.w(TAG,"Attempt to bind SIP service postponed.");
            // The retry runs on PBXProxyThread after one second, replacing any retry already
            // queued.
            mInternalHandler.removeMessages(INT_CMD_RECONNECT);
            mInternalHandler.sendMessageDelayed(mInternalHandler.obtainMessage(INT_CMD_RECONNECT), RE_CONECTION_TIMEOUT_IN_MS);
        }

    };

    private volatile int mLatestServicePID = 0; //! PBX process PID
    /**
     * True from a bind callback until unbind; while set, onReconnectAttempt does nothing, and
     * while clear, getService returns null.
     */
    private boolean mBound = false;

    /*--------------------------*/
    private class ProxyWakeLock implements ExecutionWakeLock {
        /**
         * Number of successful acquire calls minus release calls; release clamps it so it never
         * goes below zero.
         */
        private long heldCount;
        private Object _lock;
        private PowerManager.WakeLock wakeLock;
        private PowerManager powerManager;

        public ProxyWakeLock(PowerManager pwrmngr) {
            _lock = new Object();
            powerManager = pwrmngr;
        }

        /**
         * Creates the lock on first use, acquires it if not already held, then counts. If either
         * step throws, the method returns without counting, so a matching release would log a
         * negative counter and clamp to zero.
         */
        public void acquire(String reason) {

            synchronized(_lock) {

                try {
                    if(null==wakeLock) {
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Orbit VoIP Proxy");
                        // With reference counting off, one release frees the lock no matter how
                        // often acquire ran; heldCount does the counting instead.
                        wakeLock.setReferenceCounted(false);

                    }
                }
                catch(Throwable ee) {
                    MarketLog.w("[NOVA]SIProxyWakeLock", " acquire:newWakeLock:exception:"+ee.toString());
                    return;
                }

                try {
                    if(!wakeLock.isHeld()) wakeLock.acquire();
                }
                catch(Throwable ee) {
                    MarketLog.w("[NOVA]SIProxyWakeLock", " acquire:acquire:exception:"+ee.toString());
                    return;
                }

                heldCount++;
            }

            // Warns once five or more acquires are outstanding.
            if(heldCount>=5) {
                MarketLog.w("[NOVA]SIProxyWakeLock", " acquire:limit:"+heldCount);
            }

        }

        /**
         * Reports false if the lock was never created or if the query throws.
         */
        public boolean isHeld() {
            synchronized(_lock) {
                try {
                    if(null==wakeLock) return false;
                    return wakeLock.isHeld();
                }
                catch(Throwable ee) {
                    return false;
                }
            }
        }

        /**
         * Frees the system lock only when the counter reaches zero. For example, two acquires then
         * one release leave the count at 1 and the lock held; a second release frees it.
         */
        public void release(String reason) {
            synchronized(_lock) {
                heldCount--;
                if(heldCount<0) {
                    MarketLog.w("[NOVA]SIProxyWakeLock", " relase:negative counter:");
                    heldCount = 0;
                }

                try {
                    if(0==heldCount && null!=wakeLock) {
                        if(wakeLock.isHeld()) wakeLock.release();
                    }
                }
                catch(Throwable ee) {
                    MarketLog.w("[NOVA]SIProxyWakeLock", " release:release:exception:"+ee.toString());
                }
            }
        }

        /**
         * Drops every outstanding acquire at once; the constructor uses this when it reuses the
         * lock for a new instance.
         */
        public void releaseAll() {

            synchronized(_lock) {
                if(heldCount>0) MarketLog.d("[NOVA]SIProxyWakeLock", " releaseAll:counter is "+heldCount);
                heldCount = 0;

                try {
                    if(null!=wakeLock) {
                        if(wakeLock.isHeld()) wakeLock.release();
                    }
                }
                catch(Throwable ee) {
                    MarketLog.w("[NOVA]SIProxyWakeLock", " releaseAll:release:exception:"+ee.toString());
                }
            }
        }

    }

    /**
     * Owns the looper that runs reconnect messages; finalize quits it.
     */
    private HandlerThread mThread;
    private Handler mInternalHandler;
    /**
     * Consecutive failed bind attempts, reset by a successful bindService call and by destroy.
     */
    private int mLastReconnectionsAttempts = 0;
    /**
     * Every bind attempt over this instance's life; it is never reset.
     */
    private int mTotalReconnectionsAttempts = 0;

    /**
     * Runs inside getInstance while sLock is held. The handler thread must be started before
     * onReconnectAttempt, because a failed bind posts its retry to mInternalHandler.
     */
    private PBXProxy() {
        TAG = LTAG_PREFIX + Process.myPid() + ")";

        if(null==mWakeLock) {
            mWakeLock = new ProxyWakeLock((PowerManager) getPBXContext().getSystemService(Context.POWER_SERVICE));
        } else {
            // A reused lock is emptied so that counts left by the old instance do not keep the
            // device awake.
            mWakeLock.releaseAll();
        }

        mThread = new HandlerThread("PBXProxyThread");
        mThread.start();
        mInternalHandler = newInternalHandler(mThread.getLooper());

        if(null==mCommandProcessor) {
            mCommandProcessor = new CommandProcessor(TAG, -8, mWakeLock);
        }

        // The first bind attempt runs synchronously on the caller's thread; later retries run on
        // PBXProxyThread.
        onReconnectAttempt();
    }

    /**
     * Rebuilds mClients without cleared references and returns strong references to the live
     * clients. mClients is replaced by a new vector, not edited in place, and the strong
     * references keep each client from being collected while it is notified.
     */
    private Vector<SIProxyClient> cleanupAndGetActiveClients () {
        WeakReference<SIProxyClient> r;
        SIProxyClient c;
        Vector<WeakReference<SIProxyClient>> nv = new Vector<WeakReference<SIProxyClient>>();
        Vector<SIProxyClient> rv = new Vector<SIProxyClient>();

        for (Iterator<WeakReference<SIProxyClient>> iter = mClients.iterator();iter.hasNext();) {
            r = (WeakReference<SIProxyClient>)iter.next();
            c = r.get();
            if(null==c) {
                continue;
            }
            rv.add(c);
            nv.add(new WeakReference<SIProxyClient>(c));
        }

        mClients = nv;

        return rv;
    }

    /**
     * Entry point for callers. If the current singleton was made under a different process id, it
     * is destroyed without destroying the command processor, then recreated.
     */
    public static final void ensureBindingStarted() {
        synchronized(sLock) {
            if(sInstance!=null) {
                if(m_PID!=Process.myPid()){
                    MarketLog.e(TAG,"ensureBindingStarted: Instance exists : PID " + m_PID+"->"+Process.myPid());
                    sInstance.destroy(false);
                    sInstance = null;
                }
            }
            m_PID = Process.myPid();
            getInstance();
        }
    }

    /**
     * Clears mBound before unbinding, so repeated calls are no-ops; errors from unbindService are
     * ignored, and mService is cleared in every case.
     */
    private void forceUnbind() {
        try {
            if(mBound) {
                mBound = false;
                getPBXContext().unbindService(mConnection);
            }
        }
        catch (Throwable e) {
        }
        finally {
            mService = null;
        }
    }

    /**
     * The constructor, including its first bind attempt, runs under sLock, and Java's reentrant
     * monitors let it take sLock again.
     */
    public static final PBXProxy getInstance() {

        synchronized(sLock) {
            if (sInstance == null) {
                sInstance = new PBXProxy();
            }
            return(sInstance);
        }
    }

    public static String getRingtonePath() {
        return EasiioApplication.getRingtonePath();
    }

    /**
     * Init developerKey and developerToken.
     */
    public static void initDeveloperKeyAndToken(String developerKey,
                                                String developerToken) {
        EasiioApplication.setDeveloperKeyAndToken(developerKey, developerToken);
    }

    /**
     * Only INT_CMD_RECONNECT is handled; null and other messages are ignored.
     */
    private Handler newInternalHandler(Looper loop) {
        return(new Handler(loop) {
            public void handleMessage(Message msg) {
                if(null==msg) return;
                if(INT_CMD_RECONNECT==msg.what) {onReconnectAttempt();}
            }
        });
    }

    /**
     * Calls the listener first, then, unless shut down or without live clients, queues a command
     * that calls every client on the CommandProcessor's thread. Exceptions from each client and
     * from execute are swallowed, so one failing client does not stop the rest.
     */
    private void notifyOnServiceConnectionStateChange() {

        if(mPBXServiceConnectionStateListener != null) {
            mPBXServiceConnectionStateListener.onServiceConnectionStateChanged(mServiceConnectionState);
        }
        synchronized(sLock) {
            if(SHUTDOWN==mServiceConnectionState) return;
            // This early check avoids queuing a command when no client is alive.
            if(cleanupAndGetActiveClients().isEmpty()) return;
        }

        try {
            mCommandProcessor.execute(new CommandProcessor.Command("onServiceConnectionStateChange", MAX_TIME_FOR_COMMAND_EXECUTION, MAX_TIME_FOR_COMMAND_TOTAL_EXECUTION) {
                public void run() {
                    Vector<SIProxyClient> a;
                    synchronized(sLock) {
                        // The client list is read again at run time, so clients added or removed
                        // after queuing are respected.
                        a = cleanupAndGetActiveClients();
                    }

                    if(a.isEmpty()) return;

                    for(SIProxyClient cc : a) {
                        try {
                            cc.onServiceConnectionStateChange();
                        }
                        catch(Throwable ee) {
                        }
                    }
                }
            });

        }
        catch(Throwable ee) {

        }
    }

    /**
     * Does nothing once shut down or connected, or while a binding is held and its callback is
     * awaited. A null application context destroys the proxy together with its command processor.
     */
    private void onReconnectAttempt() {

        Context ctx;

        synchronized(sLock) {
            if(SHUTDOWN==mServiceConnectionState) return;
            if(CONNECTED==mServiceConnectionState) return;
            if(mBound) return;
        }


        MarketLog.i(TAG,"onRebindAttempt: "+mLastReconnectionsAttempts+"/"+MAX_RE_CONECTIONS_ATTEMPTS+", total:"+mTotalReconnectionsAttempts);

        ctx = getPBXContext();

        if(null==ctx) {
            destroy(true);
            return;
        }

        try {
            synchronized(sLock) {
                // Both counters are bumped before binding, so the first attempt logs 0/15 and then
                // counts as 1.
                mLastReconnectionsAttempts++;
                mTotalReconnectionsAttempts++;
            }

            // A true result only means the bind request was accepted. The service arrives later
            // through onServiceConnected, which sets mBound, and BIND_AUTO_CREATE starts the
            // service if it is not running.
            if(ctx.bindService(new Intent(ctx, PBXService.class), mConnection, Context.BIND_AUTO_CREATE)) {
                MarketLog.i(TAG,"ServicePJSIP was bound successfuly");
                synchronized(sLock) {
                    //!! a successful binding attempt
                    mLastReconnectionsAttempts = 0;
                }
            } else {
                MarketLog.e(TAG,"Failed to bind to SIP service");
                synchronized(sLock) {
                    // Trace: the 7th consecutive failure gives a counter of 7, equal to 15/2, so
                    // the kill request fires; the retry is still scheduled because 7 <= 15.
                    if (RE_CONECTIONS_ATTEMPTS_WHEN_TRY_TO_KILL_SERVICE == mLastReconnectionsAttempts) {
                        EasiioApplication.tryToKillSIPService();
                    }
                    //! if there are attempts left, re-initiate the binding process
                    if(mLastReconnectionsAttempts <= MAX_RE_CONECTIONS_ATTEMPTS) {
                        MarketLog.w(TAG,"Attempt to bind SIP service postponed.");
                        mInternalHandler.removeMessages(INT_CMD_RECONNECT);
                        mInternalHandler.sendMessageDelayed(mInternalHandler.obtainMessage(INT_CMD_RECONNECT), RE_CONECTION_TIMEOUT_IN_MS);
                    } else {
                        //! attempts to bind to service are exceeded
                        MarketLog.e(TAG,"Attemts to bind SIP service exceeded. Terminating...");
                    }
                }
            }
        }
        catch(Throwable ee) {
            // When bindService throws, the error is only logged and no retry is posted.
            MarketLog.e(TAG, "onReconnectAttempt:error:"+ee.toString());
        }


    }

    /**
     * This and the following static helpers only forward to application, dialog or API classes and
     * need no bound service.
     */
    public static void setRingtone(String resPath) {
        MarketLog.w(TAG,"Set ringtone path = " + resPath);
        EasiioApplication.updateRingteonPath(resPath);
    }

    public static void showUpdateAudioModeDialog(Context base) {
        DialogUtils.showAudioModeDialog(base);
    }

    public static void showUpdateEchoTypeDialog(Context base) {
        DialogUtils.showEchoTypeSettingDialog(base);
    }

    public static void updateAudioMode(int audioMode) {
        MarketLog.i(TAG,"updateAudioMode  mode = " + audioMode);
        EasiioApplication.updateAudioMode(audioMode);
    }

    public static void updateEchoType(int echoType) {
        MarketLog.i(TAG,"updateEchoType  type = " + echoType);
        EasiioApplication.updateEchoType(echoType);
    }

    public static void uploadIssueWithLine(Context context, String issue, int audioMode) {
        DevLoginAPI.uploadIssueAsync(context, issue, audioMode);
    }

    /**
     * Throws for null; after shutdown it returns false and adds nothing. Dead references are
     * pruned first, and contains (equals) prevents duplicate entries. getService(SIProxyClient)
     * calls this while already holding sLock.
     */
    public final boolean addClient(SIProxyClient p)
    {

        if(null==p) throw new IllegalArgumentException(TAG +"addClient:null");

        synchronized(sLock) {
            if(SHUTDOWN==mServiceConnectionState) return(false);
            Vector<SIProxyClient> a = cleanupAndGetActiveClients();
            if(!a.contains(p)) mClients.add(new WeakReference<SIProxyClient>(p));
        }

        return(true);
    }

    /**
     * Like most call and media methods below, this logs a warning and does nothing unless
     * getService() returns a connected, bound service.
     */
    public void adjustMicLevel(int level) {
        MarketLog.i(TAG,"adjust mic level, level = " + level);


        if (getService() == null) {
            MarketLog.w(TAG,"adjustMicLevel service is null.");
            return;
        }

        getService().adjustMicLevel(level);
    }

    public void adjustSpeakerLevel(int level) {
        MarketLog.i(TAG,"adjust speaker level, level = " + level);


        if (getService() == null) {
            MarketLog.w(TAG,"adjustSpeakerLevel service is null.");
            return;
        }

        getService().adjustSpeakerLevel(level);
    }

    public void callDtmf(int callId, String digit) {
        MarketLog.i(TAG,"call dtmf, callId = " + callId + ", digit = " + digit);


        if (getService() == null) {
            MarketLog.w(TAG,"callDtmf service is null.");
            return;
        }

        getService().callDtmf(callId, digit);
    }

    /**
     * Marks SHUTDOWN and unbinds under sLock so that callbacks and retries stop, then queues a
     * final notification to live clients. The listener is not called here, and a second call
     * returns at the first check.
     */
    public void destroy(boolean destroyCommandProcessor)
    {

        synchronized(sLock) {
            MarketLog.e(TAG,"destroy()");

            if(SHUTDOWN==mServiceConnectionState) return;

            mServiceConnectionState =  SHUTDOWN;

            // ! try to unbind from the service
            try {
                if(mBound) {
                    mBound = false;
                    getPBXContext().unbindService(mConnection);
                }
            }
            catch(Throwable ee) {
            }
            mLastReconnectionsAttempts = 0;
        }

        if(cleanupAndGetActiveClients().isEmpty()) {
        }
        else {
            mCommandProcessor.execute(new CommandProcessor.Command("SHUTDOWN") {
                @Override
                public void run () {
                    Vector<SIProxyClient> a = cleanupAndGetActiveClients();

                    if(!a.isEmpty()) {
                        for(SIProxyClient cc : a) {
                            try {
                                cc.onServiceConnectionStateChange();
                            }
                            catch(Throwable ee) {
                            }
                        }
                    }

                    // The processor is destroyed from inside its own command, after the clients
                    // are told, and the static field is then cleared.
                    if(destroyCommandProcessor)
                    {
                        mCommandProcessor.destroy(true);
                        mCommandProcessor = null;
                    }
                }
            });
        }

        // Without a connection object this instance can never bind again; onReconnectAttempt
        // returns at its SHUTDOWN check before it would use mConnection.
        mService = null;
        mConnection = null;
    }

    /**
     * Returns -1 when no service is bound, otherwise the service's result.
     */
    public int destroyIncomingVideoSurface() {
        if (getService() == null) {
            MarketLog.w(TAG,"destroyIncomingVideoSurface service is null.");
            return -1;
        }

        return getService().destroyVideoRenderer();
    }

    /**
     * Static on PBXService, so this works without a binding.
     */
    public void destroySendVideoSurface() {
        PBXService.setLocalSurfaceView(null);
    }

    /**
     * Passes null params; when no service is bound the listener is never called.
     */
    public void devLogin(String userId, IResponseListener iResponseListener) {
        MarketLog.i(TAG,"login, account = " + userId );

        if (getService() == null) {
            MarketLog.e(TAG,"login, Service is null.");
            return;
        }

        getService().devLogin(userId, null, iResponseListener);
    }

    public void devLogin(String userId, Map<String, String> params, IResponseListener iResponseListener) {
        MarketLog.i(TAG,"login, account = " + userId );

        if (getService() == null) {
            MarketLog.e(TAG,"login, Service is null.");
            return;
        }

        getService().devLogin(userId, params, iResponseListener);
    }

    /**
     * When no service is bound the call is not answered, and only a warning is logged.
     */
    public void doAnswer(int callId, String justVideo, long hangupSoundIndex, int videoSize) {
        MarketLog.i(TAG, "doAnswer callId = " + callId + ", hasVideo = " + videoSize);


        if (getService() == null) {
            MarketLog.w(TAG,"doAnswer service is null.");
            return;
        }

        getService().answercall(callId, justVideo, hangupSoundIndex, videoSize);
    }

    /**
     * Quitting the looper stops PBXProxyThread when the proxy is collected, which drops any queued
     * reconnect.
     */
    protected void finalize() throws Throwable {

        mThread.quit();

        super.finalize();

    }

    /**
     * Record queries go through RecordAPI and need no bound service.
     */
    public void getAllAudioRecord(Context context, int audioModel, IResponseListener iResponseListener) {
        MarketLog.i(TAG,"getAllAudioRecord recordType = " + audioModel);

        RecordAPI.getAllRecord(context, audioModel, iResponseListener);
    }

    public void getAudioRecordByCallUUID(Context context, int audioModel, String callUUID, IResponseListener iResponseListener) {
        MarketLog.i(TAG,"getAudioRecordByCallUUID recordType = " + audioModel + ", callUUID = " + callUUID);
        RecordAPI.getRecord(context, audioModel, callUUID, iResponseListener);
    }

    public AudioState getAudioState() {


        if (getService() == null) {
            MarketLog.w(TAG,"getAudioState service is null.");
            return null;
        }

        return getService().getAudioState();
    }

    /**
     * Builds one consistent snapshot under a single lock: state, pid, a handle only when
     * CONNECTED, and registration of p unless shut down or null. Unlike getService(), the handle
     * does not depend on mBound.
     */
    public PBXProxy.ServiceRequest getService(SIProxyClient p)
    {
        synchronized(sLock) {
            ServiceRequest request = new ServiceRequest();
            request.serviceState = mServiceConnectionState;
            request.servicePID = mLatestServicePID;

            if(CONNECTED==mServiceConnectionState) {
                request.serviceHandle = mService;
            }

            if(SHUTDOWN!=mServiceConnectionState && null!=p) {
                request.clientAdded = addClient(p);
            }

            return(request);
        }
    }

    /**
     * Only the single current call is consulted; a different callId, no call or no service yields
     * null.
     */
    public String getCallContactByCallId(int callId) {
        String phone = null;

        if (getService() == null) {
            MarketLog.w(TAG,"getCallContactByCallId service is null.");
            return null;
        }

        CallInfo ci = getService().getCurrentCallInfo();
        if (ci == null) {
            return null;
        }

        if (ci.getCallId() == callId) {
            phone = ci.getPartnerContact();
        }

        return phone;
    }

    public String getCurrentCallContact() {

        if (getService() == null) {
            MarketLog.w(TAG,"getCurrentCallContact service is null.");
            return null;
        }

        CallInfo ci = getService().getCurrentCallInfo();
        if (ci == null) {
            return null;
        }

        return ci.getPartnerContact();

    }

    /**
     * Returns -1 both when no service is bound and when there is no current call.
     */
    public int getCurrentCallId() {

        if (getService() == null) {
            MarketLog.w(TAG,"getCurrentCallId service is null.");
            return -1;
        }

        CallInfo ci = getService().getCurrentCallInfo();

        if (ci == null) {
            return -1;
        } else {
            return ci.getCallId();
        }

    }

    public CallInfo getCurrentCallInfo() {
        if (getService() == null) {
            MarketLog.w(TAG,"getCurrentCallInfo service is null.");
            return null;
        }
        CallInfo ci = getService().getCurrentCallInfo();
        if (ci == null) {
            return null;
        } else {
            return ci;
        }
    }

    public String getCurrentCallState() {

        if (getService() == null) {
            MarketLog.w(TAG,"getCurrentCallState service is null.");
            return null;
        }

        CallInfo ci = getService().getCurrentCallInfo();
        if (ci == null) {
            return null;
        } else {
            return ci.getCallState();
        }

    }

    public String getCurrentUserId() {

        return EasiioApplication.getCurrentPBXUserId();
    }

    /**
     * A null result here makes onReconnectAttempt destroy the proxy.
     */
    public Context getPBXContext() {

        return EasiioApplication.getContextEasiio();
    }

    public void getPBXUserInfo(Context context, IResponseListener iResponseListener) {
        MarketLog.i(TAG,"getPBXUserInfo...");

        DevLoginAPI.getUserInfoAsync(context, iResponseListener);
    }

    /**
     * Maps the code to its text through the EasiioSIP.SipCode table.
     */
    public String getPJSIPRegisterStateByCode(int code) {
        return EasiioSIP.SipCode.get(code).msg();
    }

    /**
     * Static on PBXService, so the register state can be read without a binding.
     */
    public int getPJSIPRegisterStateCode() {
        return PBXService.getPJSIPRegisterState();
    }

    public String getPJSIPRegisterStateStr() {
        return PBXService.getPJSIPRegisterStateStr();
    }

    /**
     * Null unless the current call exists and has this callId.
     */
    public String getPostValueByCallId(int callId) {
        if (getService() == null) {
            MarketLog.w(TAG,"getPostValueByCallId service is null.");
            return null;
        }

        CallInfo ci = getService().getCurrentCallInfo();
        if (ci == null || ci.getCallId() != callId) {
            return null;
        } else {
            return ci.getPostValue();
        }
    }

    /**
     * Checks state and binding under sLock, then reads mService after releasing the lock.
     */
    public final PBXService getService()
    {
        synchronized(sLock) {
            if(CONNECTED!=mServiceConnectionState) return(null);
            if(!mBound) return(null);
        }

        return(mService);
    }

    public final int getServiceConnectionState()
    {
        return(mServiceConnectionState);
    }

    /**
     * Any value other than the three named states, SHUTDOWN included, maps to "SHUTDOWN".
     */
    public final String getServiceConnectionStateAsString()
    {
        String rv = null;

        if(CONNECTED==mServiceConnectionState) {
            rv = "CONNECTED";
        }
        else if(RECONNECTING==mServiceConnectionState) {
            rv = "RECONNECTING";
        }
        else if(CONNECTING==mServiceConnectionState) {
            rv = "CONNECTING";
        }
        else {
            rv = "SHUTDOWN";
        }

        return(rv);
    }

    public int getServicePID() {
        return mLatestServicePID;
    }

    public int getTotalNumberOfReconnects()
    {
        return(mTotalReconnectionsAttempts);
    }

    /**
     * 0 means no bound service, not a stream of zero height.
     */
    public int getVideoStreamHeight() {

        if (getService() == null) {
            MarketLog.w(TAG,"getVideoStreamHeight service is null.");
            return 0;
        }

        return getService().getVideoStreamHeight();
    }

    public int getVideoStreamWidth() {
        if (getService() == null) {
            MarketLog.w(TAG,"getVideoStreamWidth service is null.");
            return 0;
        }
        return getService().getVideoStreamWidth();
    }

    public void hangupCall(int callId) {
        MarketLog.i(TAG,"hangup call callId = " + callId );
        if (getService() == null) {
            MarketLog.w(TAG,"hangup call service is null.");
            return;
        }
        getService().hangupCallByCallIdForClient(callId);
    }

    /**
     * Two-phone calls are set up through CallControlAPI on the server, not through the bound
     * service.
     */
    public void hangupCallWithTwoPhone(Context context, String fromPhone, String toPhone, String soundIdx, String postValue, IResponseListener iResponseListener) {
        MarketLog.i(TAG,"hangupCallWithTwoPhone fromPhone = " + fromPhone + ", toPhone = " + toPhone + ", callId = " + soundIdx + ", retryId = " + postValue);
        CallControlAPI.hangupCallWithTwoPSTN(context, fromPhone, toPhone, soundIdx, postValue, iResponseListener);
    }

    /**
     * Posts a message to the service's handler; any exception from that is ignored.
     */
    public void hideVoipVmView() {
        if (getService() == null) {
            MarketLog.w(TAG,"hideVoipVmView service is null.");
            return;
        }
        try {
            getService().getHandler().sendEmptyMessage(PBXService.MSG_HIDE_VOIP_WM);
        } catch (Exception ex) {}
    }

    public void holdCall(int callId) {
        MarketLog.i(TAG,"hold call callId = " + callId );
        if (getService() == null) {
            MarketLog.w(TAG,"holdCall service is null.");
            return;
        }
        getService().holdCall(callId);
    }

    /**
     * SIP account setup is not supported; always returns false.
     */
    public boolean initSetup (String username, String passwd, String domain, String proxy, String realm, String transport, String connectionId) {
        MarketLog.i(TAG,"initSetup" );

        getService();

        MarketLog.e(TAG,"initSetup, Service is null, or not support sip setting");
        return false;
    }

    /**
     * Reads PjCamera's static state; no binding is needed.
     */
    public boolean isInScreenShare() {
        return PjCamera.isInScreenShare();

    }

    /**
     * The local agent status is marked logged out before the SIP stack stops; with no service
     * bound neither happens.
     */
    public void logout() {
        MarketLog.i(TAG,"logout");
        if (getService() == null) {
            MarketLog.e(TAG,"logout, Service is null.");
            return;
        }

        // save agent status locally
        EasiioApplication.updateLoginAgentStatus(EasiioApplication.getCurrentPBXUserId(), EasiioConstants.EASIIO_LOGIN_AGENT_STATUS_LOGOUT);
        getService().stackStop();
    }

    /**
     * Every makeCall overload forwards to the same seven-argument makecall with 0 in the fifth
     * slot; they differ only in caller, callee, avatar bitmap, record flag and postValue, which
     * default to null or false.
     */
    public void makeCall(String phoneNumber) {
        MarketLog.i(TAG,"makeCall, callNumber = " + phoneNumber );

        if (getService() == null) {
            MarketLog.w(TAG,"makeCall service is null.");
            return;
        }

        getService().makecall(phoneNumber, null, null, null, 0, false, null);

    }

    public void makeCall(String phoneNumber, String caller, Bitmap headSculpture, String postValue) {
        MarketLog.i(TAG,"makeCall, callNumber = " + phoneNumber + ", postValue = " + postValue);

        if (getService() == null) {
            MarketLog.w(TAG,"makeCall service is null.");
            return;
        }

        getService().makecall(phoneNumber, caller, null, headSculpture, 0, false, postValue);
    }

    public void makeCall(String phoneNumber, String caller, Bitmap headSculpture, boolean needRecord) {
        MarketLog.i(TAG,"makeCall, callNumber = " + phoneNumber + ", needRecord = " + needRecord);

        if (getService() == null) {
            MarketLog.w(TAG,"makeCall service is null.");
            return;
        }

        getService().makecall(phoneNumber, caller, null, headSculpture, 0, needRecord, null);

    }

    public void makeCall(String phoneNumber, String caller, String callee, String postValue) {
        MarketLog.i(TAG,"makeCall, callNumber = " + phoneNumber + ", postValue = " + postValue);

        if (getService() == null) {
            MarketLog.w(TAG,"makeCall service is null.");
            return;
        }

        getService().makecall(phoneNumber, caller, callee, null, 0, false, postValue);
    }

    public void makeCall(String phoneNumber, String caller, String callee, boolean needRecord) {
        MarketLog.i(TAG,"makeCall, callNumber = " + phoneNumber + ", needRecord = " + needRecord);

        if (getService() == null) {
            MarketLog.w(TAG,"makeCall service is null.");
            return;
        }

        getService().makecall(phoneNumber, caller, callee, null, 0, needRecord, null);

    }

    /**
     * Goes through CallControlAPI, so it works without a bound service.
     */
    public void makeCallWithTwoPhone(Context context, String fromPhone, String toPhone, boolean state, boolean hasVideo, IResponseListener iResponseListener) {
        MarketLog.i(TAG,"makeCallWithTwoPhone fromPhone = " + fromPhone + ", toPhone = " + toPhone + ", needRecord = " + state + ", needShowView = " + hasVideo);
        CallControlAPI.makeCallWithTwoPSTN(context, fromPhone, toPhone, state, hasVideo, iResponseListener);
    }

    public void notifyScreenOrientationChanged(int orientation, int rotation) {

        if (getService() == null) {
            MarketLog.w(TAG,"notifyScreenOrientationChanged service is null.");
            return;
        }

        getService().notifyScreenOrientationChanged(orientation, rotation);
    }

    public void rejectCall(int callId) {
        MarketLog.i(TAG,"reject call callId = " + callId );
        if (getService() == null) {
            MarketLog.w(TAG,"rejectCall service is null.");
            return;
        }

        getService().rejectCall(callId);
    }

    public void rejectReplyCall(String phoneNumber, boolean state, String postValue) {
        MarketLog.i(TAG,"rejectReplyCall isCustom = " + state + ", content = " + postValue);
        if (getService() == null) {
            MarketLog.w(TAG,"rejectReplyCall service is null.");
            return;
        }

        getService().onIncomingCallRejectReply(phoneNumber, state, postValue);
    }

    /**
     * Releases the service's native wake lock, not this proxy's ProxyWakeLock.
     */
    public void releaseWakeLock() {
        if (getService() != null) {
            getService().releaseNativeWakeLock();
        }
    }

    /**
     * Compares by identity (==), whereas addClient checks with contains, which uses equals;
     * cleared references are pruned at the same time.
     */
    public final void removeClient(SIProxyClient p)
    {
        WeakReference<SIProxyClient> r;
        SIProxyClient client;
        Vector<WeakReference<SIProxyClient>> nv;

        if(null==p) return;

        synchronized(sLock) {
            nv = new Vector<WeakReference<SIProxyClient>>();

            for (Iterator<WeakReference<SIProxyClient>> iter = mClients.iterator();iter.hasNext();) {
                r = (WeakReference<SIProxyClient>)iter.next();

                client = r.get();
                if(null==client) continue;

                if(client==p) continue;;

                nv.add(new WeakReference<SIProxyClient>(client));
            }

            mClients = nv;

        }

    }

    public void restartSip() {
        MarketLog.i(TAG,"restartSip");
        if (getService() == null) {
            MarketLog.e(TAG,"restartSip, Service is null.");
            return;
        }

        getService().restartStack(true);
    }

    public void ringStart(String musicResPath) {
        if (getService() == null) {
            MarketLog.w(TAG,"ringStart service is null.");
            return;
        }

        getService().ringStart(musicResPath);
    }

    public void ringStop(String musicResPath) {
        if (getService() == null) {
            MarketLog.w(TAG,"ringStop service is null.");
            return;
        }

        getService().ringStop(musicResPath);
    }

    public void ringtoneStop() {
        if (getService() == null) {
            MarketLog.w(TAG,"ringtoneStop service is null.");
            return;
        }

        getService().RingtoneStop();
    }

    public void seleceGroup(Context context, HashMap<String, String> client, IResponseListener iResponseListener) {
        DevLoginAPI.selectGroupAsync(context, client, iResponseListener);
    }

    public void sendUserData(int callId, int type, int sequence, int contentLength, String content) {
        if (getService() == null) {
            MarketLog.w(TAG,"sendUserData service is null.");
            return;
        }

        getService().sendUserData(callId, type, sequence, contentLength, content);
    }

    public void setCameraRotation(int rotation) {

        if (getService() == null) {
            MarketLog.w(TAG,"setCameraRotation service is null.");
            return;
        }

        getService().setCameraRotation(rotation);
    }

    public int setIncomingVideoSurface(Surface surface) {
        if (getService() == null) {
            MarketLog.w(TAG,"setIncomingVideoSurface service is null.");
            return -1;
        }
        return getService().setVideoRendererSurface(surface);
    }

    public void setMute(boolean disable, int audioMuted) {
        MarketLog.i(TAG,"mute call isMute = " + disable + ", level = " + audioMuted);
        if (getService() == null) {
            MarketLog.w(TAG,"setMute service is null.");
            return;
        }
        getService().muteCall(disable, audioMuted);
    }

    public void setOpenGlRotation(long rotation) {
        if (getService() == null) {
            MarketLog.w(TAG,"setOpenGlRotation service is null.");
            return;
        }
        getService().setOpenGlRotation(rotation);
    }

    public void setOpenGlTranslation(float x, float y, float z) {
        if (getService() == null) {
            MarketLog.w(TAG,"setOpenGlTranslation service is null.");
            return;
        }

        getService().setOpenGlTranslation(x, y, z);
    }

    /**
     * The proxy does not keep this listener, so a call made before the service is connected has no
     * effect.
     */
    public void setPBXEventListener(PBXEventListener pbxEventListener) {
        MarketLog.i(TAG,"setPBXEventListener" );

        if (getService() == null) {
            MarketLog.w(TAG,"setPBXEventListener, Service is null.");
            return;
        }

        getService().setPBXEventListener(pbxEventListener);
    }

    /**
     * Stored locally whatever the connection state, replacing any previous listener.
     */
    public void setPBXServiceStateChangedListener(PBXServiceConnectionStateListener listener) {
        mPBXServiceConnectionStateListener = listener;
    }

    /**
     * Exceptions from the call manager are ignored, so a failure here is silent.
     */
    public void setRecordStartTime(int type, long recordStarttime) {
        if (getService() == null) {
            MarketLog.w(TAG,"setRecordStartTime service is null.");
            return;
        }
        try {
            getService().getCallMng().setRecordStartTime(type, recordStarttime);
        } catch (Exception ex) {}
    }

    public void setRecordingState(int type, boolean isRecording) {
        if (getService() == null) {
            MarketLog.w(TAG,"setRecordingState service is null.");
            return;
        }
        try {
            getService().getCallMng().updateRecordState(type, isRecording);
        } catch (Exception ex) {}
    }

    public void setSendVideoSurface(SurfaceView sendVideoSurface) {
        PBXService.setLocalSurfaceView(sendVideoSurface);
    }

    public void setVoipCallStateChangeListener(VoIPCallStateChangeListener voipCallStateChangeListener) {
        MarketLog.i(TAG,"setVoipCallStateChangeListener" );

        if (getService() == null) {
            MarketLog.w(TAG,"setVoipCallStateChangeListener, Service is null.");
            return;
        }

        getService().initCallStateChangeListener(voipCallStateChangeListener);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an activity.
     */
    public void showDialpad() {
        Intent intentDialpad;
        try {
            intentDialpad = new Intent(getPBXContext(), DialpadActivity.class);
            intentDialpad.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getPBXContext().startActivity(intentDialpad);
        } catch (Exception ex) {
            MarketLog.e(TAG,"showDialpad failed ex : " + ex.getLocalizedMessage().toString() );
        }
    }

    public void showVoipVmView() {
        if (getService() == null) {
            MarketLog.w(TAG,"showVoipVmView service is null.");
            return;
        }
        try {
            getService().getHandler().sendEmptyMessage(PBXService.MSG_SHOW_VOIP_WM);
        } catch (Exception ex) {}
    }

    /**
     * The service starts desktop sharing first, then PjCamera starts capture for the given
     * activity; stopScreenShare reverses both steps.
     */
    public void startScreenShare(final Activity activity) {


        if (getService() == null) {
            MarketLog.w(TAG,"startScreenShare service is null.");
            return;
        }

        getService().startDesktopShare();
        PjCamera.startScreenShare(activity);
    }

    public void startSendKeyFrame(int callId) {
        MarketLog.w(TAG,"startSendKeyFrame callId = " + callId);

        if (getService() == null) {
            MarketLog.w(TAG,"startSendKeyFrame service is null.");
            return;
        }

        getService().startSendKeyFrame(callId);
    }

    public void startSendVideo(int callId) {
        if (getService() == null) {
            MarketLog.w(TAG,"startSendVideo service is null.");
            return;
        }
        getService().startSendVideo(callId);
    }

    public void startSendXmlRequest(int callId, String xml) {
        MarketLog.w(TAG,"startSendXmlRequest callId = " + callId + ", xml = " + xml);
        if (getService() == null) {
            MarketLog.w(TAG,"startSendXmlRequest service is null.");
            return;
        }

        getService().StartSendXMLRequest(callId, xml);
    }

    public void stopScreenShare() {
        if (getService() == null) {
            MarketLog.w(TAG,"stopScreenShare service is null.");
            return;
        }

        getService().stopDesktopShare();
        PjCamera.stopScreenShare();
    }

    public void stopSendVideo(int callId) {
        if (getService() == null) {
            MarketLog.w(TAG,"stopSendVideo service is null.");
            return;
        }
        getService().stopSendVideo(callId);
    }

    public void switchCamera(int isFront, int callId) {
        if (getService() == null) {
            MarketLog.w(TAG,"switchCamera service is null.");
            return;
        }

        getService().switchCamera(isFront, callId);
    }

    public void toggleBlueTooth() {
        MarketLog.i(TAG,"toggleBlueTooth..." );

        if (getService() == null) {
            MarketLog.w(TAG,"toggleBlueTooth service is null.");
            return;
        }
        getService().changeBlueToothRoute();
    }

    public void toggleSpeaker() {
        MarketLog.i(TAG,"toggleSpeaker..." );
        if (getService() == null) {
            MarketLog.w(TAG,"toggleSpeaker service is null.");
            return;
        }
        getService().changeSpeakerRoute();
    }

    public void unholdCall(int callId) {
        MarketLog.i(TAG,"unhold call callId = " + callId );
        if (getService() == null) {
            MarketLog.w(TAG,"unholdCall service is null.");
            return;
        }
        getService().unholdCall(callId);
    }

    /**
     * Updates the call manager, refreshes the notification and fires on_update_call_info if a
     * listener is set. Returns true only if all of this runs without an exception.
     */
    public boolean updateCallNameAndHead(int callId, String name, String postValue, Bitmap bp) {
        if (getService() == null) {
            MarketLog.w(TAG,"updateCallNameAndHead failed, service is null.");
            return false;
        }

        try {
            getService().getCallMng().updateCallNameAndHead(callId, name, postValue, bp);
            getService().updateCallsNotification();
            if (getService().getVoIPCallStateChangeListener() != null) {
                getService().getVoIPCallStateChangeListener().on_update_call_info();
            }
            return true;
        } catch (Exception ex) {
            MarketLog.e(TAG,"updateCallNameAndHead failed, ex : " + ex.getLocalizedMessage().toString());
            return false;
        }
    }

    public void updateCallsNotification() {
        MarketLog.i(TAG,"cancelCallNotification");
        if (getService() == null) {
            MarketLog.w(TAG,"cancelCallNotification service is null.");
            return;
        }
        getService().updateCallsNotification();
    }

    public void updatePBXUserInfo(Context context, HashMap<String, String> client, IResponseListener iResponseListener) {
        MarketLog.i(TAG,"updatePBXUserInfo...");

        DevLoginAPI.updateUserInfoBySelfAsync(context, client, iResponseListener);
    }

    /**
     * Goes straight to PjCamera, so it needs no binding.
     */
    public void updateScreenOrientation(int screenOrientation) {
        PjCamera.setScreenOrientation(screenOrientation);
    }

    public void updateVoipWmView() {
        if (getService() == null) {
            MarketLog.w(TAG,"updateVoipWmView service is null.");
            return;
        }
        try {
            getService().getHandler().sendEmptyMessage(PBXService.MSG_UPDATE_VOIP_WM);
        } catch (Exception ex) {}
    }

    public void videoSupportP2P(int type) {
        if (getService() == null) {
            MarketLog.w(TAG,"videoSupportP2P service is null.");
            return;
        }

        getService().videoSupportP2P(type);
    }

    /**
     * Result of getService(SIProxyClient): serviceHandle is null unless the state was CONNECTED,
     * and clientAdded is false when shut down or when no client was passed.
     */
    public static class ServiceRequest
    {
        public int serviceState;
        public PBXService serviceHandle = null;
        public boolean clientAdded = false;
        public int servicePID = 0;
    }

}
