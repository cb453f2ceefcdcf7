/*
 * Joins a conference either over the data connection or by placing a phone call to an access
 * number, with the passcode dialled after pauses. The two enterConference overloads and
 * enterMyConference choose the route. If the phone is already in a call and a network is
 * available, they hand off to TangConference. Otherwise they record the access number on the
 * current user, store entry values in per-user preferences and call dailAccessNum, which builds a
 * tel: URI through getPSTNUri. Dialog helpers report the cases where entry cannot go ahead, and
 * delayed TimerUtil tasks run follow-up checks.
 */
package com.sellelor.uc.base.access;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.widget.CommonAlertFrom;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.TangConference;
import com.sellelor.uc.biz.settings.UserInfo;

public class EnterConferenceUtil
{
	private static String TAG = EnterConferenceUtil.class.getSimpleName();
	
	/**
	 * Holds the task most recently scheduled by startCutDownRefused; each call to that method
	 * overwrites it.
	 */
	public static Runnable dialNumRunnable;
	
	// 获取接入号
	public static String getAccessNumber(Context context, PartyRule p)
	{
		String accessNumber = "";

		// The result depends only on the device language type: type 1 gives the undashed form and
		// any other value gives the dashed one.
		if (DeviceUtil2.getLanguageType() == 1)
		{
			accessNumber = "01000000000";
		}
		else
		{
			accessNumber = "010-00000000";
		}
		// Side effect: the number is also written to the current user, so getMyAccessNumber
		// updates the user as well.
		UserInfo user = MyApplication.getInstance().getCurrentUser();
		user.accessNumber = accessNumber;
		return accessNumber;
	}

	public static void dailAccessNum(Context context, String accessNumber, String passcode, Conference conf)
	{
		// The passcode and dial timestamp are stored before the URI is built and the call activity
		// is started.
		PreferenceMgr.getUserInstance().setStringConfigValue("enterPwd", passcode);
		LogUtil.d(TAG, "dial access number");
		PreferenceMgr.getUserInstance().setLongConfigValue("lastDialTime", System.currentTimeMillis());

		String pstnUri = getPSTNUri(context, accessNumber, passcode);
		// The lower-cased model is matched exactly; two models get special handling and every
		// other device takes the last branch.
		String mobileModel = android.os.Build.MODEL.toLowerCase();
		LogUtil.i(TAG, "mobileModel=" + mobileModel);
		if (mobileModel.equals("coolpad8809"))
		{
			PromptUtil.showToastMessage(context.getString(R.string.coolpadenternote), context, false);
			// '#' must become %23, or the URI parser treats it as a fragment marker and the
			// trailing # is lost. ACTION_DIAL only opens the dialer with the number filled in, so
			// the user still has to place the call.
			Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse(pstnUri.replace("#", "%23")));
			myIntentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(myIntentDial);

		}
		else if (mobileModel.equals("x909"))
		{
			// Schedules the delayed network check before placing the call; conf is null when this
			// is reached from enterMyConference.
			cutDownReceiveBroadCast(context, conf);
			Intent myIntentDial = new Intent();
			myIntentDial.setAction(Intent.ACTION_CALL);
			myIntentDial.setData(Uri.parse(pstnUri.replace("#", "%23")));
			context.startActivity(myIntentDial);
		}
		else
		{
			Intent myIntentDial = new Intent();
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission to be
			// granted.
			myIntentDial.setAction(Intent.ACTION_CALL);
			myIntentDial.setData(Uri.parse(pstnUri.replace("#", "%23")));
			Uri uri = myIntentDial.getData();
			String strString = String.valueOf(uri);
			context.startActivity(myIntentDial);
		}
	}

	private static void cutDownReceiveBroadCast(final Context context, final Conference conf)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				//检测获取当前网络，
				if (NetworkUtil.isNetworkAvailable(context) && !NetworkUtil.is2GNet(context) && DeviceUtil2.checkApn(context) != 4 && DeviceUtil2.isPhoneUse())
				{
				}
			}
		};

		// Runs ten seconds after scheduling and tests network availability, a non-2G network, an
		// APN type other than 4 and an active phone call.
		TimerUtil.execute(task, 10 * 1000);

	}

	// 拼接拨号URI：接入号 + 停顿 + 密码 + #
	private static String getPSTNUri(Context context, String accessNumber, String passcode)
	{
		// A null or empty access number falls back to the default undashed number.
		if (accessNumber == null || accessNumber.equals(""))
		{
			accessNumber = "01000000000";
		}

		// passcode must be non-null. Passcodes longer than 12 digits are always split into groups
		// of six with ',' pauses, e.g. 1234567890123 -> 123456,789012,3. Passcodes of 7 to 12
		// digits are split once only for certain model prefixes, the first of them also needing a
		// carrier check from DeviceUtil2. Passcodes of 6 or fewer digits stay whole.
		if (passcode.length() > 6)
		{
			if (passcode.length() > 12)
			{
				passcode = passcode.substring(0, 6) + "," + passcode.substring(6, 12) + "," + passcode.substring(12);
			}
			else
			{
				// 部分机型需要分段拨密码
				if ((android.os.Build.MODEL.toLowerCase().startsWith("mi") && DeviceUtil2.isChinaTelecomNet(context)) || android.os.Build.MODEL.toLowerCase().startsWith("nx403a"))
				{
					passcode = passcode.substring(0, 6) + "," + passcode.substring(6);
				}
			}
		}

		// One model takes 'P' as its pause; every other model gets three URL-encoded commas (%2C
		// each), e.g. tel:01000000000%2C%2C%2C123456,789012,3#. dailAccessNum then turns the #
		// into %23.
		if (android.os.Build.MODEL.toLowerCase().equals("coolpad8809"))
		{
			accessNumber += "P" + passcode + "#";
		}
		else
		{
			accessNumber += Uri.encode(",") + Uri.encode(",") + Uri.encode(",") + passcode + "#";
		}

		LogUtil.i(TAG, "pstn uri built");
		return "tel:" + accessNumber;
	}

	/**
	 * 进入会议：通话中且有网络时进入会议室，否则拨接入号入会
	 */
	public static void enterConference(Context context, Conference conference, String activityName)
	{
		String billingCode = null;
		PartyRule partyRule = getDefaultPartyRule();

		UserInfo user = MyApplication.getInstance().getCurrentUser();
		String hostName = conference.hosterName;

		String pwd;
		// The host enters with the host password and anyone else with the conference password;
		// this pwd drives both the same-meeting check and what gets dialled.
		if (conference.isHoster(user.contacterId))
		{
			pwd = conference.hosterPwd;
		}
		else
		{
			pwd = conference.confPwd;
		}

		// Password of the conference TangConference currently holds; an empty string means no
		// conference is in progress.
		String enteredPwd = TangConference.getInstance().getConfPwd();
		PreferenceMgr.getUserInstance().setStringConfigValue("confHostName", hostName);
		LogUtil.d("MM-" + TAG + "-->phoneing", "通话中");

		// During a call, joining must go over data, so a network is required; when no call is
		// active, the access number is dialled instead.
		if (DeviceUtil2.isPhoneUse())
		{
			if (NetworkUtil.isNetworkAvailable(context))
			{
				LogUtil.d("MM-" + TAG + "-->phoneUserAndNetAvailable", "当前处于通话中且有网络");
				// Blocks joining when a different conference is in progress. A matching password
				// or an empty enteredPwd lets the user through to the room.
				if (!pwd.equals(enteredPwd) && !enteredPwd.equals(""))
				{
					LogUtil.d("MM-" + TAG + "-->notSameMeet", "有一场会议正在进行，请先退出再开始本场会议！");
					showNoteDialog(context, context.getResources().getString(R.string.hasmeetingnote), true);
				}
				else
				{
					String accessNumber = getAccessNumber(context, partyRule);

					user.accessNumber = accessNumber;
					PreferenceMgr.getUserInstance().setStringConfigValue("enterPwd", pwd);

					TangConference.getInstance().gotoConfRoom(context);
				}
			}
			else
			{
				showCannotEnterDialog(context);
			}
		}
		else
		{
			if (activityName != null)
			{
				// Scheduled before dialling so that, three seconds later, it can check whether
				// activityName is still in front; skipped when no name is given.
				startCutDownRefused(context, activityName);
			}
			String accessNumber = getAccessNumber(context, partyRule);

			user.accessNumber = accessNumber;
			// billingCode stays null in this method, so enterBillingCode is stored as null on this
			// path.
			PreferenceMgr.getUserInstance().setStringConfigValue("enterBillingCode", billingCode);
			LogUtil.i("MM-" + TAG + "-->enterINfo", "accessNumber=" + accessNumber + "  billingCode=" + billingCode);
			// Caches the conference under a global key before dialling.
			MyApplication.getInstance().pushToCache("global_access_conference", conference);
			dailAccessNum(context, accessNumber, pwd, conference);
		}

	}

	/**
	 * 使用指定接入号进入会议
	 */
	public static void enterConference(Context context, Conference conference, String activityName, String accessNumber)
	{
		// Same flow as the other overload, but the caller's access number is used as given instead
		// of calling getAccessNumber, so user.accessNumber is not reset to the language default.
		String billingCode = null;
		getDefaultPartyRule();

		UserInfo user = MyApplication.getInstance().getCurrentUser();
		String hostName = conference.hosterName;

		String pwd;
		if (conference.isHoster(user.contacterId))
		{
			pwd = conference.hosterPwd;
		}
		else
		{
			pwd = conference.confPwd;
		}

		String enteredPwd = TangConference.getInstance().getConfPwd();
		PreferenceMgr.getUserInstance().setStringConfigValue("confHostName", hostName);

		LogUtil.d(TAG, " phone calling");

		if (DeviceUtil2.isPhoneUse())
		{
			if (NetworkUtil.isNetworkAvailable(context))
			{
				LogUtil.d(TAG, "phoneUserAndNetAvailable");
				if (!pwd.equals(enteredPwd) && !"".equals(enteredPwd))
				{
					LogUtil.d("MM-" + TAG + "-->notSameMeet", "有一场会议正在进行，请先退出再开始本场会议！");
					showNoteDialog(context, context.getResources().getString(R.string.hasmeetingnote), true);
				}
				else
				{
					user.accessNumber = accessNumber;

					PreferenceMgr.getUserInstance().setStringConfigValue("enterPwd", pwd);

					TangConference.getInstance().gotoConfRoom(context);
				}
			}
			else
			{
				showCannotEnterDialog(context);
			}
		}
		else
		{
			if (activityName != null)
			{
				startCutDownRefused(context, activityName);
			}
			user.accessNumber = accessNumber;
			PreferenceMgr.getUserInstance().setStringConfigValue("enterBillingCode", billingCode);
			LogUtil.i(TAG, "accessNumber=" + accessNumber);
			MyApplication.getInstance().pushToCache("global_access_conference", conference);
			dailAccessNum(context, accessNumber, pwd, conference);
		}

	}

	/**
	 * 进入自己的会议，userState 不为 4 时提示无主持权限
	 */
	public static void enterMyConference(Context mcontext, int userState, String activityName)
	{
		// Any userState other than 4 stops here with the no-permission dialog; only 4 continues,
		// and it first schedules the top-activity check.
		if (userState != 4)
		{
			showNoPermissionDialog(mcontext);
			return;
		}
		else
		{
			startCutDownRefused(mcontext, activityName);
		}

		String acessNumber = getMyAccessNumber(mcontext);

		UserInfo user = MyApplication.getInstance().getCurrentUser();
		user.accessNumber = acessNumber;

		LogUtil.d("MM-" + TAG + "-->accessNumber", acessNumber);

		// Marks this entry as coming from the user's own conference for later readers of the
		// frommine preference.
		PreferenceMgr.getUserInstance().setBooleanConfigValue("frommine", true);

		// The host password and billing code come from values already saved in preferences, not
		// from a Conference object.
		String passCode = PreferenceMgr.getUserInstance().getStringConfigValue("userHostPwd");
		String accessCode = PreferenceMgr.getUserInstance().getStringConfigValue("billingCode");

		String userName = PreferenceMgr.getUserInstance().getStringConfigValue("userName");
		PreferenceMgr.getUserInstance().setStringConfigValue("enterBillingCode", accessCode);

		if (!DeviceUtil2.isPhoneUse())
		{

			LogUtil.d(TAG, "phonestatus  noCalling");
			// No conference object exists on this path, so conf is passed as null.
			dailAccessNum(mcontext, acessNumber, passCode, null);

		}
		else
		{

			// enterPwd is set here explicitly because on the other branch only dailAccessNum
			// stores it.
			PreferenceMgr.getUserInstance().setStringConfigValue("enterPwd", passCode);
			LogUtil.d("MM-" + TAG + "-->phoneing", "通话中");

			if (NetworkUtil.isNetworkAvailable(mcontext))
			{
				// Uses joinConfRoom, whereas enterConference uses gotoConfRoom.
				TangConference.getInstance().joinConfRoom(mcontext);
			}
			else
			{
				showCannotEnterDialog(mcontext);
			}

		}

	}

	public static void startCutDownRefused(final Context mcontext, final String activityName)
	{
		// Kept in the public static field, which each call overwrites.
		dialNumRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// After the three-second delay, a toast appears only if the named activity is
				// still on top; otherwise nothing happens.
				boolean isTop = DeviceUtil2.isTopActivity(mcontext, activityName);
				LogUtil.d(TAG, "startCutDownRefused->isHomeActivity %s = %b", activityName, isTop);
				if (isTop)
				{
					PromptUtil.showToastMessage(mcontext.getString(R.string.nodailpermissionnote), mcontext, true);
				}
			}
		};

		TimerUtil.execute(dialNumRunnable, 3 * 1000);

	}

	private static void showCannotEnterDialog(Context mcontext)
	{
		// Shown when a call is active but no network is available; the confirm button only logs.
		CommonAlertFrom alertFrom = new CommonAlertFrom(null, mcontext.getString(R.string.phoneusenonet), null, null, false)
		{

			@Override
			public void onConfirmBtnClick()
			{
				LogUtil.i(TAG, "showCannotEnterDialog->confirm btn clicked");
			}
		};
		IntentUtil.showCommonAlert(mcontext, alertFrom);
	}

	private static void showNoPermissionDialog(Context mcontext)
	{
		CommonAlertFrom alertFrom = new CommonAlertFrom(null, mcontext.getString(R.string.no_host_competence), null, null, true)
		{
			@Override
			public void onConfirmBtnClick()
			{
				LogUtil.d(TAG, "enterMonitor->进入会议监控室");
				// Started from the application context, which is not an activity, so
				// FLAG_ACTIVITY_NEW_TASK is required.
				Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getInstance().startActivity(intent);

			}
		};
		IntentUtil.showCommonAlert(mcontext, alertFrom);
	}

	private static void showNoteDialog(Context context, String messageNote, boolean enterMonitor)
	{

		CommonAlertFrom alertFrom = new CommonAlertFrom(null, messageNote, null, null, false)
		{

			private static final long serialVersionUID = 1197317214967680538L;

			@Override
			public void onConfirmBtnClick()
			{
				LogUtil.d(TAG, "enterMonitor->enter  meetroom");
			}
		};
		IntentUtil.showCommonAlert(context, alertFrom);

	}

	public static String getMyAccessNumber(Context mcontext)
	{
		// Builds a fresh default rule and delegates, so it also updates the current user's
		// accessNumber.
		PartyRule partyRule = getDefaultPartyRule();
		return EnterConferenceUtil.getAccessNumber(mcontext, partyRule);
	}

	public static PartyRule getDefaultPartyRule()
	{
		// Creates a new instance with fixed values on each call, so one caller's changes never
		// reach another caller.
		PartyRule partyRule = new PartyRule();

		partyRule.setId(1);
		partyRule.setPlatform("summit1");
		partyRule.setLimit400(true);
		partyRule.setCallerPay(true);

		return partyRule;
	}

}
