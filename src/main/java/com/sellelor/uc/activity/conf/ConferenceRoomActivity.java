/*
 * Runs the multi-party conference room screen: it lists the participants held by the
 * TangConference singleton, filters them by a search query, and turns user actions and conference
 * broadcasts into conference operations. Each operation goes through TangConfProcessTask: a click,
 * popup button, activity result or received event creates a task with one EVENT_ code,
 * doInBackground calls TangConference on the shared thread pool, and onPostExecute updates the
 * adapter or the progress dialog, or finishes the activity. Fields such as mCurrentOptionPart,
 * mOutBoundCallNumber, mSelectedContacters and searchKeyWord are set on the UI thread before a
 * task starts, and that task then reads them. onCreate runs initData, initView, initListener and
 * initReceiver in that order, because later steps use objects created by earlier ones.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromAddInMeeting;
import com.sellelor.uc.adapter.ConferenceRoomAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.NotificationHelper;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.MeetingConfPart;
import com.sellelor.uc.biz.conf.TangConference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.receiver.NetStateChangedReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多人会议室，展示当前会议的全部与会人员及其状态
 */
public class ConferenceRoomActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, ConferenceRoomPopView.OnPopButtonClickListener, SearchView.OnQueryTextListener {
    // 用户点击事件
    public static final int EVENT_MUTE = 1;
    public static final int EVENT_UNMUTE = 2;
    public static final int EVENT_HANGUP = 3;
    public static final int EVENT_INIT_ROOM = 4;
    public static final int EVENT_OUTBOUND_CALL = 5;
    public static final int EVENT_KICK = 6;
    public static final int EVENT_OUT_MEETING = 7;
    public static final int EVENT_SETUP_SPEAKER = 8;
    public static final int EVENT_TO_DIALPAD = 9;
    public static final int EVENT_INVITE_PART = 17;
    public static final int EVENT_REFRESH_PART_LIST = 34;
    public static final int EVENT_RECALL = 16;

    /**
     * These codes are case labels in TangConfProcessTask's switches, so each value must stay
     * distinct or the switch will not compile; EVENT_LOCK_CONF and EVENT_UNLOCK_CONF are also
     * stored as the subject view's tag and run when it is tapped.
     */
    public static final int EVENT_MUTE_ALL = 85;
    public static final int EVENT_UNMUTE_ALL = 102;
    public static final int EVENT_STEP_OUT = 119;
    public static final int EVENT_STOP_CONF = 153;
    public static final int EVENT_LOCK_CONF = 68;
    public static final int EVENT_UNLOCK_CONF = 83;
    public static final int EVENT_TACKBACK_SPEAKER = 2439;
    public static final int EVENT_OUTBOUND_CALL_ME = 80;
    public static final int EVENT_OUTBOUND_RECALL = 73;
    public static final int EVENT_CANCEL_BUTTON = 256;
    public static final int EVENT_EXCEPTION_EXIT = 51;

    // 请求代码
    public static final int REQUEST_CODE_SELECT_CONF_PART = 144;

    // 界面组件
    private ImageButton mBackBtn;//会议室返回按钮
    private ImageButton mOutBtn;//会议操作菜单按钮
    private ListView mConfMemLV;
    private EditText mConfMemSearchET;//与会人员列表搜索框
    private TextView mCancelSearchTV;
    private ProgressBar mFootViewPb;
    private TextView mFootViewTv;

    /**
     * Besides the permission check in onResume, list drags, item clicks and the menu button toggle
     * this between VISIBLE and GONE; the drag and popup-dismiss handlers only re-show it from
     * GONE, so INVISIBLE (no invite permission) keeps it hidden.
     */
    private RelativeLayout mInviteBtn;//邀请按钮，根据权限显示隐藏
    /**
     * Its tag holds the lock or unlock event code that a tap runs; updateSubject rewrites both the
     * text and the tag.
     */
    private TextView mSubjectTV;//发起人信息，以及与会人数

    private LinearLayout mListHeadView;
    private LinearLayout mListFootView;

    //会议成员适配器
    private ConferenceRoomAdapter mConfMemAdapter;
    private ConferenceRoomPopView mPopView;

    /**
     * Filled from the contact picker result in onActivityResult and read by the EVENT_INVITE_PART
     * task on the background thread.
     */
    private List<Contacter> mSelectedContacters;
    /**
     * Y position of the previous touch event on the list; setListener compares each move against
     * it to tell the drag direction.
     */
    public int mMotionY;
    private int mLastViewPosition;

    public static final String TAG = "TangTag";

    private Context mActivityInstance;
    /**
     * Participant that per-member actions (mute, kick, speaker, outbound call) act on; set by a
     * row click or a row option button, cleared by the invite button, and read from background
     * tasks.
     */
    private MeetingConfPart mCurrentOptionPart;

    /**
     * Progress dialog shown before init, invite and dialpad calls; onPostExecute or mDimissDialog
     * closes it.
     */
    private Dialog mDialog;
    /**
     * Number to dial, taken from the dialpad result or from a popup button's data; CreatePhonePart
     * and the outbound call and recall tasks read it.
     */
    private String mOutBoundCallNumber;
    private TangConference mTangConf;
    /**
     * 0 (also the default when the extra is missing) makes onCreate initialize the room in the
     * background; any other value shows the participants TangConference already holds.
     */
    private int joinRoomType;
    private BroadcastReceiver mBroadcastReceiver;

    //支持与会人员的搜索
    private SearchView searchView;
    /**
     * Last search text; every EVENT_REFRESH_PART_LIST task filters with it, so lists refreshed by
     * broadcasts keep the user's current filter.
     */
    public String searchKeyWord;

    public ConnectivityManager cm;
    NetStateChangedReceiver netStateChangedReceiver;
    public int userIdIsOutReCall = 0;

    /**
     * Builds the screen, then either starts room initialization behind a progress dialog or shows
     * the current participant list at once.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_meeting_room);

        // Must run first: it sets mActivityInstance, the adapter and mTangConf, which initView and
        // updateSubject use straight away.
        initData();

        initView();

        initListener();

        initReceiver();

        // The progress dialog is dismissed by onPostExecute for EVENT_INIT_ROOM, which also loads
        // the list or shuts the conference down on failure.
        if (joinRoomType == 0) {
            mDialog = PromptUtil.showProgressMessage(getString(R.string.conf_room_init_meeting), mActivityInstance, null);
            new TangConfProcessTask(EVENT_INIT_ROOM).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        } else {
            List<MeetingConfPart> meetingConfParts = TangConference.getInstance().getDisplayParts();
            mConfMemAdapter.update(meetingConfParts);
        }
    }

    /**
     * Request code 0 is the contact picker and 1 is the dialpad, matching the
     * startActivityForResult calls in onPopButtonClick; results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            mSelectedContacters = (List<Contacter>) data.getSerializableExtra("extra_contacter_list");

            if (mSelectedContacters != null && mSelectedContacters.size() != 0) {
                // Replaces each picked contact with its full record from ContacterMgr and drops
                // those with no record; for example, 3 picked with 1 lookup returning null leaves
                // 2 to invite, and the invite task still runs if all 3 are dropped.
                List<Contacter> detailContacters = new ArrayList<Contacter>(mSelectedContacters.size());
                for (Contacter contacter : mSelectedContacters) {
                    Contacter detailContact = ContacterMgr.getInstance().getContacterDetailInfo(contacter.contacterId);
                    if (detailContact != null)
                        detailContacters.add(detailContact);
                }

                mSelectedContacters = detailContacters;
                mDialog = PromptUtil.showProgressMessage(getString(R.string.conf_room_inviteing_part), this, null);
                new TangConfProcessTask(EVENT_INVITE_PART).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            } else {
                LogUtil.e(TAG, "no one contact rerurn from ContacterListActvity");
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            String phoneNumber = data.getStringExtra("extra_dialpad_number");

            // An empty or missing number does nothing: no dialog and no call.
            if (!TextUtils.isEmpty(phoneNumber)) {
                mOutBoundCallNumber = phoneNumber;
                mDialog = PromptUtil.showProgressMessage(getString(R.string.conf_room_start_call_pls_white), this, null);
                mDialog.show();
                new TangConfProcessTask(EVENT_OUTBOUND_CALL).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        }
    }

    /**
     * Listens for conference events and maps each event type to a list refresh, a toast, a call or
     * finishing the screen; onDestroy unregisters the receiver through BroadcastUtil.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sellelor.android.tang.conf.event");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing event type reads as 0 and falls to the default branch.
                int tangEvent = intent.getIntExtra("tang_conf_event_type", 0);
                String partName = intent.getStringExtra("key_tang_conf_change_part_name");
                String partUserId = intent.getStringExtra("key_tang_conf_part_USERID");
                byte partType = intent.getByteExtra("key_tang_conf_part_TYPE", (byte) 0);
                MeetingConfPart part = null;

                // The cache key depends on the part type: type 1 uses "1#userId#name", type 3 uses
                // "3#userId", so user id "5550100" with type 3 looks up "3#5550100"; any other
                // type leaves part null and the join/exit toasts are skipped.
                if (partType == 1) {
                    part = TangConference.getInstance().getPartCache().get(partType + "#" + partUserId + "#" + partName);
                } else if (partType == 3) {
                    part = TangConference.getInstance().getPartCache().get(partType + "#" + partUserId);
                }
                LogUtil.i(TAG, "Receive tangevent-> " + tangEvent);
                switch (tangEvent) {
                    // When audio is ready the room asks the conference to call the current user.
                    case TangConference.TANG_CONF_EVENT_AUDIO_READY:
                        new TangConfProcessTask(EVENT_OUTBOUND_CALL_ME).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        break;
                    case TangConference.TANG_CONF_EVENT_DATA_JOIN_CONF:
                        new TangConfProcessTask(EVENT_REFRESH_PART_LIST).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        // No join toast for the app user's own entry, compared by integer user id.
                        if (part != null && part.getINT_UserID() != MyApplication.getInstance().getAppUserId()) {
                            PromptUtil.showToastMessage(part.getDisplayName() + mActivityInstance.getString(R.string.conf_room_part_join_meeting),
                                    mActivityInstance, false);
                        }
                        break;
                    case TangConference.TANG_CONF_EVENT_EXIT:
                        new TangConfProcessTask(EVENT_REFRESH_PART_LIST).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        if (part != null && part.getINT_UserID() != MyApplication.getInstance().getAppUserId()) {
                            PromptUtil.showToastMessage(part.getDisplayName() + mActivityInstance.getString(R.string.conf_room_part_exit_meeting),
                                    mActivityInstance, false);
                        }
                        break;
                    case TangConference.TANG_CONF_PART_UPDATE:
                        new TangConfProcessTask(EVENT_REFRESH_PART_LIST).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        break;
                    case TangConference.TANG_CONF_EVENT_CONF_STATE_CHANGED:
                        // The state change is only logged; the list is not refreshed here.
                        int confState = mTangConf.getConfState();
                        if (confState == TangConference.CONF_STATE_START) {
                            LogUtil.i(TAG, "conf start");
                        }
                        break;
                    case TangConference.TANG_CONF_EVENT_PHONE_END_CONF:
                        new TangConfProcessTask(EVENT_REFRESH_PART_LIST).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        break;
                    case TangConference.TANG_CONF_EVENT_PHONE_JOIN_CONF:
                    case TangConference.TANG_CONF_REMOVE_PART_UPDATE:
                        new TangConfProcessTask(EVENT_REFRESH_PART_LIST).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        break;
                    case TangConference.TANG_CONF_EVENT_CONF_CONNECTED:
                        // The singleton flag makes the first connected event silent; it is cleared
                        // afterwards, so each later connected event shows the reconnected toast.
                        if (!TangConference.getInstance().mIsFirstconnectMessage) {
                            PromptUtil.showToastMessage("会议重连成功", mActivityInstance, false);
                        }
                        TangConference.getInstance().mIsFirstconnectMessage = false;
                        break;
                    case TangConference.TANG_CONF_EVENT_LOCK:
                        // updateSubject runs first so the lock icon and tap action match the new
                        // state; the four host/locked combinations then pick the toast text.
                        updateSubject();
                        String message = "";
                        if (mTangConf.currentUserIsHost() && mTangConf.isLocked()) {
                            message = getString(R.string.tang_conf_host_lock);
                        } else if (mTangConf.currentUserIsHost() && !mTangConf.isLocked()) {
                            message = getString(R.string.tang_conf_host_unlock);
                        } else if (!mTangConf.currentUserIsHost() && mTangConf.isLocked()) {
                            message = getString(R.string.tang_conf_part_lock);
                        } else if (!mTangConf.currentUserIsHost() && !mTangConf.isLocked()) {
                            message = getString(R.string.tang_conf_part_unlock);
                        }
                        PromptUtil.showToastMessage(message, mActivityInstance, false);
                        break;
                    case TangConference.TANG_CONF_EVENT_CONF_REJECT:
                        //刷新会议成员列表
                        new TangConfProcessTask(EVENT_REFRESH_PART_LIST).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        // The name comes straight from the intent, so the toast does not depend on
                        // the part being in the cache.
                        if (partName != null) {
                            PromptUtil.showToastMessage(partName + mActivityInstance.getString(R.string.conf_room_part_reject_meeting),
                                    mActivityInstance, false);
                        }
                        break;
                    case TangConference.TANG_CONF_EVENT_END_CONF:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        BroadcastUtil.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * The pop view is a shared instance from getInstance, so it is dismissed and exited here when
     * the room goes away.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        BroadcastUtil.unregisterReceiver(mBroadcastReceiver);
        mPopView.dismiss();
        mPopView.exit();
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "onStart");
        // Clears notification id 2 each time the room becomes visible.
        NotificationHelper.cancelNotification(2);
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (mTangConf.hasInvitePermission()) {
            mInviteBtn.setVisibility(View.VISIBLE);
        } else {
            mInviteBtn.setVisibility(View.INVISIBLE);
        }
        // Keeps the soft keyboard hidden on resume even though the screen has a search view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        // While the meeting is running, leaving the screen posts an ongoing notification whose
        // intent leads back to the conference room.
        if (TangConference.getInstance().IsStartMeeting()) {
            NotificationHelper.showOngoingNotification(mTangConf.getConfName(), getString(R.string.msg_conf_top_prompt),
                    getString(R.string.msg_conf_top_prompt_msg, mTangConf.getConfName()), IntentUtil.getConferenceRoomIntent());
        }
        super.onStop();
    }

    private void initData() {
        // Set before the adapter is built, since the adapter is given this context.
        mActivityInstance = this;
        mConfMemAdapter = new ConferenceRoomAdapter(null, mActivityInstance);
        joinRoomType = getIntent().getIntExtra("extra_join_room_type", 0);
        cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTangConf = TangConference.getInstance();

        // Shows an error and finishes if the conference singleton is unavailable.
        if (null == mTangConf) {
            Toast.makeText(mActivityInstance, mActivityInstance.getString(R.string.conf_room_exception_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The row option buttons are not wired here; their clicks reach onClick through the adapter.
     */
    private void initListener() {
        mBackBtn.setOnClickListener(this);
        mOutBtn.setOnClickListener(this);
        mConfMemLV.setOnItemClickListener(this);
        mCancelSearchTV.setOnClickListener(this);
        mInviteBtn.setOnClickListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
    }

    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.conf_meeting_back);
        mOutBtn = (ImageButton) findViewById(R.id.conf_meeting_out);
        mConfMemLV = (ListView) findViewById(R.id.conf_meeting_room_list);
        mInviteBtn = (RelativeLayout) findViewById(R.id.conf_meeting_room_bottom_layout);
        mSubjectTV = (TextView) findViewById(R.id.conf_meeting_subject);
        searchView = (SearchView) findViewById(R.id.search_view);
        // Looks up the SearchView's inner text field by resource name so its text can be drawn
        // white.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);
        // Needs mTangConf from initData and mSubjectTV found just above.
        updateSubject();

        mListHeadView = (LinearLayout) LayoutInflater.from(mActivityInstance).inflate(R.layout.conf_meeting_room_searchbar, null);
        // Found here because initListener registers a click listener on it.
        mCancelSearchTV = (TextView) mListHeadView.findViewById(R.id.conf_meeting_room_cancel_tv);
        mConfMemSearchET = (EditText) mListHeadView.findViewById(R.id.conf_meeting_room_serach_et);
        
        
        mListFootView = (LinearLayout) LayoutInflater.from(mActivityInstance).inflate(R.layout.conf_meeting_room_foot, null);
        mFootViewPb = (ProgressBar) mListFootView.findViewById(R.id.conf_meeting_room_foot_pb);
        mFootViewTv = (TextView) mListFootView.findViewById(R.id.conf_meeting_room_foot_tv);

        mConfMemLV.setAdapter(mConfMemAdapter);
        setListener(mConfMemLV);

        // The pop view is shared through getInstance, so this activity re-registers itself as the
        // button listener on each create.
        mPopView = ConferenceRoomPopView.getInstance(mActivityInstance);
        mPopView.setOnPopButtonClickListener(this);
        // Re-shows the invite button after the popup closes if opening the menu or a row had
        // hidden it.
        mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mInviteBtn.getVisibility() == View.GONE) {
                    mInviteBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the invite button while the finger drags up and re-shows it while dragging down,
     * comparing each move with the previous one; e.g. down at y=400 then a move to 380 hides it
     * (380-400<0), a further move to 390 shows it again.
     */
    private void setListener(View lv) {
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Animation up = AnimationUtils.loadAnimation(mActivityInstance, R.anim.actionbar_up);
                Animation dowm = AnimationUtils.loadAnimation(mActivityInstance, R.anim.actionbar_down);
                int y = (int) event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mMotionY = y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (y != mMotionY) {
                            if (y - mMotionY > 0) {
                                if (mInviteBtn.getVisibility() == View.GONE) {
                                    mInviteBtn.startAnimation(up);
                                    mInviteBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (mInviteBtn.getVisibility() == View.VISIBLE) {
                                    mInviteBtn.startAnimation(dowm);
                                    mInviteBtn.setVisibility(View.GONE);
                                }
                            }
                            mMotionY = y;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles item clicks.
                return false;
            }
        });
    }

    /**
     * Refreshes the subject line: the lock icon and tap action from the lock state, then the host
     * name and online participant count.
     */
    private void updateSubject() {
        Drawable lockOrUnLockDrawable = null;
        int tag = 0;
        // Locked gets the lock icon with the unlock event as tag, unlocked the reverse, so a tap
        // always requests the opposite state.
        if (mTangConf.isLocked()) {
            lockOrUnLockDrawable = this.getResources().getDrawable(R.drawable.conf_meeting_room_lock);
            tag = EVENT_UNLOCK_CONF;
        } else {
            lockOrUnLockDrawable = this.getResources().getDrawable(R.drawable.conf_meeting_room_unlock);
            tag = EVENT_LOCK_CONF;
        }
        // setCompoundDrawables draws using the drawable's bounds, so bounds must be set from its
        // minimum size first.
        lockOrUnLockDrawable.setBounds(0, 0, lockOrUnLockDrawable.getMinimumWidth(), lockOrUnLockDrawable.getMinimumHeight());
        
        if (mTangConf.hasLockConfPermission()) {
        	mSubjectTV.setCompoundDrawables(lockOrUnLockDrawable, null, null, null);
        }
        
        mSubjectTV.setTag(tag);
        if (mTangConf.hasLockConfPermission()) {
        	// The listener reads the tag when tapped, not when set, so it runs whichever lock
        	// event the latest updateSubject stored.
        	mSubjectTV.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            new TangConfProcessTask((Integer) mSubjectTV.getTag()).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
		        }
        	});
        }
        StringBuilder subjectBuilder = new StringBuilder();
        // The text is the host-name string followed directly by the online-count string, with no
        // separator added here.
        String confName = getString(R.string.conf_room_subgect, mTangConf.getHostName());
        int onlinePartCount = mTangConf.getOnlinePartCount();
        String count = getString(R.string.meeting_room_conferences_subject, onlinePartCount);
        subjectBuilder.append(confName).append(count);
        mSubjectTV.setText(subjectBuilder.toString());
    }

    /**
     * Dispatches the back, menu, invite and per-row option buttons.
     */
    @Override
    public void onClick(View v) {
        int clickViewId = v.getId();
        switch (clickViewId) {
            case R.id.conf_meeting_back:
                finish();
                break;
            case R.id.conf_meeting_out:
                if (mInviteBtn.getVisibility() == View.VISIBLE) {
                    Animation dowm = AnimationUtils.loadAnimation(mActivityInstance, R.anim.actionbar_down);
                    mInviteBtn.startAnimation(dowm);
                    mInviteBtn.setVisibility(View.GONE);
                }
                // The menu popup is opened through popupHandler 100 ms later instead of directly.
                popupHandler.sendEmptyMessageDelayed(0, 100);
                break;
            case R.id.conf_meeting_room_bottom_layout:
                if (mInviteBtn.getVisibility() == View.VISIBLE) {
                    Animation dowm = AnimationUtils.loadAnimation(mActivityInstance, R.anim.actionbar_down);
                    mInviteBtn.startAnimation(dowm);
                    mInviteBtn.setVisibility(View.GONE);
                }
                // Clearing the current part makes a later dialpad call take the
                // new-phone-participant path in EVENT_OUTBOUND_CALL.
                if (mCurrentOptionPart != null) {
                    mCurrentOptionPart = null;
                }
                // Only a host of a locked conference is asked to unlock first; confirming starts
                // the unlock task and shows the invite popup without waiting for the unlock
                // result, and cancel does nothing.
                if (mTangConf.isLocked() && mTangConf.currentUserIsHost()) {
                    PromptUtil.showAlertMessage(null, getString(R.string.tang_conf_unlock_plsconfparts), this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            new TangConfProcessTask(EVENT_UNLOCK_CONF).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                            mPopView.showInviteConfPart();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }, true);
                } else {
                    mPopView.showInviteConfPart();
                }
                break;
            case R.id.conf_meeting_room_list_item_opt_ib:
                // The adapter puts a ViewTag on each option button carrying the event to run and
                // the row position.
                int event = ((ConferenceRoomAdapter.ViewTag) v.getTag()).event;
                int position = ((ConferenceRoomAdapter.ViewTag) v.getTag()).position;
                mCurrentOptionPart = (MeetingConfPart) mConfMemAdapter.getItem(position);
                new TangConfProcessTask(event).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Remembers the tapped participant, then picks the popup by the current user's role: host,
     * speaker, or ordinary participant.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mInviteBtn.getVisibility() == View.VISIBLE) {
            Animation dowm = AnimationUtils.loadAnimation(mActivityInstance, R.anim.actionbar_down);
            mInviteBtn.startAnimation(dowm);
            mInviteBtn.setVisibility(View.GONE);
        }
        MeetingConfPart part = (MeetingConfPart) mConfMemAdapter.getItem(position);
        this.mCurrentOptionPart = part;
        if (mTangConf.currentUserIsHost()) {
            mPopView.showConfPartOptionPopForHost(part);
        } else {
            UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
            // The user's own entry is found with the type-1 cache key, built from the logged-in
            // contacter id and name.
            MeetingConfPart curLoginConfPart = TangConference.getInstance().getPartCache()
                    .get("1#" + userInfo.contacterId + "#" + userInfo.name);
            if (curLoginConfPart != null && curLoginConfPart.isSpeaker()) {
                mPopView.showConfPartOptionPopForSpeakerPart(part);
            } else {
                mPopView.showConfPartOptionPopForPart(part);
            }
        }
    }

    /**
     * Only message 0 is handled: it opens the conference menu suited to the user's role.
     */
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mTangConf.currentUserIsHost()) {
                        mPopView.showConfOptionPopForHost();
                    } else {
                        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
                        MeetingConfPart curLoginConfPart = TangConference.getInstance().getPartCache()
                                .get("1#" + userInfo.contacterId + "#" + userInfo.name);
                        if (curLoginConfPart != null && curLoginConfPart.isSpeaker()) {
                            // A speaker gets the speaker menu only when no participant in the list
                            // is host; if any host is present the speaker gets the ordinary menu.
                            boolean hasHost = false;
                            List<MeetingConfPart> parts = TangConference.getInstance().getPartList();
                            for (MeetingConfPart part : parts) {
                                if (part.isHost()) {
                                    hasHost = true;
                                }
                            }
                            if (hasHost) {
                                mPopView.showConfOptionPopForPart();
                            } else {
                                mPopView.showConfOptionPopForSpeakerPart();
                            }
                        } else {
                            mPopView.showConfOptionPopForPart();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Safe to call when no dialog was ever created or it is already closed.
     */
    private void mDimissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Handles buttons from the shared pop view; kick, speaker and call actions rely on
     * mCurrentOptionPart set by the earlier row click.
     */
    @Override
    public void onPopButtonClick(ConferenceRoomPopView.ButtonTag buttonTag) {
        Intent intent;
        switch (buttonTag.token) {
            // 与会成员邀请成员
            case ConferenceRoomPopView.BUTTON_TOKEN_INVITE_FROM_CONTACTER:
                // The array is sized to all parts but filled only with type-1 user ids, so
                // trailing slots stay 0; e.g. 4 parts of which 3 are type 1 give [a, b, c, 0].
                int[] ids;
                List<MeetingConfPart> parts = mTangConf.getPartList();
                ids = new int[parts.size()];
                int index = 0;
                synchronized (parts) {
                    for (MeetingConfPart part : parts) {
                        if (part.getType() == 1) {
                            ids[index++] = part.getINT_UserID();
                        }
                    }
                }
                intent = new Intent(this, SelectContacterActivity.class);
                // The check is on the array size, so the list is passed whenever there is any part
                // at all.
                if (ids.length > 0) {
                    intent.putExtra("extra_userid_list", ids);
                }
                intent.putExtra("extra_select_from", new SelectFromAddInMeeting());
                // The picked contacts come back in onActivityResult with request code 0.
                startActivityForResult(intent, 0);
                break;
            // 与会成员邀请电话
            case ConferenceRoomPopView.BUTTON_TOKRN_INVITE_FROM_DIALPAD:
                intent = new Intent(this, DialpadActivity.class);
                startActivityForResult(intent, 1);
                break;
            case ConferenceRoomPopView.BUTTON_TOKEN_KICK_USER:
                // Asks for confirmation with the participant's name; only the confirm button
                // starts the kick task.
                PromptUtil.showAlertMessage(null, String.format(getString(R.string.conf_room_kick_part), mCurrentOptionPart.getDisplayName()), this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new TangConfProcessTask(EVENT_KICK).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }, true);
                break;
            case ConferenceRoomPopView.BUTTON_TOKEN_OUTBOUND_CALL:
                // No progress dialog is opened on this path, so onPostExecute closes one only if
                // it is showing.
                mOutBoundCallNumber = (String) buttonTag.data;
                new TangConfProcessTask(EVENT_OUTBOUND_CALL).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
            case ConferenceRoomPopView.BUTTON_TOKEN_SETUP_SPEAKER:
                new TangConfProcessTask(EVENT_SETUP_SPEAKER).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
            case ConferenceRoomPopView.BUTTON_TOKEN_TO_DILAPAD:
                intent = new Intent(this, DialpadActivity.class);
                startActivityForResult(intent, 1);
                break;
            case ConferenceRoomPopView.BUTTON_TOKEN_MUTE_ALL:
                new TangConfProcessTask(EVENT_MUTE_ALL).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
            case ConferenceRoomPopView.BUTTON_TOKEN_UNMUTE_ALL:
                new TangConfProcessTask(EVENT_UNMUTE_ALL).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
            case ConferenceRoomPopView.BUTTON_TOKEN_STEP_OUT:
                new TangConfProcessTask(EVENT_STEP_OUT).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
            case ConferenceRoomPopView.BUTTON_TOKEN_STOP:
                new TangConfProcessTask(EVENT_STOP_CONF).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
            case ConferenceRoomPopView.BUTTON_TOKEN_TACKBACK_SPEAKER:
                new TangConfProcessTask(EVENT_TACKBACK_SPEAKER).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
            case ConferenceRoomPopView.BUTTON_TOKEN_OUTBOUND_RECALL:
                mOutBoundCallNumber = (String) buttonTag.data;
                // Recall is sent with tang id 0 and the number carried by the button.
                new TangConfProcessTask(EVENT_OUTBOUND_RECALL).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
        }
    }

    /**
     * Filters synchronously on the UI thread and keeps the keyword for later refreshes; returning
     * false leaves the SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String partName) {
        searchKeyWord = partName;
        updateMeetingConfParts(TangConference.getInstance().searchPart(searchKeyWord));
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        return false;
    }

    public void updateMeetingConfParts(ArrayList<MeetingConfPart> meetingConfParts) {
        mConfMemAdapter.update(meetingConfParts);
    }

    /**
     * Ensures the dialed number has a phone participant in the cache under "3#number" and queues a
     * list refresh; a number already cached (e.g. "3#5550100" dialed twice) is reused, and only a
     * new one gets a placeholder with state 32, role 127, type 3, tang id 0 and the number as both
     * name and user id.
     */
    public void CreatePhonePart() {
        MeetingConfPart part = TangConference.getInstance().getPartCache()
                .get("3#" + mOutBoundCallNumber);
        if (part == null) {
            part = new MeetingConfPart();
            part.setActivePhoneNumber(mOutBoundCallNumber);
            part.setDisplayName(mOutBoundCallNumber);
            part.setState((byte) 32);
            part.setMute(false);
            part.setRole((byte) 127);
            part.setTangID(0);
            part.setUserID(mOutBoundCallNumber);
            part.setType((byte) 3);
            TangConference.getInstance().addPhonePart("3#" + mOutBoundCallNumber, part);
            LogUtil.i(TAG, "CreatePhonePart===>" + part);
        }
        new TangConfProcessTask(EVENT_REFRESH_PART_LIST).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * One task per operation: the event code picks the TangConference call in doInBackground and
     * any UI follow-up in onPostExecute.
     */
    public class TangConfProcessTask extends AsyncTask<Void, Integer, ReturnMessage> {
        int mEvent;

        public TangConfProcessTask(int event) {
            mEvent = event;
        }

        /**
         * Events with no case here return a default ReturnMessage.
         */
        @Override
        protected ReturnMessage doInBackground(Void... params) {
            MeetingConfPart part = null;
            String callPhoneNumber = "";
            ReturnMessage rm = new ReturnMessage();
            switch (mEvent) {
                case EVENT_INIT_ROOM:
                    rm = mTangConf.initConfRoom(mActivityInstance);
                    break;
                case EVENT_HANGUP:
                    rm = mTangConf.hangUpCallingPart();
                    break;
                // Mute and unmute are sent only when the target is the app user or the current
                // user is host; otherwise the default ReturnMessage is returned.
                case EVENT_MUTE:
                    if (MyApplication.getInstance().getAppUserId() == mCurrentOptionPart.getINT_UserID() || mTangConf.currentUserIsHost()) {
                        rm = mTangConf.muteOrUnMuteUser(mCurrentOptionPart, true);
                        break;
                    } else {
                        break;
                    }
                case EVENT_UNMUTE:
                    if (MyApplication.getInstance().getAppUserId() == mCurrentOptionPart.getINT_UserID() || mTangConf.currentUserIsHost()) {
                        rm = mTangConf.muteOrUnMuteUser(mCurrentOptionPart, false);
                    }
                    break;
                case EVENT_OUT_MEETING:
                    rm = mTangConf.quitConference();
                    break;
                case EVENT_KICK:
                    rm = mTangConf.kickUser(mCurrentOptionPart);
                    // After the kick request, a part in state 32 is removed from the local cache
                    // at once, type 1 through removePart and type 3 through removePhonePart; other
                    // parts stay until a later refresh.
                    if (mCurrentOptionPart.getType() == 1 && mCurrentOptionPart.getState() == 32) {
                        TangConference.getInstance().removePart(mCurrentOptionPart);
                    } else if (mCurrentOptionPart.getType() == 3 && mCurrentOptionPart.getState() == 32) {
                        TangConference.getInstance().removePhonePart(mCurrentOptionPart);
                    }

                    LogUtil.i(TAG, "confroom kick ===>" + String.valueOf(mCurrentOptionPart));
                    new TangConfProcessTask(EVENT_REFRESH_PART_LIST).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    break;
                case EVENT_OUTBOUND_CALL:
                    callPhoneNumber = mOutBoundCallNumber;
                    part = mCurrentOptionPart;
                    // With no selected part (invite path) or a part in state 32, a placeholder is
                    // created and a new call placed with id 0; otherwise the part is re-called
                    // with its tang id, e.g. simpleOutBoundReCall(12, number) for tang id 12.
                    if (part != null) {
                        if (part.getState() == 32) {
                            CreatePhonePart();
                            rm = mTangConf.simpleOutBoundCall(0, callPhoneNumber);
                        } else {
                            rm = mTangConf.simpleOutBoundReCall(part.getTangID(), callPhoneNumber);
                        }
                    } else {
                        CreatePhonePart();
                        rm = mTangConf.simpleOutBoundCall(0, callPhoneNumber);
                    }
                    break;
                case EVENT_INVITE_PART:
                    rm = mTangConf.inviteNewConfPart(mSelectedContacters);
                    break;
                case EVENT_REFRESH_PART_LIST:
                    // The result is the search result for the current keyword, which onPostExecute
                    // reads back as an ArrayList.
                    rm.body = mTangConf.searchPart(searchKeyWord);
                    break;
                case EVENT_MUTE_ALL:
                    rm = mTangConf.muteAll();
                    break;
                case EVENT_UNMUTE_ALL:
                    rm = mTangConf.unMuteAll();
                    break;
                case EVENT_STEP_OUT:
                    rm = mTangConf.stepOut();
                    break;
                case EVENT_STOP_CONF:
                    rm = mTangConf.stopConference();
                    break;
                case EVENT_LOCK_CONF:
                    rm = mTangConf.lockConference();
                    break;
                case EVENT_UNLOCK_CONF:
                    rm = mTangConf.unLockConference();
                    break;
                case EVENT_SETUP_SPEAKER:
                    rm = mTangConf.setUpSpeaker(mCurrentOptionPart, true);
                    break;
                case EVENT_OUTBOUND_RECALL:
                    callPhoneNumber = mOutBoundCallNumber;
                    rm = mTangConf.simpleOutBoundReCall(0, callPhoneNumber);
                    break;
                case EVENT_EXCEPTION_EXIT:
                    // Waits one second before reporting success; an interrupt is only printed and
                    // the task still succeeds.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    rm = new ReturnMessage(0);
                    break;
                case EVENT_OUTBOUND_CALL_ME:
                    rm = mTangConf.callMe();
                    break;
            }
            return rm;
        }

        /**
         * Runs on the UI thread; events without a case need no UI follow-up.
         */
        @Override
        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);
            switch (mEvent) {
                case EVENT_INIT_ROOM:
                    mDimissDialog();
                    if (result.isSuccess()) {
                        List<MeetingConfPart> meetingConfParts = (List<MeetingConfPart>) result.body;
                        mConfMemAdapter.update(meetingConfParts);
                    } else {
                        PromptUtil.showProgressResult(mActivityInstance, mActivityInstance.getString(R.string.conf_room_init_meet_fail), -1, null);
                        // Either way the room is closed; only the argument to shutDown differs,
                        // true for error code 8001 and false for any other failure.
                        if (result.errorCode == 8001) {
                            mTangConf.shutDown(true);
                            finish();
                        } else {
                            mTangConf.shutDown(false);
                            finish();
                        }
                    }
                    break;
                case EVENT_REFRESH_PART_LIST:
                    updateSubject();
                    List<MeetingConfPart> parts = (ArrayList<MeetingConfPart>) result.body;

                    // Sorts by MeetingConfPart's natural ordering before display, and
                    // updateSubject first refreshes the online count shown in the subject.
                    Collections.sort(parts);
                    mConfMemAdapter.update(parts);
                    break;
                case EVENT_OUTBOUND_CALL:
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();
                    break;
                case EVENT_INVITE_PART:
                    mDialog.dismiss();
                    // A successful invite refreshes the list so new participants show up.
                    if (result.isSuccess()) {
                        new TangConfProcessTask(EVENT_REFRESH_PART_LIST).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    } else {
                        PromptUtil.showProgressResult(ConferenceRoomActivity.this, getString(R.string.conf_room_invite_part_fail), -1, null);
                    }
                    break;
                case EVENT_LOCK_CONF:
                    // Success shows nothing here; the lock icon and tap action change only when
                    // updateSubject next runs, as on the lock broadcast or a list refresh.
                    if (!result.isSuccess()) {
                        PromptUtil.showToastMessage(mActivityInstance.getString(R.string.conf_room_lock_fail), ConferenceRoomActivity.this, false);
                        LogUtil.e(TAG, "event_lock_conf-->" + result.isSuccess());
                    }
                    break;
                case EVENT_UNLOCK_CONF:
                    if (!result.isSuccess()) {
                        PromptUtil.showToastMessage(mActivityInstance.getString(R.string.conf_room_unlock_fail), ConferenceRoomActivity.this, false);
                        LogUtil.e(TAG, "event_unlock_conf-->" + result.isSuccess());
                    }
                    break;
                case EVENT_EXCEPTION_EXIT:
                    // Shuts the conference down with true and closes the room after the one-second
                    // wait.
                    mTangConf.shutDown(true);
                    finish();
                    LogUtil.e(TAG, "EVENT_EXCEPTION_EXIT'");
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
