/*
 * Shows an incoming VoIP call and lets the user answer, answer with video, reject, or reject with
 * a canned reply. onCreate checks the CallInfo from the intent, registers receivers for
 * phone-state and screen-off broadcasts, builds the reply popup and the views, and registers the
 * activity with PBXProxy for call events. Clicks, receivers and PBXProxy callbacks only post
 * integer codes to CallHandler, which runs the real work in queue order on the main thread. The
 * processed flag is shared by the click listeners and updateButtonStates, so that once an action
 * starts the controls are disabled and dimmed. Answering launches VoipCallStatusActivity and
 * finishes at once, while rejecting closes the screen through a code 1 posted 500 ms later.
 * onDestroy stops the ringtone, unregisters the receivers, releases the wake lock and clears the
 * window flags.
 */
package com.pritedex.android.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.FindRes;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.media.AudioState;
import com.pritedex.android.message.EasiioMessage;
import com.pritedex.android.sip.service.CallInfo;
import com.pritedex.android.sip.service.PBXProxy;
import com.pritedex.android.sip.service.VoIPCallStateChangeListener;
import com.pritedex.android.user.UserInfoUtils;
import com.pritedex.android.utils.BitmapUtils;
import com.pritedex.android.utils.EasiioAnimation;
import com.pritedex.android.utils.LoadImageRunnable;
import com.pritedex.android.utils.widgets.WaveImageView;

public class VoipInCallActivity extends Activity implements VoIPCallStateChangeListener {
    /**
     * Resolves layout, id, array and drawable resources by name; it is set in onCreate before
     * initReplyPopup and initViews, which both depend on it.
     */
    private FindRes findRes;

    /**
     * Created with the activity, so receivers and PBXProxy callbacks can post codes to it from the
     * start of onCreate.
     */
    private final CallHandler callHandler = new CallHandler();

    private TelephonyManager telephonyManager = null;
    private PhoneStateReceiver phoneStateReceiver = null;
    private BroadcastReceiver screenOffReceiver = null;
    private TextView nameTextView;
    private TextView numberTextView;// number of call
    private ImageView photoImageView;
    private ImageButton answerButton;
    private ImageButton rejectButton;
    private ImageButton answerVideoButton;
    private WaveImageView waveImageView;
    private CallInfo callInfo;
    private PopupWindow replyPopup;
    private View chatButtonLayout;

    private String currentUserId;
    /**
     * False while the telephony call state is off-hook; it only decides the answer button's
     * enabled state while processed is still false.
     */
    boolean answerEnabled = true;
    /**
     * Handles only code 1004, which LoadImageRunnable is given when refreshContactInfo starts a
     * photo load. msg.obj is cast to Bitmap; a null result leaves the current image, and a failed
     * cast is caught and printed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1004:// 头像加载完成
                    try {
                        Bitmap photo = (Bitmap) msg.obj;
                        if (photo != null) {
                            photo = BitmapUtils.toRoundBitmap(photo);
                            photoImageView.setImageBitmap(photo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    protected synchronized boolean isAnwserEnabled() {
        return answerEnabled;
    }

    protected synchronized void setAnwserEnabled(boolean enabled) {
        answerEnabled = enabled;
    }

    // 当电话状态发生改变所需要执行的操作
    private class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (telephonyManager != null) {
                // Example: when a regular phone call is picked up, the state becomes off-hook, so
                // answering is disabled; code 6 then applies this to the button on the handler.
                setAnwserEnabled(TelephonyManager.CALL_STATE_OFFHOOK != telephonyManager.getCallState());
                sendMessage(6);//刷新按钮状态
            }
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered for screen-off only, but the action is still checked
            // before posting code 5.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                sendMessage(5);// 停止振铃
            }
        }
    }

    /**
     * Maps codes to work: 1 closes, 3 rejects, 4 answers, 5 stops ringing, 6 refreshes buttons, 7
     * refreshes contact info, 8 answers with video, and 9 starts the wave animation.
     */
    private final class CallHandler extends Handler {

        public CallHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // This also drops the later of the two close codes that a reply queues, because the
            // first one has already finished the activity.
            if (isFinishing())// 如果界面已经finish 则不再处理任何消息
                return;

            if (msg.what == 1) {
                MarketLog.w(LOGTAG, "Activity is finished");
                stopRingtone();
                // inCallReleaseWakeLock itself calls finish(), so the screen finishes even if the lines
                // below are skipped.
                inCallReleaseWakeLock();
                VoipInCallActivity.this.finish();
            } else if (msg.what == 6) {
                updateButtonStates();
            } else if (msg.what == 5) {// 停止振铃
                stopRingtone();
            } else if (msg.what == 3) {
                inCallReject();
            } else if (msg.what == 4) {
                inCallAnswer();
            } else if (msg.what == 8) {
                inCallAnswerVideo();
            } else if (msg.what == 7) {
                refreshCurrentCall();
            } else if (msg.what == 9) {
                // Code 9 is posted 500 ms after initViews, so the animation starts after the
                // layout is shown.
                if (null != waveImageView) {
                    waveImageView.start();
                }
            }
        }
    }

    /**
     * 停止当前振铃
     *
     */
    private void stopRingtone() {
        // Failures are ignored, since this runs from several places: closing, screen-off and
        // onDestroy.
        try {
            // 停止振铃
            PBXProxy.getInstance().ringtoneStop();
        } catch (Exception e) {
        }
    }

    /**
     * for reject call
     */
    private void inCallReject() {
        // A null callInfo skips the reject, but the close is still scheduled, so the screen always
        // goes away 500 ms later.
        try {
            if (null != callInfo) {
                PBXProxy.getInstance().rejectCall(callInfo.getCallId());
            }
        } catch (Exception ex) {
            MarketLog.e(LOGTAG, "inCallRejectCall failed: " + ex.toString());
        }
        sendDelayedMessage(1, 500L);
    }

    /**
     * for answer call
     */
    private void inCallAnswer() {
        // The status screen is launched before doAnswer; startCallStatusActivity returns without
        // launching anything when callInfo is null.
        startCallStatusActivity(0);
        try {
            if (null != callInfo) {
                String contact = null;
                if (nameTextView != null) {
                    // Passes whatever the name view shows, which is the partner contact when no
                    // partner name was known.
                    contact = nameTextView.getText().toString();
                }
                PBXProxy.getInstance().doAnswer(callInfo.getCallId(), contact, 0L, 0);
            }
        } catch (Exception ex) {
            MarketLog.e(LOGTAG, "inCallAnswer failed: " + ex.toString());
        }
        // Finishes directly rather than through code 1; the ringtone is then stopped by onDestroy.
        finish();
    }

    /**
     * for answer video call
     */
    private void inCallAnswerVideo() {
        startCallStatusActivity(1);
        try {
            if (null != callInfo) {
                String contact = null;
                if (nameTextView != null) {
                    contact = nameTextView.getText().toString();
                }
                // Differs from the voice path only in the 500L argument and the trailing 1, which
                // matches the hasVideo value given to startCallStatusActivity.
                PBXProxy.getInstance().doAnswer(callInfo.getCallId(), contact, 500L, 1);
            }
        } catch (Exception ex) {
            MarketLog.e(LOGTAG, "inCallAnswer failed: " + ex.toString());
        }
        finish();
    }

    /**
     * Runs from code 1 and from onDestroy; either way it ends by calling finish.
     */
    private void inCallReleaseWakeLock() {
        MarketLog.w(LOGTAG, "inCallReleaseWakeLock");
        try {
            PBXProxy.getInstance().releaseWakeLock();
        } catch (Exception ex) {
            MarketLog.e(LOGTAG, "inCallReleaseWakeLock failed: " + ex.toString());
        }
        finish();
    }

    private final static String LOGTAG = "[PRITEDEX]VoipInCallActivity";

    /**
     * Set by every answer, reject, reply and hang-up path, and never cleared in this class, so the
     * screen cannot return to the undecided state.
     */
    protected boolean isProcessed() {
        return processed;
    }

    protected void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * Codes reach this method only through callHandler, after onCreate has returned, so the views
     * found in initViews are already set. Once processed, it disables every control, stops and
     * hides the wave, and dims the photo and texts to half opacity; otherwise only the answer
     * button follows answerEnabled.
     */
    private void updateButtonStates() {
        if (isProcessed()) {
            if (answerButton != null) {
                answerButton.setEnabled(false);
            }
            if (rejectButton != null) {
                rejectButton.setEnabled(false);
            }
            if (answerVideoButton != null) {
                answerVideoButton.setEnabled(false);
            }
            if (chatButtonLayout != null) {
                chatButtonLayout.setEnabled(false);
            }
            if (null != waveImageView) {
                waveImageView.stop();
                waveImageView.setVisibility(View.GONE);
                photoImageView.clearAnimation();
            }
            numberTextView.setAlpha(0.5f);
            nameTextView.setAlpha(0.5f);
            photoImageView.setAlpha(0.5f);
        } else {
            if (answerButton != null) {
                answerButton.setEnabled(isAnwserEnabled());
            }
        }
    }

    boolean processed = false;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MarketLog.i(LOGTAG, "onCreate(): Started");

        // A saved state means the system recreated the screen, so it finishes rather than show a
        // call that may already be over.
        if (null != savedInstanceState) {
            // Activity re-started; forbid
            MarketLog.w(LOGTAG, "onCreate(): Activity re-creation forbidden; FINISH");
            finish();
            return;
        }

        currentUserId = EasiioApplication.getCurrentPBXUserId();
        findRes = FindRes.getInstance(this);
        // Registered before any check, so on_notify_call_state, on_update_call_info and
        // on_hangup_reason reach this activity.
        PBXProxy.getInstance().setVoipCallStateChangeListener(this);

        callInfo = getIntent().getParcelableExtra("com.pritedex.android.extra.EXTRA_VOIP_INCOMING_CALL_INFO");
        if (null == callInfo) {
            MarketLog.e(LOGTAG, "onCreate(): Invalid CallInfo; FINISH");
            finish();
            return;
        }
        // Finishes only when the call is neither incoming nor alive; for example, an outgoing call
        // that is still alive passes.
        if (!callInfo.isIncoming() && !callInfo.isAlive()) {// 只有当电话为呼入或者存活状态时 才允许执行以下操作
            MarketLog.e(LOGTAG, "onCreate(): Invalid call state");
            finish();
            return;
        }

        // 已接通或已断开的呼叫不再显示来电界面
        if (TextUtils.equals(callInfo.getCallState(), "confirmed")
                || TextUtils.equals(callInfo.getCallState(), "disconnected")) {
            MarketLog.e(LOGTAG, "onCreate(): Invalid call state " + callInfo.getCallState());
            finish();
            return;
        }

        // Without a TelephonyManager, answering stays enabled by default and no phone-state
        // receiver is registered.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (telephonyManager != null) {
            setAnwserEnabled(TelephonyManager.CALL_STATE_OFFHOOK != telephonyManager.getCallState());//接听按钮
            // register for call-state change;
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneStateReceiver, filter);
        }

        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);

		// Must run before setContentView, which initViews calls; the platform rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        initReplyPopup();//预定好回复内容 并填充pop
        initViews();

        // These flags let the call show over the lock screen and keep the display on; onDestroy
        // clears them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Builds the popup that the chat button opens. Every list row except the last sends its own
     * text as the reply; the last row calls rejectWithReply with true and no text.
     */
    private void initReplyPopup() {
        View viewContent = LayoutInflater.from(VoipInCallActivity.this).inflate(findRes.layout("easiio_popup_of_incoming_reply"), null);//xml定义的Popupwindow界面
        ListView listView = (ListView) viewContent.findViewById(findRes.id("incoming_reply_listview"));
        viewContent.findViewById(findRes.id("incoming_reply_cancel_view")).setOnClickListener(new View.OnClickListener() {//点击取消关闭pop
            @Override
            public void onClick(View v) {
                replyPopup.dismiss();
            }
        });
        final String[] replyItems = getResources().getStringArray(findRes.array("easiio_incoming_reply_content_array"));
        final ReplyListAdapter adapter = new ReplyListAdapter(replyItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//回复选项点击处理事件
                // The codes posted here run only after this listener returns, so rejectWithReply's
                // PBXProxy call happens first, then the button refresh, and then inCallReject.
                setProcessed(true);// 都先保证接听按钮不可用
                sendMessage(6);
                sendMessage(3);//回复要走挂机流程
                replyPopup.dismiss();
                try {
                    // Example: with four items, position 3 takes the first branch and positions 0
                    // to 2 send replyItems[position].
                    if (position == adapter.getCount() - 1) {//最后一项单独处理，其他项回复选中的内容
                        rejectWithReply(true, null);
                    } else {
                        String replyContent = replyItems[position];
                        rejectWithReply(false, replyContent);
                    }
                } catch (Exception e) {
                    MarketLog.e(LOGTAG, "Reply listview onItemClick failed, ex : " + e.getLocalizedMessage().toString());
                }
            }
        });
        replyPopup = new PopupWindow(viewContent,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // A background is set along with outside touch, which older platform versions need before
        // a tap outside will dismiss the popup.
        replyPopup.setBackgroundDrawable(new BitmapDrawable());
        replyPopup.setOutsideTouchable(true);
        replyPopup.setFocusable(true);
    }

    /**
     * 此方法是回复实现
     */
    private void rejectWithReply(boolean dir, String content) {
        try {
            if (null != callInfo) {
                //调用底层接口实现回复操作
                PBXProxy.getInstance().rejectReplyCall(callInfo.getPartnerContact(), dir, content);
            }
        } catch (Exception ex) {
            MarketLog.e(LOGTAG, "rejectReply failed: " + ex.toString());
        }
        sendDelayedMessage(1, 500L);//延迟关闭界面
    }


    private void sendDelayedMessage(int msg, long delay) {
        if (callHandler != null)
            callHandler.sendEmptyMessageDelayed(msg, delay);
    }

    /**
     * Uses PBXProxy's current call rather than the CallInfo from the intent, so an update notice
     * shows the latest partner details.
     */
    private void refreshCurrentCall() {// 更新号码信息所需执行方法

        refreshContactInfo(PBXProxy.getInstance().getCurrentCallInfo());
    }

    /**
     * The chat button's visibility comes from the field's partner contact, while the texts and
     * photo come from the argument. Nothing changes when the argument is null or has an empty
     * contact.
     */
    private void refreshContactInfo(CallInfo callInfo) {
        MarketLog.d(LOGTAG, "refreshContactInfo...");
        if (null != callInfo && !TextUtils.isEmpty(callInfo.getPartnerContact())) {
            MarketLog.d(LOGTAG, "refreshContactInfo, contact = " + callInfo.toString());
            if (chatButtonLayout != null) {
                if (UserInfoUtils.isUserId(this.callInfo.getPartnerContact())) {//判断是否是userId
                    chatButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    chatButtonLayout.setVisibility(View.GONE);
                }
            }

            // Example: name "Alice" with a plain number shows both lines; if the contact is a user
            // id, the number line is then hidden.
            if (!TextUtils.isEmpty(callInfo.getPartnerName())) {// 此时有姓名 则姓名设置在头部 下方给出号码
                nameTextView.setText(callInfo.getPartnerName());
                numberTextView.setText(callInfo.getPartnerContact());

                nameTextView.setVisibility(View.VISIBLE);
                numberTextView.setVisibility(View.VISIBLE);

            } else {// 此时姓名为空 则号码设置在头部 下方不给任何显示
                // With no name, the contact moves into the name line; if it is a user id, both
                // lines end up hidden.
                nameTextView.setText(callInfo.getPartnerContact());
                numberTextView.setVisibility(View.INVISIBLE);
                if (UserInfoUtils.isUserId(callInfo.getPartnerContact())) {
                    nameTextView.setVisibility(View.GONE);
                } else {
                    nameTextView.setVisibility(View.VISIBLE);
                }

            }
            if (UserInfoUtils.isUserId(callInfo.getPartnerContact())) {//把号码直接隐藏了
                numberTextView.setVisibility(View.GONE);
            }

            try {
                // A supplied bitmap takes priority over the head string, and any failure here is
                // ignored, which leaves the current image.
                if (callInfo.getpartnerBitmap() != null) {// 传入头像且不为空时 则要将图片进行圆形化操作
                    photoImageView.setImageBitmap(BitmapUtils.toRoundBitmap(callInfo.getpartnerBitmap()));
                } else {
                    if (!TextUtils.isEmpty(callInfo.getPartnerHead())) {
                        if (callInfo.getPartnerHead().equals("Easiio_SDK_Call_Phone_Head_Image_TAG")) {//自定义的默认logo
                            photoImageView.setImageResource(findRes.drawable("easiio_default_call_phone_img"));
                            // The tag makes the wave listener rotate the photo instead of scaling
                            // it.
                            photoImageView.setTag("Easiio_SDK_Call_Phone_Head_Image_TAG");
                            //不需要再去加载默认logo了，所以直接在此处进行设置 同时也不需要圆角化
                        } else {//如果头像链接不为空,则使用线程去加载
                            // Loads the image off the main thread; the result comes back through
                            // mHandler as code 1004 and is rounded there.
                            new Thread(new LoadImageRunnable(mHandler, 1004, callInfo.getPartnerHead())).start();
                        }
                    }
                }

            } catch (Exception e) {
            }

        }
    }
	
    /**
     * Sends immediately, with no delay; messages run in the order sent, so code 6 always runs
     * before the 3, 4 or 8 posted right after it.
     */
    private void sendMessage(int msgType) {
        Message ms = Message.obtain(callHandler, msgType);
        ms.sendToTarget();
    }

    /**
     * hasVideo is 0 for voice and 1 for video; the new screen gets the partner's number, name and
     * that flag.
     */
    private void startCallStatusActivity(int hasVideo) {// 接听后跳转至通话界面
        if (null == callInfo) {
            return;
        }
        Intent intent = new Intent(this, VoipCallStatusActivity.class);//直接跳转至VoipCallStatusActivity
        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_CALL_TO_NUMBER", callInfo.getPartnerContact());
        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_CALL_TO_NAME", callInfo.getPartnerName());
        intent.putExtra("com.pritedex.android.extra.EXTRA_VOIP_HAS_VIDEO", hasVideo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Only called after onCreate has checked callInfo, so callInfo.hasVideo() below is safe. The
     * layout must contain the wave view and chat layout, which are used without null checks.
     */
    private void initViews() {
        setContentView(findRes.layout("easiio_voip_in_call_layout_for_bee"));

        nameTextView = (TextView) findViewById(findRes.id("voip_call_name_textview"));
        numberTextView = (TextView) findViewById(findRes.id("voip_call_number_textview"));
        // 用户头像
        photoImageView = (ImageView) findViewById(findRes.id("voip_call_photo_img"));
        // 接听 挂机按钮
        answerButton = (ImageButton) findViewById(findRes.id("voip_call_button_answer"));
        rejectButton = (ImageButton) findViewById(findRes.id("voip_call_button_reject"));
        answerVideoButton = (ImageButton) findViewById(findRes.id("voip_call_button_answer_video"));

        waveImageView = (WaveImageView) findViewById(findRes.id("bg_wave_view"));
        // Picks the animation from the photo tag that refreshContactInfo sets for the built-in
        // default image.
        waveImageView.setOnWaveIncreaseListener(new WaveImageView.OnWaveStartAnimationListener() {
            @Override
            public void onWaveStartAnimation() {
                String tag = photoImageView.getTag() != null ? photoImageView.getTag().toString() : "";
                if (!TextUtils.isEmpty(tag) && tag.equals("Easiio_SDK_Call_Phone_Head_Image_TAG")) {
                    EasiioAnimation.rotateCallHeadImageView(photoImageView);
                } else {
                    EasiioAnimation.scaleCallHeadImageView(photoImageView);
                }
            }
        });
        chatButtonLayout = findViewById(findRes.id("chat_button_layout"));
        // Kept hidden until refreshContactInfo finds a user-id contact.
        chatButtonLayout.setVisibility(View.GONE);
        chatButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });

        // The video answer button appears only when hasVideo() returns exactly 1.
        if (callInfo.hasVideo() == 1) {
            answerVideoButton.setVisibility(View.VISIBLE);
        } else {
            answerVideoButton.setVisibility(View.GONE);
        }

        answerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {// 此处点击 事件为判断是否已触发挂机事件或者接听事件，如果已经触发 则不再进行响应操作
                if (isProcessed()) {
                    MarketLog.i(LOGTAG, "answering Listener : Processed already");
                    return;
                }
                // Set before posting, so a second tap that arrives before the handler runs returns
                // early.
                setProcessed(true);
                /******* 此处进行了按钮状态的判断处理，如果增加了其他按钮 需要注意添加***********************/
                sendMessage(6);// 与下方代码有先后顺序 默认刷新状态后再进行接听或挂机逻辑
                sendMessage(4);// handler to perform answer-call;
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {// 此处点击事件为判断是否已触发挂机事件或者接听事件，如果已经触发 则不再进行响应操作
                if (isProcessed()) {
                    MarketLog.i(LOGTAG, "reject Listener : Processed already");
                    return;
                }
                setProcessed(true);
                /******* 此处进行了按钮状态的判断处理，如果增加了其他按钮 需要注意添加***********************/
                sendMessage(6);// 与下方代码有先后顺序 默认刷新状态后再进行接听或挂机逻辑
                sendMessage(3);// handler to perform reject-call;
            }
        });

        sendDelayedMessage(9, 500L);

        answerVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Posts 6 then 8, so the controls are disabled before the video answer runs.
                setProcessed(true);
                /******* 此处进行了按钮状态的判断处理，如果增加了其他按钮 需要注意添加***********************/
                sendMessage(6);// 与下方代码有先后顺序 默认刷新状态后再进行接听或挂机逻辑
                sendMessage(8);// handler to perform video answer-call;
            }
        });
    }

    /**
     * After an early finish in onCreate, the views and receivers are null and are skipped, but the
     * ringtone stop and the wake-lock release still run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MarketLog.w(LOGTAG, "onDestroy is starting...");

        // Dismissed here because a popup still showing after its window is gone would be leaked.
        if (replyPopup != null && replyPopup.isShowing()) {
            replyPopup.dismiss();
        }

        if (waveImageView != null) {
            waveImageView.stop();
            waveImageView.setVisibility(View.GONE);
            photoImageView.clearAnimation();
        }


        stopRingtone();

        if (telephonyManager != null) {
            telephonyManager = null;
        }

        // Unregistered only when set, so a receiver that onCreate never registered is never
        // unregistered.
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }

        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }

        inCallReleaseWakeLock();

        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } catch (Exception e) {
        }

        MarketLog.i(LOGTAG, "onDestroy: finished...");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        MarketLog.i(LOGTAG, "onResume(): Started");
        // 当前呼叫已被接听时直接关闭界面
        CallInfo ci = PBXProxy.getInstance().getCurrentCallInfo();//获取当前callInfo
        // Compares call ids; if the same call already has an accept time greater than zero, it was
        // answered elsewhere, so the screen closes without a refresh.
        if (ci != null && callInfo != null && ci.getCallId() == callInfo.getCallId()) {//当前通过callId 进行比对
            if (ci.getAcceptTime() > 0) {
                this.finish();
                return;
            }
        }
        refreshContactInfo(callInfo);//刷新联系人相关信息的显示
    }

    @Override
    public void on_notify_call_state(final int call_id, final String state_text, final String reason) {
        // Only a "disconnected" state for this screen's call id closes it; state_text must be
        // non-null, since equals is called on it.
        if (state_text.equals("disconnected") && callInfo != null && call_id == callInfo.getCallId()) {
            sendMessage(1);
        }
    }

    @Override
    public void on_receive_message(EasiioMessage message) {

    }

    @Override
    public void on_update_orientation(int orientation) {

    }

    @Override
    public void on_update_call_info() {
        // Refreshes on the handler rather than on the thread that delivers the notice.
        sendMessage(7);// 收到号码更新通知后刷新号码信息
    }

    @Override
    public void on_update_call_control() {

    }

    @Override
    public void on_hold_call() {

    }

    @Override
    public void on_unhold_call() {

    }

    /**
     * Runs the same steps as a reject tap: the controls are disabled, inCallReject runs, and the
     * screen closes 500 ms later.
     */
    @Override
    public void on_hangup_reason(int call_id) {
        setProcessed(true);// 都先保证接听按钮不可用
        /******* 此处进行了按钮状态的判断处理，如果增加了其他按钮 需要注意添加***********************/
        sendMessage(6);// 与下方代码有先后顺序 默认刷新状态后再进行接听或挂机逻辑
        //处理挂机逻辑 走挂机流程
        sendMessage(3);
    }

    @Override
    public void on_audio_route_changed(AudioState state) {

    }

	
    /**
     * Caches the reply text view in each row's tag, so reused rows skip findViewById.
     */
    private class ReplyViewHolder {
        public TextView contentTextView;
    }

    private class ReplyListAdapter extends BaseAdapter {
        private String[] replyItems;

        public ReplyListAdapter(String[] replyItems) {
            this.replyItems = replyItems;
        }

        /**
         * A null array gives zero rows instead of failing.
         */
        public int getCount() {
            if (replyItems != null) {
                return replyItems.length;
            }
            return 0;
        }

        public Object getItem(int index) {
            if (replyItems != null && index < replyItems.length) {
                return replyItems[index];
            }
            return null;
        }

        public long getItemId(int index) {
            return index;
        }

        public View getView(int index, View convertView, ViewGroup parent) {
            ReplyViewHolder holder;
            // Inflates a new row only when none is offered for reuse; otherwise the holder is read
            // back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(findRes.layout("easiio_incoming_reply_list_item_layout"), null);
                holder = new ReplyViewHolder();
                holder.contentTextView = (TextView) convertView.findViewById(findRes.id("reply_content_view"));
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            String reply = replyItems[index];
            holder.contentTextView.setText(reply);
            return convertView;
        }
    }
}
