/*
 * Places a phone-network call into a conference. callConfByPhone picks the host or participant
 * passcode and requests call permission if it is missing. When DeviceUtil2.isPhoneUse() holds, it
 * may schedule a delayed foreground check, caches the conference and hands off to dialConfNumber;
 * otherwise it only records the access number and passcode, or shows a no-network alert.
 * dialConfNumber saves the passcode and dial time to user prefs, gets a tel: string from
 * buildPstnUri and starts a dial or call intent chosen by device model. Both buildPstnUri and
 * dialConfNumber test Build.MODEL, so per-model rules must be changed in both.
 */
package com.sellelor.uc.biz.conf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.widget.CommonAlertFrom;
import com.sellelor.uc.biz.settings.UserInfo;

public class ConferenceDialer
{
    private static String TAG = "ConferenceDialer";

    public static void dialConfNumber(Context context, String enterPhoneNum, String passCode,
                                      Conference conference)
    {
        // These prefs writes happen before any intent is started, so the passcode and lastDialTime
        // (epoch milliseconds) are stored even if startActivity then throws.
        PrefsManager.getUserInstance().putString("enterPwd", passCode);
        LogUtil.v(TAG, "passcode=***");
        PrefsManager.getUserInstance().putLong("lastDialTime",
                                               System.currentTimeMillis());
        // buildPstnUri calls passCode.length(), so passCode must be non-null.
        String pstnNumber = buildPstnUri(context, enterPhoneNum, passCode);
        String mobileModel = Build.MODEL.toLowerCase();
        LogUtil.i(TAG, "mobileModel=" + mobileModel);
        // Only this model gets ACTION_DIAL, which opens the dialer with the number filled in
        // instead of placing the call, plus a toast; buildPstnUri also gives it a P separator
        // instead of encoded commas.
        if (mobileModel.equals("coolpad8809"))
        {
            DialogHelper.showToastWithContext(context.getString(R.string.coolpadenternote), context,
                                              false);
            // The literal # is percent-encoded as %23 because Uri.parse would otherwise read it as
            // the start of a fragment and drop it from the dialed number.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(pstnNumber.replace("#", "%23")));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        else if (mobileModel.equals("x909"))
        {
            Intent intent = new Intent();
            // ACTION_CALL places the call at once and needs the CALL_PHONE permission, which
            // callConfByPhone checks first; no NEW_TASK flag is set in these branches, so the
            // context should be an Activity.
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse(pstnNumber.replace("#", "%23")));
            context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse(pstnNumber.replace("#", "%23")));
            String.valueOf(intent.getData());
            context.startActivity(intent);
        }
    }

    /**
     * Builds number, separator, passCode and a closing #, prefixed with tel:. A null or empty
     * enterPhoneNum falls back to the fixed default number. Example on a generic model: number 123
     * and an 8-character passCode 12345678 (not split) give tel:123%2C%2C%2C12345678#, since
     * Uri.encode turns each comma into %2C.
     */
    private static String buildPstnUri(Context context, String enterPhoneNum, String passCode)
    {
        String tempEnterNum = "";
        if (enterPhoneNum != null && !enterPhoneNum.equals(tempEnterNum))
        {
            tempEnterNum = enterPhoneNum;
        }
        else
        {
            tempEnterNum = "01055550100";
        }
        // 拔号等待针对6位之后的进行处理，添加相应的符号
        if (passCode.length() > 6)
        {
            // Over 12 characters the passcode is split after the 6th and 12th, so 1234567890123
            // becomes 123456,789012,3; from 7 to 12 characters it is split after the 6th only on
            // the listed models.
            if (passCode.length() > 12)
            {
                passCode = passCode.substring(0, 6) + "," + passCode.substring(6, 12) + ","
                           + passCode.substring(12);
            }
            else if ((Build.MODEL.toLowerCase().startsWith("mi") && DeviceUtil2.needsDialPause(context))
                     || Build.MODEL.toLowerCase().startsWith("nx403a"))
            {
                passCode = passCode.substring(0, 6) + "," + passCode.substring(6);
            }
        }
        if (Build.MODEL.toLowerCase().equals("coolpad8809"))
        {
            tempEnterNum = tempEnterNum + "P" + passCode + "#";
        }
        else
        {
            // The three leading commas are encoded here, while commas inserted into passCode above
            // stay literal.
            tempEnterNum = tempEnterNum + Uri.encode(",") + Uri.encode(",") + Uri.encode(",")
                           + passCode + "#";
        }
        String newEnterNumber = "tel:" + tempEnterNum;
        return newEnterNumber;
    }


    /**
     * 通过手机号入会
     */
    public static void callConfByPhone(Context context, Conference conference,
                                       final String activityName, String enterNumber)
    {
        UserInfo currentInfo = MyApplication.getInstance().getCurrentUser();
        String confHostName = conference.hosterName;
        // The host password is chosen when the current user hosts this conference, otherwise the
        // participant password.
        String passCode = conference.isHoster(currentInfo.contacterId) ? conference.hosterPwd
                          : conference.confPwd;
        PrefsManager.getUserInstance().putString("confHostName", confHostName);
        LogUtil.v(TAG, " phone calling pwd=***");
        // Without the permission it only requests it with request code 5 and returns, so nothing
        // is dialed until this method is called again.
        if (!PermissionUtil.hasCallPhonePermission())
        {
            PermissionUtil.requestPermission(5);
            return;
        }
        if (DeviceUtil2.isPhoneUse())
        {
            if (activityName != null)
            {
                scheduleDialCheck(context, activityName);
            }

            currentInfo.accessNumber = enterNumber;
            String phoneUserEntPwd = null;
            PrefsManager.getUserInstance()
            .putString("enterBillingCode", phoneUserEntPwd);
            LogUtil.i(TAG, "accessNumber=" + enterNumber);
            // The conference is cached under global_access_conference before dialing starts.
            MyApplication.getInstance().pushToCache("global_access_conference", conference);
            dialConfNumber(context, enterNumber, passCode, conference);
            return;
        }
        else
        {
            // On this path nothing is dialed: with no network an alert is shown, otherwise only
            // the access number and passcode are recorded.
            if (!NetworkUtil.isNetworkAvailable(context))
            {
                showCannotEnterDialog(context);
                return;
            }
            LogUtil.v(TAG, "phoneUserAndNetAvailablepassCode=***   enteredPwd=");
            passCode.equals("");
            currentInfo.accessNumber = enterNumber;
            PrefsManager.getUserInstance().putString("enterPwd", passCode);
        }
    }

    /**
     * Public, static and replaced on every scheduleDialCheck call, so it holds only the latest
     * runnable; runnables posted earlier still run.
     */
    public static Runnable pendingDialCheck;

    public static void scheduleDialCheck(final Context context, final String activityName)
    {

        // Three seconds after scheduling, shows the no-dial-permission toast only if activityName
        // is still the top activity according to DeviceUtil2.isTopActivity.
        pendingDialCheck = new Runnable()
        {
            @Override
            public void run()
            {
                boolean isTop = DeviceUtil2.isTopActivity(context, activityName);
                LogUtil.v(TAG, "startCutDownRefused->isHomeActivity %s = %b", activityName, isTop);
                if (isTop)
                {
                    DialogHelper
                    .showToastWithContext(context.getString(R.string.nodailpermissionnote),
                                          context, true);
                }
            }
        };
        ThreadUtil.postDelayed(pendingDialCheck, 3000);
    }

    private static void showCannotEnterDialog(Context context)
    {
        CommonAlertFrom fromWiget = new CommonAlertFrom(null,
                context.getString(R.string.phoneusenonet), null, null, false)
        {
            @Override
            public void onConfirm()
            {
                LogUtil.i(TAG, "showCannotEnterDialog->confirm btn clicked");
            }
        };
        IntentUtil.showCommonAlert(context, fromWiget);
    }

    /**
     * Shows msg in a common alert with no title; confirming only logs.
     */
    private static void showEnterMonitorDialog(Context context, String msg, boolean isHost)
    {
        String monitoMsg = null;
        CommonAlertFrom fromWiget = new CommonAlertFrom(null, msg, null, monitoMsg, false)
        {
            private static final long serialVersionUID = 1197317214967680538L;

            @Override
            public void onConfirm()
            {
                LogUtil.v(TAG, "enterMonitor->enter  meetroom");
            }
        };
        IntentUtil.showCommonAlert(context, fromWiget);
    }
}
