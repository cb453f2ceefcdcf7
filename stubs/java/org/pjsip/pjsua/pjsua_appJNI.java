/*
 * Stand-in for the PJSIP JNI bindings (libpjsua_app.so), which can't be had. It is a plain,
 * in-process SIP device for the PBX SDK (com.pritedex.android): no SIP is sent. It registers the
 * account that setupuac gives, places, answers, holds and ends calls, and reports the states the
 * SDK expects through PBXService.notifyStart, as the native stack does: "onRegisterStatus" (code),
 * "onCallState" (calling, early, connecting, confirmed, disconnected, with a SIP code) and
 * "onIncomingCall" and "onMessage". The far end of a call is played by this class: by default it rings and
 * answers after a delay; the static "remote" methods below let a test or a demo change that, start
 * incoming calls and send messages.
 */
package org.pjsip.pjsua;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class pjsua_appJNI {

    /** What the far end of an outgoing call does. */
    public enum RemoteBehaviour { ANSWER, BUSY, NO_ANSWER }

    private static final class Call {
        final int id;
        final String remote;
        final boolean incoming;
        final String uuid = UUID.randomUUID().toString();
        String state;
        boolean held;
        final StringBuilder dtmf = new StringBuilder();

        Call(int id, String remote, boolean incoming) {
            this.id = id;
            this.remote = remote;
            this.incoming = incoming;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<Integer, Call> calls = new LinkedHashMap<Integer, Call>();
    /** call id -> the SIP code it ended with */
    private static final Map<Integer, String> endCodes = new LinkedHashMap<Integer, String>();
    private static final List<String> codecs = new ArrayList<String>();
    private static ScheduledExecutorService events;
    private static int nextCallId = 0;
    private static boolean registered = false;
    private static String account;
    private static String realm;
    private static String proxy;
    private static String userAgent;
    private static int echoType;

    private static RemoteBehaviour remoteBehaviour = RemoteBehaviour.ANSWER;
    private static long ringDelayMs = 50;
    private static long answerDelayMs = 1500;
    private static int registerCode = 200;

    // ----- the far end (for tests and demos) -----

    public static void setRemoteBehaviour(RemoteBehaviour behaviour, long answerDelay) {
        synchronized (LOCK) {
            remoteBehaviour = behaviour;
            answerDelayMs = answerDelay;
        }
    }

    /** SIP code the registrar answers with; 200 by default. */
    public static void setRegisterCode(int code) {
        synchronized (LOCK) {
            registerCode = code;
        }
    }

    /** A call from {@code fromNumber} arrives; returns its id, or -1 when not registered. */
    public static int remoteIncomingCall(String fromNumber, String displayName, final String headerValue) {
        final Call call;
        synchronized (LOCK) {
            if (!registered) {
                return -1;
            }
            call = new Call(nextCallId++, fromNumber, true);
            call.state = "incoming";
            calls.put(call.id, call);
        }
        final String party = "\"" + (displayName == null ? fromNumber : displayName) + "\" <sip:" + fromNumber + "@" + realm + ">";
        post(0, new Runnable() {
            @Override
            public void run() {
                notifyStart("onIncomingCall", party, account, String.valueOf(call.id), null, "0", headerValue, null, call.uuid);
            }
        });
        return call.id;
    }

    /** The far end hangs up. */
    public static void remoteHangup(int callId) {
        disconnect(callId, "200", 0);
    }

    /** A SIP MESSAGE from {@code from} arrives (the PBX sends call progress this way). */
    public static boolean remoteMessage(final String from, final String body) {
        synchronized (LOCK) {
            if (!registered) {
                return false;
            }
        }
        post(0, new Runnable() {
            @Override
            public void run() {
                notifyStart("onMessage", "<sip:" + from + "@" + realm + ">", account, null, "text/plain", body, null, null, null);
            }
        });
        return true;
    }

    public static boolean isRegistered() {
        synchronized (LOCK) {
            return registered;
        }
    }

    /** The call's state as last reported, null for an unknown or ended call. */
    public static String getCallState(int callId) {
        synchronized (LOCK) {
            Call call = calls.get(callId);
            return call == null ? null : call.state;
        }
    }

    /** The SIP code an ended call ended with (486 for an incoming call refused here), null while it runs. */
    public static String getEndCode(int callId) {
        synchronized (LOCK) {
            return endCodes.get(callId);
        }
    }

    public static boolean isHeld(int callId) {
        synchronized (LOCK) {
            Call call = calls.get(callId);
            return call != null && call.held;
        }
    }

    public static String getSentDtmf(int callId) {
        synchronized (LOCK) {
            Call call = calls.get(callId);
            return call == null ? null : call.dtmf.toString();
        }
    }

    public static String getRegisteredAccount() {
        synchronized (LOCK) {
            return registered ? account + "@" + realm + " via " + proxy : null;
        }
    }

    // ----- the bindings -----

    public static void keepAliveFunction(int timeout) {
        final int code;
        synchronized (LOCK) {
            if (!registered) {
                return;
            }
            code = registerCode;
        }
        reportRegister(code);
    }

    public static int setuaversion(String ua) {
        userAgent = ua;
        return 0;
    }

    public static int adjustspeakerlevel(int level) {
        return 0;
    }

    public static int adjustmiclevel(int level) {
        return 0;
    }

    /**
     * Arguments as PBXService passes them: phone, password, realm, proxy host, port flag, auth id,
     * transport, proxy port, instance id. Fails (-1) without phone, password or realm.
     */
    public static int setupuac(int trace_sip, String id, String registrar, String proxy, String user, int sdp_port,
                               String username_sip, String password_sip, String stunserver, String turnserver) {
        final int code;
        synchronized (LOCK) {
            if (isEmpty(id) || isEmpty(registrar) || isEmpty(proxy)) {
                registered = false;
                return -1;
            }
            account = id;
            realm = proxy;
            pjsua_appJNI.proxy = (isEmpty(user) ? proxy : user) + ":" + stunserver + ";transport=" + password_sip;
            registered = true;
            code = registerCode;
        }
        reportRegister(code);
        return 0;
    }

    public static int setcodec(String name, int orderIndex) {
        synchronized (LOCK) {
            codecs.add(name + "/" + orderIndex);
        }
        return 0;
    }

    public static int resetcodec() {
        synchronized (LOCK) {
            codecs.clear();
        }
        return 0;
    }

    public static int makecall(String strDest, String buddyName, String phoneNumber, int videoType) {
        return placeCall(strDest);
    }

    public static int makecallwithheader(String header, String destUri, String uri, int accountId, String headerName, String headerValue) {
        return placeCall(header);
    }

    /** code 200 answers; any other code (486 busy, 603 decline...) rejects. */
    public static int answercall(final int callId, final int code, int videoType) {
        synchronized (LOCK) {
            Call call = calls.get(callId);
            if (call == null || !call.incoming || !"incoming".equals(call.state)) {
                return -1;
            }
        }
        if (code != 200) {
            disconnect(callId, String.valueOf(code), 0);
            return 0;
        }
        setState(callId, "connecting", "200", 0);
        setState(callId, "confirmed", "200", 20);
        return 0;
    }

    public static int playfile(String filename) {
        return 0;
    }

    public static int streamfile(int id, String filename) {
        return 0;
    }

    public static int playtone(String tones) {
        return 0;
    }

    public static int destroytoneplayer() {
        return 0;
    }

    public static int reinittoneplayer() {
        return 0;
    }

    public static int hangcall(int id) {
        return disconnect(id, "200", 0);
    }

    public static int hangcallwithheader(int id, int code, String headerName, String headerValue) {
        return disconnect(id, String.valueOf(code), 0);
    }

    public static int sendmessage(String destination, String phoneNumber, String displayName, String messageText) {
        return registered ? 0 : -1;
    }

    public static void setEchoType(int type) {
        echoType = type;
    }

    public static int teardownuac() {
        synchronized (LOCK) {
            registered = false;
            calls.clear();
        }
        return 0;
    }

    public static int hold(int id) {
        return setHeld(id, true);
    }

    public static int unhold(int id) {
        return setHeld(id, false);
    }

    public static int dialdtmf(int id, String dtmf) {
        synchronized (LOCK) {
            Call call = calls.get(id);
            if (call == null || !"confirmed".equals(call.state) || dtmf == null) {
                return -1;
            }
            call.dtmf.append(dtmf);
        }
        return 0;
    }

    public static Object getnotify() {
        return null;
    }

    public static double getLastCallAudioPacketLossRate() {
        return 0.0;
    }

    /** The call leaves this phone (code 200 at our end). */
    public static int transfercall(int id, String destCall, String dest) {
        return disconnect(id, "200", 0);
    }

    public static int sendUserData(int callId, int type, int arg1, int arg2, String data) {
        synchronized (LOCK) {
            return calls.containsKey(callId) ? 0 : -1;
        }
    }

    // ----- the device -----

    private static int placeCall(String dest) {
        final Call call;
        final RemoteBehaviour behaviour;
        final long answerDelay;
        synchronized (LOCK) {
            if (!registered || isEmpty(dest)) {
                return -1;
            }
            call = new Call(nextCallId++, dest, false);
            call.state = "calling";
            calls.put(call.id, call);
            behaviour = remoteBehaviour;
            answerDelay = answerDelayMs;
        }
        setState(call.id, "calling", "0", 0);
        if (behaviour == RemoteBehaviour.BUSY) {
            disconnect(call.id, "486", ringDelayMs);
            return call.id;
        }
        setState(call.id, "early", "180", ringDelayMs);
        if (behaviour == RemoteBehaviour.ANSWER) {
            setState(call.id, "connecting", "200", ringDelayMs + answerDelay);
            setState(call.id, "confirmed", "200", ringDelayMs + answerDelay + 20);
        }
        return call.id;
    }

    private static int setHeld(int id, boolean held) {
        synchronized (LOCK) {
            Call call = calls.get(id);
            if (call == null || !"confirmed".equals(call.state)) {
                return -1;
            }
            call.held = held;
        }
        return 0;
    }

    private static int disconnect(final int callId, final String code, long delay) {
        synchronized (LOCK) {
            if (!calls.containsKey(callId)) {
                return -1;
            }
        }
        post(delay, new Runnable() {
            @Override
            public void run() {
                Call call;
                synchronized (LOCK) {
                    call = calls.remove(callId);
                    if (call != null) {
                        endCodes.put(callId, code);
                    }
                }
                if (call != null) {
                    call.state = "disconnected";
                    notifyStart("onCallState", "disconnected", String.valueOf(callId), code, sipReason(code), null, call.uuid, null, null);
                }
            }
        });
        return 0;
    }

    /** Reports the state unless the call has ended by then. */
    private static void setState(final int callId, final String state, final String code, long delay) {
        post(delay, new Runnable() {
            @Override
            public void run() {
                Call call;
                synchronized (LOCK) {
                    call = calls.get(callId);
                    if (call == null) {
                        return;
                    }
                    call.state = state;
                }
                notifyStart("onCallState", state, String.valueOf(callId), code, sipReason(code), null, call.uuid, null, null);
            }
        });
    }

    private static void reportRegister(final int code) {
        post(0, new Runnable() {
            @Override
            public void run() {
                notifyStart("onRegisterStatus", String.valueOf(code), account, null, null, null, null, null, null);
            }
        });
    }

    private static String sipReason(String code) {
        if ("180".equals(code)) return "Ringing";
        if ("200".equals(code)) return "OK";
        if ("486".equals(code)) return "Busy Here";
        if ("487".equals(code)) return "Request Terminated";
        if ("603".equals(code)) return "Decline";
        return "";
    }

    private static synchronized void post(long delay, Runnable event) {
        if (events == null) {
            events = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "pjsua-events");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        events.schedule(event, delay, TimeUnit.MILLISECONDS);
    }

    /** Calls PBXService.getInstance().notifyStart(...), as the native callback does. */
    private static void notifyStart(String name, String remoteContact, String localContact, String from, String mimeType,
                                    String messageBody, String route, String token, String callInfo) {
        try {
            Class<?> cls = Class.forName("com.pritedex.android.sip.service.PBXService");
            Object service = cls.getMethod("getInstance").invoke(null);
            if (service == null) {
                return;
            }
            Method notify = cls.getMethod("notifyStart", String.class, String.class, String.class, String.class, String.class,
                    String.class, String.class, String.class, String.class);
            notify.invoke(service, name, remoteContact, localContact, from, mimeType, messageBody, route, token, callInfo);
        } catch (Throwable th) {
            System.err.println("pjsua_appJNI stand-in: " + name + " not delivered: " + th);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
