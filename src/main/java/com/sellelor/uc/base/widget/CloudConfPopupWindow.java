/*
 * Shows a bottom popup offering three ways into a conference (network join, dial-out to the user's
 * phone, or a join through the remote-control SDK with a box device) and runs whichever flow is
 * chosen. The caller constructs it, may set room info, dialEnabled and a call-out listener, then
 * calls show(), which also fades in a separate mask view that the dismiss listener hides again.
 * Clicks route through onClick. When the conference has a related discussion, the network and dial
 * paths first query room status on the common thread pool and may ask for and verify a room
 * password before continuing. Dial-out checks availability and falls back to a call-in task when
 * it is unavailable.
 */
package com.sellelor.uc.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.sdk.control.sdk.ConferenceErrorResult;
import com.sellelor.sdk.control.sdk.JoinConferenceInfo;
import com.sellelor.sdk.control.sdk.QSRemoteControlCreator;
import com.sellelor.sdk.control.sdk.QSRemoteControlListener;
import com.sellelor.sdk.control.sdk.QSRemoteControlSDKConstants;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.PopupActionListener;
import com.sellelor.uc.activity.conf.ConfCallInTask;
import com.sellelor.uc.activity.conf.ConfCallOutTask;
import com.sellelor.uc.activity.conf.ConfCalloutJoinActivity;
import com.sellelor.uc.activity.conf.ConfStatusTask;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.AppUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.ConfCallOutResultInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.conf.json.ConferenceManager;

/**
 * Serves as the click listener for its own buttons, so onClick dispatches on the clicked view's
 * id.
 */
public class CloudConfPopupWindow implements View.OnClickListener
{
    private static String TAG = CloudConfPopupWindow.class.getSimpleName();

    private Context context; // The context object.
    /**
     * Layout inflated as the popup content; it must contain every view id looked up in initViews,
     * since each lookup is cast and then used directly.
     */
    private int layoutRes;

    private PopupWindow popupWindow;
    /**
     * Owned by the caller: show makes it visible and fades it in, and the popup's dismiss listener
     * sets it back to GONE.
     */
    private View maskView; // The mask view.
    /**
     * Window anchor for showAtLocation and for the progress and password popups opened from the
     * room checks.
     */
    private View anchorView;
    private LayoutInflater inflater;

    private Button dialButton;
    private Button networkButton;
    private Button boxButton;
    private TextView tipText1;
    private TextView tipText2;
    private TextView cancelText;
    private ImageView waitingImage;
    private TextView chooseJoinText;

    /**
     * Optional; read only by the box join, to pick a device model as the box id.
     */
    private ConferenceRoomInfo roomInfo;
    private Conference conference;
    /**
     * Gates the password prompt in handleRoomCheck, which appears only when the room needs a
     * password and this is true; it stays false unless setDialEnabled is called.
     */
    private boolean dialEnabled;
    private boolean hideBox;
    /**
     * Receives the call-out result only when the call-out task returns error code 14700; may stay
     * null, in which case that result is dropped.
     */
    private CallOutResultListener callOutListener;

    /**
     * Builds and wires the popup at once, so every view exists before show; the final hideBox
     * value comes from the argument.
     */
    public CloudConfPopupWindow(Context context, View rootView, View maskView, int layoutRes, Conference conference, boolean hideBox)
    {
        this.hideBox = false;
        this.context = context;
        this.layoutRes = layoutRes;
        this.maskView = maskView;
        this.anchorView = rootView;
        this.conference = conference;
        this.hideBox = hideBox;

        // initViews must run first because bindListeners uses the buttons it finds.
        initViews();
        bindListeners();
    }

    private void initViews()
    {
        this.inflater = LayoutInflater.from(this.context);
        View menuView = this.inflater.inflate(this.layoutRes, null);
        // Full width with height fitted to the content; show places it at the bottom of the
        // anchor's window.
        this.popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        waitingImage = (ImageView) menuView.findViewById(R.id.join_conf_waiting_img);
        dialButton = (Button) menuView.findViewById(R.id.join_conference_dial_btn);
        networkButton = (Button) menuView.findViewById(R.id.join_conference_network_btn);
        boxButton = (Button) menuView.findViewById(R.id.join_conference_box_btn);
        chooseJoinText = (TextView) menuView.findViewById(R.id.choose_join_text);
        tipText1 = (TextView) menuView.findViewById(R.id.conf_tip_1);
        tipText2 = (TextView) menuView.findViewById(R.id.conf_tip_2);
        cancelText = (TextView) menuView.findViewById(R.id.cancel_text);
        // The box choice is removed when requested or when AppUtil.isGooglePlay() is true;
        // startNetworkJoin later reads this visibility to choose its exit animation.
        if (hideBox || AppUtil.isGooglePlay())
        {
            boxButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners()
    {
        this.dialButton.setOnClickListener(this);
        this.networkButton.setOnClickListener(this);
        this.cancelText.setOnClickListener(this);
        this.boxButton.setOnClickListener(this);
    }

    public void setRoomInfo(ConferenceRoomInfo dataSet)
    {
        this.roomInfo = dataSet;
    }

    public void show()
    {
        // Focusable and outside-touchable with a background drawable set lets an outside touch or
        // the back key close the popup, which then fires the dismiss listener below.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setAnimationStyle(R.style.popupwindow_from_bottom_style);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());

        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                CloudConfPopupWindow.this.maskView.setVisibility(View.GONE);
            }
        });

        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        this.maskView.setVisibility(View.VISIBLE);

        // 蒙版窗口显示动画
        ObjectAnimator oa = ObjectAnimator.ofFloat(maskView, "alpha", 0.0f, 0.3f);
        // The mask's alpha runs from 0 to 0.3 over 2000 ms, so content behind the popup is dimmed
        // gradually rather than at once.
        oa.setDuration(2000);
        oa.start();
    }

    public void dismiss()
    {
        // Does nothing once the owning activity is destroyed, so no window call is made on a dead
        // activity.
        if (ActivityUtil.isActivityDestroyed(context))
        {
            LogUtil.d(TAG, "dismiss -> activity destroyed");
            return;
        }

        if ((popupWindow != null) && popupWindow.isShowing())
        {
            popupWindow.dismiss();
            // Clearing the reference makes later dismiss calls no-ops, and the async callbacks
            // that check popupWindow for null skip their own dismiss.
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cancel_text:
                if (popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                break;
            case R.id.join_conference_network_btn:
            {
                // Discussion-linked conferences need a room status check before joining; all other
                // conferences go straight to the network join.
                if (this.conference.hasRelateDiscussion())
                {
                    checkRoom(R.id.join_conference_network_btn);
                }
                else
                {
                    startNetworkJoin();
                }
            }
            break;
            case R.id.join_conference_dial_btn:
            {
                if (this.conference.hasRelateDiscussion())
                {
                    checkRoom(R.id.join_conference_dial_btn);
                }
                else
                {
                    // Dial-out needs a current user whose config allows it; without a user or
                    // config the click does nothing, and a disallowed config shows a toast
                    // instead.
                    UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
                    if ((userInfo != null) && (userInfo.config != null))
                    {
                        if (userInfo.config.isDialoutEnabled())
                        {
                            dialOut();
                        }
                        else
                        {
                            DialogHelper.showToast(this.context.getString(R.string.uc_can_not_dialout), true);
                        }
                    }
                }
            }
            break;
            case R.id.join_conference_box_btn:
            {
                // The SDK is initialised on every box click with a cache subfolder and the online
                // environment, then given English or Chinese depending on DeviceUtil2.isEnglish.
                QSRemoteControlCreator.getRemoteControlSDK().initSdkEx(MyApplication.getInstance(), DirectoryManager.getCacheDir() + "boxcontrol/", QSRemoteControlSDKConstants.Environment.ENV_ONLINE);
                LogManager.getInstance().init(context.getApplicationContext());

                QSRemoteControlCreator.getRemoteControlSDK().setLanguage(context, DeviceUtil2.isEnglish(context) ? QSRemoteControlSDKConstants.Language.ENGLISH : QSRemoteControlSDKConstants.Language.CHINESE);

                UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
                JoinConferenceInfo conferenceInfo = new JoinConferenceInfo(null, null, null);
                if (userInfo != null)
                {
                    conferenceInfo.setName(userInfo.name);
                }
                if (conference != null)
                {
                    // The host passes hosterPwd and everyone else passes confPwd, decided by
                    // comparing hosterId with the app user id.
                    conferenceInfo.setPcode(conference.hosterId == MyApplication.getInstance().getAppUserId() ? conference.hosterPwd : conference.confPwd);
                }
                QSRemoteControlCreator.getRemoteControlSDK().setUserId(MyApplication.getInstance().getAppUserId());
                // Recurrent or discussion-linked conferences are joined by their conference id,
                // with the SDK's join parameter set to the cluster host.
                if (conference.isRecurrent || conference.hasRelateDiscussion())
                {
                    conferenceInfo.setConferenceId(conference.confId);
                    QSRemoteControlCreator.getRemoteControlSDK().setJoinConferenceParam("uc", Constants.getClusterHost());
                }

                QSRemoteControlListener rcListener = new QSRemoteControlListener()
                {
                    @Override
                    public void onLeave(long leaveReason)
                    {
                        LogUtil.debug(TAG, "QSRemoteControlListener leaveReason: " + leaveReason);
                    }

                    @Override
                    public void onUploadLocalLog(long state)
                    {
                        LogUtil.debug(TAG, "QSRemoteControlListener uploadLocalLog state: " + state);
                    }

                    @Override
                    public void onJoinConferenceWithBoxIdFailed(ConferenceErrorResult result)
                    {
                        if (result == null)
                        {
                            return;
                        }

                        // The failure is first offered to the activity; only if it is not handled
                        // there is its message toasted, and an empty message shows nothing. This
                        // cast requires context to be an Activity.
                        if (!result.handleErrorMessage((Activity) context))
                        {
                            String errMsg = result.getErrorMessage();
                            if (!TextUtils.isEmpty(errMsg))
                            {
                                DialogHelper.showToast(errMsg, false);
                            }
                        }
                    }
                };

                // Removing all listeners before adding this one means repeated clicks leave just
                // one listener registered.
                QSRemoteControlCreator.getRemoteControlSDK().removeAll();
                QSRemoteControlCreator.getRemoteControlSDK().addListener(rcListener);

                String boxId = "";
                // Takes the model of the first device whose rank is 1; for example, devices [rank
                // 2, rank 1 with model X] give boxId X. With no match the id stays empty and the
                // code falls through to a plain joinConference.
                if (roomInfo != null && roomInfo.devices != null)
                {
                    for (int i = 0; i < roomInfo.devices.size(); i++)
                    {
                        ConferenceRoomInfo.DeviceInfoBean bean = roomInfo.devices.get(i);
                        if (bean != null && bean.rank == 1)
                        {
                            boxId = bean.model;
                            break;
                        }
                    }
                }

                if (!StringUtil2.isEmpty(boxId))
                {
                    conferenceInfo.setBoxId(boxId);
                    QSRemoteControlCreator.getRemoteControlSDK().joinConferenceWithBoxId(context, conferenceInfo);

                    return;
                }

                QSRemoteControlCreator.getRemoteControlSDK().joinConference(context, conferenceInfo);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Reads three flags from checkResult and compares each with 1: an invalid room and a locked
     * room each get a confirm-only alert, while a valid unlocked room either prompts for the
     * password or continues with the clicked button's action.
     */
    private void handleRoomCheck(int[] checkResult, int actionBtnId)
    {
        int hasConfPwd = checkResult[0]; // 是否需要会议密码
        int valid = checkResult[1];
        int unlocked = checkResult[2];

        if (valid == 1)
        {
            if (unlocked == 1)
            {
                // Without this combination the action proceeds with no password verification at
                // all.
                if ((hasConfPwd == 1) && this.getDialEnabled())
                {
                    DialogHelper.showEditTextPopup(this.context, this.anchorView, null, new PopupActionListener<String>()
                    {
                        @Override
                        public void onPopupShow(PopupWindow window)
                        {
                            hideKeyboard(window.getContentView());
                            window.dismiss();
                        }

                        @Override
                        public void onPopupItemSelected(PopupWindow window, String inputData)
                        {
                            // An empty entry leaves the prompt open and shows a hint toast; a
                            // non-empty entry closes it, hides the keyboard and verifies the
                            // password asynchronously.
                            if (TextUtils.isEmpty(inputData))
                            {
                                DialogHelper.showToast(CloudConfPopupWindow.this.context.getString(R.string.login_password_iv_hint1), false);
                            }
                            else
                            {
                                hideKeyboard(window.getContentView());
                                window.dismiss();

                                // 校验讨论组的会议密码是否正确。
                                checkRoomPassword(inputData, actionBtnId);
                            }
                        }
                    });
                }
                else
                {
                    // The same dial permission check and network path as a direct click, now that
                    // the room check has passed.
                    if (actionBtnId == R.id.join_conference_dial_btn)
                    {
                        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
                        if ((userInfo != null) && (userInfo.config != null))
                        {
                            if (userInfo.config.isDialoutEnabled())
                            {
                                dialOut();
                            }
                            else
                            {
                                DialogHelper.showToast(this.context.getString(R.string.uc_can_not_dialout), true);
                            }
                        }
                    }
                    else if (actionBtnId == R.id.join_conference_network_btn)
                    {
                        startNetworkJoin();
                    }
                }
            }
            else
            {
                DialogHelper.showCustomAlertMessage(null, this.context.getString(R.string.conf_video_room_check_unpossible), this.context.getString(R.string.setting_base_status_confirm), null, this.context, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, null, false);
            }
        }
        else
        {
            DialogHelper.showCustomAlertMessage(null, this.context.getString(R.string.conf_video_room_check_un_valid), this.context.getString(R.string.setting_base_status_confirm), null, this.context, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }, null, false);
        }
    }

    /**
     * Moves the view by distance dp on Y while fading it from opaque to transparent, both over
     * 1000 ms with linear timing; a positive distance moves it down and a negative one up. The
     * optional listener receives the set's end, which is where callers swap the UI.
     */
    private void animateOut(View view, int distance, AnimatorListenerAdapter l)
    {
        // With a single target value, the animation starts from the view's current translation.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(view, "TranslationY", new float[]{DensityUtil.dpToPx(distance)});
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f});
        AnimatorSet set1 = new AnimatorSet();
        set1.setDuration(1000);
        set1.setInterpolator(new LinearInterpolator());
        set1.play(transAnim).with(alphaAnim);
        set1.start();
        if (l != null)
        {
            set1.addListener(l);
        }
    }

    /**
     * The dial button slides down 50 dp and fades. The end listener is attached to whichever
     * animation covers the network button, and when it fires it replaces the choices with a
     * spinning wait image and a loading tip, then starts the join.
     */
    private void startNetworkJoin()
    {
        animateOut(dialButton, 50, null);

        AnimatorSet set = new AnimatorSet();
        AnimatorListenerAdapter l = new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                // INVISIBLE rather than GONE keeps the buttons' space in the layout while the
                // spinner shows.
                networkButton.setVisibility(View.INVISIBLE);
                dialButton.setVisibility(View.INVISIBLE);
                boxButton.setVisibility(View.INVISIBLE);
                chooseJoinText.setVisibility(View.INVISIBLE);

                Animation anim = AnimationUtil.loadAnimation(context, R.anim.rotate_loading);
                waitingImage.setVisibility(View.VISIBLE);
                waitingImage.startAnimation(anim);

                // With cancel gone, the popup has no button while loading; it closes from the join
                // callback or from an outside touch.
                cancelText.setVisibility(View.GONE);
                tipText1.setText(R.string.cloud_enter_cloudconf_loading_tip);
                tipText1.setVisibility(View.VISIBLE);
                joinCloudConference();
            }
        };
        // With the box button visible, the network button fades in place while the box button
        // slides up 50 dp and fades; otherwise the network button itself slides up 50 dp.
        if (boxButton.getVisibility() == View.VISIBLE)
        {
            ObjectAnimator netAlphaAnim = ObjectAnimator.ofFloat(networkButton, "alpha", new float[]{1.0f, 0.0f});
            ObjectAnimator boxTransAnim = ObjectAnimator.ofFloat(boxButton, "TranslationY", new float[]{DensityUtil.dpToPx(-50)});
            ObjectAnimator boxAlphaAnim = ObjectAnimator.ofFloat(boxButton, "alpha", new float[]{1.0f, 0.0f});

            set.setDuration(1000);
            set.setInterpolator(new LinearInterpolator());
            set.playTogether(netAlphaAnim, boxTransAnim, boxAlphaAnim);
            set.start();
            set.addListener(l);
        }
        else
        {
            animateOut(networkButton, -50, l);
        }
    }

    /**
     * Starts the conference through IntentUtil. The callback closes the popup whether or not the
     * join succeeded, unless the activity is gone or dismiss() already cleared popupWindow;
     * success only adds a log line.
     */
    private void joinCloudConference()
    {
        LogUtil.debug(TAG, "start join the Cloud Conference.");
        IntentUtil.startConference(context, conference, new FinishCallback()
        {
            @Override
            public void onFinish(Object obj)
            {
                onResult((ReturnMessage) obj);
            }

            public void onResult(ReturnMessage rm)
            {
                if ((rm != null) && rm.isSuccess())
                {
                    LogUtil.debug(TAG, "network join conference succ");
                }
                if (!ActivityUtil.isActivityDestroyed(context) && popupWindow != null)
                {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 查询讨论组会议室的状态。
     */
    private void checkRoom(int actionBtnId)
    {
        // Shows a progress popup, queries room status off the main thread on the common pool, then
        // on the main thread hides the progress and passes the flags to handleRoomCheck, or shows
        // a failure toast.
        AsyncTask<Void, Void, ReturnMessage> task = new AsyncTask<Void, Void, ReturnMessage>()
        {
            private PopupWindow progressPopup;

            @Override
            protected void onPreExecute()
            {
                progressPopup = DialogHelper.showProgressPopup(context, anchorView, context.getString(R.string.conf_video_room_checking));
            }

            @Override
            protected ReturnMessage doInBackground(Void... params)
            {
                return queryRoom(params);
            }

            protected ReturnMessage queryRoom(Void... p)
            {
                // Keyed by the conference's discussionId; a successful result's body must be an
                // int[] with at least three entries.
                return ConferenceManager.getInstance().checkRoomStatus(conference.discussionId);
            }

            @Override
            protected void onPostExecute(ReturnMessage result)
            {
                onResult(result);
            }

            protected void onResult(ReturnMessage result)
            {
                if (progressPopup != null && progressPopup.isShowing())
                {
                    progressPopup.dismiss();
                }
                if (result.isSuccess())
                {
                    int[] checkResult = (int[]) result.body;
                    handleRoomCheck(checkResult, actionBtnId);
                }
                else
                {
                    DialogHelper.showToast(context.getString(R.string.conf_video_room_check_fail), false);
                }
            }
        };

        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * 校验讨论组的会议密码是否正确。
     */
    private void checkRoomPassword(String password, int actionBtnId)
    {
        // Same progress and thread-pool pattern as checkRoom, but sends the entered password with
        // the discussion id.
        AsyncTask<Void, Void, ReturnMessage> task = new AsyncTask<Void, Void, ReturnMessage>()
        {
            private PopupWindow progressPopup;

            @Override
            protected void onPreExecute()
            {
                progressPopup = DialogHelper.showProgressPopup(context, anchorView, context.getString(R.string.conf_video_room_checking));
            }

            @Override
            protected ReturnMessage doInBackground(Void... params)
            {
                return queryRoom(params);
            }

            protected ReturnMessage queryRoom(Void... p)
            {
                return ConferenceManager.getInstance().checkRoomStatus(conference.discussionId, password);
            }

            @Override
            protected void onPostExecute(ReturnMessage result)
            {
                onResult(result);
            }

            protected void onResult(ReturnMessage result)
            {
                if (progressPopup != null && progressPopup.isShowing())
                {
                    progressPopup.dismiss();
                }
                if (result.isSuccess())
                {
                    // A successful result carries an Integer body, and only the value 1 counts as
                    // a passed password; any other value shows the wrong-password toast.
                    int passed = ((Integer) result.body).intValue();
                    if (passed == 1)
                    { // 会议密码正确
                        // After a passed password, the dial path checks dial-out permission again,
                        // while the network path calls joinCloudConference directly, without the
                        // exit animation that startNetworkJoin plays.
                        if (actionBtnId == R.id.join_conference_dial_btn)
                        {
                            UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
                            if ((userInfo != null) && (userInfo.config != null))
                            {
                                if (userInfo.config.isDialoutEnabled())
                                {
                                    dialOut();
                                }
                                else
                                {
                                    DialogHelper.showToast(context.getString(R.string.uc_can_not_dialout), true);
                                }
                            }
                        }
                        else if (actionBtnId == R.id.join_conference_network_btn)
                        {
                            joinCloudConference();
                        }
                    }
                    else
                    {
                        DialogHelper.showToast(context.getString(R.string.conf_video_room_check_pwd_err), false);
                    }
                }
                else
                {
                    DialogHelper.showToast(context.getString(R.string.conf_video_room_check_pwd_fail), false);
                }
            }
        };

        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * Runs ConfStatusTask first, and its Boolean body chooses between a call-out and the call-in
     * fallback. When a call-out is possible, the popup is closed and ConfCallOutTask runs with
     * 2001 as its second argument.
     */
    private void dialOut()
    {
        FinishCallback callback = new FinishCallback()
        {
            @Override
            public void onFinish(Object obj)
            {
                onResult((ReturnMessage) obj);
            }

            public void onResult(ReturnMessage rm)
            {
                boolean available = ((Boolean) rm.body).booleanValue();
                if (available)
                {
                    if (popupWindow != null)
                    {
                        popupWindow.dismiss();
                    }
                    new ConfCallOutTask(context, 2001, conference, new FinishCallback()
                    {
                        @Override
                        public void onFinish(Object obj)
                        {
                            onCallOutResult((ReturnMessage) obj);
                        }
                    }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[]{});
                }
                else
                {
                    fallbackToCallIn();
                }
            }

            private void onCallOutResult(ReturnMessage rm)
            {
                ConfCallOutResultInfo result = null;
                // A success opens ConfCalloutJoinActivity with the conference and the call-out
                // result as extras; error code 14700 hands the body to callOutListener instead;
                // any other failure does nothing here.
                if (rm.isSuccess())
                {
                    result = (ConfCallOutResultInfo) rm.body;
                    Intent intent = new Intent();
                    intent.putExtra("extra_conference", conference);
                    intent.putExtra("extra_conf_dial_info", result);
                    intent.setClass(context, ConfCalloutJoinActivity.class);
                    context.startActivity(intent);
                }
                else if (rm.errorCode == 14700)
                {
                    result = (ConfCallOutResultInfo) rm.body;
                    if (callOutListener != null)
                    {
                        callOutListener.dialResult(result);
                    }
                }
            }
        };
        new ConfStatusTask(callback).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * The dial button slides down 40 dp and the network button up 40 dp, both fading. At the end
     * every choice becomes GONE, the spinner and both tips show, and ConfCallInTask starts with
     * false as its third argument.
     */
    private void fallbackToCallIn()
    {
        animateOut(this.dialButton, 40, null);
        animateOut(this.networkButton, -40, new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator a)
            {
                super.onAnimationEnd(a);

                networkButton.setVisibility(View.GONE);
                dialButton.setVisibility(View.GONE);
                boxButton.setVisibility(View.GONE);
                chooseJoinText.setVisibility(View.GONE);

                Animation anim = AnimationUtil.loadAnimation(context, R.anim.rotate_loading);
                waitingImage.setVisibility(View.VISIBLE);
                waitingImage.startAnimation(anim);

                tipText1.setVisibility(View.VISIBLE);
                tipText2.setVisibility(View.VISIBLE);
                tipText2.setText(context.getString(R.string.cloud_join_conference_method2));

                new ConfCallInTask(context, conference, false, new FinishCallback()
                {
                    @Override
                    public void onFinish(Object obj)
                    {
                        onResult((ReturnMessage) obj);
                    }

                    public void onResult(ReturnMessage rm)
                    {
                        // The call-in result always closes the popup; error code 6056 additionally
                        // shows a toast that calling is not allowed.
                        if (popupWindow != null)
                        {
                            popupWindow.dismiss();
                        }
                        if (rm.isSuccess())
                        {
                            LogUtil.debug(TAG, "call in conference succ");
                        }
                        else if ((rm != null) && (rm.errorCode == 6056))
                        {
                            DialogHelper.showToastWithContext(context.getString(R.string.call_out_conf_not_allowed), context, true);
                        }
                    }
                }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
            }
        });
    }

    protected void hideKeyboard(View view)
    {
        // Uses the given view's window token, so the view must still be attached for the keyboard
        // to be hidden.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean getDialEnabled()
    {
        return dialEnabled;
    }

    /**
     * Must be called before a discussion room check for the password prompt to be offered.
     */
    public void setDialEnabled(boolean dialEnabled)
    {
        this.dialEnabled = dialEnabled;
    }

    /**
     * Set this before dialing, because the listener is read only when the call-out result arrives.
     */
    public void setCallOutListener(CallOutResultListener callOutListener)
    {
        this.callOutListener = callOutListener;
    }

    /**
     * Implemented by the owner to handle a call-out that came back with error code 14700,
     * receiving that result body.
     */
    public interface CallOutResultListener
    {
        public void dialResult(ConfCallOutResultInfo result);
    }
}
