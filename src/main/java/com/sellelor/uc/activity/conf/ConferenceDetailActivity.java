/*
 * Shows one conference's details and the actions the viewer may take on it, either for the
 * logged-in user or for another user whose calendar is shared with them (mShareId). The conference
 * comes either as a serialized object in the launching intent or as an id/start-time pair packed
 * into mConfKey, in which case an EventTask query fetches it. Every accepted conference passes
 * through setConference, which checks participation and then fills the text fields
 * (configureTipsView) and the action buttons (configureOptionButton). Cancel, reject, accept and
 * query run as EventTask instances on a shared thread pool; their onPostExecute either closes the
 * screen, shows an error, or refreshes through updateUi. Two broadcast receivers keep the screen
 * current, and the isMyDevice flag links local cancel and reject actions to them so a change made
 * here is not announced twice.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromConfForward;
import com.sellelor.uc.adapter.ConferencePartAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.CustomScrollView;
import com.sellelor.uc.base.widget.ExpandableTextView;
import com.sellelor.uc.base.widget.MarqueeText;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.ConferenceMgrInterface;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.TangConference;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**  
 * @Title: ConferenceDetailActivity 
 * @Description: 详细会议Activity   
 */


public class ConferenceDetailActivity extends BaseActivity implements android.view.View.OnClickListener
{
    /**
     * Log tag shared by the activity, both receivers and EventTask.
     */
    public static final String TAG = ConferenceDetailActivity.class.getSimpleName();

    /**事件：取消会议*/
    public static final int EVENT_CANCEL_CONF = 18;

    /**事件：参加会议*/
    public static final int EVENT_JOIN_CONF = 19;

    /**事件：拒绝会议*/
    public static final int EVENT_REJECT_CONF = 20;

    /**事件：接受会议*/
    public static final int EVENT_ACCEPT_CONF = 21;

    /**事件：创建会议*/
    public static final int EVENT_CREATE_CONF = 22;

    /**事件：停止会议*/
    public static final int EVENT_STOP_CONF = 23;

    /**事件：查询会议*/
    public static final int EVENT_QUERY_CONF_REFRESH_UI = 24;

    /**事件：本地删除会议成员关系*/
    public static final int EVENT_DEL_CONF_USER_RELATION = 25;

    /**标题按钮模式：普通会议（转发）*/
    public static final int TITLE_RIGHT_BUTTON_MODE_REPEAT = 2;

    /**标题按钮模式：自建普通会议（编辑）*/
    public static final int TITLE_RIGHT_BUTTON_MODE_EDIT = 1;

    /**标题按钮模式：参会者*/
    public static final int TITLE_RIGHT_BUTTON_MODE_NON = 3;

    /**
     * The activity itself, used for dialogs and string lookups inside listeners, callbacks and
     * EventTask; onDestroy sets it to null, so code that runs after destruction cannot rely on it.
     */
    Context mInstance;

    private RelativeLayout mTitleLayout;

    /**
     * Looked up again on every configureTitleBar call; its text and listener depend on whether the
     * real user hosts the conference.
     */
    private Button mTitleRightButton;

    CustomScrollView mContentView;

    MarqueeText mSubjectTextView;

    TextView mStartTimeTextView;

    TextView mEndTimeTextView;

    TextView mPeriodTextView;

    TextView mAdressTextView;

    TextView mHostTextView;

    ExpandableTextView mRemarkTextView;

    //其他成员
    LinearLayout mOtherMembersLayout;

    /**
     * Holds the three action buttons; startQuery hides it together with the content, and
     * queryComplete shows it again once a conference has been fetched.
     */
    ViewGroup mButtonPanel;

    /**
     * The left and right buttons form a pair used when two choices exist (cancel/join,
     * reject/join); the long button replaces the pair when there is a single state or action. The
     * button* helpers switch between these two layouts.
     */
    Button mLeftButton;

    Button mRightButton;

    Button mLongButton;

    ImageView mBackButton;

    /**
     * Singleton manager whose cancel, reject, accept and query calls run inside
     * EventTask.doInBackground, off the UI thread.
     */
    ConferenceMgrInterface mConferenceMgrInterface;

    //正在处理中的进度条
    ProgressDialog mProgressDialog;

    //会议成员数、已接受、已拒绝
    TextView mMemberCountTextView;

    TextView mPartAcceptTextView;

    TextView mPartRejectTextView;

	/**
	 * Configured only by reCreateORJoinConf, which shows it with a restart action when the
	 * conference is canceled and the app user is its host.
	 */
	TextView mJoinORreConfTV;
    //会议id/开始时间作为唯一健，确定一个会议
    private long mConfKey;
    
    /**
     * Conference-engine event receiver; registered in onCreate and unregistered in onDestroy, so
     * it lives as long as the activity, unlike receiver, which follows onStart/onStop.
     */
    private BroadcastReceiver mBroadcastReceiver;

    List<ConferencePart> mParts;

    private ConferencePartAdapter mConferencePartAdapter;

    ImageView mRemarkImageView;

    /** 共享来的代表对方的Id */
    int mShareId;

    /**
     * Display name of the user whose conference is shown: the logged-in user when mShareId is 0,
     * otherwise the shared contact, set in processExtras.
     */
    String mShareName;

    /**
     * Set to true by startCancel and startReject before their requests; the conference receiver
     * reads it to suppress the alert for a cancel or reject that this screen started, and sets it
     * back to false when the canceled-state case consumes it.
     */
    boolean isMyDevice = false;

    /**当前会议*/
    Conference mConference;

    /**
     * Current user, set in initData before any EventTask can run, because doInBackground reads its
     * account fields.
     */
    UserInfo user;

    Dialog mDialog;

    /**转发选择*/
    private Map<Integer, Contacter> mChoosedList;

    /**参会人数layout*/
    View partConfStatus;

    /**分割线*/
    View mDivider_part_bottom;

    /**分割线*/
    View mDivider_part_top;

	/**
	 * Order matters here: views must exist before processExtras, because a conference passed in
	 * the intent is rendered at once through setConference, and user must be set before any
	 * EventTask runs. The empty Conference assigned below is replaced by the intent extra, which
	 * is null when only ids were passed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conf_detail);
        mInstance = this;

        mChoosedList = new HashMap<Integer, Contacter>();

        mConference = new Conference();

        mConferenceMgrInterface = ConferenceMgrImpl.getInstance();

        initViews();

        initData();
        // May call finish when neither a conference nor a usable id pair is present; the
        // registrations below still run and are undone by onStop and onDestroy.
        processExtras();

        registerReceivers();

        initLinstener();
	}

    /**
     * Every resume, including the first one right after onCreate, starts a refresh query keyed by
     * mConfKey, so changes made on other screens show up when the user comes back.
     */
    @Override
    protected void onResume()
    {
        updateUi();
        super.onResume();
    }

    /**
     * Only the remark text, back button and member-count row go through the activity's onClick;
     * the action buttons get their own listeners in configureOptionButton and the title button in
     * configureTitleBar.
     */
    private void initLinstener(){
        mRemarkTextView.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        partConfStatus.setOnClickListener(this);
    }

	private void initData() {
        user = MyApplication.getInstance().getCurrentUser();
	}

    private void registerReceivers()
    {
        IntentFilter tangEventFilter = new IntentFilter();
        tangEventFilter.addAction("com.sellelor.android.tang.conf.event");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields 0, which falls into the default branch and is only
                // logged.
                int tangEvent = intent.getIntExtra("tang_conf_event_type", 0);
                LogUtil.i(TAG, "Receive tangevent-> " + tangEvent);
                // Exit, state-change and end-of-conference events all lead to the same refresh
                // query; the conference state itself is not read from the broadcast.
                switch (tangEvent) {
                    case TangConference.TANG_CONF_EVENT_EXIT:
                        updateUi();
                        break;
                    case TangConference.TANG_CONF_EVENT_CONF_STATE_CHANGED:
                        updateUi();
                        break;
                    case TangConference.TANG_CONF_EVENT_END_CONF:
                        LogUtil.i(TAG, "recevice  -->7");
                        updateUi();
                        break;
                    default:
                        break;
                }
            };
        };
        // Registered through BroadcastUtil; onDestroy unregisters it through the same helper.
        BroadcastUtil.registerReceiver(mBroadcastReceiver, tangEventFilter);
    }

	/**
	  * <p>Title: initViews</p> 
	  * <p>Description: 初始化组件</p>   
	  */
	private void initViews()
    {
		// The back button, title text and right button are looked up inside the included action
		// bar layout rather than the whole content view.
		mTitleLayout = (RelativeLayout)findViewById(R.id.common_action_bar);
        mContentView = (CustomScrollView)findViewById(R.id.conf_detail_content);
        mSubjectTextView = (MarqueeText)findViewById(R.id.conf_detail_subject);
        mStartTimeTextView = (TextView)findViewById(R.id.conf_detail_start_time);
        mEndTimeTextView = (TextView)findViewById(R.id.conf_detail_end_time);
        mPeriodTextView = (TextView)findViewById(R.id.conf_detail_period);
        mAdressTextView = (TextView)findViewById(R.id.conf_detail_address);
        mHostTextView = (TextView)findViewById(R.id.conf_detail_host);
        mRemarkTextView = (ExpandableTextView)findViewById(R.id.conf_detail_remark);
        mRemarkImageView = (ImageView)findViewById(R.id.conf_detail_remark_icon);
        mButtonPanel = (FrameLayout)findViewById(R.id.conf_detail_button_panel);
        mLeftButton = (Button)findViewById(R.id.conf_detail_short_button01);
        mRightButton = (Button)findViewById(R.id.conf_detail_short_button02);
        mLongButton = (Button)findViewById(R.id.conf_detail_long_button);
        mOtherMembersLayout = (LinearLayout)findViewById(R.id.conf_detail_other_member);
        mBackButton = (ImageView)mTitleLayout.findViewById(R.id.common_back_btn);
        partConfStatus = findViewById(R.id.conf_detail_member_count_layout);

        mBackButton.setVisibility(View.VISIBLE);
        TextView titleText = (TextView)mTitleLayout.findViewById(R.id.common_title_tv);
        titleText.setText(getString(R.string.conf_detail));

        // Created once and reused by showProgressDialog and dismissProgressDilaog; onDestroy
        // dismisses it and drops the reference.
        mProgressDialog = PromptUtil.createProgressDialog(mInstance);

        mMemberCountTextView = (TextView) findViewById(R.id.conf_detail_member_count);
        mPartAcceptTextView = (TextView) findViewById(R.id.conf_detail_member_accepted_count);
        mPartRejectTextView = (TextView) findViewById(R.id.conf_detail_member_rejected_count);
        mDivider_part_top = findViewById(R.id.conf_detail_part_count_top_divide);
        mJoinORreConfTV = (TextView) findViewById(R.id.conf_detail_restart_conf);
        mDivider_part_bottom = findViewById(R.id.conf_detail_part_count_bottom_divide);
	}

    /**
      * <p>Title: processExtras</p> 
      * <p>Description: 解析Intent参数</p>   
      */ 
	private void processExtras()
    {
        LogUtil.i(TAG, "processExtras->action = %s,data = %s", getIntent().getAction(), getIntent().getData());
        // An absent share id gives 0, which means the logged-in user's own conference.
        mShareId = getIntent().getIntExtra("extra_share_id", 0);
        // The contact is fetched before the check, but its name is read only when mShareId is
        // nonzero.
        Contacter share = ContacterMgr.getInstance().getContacter(mShareId);
        if (mShareId == 0) {
            mShareName = MyApplication.getInstance().getCurrentUser().name;
        } else {
            mShareName = share.name;
        }
		// A serialized conference takes priority; the id and start-time extras are read only when
		// it is absent.
		mConference = (Conference) getIntent().getSerializableExtra("extra_conference");
        if (mConference == null)
        {
            int confId = getIntent().getIntExtra("extra_conference_id", 0);
            long startTime = getIntent().getLongExtra("extra_conference_start_time", 0);
            // Either value being 0, as when the extra is missing, leaves no way to identify the
            // conference, so the screen closes.
            if (confId == 0 || startTime == 0)
            {
                finish();
            }
            else
            {
                createConfKey(confId, startTime);
                // startQuery hides the content until EventTask delivers the fetched conference.
                startQuery();
            }
        }
        else
        {
            // The key is still built from the passed conference so that later refreshes through
            // updateUi query the same conference.
            createConfKey(mConference.confId, mConference.startTime);
            setConference(mConference);
        }
	}

    /**  
     * @Title: getRealUserId 
     * @Description: 当前用户ID
     * @return int <br>  
     */  
    private int getRealUserId()
    {
        // Only a positive share id counts: with mShareId 42 the result is 42, with 0 it is the
        // logged-in user's id.
        return mShareId > 0 ? mShareId : MyApplication.getInstance().getAppUserId();
    }

    /**  
     * @Title: setConference 
     * @Description: 设置当前会议
     * @param newConference  <br>  
     * @return void <br>  
     */  
    private void setConference(Conference newConference)
    {
        // Three outcomes: null closes the screen; a conference the real user does not take part in
        // shows a prompt whose OK closes the screen; only a conference that includes the real user
        // replaces mConference and is drawn.
        if (newConference == null)
        {
            LogUtil.e(TAG, " conference is null ");
            finish();
        }
        else if(!newConference.isParticipant(getRealUserId()))
        {
            //一些情况下将会跳转到会议详细界面，而不是会议管理界面，如果仍旧显示会议，将显示一些错误数据，直接退出当前界面
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.conf_detail_notpart_msg), mInstance, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            }, null, false);

            // For non-recurrent conferences the local participant row of the real user is also
            // removed in the background; recurrent conferences keep their local rows.
            if (!newConference.isRecurrent)
            {
                new EventTask(EVENT_DEL_CONF_USER_RELATION, newConference).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        }
        else
        {
            // Must be assigned before the two configure calls, which read mConference rather than
            // taking a parameter.
            mConference = newConference;
            configureTipsView();
            configureOptionButton();
        }
    }

    /**  
     * @Title: startCancel 
     * @Description: 取消会议
     * @return void <br>  
     */  
    private void startCancel()
    {
        // Set before the request so the canceled-state broadcast that follows a successful cancel
        // is recognized as coming from this screen.
        isMyDevice = true;
        new EventTask(EVENT_CANCEL_CONF).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

	private void startJoin() {
		// Joining goes through IntentUtil.startConference; only when its callback reports success
		// does an EVENT_JOIN_CONF task run. doInBackground has no branch for that event, and
		// onPostExecute refreshes the screen when the returned message reports success.
		if (mInstance != null)
		{
			IntentUtil.startConference(mInstance, mConference, new FinishCallback<ReturnMessage>() {
				@Override
				public void onFinish(ReturnMessage result) {
					if (result.isSuccess()) {
						new EventTask(EVENT_JOIN_CONF).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
					}
				}
			});
		}
	}

    /**  
     * @Title: startReject 
     * @Description: 拒绝会议
     * @return void <br>  
     */  
    private void startReject()
    {
        // Read later in the confReject branch of the conference receiver to tell a reject sent
        // from here apart from one sent elsewhere.
        isMyDevice = true;
        new EventTask(EVENT_REJECT_CONF).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**  
     * @Title: startAccept 
     * @Description: 接受会议
     * @return void <br>  
     */  
    private void startAccept()
    {
        // Accept leaves isMyDevice alone; the confAccept broadcast only triggers a refresh in any
        // case.
        new EventTask(EVENT_ACCEPT_CONF).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void showProgressDialog()
    {
        // Dismissing first means show is never called on a dialog that is already visible.
        dismissProgressDilaog();
        mProgressDialog.show();
    }

    /**  
     * @Title: dismissProgressDilaog 
     * @Description: 取消ProgressDialog
     * @return void <br>  
     */  
    private void dismissProgressDilaog()
    {
        if (mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    /**  
     * @Title: configureOptionButton 
     * @Description: 选项按钮
     * @return void <br>  
     */  
    private void configureOptionButton() {
		if (mConference == null) {
			return;
		}
        // Equals the shared user when mShareId is nonzero, otherwise the logged-in user.
        int currentUserId = MyApplication.getInstance().getAppUserId();
        int realUserId = mShareId == 0 ? currentUserId : mShareId;
		int confState = mConference.confState;

        //是否已取消
		boolean isCanceled = 5 == confState;
        //是否是自建会议
		boolean isOwnCreateConf = mConference != null ? mConference.isHoster(realUserId) : false;
        //自建会议会议中
		boolean confIsInRoom = mConference != null ? mConference.memberInRoom() : false;
		boolean inMeetingRoomStatus = mConference != null ? mConference.owenInMeetingRoom(realUserId) : false;
		// Status of the real user in this conference: 0 is treated below as not yet answered and 2
		// as rejected; any other value, such as accepted, falls into the last branch.
		int mePartInviteState = mConference.getPartStatus(realUserId);
		//是否未处理
		boolean invitedState = (mePartInviteState == 0);
        //是否已拒绝
		boolean rejectedState = mePartInviteState == 2;

		// The restart label is handled before the buttons and independent of which branch below
		// runs.
		reCreateORJoinConf(mConference);

		// Branch order matters: cancellation wins over hosting, and hosting over the invitation
		// state, so a canceled conference the user hosts shows only the disabled canceled button
		// and no edit-only controls from buttonCancelJoin.
		if (isCanceled) {
			buttonCanceled();
		} else if (isOwnCreateConf) {
			configureTitleBar(TITLE_RIGHT_BUTTON_MODE_EDIT);
			// When a shared calendar is shown (mShareId nonzero) the join button is disabled;
			// cancel stays usable either way.
			if (mShareId == 0) {
				buttonCancelJoin(true);
			} else {
				buttonCancelJoin(false);
			}
			// Cancel requires confirmation; the negative listener is empty, so choosing it only
			// closes the dialog.
			mLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromptUtil.showAlertMessage(mInstance.getString(R.string.conf_detail_cancle_meet), mInstance.getString(R.string.conf_cancel_common_msg), mInstance, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startCancel();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}, true);
				}
			});

			mRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startJoin();
				}
			});
		} else if (!isOwnCreateConf && invitedState) {
			// Invitees who have not answered get the forward title button plus reject and join
			// buttons.
			configureTitleBar(TITLE_RIGHT_BUTTON_MODE_REPEAT);
			if (mShareId == 0) {
				buttonRejectJoin(true);
			} else {
				buttonRejectJoin(false);
			}
			mLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recurrent conferences use their own confirmation text, taken from a separate
					// string resource.
					String tipString = "";
					if (mConference.isRecurrent) {
						tipString = getString(R.string.msg_recurrent_conf_reject_confirm);
					} else {
						tipString = getString(R.string.msg_conf_reject_confirm);
					}
					PromptUtil.showAlertMessage(getString(R.string.msg_conf_reject_msg), tipString, mInstance, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startReject();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}, true);
				}
			});

			mRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startJoin();
				}
			});

			// Same reject confirmation as the left button; buttonRejectJoin hides the long button
			// in this branch.
			mLongButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tipString = "";
					if (mConference.isRecurrent) {
						tipString = getString(R.string.msg_recurrent_conf_reject_confirm);
					} else {
						tipString = getString(R.string.msg_conf_reject_confirm);
					}
					PromptUtil.showAlertMessage(getString(R.string.msg_conf_reject_msg), tipString, mInstance, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startReject();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}, true);
				}
			});
		} else if (!isOwnCreateConf && rejectedState) {
			// A rejected invitee can still join through the single long button, subject to the
			// share and Gnet checks in buttonJoin.
			configureTitleBar(TITLE_RIGHT_BUTTON_MODE_REPEAT);
			if (mShareId == 0) {
				buttonJoin(true);
			} else {
				buttonJoin(false);
			}
			mLongButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startJoin();
				}
			});
        }
        else if (!isOwnCreateConf)
        {
            // Every other participant (not canceled, not host, not unanswered, not rejected) gets
            // the same single join button.
            configureTitleBar(TITLE_RIGHT_BUTTON_MODE_REPEAT);
            if (mShareId == 0)
            {
                buttonJoin(true);
            }
            else
            {
                buttonJoin(false);
            }

            mLongButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    startJoin();
                }
            });
        }
    }

    /**  
     * @Title: configureTipsView 
     * @Description: 配置TipsView
     * @return void <br>  
     */  
    private void configureTipsView()
    {
        String endTime;
        StringBuilder timebuidler = new StringBuilder();
        // Start text is date-with-weekday, a space, the time, and the start suffix.
        timebuidler.append(DateUtil.getYearMonthDayWeekString(this, mConference.startTime, false, true));
        timebuidler.append(" ");
        timebuidler.append(DateUtil.getTimeString(mConference.startTime, false, this));
        //增加后缀
        timebuidler.append(this.getString(R.string.conf_start));
        String startTime = timebuidler.toString();
        //当结束与开始在同一天时只需要显示时间就可以了否则加上日期
        timebuidler.delete(0, timebuidler.length());
        timebuidler.append(DateUtil.getYearMonthDayWeekString(this, mConference.endTime, false, true));
        timebuidler.append(" ");
        timebuidler.append(DateUtil.getTimeString(mConference.endTime, false, this));
        //增加后缀
        timebuidler.append(this.getString(R.string.conf_end));
        // The same builder is cleared and reused for the end text, built the same way with the end
        // suffix.
        String endTemp = timebuidler.toString();
        // The end text is split on spaces and its first token compared with the start text; when
        // the start text begins with it, only tokens 1 and 2 are shown. For end tokens A, B, C and
        // a start text beginning with A the result is "B C". This depends on the date helper's
        // output giving at least three space-separated tokens.
        String[] tempStrings = endTemp.split(" ");
        if (startTime.startsWith(tempStrings[0])) {
            endTime = String.format("%s %s", tempStrings[1], tempStrings[2]);
        } else {
            endTime = timebuidler.toString();
        }

        mSubjectTextView.setText(mConference.confName);
        mStartTimeTextView.setText(startTime);
        mEndTimeTextView.setText(endTime);
        // The host name is placed into a formatted resource string.
        mHostTextView.setText(String.format(getString(R.string.conference_detail_host_title), mConference.hosterName));

        // Gnet conferences prefix the address with a fixed label and "/"; with no address they
        // show just that label, and other conferences hide the row.
        if(!TextUtils.isEmpty(mConference.confAddressText))
        {
            if(mConference.isGnetConf)
            {
                mAdressTextView.setText(getString(R.string.add_conference_address_cydelix) + "/" + mConference.confAddressText);
            }
            else
            {
                mAdressTextView.setText(mConference.confAddressText);
            }
        }
        else
        {
            if(mConference.isGnetConf)
            {
                mAdressTextView.setText(getString(R.string.add_conference_address_cydelix));
            }
            else
            {
                mAdressTextView.setVisibility(View.GONE);
            }
        }
        if(TextUtils.isEmpty(mConference.confDesc))
        {
            mRemarkTextView.setVisibility(View.GONE);
            mRemarkImageView.setVisibility(View.GONE);
        }
        else
        {
            mRemarkTextView.setVisibility(View.VISIBLE);
            mRemarkImageView.setVisibility(View.VISIBLE);
            // The remark is prefixed with a label and passed through ToDBC so full-width
            // characters are displayed as half-width.
            mRemarkTextView.setText(ToDBC(getString(R.string.conf_remark_show) + mConference.confDesc));
        }
        // The period row shows a fixed recurrent label only when the conference is recurrent and
        // has a recurrence property.
        if (mConference.isRecurrent && mConference.recurrentProperty != null)
        {
            String recurrentDesc = RecurrentHelper.getRecurrentDesc(mInstance, mConference.recurrentProperty, DeviceUtil2.isEnglish(mInstance));
            mPeriodTextView.setText(getString(R.string.conf_recurent_conf));
            mPeriodTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            mPeriodTextView.setVisibility(View.GONE);
        }

		// The host is excluded from all three counts. Example: host (status 1), A (1), B (2), C
		// (0) gives count 3, acceptCount 1, rejectCount 1.
		int count = 0;//除主持人外的成员数
		int acceptCount = 0;//已接受数
		int rejectCount = 0;//已拒绝数
		if(mConference != null && mConference.partList != null){
			for(ConferencePart part:mConference.partList){
				if(part.userId!=mConference.hosterId) {
					count++;
					//获取已接受人数
					if(part.partStatus == 1){
						acceptCount++;
						//获取已拒绝人数
					}else if(part.partStatus == 2){
						rejectCount++;
					}
				}
			}
		}
		// Once a conference is set the member-count row is shown; the accepted and rejected counts
		// are shown only to the logged-in host and only when nonzero, and for everyone else their
		// visibility is left as it was.
		if (mConference != null){
			Boolean userIsHost = mConference.isHoster(MyApplication.getInstance().getAppUserId());
            partConfStatus.setVisibility(View.VISIBLE);
            mDivider_part_top.setVisibility(View.VISIBLE);
            mDivider_part_bottom.setVisibility(View.VISIBLE);
            mMemberCountTextView.setVisibility(View.VISIBLE);
			mMemberCountTextView.setText(String.format(getString(R.string.contact_fellow_count_tv),count));
			if(userIsHost) {
				if(acceptCount>0){
					mPartAcceptTextView.setVisibility(View.VISIBLE);
					mPartAcceptTextView.setText(String.format(getString(R.string.cond_detail_part_accept_count),acceptCount));
				}else{
					mPartAcceptTextView.setVisibility(View.GONE);
				}
				if(rejectCount>0){
					mPartRejectTextView.setVisibility(View.VISIBLE);
					mPartRejectTextView.setText(String.format(getString(R.string.cond_detail_part_reject_count),rejectCount));
				}else{
					mPartRejectTextView.setVisibility(View.GONE);
				}
            }
		}

    }

	/**
	 * <p>Title: ToDBC</p>
	 * <p>Description: 全角字符转换为半角字符</p>
	 */

	public String ToDBC(String input) {
		// Works on a copy of the characters; a null input throws at toCharArray, but
		// configureTipsView always passes a concatenated, non-null string.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Character 12288 (the full-width space) becomes an ordinary space, 32.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Characters strictly between 65280 and 65375 are shifted down by 65248; for example
			// 65313 becomes 65, the letter A. Every other character is kept unchanged.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
    /**  
     * @Title: configureTitleBar 
     * @Description: 配置标题栏
     * <TITLE_RIGHT_BUTTON_MODE_EDIT-普通会议（编辑）TITLE_RIGHT_BUTTON_MODE_REPEAT-普通会议（转发）>
     * @param mode  <br>  
     * @return void <br>  
     */  
    private void configureTitleBar(int mode)
    {
        // Each call resets text, visibility and listener for the chosen mode.
        mTitleRightButton = (Button)mTitleLayout.findViewById(R.id.common_complete_btn);
        View.OnClickListener rightButtonListener = null;
        int visibility = View.VISIBLE;
        switch (mode)
        {
            // Opens AddConferenceActivity in edit mode with request code 33, whose result is
            // handled in onActivityResult.
            case TITLE_RIGHT_BUTTON_MODE_EDIT:
                mTitleRightButton.setText(getString(R.string.confrence_right_edit_title));
                rightButtonListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("extra_share_id", mShareId);
                        intent.putExtra("extra_conference", mConference);
                        //获得会议值并跳转到编辑会议页面
                        intent.putExtra("is_edit_mode", true);
                        intent.setClass(ConferenceDetailActivity.this, AddConferenceActivity.class);
                        startActivityForResult(intent, 33);
                    }
                };
                visibility = View.VISIBLE;
                break;
            // Forwarding reads the share id from the launching intent again rather than using
            // mShareId.
            case TITLE_RIGHT_BUTTON_MODE_REPEAT:
                mTitleRightButton.setText(getString(R.string.confrence_right_forward_title));
                rightButtonListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 选择转发联系人界面

                        sendForward(mConference, getIntent().getIntExtra("extra_share_id", 0));
                    }
                };
                visibility = View.VISIBLE;
                break;
            // Hides the button; a listener set by an earlier call stays attached but cannot be
            // reached while the button is hidden.
            case TITLE_RIGHT_BUTTON_MODE_NON:
                visibility = View.GONE;
                break;
            default:
                break;
        }

        mTitleRightButton.setVisibility(visibility);
        // The listener is only replaced when the button is visible, so mode NON never clears it.
        if (visibility != View.GONE)
        {
            mTitleRightButton.setOnClickListener(rightButtonListener);
        }
    }

    protected void sendForward(Conference conference, int shareId) {
		// Opens the contact picker with a SelectFromConfForward that carries the source conference
		// and share id, and asks it to show groups.
		Intent intent = new Intent(mInstance, SelectContacterActivity.class);
		SelectFromConfForward mSelectFromConfForward = new SelectFromConfForward(shareId, conference, 0, true);
		intent.putExtra("extra_select_from", mSelectFromConfForward);
		intent.putExtra("extra_judge_show_group", true);
        intent.putExtra("extra_share_id", shareId);
		// The logged-in user and the sharer are left out of the preselected contacts. Keying by
		// userID collapses duplicate participants. The map is cleared first, so only the
		// participants of this conference are preselected.
		mChoosedList.clear();
		for (Contacter contacter : conference.getContacters()) {
			if (contacter != null && contacter.contacterId != MyApplication.getInstance().getAppUserId() && contacter.contacterId != mShareId) {
				mChoosedList.put(contacter.contacterId, contacter);
			}
		}

		// The map values are copied into a plain array of contact ids; their order follows HashMap
		// iteration, not the participant list.
		int[] userIdArray = new int[mChoosedList.size()];
		int i = 0;
		for (Iterator<Contacter> ite = mChoosedList.values().iterator(); ite.hasNext(); ) {
			Contacter con = ite.next();
			userIdArray[i++] = con.contacterId;
		}

        // The preselection extra is left out when no participant remains after the exclusions.
        if (userIdArray.length > 0) {
			intent.putExtra("extra_userid_list", userIdArray);
        }

        startActivity(intent);
    }


    /**
     * Conference update/reject/accept/state receiver; a new instance is created on each onStart
     * and unregistered in onStop.
     */
    private BroadcastReceiver receiver;
    
	@Override
	protected void onStart() {
		// Registering here and unregistering in onStop limits these broadcasts to the started
		// state; changes missed while stopped are picked up by the query in onResume.
		super.onStart();
		registerConfReceiver();
	}
	
	/**  
	 * <p>Title: registerConfReceiver</p>  
	 * <p>Description: 注册会议的消息接收器</p>   
	 */  
	private void registerConfReceiver()
	{
		receiver =new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
                LogUtil.d(TAG, "onReceive -> receive conf cancel msg");
                // Broadcasts can arrive before a conference is known or after onDestroy has
                // cleared it; both cases are ignored.
                if(mConference == null)
                {
                    return;
                }
                String action = intent.getAction();
                int confId = intent.getIntExtra("extra_conference_id", 0);
                // The contact extra names the user the change concerns; it is compared with the
                // real user below.
                int userId = intent.getIntExtra("extra_contacter_id", 0);
                int realUserId = getRealUserId();
                // Broadcasts for other conferences are ignored; only the conference id is
                // compared, not the start time.
                if(confId != mConference.confId)
                {
                    return;
                }
                String content = "";
                if (action == "com.sellelor.uc.action.confUpdate")
                {
                    // An update that concerns the real user shows an alert that closes the screen,
                    // naming either the owner string (when the real user hosts) or the host's
                    // name; updates for other users just refresh.
                    if(realUserId == userId)
                    {
                        content = String.format(getString(R.string.msg_conf_host_update), mConference.hosterId == realUserId ? getString(R.string.setting_owner) : mConference.hosterName);
                        showAlertMsg(content);
                    }
                    else
                    {
                        updateUi();
                    }
                }
                else if(action == "com.sellelor.uc.action.confReject")
                {
					// A reject by the real user from another device closes the screen with an
					// alert; a reject sent from this screen, or one by another user, only
					// refreshes.
					if(realUserId == userId&&!isMyDevice) {
						isMyDevice = false;
						content = getString(R.string.msg_conf_host_reject);
						showAlertMsg(content);
					}else{
						updateUi();
					}
                }
                else if(action == "com.sellelor.uc.action.confAccept")
                {
					updateUi();
                }
                else if(action == "com.sellelor.uc.action.confStateChange")
                {
					// The new state is written into mConference before the switch, so
					// configureOptionButton redraws the buttons from it.
					int confState = intent.getIntExtra("extra_conf_state", 0);
					mConference.confState = confState;
                    switch (confState)
                    {
                        case 2:
                            if(mConference.confState == 2
                                    || mConference.confState == 1)
                            {
                                configureOptionButton();
                            }
                            break;
                        case 3:
							configureOptionButton();
                            break;
                        case 4:
							configureOptionButton();
                            break;
                        // When the real user hosts and the cancel started on this device, the flag
                        // is only cleared; otherwise an alert naming the host closes the screen.
                        case 5: 	//5：已取消
                            content = String.format(getString(R.string.msg_conf_host_cancel), mConference.hosterId == realUserId ? getString(R.string.setting_owner) : mConference.hosterName);

                            //本设备发起的取消，避免重复提示，此次不在提示
							if (mConference.hosterId == realUserId&&isMyDevice) {
								isMyDevice = false;
							} else {
								showAlertMsg(content);
							}
                            break;
                        default:
                            break;
                    }
                }
			}
		};
		// Registered through a dedicated BroadcastUtil helper; onStop unregisters it with the
		// general helper.
		BroadcastUtil.registerConfCancelReceiver(mInstance, receiver);
	}

    /**  
     * @Title: showAlertMsg 
     * @Description: 弹出会议状态变化提示框
     * @param content <br>  
     * @return void <br>  
     */  
    private void showAlertMsg(String content)
    {
        // Empty title and a single OK listener that closes the screen; no negative button is
        // given.
        PromptUtil.showAlertMessage("", content, mInstance, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        }, null, false);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so each instance of receiver is registered at
		// most once.
		BroadcastUtil.unregisterReceiver(receiver);
	}
    @Override
    protected void onDestroy()
    {
        // Drops references held by the activity; EventTask results that arrive later are discarded
        // by the isFinishing check in onPostExecute.
        LogUtil.i(TAG, "onDestroy");
		super.onDestroy();
        BroadcastUtil.unregisterReceiver(mBroadcastReceiver);
        // Broadcasts arriving after this point see a null conference and return early.
        mConference = null;
        dismissProgressDilaog();
        mProgressDialog = null;

        if (mChoosedList != null)
        {
            mChoosedList.clear();
            mChoosedList = null;
        }
        mInstance = null;
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Reusing this instance, only the id/start-time pair of the new intent is read; a
        // serialized conference in it is ignored, and missing ids close the screen.
        super.onNewIntent(intent);
        int confId = intent.getIntExtra("extra_conference_id", 0);
        Long startTime = intent.getLongExtra("extra_conference_start_time", 0);
        if (confId == 0 || startTime == 0)
        {
            finish();
        }
        else
        {
            createConfKey(confId, startTime);
            startQuery();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    /**  
      * <p>Title: buttonCanceled</p>  
      * <p>Description: 按钮：已取消</p>  
      */  
    private void buttonCanceled()
    {
        // Shows a single disabled long button with the canceled text and hides the pair.
        mLeftButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mLongButton.setVisibility(View.VISIBLE);
        mButtonPanel.setVisibility(View.VISIBLE);
        mLongButton.setText(R.string.conf_state_canceled);
        mLongButton.setClickable(false);
        mLongButton.setEnabled(false);
    }
	/**
	 * enable affects only the join button; join is hidden entirely for non-Gnet conferences,
	 * leaving just cancel.
	 */
	private void buttonCancelJoin(boolean enable) {
		mLeftButton.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setEnabled(enable);
		mLongButton.setVisibility(View.GONE);
		mLeftButton.setText(mInstance.getString(R.string.conf_detail_cancle_meet));
		mRightButton.setText(mInstance.getString(R.string.conf_detail_join_meet));
		if(!mConference.isGnetConf)
		{
			mRightButton.setVisibility(View.GONE);
		}
	}
    /**
     * Hides all three action buttons.
     */
    private void buttonIsGnetConf()
    {
        mLeftButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mLongButton.setVisibility(View.GONE);
    }
    /**
     * Long button shows the in-meeting text and is made non-clickable, though it stays enabled.
     */
    private void buttonInMeetingRoom()
    {
        mLeftButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mLongButton.setVisibility(View.VISIBLE);
        mLongButton.setText(mInstance.getString(R.string.conf_detail_have_in_meet));
        mLeftButton.setSelected(false);
        mLongButton.setClickable(false);
    }
    /**
     * Shows the cancel/join pair with the cancel button marked selected.
     */
    private void buttonconfnostartRoom()
    {
        mLeftButton.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.VISIBLE);
        mLongButton.setVisibility(View.GONE);
        mLeftButton.setText(mInstance.getString(R.string.conf_detail_cancle_meet));
        mRightButton.setText(mInstance.getString(R.string.conf_detail_join_meet));
        mLeftButton.setSelected(true);
    }
    /**
     * Same layout rules as buttonCancelJoin, with reject in place of cancel; join is hidden for
     * non-Gnet conferences.
     */
    private void buttonRejectJoin(boolean enable)
    {
        mLeftButton.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setEnabled(enable);
        mLongButton.setVisibility(View.GONE);
        mLeftButton.setText(mInstance.getString(R.string.conf_detail_reject));
        mRightButton.setText(mInstance.getString(R.string.conf_detail_join_meet));
        if(!mConference.isGnetConf)
        {
            mRightButton.setVisibility(View.GONE);
        }
    }
    /**
     * enable picks the right button's text: join when true, accept (and re-enabled) when false.
     */
    private void buttonRejectAccept(boolean enable)
    {
        mLeftButton.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.VISIBLE);
        mLongButton.setVisibility(View.GONE);
        mLeftButton.setText(mInstance.getString(R.string.conf_detail_rejectt));
        mLeftButton.setSelected(true);

		if(enable) {
			mRightButton.setText(mInstance.getString(R.string.conf_detail_join_meet));
		}else{
			mRightButton.setText(mInstance.getString(R.string.conf_detail_accept));
			mRightButton.setSelected(false);
			mRightButton.setEnabled(true);
		}
    }
    /**
     * Same layout as buttonCanceled but with the ended text.
     */
    private void buttonMeeingEnded()
    {
        mLeftButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mLongButton.setVisibility(View.VISIBLE);
        mButtonPanel.setVisibility(View.VISIBLE);
        mLongButton.setText(R.string.conf_state_ended);
        mLongButton.setClickable(false);
        mLongButton.setEnabled(false);
    }

    /**
     * Shows only the long join button; the clickable and enabled changes apply to the hidden left
     * button.
     */
    private void buttonHadRejectedJoin()
    {
        mLeftButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mLongButton.setVisibility(View.VISIBLE);
        mButtonPanel.setVisibility(View.VISIBLE);
        mLongButton.setText(mInstance.getString(R.string.conf_detail_join_meet));
        mLeftButton.setClickable(false);
        mLeftButton.setEnabled(false);
    }

    /**
     * The Gnet check runs after enable is applied, so non-Gnet conferences end with a disabled
     * join button whatever enable says.
     */
    private void buttonJoin(boolean enable)
    {
        mLeftButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mLongButton.setVisibility(View.VISIBLE);
        mButtonPanel.setVisibility(View.VISIBLE);
        mLongButton.setText(mInstance.getString(R.string.conf_detail_join_meet));
        mLongButton.setClickable(enable);
        mLongButton.setEnabled(enable);
        if(!mConference.isGnetConf)
        {
            mLongButton.setEnabled(false);
            mLongButton.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
			// Request code 33 is the edit screen started from the title bar in edit mode.
			case 33:
				if (resultCode == RESULT_OK) {
					// A returned conference is shown directly; otherwise the returned id and start
					// time are queried. Missing extras give 0 here and are not checked as in
					// processExtras.
					Conference conf = (Conference) data.getSerializableExtra("extra_conference");
					if (conf == null) {
						int confId = data.getIntExtra("extra_conference_id", 0);
						long startTime = data.getLongExtra("extra_conference_start_time", 0);
						createConfKey(confId, startTime);
						startQuery();
					} else {
						setConference(conf);
					}
				} else if (resultCode == RESULT_CANCELED) {
					LogUtil.i(TAG, "edit cancel");
				} else {
					// Any result code other than OK or CANCELED is treated as a failed edit.
					Toast.makeText(this, getString(R.string.conf_detail_edit_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
    }

    /**  
     * 在后台执行会议操作并在完成后刷新界面
     */
    class EventTask extends AsyncTask<Void, Void, ReturnMessage> {
        /**
         * Selects the branch in onPreExecute, doInBackground and onPostExecute.
         */
        private int mEvent;

        /**
         * Set only by the two-argument constructor and read only for EVENT_DEL_CONF_USER_RELATION;
         * other events use the activity's mConference at run time.
         */
        private Conference mConf;

        /**
         * Progress dialog created in onPreExecute for cancel, reject and accept; other events
         * leave it null.
         */
        public Dialog pDialog;

        /**Constructor*/
        public EventTask(int event) {
            mEvent = event;
        }

        /**Constructor*/
        public EventTask(int event, Conference conf) {
            mEvent = event;
            mConf = conf;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            // Events without a branch here (join, create, stop) return this freshly built message
            // unchanged.
            ReturnMessage rm = new ReturnMessage();
            String loginSessionID = MyApplication.getInstance().getLoginSessionID();
            int userId = MyApplication.getInstance().getAppUserId();
            String userAccount = user.account;
            String passWord = user.password;
            switch (mEvent)
            {
            case EVENT_CANCEL_CONF:
                rm = mConferenceMgrInterface.cancelConf(userId, mShareId, mConference);
                //会议已不存在时，同步取消本地会议
                if(rm.errorCode == 1010)
                {
                	// Uses the same real-user rule as getRealUserId for the local cancellation.
                	int uid = mShareId > 0 ? mShareId : MyApplication.getInstance().getAppUserId();
                    AppFactory.getConferenceDAO().cancelConf(uid, mConference.confId, 0L);
                }
                break;
            case EVENT_REJECT_CONF:
                rm = mConferenceMgrInterface.rejectConf(userId, mShareId, mConference);
                break;
            case EVENT_ACCEPT_CONF:
                rm = mConferenceMgrInterface.acceptConf(userId, mShareId, mConference);
                break;
            case EVENT_QUERY_CONF_REFRESH_UI:
                // Decodes the key from createConfKey: the int cast keeps the low 32 bits (the
                // conference id) and the shift by 32 recovers the stored start time.
                int tempConfId2 = (int) mConfKey;
                long tempStartTime = 0l;
                tempStartTime = mConfKey >> 32;
                rm = mConferenceMgrInterface.getConf(tempConfId2, tempStartTime, null, null);
                break;

            case EVENT_DEL_CONF_USER_RELATION:
                if (mConf != null)
                    AppFactory.getConferenceDAO().deleteParticipant(this.mConf.confId, getRealUserId());
                break;
            default:
                break;
            }
            return rm;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the work; the query, join and delete events show no
            // dialog.
            super.onPreExecute();
            switch (mEvent) {
                case EVENT_CANCEL_CONF:
                    pDialog = PromptUtil.showProgressMessage(getString(R.string.msg_conf_cancel_msg), mInstance, null);
                    break;
                case EVENT_REJECT_CONF:
                    pDialog = PromptUtil.showProgressMessage(getString(R.string.msg_conf_rejecting_msg), mInstance, null);
                    break;
                case EVENT_ACCEPT_CONF:
                    pDialog = PromptUtil.showProgressMessage(getString(R.string.msg_conf_accept_msg), mInstance, null);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);
            // A finishing activity skips all handling, including dismissing pDialog.
            if (ConferenceDetailActivity.this.isFinishing()) {
                LogUtil.i(TAG, " Activity isFinishing do nothing ");
                return;
            } else {
                if (this.pDialog != null) {
                    this.pDialog.dismiss();
                    this.pDialog = null;
                }
            }
            switch (mEvent)
            {
            case EVENT_CANCEL_CONF:
                // A successful cancel closes the screen; the cancel broadcast that may follow is
                // silenced by isMyDevice.
                if (result.isSuccess())
                {
                    finish();
                }
                else
                {
                    // Codes 1060 and 1010 also close the screen after their message; 1055, 1014
                    // and 170 show a message and keep it open; any other code shows the timeout
                    // message with code -1.
                    switch (result.errorCode)
                    {
		                case 1055:
		                    PromptUtil.showProgressResult(mInstance, getString(R.string.tang_conf_has_begin), result.errorCode, null);
		                    break;
		                case 1060:
		                    finish();
		                    PromptUtil.showProgressResult(mInstance, getString(R.string.tang_conf_has_begin), result.errorCode, null);
		                    break;
		                case 1014:
		                    PromptUtil.showProgressResult(mInstance, getString(R.string.tang_conf_has_end), result.errorCode, null);
		                    break;
		                case 1010:
		                    PromptUtil.showProgressResult(mInstance, getString(R.string.conf_is_not_exist), result.errorCode, null);
		                    finish();
		                    break;
		                case 170:
		                	PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.common_network_error_msg), 170, null);
		                    break;
		                default:
		                	PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.login_network_timeout_msg), -1, null);
		                    break;
                    }
                }
                break;
            case EVENT_JOIN_CONF:
                if (result.isSuccess())
                {
                    updateUi();
                }
                break;
            case EVENT_REJECT_CONF:
                // A successful reject closes the screen; 1060 closes without a message; 4050 and
                // 170 show their messages (both passing 170); other codes show the timeout
                // message.
                if (result.isSuccess())
                {
                    finish();
                }
                else
                {
                    switch (result.errorCode)
                    {
		                case 1060:
		                    finish();
		                    break;
		                case 4050:
		                    PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.error_reject_conf_is_not_exist), 170, null);
		                    break;
		                case 170:
		                    PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.common_network_error_msg), 170, null);
		                    break;
		                default:
		                	PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.login_network_timeout_msg), -1, null);
		                    break;
                    }
                }
                break;
            case EVENT_ACCEPT_CONF:
                // A successful accept refreshes the screen so the buttons reflect the new status;
                // failures only show a message.
                if (result.isSuccess())
                {
                    updateUi();
                }
                else
                {
                    switch (result.errorCode)
                    {
	                    case 170:
	                    	PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.common_network_error_msg), 170, null);
	                        break;
	                    default:
	                    	PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.login_network_timeout_msg), -1, null);
	                        break;
                    }
                }
                break;
            case EVENT_QUERY_CONF_REFRESH_UI:
                // queryComplete reveals the hidden views before setConference, which may still
                // close the screen if the real user is not a participant.
                if(result.isSuccess()  && result.body != null)
                {
                    //已经获取到会议，不用在显示查询的等待
                    queryComplete();
                    Conference conf = (Conference)result.body;
                    setConference(conf);
                }
                else
                {
                    // With nothing shown yet, a failed query offers only an alert that closes the
                    // screen; with a conference already shown, the failure is only logged and the
                    // old data stays.
                    if (mConference == null)
                    {
                        // 显示提示对话框，不使用Toast进行提示
                    	PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.conf_detail_query_fail), mInstance, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        }, null, false);
                    }
                    else
                    {
                        LogUtil.w(TAG, "EventTask->refresh confernece failure, confId = %d, startTime = %d", (int) mConfKey, mConfKey >> 32);
                    }
                }
                break;
            case EVENT_DEL_CONF_USER_RELATION:
                if (!result.isSuccess())
                {
                    // Only the listed failure codes show the database-update message; any other
                    // failure is silent.
                    switch (result.errorCode) {
                        case -1:
                        case 101:
                        case 150:
                        case 155:
                        case 156:
                        	PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.conf_update_db_fail), 150, null);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
            	// Events with no case above, such as create or stop, show the generic failure
            	// message whatever the result.
            	PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.conf_do_fail), -1, null);
                break;
            }
        }
    }
	
	/**  
	 * <p>Title: allowsAdd</p>  
	 * <p>Description: 检查该会议在共享关系中是否允许添加成员</p>  
	 * @param key
	 * @return true-允许，false-不允许
	 */  
	private boolean allowsAdd(int key)
	{
		// && binds tighter than ||, so this reads (mShareId != 0 && mShareId != key) || key != app
		// user id. With mShareId 0 and key equal to the app user the result is false; with app
		// user 3 and key 5 it is true.
		return mShareId != 0 && mShareId != key || key != MyApplication.getInstance().getAppUserId();
	}

    /**  
     * @Title: updateUi 
     * @Description: 更新UI
     * @return void <br>  
     */  
    private void updateUi()
    {
        // Unlike startQuery this keeps the current content visible while the refresh runs.
        new EventTask(EVENT_QUERY_CONF_REFRESH_UI).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 将会议ID和开始时间生成为一个Key
     * @param confId
     * @param startTime
     */
    private void createConfKey(int confId, long startTime)
    {
        // The start time fills the high 32 bits and the id the low 32. Example: confId 7,
        // startTime 3 gives 3 × 2^32 + 7 = 12884901895; (int) key gives 7 and key >> 32 gives 3.
        mConfKey = startTime << 32 | confId;
    }

    private void showAllView()
    {
        mContentView.setVisibility(View.VISIBLE);
        mButtonPanel.setVisibility(View.VISIBLE);
    }

    private void hideAllView()
    {
        // INVISIBLE keeps the layout space reserved, so the screen does not reflow when the
        // content returns.
        mContentView.setVisibility(View.INVISIBLE);
        mButtonPanel.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 开始查询会议并初始化界面
     */
    private void startQuery()
    {
        // Views stay hidden until a successful query reaches queryComplete; a failed first query
        // shows an alert instead.
        hideAllView();
        new EventTask(EVENT_QUERY_CONF_REFRESH_UI).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }
    
    private void queryComplete()
    {
        // Called only from the successful query branch of EventTask.onPostExecute.
        showAllView();
    }

	private void reCreateORJoinConf(Conference conference) {
		// The state is read from the parameter but the host check uses mConference; in this
		// activity both are the same object. A canceled conference hosted by the logged-in user
		// shows a restart action; a canceled one hosted by someone else hides it; other states
		// leave it untouched.
		if (conference != null) {
			if (conference.confState == 5) {
				if (mConference.isHoster(MyApplication.getInstance().getAppUserId())) {
					mJoinORreConfTV.setText(getString(R.string.conf_detail_restart_conf_button));
					mJoinORreConfTV.setVisibility(View.VISIBLE);
					mJoinORreConfTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens AddConferenceActivity with the restart flag and the current
							// conference, not for a result, so the new conference is not returned
							// to this screen.
							Intent intent = new Intent();
							intent.putExtra("extra_share_id", mShareId);
							intent.putExtra("extra_restart_conf", true);
							intent.setClass(ConferenceDetailActivity.this, AddConferenceActivity.class);
							intent.putExtra("extra_conference", mConference);
							startActivity(intent);
						}
					});
				} else {
					mJoinORreConfTV.setVisibility(View.GONE);
				}
			} else if (!mConference.isHoster(MyApplication.getInstance().getAppUserId())) {
			}
		}
    }

    @Override
    public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_back_btn:
				onBackPressed();
				break;
			// The host status screen opens when the logged-in user hosts or when the shared user
			// is the host; other viewers get the participant status screen.
			case R.id.conf_detail_member_count_layout: {
				Intent intent = new Intent();
				intent.putExtra("extra_conference", mConference);
				Boolean userclickIsHost = mConference.isHoster(MyApplication.getInstance().getAppUserId());
				if (!userclickIsHost) {
					if (mConference.hosterId != mShareId) {
						intent.setClass(ConferenceDetailActivity.this, PartStatusActivity.class);
					} else {
						intent.setClass(ConferenceDetailActivity.this, HostStatusActivity.class);
					}
				} else {
					intent.setClass(ConferenceDetailActivity.this, HostStatusActivity.class);
				}
				// A list of one or fewer entries has no one besides the host, so a toast is shown
				// instead of opening the status screen.
				if (mConference.partList.size() <= 1) {
					PromptUtil.showToastMessage(getString(R.string.conf_part_count_size_zero), this, false);
				} else {
					startActivity(intent);
				}
			}
			break;
			case R.id.conf_detail_remark:
				// Toggles between the collapsed and expanded remark.
				mRemarkTextView.toggle();
				break;
			default:
				break;
		}
    }
}
