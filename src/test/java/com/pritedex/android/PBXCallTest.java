package com.pritedex.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;

import com.pritedex.android.api.APIConstants;
import com.pritedex.android.call.VoipCallStatusActivity;
import com.pritedex.android.call.VoipInCallActivity;
import com.pritedex.android.sip.service.CallInfo;
import com.pritedex.android.sip.service.EasiioSIP;
import com.pritedex.android.sip.service.PBXProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PBX calling jobs through PBXProxy, as the UC app's biz.call.CallManager drives them: login
 * with the developer key, SIP registration, an outgoing call with speaker, mute, hold, DTMF and
 * hangup, an incoming call answered or rejected, and the developer-key refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PBXCallTest {
    private PBXTestRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new PBXTestRig();
        rig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void loginProvisionsTheAccountAndRegisters() {
        rig.loginAndRegister();
        assertEquals(PBXTestRig.PBX_USER, PBXProxy.getInstance().getCurrentUserId());
        assertEquals(PBXTestRig.PBX_USER + "@pbx.example via sip.pbx.example:5060;transport=TCP",
                pjsua_appJNI.getRegisteredAccount());
        assertEquals(200, PBXProxy.getInstance().getPJSIPRegisterStateCode());
    }

    @Test
    public void outgoingCallIsAnsweredHeldAndHungUp() {
        rig.loginAndRegister();
        PBXProxy.getInstance().makeCall("1001", "Bob", (Bitmap) null, "extra-value");

        Intent screen = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(VoipCallStatusActivity.class.getName(), screen.getComponent().getClassName());
        final int callId = waitForCallId();
        rig.events.await("call " + callId + " confirmed 200");
        PBXTestRig.awaitAnswer();

        PBXProxy.getInstance().toggleSpeaker();
        PBXProxy.getInstance().setMute(true, 8);
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PBXProxy.getInstance().getAudioState().isSpeaker() && PBXProxy.getInstance().getAudioState().isMute();
            }
        });

        PBXProxy.getInstance().holdCall(callId);
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pjsua_appJNI.isHeld(callId);
            }
        });
        PBXProxy.getInstance().unholdCall(callId);
        PBXProxy.getInstance().callDtmf(callId, "12#");
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "12#".equals(pjsua_appJNI.getSentDtmf(callId));
            }
        });
        assertFalse(pjsua_appJNI.isHeld(callId));

        PBXProxy.getInstance().hangupCall(callId);
        rig.events.await("log 1001 1 200");
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pjsua_appJNI.getCallState(callId) == null;
            }
        });
        assertEquals(null, PBXProxy.getInstance().getCurrentCallInfo());
    }

    @Test
    public void incomingCallIsAnsweredAndEndedByTheCaller() {
        rig.loginAndRegister();
        int callId = pjsua_appJNI.remoteIncomingCall("1002", "Alice", "post-value");
        rig.events.await("call " + callId + " incoming 200");
        assertEquals("post-value", PBXProxy.getInstance().getPostValueByCallId(callId));
        assertEquals("1002", PBXProxy.getInstance().getCurrentCallContact());
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(rig.app).peekNextStartedActivity();
                return next != null && VoipInCallActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });

        final NotificationManager nm = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getNotification(EasiioConstants.NOTIFICATION_ID_CALL_UPDATE) != null;
            }
        });
        Notification ringing = shadowOf(nm).getNotification(EasiioConstants.NOTIFICATION_ID_CALL_UPDATE);
        assertEquals(VoipInCallActivity.class.getName(),
                shadowOf(ringing.contentIntent).getSavedIntent().getComponent().getClassName());

        PBXProxy.getInstance().doAnswer(callId, null, 0, 0);
        rig.events.await("call " + callId + " confirmed 200");
        pjsua_appJNI.remoteHangup(callId);
        rig.events.await("log 1002 0 200");
    }

    @Test
    public void rejectedIncomingCallIsLoggedAsRejected() {
        rig.loginAndRegister();
        final int callId = pjsua_appJNI.remoteIncomingCall("1003", null, null);
        rig.events.await("call " + callId + " incoming 200");
        PBXProxy.getInstance().rejectCall(callId);
        rig.events.await("log 1003 3 486");
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pjsua_appJNI.getCallState(callId) == null;
            }
        });
        CallInfo current = PBXProxy.getInstance().getCurrentCallInfo();
        assertTrue(current == null || !current.isAlive());
    }

    @Test
    public void incomingCallOnAnUnconnectedNetworkIsEnded() {
        rig.loginAndRegister();
        ConnectivityManager cm = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        final int callId = pjsua_appJNI.remoteIncomingCall("1008", null, null);
        // the caller's call is ended, not left ringing
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pjsua_appJNI.getCallState(callId) == null;
            }
        });
    }

    @Test
    public void busyCalleeEndsTheCallWithItsCode() {
        rig.loginAndRegister();
        pjsua_appJNI.setRemoteBehaviour(pjsua_appJNI.RemoteBehaviour.BUSY, 0);
        PBXProxy.getInstance().makeCall("1004", "Carol", (Bitmap) null, "extra-value");
        // the callee answers busy at once: the call may have ended before its id is looked at
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (rig.events) {
                    return rig.events.list.toString().matches(".*call \\d+ disconnected 486.*");
                }
            }
        });
        rig.events.await("log 1004 1 486");
    }

    @Test
    public void secondCallDuringACallIsRefusedAsBusy() {
        rig.loginAndRegister();
        PBXProxy.getInstance().makeCall("1001", "Bob", (Bitmap) null, "extra-value");
        int callId = waitForCallId();
        rig.events.await("call " + callId + " confirmed 200");

        final int second = pjsua_appJNI.remoteIncomingCall("1005", null, null);
        rig.events.await("log 1005 2 486");
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pjsua_appJNI.getCallState(second) == null;
            }
        });
        assertEquals(callId, PBXProxy.getInstance().getCurrentCallId());
        assertEquals("confirmed", pjsua_appJNI.getCallState(callId));
    }

    @Test
    public void networkLossStopsTheStackAndItsReturnRegistersAgain() {
        rig.loginAndRegister();
        ConnectivityManager cm = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(down);
        rig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down));
        rig.events.await("register " + EasiioSIP.SipCode.PJSIP_SC_NETWORK_DISCONNECTED_EXTENDED.code());
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !pjsua_appJNI.isRegistered();
            }
        });

        rig.events.list.clear();
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(up);
        rig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, up));
        rig.events.await("register 200");
        assertTrue(pjsua_appJNI.isRegistered());
    }

    @Test
    public void developerKeyIsRequiredAndChecked() {
        assertEquals(APIConstants.LoginResult.LOGIN_FAILED_DEVELOPER_KEY_NULL.code(), rig.login("", PBXTestRig.TOKEN)[0]);
        assertEquals(APIConstants.LoginResult.LOGIN_FAILED_TOKEN_NULL.code(), rig.login(PBXTestRig.KEY, null)[0]);
        assertEquals(APIConstants.LoginResult.LOGIN_FAILED_DEVELOPER_KEY_ERROR.code(), rig.login("forged-key", PBXTestRig.TOKEN)[0]);
        assertFalse(pjsua_appJNI.isRegistered());
    }

    @Test
    public void keyWithoutPermissionCannotCreateTheUser() {
        rig.devUserStatus = 403;
        assertEquals(APIConstants.LoginResult.LOGIN_FAILED_ERROR_DEVELOPER_KEY_NO_PERMISSION.code(),
                rig.login(PBXTestRig.KEY, PBXTestRig.TOKEN)[0]);
        assertFalse(pjsua_appJNI.isRegistered());
    }

    static int waitForCallId() {
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CallInfo info = PBXProxy.getInstance().getCurrentCallInfo();
                return info != null && info.getCallId() >= 0;
            }
        });
        CallInfo info = PBXProxy.getInstance().getCurrentCallInfo();
        assertNotNull(info);
        return info.getCallId();
    }
}
