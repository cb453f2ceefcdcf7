/*
 * Singleton telephony listener that watches call-state changes and opens the conference room
 * through TangConference when the phone goes off-hook under suitable network conditions.
 * registerListener subscribes it to call-state events from the system TelephonyManager, and
 * unegisterListener drops that subscription. TangConference's isRoomPhone flag is the state shared
 * with other code. It is checked on off-hook and reset to false right after gotoConfRoom, so a
 * later off-hook does nothing until the flag is set again.
 */
package com.sellelor.uc.biz.conf;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.NetworkUtil;

public class GSMPhoneListener extends PhoneStateListener
{
    private String TAG = getClass().getSimpleName();

    /**
     * Built eagerly when the class is first loaded.
     */
    private static final GSMPhoneListener instence = new GSMPhoneListener();

    private GSMPhoneListener()
    {

    }

    /**
     * When true, onCallStateChanged returns before logging or acting; registerListener resets it
     * to false.
     */
    private boolean unRegisterListener = false;

    /**
     * Runs during construction, so MyApplication.getInstance() must already return the application
     * when this class is first touched.
     */
    private TelephonyManager mTelManager =
            (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

    public void registerListener()
    {
        unRegisterListener = false;
        // Passing this with LISTEN_CALL_STATE makes the system deliver call-state changes to
        // onCallStateChanged.
        mTelManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void unegisterListener()
    {
        // LISTEN_NONE removes every subscription for this listener and leaves the
        // unRegisterListener flag unchanged.
        mTelManager.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    public static GSMPhoneListener getInstance()
    {
        return instence;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        super.onCallStateChanged(state, incomingNumber);
        if (unRegisterListener)
        {
            return;
        }
        LogUtil.i(TAG, "state = " + state + ", incomingNumber = " + incomingNumber);
        switch (state)
        {
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtil.i(TAG, "CALL_STATE_IDLE");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtil.i(TAG, "CALL_STATE_OFFHOOK");
                // Acts only on off-hook. All checks must hold: a network is available, it is not
                // 2G, checkApn does not return 4, DeviceUtil2.isPhoneUse() is true and isRoomPhone
                // is set.
                if (NetworkUtil.isNetworkAvailable(MyApplication.getInstance())
                        && !NetworkUtil.is2GNet(MyApplication.getInstance())
                        && DeviceUtil2.checkApn(MyApplication.getInstance()) != 4)
                {
                    if (DeviceUtil2.isPhoneUse())
                    {
                        if (TangConference.getInstance().isRoomPhone)
                        {
                            TangConference.getInstance().gotoConfRoom(MyApplication.getInstance());
                            // Clearing the flag right after entering means the next off-hook does
                            // not open the room again unless the flag is set anew.
                            TangConference.getInstance().isRoomPhone = false;
                        }

                    }
                }
                break;
            // Ringing, like idle, is only logged, and any other state falls to default and is
            // ignored.
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtil.i(TAG, "CALL_STATE_RINGING");
                break;
            default:
                break;
        }
    }
}
