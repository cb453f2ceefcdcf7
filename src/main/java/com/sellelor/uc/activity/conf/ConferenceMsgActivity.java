/*
 * Renders one conference's detail screen and carries out the viewer's actions on it: accept,
 * reject, cancel, edit, copy, share, join, pick a room, set a trip reminder or open a route. The
 * conference either comes serialized in the intent or is resolved by ConfLoadTask from the local
 * conference DAO, with ConferenceService as a fallback, and each successful load ends in
 * refreshUi, which redraws the sections from the conference field. One BroadcastReceiver,
 * registered in registerReceivers, reloads or patches the screen when replies, cancels, invites,
 * reconnects, recurrence exclusions, trip-reminder or mf updates arrive. State such as conference,
 * eventId, startTime, shareId, editState, roomInfoList and the mf flags is shared across the
 * methods, and ConfLoadTask writes conference and hasConflict on a worker thread before its
 * onPostExecute reads them. A share id above zero makes status checks use that user and hides the
 * chat, summary and start entries.
 */
package com.sellelor.uc.activity.conf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.sellelor.tasksdk.ui.view.UserFirstUseDialog;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.msgmgr.ConfSummaryListActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.BaiduLocator;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.CloudConfPopupWindow;
import com.sellelor.uc.base.widget.MarqueeText;
import com.sellelor.uc.base.widget.ThirdPartySharePopWindow;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.ConfAddress;
import com.sellelor.uc.biz.conf.ConfCallOutResultInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceLoadTask;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.conf.ConferenceOperation;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.ConferenceService;
import com.sellelor.uc.biz.conf.LocationCache;
import com.sellelor.uc.biz.conf.LocationInfo;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ConfChatTask;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.builder.MessageSender;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.ConfMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.ArrayUtils;

/**
 * Passes itself as the click and long-click listener in bindClickListeners, so onClick and
 * onLongClick dispatch on view id. It is also the BaiduLocator callback, so openMap can wait for a
 * position fix.
 */
public class ConferenceMsgActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        BaiduLocator.LocationCallback {
    public static final String TAG = "ConferenceMsgActivity";

    /**
     * The EVENT_ values are ConfLoadTask task types, dispatched in doInBackground and
     * onPostExecute. EVENT_GET_ROOMS_INFO, EVENT_EDIT_CONF and EVENT_TRIP_REMIND are also
     * startActivityForResult request codes. onActivityResult compares them in a fixed order: rooms
     * first, trip reminder second, then its switch.
     */
    private static final int EVENT_CANCEL_CONF = 18;
    private static final int EVENT_JOIN_CONF = 19;
    private static final int EVENT_REJECT_CONF = 20;
    private static final int EVENT_ACCEPT_CONF = 21;
    private static final int EVENT_LOAD_CONF = 24;
    private static final int EVENT_GET_ROOMS_INFO = 26;
    private static final int EVENT_EDIT_CONF = 33;
    private static final int EVENT_QUERY_UNREAD_PART_COUNT = 34;
    private static final int EVENT_QUERY_NEW_SUMMARY_COUNT = 35;
    private static final int EVENT_QUERY_NEW_CHAT_COUNT = 36;
    private static final int EVENT_RELOAD_AFTER_RECONNECT = 37;
    private static final int EVENT_TRIP_REMIND = 37;

    private Context context;

    private TextView progressMsgView;
    private AnimationDrawable progressAnim;
    private RelativeLayout loadingArea;
    private ViewGroup titleArea;
    private ProgressDialog progressDialog;
    /**
     * Event id of the conference on screen. It seeds the message session key and the receiver
     * filters at creation, and ConfLoadTask reads it on a worker thread. It is replaced after an
     * edit result, a recurrence-exclusion broadcast, a share exclusion or a forwarded intent.
     */
    private long eventId;
    /**
     * Occurrence time passed with eventId to queryConference. A switch to another event id through
     * an exclusion or a forwarded edit resets it to 0, and the recConfExclude branch matches only
     * while it is above 0.
     */
    private long startTime;
    private RelativeLayout actionBar;
    private TextView newMsgTipView;
    private TextView unreadPartCountView;
    /**
     * Counters of unread chat and summary messages seen by the receiver through countNewChat and
     * countNewSummary. Opening the chat or summary entry resets the matching counter to 0 and
     * marks those messages read in the DAO.
     */
    private int newChatCount;
    private int newSummaryCount;
    private TextView chatNumView;
    private TextView summaryNumView;
    private LinearLayout conflictLayout;
    private ImageView moreBtn;
    private ImageView backBtn;
    /**
     * Set in ConfLoadTask.onPreExecute to the most recent task, so the back button can cancel a
     * load in flight; onCancelled clears it.
     */
    private ConfLoadTask loadTask;
    private RelativeLayout chatLayout;
    private RelativeLayout summaryLayout;
    private LinearLayout rejectLayout;
    private LinearLayout acceptLayout;
    private TextView hostPwdView;
    private TextView partPwdView;
    private View translucentBg;
    private RelativeLayout stateLayout;
    private LinearLayout alreadyStateLayout;
    private TextView alreadyStateView;
    private Button startConfBtn;
    private LinearLayout memberLayout;
    private RelativeLayout startBtnLayout;
    private LinearLayout pwdLayout;
    private LinearLayout hostPwdLayout;
    private ImageView importanceIcon;
    private LinearLayout remarkLayout;
    private LinearLayout addressLayout;
    /**
     * Rooms returned by queryRooms for this event. loadRoomInfo replaces the list object on a
     * successful query, and findMyRoom and refreshRoomVisibility scan it, skipping null entries.
     */
    private List<ConferenceRoomInfo> roomInfoList = new ArrayList<>();
    /**
     * The room in roomInfoList whose userId matches the app user. It is handed to the room picker,
     * the copy and edit screens and the join popup. A room-picker or edit result that carries no
     * room clears it.
     */
    private ConferenceRoomInfo defaultRoom;
    private LinearLayout moreMenuLayout;
    private PopupWindow morePopup;
    private TextView editTxt;
    private TextView cancelTxt;
    private TextView copyTxt;
    private TextView acceptTxt;
    private TextView rejectTxt;
    private ScrollBottomScrollView scrollView;
    private ImageView passwordBtn;
    private ImageView shareBtn;
    private RelativeLayout tipsLayout;
    private TextView restartTxt;
    private Button restartBtn;
    private LinearLayout webcastingLayout;
    private PopupWindow locatingPopup;

    private RelativeLayout mainLayout;
    private LinearLayout boxLayout;
    private LinearLayout hardwareLayout;
    private ImageView timeIcon;
    private TextView oriAddressView;
    private TextView durationAddressView;
    private ImageView addressIcon;
    private TextView hostView;
    private TextView addressView;
    private ImageView mfIcon;
    /**
     * Most recent fix from onLocationReceived. openMap uses it as the route origin when no
     * trip-reminder origin is cached.
     */
    private BDLocation lastLocation;
    /**
     * Raised by openMap when it has to request a position and lowered by the first fix or error,
     * so one tap opens the route once even if the locator keeps reporting.
     */
    private boolean locating;
    private BaiduLocator locator;
    private ConferenceOperation conferenceManager;
    private ImageView roomSelectBtn;
    private TextView remarkView;
    private Conference conference;
    private Map<Integer, Contacter> contacterMap;
    /**
     * Written by ConfLoadTask after a successful load: true when the DAO conflict query for the
     * current user and this time span succeeds. refreshConfMsg shows conflictLayout from it.
     */
    private boolean hasConflict = false;
    /**
     * Read from extra_share_id and 0 when absent. Above zero, getCurrentUserId returns it, the
     * chat, summary and start entries are hidden, and the mf and room refreshes stop early.
     */
    private int shareId;

    private LinearLayout mfLayout;
    private TextView mfTitleView;

    /**
     * Set by the share popup's onConferenceReady callback. The shareRecConfExclude broadcast uses
     * its parentEventId and eventId to move the screen to the shared occurrence.
     */
    private Conference shareConference;
    /**
     * -1 when idle and 1 after an edit option is picked from the recurring edit menu. While it is
     * 1, conference broadcasts and onNewIntent skip reloading. onResume, the edit result and the
     * forwarded-edit intent set it back to -1.
     */
    private int editState = -1;
    private ImageView mapFlagIcon;

    private View chatView;
    private View summaryView;
    private TextView startDateView;
    private MarqueeText subjectView;
    private TextView startWeekView;
    private TextView cycleRuleView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView duringView;
    private TextView periodView;
    private TextView personListView;
    private LinearLayout deviceLayout;
    private TextView deviceTextView;
    private TextView acceptCountView;
    private TextView rejectCountView;
    private TextView memberCountView;
    private String calendarSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.conf_msg);

        // initViews must run before processExtras, which may call refreshUi on a passed-in
        // conference. processExtras must run before registerReceivers, because the session URI and
        // conference-id filters are built from eventId. If processExtras finishes the activity for
        // a missing id, the remaining steps still run on the inflated views.
        initFields();
        initViews();
        processExtras();
        registerReceivers();
        bindClickListeners();
    }

    /**
     * Wires the views to onClick and onLongClick. The address layout takes both: a tap goes to
     * onAddressClick and a long press to the copy dialog. The two password views react to long
     * press only.
     */
    private void bindClickListeners() {
        memberLayout.setOnClickListener(this);
        startConfBtn.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        summaryLayout.setOnClickListener(this);
        remarkView.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        acceptLayout.setOnClickListener(this);
        rejectLayout.setOnClickListener(this);
        hostPwdView.setOnLongClickListener(this);
        partPwdView.setOnLongClickListener(this);
        addressLayout.setOnLongClickListener(this);
        shareBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        passwordBtn.setOnClickListener(this);
        startConfBtn.setOnClickListener(this);
        restartBtn.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        hardwareLayout.setOnClickListener(this);
        boxLayout.setOnClickListener(this);
        roomSelectBtn.setOnClickListener(this);
        mfLayout.setOnClickListener(this);
        webcastingLayout.setOnClickListener(this);
    }

    private void initFields() {
        // processExtras overwrites the empty Conference created here with the intent extra, which
        // may be null, before any refresh reads it. conferenceManager serves the cancel, accept
        // and reject cases in ConfLoadTask.
        context = this;
        contacterMap = new HashMap<Integer, Contacter>();
        conference = new Conference();
        conferenceManager = ConferenceManager2.getInstance();
    }

    private void initViews() {
        actionBar = (RelativeLayout) findViewById(R.id.common_action_bar);
        backBtn = (ImageView) actionBar.findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        progressMsgView = (TextView) actionBar.findViewById(R.id.common_progress_msg);
        loadingArea = (RelativeLayout) this.findViewById(R.id.common_loading_area);
        titleArea = (ViewGroup) findViewById(R.id.common_title_area);
        // The progress animation is the background drawable of the action bar's progress image.
        // ConfLoadTask starts it in onPreExecute and stops it in onPostExecute or onCancelled.
        progressAnim = (AnimationDrawable) ((ImageView) actionBar.findViewById(R.id.common_progress_bar)).getBackground();
        moreBtn = (ImageView) this.findViewById(R.id.common_more_btn);
        shareBtn = (ImageView) this.findViewById(R.id.common_share_btn);
        passwordBtn = (ImageView) this.findViewById(R.id.conf_password_btn);
        translucentBg = this.findViewById(R.id.translucent_bg_view);
        roomSelectBtn = (ImageView) this.findViewById(R.id.conf_attende_select_room_btn);
        mapFlagIcon = (ImageView) this.findViewById(R.id.is_map_location_flag);


        stateLayout = (RelativeLayout) this.findViewById(R.id.conf_state_ly);
        alreadyStateLayout = (LinearLayout) this.findViewById(R.id.conf_msg_already_state_ly);
        alreadyStateView = (TextView) this.findViewById(R.id.conf_msg_already_state_tv);

        mainLayout = (RelativeLayout) this.findViewById(R.id.main_layout);
        scrollView = (ScrollBottomScrollView) this.findViewById(R.id.conf_detail_content);

        subjectView = (MarqueeText) this.findViewById(R.id.conf_detail_subject);
        personListView = (TextView) this.findViewById(R.id.conf_person_list);
        startDateView = (TextView) this.findViewById(R.id.conf_detail_start_date);
        startWeekView = (TextView) this.findViewById(R.id.conf_detail_start_week);
        cycleRuleView = (TextView) this.findViewById(R.id.conf_detail_cycle_rue);
        startTimeView = (TextView) this.findViewById(R.id.conf_detail_start_time);
        endTimeView = (TextView) this.findViewById(R.id.conf_detail_end_time);
        duringView = (TextView) this.findViewById(R.id.conf_during);
        periodView = (TextView) this.findViewById(R.id.conf_detail_period);
        addressView = (TextView) this.findViewById(R.id.conf_detail_address);
        hostView = (TextView) this.findViewById(R.id.conf_detail_host);
        remarkView = (TextView) this.findViewById(R.id.conf_detail_remark);

        // Created once here; dismissProgress closes it from onDestroy if it is still showing.
        progressDialog = DialogHelper.createProgressDialog(context);

        startConfBtn = (Button) this.findViewById(R.id.conf_msg_start_conf_button);
        memberLayout = (LinearLayout) this.findViewById(R.id.conf_member_ly);

        memberCountView = (TextView) this.findViewById(R.id.conf_detail_member_count);
        acceptCountView = (TextView) this.findViewById(R.id.conf_detail_member_accepted_count);
        rejectCountView = (TextView) this.findViewById(R.id.conf_detail_member_rejected_count);

        newMsgTipView = (TextView) this.findViewById(R.id.conf_msg_new_msg_tip);
        unreadPartCountView = (TextView) this.findViewById(R.id.conf_detail_part_count_unread);
        restartBtn = (Button) this.findViewById(R.id.conf_detail_restart_conf_btn);

        tipsLayout = (RelativeLayout) this.findViewById(R.id.conf_msg_tips_ly);
        chatNumView = (TextView) this.findViewById(R.id.conf_msg_chat_num_tv);
        summaryNumView = (TextView) this.findViewById(R.id.conf_summary_num_tv);
        rejectLayout = (LinearLayout) this.findViewById(R.id.conf_msg_reject_ly);
        acceptLayout = (LinearLayout) this.findViewById(R.id.conf_msg_accept_ly);

        chatView = this.findViewById(R.id.conf_msg_chat);
        summaryView = this.findViewById(R.id.conf_summary_msg);
        hostPwdView = (TextView) this.findViewById(R.id.conf_msg_host_pwd);
        partPwdView = (TextView) this.findViewById(R.id.conf_msg_part_pwd);

        startBtnLayout = (RelativeLayout) this.findViewById(R.id.conf_msg_start_conf_button_ly);
        pwdLayout = (LinearLayout) this.findViewById(R.id.conf_pwd_ly);
        hostPwdLayout = (LinearLayout) this.findViewById(R.id.conf_host_pwd_ly);
        addressLayout = (LinearLayout) this.findViewById(R.id.conf_address_ly);
        remarkLayout = (LinearLayout) this.findViewById(R.id.conf_remark_ly);

        chatLayout = (RelativeLayout) this.findViewById(R.id.conf_msg_chat_ly);
        summaryLayout = (RelativeLayout) this.findViewById(R.id.conf_summary_msg_ly);
        conflictLayout = (LinearLayout) this.findViewById(R.id.conf_conflict_msg_ly);
        importanceIcon = (ImageView) this.findViewById(R.id.importance_iv);

        deviceLayout = (LinearLayout) this.findViewById(R.id.conf_device_ly);
        deviceTextView = (TextView) this.findViewById(R.id.conf_device_tv);

        webcastingLayout = (LinearLayout) this.findViewById(R.id.conf_webcasting_layout);

        timeIcon = (ImageView) this.findViewById(R.id.time_label);
        oriAddressView = (TextView) this.findViewById(R.id.conf_detail_ori_address);
        durationAddressView = (TextView) this.findViewById(R.id.conf_detail_duration_address);
        addressIcon = (ImageView) this.findViewById(R.id.address_label);

        hardwareLayout = (LinearLayout) this.findViewById(R.id.conf_hardware_layout);
        boxLayout = (LinearLayout) this.findViewById(R.id.conf_box_layout);

        mfLayout = (LinearLayout) this.findViewById(R.id.conf_mf_layout);
        mfTitleView = (TextView) this.findViewById(R.id.conf_mf_title);
        mfIcon = (ImageView) this.findViewById(R.id.conf_mf_icon);
    }

    private void processExtras() {
        LogUtil.info(TAG, "processExtras->action = %s, data = %s", getIntent().getAction(), getIntent().getData());
        // A conference passed in the intent is drawn at once; otherwise the event id and
        // occurrence time from the extras are loaded in the background. The share id is read first
        // so both paths see it.
        shareId = getIntent().getIntExtra("extra_share_id", 0);
        conference = (Conference) getIntent().getSerializableExtra("extra_conference");
        if (conference == null) {
            progressMsgView.setText(context.getString(R.string.contact_org_loading));
            titleArea.setVisibility(View.GONE);
            // A missing extra_event_id yields 0, which counts as no event and finishes the
            // activity below. A missing start time also stays 0.
            eventId = getIntent().getLongExtra("extra_event_id", 0);
            startTime = getIntent().getLongExtra("extra_conference_start_time", 0);
            calendarSource = getIntent().getStringExtra("extra_conference_icanlender");
            if (eventId == 0) {// eventId 为空则退出
                finish();
                return;
            }

            LogUtil.info(TAG, "processExtras: start query...");
            // The loading area stays up and the title area hidden until ConfLoadTask.onPostExecute
            // swaps them.
            loadConf(EVENT_LOAD_CONF);
        } else {// 如果ConfVO不为空，初始化控件
            // Ids are copied from the passed conference so later reloads and the receiver filters
            // target the same event. isGnetConf conferences also start ConfStateTask, which
            // updates gnetState and reruns refreshBottomButtons.
            eventId = conference.eventId;
            startTime = conference.startTime;
            loadingArea.setVisibility(View.GONE);
            refreshUi();
            if (conference.isGnetConf) {
                new ConfStateTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        }

    }

    private int getCurrentUserId() {
        // Returns the user whose view of the conference is shown: shareId when it is above zero,
        // else the app user. Example: shareId 0 gives the app user id; shareId 57 gives 57. Host,
        // status and cancel checks use this value, while refreshPasswords, findMyRoom and the box
        // entry use the app user id directly.
        if (shareId <= 0) {
            return MyApplication.getInstance().getAppUserId();
        } else {
            return shareId;
        }
    }

    private long getConfMessageId(long eventId) {
        // Builds the message session key from Constants.meetingAppId and the event id cast to int.
        // The same key scopes the DAO message queries, the read-state updates, the summary
        // screen's session id and the receiver's data URI.
        return Message.makeKey(Constants.meetingAppId, (int) eventId);
    }

    private void cancelConf(int cancelType) {
        // Runs the cancel on ConfLoadTask with cancelType as its first parameter. The menu passes
        // 1 for "cancel this occurrence" and 0 for "cancel all" or for a conference outside a
        // series.
        new ConfLoadTask(EVENT_CANCEL_CONF).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, cancelType);
    }

    private void rejectConf() {
        // Reject and accept both go through ConfLoadTask. It shows a wait dialog, calls
        // conferenceManager with the app and share ids, and reloads the conference on success.
        new ConfLoadTask(EVENT_REJECT_CONF).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void acceptConf() {
        new ConfLoadTask(EVENT_ACCEPT_CONF).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 更新界面
     */
    private void refreshUi() {
        LogUtil.info(TAG, " configureOptionButton->");
        // The sections below read conference, so a null one closes the screen instead.
        if (conference == null) {
            finish();
            return;
        }
        // Order matters because refreshConfMsg, refreshPasswords and refreshBottomButtons each set
        // startBtnLayout, and the last one to hide it wins. For a canceled isGnetConf conference,
        // refreshConfMsg hides it, refreshPasswords shows it and then hides it again, and
        // refreshBottomButtons hides it for share mode. loadLastMsgTip runs before refreshConfMsg
        // so the host's tip area can be hidden again when nobody has rejected. loadRoomInfo is
        // asynchronous, so refreshRoomVisibility, called from refreshMfState, first sees the
        // previous room list and runs again once rooms arrive.
        loadLastMsgTip();
        refreshConfMsg();
        refreshPasswords(conference);
        refreshBottomButtons();
        refreshDetails();
        refreshButtons();
        loadRoomInfo();
        refreshMfState();
        refreshAddress();
        refreshMfEntry();
    }

    private void loadRoomInfo() {
        if (conference == null) {
            deviceLayout.setVisibility(View.GONE);
            return;
        }
        // Queries the event's rooms off the main thread with the share id. conference is checked
        // again in doInBackground because the task runs later. On success with data, the list is
        // replaced, cached through ConferenceRoomInfo.updateCache and drawn as device tags, then
        // refreshButtons and findMyRoom run. A failed query leaves the previous rooms and views
        // untouched.
        new AsyncTask<Void, Integer, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Void... params) {
                if (conference == null) {
                    return null;
                }
                // The room query goes through the json ConferenceManager singleton, not the
                // ConferenceManager2 held in conferenceManager.
                return com.sellelor.uc.conf.json.ConferenceManager.getInstance().queryRooms(shareId, conference.eventId, null);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                if (result != null && result.isSuccess()) {
                    if (result.data != null) {
                        roomInfoList.clear();
                        roomInfoList = (List<ConferenceRoomInfo>) result.data;

                        ConferenceRoomInfo.updateCache(roomInfoList);
                        showRoomDevices(roomInfoList);
                        refreshButtons();
                        findMyRoom();
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void findMyRoom() {
        // Picks the first non-null room whose userId equals the app user id as defaultRoom; with
        // no match, defaultRoom keeps its previous value. Share mode returns before
        // refreshRoomVisibility, which refreshMfState also skips there, so the hardware entry
        // keeps the visibility it already had.
        int userId = MyApplication.getInstance().getAppUserId();
        for (int i = 0; i < roomInfoList.size(); i++) {
            ConferenceRoomInfo roomInfo = roomInfoList.get(i);
            if (roomInfo == null) {
                continue;
            }
            if (roomInfo.userId == userId) {
                defaultRoom = roomInfo;
                break;
            }
        }
        if (shareId > 0) {
            return;
        }
        refreshRoomVisibility();
    }

    private boolean hasRejectRoom = false;
    private boolean hasAcceptRoom = false;
    private boolean canShowMf = false;

    /**
     * 设置会议室，设备显示情况
     */
    private void refreshRoomVisibility() {
        // The flags are cleared before the scan so a shorter room list does not keep flags from an
        // earlier one. A device counts only if it fails isDeviceAvailable inside a room that fails
        // isAvailable: deviceType 1 sets hasAcceptRoom and deviceType 2 sets hasRejectRoom.
        // Example: one such room holding an unavailable type-1 device and an available type-2
        // device gives hasAcceptRoom true and hasRejectRoom false.
        hasAcceptRoom = false;
        hasRejectRoom = false;
        for (int i = 0; i < roomInfoList.size(); i++) {
            ConferenceRoomInfo roomInfo = roomInfoList.get(i);
            if (roomInfo == null) {
                continue;
            }
            if (!ConferenceRoomInfo.isAvailable(roomInfo)) {
                for (int j = 0; j < roomInfo.devices.size(); j++) {
                    ConferenceRoomInfo.DeviceInfoBean deviceInfo = roomInfo.devices.get(j);
                    if (deviceInfo == null) {
                        continue;
                    }
                    if (!ConferenceRoomInfo.isDeviceAvailable(deviceInfo)) {
                        if (deviceInfo.deviceType == 1) {
                            hasAcceptRoom = true;
                        } else if (deviceInfo.deviceType == 2) {
                            hasRejectRoom = true;
                        }
                    }
                }
            }
        }
        if (conference == null) {
            hardwareLayout.setVisibility(View.GONE);
        } else {
            // The hardware entry shows when the conference has hardwareEnabled, or when canShowMf
            // and hasRejectRoom are both true; a finished conference hides it in either case.
            // Example: hardwareEnabled false, canShowMf true, hasRejectRoom true and not finished
            // gives visible; the same flags on a finished conference give gone.
            if (conference.hardwareEnabled || (canShowMf && hasRejectRoom)) {
                hardwareLayout.setVisibility(View.VISIBLE);

                if (conference.isFinished()) {
                    hardwareLayout.setVisibility(View.GONE);
                }
            } else {
                hardwareLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置设备名称显示
     *
     * @param roomInfoList
     */
    private void showRoomDevices(List<ConferenceRoomInfo> roomInfoList) {
        // A list that ListUtil.isEmpty reports as empty hides the device row. Otherwise the text
        // is cleared first so a reload does not stack duplicate tags.
        if (ListUtil.isEmpty(roomInfoList)) {
            deviceLayout.setVisibility(View.GONE);
            return;
        }

        this.deviceTextView.setText("");
        int count = 0;
        for (int i = 0; i < roomInfoList.size(); i++) {
            ConferenceRoomInfo roomInfo = roomInfoList.get(i);
            if (roomInfo == null) {
                continue;
            }
            if (!ConferenceRoomInfo.isAvailable(roomInfo)) {
                deviceLayout.setVisibility(View.VISIBLE);

                DeviceTagSpan span;
                // Rooms with approveState 0 get the wait-for-approval caption inside their tag;
                // other states show the room name alone.
                if(roomInfo.approveState == 0) {
                    span = DeviceTagSpan.create(this, deviceTextView, roomInfo.name, getString(R.string.conf_room_wait_for_approval_text), R.drawable.device_textview_item_bg);
                } else {
                    span = DeviceTagSpan.create(this, deviceTextView, roomInfo.name, null, R.drawable.device_textview_item_bg);
                }

                // Each room gets its own two-character placeholder, and the DeviceTagSpan covers
                // its full range from 0 to 2. Appending these keeps several tags side by side in
                // one TextView.
                SpannableString ss = new SpannableString("[]");
                ss.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                deviceTextView.append(ss);
                count++;
            }
        }

        // The row is shown as soon as one unavailable room is found. When no room failed
        // isAvailable, no tag was appended and the row is hidden.
        if (count == 0) {
            deviceLayout.setVisibility(View.GONE);
        }
    }

    private boolean attached = false;

    @Override
    public void onAttachedToWindow() {
        // refreshAddress shows a progress popup before querying, and that popup needs the window
        // attached. The query is held back until this flag is set, and the refresh is retried
        // here.
        attached = true;
        refreshAddress();
    }

    /**
     * True from the trip-remind query's onPreExecute until its onPostExecute. refreshAddress has
     * several callers (refreshUi, window attach, broadcasts, results), and this flag keeps them to
     * one query at a time.
     */
    private boolean addressLoading = false;

    /**
     * 查询地址信息
     */
    private void refreshAddress() {
        // Empty address text hides the address row. Otherwise a cached trip reminder whose
        // destination matches the conference address is shown with origin, destination and travel
        // time. Failing that, the plain address is shown and, if nothing is cached yet, the
        // reminder is fetched and this method is rerun.
        if (conference == null) {
            return;
        }
        if (TextUtils.isEmpty(conference.confAddressText)) {
            addressLayout.setVisibility(View.GONE);
            return;
        } else {
            // 显示出行提醒内容
            LocationInfo locationInfo = LocationCache.getInstance().getLocation(conference.eventId);

            // The cached destination counts as this conference's address when latitude and
            // longitude each differ by less than 0.1. Example: conference latitude 31.20 and
            // cached 31.25 differ by 0.05 and match; a cached 31.35 differs by 0.15 and falls to
            // the plain branch.
            if (locationInfo != null
                    && Math.abs(conference.confAddress.latitude - locationInfo.destLatitude) < 0.1f
                    && Math.abs(conference.confAddress.longitude - locationInfo.destLongitude) < 0.1f) {
                String oriAddress = context.getString(R.string.uc_conf_ori_address)
                        + locationInfo.originAddress;
                oriAddressView.setText(oriAddress);
                oriAddressView.setVisibility(View.VISIBLE);
                String meetAddress = context.getString(R.string.uc_conf_dst_address)
                        + locationInfo.destAddress;
                addressView.setText(meetAddress);
                addressView.setVisibility(View.VISIBLE);
                addressIcon.setImageResource(R.drawable.conf_trip_remind_icon);
                // A travel time above zero is formatted by TimeUtil.formatDuration and inserted
                // into the trip-mind text; zero or less hides that line.
                if (locationInfo.duration > 0) {
                    String duration = TimeUtil.formatDuration((int) locationInfo.duration, false);
                    String durationAddress = context.getString(
                            R.string.uc_conf_trip_mind_text, duration);
                    durationAddressView.setText(durationAddress);
                    durationAddressView.setVisibility(View.VISIBLE);
                } else {
                    durationAddressView.setVisibility(View.GONE);
                }
            } else {
                // The plain branch resets the row to the address text and the default icon, hiding
                // the origin and duration lines a previous reminder may have shown.
                addressLayout.setVisibility(View.VISIBLE);
                oriAddressView.setVisibility(View.GONE);
                durationAddressView.setVisibility(View.GONE);
                addressView.setText(conference.confAddressText);
                addressIcon.setImageResource(R.drawable.conf_address);

                // A query already in flight reruns this method when it ends, so a second query is
                // not started.
                if (addressLoading) {
                    return;
                }

                // The query starts only when the cache holds no entry for the event, the window is
                // attached for the popup, and the conference has coordinates.
                if (!LocationCache.getInstance().containsLocation(conference.eventId) && attached && conference.hasAddress()) {
                    final PopupWindow waitPopup = DialogHelper.showProgressPopupFromActivity((Activity) context, getString(R.string.common_waiting_msg));
                    // try to load address
                    new AsyncTask<Long, Integer, ReturnMessage>() {
                        // The event id travels as a task parameter and is kept on the task. The
                        // result is therefore cached under the event that was queried, even if the
                        // activity's eventId changes meanwhile.
                        private long eventId;

                        @Override
                        protected void onPreExecute() {
                            addressLoading = true;
                        }

                        @Override
                        protected ReturnMessage doInBackground(Long... params) {
                            eventId = params[0];
                            return com.sellelor.uc.conf.json.ConferenceManager.getInstance().queryTripRemind(eventId);
                        }

                        @Override
                        protected void onPostExecute(ReturnMessage result) {
                            if (waitPopup != null && context != null && waitPopup.isShowing()) {
                                waitPopup.dismiss();
                            }

                            // The flag is lowered before the rerun so a later refresh can query
                            // again. A failed query caches nothing, so the next refreshAddress is
                            // free to retry.
                            addressLoading = false;
                            if (result != null && result.isSuccess()) {
                                // 添加到缓存
                                LocationCache.getInstance().putLocation(eventId, (LocationInfo) result.data);
                                // The rerun finds the new cache entry and takes the trip-reminder
                                // branch when its destination matches.
                                refreshAddress();
                            }
                        }
                    }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, conference.eventId);
                }
            }
        }
    }

    private void refreshMfState() {
        if (conference == null) {
            return;
        }

        // Conferences without isGnetConf have no hardware or box entry. For the rest, share mode
        // stops here. Otherwise canShowMf becomes true when the logged-in user's config enables
        // hardware video with at least one hardware address and the conference is neither finished
        // nor recurrent; then the hardware entry is recomputed.
        if (!conference.isGnetConf) {
            hardwareLayout.setVisibility(View.GONE);
            boxLayout.setVisibility(View.GONE);
            LogUtil.info(TAG, "not acme meeting.");
            return;
        }

        if (shareId > 0) {
            LogUtil.info(TAG, "this is granted schedule");
            return;
        }
        UserInfo loginUser = MyApplication.getInstance().getCurrentUser();
        if (loginUser != null && loginUser.config != null && loginUser.config.isHardwareVideoEnabled()
                && loginUser.config.hardwareAddresses.size() > 0) {
            if (!conference.isFinished() && !conference.isRecurrent) {
                canShowMf = true;
            }
        }
        refreshRoomVisibility();
    }

    private void refreshMfEntry() {
        if (conference == null) {
            return;
        }

        // A conference canceled for the current user hides the mf entry and queries nothing.
        // Otherwise the status query runs with a loading view; the mf flags themselves are set in
        // the receiver's updateTudouConfMf branch.
        if (conference.isCanceled(getCurrentUserId())) {
            refreshMfLabel(0);
            return;
        }

        queryMfStatus(true);
        if (TudouManager.getInstance().isEnabled()) {
            boolean needShowTip = TudouManager.getInstance().needShowFirstUseTip(this);
            // When TudouManager asks for the first-use tip, a dialog offers to open
            // ConferenceTaskVideoActivity; its second button only closes it.
            if (needShowTip) {
                UserFirstUseDialog dialog = new UserFirstUseDialog(context, R.mipmap.ts_firstuse_mf_bg, getString(R.string.conf_mf_first_use_title),
                        getString(R.string.conf_mf_first_use_msg), getString(R.string.conf_mf_first_use_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ConferenceTaskVideoActivity.class);
                        startActivity(intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.show();
                // The tip is marked as shown right after show, before the user answers.
                TudouManager.getInstance().markFirstUseTipShown(context);
            }
        }
    }

    /**
     * Mf status from the latest updateTudouConfMf broadcast for this event. onClick for
     * conf_mf_layout reads these fields to open an existing mf or create one.
     */
    private String mfUid;
    private boolean mfIsAllow = false;
    private boolean mfIsMember = false;

    private void queryMfStatus(boolean showLoadingView) {
        // With TudouManager disabled, the entry is hidden. In share mode, status is requested only
        // when the shared user hosts the conference, and the app user id is still the one sent.
        // Example: hosterId 42 with shareId 42 queries; with shareId 43 the entry is hidden.
        // showLoadingView is true from refreshMfEntry and false from broadcast follow-ups.
        if (TudouManager.getInstance().isEnabled()) {
            if (shareId > 0) {
                if (shareId == conference.hosterId) {
                    TudouManager.getInstance().queryMfStatus(this, eventId, MyApplication.getInstance().getAppUserId(), conference.hosterId, showLoadingView);
                } else {
                    refreshMfLabel(0);
                }
            } else {
                TudouManager.getInstance().queryMfStatus(this, eventId, MyApplication.getInstance().getAppUserId(), conference.hosterId, showLoadingView);
            }
        } else {
            refreshMfLabel(0);
        }
    }

    private void refreshButtons() {
        if (conference == null) {
            return;
        }
        // Decides the action-bar buttons and the room picker for the current user, not the app
        // user.
        boolean userIsHost = conference.isHoster(getCurrentUserId());
        LogUtil.debug(TAG, "confState detail: " + conference.confState);
        // The password button needs an isGnetConf conference that is not canceled for this user,
        // and showPassword false hides it regardless.
        if (conference.isGnetConf && !conference.isCanceled(getCurrentUserId())) {
            passwordBtn.setVisibility(View.VISIBLE);
        } else {
            passwordBtn.setVisibility(View.GONE);
        }
        if (!conference.showPassword) {
            passwordBtn.setVisibility(View.GONE);
        }
        // When the conference is canceled, the share button is hidden and the more button stays
        // only for the host, whose menu then offers copy.
        if (conference.isCanceled(getCurrentUserId())) {
            moreBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            if (userIsHost) {
                moreBtn.setVisibility(View.VISIBLE);
            }
        } else {
            moreBtn.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
        }
        // Status 2 is the one refreshConfMsg labels as rejected, and a rejecting non-host loses
        // the share button. The room picker is offered to non-hosts, then withdrawn for rejected,
        // canceled or recurrent conferences. For hosts its visibility is left as it was.
        int state = conference.getPartStatus(getCurrentUserId());
        if (!userIsHost && state == 2) {
            shareBtn.setVisibility(View.GONE);
        }
        if (!userIsHost) {
            roomSelectBtn.setVisibility(View.VISIBLE);
        }
        if (state == 2 || conference.isCanceled(getCurrentUserId()) || conference.isRecurrent) {
            roomSelectBtn.setVisibility(View.GONE);
        }
    }

    private void refreshDetails() {
        if (conference == null) {
            return;
        }

        String startDate = TimeUtil.formatDate(conference.startTime);
        String endDate = TimeUtil.formatDate(conference.endTime);

        // startClock and endClock pass the time multiplied by 1000, while formatDate and the
        // three-argument formatTime get the raw value. Each overload expects its own unit, so keep
        // them matched when changing either.
        String startClock = TimeUtil.formatTime(conference.startTime * 1000, context);
        String endClock = TimeUtil.formatTime(conference.endTime * 1000, context);

        String startTime = TimeUtil.formatTime(conference.startTime, false, context);
        String endTime = TimeUtil.formatTime(conference.endTime, false, context);

        String openTime;
        StringBuilder sb = new StringBuilder();
        // The line reads start date, start clock and a trailing space. When the end falls on
        // another date, "- end date end clock " is added. A non-empty recurrence description
        // follows in parentheses, with one foreground color span over its full length.
        sb.append(startDate).append(" ").append(startClock).append(" ");
        if (!startDate.equals(endDate)) {
            sb.append("- ").append(endDate).append(" ").append(endClock).append(" ");
        }
        openTime = sb.toString();
        startDateView.setText(openTime);
        if(conference.isRecurrent) {
            String reDesc = RecurrentHelper.getRecurrentDesc(context, conference.recurrentProperty, DeviceUtil2.isEnglish(this));
            if(!StringUtil2.isEmpty(reDesc)) {
                StringBuilder sb1 = new StringBuilder();
                sb1.append("(").append(reDesc).append(")");
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sb1.toString());
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_text_color_op_white)), 0, sb1.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                startDateView.append(spannableStringBuilder);
            }
        }

        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
        subjectView.setText(conference.confName);

        // isAllowVideo drives the importance icon.
        if (conference.isAllowVideo) {
            importanceIcon.setVisibility(View.VISIBLE);
        } else {
            importanceIcon.setVisibility(View.GONE);
        }

        // The host is skipped, names are joined with "、", and the trailing separator is cut.
        // Example: host A with participants B and C gives "B、C". Participants with a null
        // detailName are left out.
        StringBuilder personSb = new StringBuilder();
        for (ConferencePart p : conference.partList) {
            if(p.userId == conference.hosterId) {
                continue;
            }

            if(p.detailName != null) {
                personSb.append(p.detailName).append("、");
            }
        }
        if (personSb.length() > 1) {
            personSb.setLength(personSb.length() - 1);
        }

        // The host line formats hosterName into the conference_detail_host_title resource.
        hostView.setText(String.format(getString(R.string.conference_detail_host_title), conference.hosterName));
        personListView.setText(personSb);
        mapFlagIcon.setVisibility(conference.hasAddress() ? View.VISIBLE : View.GONE);

        // 会议备注
        if (TextUtils.isEmpty(conference.confDesc)) {
            // The remark goes through toHalfWidth so full-width ASCII forms and ideographic spaces
            // display as ordinary characters.
            remarkLayout.setVisibility(View.GONE);
        } else {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkView.setText(toHalfWidth(conference.confDesc));
        }

        // Whole-day takes precedence over recurring. A recurring parent or a child occurrence
        // (parentEventId above 0) gets the cycle icon; the rest get the normal one.
        if (conference.isWholeDayConf) {
            timeIcon.setImageResource(R.drawable.conf_time_wholeday);
        } else if(conference.isRecurrent || conference.parentEventId > 0) {
            timeIcon.setImageResource(R.drawable.conf_time_cycle);
        } else {
            timeIcon.setImageResource(R.drawable.conf_time_normal);
        }

        if (conference != null) {
            memberLayout.setVisibility(View.VISIBLE);
            memberCountView.setVisibility(View.VISIBLE);

            // The member total is the size of partList, or 0 when the list is null.
            int totalCount = 0;
            if (conference.partList != null) {
                totalCount = conference.partList.size();
            }
            memberCountView.setText(String.format(getString(R.string.contact_total_fellow_count_tv), totalCount));

            // Only the host sees reply counts. The accepted count starts at 1 and adds each part
            // with status 1; the rejected count adds each part with status 2. Example: statuses 1,
            // 2 and 0 give 2 accepted and 1 rejected. When the two counts sum to 1 or less,
            // meaning no status 1 or 2 reply, ConfLoadTask marks this session's invite-type
            // messages with state 4.
            if (conference.isHoster(getCurrentUserId())) {
                int acceptNum = 1;
                int rejectNum = 0;
                if (conference.partList != null) {
                    LogUtil.info(TAG, "partyList: " + conference.partList);
                    for (ConferencePart part : conference.partList) {
                        if (part.partStatus == 1) {
                            acceptNum += 1;
                        } else if (part.partStatus == 2) {
                            rejectNum += 1;
                        }
                    }
                }
                LogUtil.info(TAG, "acceptNum = " + acceptNum + ", rejectNum = " + rejectNum);
                acceptCountView.setVisibility(View.VISIBLE);
                acceptCountView.setText(String.format(getString(R.string.cond_detail_part_accept_count), acceptNum));

                rejectCountView.setVisibility(View.VISIBLE);
                rejectCountView.setText(String.format(getString(R.string.cond_detail_part_reject_count), rejectNum));
                if (acceptNum + rejectNum <= 1) {
                    new ConfLoadTask(EVENT_QUERY_UNREAD_PART_COUNT).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
            }

            // onConferenceChanged is an empty public hook, also called from onRestart.
            onConferenceChanged(conference);
        }
    }

    private void refreshBottomButtons() {
        LogUtil.info(TAG, "conf bottom button config, mSharedId = " + shareId);
        // Share mode hides chat, summary and the start button; otherwise chat and summary are
        // shown.
        if (shareId > 0) {
            chatLayout.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
            startBtnLayout.setVisibility(View.GONE);
        } else {
            chatLayout.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.VISIBLE);
        }

        // For isGnetConf conferences, a gnetState of 1 (set by ConfStateTask) restyles the start
        // button with the ended text and grey color and makes it unclickable. Nothing here
        // reverses this for later states.
        if (conference.isGnetConf && conference.gnetState == 1) {
            startConfBtn.setBackgroundResource(R.drawable.reject_bg);
            startConfBtn.setText(getString(R.string.conf_detail_conf_ended));
            startConfBtn.setTextColor(getResources().getColor(R.color.base_text_color_dark_grey));
            startConfBtn.setClickable(false);
        }

    }

    private void refreshPasswords(Conference conf) {
        if (conf == null) {
            return;
        }

        // Conferences without isGnetConf have no passwords or start button. Otherwise the host,
        // judged by the app user id rather than getCurrentUserId, sees both the host and
        // participant passwords; others see only the participant one. Canceled or external
        // conferences hide the start button in both cases.
        if (!(conf.isGnetConf)) {
            pwdLayout.setVisibility(View.GONE);
            startBtnLayout.setVisibility(View.GONE);
        } else {
            startBtnLayout.setVisibility(View.VISIBLE);
            if (conf.isHoster(MyApplication.getInstance().getAppUserId())) {
                hostPwdLayout.setVisibility(View.VISIBLE);
                hostPwdView.setText(conf.hosterPwd);
                partPwdView.setText(conf.confPwd);
            } else {
                hostPwdLayout.setVisibility(View.GONE);
                partPwdView.setText(conf.confPwd);
            }
        }
        if (conference.isCanceled(getCurrentUserId()) || conference.isExternal) {
            startBtnLayout.setVisibility(View.GONE);
        }
    }

    private void loadLastMsgTip() {
        // Fetches one stored message of this session to show as the tip. The host's query covers
        // CONF_NOTIFY_TYPE; everyone else's covers the notify types followed by the invite types.
        int currentUserId = getCurrentUserId();
        ReturnMessage result = null;
        // Example: with 2 notify types and 3 invite types, the array has 5 slots, with notify
        // codes at 0 and 1 and invite codes at 2 to 4.
        int[] invites = new int[Constants.CONF_NOTIFY_TYPE.length + Constants.CONF_INVITE_TYPE.length];
        System.arraycopy(Constants.CONF_NOTIFY_TYPE, 0, invites, 0, Constants.CONF_NOTIFY_TYPE.length);
        System.arraycopy(Constants.CONF_INVITE_TYPE, 0, invites, Constants.CONF_NOTIFY_TYPE.length, Constants.CONF_INVITE_TYPE.length);
        if (currentUserId == conference.hosterId) {
            result = AppFactory.getMessageDAO().queryMsg(getConfMessageId(conference.eventId),
                    Constants.CONF_NOTIFY_TYPE, 0L, 0L, 0, 1);
        } else {
            result = AppFactory.getMessageDAO().queryMsg(getConfMessageId(conference.eventId),
                    invites, 0L, 0L, 0, 1);
        }
        LogUtil.info(TAG, "[configLastMsgTip]:confState = " + String.valueOf(conference.confState));
        // A confState of 4 shows no tip. Otherwise the first returned message goes to
        // showLastMsgTip, which displays it for the host only.
        if (conference.confState != 4 && result.isSuccess()) {
            List<Message> msgList = (List<Message>) result.body;
            if (msgList.size() > 0) {
                LogUtil.info(TAG, "MSGlIST > 0");
                showLastMsgTip(msgList.get(0));
            }
        }
    }

    private void refreshMoreMenu() {
        int state;
        // Sets visibility inside the freshly inflated moreMenuLayout, so it must run after
        // showMoreMenu inflates it. The host gets edit, cancel and copy, or only copy once
        // canceled. Others get copy plus accept, reject or both, by status: 1 leaves reject, 2
        // leaves accept, any other value leaves both.
        if (conference.isHoster(getCurrentUserId())) {
            moreMenuLayout.findViewById(R.id.edit_conf_ly).setVisibility(View.VISIBLE);
            moreMenuLayout.findViewById(R.id.cancel_conf_ly).setVisibility(View.VISIBLE);
            moreMenuLayout.findViewById(R.id.copy_conf_ly).setVisibility(View.VISIBLE);

            moreMenuLayout.findViewById(R.id.accept_conf_ly).setVisibility(View.GONE);
            moreMenuLayout.findViewById(R.id.reject_conf_ly).setVisibility(View.GONE);
            moreMenuLayout.findViewById(R.id.restart_conf_ly).setVisibility(View.GONE);
            if (conference.isCanceled(getCurrentUserId())) {
                moreMenuLayout.findViewById(R.id.edit_conf_ly).setVisibility(View.GONE);
                moreMenuLayout.findViewById(R.id.cancel_conf_ly).setVisibility(View.GONE);
                moreMenuLayout.findViewById(R.id.copy_conf_ly).setVisibility(View.VISIBLE);
                moreMenuLayout.findViewById(R.id.restart_conf_ly).setVisibility(View.GONE);
            }
        } else {
            state = conference.getPartStatus(getCurrentUserId());
            moreMenuLayout.findViewById(R.id.copy_conf_ly).setVisibility(View.VISIBLE);
            if (state == 1) {
                LogUtil.info(TAG, "accept state");
                moreMenuLayout.findViewById(R.id.accept_conf_ly).setVisibility(View.GONE);
                moreMenuLayout.findViewById(R.id.reject_conf_ly).setVisibility(View.VISIBLE);
            } else if (state == 2) {
                LogUtil.info(TAG, "reject state");
                moreMenuLayout.findViewById(R.id.reject_conf_ly).setVisibility(View.GONE);
                moreMenuLayout.findViewById(R.id.accept_conf_ly).setVisibility(View.VISIBLE);
            } else {
                LogUtil.info(TAG, "recieve state");
                moreMenuLayout.findViewById(R.id.accept_conf_ly).setVisibility(View.VISIBLE);
                moreMenuLayout.findViewById(R.id.reject_conf_ly).setVisibility(View.VISIBLE);
            }

            moreMenuLayout.findViewById(R.id.edit_conf_ly).setVisibility(View.GONE);
            moreMenuLayout.findViewById(R.id.cancel_conf_ly).setVisibility(View.GONE);
            moreMenuLayout.findViewById(R.id.restart_conf_ly).setVisibility(View.GONE);
        }
    }

    /**
     * 配置改变内容
     */
    private void showLastMsgTip(Message message) {
        LogUtil.info(TAG, "configLastMsgTip->msg: %s", message);
        // The tip is drawn only for a non-null message on a loaded conference that the current
        // user hosts outside share mode. Other calls, including invite broadcasts for
        // participants, just log.
        if ((message != null) && conference != null && shareId <= 0 && conference.isHoster(getCurrentUserId())) {
            LogUtil.info(TAG, "[configLastMsgTip]:msgtip1 " + message.getContent());
            tipsLayout.setVisibility(View.VISIBLE);
            newMsgTipView.setText(message.getDisplayText(true));
            newMsgTipView.setVisibility(View.VISIBLE);
        } else {
            LogUtil.info(TAG, "[configLastMsgTip]:msgtip2");
        }
    }

    private void refreshConfMsg() {
        try {
            if (conference == null) {
                return;
            }

            // The accept and reject bar starts hidden and is shown again only for a participant
            // who has not replied.
            stateLayout.setVisibility(View.GONE);
            boolean userIsHost = conference.isHoster(getCurrentUserId());
            LogUtil.info(TAG, "[refreshConfMsg]:userIsHost = " + userIsHost + ", confState = " + conference.confState);
            // A conference canceled for this user shows the canceled label, hides start, restart,
            // the message tip and the conflict note, then stops.
            if (conference.isCanceled(getCurrentUserId())) {
                tipsLayout.setVisibility(View.VISIBLE);
                alreadyStateLayout.setVisibility(View.VISIBLE);
                alreadyStateView.setText(R.string.chat_confmsg_canceled_title);
                startBtnLayout.setVisibility(View.GONE);
                restartBtn.setVisibility(View.GONE);
                newMsgTipView.setVisibility(View.GONE);
                // INVISIBLE, not GONE, keeps the conflict row's space in the layout.
                conflictLayout.setVisibility(View.INVISIBLE);
                return;
            }

            if (hasConflict) {
                conflictLayout.setVisibility(View.VISIBLE);
            } else {
                conflictLayout.setVisibility(View.INVISIBLE);
            }

            int state = conference.getPartStatus(getCurrentUserId());
            LogUtil.info(TAG, "[refreshConfMsg]:inviteState = " + state);
            // The host sees no status label. The tip area is hidden unless some participant has
            // status 2; in that case it keeps the visibility showLastMsgTip gave it.
            if (userIsHost) {
                alreadyStateLayout.setVisibility(View.GONE);

                LogUtil.info(TAG, "PARTYLIST: " + conference.partList.toString());
                boolean existRejectUser = false;
                Iterator<ConferencePart> iterator = conference.partList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().partStatus == 2) {
                        Log.i(TAG, "exist reject user");
                        existRejectUser = true;
                        break;
                    }
                }
                if (!existRejectUser) {
                    tipsLayout.setVisibility(View.GONE);
                    LogUtil.info(TAG, "hide confMsgTipsLy");
                }
                return;
            }

            // Participants see the tip area with an accepted (status 1) or rejected (status 2)
            // label. With any other status, they see the accept and reject buttons.
            tipsLayout.setVisibility(View.VISIBLE);
            if (state == 1) {
                alreadyStateLayout.setVisibility(View.VISIBLE);
                alreadyStateView.setText(R.string.chat_confmsg_accepted_title);
            } else if (state == 2) {
                alreadyStateLayout.setVisibility(View.VISIBLE);
                alreadyStateView.setText(R.string.chat_confmsg_rejected_title);
            } else {
                alreadyStateLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                rejectLayout.setVisibility(View.VISIBLE);
                acceptLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // An exception part way through is printed and leaves the remaining views as they
            // were.
            ex.printStackTrace();
        }
    }

    /**
     * Maps full-width forms to ASCII: the ideographic space (12288) becomes ' ', and code units
     * from 65281 to 65374 are shifted down by 65248. Example: full-width 'Ａ' at 65313 becomes 65,
     * 'A'. Other characters pass through unchanged. src must not be null.
     */
    public String toHalfWidth(String src) {
        char[] retChars = src.toCharArray();
        for (int i = 0; i < retChars.length; i++) {
            if (retChars[i] == 12288) {
                retChars[i] = ' ';
            } else if (retChars[i] > 65280 && retChars[i] < 65375) {
                retChars[i] = (char) (retChars[i] - 65248);
            }
        }

        return new String(retChars);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is touched once the activity is destroyed. Otherwise the more menu and the join
        // popup are dismissed and dropped, so no popup window outlives the paused screen.
        // showMoreMenu and joinConference build new ones on demand.
        if (ActivityUtil.isActivityDestroyed(this)) {
            LogUtil.warn(TAG, "onPause -> activity destroyed");
            return;
        }

        // dismiss popup window
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            morePopup = null;
        }

        if (joinPopup != null) {
            joinPopup.dismiss();
            joinPopup = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the edit guard. Android delivers onActivityResult before onResume, so the guard
        // set when an edit screen opens lasts only while that screen is on top.
        editState = -1;
    }

    /**
     * A single receiver serves each registration made in registerReceivers and is passed to
     * unregisterLocalReceiver in onDestroy.
     */
    private BroadcastReceiver msgReceiver;

    /**
     * 注册广播
     */
    private void registerReceivers() {
        // 接收新消息广播
        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Dispatches on the action. New messages are sorted by type key, conference status
                // broadcasts reload the conference, and trip-reminder and mf broadcasts patch
                // their own views.
                final String action = intent.getAction();
                LogUtil.info(TAG, "onReceive -> receive conf broadcast msg.action=%s", action);
                if ("com.sellelor.uc.action.newmsg".equals(action)) {
                    // The newmsg registration carries this session's data URI. A broadcast without
                    // a message extra is ignored.
                    final Message msg = (Message) intent.getSerializableExtra("extra_message");
                    if (msg == null) {
                        return;
                    }

                    // showInTip marks the message read: an AckRead acknowledgement is sent and its
                    // stored state is set to 4, the same state that ConfLoadTask's read-marking
                    // cases write.
                    boolean showInTip = false;

                    // The type key is tested against CONF_CHAT_TYPE, CONF_SUMMARY_TYPE,
                    // CONF_INVITE_TYPE and CONF_NOTIFY_TYPE in that order, so a key in two lists
                    // takes the first branch. The upload case compares with
                    // ConfMessageType.ConfUploadMsg's value shifted 16 bits left, with 1 in the
                    // low bits; a value v gives v * 65536 + 1.
                    int msgCode = msg.getTypeKey();
                    if (ArrayUtils.contains(Constants.CONF_CHAT_TYPE, msgCode)) {
                        // 会中消息

                        countNewChat(msg);
                    } else if (ArrayUtils.contains(Constants.CONF_SUMMARY_TYPE, msgCode)) {
                        // 会后总结

                        countNewSummary(msg);
                    } else if (ArrayUtils.contains(Constants.CONF_INVITE_TYPE, msgCode)) {
                        // 邀请通知
                        showLastMsgTip(msg);
                        // An invite refreshes the tip, reloads the conference through ConfLoadTask
                        // and is marked read below.
                        new ConfLoadTask(EVENT_LOAD_CONF)
                                .executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        showInTip = true;
                    } else if (ArrayUtils.contains(Constants.CONF_NOTIFY_TYPE, msgCode)) {
                        // 邀请通知
                        showLastMsgTip(msg);
                        showInTip = true;
                    } else if (msgCode == (ConfMessageType.ConfUploadMsg.getValue() << 16 | 1)) {
                        // 会后总结
                        countNewSummary(msg);
                    } else {
                        // 其他消息，设置已读
                        showInTip = true;
                    }
                    if (showInTip) {
                        MessageSender.sendAckMessage(msg, AckMessageID.AckRead);
                        AppFactory.getMessageDAO().updateState(msg.id, null, 4);
                    }
                } else if ("com.sellelor.uc.action.confAccept"
                        .equals(intent.getAction()) || "com.sellelor.uc.action.confReject"
                        .equals(intent.getAction()) || "com.sellelor.uc.action.confCancel"
                        .equals(intent.getAction()) || "com.sellelor.uc.action.confInvite"
                        .equals(intent.getAction()) || "com.sellelor.uc.action.confUpdate"
                        .equals(intent.getAction()) || "com.sellelor.uc.action.confForward"
                        .equals(intent.getAction())) {
                    //如果是修改信息界面，则不重新load数据
                    if (editState == 1) {
                        return;
                    }
                    // Reply, cancel, invite, update and forward actions reload the conference
                    // unless an edit is in progress. The reconnect action reloads through
                    // EVENT_RELOAD_AFTER_RECONNECT, which queries the server before reading the
                    // DAO.
                    loadConf(EVENT_LOAD_CONF);
                } else if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(intent.getAction())) {
                    // ucas 重连, 重新查询会议详情
                    loadConf(EVENT_RELOAD_AFTER_RECONNECT);
                } else if ("com.sellelor.uc.action.recConfExclude".equals(intent.getAction())) {
                    // Handles an occurrence excluded from a series. When this screen shows the
                    // parent at the same original start time, it moves to the new event id and
                    // reloads. Example: eventId 100 and startTime T on screen, with a broadcast of
                    // parent 100, original time T and event 205, give eventId 205 and startTime 0;
                    // a second exclusion for time T then no longer matches.
                    long parentEventId = intent.getLongExtra("extra_parent_event_id", 0);
                    long oriStartTime = intent.getLongExtra("extra_ori_start_time", 0);
                    long eventId = intent.getLongExtra("extra_event_id", 0);
                    if (parentEventId > 0 && parentEventId == ConferenceMsgActivity.this.eventId
                            && oriStartTime > 0 && oriStartTime == startTime) {
                        if (eventId > 0) {
                            ConferenceMsgActivity.this.eventId = eventId;
                            startTime = 0;
                            loadConf(EVENT_LOAD_CONF);
                        }
                    }
                } else if ("com.sellelor.uc.action.tripRemindChanged".equals(intent.getAction())) {
                    // 更新出行提醒地址
                   refreshAddress();
                } else if("com.sellelor.uc.action.shareRecConfExclude".equals(intent.getAction())) {
                    // Needs a conference shared from this screen through the share popup. When
                    // that shared copy's parent is the event on screen, the screen switches to the
                    // shared copy's event id and reloads.
                    if(shareConference == null || conference == null) {
                        return;
                    }
                    long recEventId = conference.eventId;
                    if(recEventId <= 0) {
                        return;
                    }
                    if(shareConference.parentEventId == recEventId && shareConference.eventId > 0) {
                        eventId = shareConference.eventId;
                        loadConf(EVENT_LOAD_CONF);
                    }
                } else if("com.sellelor.uc.action.updateTudouConfMf".equals(intent.getAction())) {
                    // Status for another conference is ignored. For this one: not allowed hides
                    // the entry (0); an allowed member with a uid gets the show label (2); a
                    // member without a uid gets the create label (1); an allowed non-member gets
                    // the not-member label (3). An isLocal broadcast also re-queries without a
                    // loading view, whichever conference it named.
                    long confId = intent.getLongExtra("extra_conf_id", 0);
                    boolean isLocal = intent.getBooleanExtra("mf_is_local", false);
                    if (confId == eventId) {
                        mfIsAllow = intent.getBooleanExtra("mf_is_allow", false);
                        mfIsMember = intent.getBooleanExtra("mf_is_member", false);
                        mfUid = intent.getStringExtra("mf_uid");
                        if (!mfIsAllow) {
                            refreshMfLabel(0);
                        } else {
                            if (mfIsMember) {
                                if (mfUid != null) {
                                    refreshMfLabel(2);
                                } else {
                                    refreshMfLabel(1);
                                }
                            } else {
                                refreshMfLabel(3);
                            }
                        }

                    }
                    if (isLocal) {
                        queryMfStatus(false);
                    }
                } else if("com.sellelor.uc.action.refreshTudouConfMf".equals(intent.getAction())) {
                    // A refresh request re-queries mf status directly through TudouManager,
                    // without a loading view.
                    if(conference != null) {
                        TudouManager.getInstance().queryMfStatus(ConferenceMsgActivity.this.context, eventId,
                                MyApplication.getInstance().getAppUserId(), conference.hosterId, false);
                    }
                }
            }
        };
        // The newmsg filter's data URI is built from the upper and lower 32-bit halves of the
        // session key, as "/message/<high>/<low>". Example: high half 5 and low half 1234 give a
        // path ending "/message/5/1234".
        long msgId = getConfMessageId(eventId);
        final String sessionUriStr = "gnet://com.sellelor.uc/message/" + (int) (msgId >> 32) + "/" + (int) msgId;
        BroadcastHelper.registerActionDataReceiver(context, msgReceiver, "com.sellelor.uc.action.newmsg", sessionUriStr);
        // The reply, cancel and invite registrations filter on the event id as a decimal string,
        // taken from eventId at creation.
        String confId = "" + eventId;
        BroadcastHelper.registerConfReplyReceiver(msgReceiver, confId);
        BroadcastHelper.registerConfCancelReceiver(msgReceiver, confId);
        // The invite filter also takes the update and forward actions of this conference.
        BroadcastHelper.registerConfInviteReceiver(msgReceiver, confId);
        BroadcastHelper.registerCustomActionReceiver(msgReceiver, "com.sellelor.uc.action.ucasReconnect");
        BroadcastHelper.registerRecurrentExcludeReceiver(msgReceiver);
        // Trip-reminder and mf actions arrive through the local registration. The filter built
        // here names actions only, so the mf branch checks extra_conf_id itself.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.tripRemindChanged");
        filter.addAction("com.sellelor.uc.action.updateTudouConfMf");
        filter.addAction("com.sellelor.uc.action.refreshTudouConfMf");
        BroadcastHelper.registerLocalReceiver(msgReceiver, filter);
    }


    private void refreshMfLabel(int type) {
        // Maps the mf state code to the entry: 0 hides it, 1 shows the create label, 2 the show
        // label and 3 the not-member label, each with a white title and the same icon. Other codes
        // leave the entry unchanged.
        switch (type) {
            case 0:
                mfLayout.setVisibility(View.GONE);
                break;
            case 1:
                mfLayout.setVisibility(View.VISIBLE);
                mfTitleView.setText(getString(R.string.conf_mf_create_label));
                mfTitleView.setTextColor(getResources().getColor(R.color.white));
                mfIcon.setImageResource(R.drawable.ts_conf_mf_create_icon);
                break;
            case 2:
                mfLayout.setVisibility(View.VISIBLE);
                mfTitleView.setText(getString(R.string.conf_mf_show_label));
                mfTitleView.setTextColor(getResources().getColor(R.color.white));
                mfIcon.setImageResource(R.drawable.ts_conf_mf_create_icon);
                break;
            case 3:
                mfLayout.setVisibility(View.VISIBLE);
                mfTitleView.setText(getString(R.string.conf_mf_not_label));
                mfTitleView.setTextColor(getResources().getColor(R.color.white));
                mfIcon.setImageResource(R.drawable.ts_conf_mf_create_icon);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info(TAG, "onDestroy");
        // Unregisters the receiver and closes the progress dialog. The locator is stopped and its
        // callback cleared, so a late fix does not reach the destroyed screen.
        BroadcastHelper.unregisterLocalReceiver(msgReceiver);
        dismissProgress();
        if (locator != null) {
            locator.stop();
            locator.setCallback(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forward type 1 (the log calls it EDIT_CONF_REC_THIS) moves the screen to the updated
        // event id carried in the intent; an id of 0 or less is ignored. Any other intent reloads
        // the current event unless an edit is in progress.
        int forwardType = intent.getIntExtra("extra_send_forward_type", -1);
        if(forwardType ==1) {
            LogUtil.info(TAG, "onNewIntent: forwardType EDIT_CONF_REC_THIS...");
            editState = -1;
            long updateEventId = intent.getLongExtra("extra_event_id", 0);
            if(updateEventId <= 0) {
                return;
            }
            eventId = updateEventId;
            startTime = 0;
            // The new ids are written back into the activity's own intent so later getIntent reads
            // see them, not the launch values.
            getIntent().putExtra("extra_event_id", eventId);
            getIntent().putExtra("extra_conference_start_time", startTime);
            LogUtil.info(TAG, "onNewIntent: forwardType EDIT_CONF_REC_THIS... updateUi");
            loadConf(EVENT_LOAD_CONF);
            return;
        }

        // 如果是修改信息界面，则不重新load数据
        if (editState == 1) {
            return;
        }
        LogUtil.info(TAG, "onNewIntent: start query...");
        loadConf(EVENT_LOAD_CONF);

    }

    @Override
    protected void onRestart() {
        // Calls the empty onConferenceChanged hook before the superclass restart.
        onConferenceChanged(conference);
        super.onRestart();
    }

    @Override
    public void onLocationStart() {

    }

    @Override
    public void onLocationReceived(BDLocation location) {
        LogUtil.info(TAG, "onLocateOK");
        lastLocation = location;
        // Only a fix requested by openMap opens a route, and the flag drops first so later fixes
        // stay quiet. The fix becomes the route origin and the conference coordinates the
        // destination.
        if (lastLocation != null && locating) {
            locating = false;
            if (locatingPopup != null && locatingPopup.isShowing()) {
                locatingPopup.dismiss();
            }
            LatLng start = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            LatLng end = new LatLng(conference.confAddress.latitude, conference.confAddress.longitude);
            BaiduLocator.openDrivingRoute(context, start, end);
        }
    }

    @Override
    public void onLocationError() {
        LogUtil.info(TAG, "onLocateFail");
        // Ends the pending request, closes the locating popup and shows a failure toast;
        // lastLocation keeps its previous value.
        locating = false;
        if (locatingPopup != null && locatingPopup.isShowing()) {
            locatingPopup.dismiss();
        }
        DialogHelper.showToast("定位失败", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A room-picker result acts only when it carries no room, and then it clears defaultRoom.
        if(requestCode == EVENT_GET_ROOMS_INFO) {
            if(resultCode == Activity.RESULT_OK) {
                ConferenceRoomInfo room = (ConferenceRoomInfo) data.getSerializableExtra("extra_conf_room");
                if (room == null) {
                    defaultRoom = null;
                }
            }
            return;
        }
        // The location screen returns the chosen origin. It is combined with the conference
        // address as the destination and saved on the server by setTripRemind.
        if(requestCode == EVENT_TRIP_REMIND) {
            if(resultCode == Activity.RESULT_OK) {
                ConfAddress address = (ConfAddress) data.getSerializableExtra("extra_conf_address");
                LogUtil.info(TAG, "address: " + address.toString());
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.originAddress = address.location;
                locationInfo.originLatitude = address.latitude;
                locationInfo.originLongitude = address.longitude;
                locationInfo.destAddress = conference.confAddressText;
                locationInfo.destLatitude = conference.confAddress.latitude;
                locationInfo.destLongitude = conference.confAddress.longitude;
                // show loading dialog
                final PopupWindow waitPopup = DialogHelper.showProgressPopupFromActivity((Activity) context, getString(R.string.common_waiting_msg));
                new AsyncTask<Object, Integer, ReturnMessage>() {
                    private long eventId;
                    private LocationInfo locationInfo;

                    @Override
                    protected ReturnMessage doInBackground(Object... params) {
                        // eventId and locationInfo come in as task parameters and are kept on the
                        // task for onPostExecute.
                        eventId = (Long) params[0];
                        locationInfo = (LocationInfo) params[1];
                        return com.sellelor.uc.conf.json.ConferenceManager.getInstance().setTripRemind(eventId, locationInfo);
                    }

                    @Override
                    protected void onPostExecute(ReturnMessage result) {
                        if (waitPopup != null && context != null && waitPopup.isShowing()) {
                            waitPopup.dismiss();
                        }

                        // On success, a non-null result is the travel time, stored as duration
                        // before the entry is cached and the address row redrawn.
                        if (result != null && result.isSuccess()) {
                            if (result.data != null) {
                                locationInfo.duration = (Long) result.data;
                            }

                            LocationCache.getInstance().putLocation(eventId, locationInfo);
                            refreshAddress();
                        } else{
                            if (result != null) {
                                // Error codes 70002 and 70003 show the conf-started message and
                                // return; other failures fall through to the generic
                                // operation-failed toast.
                                switch (result.errorCode) {
                                    case 70002:
                                    case 70003:
                                        DialogHelper.showToast(context.getString(R.string.uc_conf_error_conf_started), false);
                                        return;
                                    default:
                                        break;
                                }
                            }

                            DialogHelper.showToast(context.getString(R.string.common_operate_fail), false);
                        }
                    }
                }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, conference.eventId, locationInfo);
            }
            return;
        }
        switch (requestCode) {
            case EVENT_EDIT_CONF:
                if (resultCode == RESULT_OK) {
                    // An accepted edit can return a different event id, which defaults to -1 when
                    // missing. It replaces eventId here and in the activity's intent. A returned
                    // start time is taken only when it is 0 or above.
                    eventId = data.getLongExtra("extra_event_id", -1);
                    getIntent().putExtra("extra_event_id", eventId);
                    long newStartTime = data.getLongExtra("extra_conference_start_time", -1);
                    if (newStartTime >= 0) {
                        getIntent().putExtra("extra_conference_start_time", newStartTime);
                        startTime = newStartTime;
                    }
                    LogUtil.info(TAG, "edit ok: eventId: " + eventId + " startTime: " + startTime);

                    loadConf(EVENT_LOAD_CONF);

                    // A returned extra without a room clears defaultRoom; the conference is
                    // reloaded in either case.
                    ConferenceRoomInfo room = (ConferenceRoomInfo) data.getSerializableExtra("extra_conf_room");
                    if (room == null) {
                        defaultRoom = null;
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    LogUtil.info(TAG, "edit cancel");
                } else {
                    Toast.makeText(this, getString(R.string.conf_detail_edit_fail), Toast.LENGTH_SHORT).show();
                }
                // Any result code ends the edit guard.
                editState = -1;
                break;
            default:
                break;
        }
    }

    /**
     * 会议状态改变
     *
     * @param conf 会议对象
     */
    public void onConferenceChanged(Conference conf) {
    }

    private void loadConf(int eventType) {
        // Hides the detail content until the task succeeds. onPostExecute shows it again through
        // showContentAndRefresh, while a failed load ends in a dialog that closes the screen.
        hideContent();

        // load conf data, with waiting view
        new ConfLoadTask(eventType).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void showContent() {
        scrollView.setVisibility(View.VISIBLE);

        // The webcasting entry is shown for a non-shared view of a conference that has a stream
        // URL; nothing here hides it again.
        if (shareId <= 0) {
            if (conference != null && !(StringUtil2.isEmpty(conference.streamUrl))) {
                webcastingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideContent() {
        scrollView.setVisibility(View.GONE);
    }

    private void showContentAndRefresh() {
        showContent();
    }

    /**
     * Runs one conference operation off the main thread, chosen by taskType, and applies its
     * result on the main thread. Loads write the conference and hasConflict fields from
     * doInBackground. Cancel, accept and reject show a wait dialog and reload on success.
     */
    class ConfLoadTask extends AsyncTask<Object, Integer, ReturnMessage> {
        private int taskType;
        private Dialog waitDialog;
        /**
         * Read from the first parameter in doInBackground and kept for onPostExecute, where 1 on a
         * recurring conference finishes the screen.
         */
        private int cancelType;

        public ConfLoadTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            // This default empty ReturnMessage is what EVENT_JOIN_CONF and unknown types return.
            ReturnMessage result = new ReturnMessage();
            int userId = MyApplication.getInstance().getAppUserId();
            long msgId = Message.makeKey(Constants.meetingAppId, (int) eventId);
            switch (taskType) {
                // After a reconnect, the server is queried first. On failure that result is
                // returned; on success the switch falls through and the local DAO read below
                // replaces it.
                case EVENT_RELOAD_AFTER_RECONNECT:
                    result = ConferenceService.getInstance()
                            .queryConferences(shareId, 0L, 0L, eventId);
                    if (result == null || !result.isSuccess()) {
                        return result;
                    }
                    // 查询成功后继续重新加载会议
                case EVENT_LOAD_CONF:
                    // The DAO is read by event id and occurrence time. A miss, a failure or empty
                    // data falls back to the server query with the share id, whose first entry is
                    // taken only when its eventId matches. Example: asking for 100 and getting a
                    // list that starts with 101 leaves conference unchanged and queryResult false.
                    result = AppFactory.getConferenceDAO().queryConference(eventId, startTime);
                    boolean queryResult = false;
                    // 从数据库中查询没有查到会议，则发起http获取会议
                    if (result == null || !result.isSuccess() || result.data == null) {
                        result = ConferenceService.getInstance().queryConferences(shareId, 0L, 0L, eventId);
                        if (result != null && result.isSuccess() && result.data != null) {
                            List<Conference> confVOList = (List<Conference>) result.data;
                            if (!confVOList.isEmpty()) {
                                Conference c = confVOList.get(0);
                                if (c.eventId == eventId) {
                                    conference = c;
                                    queryResult = true;
                                }
                            }
                        }
                    } else {
                        conference = (Conference) result.data;
                        queryResult = true;
                    }

                    // Conflicts are checked only after a conference was found, and not for
                    // external ones; a successful DAO conflict query sets hasConflict.
                    if (queryResult) {
                        ReturnMessage r = null;
                        if (!conference.isExternal) {
                            r = AppFactory.getConferenceDAO().queryConflict(conference.eventId,
                                    getCurrentUserId(), conference.startTime, conference.endTime);
                        }

                        if (r != null && r.isSuccess()) {
                            hasConflict = true;
                        } else {
                            hasConflict = false;
                        }
                    }
                    break;
                case EVENT_CANCEL_CONF:
                    cancelType = (Integer) params[0];
                    // A "cancel all" (type 0) on a child occurrence, meaning parentEventId above 0
                    // and not itself recurrent, cancels the parent series instead. Example: child
                    // 205 with parent 100 loads 100 from the DAO or the server and passes it to
                    // cancelConf.
                    if (cancelType == 0 && conference != null && conference.parentEventId > 0
                            && !conference.isRecurrent) {
                        Conference confVO;
                        // 从数据库中查询没有查到会议，则发起http获取会议
                        ReturnMessage r = AppFactory.getConferenceDAO().queryConference(conference.parentEventId, 0L);
                        if (r != null && r.isSuccess() && r.data != null) {
                            confVO = (Conference) r.data;
                        } else {
                            r = ConferenceService.getInstance().queryConferences(shareId, 0L, 0L, conference.parentEventId);
                            if (r.isSuccess()) {
                                List<Conference> confVOList = (List<Conference>) r.data;
                                if (confVOList != null && confVOList.size() > 0) {
                                    confVO = confVOList.get(0);
                                } else {
                                    // With no parent found, errorCode -1 sends onPostExecute to
                                    // its default network-timeout message.
                                    r.errorCode = -1;
                                    return r;
                                }
                            } else {
                                r.errorCode = -1;
                                return r;
                            }
                        }

                        return conferenceManager.cancelConf(userId, shareId, confVO, cancelType);
                    }
                    result = conferenceManager.cancelConf(userId, shareId, conference, cancelType);
                    break;
                case EVENT_JOIN_CONF:
                    break;
                case EVENT_REJECT_CONF:
                    result = conferenceManager.rejectConf(userId, shareId, conference);
                    break;
                case EVENT_ACCEPT_CONF:
                    result = conferenceManager.acceptConf(userId, shareId, conference);
                    break;
                // These three cases mark the session's messages of the given types with state 4:
                // invite types; chat types; and summary plus cloud-file types joined by
                // ArrayUtils.addAll.
                case EVENT_QUERY_UNREAD_PART_COUNT:
                    result = AppFactory.getMessageDAO().updateState(getConfMessageId(eventId), Constants.CONF_INVITE_TYPE,
                            4);
                    break;
                case EVENT_QUERY_NEW_CHAT_COUNT:
                    result = AppFactory.getMessageDAO().updateState(msgId, Constants.CONF_CHAT_TYPE,
                            4);
                    break;
                case EVENT_QUERY_NEW_SUMMARY_COUNT:
                    result = AppFactory.getMessageDAO().updateState(msgId, ArrayUtils.addAll(Constants.CONF_SUMMARY_TYPE, Constants.CONF_CLOUDFILE_TYPE),
                            4);
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Publishes this task for the back button and starts the action-bar animation. For
            // reject, cancel and accept, it also shows a wait dialog that onPostExecute or
            // onCancelled dismisses.
            loadTask = this;
            progressAnim.start();
            switch (taskType) {
                case EVENT_REJECT_CONF:
                    waitDialog = DialogHelper.showProgressMessage(getString(R.string.msg_conf_rejecting_msg), context, null);
                    break;
                case EVENT_CANCEL_CONF:
                    waitDialog = DialogHelper.showProgressMessage(getString(R.string.msg_conf_cancel_msg), context, null);
                    break;
                case EVENT_ACCEPT_CONF:
                    waitDialog = DialogHelper.showProgressMessage(getString(R.string.msg_conf_accept_msg), context, null);
                    break;
            }
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);
            // A finishing screen ignores the result. Otherwise the title and loading area are
            // restored and any wait dialog is closed before the result is applied.
            if (isFinishing() || ConferenceMsgActivity.this.context == null) {
                LogUtil.info(TAG, " Activity isFinishing " + "do nothing ");
                return;
            }
            titleArea.setVisibility(View.VISIBLE);
            loadingArea.setVisibility(View.GONE);
            progressAnim.stop();
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
            switch (taskType) {
                case EVENT_RELOAD_AFTER_RECONNECT:
                case EVENT_LOAD_CONF:
                    // A load counts only with success, data and a non-null conference; then the
                    // content is shown and redrawn, and isGnetConf conferences also start
                    // ConfStateTask. Error 1010 shows the not-exist message and any other failure
                    // the record-not-exist one; both close the screen on OK.
                    if (result.isSuccess() && result.data != null && conference != null) {
                        showContentAndRefresh();
                        LogUtil.info(TAG, "refresh ui complete");
                        refreshUi();
                        if (conference.isGnetConf) {
                            new ConfStateTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        }
                    } else {
                        LogUtil.info(TAG, "errcode: " + result.errorCode);
                        if (result.errorCode == 1010) {
                            DialogHelper.showShortCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                                    getString(R.string.conf_is_not_exist),
                                    ConferenceMsgActivity.this.context,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            finish();
                                        }
                                    }, null, false);
                        } else {
                            DialogHelper.showShortCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                                    getString(R.string.meeting_record_not_exist),
                                    ConferenceMsgActivity.this.context,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            finish();
                                        }
                                    }, null, false);
                        }
                    }
                    break;
                // EVENT_JOIN_CONF does no work in doInBackground; a success result here just
                // reloads.
                case EVENT_JOIN_CONF:
                    if (result.isSuccess()) {
                        LogUtil.info(TAG, " update-> EVENT_JOIN_CONF, update ui ");
                        loadConf(EVENT_LOAD_CONF);
                    }
                    break;
                case EVENT_CANCEL_CONF:
                    if (result.isSuccess()) {
                        LogUtil.info(TAG, " update-> EVENT_CANCEL_CONF, update ui ");
                        // Cancelling one occurrence of a recurring conference (type 1) finishes
                        // the screen after a toast. Other successful cancels reload to show the
                        // canceled state.
                        if (conference.isRecurrent && cancelType == 1) {
                            Toast.makeText(context, R.string.cancel_conf_success, Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        } else {
                            loadConf(EVENT_LOAD_CONF);
                        }
                    } else {
                        // Cancel errors map to messages: 50901 cancel failed, 50902 not exist,
                        // 50903 and 1055 already begun, 1014 already ended, 170 network error.
                        // 5001 shows a not-exist dialog that closes the screen, and 1060 closes it
                        // at once. The rest show the network-timeout text with code -1.
                        switch (result.errorCode) {
                            case 50901:
                                DialogHelper.showProgressResultCode(context,
                                        getString(R.string.cancel_conf_failed),
                                        result.errorCode, null);
                                break;
                            case 50902:
                                DialogHelper.showProgressResultCode(context,
                                        getString(R.string.cancel_conf_is_not_exist),
                                        result.errorCode, null);
                                break;
                            case 50903:
                            case 1055:
                                DialogHelper.showProgressResultCode(context,
                                        getString(R.string.tang_conf_has_begin),
                                        result.errorCode, null);
                                break;
                            case 1014:
                                DialogHelper.showProgressResultCode(context,
                                        getString(R.string.tang_conf_has_end),
                                        result.errorCode, null);
                                break;
                            case 1060:
                                finish();
                                break;
                            case 5001:
                                DialogHelper.showShortCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                                        getString(R.string.conf_is_not_exist),
                                        ConferenceMsgActivity.this.context,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                finish();
                                            }
                                        }, null, false);
                                break;
                            case 170:
                                DialogHelper.showProgressResultCode(context,
                                        context.getString(R.string.common_network_error_msg),
                                        result.errorCode, null);
                                break;
                            default:
                                DialogHelper.showProgressResultCode(context,
                                        context.getString(R.string.login_network_timeout_msg),
                                        -1, null);
                        }
                    }
                    break;
                case EVENT_ACCEPT_CONF:
                    // A successful accept hides the accept and reject buttons before the reload.
                    // On failure, code 170 shows the network-error message with the code; other
                    // codes show the timeout text.
                    if (result.isSuccess()) {
                        hideAcceptReject(true);
                        LogUtil.info(TAG, " update-> EVENT_REJECT_CONF, update ui ");
                        loadConf(EVENT_LOAD_CONF);
                    } else {
                        if (result.errorCode != 170) {
                            DialogHelper.showProgressResultCode(context,
                                    context.getString(R.string.login_network_timeout_msg),
                                    -1, null);
                        } else {
                            DialogHelper.showProgressResultCode(context,
                                    context.getString(R.string.common_network_error_msg),
                                    result.errorCode, null);
                        }
                    }
                    break;
                case EVENT_REJECT_CONF:
                    if (result.isSuccess()) {
                        hideAcceptReject(false);
                        LogUtil.info(TAG, " update-> EVENT_REJECT_CONF, update ui ");
                        loadConf(EVENT_LOAD_CONF);
                    } else {
                        if (result.errorCode != 170) {
                            // Reject failures: 1060 closes the screen, 170 shows the network
                            // error, and other codes show the query-failed text.
                            if (result.errorCode == 1060) {
                                finish();
                            } else {
                                DialogHelper.showProgressResultCode(context,
                                        context.getString(R.string.common_query_fail),
                                        -1, null);
                            }
                        } else {
                            DialogHelper.showProgressResultCode(context,
                                    context.getString(R.string.common_network_error_msg),
                                    result.errorCode, null);
                        }
                    }
                    break;
                // The read-marking cases need no UI work afterwards.
                case EVENT_QUERY_NEW_CHAT_COUNT:
                    if (result.isSuccess()) {
                    }
                    break;
                case EVENT_QUERY_NEW_SUMMARY_COUNT:
                    if (result.isSuccess()) {
                    }
                    break;
                case EVENT_QUERY_UNREAD_PART_COUNT:
                    if (result.isSuccess()) {
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            // On cancel, the same UI restore runs as after a result, and loadTask is cleared so
            // the back button does not cancel an ended task.
            if (isFinishing() || ConferenceMsgActivity.this.context == null) {
                LogUtil.info(TAG, " Activity isFinishing " + "do nothing ");
                return;
            }
            titleArea.setVisibility(View.VISIBLE);
            loadingArea.setVisibility(View.GONE);
            progressAnim.stop();
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
            loadTask = null;
            super.onCancelled();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps by view id; several branches read conference directly, so they expect a
        // loaded conference.
        final int id = view.getId();
        switch (id) {
            case R.id.common_back_btn:
                LogUtil.verbose(TAG, "cancelCurLoadTask");
                // The back button cancels the load in flight, if any, before leaving.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                this.onBackPressed();
                break;
            case R.id.common_share_btn: {
                // Sharing a canceled conference shows a toast instead of the popup.
                if (conference.isCanceled(getCurrentUserId())) {
                    DialogHelper.showToastWithContext(getString(R.string.conf_part_cancle_end_noforward), this, false);
                    return;
                }
                ThirdPartySharePopWindow sharePopWindow = new ThirdPartySharePopWindow(context,
                        mainLayout, translucentBg, R.layout.third_patry_share_layout, conference, shareId);
                // The popup hands back the conference it prepared, which is kept in
                // shareConference for the shareRecConfExclude broadcast.
                sharePopWindow.setCallback(new ThirdPartySharePopWindow.ConferenceCallback() {
                    @Override
                    public void onConferenceReady(Conference conference) {
                        shareConference = new Conference();
                        shareConference = conference;
                    }
                });
                sharePopWindow.show();
                break;
            }
            case R.id.conf_password_btn: {
                // Menu ids and titles are built in pairs: the host gets the host and participant
                // passwords, others the participant one, each title prefixed with a newline. The
                // cancel entry is added to the ids only, so the title list is one shorter.
                // PasswordCopyListener copies the chosen password.
                List<Integer> itemIds = new ArrayList<Integer>();
                List<String> itemTitles = new ArrayList<String>();
                if (conference.isHoster(MyApplication.getInstance().getAppUserId())) {
                    itemIds.add(R.string.conf_msg_host_pwd_label);
                    itemIds.add(R.string.conf_msg_part_pwd_label);
                    itemTitles.add("\n" + conference.hosterPwd);
                    itemTitles.add("\n" + conference.confPwd);
                } else {
                    itemIds.add(R.string.conf_msg_part_pwd_label);
                    itemTitles.add("\n" + conference.confPwd);
                }
                itemIds.add(R.string.msg_cancel_menu_title);

                String message = getString(R.string.conf_msg_copy_tip);
                DialogHelper.showMsgMenuWithTitles(message, itemIds, itemTitles, this,
                        new PasswordCopyListener(), true);
                break;
            }
            case R.id.conf_msg_accept_ly:
                acceptConf();
                break;
            case R.id.conf_msg_reject_ly:
                rejectConfirm();
                break;
            case R.id.conf_msg_start_conf_button:
                startConf();
                break;
            case R.id.conf_member_ly: {
                Intent intent = new Intent();
                intent.putExtra("extra_conference", conference);
                intent.putExtra("extra_is_host_in_conference", conference.isHoster(getCurrentUserId()));
                intent.setClass(this, PartStatusActivity.class);
                startActivity(intent);
                // Opening the member list clears a visible unread count above 0 and marks the
                // invite messages read through ConfLoadTask.
                if (unreadPartCountView.getVisibility() == View.VISIBLE) {
                    if (StringUtil2.parseInt(unreadPartCountView.getText().toString()) > 0) {
                        unreadPartCountView.setVisibility(View.GONE);
                        // 设置参与人已读
                        new ConfLoadTask(EVENT_QUERY_UNREAD_PART_COUNT).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                }
                break;
            }
            case R.id.common_more_btn:
                showMoreMenu(view);
                break;
            case R.id.conf_msg_chat_ly:
                // Chat needs a related discussion id above 0. The unread count is reset and chat
                // messages are marked read, then ConfChatTask, given the canceled flag, opens the
                // chat on the framework's thread pool.
                if (conference != null && (conference.relateDiscussionId > 0)) {
                    newChatCount = 0;
                    new ConfLoadTask(EVENT_QUERY_NEW_CHAT_COUNT).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    chatNumView.setVisibility(View.GONE);

                    // 启动消息界面
                    boolean isCanceled = conference.isCanceled(getCurrentUserId());
                    ConfChatTask confChatTask = new ConfChatTask(context, conference, isCanceled);
                    confChatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    LogUtil.warn(TAG, "msgBtnClick->invalid mConference: %s", conference);
                }
                break;
            case R.id.conf_summary_msg_ly:
                if (conference != null) {
                    // Summaries are refused for a canceled conference. Otherwise the count resets,
                    // summary and cloud-file messages are marked read, and the list screen opens
                    // with the conference, its recurrent flag and the session key.
                    if (conference.isCanceled(getCurrentUserId())) {
                        DialogHelper.showToastWithContext(getString(R.string.conf_has_cancle), context, true);
                        return;
                    }

                    newSummaryCount = 0;
                    new ConfLoadTask(EVENT_QUERY_NEW_SUMMARY_COUNT).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    summaryNumView.setVisibility(View.GONE);

                    // 启动会后总结
                    Intent intent = new Intent(this, ConfSummaryListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_conference", conference);
                    bundle.putBoolean("extra_is_recurrent", conference.isRecurrent);
                    bundle.putLong("extra_session_id", getConfMessageId(eventId));
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
                break;
            case R.id.conf_box_layout: {
                Intent boxIntent = new Intent(this, ConfBoxGuideActivity.class);
                if (conference != null) {
                    MyApplication application = MyApplication.getInstance();
                    int userId = application.getAppUserId();
                    // The box guide gets the host password when the app user hosts, else the
                    // participant password.
                    if (conference.hosterId == userId) {
                        boxIntent.putExtra("extra_hardware_box_pass", conference.hosterPwd);
                    } else {
                        boxIntent.putExtra("extra_hardware_box_pass", conference.confPwd);
                    }
                    boxIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(boxIntent);
                }
                break;
            }
            case R.id.conf_hardware_layout: {
                Intent tvIntent = new Intent(this, ConfHardwareVideoGuideActivity.class);
                if (conference != null) {
                    // The hardware guide gets the participant password, whoever the user is.
                    tvIntent.putExtra("extra_hardware_box_pass", conference.confPwd);
                    tvIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(tvIntent);
                }
                break;
            }
            case R.id.conf_attende_select_room_btn: {
                final Intent intent = new Intent(this, ConferenceRoomDeviceActivity.class);
                // The room picker receives the default room, time span, ids and host, and its
                // result returns through onActivityResult under EVENT_GET_ROOMS_INFO.
                intent.putExtra("extra_default_conf_rooms", defaultRoom);
                intent.putExtra("extra_conf_startTime", conference.startTime);
                intent.putExtra("extra_conf_endTime", conference.endTime);
                intent.putExtra("extra_event_id", conference.eventId);
                intent.putExtra("extra_share_id", shareId);
                intent.putExtra("extra_conf_host_id", conference.hosterId);
                intent.putExtra("extra_attendee_update_room", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, EVENT_GET_ROOMS_INFO);
                break;
            }
            case R.id.conf_address_ly:
                onAddressClick();
                break;
            case R.id.conf_mf_layout:
                // Members with a non-empty uid open the existing mf. Members with a null uid
                // create one from each participant's userId plus the event, name, host and start
                // time. Non-members, and members with an empty uid, do nothing.
                if (mfIsMember) {
                    if (mfUid != null) {
                        if (!TextUtils.isEmpty(mfUid)) {
                            TudouManager.getInstance().openMf(this, mfUid);
                        }
                    } else {
                        List<ConferencePart> partInfoList = conference.partList;
                        long[] customerIdArr = new long[partInfoList.size()];
                        int i = 0;
                        for (ConferencePart part : partInfoList) {
                            customerIdArr[i++] = part.userId;
                        }
                        TudouManager.getInstance().createMf(this, eventId, conference.confName, conference.hosterId, customerIdArr, conference.startTime);
                    }
                }
                break;
            case R.id.conf_webcasting_layout: {
                Intent finalIntent = new Intent(this, ConfWebcastingActivity.class);
                // Webcasting opens with the conference's stream URL and stream password.
                finalIntent.putExtra("extra_conf_stream_url", conference.streamUrl);
                finalIntent.putExtra("extra_conf_stream_password", conference.streamPwd);
                startActivity(finalIntent);
                break;
            }
            default:
                break;
        }
    }

    private void openMap() {
        // Route origin priority: the cached trip-reminder origin, then the last fix, then a new
        // location request whose result opens the route in onLocationReceived. The locator is
        // created and started on first use and asked again afterwards.
        if (!conference.hasAddress()) {
            return;
        }
        // 开始导航
        LocationInfo locationInfo = LocationCache.getInstance().getLocation(conference.eventId);
        if (locationInfo != null) {
            LatLng start = new LatLng(locationInfo.originLatitude, locationInfo.originLongitude);
            LatLng end = new LatLng(conference.confAddress.latitude, conference.confAddress.longitude);
            BaiduLocator.openDrivingRoute(context, start, end);
        } else if (lastLocation != null) {
            LatLng start = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            LatLng end = new LatLng(conference.confAddress.latitude, conference.confAddress.longitude);
            BaiduLocator.openDrivingRoute(context, start, end);
        } else {
            locating = true;
            if (locator == null) {
                locator = new BaiduLocator(this);
                locator.setCallback(this);
                locator.start();
            } else {
                locator.requestLocation();
            }
            // The locating popup is dismissed by onLocationReceived or onLocationError.
            locatingPopup = DialogHelper.showProgressPopupFromActivity((Activity) context, "正在定位…");
        }
    }

    private void onAddressClick() {
        if (!conference.hasAddress()) {
            LogUtil.warn(TAG, "can not go to map");
            return;
        }
        // Shared, recurring or canceled conferences go straight to the map, as do users whose
        // config turns the trip reminder off. Otherwise a menu offers the map plus setting or
        // cancelling the reminder, depending on whether one is cached. A null user or config still
        // gets the menu.
        if (shareId > 0 || conference.isRecurrent || conference.isCanceled(getCurrentUserId())) {
            openMap();
        } else {
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            if (user != null && user.config != null && !user.config.isTripReminderEnabled()) {
                openMap();
                return;
            }
            LocationInfo locationInfo = LocationCache.getInstance().getLocation(conference.eventId);
            List<Integer> itemIds = new ArrayList<>();
            itemIds.add(R.string.uc_conf_go_to_map);
            if (locationInfo == null) {
                itemIds.add(R.string.uc_conf_set_trip_remind);
            } else {
                itemIds.add(R.string.uc_conf_cancel_trip_remind);
            }
            itemIds.add(R.string.msg_cancel_menu_title);
            DialogHelper.showMsgMenu(null, itemIds, context, new ChatDialogListener() {
                @Override
                public void onDialogButtonClick(Dialog dialog, int id) {
                    switch (id) {
                        // Cancelling asks for confirmation first, then shows a wait popup that
                        // cancelTripRemind closes.
                        case R.string.uc_conf_cancel_trip_remind:
                            String title = context.getString(R.string.uc_conf_cancel_reminbd_title);
                            String msg = context.getString(R.string.uc_conf_cancel_reminbd_alert);
                            DialogHelper.showShortCustomAlertMessage(title, msg, ConferenceMsgActivity.this.context,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final PopupWindow waitPopup = DialogHelper.showProgressPopupFromActivity((Activity) context,
                                                    getString(R.string.common_waiting_msg));
                                            cancelTripRemind(waitPopup);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }, true);
                            break;
                        case R.string.uc_conf_go_to_map:
                            openMap();
                            break;
                        case R.string.uc_conf_set_trip_remind:
                            // Setting a reminder picks the origin in ConferenceLocationActivity,
                            // and its result is handled under EVENT_TRIP_REMIND.
                            Intent tripIntent = new Intent(context, ConferenceLocationActivity.class);
                            tripIntent.putExtra("conf_location_remind_action", true);
                            startActivityForResult(tripIntent, EVENT_TRIP_REMIND);
                            break;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, false);
        }
    }

    private void cancelTripRemind(final PopupWindow waitPopup) {
        // Cancels the reminder on the server. Success stores null for the event in LocationCache
        // and redraws the address; failure shows a toast.
        new AsyncTask<Long, Integer, ReturnMessage>() {
            private long eventId;

            @Override
            protected ReturnMessage doInBackground(Long... params) {
                eventId = params[0];
                return com.sellelor.uc.conf.json.ConferenceManager.getInstance().cancelTripRemind(eventId);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                if (waitPopup != null && context != null && waitPopup.isShowing()) {
                    waitPopup.dismiss();
                }

                if (result != null && result.isSuccess()) {
                    LocationCache.getInstance().putLocation(eventId, null);
                    refreshAddress();
                } else {
                    DialogHelper.showToast(getString(R.string.common_operate_fail), false);
                }
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, conference.eventId);
    }

    private void rejectConfirm() {
        String msgTitle = getString(R.string.msg_conf_reject_msg);
        // Recurring conferences get their own confirmation text, and only the positive button
        // starts rejectConf.
        String msgTip = conference.isRecurrent ? getString(R.string.msg_recurrent_conf_reject_confirm)
                : getString(R.string.msg_conf_reject_confirm);
        DialogHelper.showShortCustomAlertMessage(msgTitle, msgTip, context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rejectConf();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, true);
    }

    private void showMoreMenu(View posView) {
        // The menu is inflated afresh on each tap and assigned to moreMenuLayout before
        // refreshMoreMenu reads it.
        moreMenuLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.conf_calender_more_layout, null);
        editTxt = (TextView) moreMenuLayout.findViewById(R.id.edit_conference_txt);
        acceptTxt = (TextView) moreMenuLayout.findViewById(R.id.accept_conference_txt);
        rejectTxt = (TextView) moreMenuLayout.findViewById(R.id.reject_conference_txt);
        cancelTxt = (TextView) moreMenuLayout.findViewById(R.id.cancel_conference_txt);
        copyTxt = (TextView) moreMenuLayout.findViewById(R.id.copy_conference_txt);
        restartTxt = (TextView) moreMenuLayout.findViewById(R.id.restart_conference_txt);

        refreshMoreMenu();

        // Width 140 dp, wrap-content height, focusable. The empty ColorDrawable background lets
        // outside touches dismiss the popup on older Android versions.
        morePopup = new PopupWindow(moreMenuLayout, DensityUtil.dpToPx(140),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePopup.setTouchable(true);
        morePopup.setOutsideTouchable(true);
        morePopup.setBackgroundDrawable(new ColorDrawable());

        editTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();

                // A conference outside any series is edited directly. Otherwise a menu offers
                // "edit this" (not for external conferences) and "edit all", and both set the edit
                // guard. "Edit all" on a child occurrence first fetches the parent through
                // queryEditConference.
                if (!conference.isRecurrent && conference.parentEventId <= 0) {
                    startEditConf(0);
                } else {
                    List<Integer> itemIds = new ArrayList<Integer>();
                    if (!conference.isExternal) {
                        itemIds.add(R.string.conf_period_edit_this);
                    }
                    itemIds.add(R.string.conf_period_edit_all);
                    itemIds.add(R.string.msg_cancel_menu_title);
                    String text = context.getString(R.string.conf_period_edit_title);
                    DialogHelper.showMsgMenu(text, itemIds, context, new ChatDialogListener() {
                        @Override
                        public void onDialogButtonClick(Dialog dialog, int id) {
                            switch (id) {
                                case R.string.conf_period_edit_this:
                                    //重复性会议，编辑本次
                                    editState = 1;
                                    startEditConf(1);
                                    break;
                                case R.string.conf_period_edit_all:
                                    editState = 1;
                                    //子会议编辑所有时，先查询父会议
                                    if (conference.parentEventId > 0 && !conference.isRecurrent) {
                                        final PopupWindow waitPopup = DialogHelper.showProgressPopupFromActivity((Activity) context,
                                                getString(R.string.common_waiting_msg));
                                        queryEditConference(waitPopup);
                                    } else {
                                        startEditConf(0);
                                    }
                                    break;
                            }

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, true);
                }
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                // A stand-alone conference is cancelled whole (type 0) after a confirmation. A
                // series member gets a menu of "cancel this" (type 1, not for external
                // conferences) and "cancel all" (type 0).
                if (!conference.isRecurrent && conference.parentEventId <= 0) {
                    DialogHelper.showShortCustomAlertMessage(context.getString(R.string.conf_detail_cancle_meet),
                            context.getString(R.string.conf_cancel_common_msg), context,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelConf(0);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, true);
                } else {
                    List<Integer> itemIds = new ArrayList<Integer>();
                    if (!conference.isExternal) {
                        itemIds.add(R.string.conf_period_cancel_this);
                    }
                    itemIds.add(R.string.conf_period_cancel_all);
                    itemIds.add(R.string.msg_cancel_menu_title);
                    String text = context.getString(R.string.conf_period_cancel_title);
                    DialogHelper.showMsgMenu(text, itemIds, context, new ChatDialogListener() {
                        @Override
                        public void onDialogButtonClick(Dialog dialog, int id) {
                            switch (id) {
                                case R.string.conf_period_cancel_this:
                                    cancelConf(1);
                                    break;
                                case R.string.conf_period_cancel_all:
                                    cancelConf(0);
                                    break;
                            }

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, true);
                }
            }
        });

        acceptTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accept runs asynchronously, so refreshMoreMenu here still sees the old
                // status; the popup closes right after.
                acceptConf();
                refreshMoreMenu();
                morePopup.dismiss();
            }
        });

        rejectTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectConfirm();
                morePopup.dismiss();
            }
        });

        restartTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("extra_share_id", shareId);
                // A canceled conference opens AddConferenceActivity as a restart and closes this
                // screen; otherwise it opens in edit mode for an EVENT_EDIT_CONF result.
                if (conference.isCanceled(getCurrentUserId())) {
                    if(conference.isRecurrent) {
                        // For a recurring conference, the start moves to the recurrence start and
                        // the end keeps the duration, changing this.conference itself. Example:
                        // start 1000, end 4600 and recurrence start 500 give start 500 and end
                        // 4100.
                        long confDuration = conference.endTime - conference.startTime;
                        conference.startTime = conference.recurrentProperty.startTime;
                        conference.endTime = conference.startTime + confDuration;
                    }
                    intent.putExtra("extra_conference", conference);
                    intent.putExtra("extra_restart_conf", true);
                    intent.setClass(ConferenceMsgActivity.this, AddConferenceActivity.class);

                    startActivity(intent);
                    finish();
                } else {
                    intent.putExtra("extra_conference", conference);
                    intent.putExtra("is_edit_mode", true);
                    intent.setClass(ConferenceMsgActivity.this, AddConferenceActivity.class);
                    startActivityForResult(intent, EVENT_EDIT_CONF);
                }
            }
        });

        copyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("extra_share_id", shareId);
                // Copying applies the same recurrence shift, passes defaultRoom when present,
                // opens AddConferenceActivity in copy mode and closes this screen.
                if(conference.isRecurrent) {
                    long confDuration = conference.endTime - conference.startTime;
                    conference.startTime = conference.recurrentProperty.startTime;
                    conference.endTime = conference.startTime + confDuration;
                    intent.putExtra("extra_conference", conference);
                } else {
                    intent.putExtra("extra_conference", conference);
                }
                if(defaultRoom != null) {
                    intent.putExtra("extra_conf_room", defaultRoom);
                    intent.putExtra("extra_room_from_conf_msg", true);
                }
                intent.putExtra("extra_copy_conf", true);
                intent.setClass(ConferenceMsgActivity.this, AddConferenceActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Drops below the more button, shifted 85 dp left and 10 dp down.
        morePopup.showAsDropDown(posView, DensityUtil.dpToPx(-85), DensityUtil.dpToPx(10));
    }

    private void queryEditConference(PopupWindow waitPopup) {
        new AsyncTask<Void, Integer, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Void... params) {
                // Finds the parent series in the DAO first, then on the server; there the first
                // list entry replaces the list in data, and an empty list sets errorCode -1. The
                // wait popup is closed when done, and success stores the parent in
                // shiftedConference for startEditConf.
                ReturnMessage r = AppFactory.getConferenceDAO().queryConference(conference.parentEventId, 0L);
                if (r != null && r.isSuccess() && r.data != null) {
                    return r;
                }
                r = ConferenceService.getInstance()
                        .queryConferences(shareId, 0L, 0L, conference.parentEventId);
                if (r.isSuccess()) {
                    List<Conference> confList = (List<Conference>) r.data;
                    if (confList != null && confList.size() > 0) {
                        r.data = confList.get(0);
                    } else {
                        r.errorCode = -1;
                    }
                }
                return r;
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                if (waitPopup != null && context != null && waitPopup.isShowing()) {
                    waitPopup.dismiss();
                }

                if (result != null && result.isSuccess()) {
                    ConferenceMsgActivity.this.shiftedConference = (Conference) result.data;
                    startEditConf(0);
                }
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void startEditConf(int editType) {
        Intent intent = new Intent();
        intent.putExtra("extra_share_id", shareId);
        // For a child occurrence edited with type 0, the fetched parent in shiftedConference is
        // sent when present, else the occurrence itself. defaultRoom goes along only when
        // isAvailable is false for it and the edit is not of a fetched parent.
        if (conference.parentEventId > 0 && editType == 0) {
            if (shiftedConference != null) {
                intent.putExtra("extra_conference", shiftedConference);
            } else {
                intent.putExtra("extra_conference", conference);
                editType = 0;
            }
        } else {
            intent.putExtra("extra_conference", conference);
        }
        if (defaultRoom != null && !ConferenceRoomInfo.isAvailable(defaultRoom)
                && (conference.parentEventId == 0 || shiftedConference == null)) {
            intent.putExtra("extra_conf_room", defaultRoom);
            intent.putExtra("extra_room_from_conf_msg", true);
        }
        // shiftedConference is consumed here so a later edit does not reuse an earlier parent.
        shiftedConference = null;

        // Only recurring conferences keep edit type 1. Example: "edit this" on a child occurrence
        // calls with 1 and sends the occurrence, and the type drops to 0 because the child is not
        // recurrent.
        if (!conference.isRecurrent) {
            editType = 0;
        }
        intent.putExtra("is_edit_mode", true);
        intent.putExtra("edit_type", editType);
        intent.setClass(this, AddConferenceActivity.class);
        startActivityForResult(intent, EVENT_EDIT_CONF);
    }

    @Override
    public boolean onLongClick(View view) {
        LogUtil.verbose(TAG, "onLongClick->v.id = %d", view.getId());
        // Each long-press target shows a copy dialog for its text and returns true to consume the
        // press. A null conference or another view returns false, so normal handling continues.
        int id = view.getId();
        switch (id) {
            case R.id.conf_address_ly:
                if (conference == null) {
                    return false;
                }
                DialogHelper.showCopyDialog(context, getString(R.string.conf_msg_is_copy_address),
                        conference.confAddressText, conference.confAddressText);
                break;

            case R.id.conf_msg_host_pwd:
                if (conference == null) {
                    return false;
                }
                DialogHelper.showCopyDialog(context, getString(R.string.conf_msg_is_copy_host_pwd),
                        conference.hosterPwd, conference.hosterPwd);
                break;

            case R.id.conf_msg_part_pwd:
                if (conference == null) {
                    return false;
                }
                DialogHelper.showCopyDialog(context, getString(R.string.conf_msg_is_copy_part_pwd),
                        conference.confPwd, conference.confPwd);
                break;

            default:
                return false;

        }
        return true;
    }

    /**
     * Copies the chosen password to the clipboard and confirms with a toast. The cancel entry and
     * other ids just close the dialog.
     */
    private class PasswordCopyListener implements ChatDialogListener {

        @Override
        public void onDialogButtonClick(Dialog dialog, int id) {
            switch (id) {
                case R.string.conf_msg_host_pwd_label:
                    DeviceUtil2.copyToClipboard(conference.hosterPwd);
                    DialogHelper.showToastWithContext(getString(R.string.common_copy_success_msg), appContext, false);
                    break;

                case R.string.conf_msg_part_pwd_label:
                    DeviceUtil2.copyToClipboard(conference.confPwd);
                    DialogHelper.showToastWithContext(getString(R.string.common_copy_success_msg), appContext, false);
                    break;
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void countNewChat(Message lastMsg) {
        // Counts only messages not yet read; a null message is logged and ignored.
        if (lastMsg == null) {
            LogUtil.info(TAG, "updateContent->invalid param lastMsg null");
            return;
        }
        if (!lastMsg.isRead()) {
            newChatCount++;
        }
    }

    public void countNewSummary(Message msg) {
        if (msg == null) {
            LogUtil.info(TAG, "updateContent->invalid param lastMsg null");
            return;
        }
        // Applies the same rule as countNewChat to the summary counter.
        if (!msg.isRead()) {
            newSummaryCount++;
        }
    }

    private void hideAcceptReject(boolean showProgressBar) {
        // Hides both reply buttons after a successful accept or reject, before the reload redraws
        // the state.
        rejectLayout.setVisibility(View.GONE);
        acceptLayout.setVisibility(View.GONE);
    }

    /**
     * Parent conference fetched by queryEditConference for an "edit all" on a child occurrence;
     * startEditConf sends it and then clears it.
     */
    private Conference shiftedConference;

    private void startConf() {
        // A recurring conference is checked through ConferenceLoadTask, with the event id and
        // startTime + 1, before joining; a non-recurring one joins at once.
        if (conference != null && conference.isRecurrent) {
            ConferenceLoadTask loadRecConfTask = new ConferenceLoadTask(eventId, (conference.startTime + 1), new FinishCallback() {
                @Override
                public void onFinish(Object result) {
                    handleConfLoad((ReturnMessage) result);
                }

                public void handleConfLoad(ReturnMessage rm) {
                    if (rm.isSuccess()) {
                        //参加会议
                        joinConference();
                    } else {
                        //not today's meeting
                        if (rm.errorCode == 6050) {
                            // Error 6050 shows the not-today message; other failures show the
                            // server's errorMessage.
                            DialogHelper.showToast(getString(R.string.uc_conf_check_join_not_today_meeting), false);
                        } else {
                            DialogHelper.showToast(rm.errorMessage, false);
                        }
                    }
                }
            });

            loadRecConfTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        } else {
            joinConference();
        }
    }

    /**
     * Join popup built anew for each join; onPause dismisses and drops it.
     */
    private CloudConfPopupWindow joinPopup;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void joinConference() {
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();

        boolean isAllowBox = false;
        // The box option is allowed when the conference does not disable boxes, a user is logged
        // in, and refreshRoomVisibility found no unavailable type-1 device in an unavailable room.
        if (!(conference != null && conference.boxDisabled) && (userInfo != null)) {
            isAllowBox = !hasAcceptRoom;
        }
        joinPopup = new CloudConfPopupWindow(this.context, this.mainLayout, this.translucentBg, R.layout.join_cloud_conf_start,
                this.conference, isAllowBox);

        joinPopup.setRoomInfo(defaultRoom);
        // A call-out result is passed on to showJoinLimit.
        joinPopup.setCallOutListener(info->{
            showJoinLimit(info);
        });
        joinPopup.show();
    }



    //显示加入限制
    private void showJoinLimit(ConfCallOutResultInfo info) {
        // Shows the join-limit alert. A joinLimit of exactly "1" picks the singular text; any
        // other value, null included, picks the plural one. The limit is formatted into the text.
        if (info == null) {
            return;
        }
        String limitTimes = info.joinLimit;
        DialogHelper.showCustomAlertMessage(null,
                String.format(Objects.equals(limitTimes, "1")
                        ? getString(R.string.ws_uc_conf_limit_join_conf_time_odd)
                        : getString(R.string.ws_uc_conf_limit_join_conf_time), limitTimes), getString(R.string.uc_dialog_ok_text),
                null, this.context, null, null, false);
    }

    /**
     * Fetches the live state of an isGnetConf conference by gnetConfId. On success it stores the
     * state in gnetState and reruns refreshBottomButtons; failure only logs.
     */
    private class ConfStateTask extends AsyncTask<Void, Integer, ReturnMessage> {

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            if (conference != null) {
                return AppFactory.getConferenceDAO().queryGnetState((long) conference.gnetConfId);
            }

            return null;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            if (result == null || !result.isSuccess()) {
                LogUtil.error(TAG, "UpdateAcme Event not exist");
            } else {
                if (conference != null) {
                    conference.gnetState = (Integer) result.data;
                    refreshBottomButtons();
                }
            }
        }
    }

    private void dismissProgress() {
        // Closes the progress dialog only while it is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void setStatusBarBg(Activity activity) {
        // Delegates status bar setup to ActivityUtil.initStatusBar with this activity.
        ActivityUtil.initStatusBar(this);
    }
}
