/*
 * Runs one chat conversation screen. It builds a ChatRoomSession from the launching intent, then
 * wires the list adapter, a ChatTransceiver that sends and receives messages, a ChatOperation
 * controller and the input panels around it. Data arrives in three ways: LoadTask loads the chat
 * target, the draft, local history and server history in the background; ChatReceiver handles
 * broadcasts such as new messages, acks, revocations and group changes; onActivityResult handles
 * captured media, picked contacts and cloud files. Flags such as loadingMore, scrollLocked and
 * atTop are shared between the scroll callbacks and the tasks' UI-thread callbacks. onCreate must
 * set up the views first, then the session, then the components that depend on it.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.library.im.media.VideoPreviewActivity;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.IOnKeyDownListener;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.call.CallUtil;
import com.sellelor.uc.activity.call.CallService;
import com.sellelor.uc.activity.chat.task.DraftLoadTask;
import com.sellelor.uc.activity.chat.task.DraftSaveTask;
import com.sellelor.uc.activity.chat.task.GetDiscussionTask;
import com.sellelor.uc.activity.chat.task.LanguageHelper;
import com.sellelor.uc.activity.chat.task.VoiceToTxtTask;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.conf.SendCloudFileTask;
import com.sellelor.uc.activity.contact.ContacterInfoTask;
import com.sellelor.uc.activity.contact.ContacterPortraitTask;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.activity.msgmgr.CloudChatOptionsActivity;
import com.sellelor.uc.activity.msgmgr.DisGrpChatOptionsActivity;
import com.sellelor.uc.activity.msgmgr.DocListActivity;
import com.sellelor.uc.activity.msgmgr.ForwardMessageTask;
import com.sellelor.uc.activity.msgmgr.MultiChatOptionsActivity;
import com.sellelor.uc.activity.msgmgr.SingleChatOptionsActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.api.rest.ContactSyncManager;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.base.util.WatermarkUtil;
import com.sellelor.uc.base.widget.ChatMoreMenu;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.VoiceModeBar;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.AtMessage;
import com.sellelor.uc.biz.msgmgr.AtMessageManager;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageStringUtil;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberInfo;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupPropertiesContent;
import com.sellelor.uc.thrift.GroupWatermarkNotifyContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.PresenceType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ChatRoomActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
		AbsListView.OnScrollListener, ChatOperation.ContacterClickListener, ChatTransceiver.MessageSentListener,
		EarphoneModeListener, ResultCallback<ReturnMessage>, PresenceManager.PresenceListener {
	private static final String TAG = "ChatRoomActivity";

	private View loadingBar;
	private VoiceModeBar earphoneBar;
	private CommonDateLineText dateLineText;
	private ImageView backBtn, showDocBtn, headCallBtn, headMoreBtn;
	private TextView chatCountTv;
	private TextView msgNumTv;
	private View earphoneIv, nodisturbIv;
	private TextView confDetailText;
	private IOnKeyDownListener keyListener;
	private Handler uiHandler;
	private RecordWaveView recordWaveView;
	private View rootView, topBar;
	private BroadcastReceiver reconnectReceiver;
	/**
	 * userStatus is the latest presence reported for the single-chat peer. shownStatus is the
	 * status last shown as a top hint, so onMessageSent shows the hint again only when the status
	 * has changed since then.
	 */
	private PresenceType userStatus, shownStatus;
	private List<AtMessage> atMessages;
	private ChatRightTips atTips;
	private ChatNewMsgCountTip newMsgCountTip;
	private boolean sessionTop;
	private PopupWindow popupWindow;
	private ChatMoreMenu moreMenu;
	/**
	 * Timestamp of the time section the date line is showing. updateFirstItemTime replaces it only
	 * when the first visible message falls into a different section, so the label is not reset on
	 * every scroll frame.
	 */
	private long firstItemTime;
	private View reachCountLayout, newMsgRemind, multiChooseMenu, multiCancel, multiForward;
	private Discussion discussion;
	/**
	 * Filled from the JSON result of the menu-count task (type 10). totalCount picks the
	 * more-button icon, and bbsCount is handed to the more menu.
	 */
	private int totalCount, bbsCount, taskCount, formCount;
	/**
	 * newMsgCount is the unread count passed in the intent. newMsgArrived counts new-message
	 * broadcasts received while the screen is open. Both feed the count-tip hiding rule in
	 * onScroll and the request size worked out when the tip is clicked.
	 */
	private int newMsgCount, newMsgArrived;
	/**
	 * scrollLocked is set after a programmatic scroll so that reaching the top does not start a
	 * history load. It is cleared by touch, by a new LoadTask and by any load result.
	 * scrollToTopPending marks the second half of the two-step jump to the top.
	 */
	private boolean scrollLocked, scrollToTopPending;
	private String autoReplyText;
	private PowerManager.WakeLock wakeLock;
	TextView titleTv;
	ImageButton settingBtn;
	TextView statusTv;
	ListView listView;
	ChatRoomAdapter adapter;
	BroadcastReceiver chatReceiver;
	BbsReceiver bbsReceiver;
	View bottomBar;
	FrameLayout bottomPanel;
	SmileyPanel smileyPanel;
	ChatMediaPanel mediaPanel;
	ChatActionBar actionBar;
	ChatRecordPanel recordPanel;
	ChatRoomSession session;
	ChatTransceiver messagePresenter;
	ChatOperation chatController;
	/**
	 * atTop and atBottom are recomputed in onScroll. reachedEnd and initialLoading are set when a
	 * load returns error 158; initialLoading is set at the start of the initial load.
	 */
	boolean atTop, atBottom, reachedEnd, initialLoading;
	/**
	 * The task most recently started, set in LoadTask.onPreExecute and cleared in resetState, so
	 * onDestroy can cancel a load that is still running.
	 */
	private LoadTask loadTask;
	/**
	 * Upper bound on messages requested when jumping to unread or @ messages, used both as a page
	 * size and as a cap in the count-tip arithmetic.
	 */
	private final long maxLoadCount = 100;
	/**
	 * Blocks onScrollStateChanged from starting another history load until the current one reports
	 * back through handleLoadResult or resetState.
	 */
	boolean loadingMore = false;
	/**
	 * Set from the session's sync flag in handleIntent: 2 when a server sync has already been
	 * recorded, otherwise 0.
	 */
	int chatState = 0;
	/**
	 * The clear-last-draft listener does its work only while this flag is true, and resets it
	 * afterwards.
	 */
	boolean pendingClear = false;
	private boolean needBackReturn = false;
	/**
	 * The what code posted to uiHandler when a conference-ended state change arrives.
	 */
	private int confEndWhat = 1;
	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;
	/**
	 * Cleared in handleIntent when the logged-in user's config disables calls; it decides whether
	 * the head call button is shown.
	 */
	private boolean allowCall = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_room);

		LogUtil.i(TAG, "onCreate");

		// Views must exist before handleIntent writes the title and toggles buttons.
		initViews();
		// Creates the session; initListeners, the receivers and every load below read it, so this
		// must run before them.
		handleIntent(getIntent());
		initListeners();
		registerReceivers();
		loadInitialData();
		registerPresence();
		loadDraft();
		// Storage permission is requested last, after the screen is fully set up; a denial can
		// close the app's activities.
		initPermission();
	}

	/**
	 * Requests external storage read and write. On denial, unless PermissionUtil reports the
	 * denial as already handled, it shows denied toast 7 and closes the app's activities through
	 * MyApplication; any exception from that is only printed.
	 */
	private void initPermission() {
		new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				handleStoragePermission(aBoolean);
			}

			private void handleStoragePermission(Boolean aBoolean) throws Exception {
				if (!aBoolean) {
					if (!PermissionUtil.isDeniedHandled()) {
						LogUtil.d(TAG, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
						PermissionUtil.showDeniedToast(7);
						try {
							MyApplication.getInstance().finishActivitys(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	private void initViews() {
		rootView = findViewById(R.id.rl_parent);
		topBar = findViewById(R.id.common_top_bar);

		titleTv = (TextView) findViewById(R.id.common_chat_title_tv);
		chatCountTv = (TextView) findViewById(R.id.common_chat_count_tv);
		msgNumTv = (TextView) findViewById(R.id.msg_num_tv);

		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		loadingBar = findViewById(R.id.loading_bar);
		showDocBtn = (ImageView) findViewById(R.id.show_doc_btn);
		settingBtn = (ImageButton) findViewById(R.id.show_setting_btn);
		listView = (ListView) findViewById(R.id.chat_room_list_view);
		newMsgRemind = findViewById(R.id.chat_new_msg_remind);

		bottomBar = findViewById(R.id.common_bottom_bar);
		bottomPanel = (FrameLayout) findViewById(R.id.chat_bottom_panel);
		smileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
		mediaPanel = (ChatMediaPanel) findViewById(R.id.chat_media_panel);
		actionBar = (ChatActionBar) findViewById(R.id.chat_action_bar);
		earphoneBar = (VoiceModeBar) findViewById(R.id.common_earphone_bar);
		earphoneIv = findViewById(R.id.common_earphone_iv);
		nodisturbIv = findViewById(R.id.nodisturb_iv);
		dateLineText = (CommonDateLineText) findViewById(R.id.common_time_line_view);
		statusTv = (TextView) findViewById(R.id.common_status_tv);
		headCallBtn = (ImageView) findViewById(R.id.head_call_btn);
		headMoreBtn = (ImageView) findViewById(R.id.head_more_btn);

		bottomPanel.setVisibility(View.GONE);
		confDetailText = (TextView) findViewById(R.id.conf_detail_info_text);
		recordPanel = (ChatRecordPanel) findViewById(R.id.chat_record_panel);
		recordWaveView = (RecordWaveView) findViewById(R.id.chat_record_wave_view);
		// The record panel draws its level feedback into the wave view, and the action bar below
		// receives every panel so it can switch between keyboard, smiley, media and record input
		// inside bottomPanel.
		recordPanel.setRecordWaveView(recordWaveView);

		mediaPanel.setSmileyPanel(smileyPanel);
		actionBar.setSmileyPanel(smileyPanel);
		actionBar.setBottomLayout(bottomPanel);
		actionBar.setMediaPanel(mediaPanel);
		actionBar.setChatRecordPanel(recordPanel);
		actionBar.attachKeyBoardSwitchworkAround();
		atTips = (ChatRightTips) findViewById(R.id.chat_at_message_tips);

		newMsgCountTip = (ChatNewMsgCountTip) findViewById(R.id.chat_msg_count_tip);
		// The count tip, the reach-limit settings link and the multi-select forward and cancel
		// buttons all route to onClick, which switches on the view id.
		newMsgCountTip.setOnClickListener(this);
		reachCountLayout = findViewById(R.id.reachcount_ll);
		reachCountLayout.findViewById(R.id.set_tv).setOnClickListener(this);
		multiChooseMenu = findViewById(R.id.chat_bottom_muitchoose_menu);
		multiForward = multiChooseMenu.findViewById(R.id.multi_forward);
		multiForward.setOnClickListener(this);
		multiCancel = multiChooseMenu.findViewById(R.id.multi_cancle);
		multiCancel.setOnClickListener(this);
	}

	private void initListeners() {
		// The adapter and the controllers take the session built by handleIntent, which is why
		// onCreate runs handleIntent first.
		adapter = new ChatRoomAdapter(this, session);
		listView.setAdapter(adapter);

		messagePresenter = new ChatTransceiver(session, listView, adapter);
		messagePresenter.setMessageListener(this);

		// ChatOperation gets the transceiver and the adapter, the adapter calls back into it, and
		// this activity receives its results (revocation through onResult, avatar clicks through
		// onContacterClick).
		chatController = new ChatOperation(this, session, messagePresenter, adapter, this);
		chatController.setCallback(this);
		chatController.setAnchorView(listView);
		adapter.setCallback(chatController);
		chatController.setContacterListener(this);

		recordPanel.setChatSession(session);
		recordPanel.setChatActionBar(actionBar);

		actionBar.setChatSession(session);
		actionBar.initListener(messagePresenter);

		smileyPanel.initListener(messagePresenter);

		// Any touch clears scrollLocked, so the next idle stop at the top may load history. While
		// recording, touches are swallowed. A finger-down hides the panels, and also the keyboard
		// unless an avatar long-click has just put an @ name in the input. Returning false lets
		// the list keep scrolling.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollLocked = false;
				if (recordPanel.recording) {
					return true;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideInputPanels();

					if(!actionBar.avatarLongClick)
					{
						hideInputMethodPanel();
					}

					v.performClick();
				}

				return false;
			}

		});

		backBtn.setOnClickListener(this);
		showDocBtn.setOnClickListener(this);
		listView.setOnScrollListener(this);

		headCallBtn.setOnClickListener(this);
		chatCountTv.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		titleTv.setOnClickListener(this);
		confDetailText.setOnClickListener(this);
		headMoreBtn.setOnClickListener(this);
		newMsgRemind.setOnClickListener(this);

		recordPanel.setOnChatRecordListener(recordListener);
		// Clears the stored last draft of this session in the background, and only while
		// pendingClear is set. The flag is reset right after the task is submitted, not when it
		// finishes.
		actionBar.setClearLastDraftListener(new ChatEventListener() {
			@Override
			public void onChatEvent() {
				if (!pendingClear) {
					return;
				}
				new AsyncTask<Long, Integer, ReturnMessage>() {
					@Override
					protected ReturnMessage doInBackground(Long... values) {
						long sessionId = values[0];
						return SessionMgr.getInstance().clearLastDraft(sessionId);
					}
				}.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, session.sessionId);

				pendingClear = false;
			}
		});

		// Created on the main thread, so the append and remove messages posted by recordListener
		// change the adapter on that thread.
		uiHandler = new UiHandler();

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// Jumps to a tapped @ message. If nothing is loaded, or the first loaded message is newer
		// than the @ message (for example first timestamp 5000 and messageId 4200), it loads older
		// history with task 13, starting from the @ id and ending at the current top, up to 100
		// messages. Otherwise it searches the loaded list for a matching seq and scrolls there.
		atTips.setClickTipsListener(new ChatRightTips.ClickTipsListener() {
			@Override
			public void onTipsClicked(AtMessage atMsg) {
				atMessages.remove(atMsg);

				final Message firstMessage = adapter.getItem(0);
				long earliestMsgId;
				if (firstMessage == null) {
					earliestMsgId = 0l;
				} else {
					earliestMsgId = firstMessage.timestamp;
				}

				if (earliestMsgId == 0 || earliestMsgId > atMsg.messageId) {
					new LoadTask(13, session, atMsg)
							.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, atMsg.messageId, earliestMsgId, maxLoadCount);
				} else {
					final List<Message> messageList = adapter.getDataSet();
					for (int i = 0; i < messageList.size(); i++) {
						Message m = messageList.get(i);
						if (m.seq == atMsg.messageId) {
							scrollToPosition(i);
							return;
						}
					}

					LogUtil.d(TAG, "not found same msg " + atMsg.messageId + "/" + earliestMsgId);
				}
			}

			// Deletes every listed @ record on the server side through removeAtMessages, then
			// hides the tips and empties the local list.
			@Override
			public void onDeleteAll() {
				removeAtMessages(session.sessionId, atMessages);

				atTips.setVisibility(View.GONE);
				atMessages.clear();
			}
		});

		// Active only in multi-select mode, when the row's checkbox area is visible. The header
		// count is subtracted to get the adapter index. Selection toggles, and forwarding is
		// enabled only while at least one message is selected.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View selected = view.findViewById(R.id.common_checkbox_ll);
				if (selected == null || selected.getVisibility() == View.GONE) {
					return;
				}
				final Message message = adapter.getItem(position - listView.getHeaderViewsCount());
				if (adapter.isSelected(message)) {
					adapter.removeSelected(message);
				} else {
					adapter.addSelected(message);
				}
				adapter.notifyDataSetChanged();
				multiForward.setEnabled(adapter.hasSelected());
			}
		});

		// Consumes every touch on the multi-select menu so nothing reaches the list beneath it.
		multiChooseMenu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Reads the session, the pinned flag, the back behaviour, the unread count and an optional
	 * auto-reply text from the intent. It then shows or hides the header buttons by chat type. The
	 * login user's config can turn off calling and the cloud disk.
	 */
	private void handleIntent(Intent intent) {
		session = new ChatRoomSession(this, intent);

		sessionTop = intent.getBooleanExtra("extra_session_top", false);
		needBackReturn = intent.getBooleanExtra("extra_chat_need_back_return", false);

		titleTv.setText(String.valueOf(session.title));
		newMsgCount = intent.getIntExtra("extra_chat_new_msg_count", 0);
		autoReplyText = intent.getStringExtra("extra_msg_auto_reply");
		UserInfo loginUser = MyApplication.getInstance().getCurrentUser();
		boolean cloudEnable = true;
		if (loginUser != null && loginUser.config != null) {
			if (!loginUser.config.isCallEnabled()) {
				allowCall = false;
			}
			if (!loginUser.config.isCloudDiskEnabled()) {
				cloudEnable = false;
			}
		}

		if (session.chatType == Constants.chatNormalType) {
			showDocBtn.setImageResource(R.drawable.chat_project_doc);
			// 无呼叫权限，同时并无企业通账号，才隐藏呼叫
			boolean hasPBXPhoneNum = CallManager.getInstance().isAvailable();
			headCallBtn.setVisibility((allowCall || hasPBXPhoneNum) ? View.VISIBLE : View.GONE);
			// When an auto-reply text is present, an empty draft is saved for the session first,
			// so the stored draft is cleared before the text is placed in the input.
			if (!StringUtil2.isEmpty(autoReplyText)) {
				// 取消草稿箱显示，并将回复消息放到输入框
				new DraftSaveTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, "", session.sessionId, null);
				actionBar.setChatMsgTVText(autoReplyText, null);
			}
		} else if (session.chatType == Constants.chatDiscussionType) {
			showDocBtn.setImageResource(R.drawable.chat_project_doc);
			headCallBtn.setVisibility(allowCall ? View.VISIBLE : View.GONE);
		} else if (session.chatType == Constants.chatGroupType) {
			showDocBtn.setVisibility(View.GONE);
			headCallBtn.setVisibility(View.GONE);
			headMoreBtn.setVisibility(View.VISIBLE);
			// Group chats show the more menu with counts, so they fetch the counts now and listen
			// for BBS changes that alter them.
			loadMenuCount();
			registerBbsReceiver();
		} else if (session.chatType == Constants.chatCloudFileType) {
			if (cloudEnable) {
				showDocBtn.setImageResource(R.drawable.cloud_library_icon);
			} else {
				showDocBtn.setVisibility(View.GONE);
			}
			settingBtn.setVisibility(View.VISIBLE);
			headCallBtn.setVisibility(View.GONE);
		} else {
			// Meeting chats replace the settings and document buttons with a conference-detail
			// link. Other unknown types keep the document button's space but hide it.
			if (session.chatType == Constants.meetingAppId) {
				settingBtn.setVisibility(View.GONE);
				showDocBtn.setVisibility(View.GONE);
				confDetailText.setVisibility(View.VISIBLE);
				headCallBtn.setVisibility(View.GONE);
			} else {
				settingBtn.setVisibility(View.GONE);
				showDocBtn.setVisibility(View.INVISIBLE);
			}
		}

		chatState = SessionMgr.getInstance().getSyncFlag(session.sessionId) ? 2 : 0;
		mediaPanel.setChatSession(session);

		// Without a usable media panel, the action bar's left button that opens it is removed.
		if (!mediaPanel.isAvailable()) {
			actionBar.setLeftButton(View.GONE);
		}
	}

	/**
	 * Draws the user-name watermark when the discussion's lastReadIndex is 1; loadDiscussion and
	 * the watermark broadcast store the group's watermark setting in that field. A missing user
	 * name or discussion clears the background.
	 */
	private void updateWatermark() {
		UserInfo user = MyApplication.getInstance().getCurrentUser();
		if (user == null || TextUtils.isEmpty(user.name) || discussion == null || discussion.lastReadIndex != 1) {
			rootView.setBackgroundDrawable(null);
		} else {
			WatermarkUtil.applyWatermark(ChatRoomActivity.this, rootView, user.name);
		}
	}


	/**
	 * Turns row checkboxes on or off and swaps the input bar for the forward/cancel menu. On
	 * entering the mode it closes the keyboard and panels so they do not cover the menu.
	 */
	public void setMultiChooseMode(boolean use) {
		adapter.enableSelectMode(use);
		multiChooseMenu.setVisibility(use ? View.VISIBLE : View.GONE);
		actionBar.setVisibility(use ? View.GONE : View.VISIBLE);
		if (use) {
			hideInputMethodPanel();
			hideInputPanels();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Tells the action bar the window is attached, presumably so it can start layout-dependent
		// work only after that point.
		actionBar.setActivityLoadFlag(true);
	}

	/**
	 * Runs after the chat target loads. Conference chats with sending cancelled lose the input
	 * bar. In a multi-user chat the discussion decides: owners and admins are never restricted by
	 * mute. A muted group hides calling, makes the list read-only and stops acks. A closed or left
	 * group hides input with a toast. Single chats always show input.
	 */
	private void checkSendPermission() {
		if (session.noSendMsg) {
			setBottomBarVisible(false);
			DialogHelper.showToastWithContext(getString(R.string.conf_chat_cancel_msg), this, true);
		} else if (session.isMultiUser()) {
			Discussion discussion = session.getDiscussion();
			if (discussion == null) {
				LogUtil.e(TAG, "checkMsgSendPermission->discussion not exist");
				return;
			}

			if (actionBar != null) {
				if (discussion.isOwner || discussion.isAdmin()) {
					actionBar.setIsBigGroupChat(false);
				} else {
					actionBar.setIsBigGroupChat(discussion.isMuted());
				}
			}
			if (discussion.isMuted()) {
				headCallBtn.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.setReadOnly(true);
				}
				if (messagePresenter != null) {
					messagePresenter.setSkipAck(true);
				}
				LogUtil.i(TAG, "checkMsgSendPermission -> discussion.isBigGroup, hide unread");
			}

			if (!discussion.isClosed()) {
				if (discussion.joinState) {
					setBottomBarVisible(true);
				} else {
					setBottomBarVisible(false);
					headCallBtn.setVisibility(View.GONE);
					DialogHelper.showToast(MessageStringUtil.getChatQuitToastMsg(ChatRoomActivity.this, session.chatType), true);
				}

			} else {
				setBottomBarVisible(false);
				headCallBtn.setVisibility(View.GONE);
				DialogHelper.showToast(MessageStringUtil.getChatEndToastMsg(ChatRoomActivity.this, session.chatType), true);
			}
		} else {
			setBottomBarVisible(true);
		}
	}

	private void setBottomBarVisible(boolean visible) {
		if (bottomBar != null) {
			bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void loadAtMessages() {
		// Task 9 ignores its arguments, but two zeros are passed because doInBackground rejects
		// fewer than two values with error 101.
		new LoadTask(9, session).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, 0l);
	}

	private void loadInitialData() {
		// Single chats (neither multi-user nor conference) get send option 1 and never show @
		// tips.
		if (session != null && messagePresenter != null && !session.isMultiUser() && !session.isConfChat()) {
			messagePresenter.setSendOption(1);
			atTips.setVisibility(View.GONE);
		}
		// Task 3 loads the chat target, the draft and the first page of messages, and runs a
		// server sync if needed; its onPostExecute then passes the intent to the transceiver.
		new LoadTask(3, session).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, 0l);

		if (session != null && (session.chatType == Constants.chatNormalType
				|| session.chatType == Constants.chatDiscussionType
				|| session.chatType == Constants.chatGroupType
				|| session.chatType == Constants.chatCloudFileType
				|| session.chatType == Constants.meetingAppId)) {
			smileyPanel.init(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The same session reuses this screen and only forwards the intent to the transceiver. A
		// different session finishes this instance and starts a new one with the intent, so one
		// activity never mixes two sessions.
		long newSessionId = intent.getLongExtra("extra_session_id", 0);
		if (newSessionId == session.sessionId) {
			messagePresenter.handleIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		// Marks this session as the one being viewed, refreshes the title from the session, clears
		// its unread counter and reloads @ messages each time the screen becomes visible.
		SessionMgr.getInstance().setCurChatSessionID(session.sessionId);
		if (!TextUtils.isEmpty(session.title)) {
			titleTv.setText(session.title);
		}
		SessionMgr.getInstance().clearNewMsgNum(session.sessionId);

		hideInputPanels();
		onEarphoneModeChanged(false);

		loadAtMessages();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Delay value 3 is SensorManager.SENSOR_DELAY_NORMAL. onPause unregisters the listener so
		// the sensor is not held while the screen is hidden.
		sensorManager.registerListener(this, proximitySensor, 3);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Playback stops and the audio mode returns to normal, because onSensorChanged may have
		// switched it to in-call mode for the earpiece; the wake lock held for that mode is
		// released too.
		chatController.stopAudio();
		sensorManager.unregisterListener(this);
		releaseWakeLock();
		VoicePlayer player = chatController.getAudioPlayer();
		if (player != null && player.getAudioManager() != null) {
			player.getAudioManager().setMode(AudioManager.MODE_NORMAL);
		}
	}

	@Override
	protected void onStop() {
		// Saves the input text and the @ user string as the draft. Whitespace-only text is stored
		// as an empty draft, so a few spaces leave no draft behind.
		String chatString = actionBar.getChatMsgEt().getText().toString();
		if (chatString.trim().length() == 0) {
			chatString = "";
		}
		String atUserStr = actionBar.getCurrentAtUserString();

		new DraftSaveTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, chatString, session.sessionId, atUserStr);
		SessionMgr.getInstance().resetCurChatSessionID(session.sessionId);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		// Release and unregistration come first. The running task is cancelled and the controllers
		// are cleared, and the loaded list is then persisted in the background.
		releaseWakeLock();
		BroadcastHelper.unregisterLocalReceiver(chatReceiver);
		if (reconnectReceiver != null) {
			BroadcastHelper.unregisterLocalReceiver(reconnectReceiver);
		}
		if (bbsReceiver != null) {
			BroadcastHelper.unregisterLocalReceiver(bbsReceiver);
		}
		PresenceManager.getInstance().removeListener(this);// 取消用户状态通知接收器
		sensorManager.unregisterListener(this);

		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (chatController != null) {
			chatController.clearState();
		}
		if (messagePresenter != null) {
			messagePresenter.clearChat();
		}
		if (actionBar != null) {
			actionBar.clear();
		}

		cacheMessages();
		super.onDestroy();
	}

	private void cacheMessages() {
		if (adapter != null && adapter.getDataSet() != null) {
			// The list is copied on the UI thread so the background save does not see later
			// changes to the adapter's list.
			final List<Message> messages = new ArrayList<Message>(adapter.getDataSet());
			ThreadPools.executeAsyncTask(new Runnable() {
				@Override
				public void run() {
					AppFactory.getMessageDAO().saveMsgList(messages);
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.i(TAG, "onSaveInstanceState -> enter");
		cacheMessages();

		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		// Unregisters the chat receiver as soon as finishing starts, so no broadcast is handled
		// while the screen is closing; onDestroy repeats the call.
		BroadcastHelper.unregisterLocalReceiver(chatReceiver);
		super.finish();
	}

	/**
	 * what 11 removes the Message in obj from the adapter if present, and what 12 appends it.
	 * Other codes are ignored.
	 */
	class UiHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg == null) {
				return;
			}
			
			super.handleMessage(msg);
			int action = msg.what;
			Message m = (Message) msg.obj;
			switch (action) {
				case 11:
					if (adapter != null && adapter.contains(m)) {
						adapter.remove(m);
					}
					break;
				case 12:
					if (adapter != null) {
						adapter.add(m);
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Looks up the message at the given index. The date label changes only when its timestamp
	 * crosses into another time section; a missing item is only logged.
	 */
	private void updateFirstItemTime(int index) {
		Message m = adapter.getItem(index);
		if (m == null) {
			LogUtil.d(TAG, "updateFirstItemTime->not found item at %d", index);
			return;
		}

		if (!TimeUtil.isSameTimeSection(firstItemTime, m.timestamp)) {
			firstItemTime = m.timestamp;
			dateLineText.setText(TimeUtil.formatDateLine(this, m.timestamp));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// atBottom is false whenever atTop is true. Example: first visible 10, visible 8, total 18
		// gives atBottom. The count tip hides when the rows from the first visible one to the end,
		// minus arrivals, equal the unread count: total 40, first 18, arrived 2, unread 20 gives
		// 40-18-2=20.
		atTop = firstVisibleItem == 0;
		atBottom = atTop ? false : (firstVisibleItem + visibleItemCount == totalItemCount);
		updateFirstItemTime(firstVisibleItem);
		// 移动到最后一行更新 new message remind
		if (atBottom) {
			newMsgRemind.setVisibility(View.GONE);
		} else if ((totalItemCount - firstVisibleItem - newMsgArrived) == newMsgCount) {
			newMsgCountTip.setVisibility(View.GONE);
		}
		// Second half of scrollToPosition's jump: once the list reaches position 5 it
		// smooth-scrolls the rest of the way to the top.
		if (scrollToTopPending && firstVisibleItem == 5) {
			scrollToTopPending = false;
			listView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Moving the list takes focus away from the input box.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			actionBar.getChatMsgEt().clearFocus();
		}

		// check idle and reachTop
		if (atTop && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingMore && !scrollLocked) {
			Message firstMessage = adapter.getItem(0);

			long earliestMsgId = firstMessage == null ? 0l : firstMessage.timestamp;
			new LoadTask(2, session).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, earliestMsgId);
			loadingMore = true;
		}
	}

	private void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
		dateLineText.setVisibility(View.GONE);
	}

	/**
	 * The date line comes back only when the list has messages, so an empty chat shows no stale
	 * date.
	 */
	private void hideLoading() {
		loadingBar.setVisibility(View.GONE);
		if (adapter.getCount() > 0) {
			dateLineText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads local messages with task 4 and the @ list. Conference chats refresh their discussion
	 * through GetDiscussionTask, and multi-user chats refresh theirs through loadDiscussion.
	 */
	public void refreshMessages() {
		new LoadTask(4, session).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, 0l);
		loadAtMessages();
		if (session.isConfChat()) {
			int groupId = session.getIntSessionId();
			new GetDiscussionTask(groupId, null).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
		} else if (session.isMultiUser()) {
			loadDiscussion();
		}
	}

	/**
	 * Does nothing until handleChatTo has stored a discussion. A successful refresh copies the
	 * server's lastReadIndex (the watermark flag) into the cached discussion and the DAO, then
	 * redraws the watermark on the UI thread through publishProgress.
	 */
	private void loadDiscussion() {
		if (discussion == null) {
			return;
		}
		new AsyncTask<Void, Void, ReturnMessage>() {
			@Override
			protected ReturnMessage doInBackground(Void... params) {
				ReturnMessage result = DiscussionManager.getInstance().refreshDiscussion(discussion.groupId, 0);
				if (result.isSuccess()) {
					Discussion tmp = (Discussion) result.body;
					if (tmp != null) {
						discussion.lastReadIndex = tmp.lastReadIndex;
						AppFactory.getDiscussionDAO().updateWatermark(tmp.groupId, tmp.lastReadIndex);
						publishProgress();
					}
				}
				return result;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				updateWatermark();
			}
		}.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open bottom panel; only a press with no panel open leaves
		// the chat.
		hideInputMethodPanel();//  先隐藏键盘，再隐藏其他的面板
		if (bottomPanel.getVisibility() == View.VISIBLE) {
			hideInputPanels();
		} else {
			exitChat();
		}
	}

	private void exitChat() {
		// super.onBackPressed finishes the screen. The main tab is then opened, unless a Tang SDK
		// call is in progress, the chat belongs to a conference, or the intent asked for a plain
		// return.
		super.onBackPressed();

		if (TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling) {
			return;
		}
		if (!session.isConfChat() && !needBackReturn) {
			IntentUtil.openMainTab(this, -1, false, null);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while recording, so a tap cannot leave the screen or open something
		// mid-recording.
		if (recordPanel.recording) {
			return;
		}
		switch (v.getId()) {
			case R.id.common_back_btn:
				exitChat();
				break;

			// Opens the options screen matching the chat type, with request code 102 so
			// onActivityResult can pick up the pinned flag. An empty single chat passes
			// extra_uc_message. The slide-in transition is applied even when no screen is opened.
			case R.id.common_chat_title_tv:
			case R.id.common_chat_count_tv:
			case R.id.show_setting_btn:
				Intent startIntent = null;
				if (session.chatType == Constants.chatNormalType) {
					startIntent = new Intent(this, SingleChatOptionsActivity.class);
					startIntent.putExtra("extra_contacter_id", session.getToUserId());
					if (adapter != null && adapter.getCount() <= 0) {
						startIntent.putExtra("extra_uc_message", true);
					}
				} else if (session.chatType == Constants.chatDiscussionType) {
					startIntent = new Intent(this, DisGrpChatOptionsActivity.class);
					startIntent.putExtra("extra_group_id", session.getToUserId());
				} else if (session.chatType == Constants.chatGroupType) {
					startIntent = new Intent(this, MultiChatOptionsActivity.class);
					startIntent.putExtra("extra_group_id", session.getToUserId());
				} else if (session.chatType == Constants.chatCloudFileType) {
					startIntent = new Intent(this, CloudChatOptionsActivity.class);
					startIntent.putExtra("extra_group_id", session.getToUserId());
				} else {
					LogUtil.d(TAG, "onClick->Unknown convtype %d", session.chatType);
				}

				if (startIntent != null) {
					startIntent.putExtra("extra_session_top", sessionTop);
					startActivityForResult(startIntent, 102);
				}
				overridePendingTransition(R.anim.push_bottom_in, R.anim.stay_anim);
				break;

			// The conference detail screen replaces this chat: it is started with CLEAR_TOP and
			// this activity finishes.
			case R.id.conf_detail_info_text:
				Intent conf = new Intent(this, ConferenceMsgActivity.class);
				conf.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				conf.putExtra("extra_event_id", (long) session.getIntSessionId());
				startActivity(conf);
				finish();
				break;

			// Loads the unread messages above the top. Example: 30 unread, 12 loaded, 2 arrived
			// gives 30-12+2=20 requested. At or above the 100 cap, e.g. 150 unread, 12 loaded, 3
			// arrived gives 100-12+3=91. Task 12 ends at the oldest loaded timestamp. A count of
			// zero or less only logs, and the tip hides either way.
			case R.id.chat_msg_count_tip: {
				Message firstMessage = adapter.getItem(0);
				long startTime = firstMessage == null ? 0l : firstMessage.timestamp;
				long requestCount;
				if (newMsgCount < maxLoadCount) {
					requestCount = newMsgCount - adapter.getCount() + newMsgArrived;
				} else {
					requestCount = maxLoadCount - adapter.getCount();
					requestCount += newMsgArrived;
				}
				if (requestCount > 0) {
					new LoadTask(12, session).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, startTime, requestCount);
				} else {
					LogUtil.d(TAG, "requestCount is " + requestCount);
				}
				v.setVisibility(View.GONE);
				break;
			}
			case R.id.chat_new_msg_remind:
				v.setVisibility(View.GONE);
				scrollToPosition(adapter.getCount());
				break;
			case R.id.show_doc_btn:
				hideInputMethodPanel();
				if (session.chatType == Constants.chatDiscussionType || session.chatType == Constants.chatGroupType) {
					final Intent intent = new Intent(this, DocListActivity.class);
					intent.putExtra("extra_group_id", session.getToUserId());
					startActivity(intent);
				} else if (session.chatType == Constants.chatCloudFileType) {
					// The cloud library needs the discussion; if the session has none, it is
					// fetched from DiscussionManager and stored on the session before opening.
					Discussion discussion = session.getDiscussion();
					if (discussion == null) {
						LogUtil.d(TAG, "onClick->can't found discussion in chatSession, retry load groupId = %d", session.getToUserId());
						discussion = DiscussionManager.getInstance().getDiscussion(session.getToUserId());
						session.setTarget(discussion);
					}
					if (discussion != null) {
						CloudFileUtil.openCloudGroup(ChatRoomActivity.this, discussion);
					} else {
						DialogHelper.showToast(getString(R.string.chat_yunku_show_library_error), true);
						LogUtil.d(TAG, "onClick->can't found discussion of groupId = %d", session.getToUserId());
					}
				} else if (session.chatType == Constants.chatNormalType) {
					Intent intent = new Intent(ChatRoomActivity.this, DocListActivity.class);
					intent.putExtra("extra_user_id", session.getToUserId());
					startActivity(intent);
				}
				break;
			case R.id.head_more_btn:
				// The menu is built once and reused; each show passes the latest BBS count.
				if (moreMenu == null) {
					moreMenu = new ChatMoreMenu(this, session);
				}
				moreMenu.setBbsCount(bbsCount);
				moreMenu.show(topBar);
				break;
			case R.id.set_tv:
				if (session.chatType == Constants.chatGroupType) {
					Intent intent = new Intent(this, MultiChatOptionsActivity.class);

					intent.putExtra("extra_group_id", session.getToUserId());
					startActivity(intent);
				}
				break;
			case R.id.head_call_btn:
				// Calling needs microphone permission. Contact chats open the media-call menu for
				// the contact, refreshing the contact first unless the session already holds a
				// fresh one. Other chat kinds start the call through CallService with the whole
				// session.
				new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.RECORD_AUDIO").subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						handleCallPermission(aBoolean);
					}

					private void handleCallPermission(Boolean aBoolean) throws Exception {
						if (aBoolean) {
							hideInputMethodPanel();
							if (session.isContacterChat()) {
								// When session.closed is true, the contact was already fetched
								// fresh, so the call menu opens directly. Otherwise an uncached fetch
								// runs first.
								if (session.closed) {
									CallUtil.onClickMediaCall(ChatRoomActivity.this, session.getContacter());
								} else {
									popupWindow = DialogHelper.showProgressPopup(ChatRoomActivity.this, listView, getString(R.string.contact_start_loading_data));
									ContacterInfoTask task = new ContacterInfoTask<>(null, session.getIntSessionId(), new ResultCallback<Contacter>() {
										@Override
										public void onResult(Contacter target, Object caller) {
											dismissPopup();
											session.closed = true;
											session.setTarget(target);
											CallUtil.onClickMediaCall(ChatRoomActivity.this, session.getContacter());
										}
									});
									// Bypasses the contact cache so the call menu gets current
									// contact data.
									task.setUseCache(false);
									task.setFailureListener(new ContacterInfoTask.FailureListener() {
										@Override
										public void onFailure() {
											// On failure the call menu still opens, using
											// whatever contact the session holds.
											dismissPopup();
											CallUtil.onClickMediaCall(ChatRoomActivity.this, session.getContacter());
										}
									});
									task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
								}
							} else {
								CallService.startCall(ChatRoomActivity.this, session);
							}
						} else {
							LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.RECORD_AUDIO)");
							PermissionUtil.showDeniedToast(3);
						}
					}
				});
				break;
			case R.id.multi_forward:
				// If any selected message is forward-forbidden or an app calendar item, nothing is
				// forwarded; a toast names the reason.
				for (Message message : adapter.getSelectedMessages()) {
					if (message.isForwardForbidden()) {
						DialogHelper.showToast(getString(R.string.chat_msg_multi_forward_invalid), false);
						return;
					}

					if (message.isAppCalendar()) {
						DialogHelper.showToast(getString(R.string.chat_msg_app_calendar_invalid), false);
						return;
					}
				}

				ForwardMsgHelper.forwardMultiMessages(this, session, adapter.getSelectedMessages());
				break;
			case R.id.multi_cancle:
				setMultiChooseMode(false);
				break;
			default:
				break;
		}
	}

	/**
	 * Dismissal can fail when the window is already gone; such an exception is only logged.
	 */
	private void dismissPopup() {
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception ex) {
			LogUtil.i(TAG, "dismissPop -> caught exception: ", ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is the camera shot: when the file exists it opens the image preview as request
		// 5. The pending file name is cleared whatever the result, so a later shot starts clean.
		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
					final String filePath = mediaPanel.getCurShootFileName();
					if (!TextUtils.isEmpty(filePath) && FileUtil.exists(filePath)) {
						Intent intent = new Intent(this, ShootImagePreviewActivity.class);
						intent.putExtra("extra_file_path", filePath);
						startActivityForResult(intent, 5);
					}
				}
				mediaPanel.setCurShootFileName(null);
				break;
			// Request 3 is video capture. If the result carries no URI, the newest MediaStore
			// video is used. The file path comes from the DATA column when the query finds a row,
			// otherwise from the URI path. The video preview then opens as request 4.
			case 3:
				if (resultCode == RESULT_OK) {
					Uri videoUri = data.getData();
					if (videoUri == null) {
						videoUri = findLatestVideoUri(getApplicationContext());
					}
					if (videoUri == null) {
						break;
					}
					String videoPath = null;
					String[] VideoColumns = {MediaStore.Video.Media.DATA};
					Cursor c = getContentResolver().query(videoUri, VideoColumns, null, null, null);
					if (c != null && c.moveToFirst()) {
						videoPath = c.getString(0);
					} else {
						videoPath = videoUri.getPath();
					}
					if (c != null) {
						c.close();
					}

					Intent intent = new Intent(this, VideoPreviewActivity.class);
					intent.putExtra("extra_video_preview_type", 2);
					intent.putExtra("extra_file_path", videoPath);
					startActivityForResult(intent, 4);
				}
				break;
			case 4:
				if (resultCode == RESULT_OK) {
					// the preview (library.im's) hands its video back as a VideoData under "extra_media_data"
					com.sellelor.library.im.data.VideoData video = data.getParcelableExtra("extra_media_data");
					final MediaContent content = video == null ? null : new MediaContent(0, ChatMediaType.MediaTypeVideo, video.mediaDownUrl)
							.setMedia_filename(video.mediaFileName).setMedia_filesize(video.mediaSize).setMedia_thumb(video.mediaThumb).setMedia_duration(video.mediaDuration);
					// Sending is delayed 300 ms through ThreadUtil, after this result handling
					// returns.
					if (content != null) {
						ThreadUtil.postDelayed((new Runnable() {
							@Override
							public void run() {
								messagePresenter.sendMediaMessage(content);
							}
						}), 300);
					} else {
						LogUtil.e(TAG, "onActivityResult->preview video: content is null");
					}
				} else if (resultCode == 1) {
					LogUtil.i(TAG, "onActviityResult->preview video: retake");
					mediaPanel.captureVideoIntent();
				} else if (resultCode == RESULT_CANCELED) {
					LogUtil.i(TAG, "onActviityResult->preview video: canceled");
				} else if (resultCode == 2) {
					DialogHelper.showAlertMessage(getString(R.string.uc_camera_shoot_start_failed),
							getString(R.string.no_camera_open_permission_operation_tip), this);
				}
				break;
			// Request 5 is the image preview: OK sends the returned MediaContent after the same
			// 300 ms delay, and result 1 retakes the photo.
			case 5:
				if (resultCode == RESULT_OK) {
					final MediaContent content = (MediaContent) data.getSerializableExtra("extra_media_content");
					if (content != null) {
						ThreadUtil.postDelayed((new Runnable() {
							@Override
							public void run() {
								messagePresenter.sendMediaMessage(content);
							}
						}), 300);
					} else {
						LogUtil.e(TAG, "onActivityResult->preview image: content is null");
					}
				} else if (resultCode == 1) {
					LogUtil.i(TAG, "onActviityResult->preview image: retake");
					mediaPanel.shootImage();
				} else if (resultCode == RESULT_CANCELED) {
					LogUtil.i(TAG, "onActviityResult->preview image: canceled");
				}
				break;
			case 0:
				if (data != null) {
					ForwardMsgHelper.forwardContent(this, data.getSerializableExtra("extra_data"));
				}
				break;
			case 102:
				// Keeps the pinned flag reported by the options screen so the next options launch
				// shows the current value.
				if (resultCode == RESULT_OK) {
					boolean isTop = data.getBooleanExtra("extra_is_top", false);
					if (isTop != sessionTop) {
						sessionTop = isTop;
					}
				}
				break;
			case 255:
				if (resultCode == RESULT_OK) {
					smileyPanel.reloadCustomEmoji(false);
				}
				break;
			case 7:
				// Request 7 returns picked contacts for an @ mention; addAtContacts uses only the
				// first.
				if (resultCode == RESULT_OK) {
					@SuppressWarnings("unchecked")
					ArrayList<Contacter> contacters = (ArrayList<Contacter>) data.getExtras().getSerializable("extra_contacter_list");
					addAtContacts(contacters);
				}

				break;
			case 1014:
				// Request 1014 returns a cloud file as a JSON string. It is forwarded to the
				// contact, to the discussion, or sent into the conference by event id, depending
				// on the chat kind; a conference chat without a loaded conference sends nothing.
				if (resultCode == RESULT_OK) {
					final String fileDataString = data.getStringExtra("file_data_jsonstring");
					CloudFileContent cloudFileContent = CloudFileUtil.parseCloudFileContent(fileDataString);

					if (session.isContacterChat()) {
						new ForwardMessageTask(this, cloudFileContent, session.getContacter()).execute();
					} else if (session.isMultiUser()) {
						new ForwardMessageTask(this, cloudFileContent, session.getDiscussion(), 0).execute();
					} else if (session.isConfChat()) {
						Conference conference = session.getConference();
						if (conference != null) {
							SendCloudFileTask task = new SendCloudFileTask(this, conference.eventId, 3, cloudFileContent);
							task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
						}
					}
				} else {
					LogUtil.i(TAG, "onActivityResult->selectfile invalid resultCode: %d", resultCode);
				}

				break;
			default:
				break;
		}

		// The superclass sees every result after this handling, including codes not matched above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty list or a null first entry adds nothing; otherwise only the first contact is
	 * inserted, with an empty prefix.
	 */
	private void addAtContacts(ArrayList<Contacter> contacters) {
		if (ListUtil.isEmpty(contacters)) {
			return;
		}
		Contacter c = contacters.get(0);
		if (c == null) {
			return;
		}

		actionBar.addAtUserList(c, "");
	}

	/**
	 * Picks the newest video by date_added. On Android N and later the file is wrapped in a
	 * content URI from the app's FileProvider authority; earlier versions use a plain file URI. It
	 * returns null when the query fails or finds no row.
	 */
	Uri findLatestVideoUri(Context context) {
		String[] Columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED};
		Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Columns, null, null, "date_added DESC");
		if (c != null) {
			int DATA_INDEX = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			if (!c.moveToFirst()) {
				c.close();
				return null;
			}
			String filePath = c.getString(DATA_INDEX);
			c.close();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				return FileProvider.getUriForFile(context, context.getPackageName() + ".FileReceiveActivity.fileprovider", new File(filePath));
			} else {
				return Uri.fromFile(new File(filePath));
			}
		}
		return null;
	}

	public void setKeyListener(IOnKeyDownListener listener) {
		this.keyListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A registered key listener gets the first look; the default handling runs only when it
		// does not consume the key.
		if (keyListener != null) {
			if (keyListener.onKeyDown(keyCode, event))
				return true;
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEarphoneModeChanged(boolean earphone) {
		// The earphone icon follows the EARPHONE_SWITCH constant. A toast appears only when the
		// call passes true; the constant decides whether it names the earpiece or the speaker.
		if (Constants.EARPHONE_SWITCH) {
			earphoneIv.setVisibility(View.VISIBLE);
			if (earphone) {
				DialogHelper.showToastWithContext(getString(R.string.chat_voice_switch_earphone_msg), this, false);
			}
		} else {
			earphoneIv.setVisibility(View.GONE);
			if (earphone) {
				DialogHelper.showToastWithContext(getString(R.string.chat_voice_switch_speaker_msg), this, false);
			}
		}
	}

	@Override
	public VoiceModeBar getEarphoneBar() {
		return earphoneBar;
	}

	private void hideInputPanels() {
		// Hides every input panel and restores the action bar icons, so no panel button stays in
		// its active state.
		bottomPanel.setVisibility(View.GONE);
		mediaPanel.setVisibility(View.GONE);
		smileyPanel.hidden();
		recordPanel.hidden();
		actionBar.resetDefaultIcon();
	}

	/**
	 * 是否是单聊
	 */
	private boolean isSingleChat() {
		if (session != null && session.chatType == Constants.chatNormalType) {
			return true;
		}

		return false;
	}

	// ////////////////////// UserStatus //////////////////

	@Override
	public void onPresenceChanged(boolean reconnected, List<PresenceManager.PresenceInfo> presenceInfoList) {
		// Only the first entry is checked, and only for the single-chat peer. An unchanged status
		// is skipped, so the status text is not rewritten.
		if (presenceInfoList != null && !presenceInfoList.isEmpty()) {
			PresenceManager.PresenceInfo presenceInfo = presenceInfoList.get(0);

			if (presenceInfo != null && session != null && presenceInfo.userId == session.getToUserId()) {// 同一个人状态更改的广播
				if (userStatus == presenceInfo.presence) {
					return;
				}
				updateUserStatus(presenceInfo.presence);
			} else {
				LogUtil.e(TAG, "onReceive ->err chatSession = " + session);
			}
		}
	}

	@Override
	public void onMessageSent(Message message) {
		// After sending, the peer's presence is shown as a hint unless that same status was
		// already shown.
		if (userStatus != null && userStatus != shownStatus) {
			showPresenceStatus(userStatus);
		}
	}

	/**
	 * Busy, Away, Meeting, Offline and Call map to hint strings. Any other status shows nothing
	 * and leaves shownStatus null, so a later send checks again.
	 */
	private void showPresenceStatus(PresenceType presenceType) {
		int resId = 0;

		shownStatus = null;
		switch (presenceType) {
			case Busy:
				resId = R.string.user_status_busy;
				break;
			case Away:
				resId = R.string.user_status_away;
				break;
			case Meeting:
				resId = R.string.user_status_conf;
				break;
			case Offline:
				resId = R.string.user_status_offline;
				break;
			case Call:
				resId = R.string.user_status_call;
				break;
			default:
				break;
		}

		if (resId != 0) {
			shownStatus = presenceType;
			DialogHelper.showHintWithIcon(topBar, getResources().getString(resId), R.drawable.top_tips_icon);
		}
	}

	/**
	 * Single chats only: shows any cached status at once, subscribes to the peer's presence and,
	 * after a reconnect broadcast, unsubscribes and subscribes again so updates keep arriving.
	 */
	private void registerPresence() {
		if (isSingleChat()) {// 单聊才有用户状态
			PresenceManager.getInstance().addListener(this);// 注册用户状态监听

			final int userId = session.getToUserId();
			PresenceType status = PresenceManager.getInstance().getPresence(userId);

			if (status != null) {
				updateUserStatus(status);// 更新用户状态
			}

			int[] userIdList = {userId};
			PresenceManager.getInstance().subscribe(userIdList);// 订阅用户状态

			reconnectReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(action)) {
						PresenceManager.getInstance().unsubscribe(new int[]{userId});// 取消订阅
						PresenceManager.getInstance().subscribe(new int[]{userId});// 重新订阅
					}
				}

			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.sellelor.uc.action.ucasReconnect");
			BroadcastHelper.registerLocalReceiver(reconnectReceiver, filter);
		}
	}

	private void updateUserStatus(PresenceType presenceType) {
		if (presenceType != null) {
			userStatus = presenceType;
			statusTv.setText(AvatarUtil.getPresenceText(this, presenceType));
			statusTv.setVisibility(View.VISIBLE);
		} else {
			LogUtil.d(TAG, "updateUserStatus -> PresenceType is null");
		}
	}

	/**
	 * Loads the stored draft into the action bar in the background.
	 */
	public void loadDraft() {
		new DraftLoadTask(session.sessionId, actionBar).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
	}

	@Override
	public void onResult(ReturnMessage result, Object target) {
		LogUtil.i(TAG, "onFinish");
		if (!result.isSuccess()) {
			String msg;
			if (result.errorCode == 13500) {
				msg = getString(R.string.msg_revocation_2mins_fail);
			} else if (result.errorCode == 13501) {
				msg = getString(R.string.msg_revocation_readed_fail);
			} else {
				msg = getString(R.string.msg_revocation_fail);
			}
			DialogHelper.showCustomAlertMessage(null, msg, getString(R.string.meeting_record_known), null, this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, null, false);
		} else if (target instanceof Message) {
			Message message = (Message) target;
			removeMessage(message.getChatSessionId(), message.seq);
		}
	}

	// 未实现接口
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// When EARPHONE_SWITCH is on, the sensor changes nothing; nothing is done either when no
		// player exists, and a stopped player only releases the wake lock.
		if (Constants.EARPHONE_SWITCH) {
			return;
		}
		if (chatController.getAudioPlayer() == null) {
			return;
		}

		VoicePlayer player = chatController.getAudioPlayer();
		if (!player.isPlaying()) {
			releaseWakeLock();
			return;
		}

		if (player.getAudioManager() == null) {
			return;
		}
		AudioManager audioManager = player.getAudioManager();
		// Far from the face (reading at the sensor's maximum range), audio goes to the speaker in
		// normal mode and the screen lock is released. Near the face, in-call mode routes audio to
		// the earpiece; an existing in-call mode returns early so playback is not restarted on
		// every near reading.
		if (event.values[0] >= proximitySensor.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);

			earphoneBar.switchEarphoneMode(false);
			releaseWakeLock();
		} else {
			if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
				return;
			}

			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(false);

			audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// On N and later, changing the ring stream volume can throw SecurityException when it
			// would change Do Not Disturb state, so it is set only with notification policy access
			// granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
					audioManager.setStreamVolume(AudioManager.STREAM_RING,
							audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
							AudioManager.FLAG_PLAY_SOUND);
				} else {
					LogUtil.d(TAG, "setStreamVolume -> isNotificationPolicyAccessGranted is false");
				}
			} else {
				audioManager.setStreamVolume(AudioManager.STREAM_RING,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						AudioManager.FLAG_PLAY_SOUND);
			}

			earphoneBar.switchEarphoneMode(true);
			// The proximity wake lock turns the screen off while the phone is held to the ear, and
			// playback restarts so it continues through the earpiece.
			acquireWakeLock();

			resumePlayingMessage(player);
		}
	}

	/**
	 * Pauses the current message by toggling it through playOrPauseMessage. It then replays the
	 * adapter's message with the same seq on the view that was playing, so the new audio route
	 * takes effect. A missing message or view stops after the pause.
	 */
	void resumePlayingMessage(@NonNull VoicePlayer player) {
		if (adapter == null || chatController == null) {
			return;
		}

		Message message = player.getCurrentPlaying();
		if (message == null) {
			return;
		}
		long messageSeq = message.seq;
		// pause voice then play again
		player.playOrPauseMessage(message);

		Message newMessage = adapter.getMsgBySeq(messageSeq);
		View convertView = player.getPlayingView();
		if (newMessage == null || convertView == null) {
			return;
		}
		chatController.playAudio(newMessage, convertView);
	}

	/**
	 * Opens the @ message list screen with the current @ list, the session and the tapped @
	 * message, used when the @ message cannot be shown in this list.
	 */
	private void openAtMessageList(AtMessage atMessage) {
		Intent intent = new Intent(this, ChatAtMessageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("extra_at_message_list", (ArrayList) atMessages);
		bundle.putSerializable("extra_chat_session", session);
		bundle.putSerializable("extra_at_message", atMessage);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Receives the chat-scoped broadcasts registered with this session's data URI and the local
	 * broadcasts in registerReceivers, and dispatches on the action string.
	 */
	class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtil.i(TAG, "onReceive-> action = " + action);
			if ("com.sellelor.uc.action.newmsg".equals(action)) {
				// Every new-message broadcast is counted, including the user's own, so the
				// onScroll tip rule stays in step with the list length.
				newMsgArrived++;
				Message m = (Message) intent.getSerializableExtra("extra_message");

				if (!m.isFromSelf()) {
					// For messages from others, the new-message hint appears only when not all
					// rows fit on screen and the user is away from the bottom, or when the last
					// visible row is the last adapter item.
					if (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() != adapter.getCount() - 1) {
						if (!atBottom || listView.getLastVisiblePosition() == adapter.getCount() - 1) {
							showNewMsgRemind();
						}
					}
				}

				messagePresenter.onNewMessage(m);
				// This calls the static deleteMessage with local false. It does nothing unless the
				// message @-mentions this user.
				deleteMessage(session.sessionId, m, false);

				// 如果是OA消息的角标，重新获取菜单消息，更新菜单
				Object content = m.getContent();
				// An OA text message changes the group menu counts, so they are reloaded.
				if (content instanceof TextContent) {
					TextContent textContent = (TextContent) content;

					if (textContent.getType() == TextContentType.OAText.getValue()) {
						loadMenuCount();
						LogUtil.i(TAG, "onReceive-> oa msg, getMenuCount() executed.");
					}
				}
			} else if ("com.sellelor.uc.action.refreshChatRoomUnreadCount".equals(action)) {
				Message m = (Message) intent.getSerializableExtra("extra_message");
				if (adapter != null) {
					adapter.updateUnreadCount(m);
				}
				deleteMessage(session.sessionId, m, false);
			} else if ("com.sellelor.uc.action.refreshMsgList".equals(action)) {
				refreshMessages();
			} else if ("com.sellelor.uc.action.refreshChatRoom".equals(action)) {
				refreshMessages();
			} else if ("com.sellelor.uc.action.clearMsg".equals(action)) {
				// A clear-messages broadcast empties the list before reloading, so deleted
				// messages do not survive the refresh.
				adapter.clear();
				refreshMessages();
			} else if ("com.sellelor.uc.action.ack".equals(action)) {
				Message m = (Message) intent.getSerializableExtra("extra_message");
				messagePresenter.onAckReceived(m);
			} else if ("com.sellelor.uc.action.fileStateMsg".equals(action)) {
				Message m = (Message) intent.getSerializableExtra("extra_message");
				messagePresenter.onFileTransportStateReceived(m);
			} else if ("com.sellelor.uc.action.confStateChange".equals(action) || "com.sellelor.uc.action.confForward".equals(action)
					|| "com.sellelor.uc.action.confUpdate".equals(action) || "com.sellelor.uc.action.confInvite".equals(action)) {
				handleConfAction(context, intent, action);
			} else if ("com.sellelor.uc.action.titleUpdate".equals(action)) {
				// The title changes only for this session's id and only to a non-empty title.
				long sessionId = intent.getLongExtra("extra_session_id", 0l);
				if (sessionId == session.sessionId) {
					String title = intent.getStringExtra("extra_session_title");
					if (!TextUtils.isEmpty(title)) {
						session.title = title;
						titleTv.setText(title);
					}
				}
			} else if ("com.sellelor.uc.action.refreshConversation".equals(action)) {
				long sessionId = intent.getLongExtra("extra_session_id", 0l);
				if (session != null && session.sessionId == sessionId) {
					int conversation = intent.getIntExtra("extra_conversation", 0);
					session.conversation = conversation;
				}
			} else if ("com.sellelor.uc.action.cardUpdate".equals(action)) {
				handleCardUpdate(context, intent);
			} else if ("com.sellelor.uc.action.groupUpdate".equals(action)) {
				Message message = (Message) intent.getSerializableExtra("extra_message");
				handleGroupMessage(message);
			} else if ("com.sellelor.uc.action.ucasReconnect".equals(action)) {
				refreshMessages();
			} else if ("com.sellelor.uc.action.revocation".equals(action)) {
				long sessionId = intent.getLongExtra("extra_session_id", 0l);
				long id = intent.getLongExtra("seq", 0l);
				// A revocation removes the message only when its session id matches this chat.
				removeMessage(sessionId, id);
			} else if ("com.sellelor.uc.action.newmsgnumber".equals(action)) {
				int num = intent.getIntExtra("extra_newmsg_num", 0);
				ChatMsgItemFactory.setUnreadBadge(msgNumTv, num, true);
			} else if ("com.sellelor.uc.action.atMsgReaded".equals(action)) {
				long at_id = intent.getLongExtra("extra_at_message", 0);
				removeAtMessage(at_id);
			} else if ("com.sellelor.uc.action.nodisturb".equals(action)) {
				int groupId = intent.getIntExtra("extra_group_id", 0);
				// The no-disturb icon follows the flag only when the group id matches the chat
				// target.
				if (session != null && session.getToUserId() == groupId) {
					boolean noti = intent.getBooleanExtra("extra_no_disturb", false);
					nodisturbIv.setVisibility(noti ? View.VISIBLE : View.GONE);
				}
			} else if ("com.sellelor.uc.action.querycontacter".equals(action)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.sellelor.uc.action.groupproperties_notify".equals(action)) {
				GroupPropertiesContent content = (GroupPropertiesContent) intent.getSerializableExtra("extra_data");
				// Only the discussion owner (ownerType equal to the app user id) sees the
				// member-limit banner, shown when reachCountLimit is 1.
				if (discussion != null && discussion.groupId == content.getGroupid()
						&& discussion.ownerType == MyApplication.getInstance().getAppUserId()) {
					int status_local = content.reachCountLimit;
					reachCountLayout.setVisibility(status_local == 1 ? View.VISIBLE : View.GONE);
					discussion.maxMembers = content.onlyAdmininvite;
				}
			} else if ("com.sellelor.uc.action.forward".equals(action)) {
				setMultiChooseMode(false);
			} else if ("com.sellelor.uc.action.group_watermark_notify".equals(action)) {
				GroupWatermarkNotifyContent content = (GroupWatermarkNotifyContent) intent.getSerializableExtra("extra_data");
				if (discussion != null && discussion.groupId == content.getGroupid()) {
					discussion.lastReadIndex = (int) content.watermark;
					updateWatermark();
				}
			} else if ("com.sellelor.uc.action.voice2TxtMsg".equals(action)
					|| "com.sellelor.uc.action.redoTranslateMsg".equals(action)) {
				Message msg = (Message) intent.getSerializableExtra("extra_message");
				boolean isReturn = intent.getBooleanExtra("extra_is_return", false);
				// Applies only to a message still in the list. A returned result copies the
				// translation state and text onto the list's copy, unless that copy's state is 0.
				// Otherwise a voice-to-text or translation task starts on the serial pool, so such
				// tasks run one at a time.
				if (msg != null && adapter != null && adapter.contains(msg)) {
					if (isReturn) {
						Message m = adapter.getMsgBySeq(msg.seq);
						if (m == null || m.translateState == 0) {
							return;
						}
						m.translateState = msg.translateState;
						m.translateText = msg.translateText;
						adapter.notifyDataSetChanged();
						return;
					}
					if ("com.sellelor.uc.action.voice2TxtMsg".equals(action)) {
						new VoiceToTxtTask(0, ChatRoomActivity.this, adapter, msg).executeOnExecutor(ThreadPools.SERIAL_THREAD_POOL, new Void[0]);
					} else if ("com.sellelor.uc.action.redoTranslateMsg".equals(action)) {
						new LanguageHelper(0, ChatRoomActivity.this, adapter, msg).executeOnExecutor(ThreadPools.SERIAL_THREAD_POOL, new Void[0]);
					}
				}
			}
		}

		/**
		 * A probe AtMessage with only messageId set is handed to indexOf, so the match depends on
		 * AtMessage.equals. The tips hide when the list empties; otherwise they are refreshed with
		 * the shorter list.
		 */
		private void removeAtMessage(long at_id) {
			if (ListUtil.isEmpty(atMessages)) {
				return;
			}
			AtMessage atMsg = new AtMessage();
			atMsg.messageId = at_id;
			int index = atMessages.indexOf(atMsg);
			if (index >= 0) {
				atMessages.remove(index);
				if (ListUtil.isEmpty(atMessages)) {
					atTips.setVisibility(View.GONE);
				} else {
					atTips.setVisibility(View.VISIBLE);
					atTips.setAtMessageList(atMessages);
				}
			}
		}

		/**
		 * The user id is the last path segment of the broadcast's data URI. A single chat redraws
		 * only for its own peer. A multi-user chat first updates the member card in the discussion
		 * DAO, then redraws on success.
		 */
		private void handleCardUpdate(Context context, Intent intent) {
			final int userId = (int) ContentUris.parseId(intent.getData());
			int targetId = session.getIntSessionId();
			if (session.isContacterChat()) {
				if (userId == targetId) {
					adapter.notifyDataSetChanged();
				}
			} else if (session.isMultiUser()) {
				new AsyncTask<Integer, Void, ReturnMessage>() {
					@Override
					protected ReturnMessage doInBackground(Integer... params) {
						return AppFactory.getDiscussionDAO().updateMemberCard(params[0], params[1]);
					}

					@Override
					protected void onPostExecute(ReturnMessage result) {
						if (result.isSuccess()) {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								LogUtil.d(TAG, "cardUpdateNotify->adapter is null");
							}
						}
						super.onPostExecute(result);
					}
				}.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, userId, targetId);
			}
		}

		/**
		 * Each member-change kind reloads the chat target with task 5. Removal of the current
		 * user, or closure of the group, hides the input bar. Adding the current user shows it,
		 * and a kick list containing the current user hides it.
		 */
		private void handleGroupMessage(Message message) {
			if (message == null) {
				LogUtil.e(TAG, "processGroupMemberQuit->msg is null", message);
				return;
			}
			// 当前登录用户
			final int currentId = MyApplication.getInstance().getAppUserId();
			if (message.content instanceof GroupMemberDelContent) {
				new LoadTask(5, session)
						.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, 0l);
				GroupMemberDelContent content = (GroupMemberDelContent) message.content;
				if (content.memberId == currentId) {
					LogUtil.i(TAG, "current login user quit the group[%d]", content.groupid);
					setBottomBarVisible(false);
					DialogHelper.showToastWithContext(MessageStringUtil.getChatQuitToastMsg(ChatRoomActivity.this, session.chatType), ChatRoomActivity.this, true);
				}
			} else if (message.content instanceof GroupMemberAddContent) {
				new LoadTask(5, session)
						.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, 0l);
				GroupMemberAddContent content = (GroupMemberAddContent) message.content;
				for (GroupMemberInfo memInfo : content.memberList) {
					if (memInfo.memberId == currentId) {
						LogUtil.i(TAG, "current login user was invited in the group[%d]", content.groupid);
						setBottomBarVisible(true);
						break;
					}
				}
			} else if (message.content instanceof DiscussionClose) {
				new LoadTask(5, session)
						.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, 0l);
				LogUtil.i(TAG, "processGroupClose->group end: %d", message.from.userID);
				setBottomBarVisible(false);
			} else if (message.content instanceof GroupMemberKickContent) {
				new LoadTask(5, session)
						.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, 0l);
				LogUtil.i(TAG, "processMemberKick->%s", message.content);
				GroupMemberKickContent content = (GroupMemberKickContent) message.content;
				if (content != null && content.memberList != null) {
					boolean currentLoginUserWasKickedOut = content.memberList.contains(currentId);
					if (currentLoginUserWasKickedOut) {
						LogUtil.i(TAG, "processMemberKick->current user has been kicked from group");
						setBottomBarVisible(false);
					}
				} else {
					LogUtil.i(TAG, "processMemberKick->invalid param of content: %s", content);
				}
			}
		}

		/**
		 * A state change may end sending, an invite re-enables it, and forward or update reloads
		 * the conference target with task 5.
		 */
		private void handleConfAction(Context context, Intent intent, String action) {
			if (ListUtil.isEmpty(action)) {
				return;
			}

			if (action.equals("com.sellelor.uc.action.confStateChange")) {
				handleConfStateChange(context, intent);
			} else if (action.equals("com.sellelor.uc.action.confInvite")) {
				handleConfInvite(context, intent);
			} else if (action.equals("com.sellelor.uc.action.confForward") || action.equals("com.sellelor.uc.action.confUpdate")) {
				new LoadTask(5, session)
						.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, 0l);
			}
		}

		private void handleConfInvite(Context context, Intent intent) {
			session.noSendMsg = false;
			setBottomBarVisible(true);
		}

		private void handleConfStateChange(Context context, Intent intent) {
			int state = intent.getIntExtra("extra_conf_state", 0);
			// State 5 cancels sending. The end message is posted only on the first such change,
			// while the bar is hidden every time.
			if (5 == state) {
				if (!session.noSendMsg) {
					session.noSendMsg = true;
					android.os.Message m = new android.os.Message();
					m.what = confEndWhat;
					uiHandler.sendMessage(m);
				}
				setBottomBarVisible(false);
			}
		}
	}

	/**
	 * Background loader keyed by type: 2 scroll-up history, 3 initial load, 4 refresh, 5 chat
	 * target, 9 @ messages, 10 menu counts, 12 unread history, 13 @ jump. values carry start and
	 * end timestamps and an optional page size. Progress is sent as (operation, ReturnMessage,
	 * optional start), with operations 6 target, 7 draft, 8 message list and 11 count tip.
	 */
	class LoadTask extends AsyncTask<Long, Object, ReturnMessage> {

		private int taskType;
		private ChatRoomSession session;
		private AtMessage atMessage;

		public LoadTask(int type, ChatRoomSession session) {
			this.taskType = type;
			this.session = session;
			// A new task clears the scroll lock, so the next idle stop at the top may trigger
			// paging again.
			scrollLocked = false;
		}

		public LoadTask(int type, ChatRoomSession session, AtMessage atMsg) {
			this(type, session);
			this.atMessage = atMsg;
		}

		@Override
		protected void onPreExecute() {
			// Only the history loads show the spinner and raise loadingMore, so the scroll
			// listener cannot stack another page request.
			if (taskType == 2 || taskType == 12 || taskType == 13) {
				loadingMore = true;
				showLoading();
			}
			loadTask = this;
		}

		@Override
		protected ReturnMessage doInBackground(Long... values) {
			// Every caller passes at least two values; fewer return error 101 at once.
			if (values == null || values.length < 2) {
				LogUtil.d(TAG, "dataLoad->invalid params: %s", values.toString());
				return new ReturnMessage(101);
			}
			switch (taskType) {
				case 2:
					return loadHistoryMessages(values);
				case 3:
					initialLoading = true;
					// The target and the draft are sent to the UI thread as they load, before the
					// messages are read.
					ReturnMessage chatTargetMsg = loadChatTarget();
					publishProgress(6, chatTargetMsg);

					ReturnMessage draftResult = queryDraft();
					publishProgress(7, draftResult);
					// init also loads the local messages, like a refresh
				case 4:
					synchronized (this) {
						return loadInitialMessages(values);
					}
				case 5: {
					ReturnMessage result = loadChatTarget();
					publishProgress(6, result);
					return result;
				}
				case 9:
					return loadAtMessageList();
				case 10:
					return BBSManager.getInstance().getBBSById(ChatRoomActivity.this.session.getToUserId());
				case 12:
				case 13:
					return loadHistoryMessages(values);
				default:
					return new ReturnMessage(-1);
			}
		}

		private ReturnMessage loadAtMessageList() {
			return AtMessageManager.getInstance().requestAtMessages(ChatRoomActivity.this.session.sessionId,
					ChatRoomActivity.this.session.getToUserId());
		}

		/**
		 * Contact chats use the cache and fall back to a server fetch; a fetched contact sets
		 * session.closed, which the call button treats as fresh data. Multi-user chats read the
		 * discussion. Conference chats read the local conference and refresh its related
		 * discussion; if that is muted and the activity is alive, the list turns read-only on the
		 * UI thread. Success is code 0 with the target as body, otherwise -1.
		 */
		private ReturnMessage loadChatTarget() {
			Object chatTarget;
			int targetId = ChatRoomActivity.this.session.getIntSessionId();

			if (ChatRoomActivity.this.session.isContacterChat()) {
				Contacter contacter = ContacterCache.getInstance().fetchContacter(targetId);
				if (contacter == null) {
					ReturnMessage result = ContactSyncManager.getInstance().getContacters(new int[]{targetId}, 1);
					if (result.isSuccess()) {
						@SuppressWarnings("unchecked")
						List<Contacter> contacterList = (List<Contacter>) result.body;
						if (!contacterList.isEmpty()) {
							contacter = contacterList.get(0);
							ChatRoomActivity.this.session.closed = true;
						}
					}
				}

				if (contacter == null) {
					LogUtil.e(TAG, "loadChatToObj->contacter is null:" + targetId);
				}
				chatTarget = contacter;
			} else if (ChatRoomActivity.this.session.isMultiUser()) {
				chatTarget = DiscussionManager.getInstance().getDiscussion(targetId);
			} else if (ChatRoomActivity.this.session.isConfChat()) {
				chatTarget = ConferenceManager2.getInstance().getConferenceFromLocal(targetId, 0L);
				if (chatTarget != null) {
					ReturnMessage queryMsg = DiscussionManager.getInstance().refreshDiscussion(((Conference) chatTarget).relateDiscussionId, 0);
					if (queryMsg != null && queryMsg.isSuccess() && queryMsg.body instanceof Discussion
							&& ((Discussion) queryMsg.body).isMuted()
							&& !ActivityUtil.isActivityDestroyed(ChatRoomActivity.this)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (adapter != null) {
									adapter.setReadOnly(true);
								}
								if (messagePresenter != null) {
									messagePresenter.setSkipAck(true);
								}
								LogUtil.i(TAG, "loadChatToObj -> conf.discussion is big group, disable unread");
							}

						});
					}
				}
			} else {
				chatTarget = null;
			}
			if (chatTarget != null) {
				return new ReturnMessage(0, null, chatTarget);
			}

			return new ReturnMessage(-1);
		}

		/**
		 * A successful query with no SessionInfo becomes -1, so onProgressUpdate logs it instead
		 * of passing null to showDraft.
		 */
		private ReturnMessage queryDraft() {
			ReturnMessage result = AppFactory.getSessionInfoDAO().querySessionInfo(session.sessionId);
			if (result != null && result.isSuccess() && result.body == null) {
				result = new ReturnMessage(-1);
			}

			return result;
		}

		/**
		 * Local messages are published first so the list fills quickly. A server pull follows when
		 * the session is not synced and was not quit, or whenever the channel state is not 2,
		 * since && binds tighter than ||. If the server reports more than zero new messages, the
		 * local query runs again and is published again.
		 */
		private ReturnMessage loadInitialMessages(Long... values) {
			long startTime = values[0];
			long endTime = values[1];
			ReturnMessage result = queryMessages(startTime, endTime);
			publishProgress(8, result);

			if (!SessionMgr.getInstance().getSyncFlag(session.sessionId) && !session.quitWithNotice(false)
					|| UcacClient.getChannelState() != 2) {
				long cloudMsgTime = AppFactory.getTimestampDAO().query('t',
						session.sessionId, 0L, 0L, (byte) 0, 1);
				int userId = MyApplication.getInstance().getAppUserId();

				result = SessionMgr.getInstance().pullUpdateMsgById(userId, session.getToUserId(),
						toSendType(session.chatType), cloudMsgTime, 0L, 1, 12);
				if (result.isSuccess()) {
					// After a successful sync the sync flag read by getSyncFlag is set. Later
					// initial loads then skip the sync unless the channel state is not 2.
					SessionMgr.getInstance().putSyncFlag(session.sessionId, true);

					int serverCount = (Integer) result.body;
					if (serverCount > 0) {
						result = queryMessages(startTime, endTime);
						publishProgress(8, result);
					}
				} else {
					LogUtil.d(TAG, "loadInit->pull update msg failure, invalid errorCode = %d", result.errorCode);
				}
			}
			// Operation 11 asks the UI thread to decide whether to show the unread-count tip, now
			// that the list is filled.
			publishProgress(11, 0);
			SessionMgr.getInstance().clearNewMsgNum(session.sessionId);

			return result;
		}

		/**
		 * Reads one page of history older than endTime. Local messages above the boundary value
		 * from the timestamp DAO are read first. If they fill less than a page, the gap is pulled
		 * from the server and topped up from the local store. The result is published with
		 * startTime, which task 13 compares against the first seq.
		 */
		private ReturnMessage loadHistoryMessages(Long... values) {
			long startTime = values[0];
			long endTime = values[1];
			// Adding 1 makes the boundary lookup include a message exactly at endTime; 0 leaves
			// the query unbounded.
			long queryEndTime = endTime > 0 ? endTime + 1 : 0;
			final int PER_PAGE_SIZE;
			if (values.length > 2) {
				PER_PAGE_SIZE = values[2].intValue();
			} else {
				PER_PAGE_SIZE = 12;
			}
			long MAX_REMOTE_SEQ = AppFactory.getTimestampDAO()
					.query('t', session.sessionId, 0L, queryEndTime, (byte) 1, 1);

			LogUtil.i(TAG, "loadHistory->serverEndTime = %d, endTime = %d,startTime = %d,pagesize = %d",
					MAX_REMOTE_SEQ, endTime, startTime, PER_PAGE_SIZE);

			ReturnMessage msgResult = null;
			int localMsgCount;
			// When the start also lies above the boundary, the whole range is local and one local
			// read answers it.
			if (endTime > MAX_REMOTE_SEQ) {
				if (startTime > MAX_REMOTE_SEQ) {
					msgResult = SessionMgr.getInstance().getMsgListFromLocal(session.sessionId, session.getConfMsgTypes(), startTime, endTime,
							1, PER_PAGE_SIZE);
					publishProgress(8, msgResult, startTime);
					return msgResult;
				}

				msgResult = SessionMgr.getInstance().getMsgListFromLocal(session.sessionId, session.getConfMsgTypes(), MAX_REMOTE_SEQ, endTime,
						1, PER_PAGE_SIZE);
				if (msgResult.isSuccess()) {
					localMsgCount = ((List<?>) msgResult.body).size();
					// Without a boundary, the last local message's timestamp becomes the pull
					// boundary; after a failed local read, endTime is used.
					if (MAX_REMOTE_SEQ <= 0) {
						List<?> _list = (List<?>) msgResult.body;
						MAX_REMOTE_SEQ = ((Message) _list.get(localMsgCount - 1)).timestamp;
					}
				} else {
					if (MAX_REMOTE_SEQ <= 0) {
						MAX_REMOTE_SEQ = endTime;
					}
					localMsgCount = 0;
				}
			} else {
				localMsgCount = 0;
			}

			// Example with page size 12: 5 local messages leave 7, so the pull runs and at most 7
			// more are read from the local store and appended after the local ones. With nothing
			// local, the pulled page or the pull's error becomes the result.
			if (localMsgCount < PER_PAGE_SIZE && MAX_REMOTE_SEQ > 0) {
				long cloudMsgTime = AppFactory.getTimestampDAO().
						query('t', session.sessionId, 0L, MAX_REMOTE_SEQ, (byte) 0, 1);
				int userId = MyApplication.getInstance().getAppUserId();
				ReturnMessage pullUpResult = SessionMgr.getInstance().pullUpdateMsgById(
						userId, session.getToUserId(),
						toSendType(session.chatType),
						startTime > cloudMsgTime ? startTime : cloudMsgTime, MAX_REMOTE_SEQ,
						1, PER_PAGE_SIZE);

				if (pullUpResult.isSuccess()) {
					// 采用pull下来并保存到表的时间戳为分页起点
					long pulledStartTime = AppFactory.getTimestampDAO().query('t',
							session.sessionId, 0L, MAX_REMOTE_SEQ, (byte) 1, 1);

					ReturnMessage pulledResult = SessionMgr.getInstance().getMsgListFromLocal(session.sessionId, session.getConfMsgTypes(),
							pulledStartTime, MAX_REMOTE_SEQ, 1, PER_PAGE_SIZE - localMsgCount);
					if (localMsgCount <= 0) {
						msgResult = pulledResult;
					} else if (pulledResult.isSuccess()) {
						((List<Message>) msgResult.body).addAll((List<Message>) pulledResult.body);
					}
				} else {
					if (localMsgCount <= 0) {
						msgResult = pullUpResult;
					}
				}
			}
			publishProgress(8, msgResult, startTime);

			return msgResult;
		}

		// query message from local
		private ReturnMessage queryMessages(long startTime, long endTime) {
			// Default local read of up to 12 messages between the two times.
			return SessionMgr.getInstance().getMsgListFromLocal(session.sessionId, session.getConfMsgTypes(), startTime, endTime, 1, 12);
		}

		@Override
		protected void onProgressUpdate(Object... params) {
			// Malformed progress is ignored. A non-ReturnMessage second value is treated as
			// failure -1, so the switch below always has a result.
			if (params == null || params.length < 2) {
				LogUtil.e(TAG, "onProgressUpdate->unknown values: %s", params);
				return;
			}

			int operation = 0;
			if (params[0] instanceof Integer) {
				operation = (Integer) params[0];
			}

			ReturnMessage result = null;
			if (params[1] instanceof ReturnMessage) {
				result = (ReturnMessage) params[1];
			} else {
				result = new ReturnMessage(-1);
			}

			switch (operation) {
				case 6:
					if (result.isSuccess()) {
						handleChatTo(result.body);
					} else {
						LogUtil.e(TAG, "onProgressUpdate->load chatto information failure, errorCode = %d", result.errorCode);
					}
					break;

				case 7:
					if (result.isSuccess()) {
						showDraft((SessionInfo) result.body);
					} else {
						LogUtil.d(TAG, "onProgressUpdate->load draft failure,errorCode = %d", result.errorCode);
					}
					break;

				case 8:
					List<Message> list = null;
					if (result.isSuccess()) {
						if (result.body instanceof List) {
							list = (List<Message>) result.body;
						}
						if (list != null && !list.isEmpty()) {
							LogUtil.i(TAG, "onProgressUpdate —> msgList.size :" + list.size()
									+ " first msg seq :" + ((Message) list.get(0)).seq + " end msg seq :"
									+ ((Message) list.get(list.size() - 1)).seq);
						}
					} else {
						// Error 158 during the initial load clears initialLoading and keeps
						// reachedEnd false; on later loads it marks the history end. On any
						// failure the list stays null and handleLoadResult still runs.
						if (result.errorCode == 158) {
							if (initialLoading) {
								reachedEnd = false;
								initialLoading = false;
							} else {
								reachedEnd = true;
							}
						}
					}

					handleLoadResult(list, params);
					break;

				case 11:
					// The unread tip appears only when more messages are unread than loaded and
					// more than 6 are loaded. For example, 30 unread with 12 loaded shows the tip.
					if (newMsgCount > adapter.getCount() && adapter.getCount() > 6) {
						newMsgCountTip.setMsgCount(newMsgCount);
					}
					break;

				default:
					break;
			}
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			// After the initial load, the intent is handed to the transceiver.
			if (this.taskType == 3) {
				if (messagePresenter != null) {
					messagePresenter.handleIntent(getIntent());
				} else {
					LogUtil.d(TAG, "onPostExecute->invalid chatTran null, Maybe activity already destroyed");
				}
			} else if (this.taskType == 9) {
				// A failed @ query leaves the previous list in place; an empty one hides the tips.
				if (result == null || !result.isSuccess()) {
					return;
				}
				atMessages = (List<AtMessage>) result.body;
				if (ListUtil.isEmpty(atMessages)) {
					atTips.setVisibility(View.GONE);
				} else {
					atTips.setAtMessageList(atMessages);
					adapter.setAtMessages(atMessages);
					adapter.notifyDataSetChanged();
				}
			} else if (this.taskType == 10 && result.isSuccess() && result.body instanceof JSONObject) {
				JSONObject jo = (JSONObject) result.body;
				totalCount = jo.optInt("total");
				bbsCount = jo.optInt("bbs");
				taskCount = jo.optInt("task");
				formCount = jo.optInt("form");
				if (moreMenu != null) {
					PopupWindow pp = moreMenu.getPopupWindow();
					if (pp != null && pp.isShowing()) {
						// menu is already showing, show it again with the new count
						pp.dismiss();
						moreMenu.setBbsCount(bbsCount);
						moreMenu.show(topBar);
					}
				}
				if (totalCount > 0) {
					headMoreBtn.setImageResource(R.drawable.more_new);
				} else {
					headMoreBtn.setImageResource(R.drawable.more);
				}
			}

			// Runs for every type, clearing the loading flag and the reference onDestroy would
			// cancel.
			resetState();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			resetState();
			super.onCancelled();
		}

		// 重置所有本地变量
		private void resetState() {
			this.session = null;
			loadingMore = false;
			loadTask = null;
		}

		/**
		 * A zero or negative count hides the count label. Otherwise, every kind except contact
		 * chats sets the send option to count-1, and only the last branch shows the count text.
		 */
		private void updateCountTip(int count) {
			if (count > 0) {
				if (session.isContacterChat()) {
					chatCountTv.setVisibility(View.GONE);
				} else if (session.isGroupChat()) {
					messagePresenter.setSendOption(count - 1);
					chatCountTv.setVisibility(View.GONE);
				} else if (session.isConfChat()) {
					messagePresenter.setSendOption(count - 1);
					chatCountTv.setVisibility(View.GONE);
				} else {
					messagePresenter.setSendOption(count - 1);
					chatCountTv.setText(getString(R.string.contact_count_2, count));
					chatCountTv.setVisibility(View.VISIBLE);
				}
			} else {
				chatCountTv.setVisibility(View.GONE);
			}
		}

		/**
		 * Stores the loaded target on the session. For a discussion it also keeps it here, uses
		 * its name when the title is empty, shows no-disturb for sequence 1, shows the
		 * member-limit banner to the owner when onlineCount is 1, and applies the watermark. The
		 * count tip and send permission are checked afterwards.
		 */
		private void handleChatTo(Object target) {
			if (target == null) {
				LogUtil.e(TAG, "onChatToLoad->invalid chatToObj null");
				return;
			}

			session.setTarget(target);
			if (session.isMultiUser() && target instanceof Discussion) {
				ChatRoomActivity.this.discussion = (Discussion) target;
				if (TextUtils.isEmpty(ChatRoomActivity.this.session.title) && !TextUtils.isEmpty(discussion.name)) {
					ChatRoomActivity.this.session.title = discussion.name;
					titleTv.setText(ChatRoomActivity.this.session.title);
				}
				if (discussion.sequence == 1) {
					nodisturbIv.setVisibility(View.VISIBLE);
				} else {
					nodisturbIv.setVisibility(View.GONE);
				}

				if (discussion.onlineCount == 1 && discussion.ownerType == MyApplication.getInstance().getAppUserId()) {
					reachCountLayout.setVisibility(View.VISIBLE);
				} else {
					reachCountLayout.setVisibility(View.GONE);
				}
				updateWatermark();
			}
			updateCountTip(session.getChatType());
			checkSendPermission();
		}

		private void showDraft(SessionInfo sInfo) {
			if (sInfo == null) {
				return;
			}
			actionBar.setChatMsgTVText(sInfo.lastDraft, sInfo.getAtUserIds());
		}

		/**
		 * Applies a loaded list by task type. Every result clears the scroll lock, and history
		 * types also clear loadingMore and the spinner.
		 */
		private void handleLoadResult(List<Message> list, Object... params) {
			scrollLocked = false;
			switch (taskType) {
				case 3:
					// The initial load replaces the list even with null, so a reload never keeps
					// stale rows.
					adapter.clear();
					adapter.setDataSet(list);
					messagePresenter.fetchUnreadCount(list);
					if (!ListUtil.isEmpty(list)) {
						dateLineText.setVisibility(View.VISIBLE);
						updateFirstItemTime(0);
					}
					scrollToBottom();
					break;

				case 4:
					// A refresh replaces the list only when it returned messages, so an empty
					// result keeps what is shown.
					if (list != null && list.size() > 0) {
						adapter.setDataSet(list);
						messagePresenter.fetchUnreadCount(list);
						scrollToBottom();
					}
					break;

				case 2:
				case 12:
					loadingMore = false;
					hideLoading();
					if (list != null && list.size() > 0) {
						adapter.insert(list, 0);
						if (taskType == 12) {
							scrollToPosition(0);
						} else {
							// Scroll-up paging keeps the view still by selecting the row that was
							// first before the insert. For example, 12 prepended rows and 1 header
							// select position 13.
							int hearderCount = listView.getHeaderViewsCount();
							int count = list.size();

							listView.setSelectionFromTop(count + hearderCount, 0);
						}
					} else {
						DialogHelper.showToast(getString(R.string.chat_no_more_msg), false);
					}
					break;

				case 13:
					loadingMore = false;
					hideLoading();

					// The @ jump needs the start value as a third progress parameter and a
					// non-empty list; otherwise the @ list screen opens instead.
					if (params == null || params.length <= 2) {
						LogUtil.d(TAG, "values length is less than 2");
						openAtMessageList(atMessage);
						return;
					}
					if (list == null || list.size() <= 0) {
						LogUtil.d(TAG, "query at msglist is null");
						openAtMessageList(atMessage);
						return;
					}
					// After sorting, the page is inserted only when its first seq equals the
					// requested @ id, meaning the @ message is the top row. The unread tip hides
					// once the loaded count reaches the unread count.
					Collections.sort(list);
					long earliestId = (Long) params[2];

					if (list.get(0).seq == earliestId) {
						adapter.insert(list, 0);
						scrollToPosition(0);
						if (adapter.getCount() >= newMsgCount) {//所有未读已读完毕
							newMsgCountTip.setVisibility(View.GONE);
						}
					} else {
						openAtMessageList(atMessage);
					}
					break;

				default:
					break;
			}
		}
	}

	private void scrollToBottom() {
		// Selecting the count, one past the last index, lands the list at its bottom.
		this.listView.setSelection(this.listView.getCount());
	}

	/**
	 * Far jumps to the top reset the adapter, select row 5 and let onScroll smooth-scroll the
	 * rest, so scrolling through a long list is not needed. The scroll lock stops the arrival at
	 * the top from loading history.
	 */
	private void scrollToPosition(int position) {
		scrollToTopPending = false;

		if (position == 0) {
			if (this.listView.getFirstVisiblePosition() > 5) {
				this.listView.setAdapter(this.listView.getAdapter());
				this.listView.setSelection(5);
				scrollToTopPending = true;
			} else {
				this.listView.smoothScrollToPosition(0);
			}
		} else {
			this.listView.smoothScrollToPosition(position);
		}

		scrollLocked = true;
	}

	/**
	 * The data URI holds the chat type and target id, so the data-scoped actions match only
	 * broadcasts for this chat. Multi-user chats also get group updates, and card updates are
	 * scoped to the peer or to all contacts. The remaining actions use a plain local filter and
	 * are checked by session id in the handlers where needed.
	 */
	private void registerReceivers() {
		chatReceiver = new ChatReceiver();

		String dataUri = "gnet://com.sellelor.uc/message/" + session.chatType + "/" + session.getIntSessionId();
		BroadcastHelper.registerActionDataReceiver(this, chatReceiver, "com.sellelor.uc.action.atMsgReaded", dataUri);
		BroadcastHelper.registerActionDataReceiver(this, chatReceiver, "com.sellelor.uc.action.refreshChatRoomUnreadCount", dataUri);
		BroadcastHelper.registerActionDataReceiver(this, chatReceiver, "com.sellelor.uc.action.newmsg", dataUri);
		BroadcastHelper.registerActionDataReceiver(this, chatReceiver, "com.sellelor.uc.action.clearMsg", dataUri);
		BroadcastHelper.registerActionDataReceiver(this, chatReceiver, "com.sellelor.uc.action.fileStateMsg", dataUri);
		BroadcastHelper.registerActionDataReceiver(this, chatReceiver, "com.sellelor.uc.action.titleUpdate", dataUri);
		BroadcastHelper.registerActionDataReceiver(this, chatReceiver, "com.sellelor.uc.action.ack", dataUri);

		if (session.isMultiUser()) {
			final String groupUpdateUri = "gnet://com.sellelor.uc/group/update/" + session.getIntSessionId();
			BroadcastHelper.registerGroupUpdateReceiver(this, chatReceiver, groupUpdateUri);
		}

		if (session.isContacterChat()) {
			final String cardUpdateUri = "gnet://com.sellelor.uc/contacter/" + session.getIntSessionId();
			BroadcastHelper.registerCardUpdateReceiver(this, chatReceiver, cardUpdateUri);
		} else if (session.isMultiUser()) {
			final String cardUpdateUri = "gnet://com.sellelor.uc/contacter/";
			BroadcastHelper.registerCardUpdateReceiver(this, chatReceiver, cardUpdateUri);
		} else if (session.isConfChat()) {
			unregisterContacterReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sellelor.uc.action.refreshMsgList");
		filter.addAction("com.sellelor.uc.action.refreshChatRoom");
		filter.addAction("com.sellelor.uc.action.refreshConversation");
		filter.addAction("com.sellelor.uc.action.querycontacter");
		filter.addAction("com.sellelor.uc.action.ucasReconnect");
		filter.addAction("com.sellelor.uc.action.newmsgnumber");
		filter.addAction("com.sellelor.uc.action.groupproperties_notify");
		filter.addAction("com.sellelor.uc.action.group_watermark_notify");
		filter.addAction("com.sellelor.uc.action.revocation");
		filter.addAction("com.sellelor.uc.action.nodisturb");
		filter.addAction("com.sellelor.uc.action.forward");
		filter.addAction("com.sellelor.uc.action.redoTranslateMsg");
		filter.addAction("com.sellelor.uc.action.voice2TxtMsg");

		BroadcastHelper.registerLocalReceiver(chatReceiver, filter);
	}

	/**
	 * Despite its name it registers the chat receiver for conference invites, keyed by the
	 * conference id.
	 */
	private void unregisterContacterReceiver() {
		String uid = "" + session.getIntSessionId();
		BroadcastHelper.registerConfInviteReceiver(chatReceiver, uid);
	}

	/**
	 * Listens for BBS ack and delete messages on a fixed message data URI; BbsReceiver filters
	 * them by discussion id.
	 */
	private void registerBbsReceiver() {
		bbsReceiver = new BbsReceiver();
		final String chatRoomUri = "gnet://com.sellelor.uc/message/" + Constants.apiAppId + "/10488557";
		BroadcastHelper.registerActionDataReceiver(this, bbsReceiver, "com.sellelor.uc.action.bbsAckMsg", chatRoomUri);
		BroadcastHelper.registerActionDataReceiver(this, bbsReceiver, "com.sellelor.uc.action.bbsDelMsg", chatRoomUri);
	}

	private class BbsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "com.sellelor.uc.action.bbsDelMsg":
				case "com.sellelor.uc.action.bbsAckMsg":
					Message m = (Message) intent.getSerializableExtra("extra_message");
					LogUtil.i(TAG, "BBSReceiver->onReceive->" + action);
					String discussId = BBSUtil.getProperty(m, "discuss_id");
					// Menu counts reload only when the message's discuss_id property parses to
					// this chat's target id.
					if (session != null && session.getToUserId() == StringUtil2.parseInt(discussId)) {
						loadMenuCount();
						LogUtil.i(TAG, "BBSReceiver->onReceive->getMenuCount executed.");
					}

					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onContacterClick(int userId) {
		actionBar.avatarLongClick = true;
		if (userId == MyApplication.getInstance().getAppUserId()) {
			return;
		}
		if (session.isMultiUser() || session.isConfChat()) {
			new ContacterPortraitTask(null, userId, new FinishCallback() {
				@Override
				public void onFinish(Object contacter) {
					addAtContacter((Contacter) contacter);
				}

				private void addAtContacter(Contacter contacter) {
					if (contacter == null) {
						return;
					}

					actionBar.addAtUserList(contacter, "@");
				}
			}).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
		}
	}

	private void showNewMsgRemind() {
		newMsgRemind.setVisibility(View.VISIBLE);
	}

	/**
	 * Only group chats have the menu whose counts task 10 fetches.
	 */
	private void loadMenuCount() {
		if (session.chatType == Constants.chatGroupType) {
			new LoadTask(10, session).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0l, 0l);
		}
	}

	/**
	 * Searches from the newest message backwards and removes the first match with the seq. For
	 * audio, image or video content it also deletes the local media file. A different session id
	 * or a missing list changes nothing.
	 */
	private void removeMessage(long sessionId, long msgID) {
		if (sessionId == session.sessionId) {
			List<Message> list = adapter.getDataSet();
			if (list == null) {
				LogUtil.i(TAG, "data is null");
				return;
			}

			for (int i = list.size() - 1; i >= 0; i--) {
				Message m = list.get(i);
				if (m.seq == msgID) {
					list.remove(i);
					adapter.clearViewHolder(m);
					adapter.notifyDataSetChanged();
					LogUtil.i(TAG, "remove msg seq: " + msgID);

					if (m.getContent() instanceof MediaContent) {
						MediaContent content = (MediaContent) m.getContent();
						if (content.media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue()) {
							VoiceUtil.deleteVoiceFile(content.media_down_url);
						} else if (content.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
							MediaUtil.deleteImageFile(content.media_down_url);
						} else if (content.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
							VideoUtil.delVideoFile(content.media_down_url);
						}
					}
					return;
				}
			}
		} else {
			LogUtil.i(TAG, "remove msg fail " + sessionId + " / " + session.sessionId);
		}
	}

	// convert chat target type
	private int toSendType(int chatType) {
		// Maps the chat type to a send type: 0 for single chats and unknown types, 1 for
		// discussion, group, cloud-file and meeting chats, 2 for the organization app. These
		// values go to pullUpdateMsgById.
		if (chatType == Constants.chatNormalType) {
			return 0;
		} else if (chatType == Constants.chatDiscussionType || chatType == Constants.chatGroupType) {
			return 1;
		} else if (chatType == Constants.chatCloudFileType) {// 云库
			return 1;
		} else if (chatType == Constants.organizationAppId) {
			return 2;
		} else if (chatType == Constants.meetingAppId) {
			return 1;
		} else {
			// default is single msg
			return 0;
		}
	}

	/**
	 * Gathers all message ids into one list and removes them with a single MessageLoadTask. The
	 * content type of the first @ record is used for the whole batch, and a failure is only
	 * logged.
	 */
	public static void removeAtMessages(long sessionId, List<AtMessage> atMessages) {
		if (atMessages == null || atMessages.isEmpty()) {
			return;
		}

		List<Long> msgIds = new ArrayList<Long>(atMessages.size());
		for (AtMessage atMsg : atMessages) {
			msgIds.add(atMsg.messageId);
		}

		new MessageLoadTask(atMessages.get(0).contentType, sessionId, 1, new OnTaskFinishListener<ReturnMessage>() {
			@Override
			public void onFinish(ReturnMessage ret) {
				ReturnMessage result = (ReturnMessage) ret;

				if (result != null && !result.isSuccess()) {
					LogUtil.e(TAG, "remove at msg fail");
				}
			}
		}).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, msgIds);
	}


	public static long deleteMessage(long sessionId, Message m, boolean local) {
		// Returns -1 and does nothing when the message @-mentions nobody or not this user.
		// Otherwise it returns the seq while the @-record is deleted in the background.
		if (ListUtil.isEmpty(m.groupAtUsers)) {
			return -1;
		}

		if (!m.containsSelfAtUser(local)) {
			return -1;
		}

		// The single-id list is removed through MessageLoadTask, with the sender's user id and no
		// completion callback.
		List<Long> ids = new ArrayList<Long>();
		ids.add(m.seq);
		new MessageLoadTask(m.from.userID, sessionId, 1, null).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, ids);
		return m.seq;
	}


	/**
	 * PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while the sensor is covered. The lock is
	 * created once and reused until released.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pManager = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
			wakeLock = pManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
		}
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			// Turning off reference counting makes this single release free the lock however many
			// times acquire ran during playback; the field is then nulled so the next acquire
			// creates a new lock.
			wakeLock.setReferenceCounted(false);
			wakeLock.release();
			wakeLock = null;
		}
	}


	/**
	 * Left empty, so the base class does not style the status bar for this screen.
	 */
	@Override
	protected void setStatusBarBg(Activity activity) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 3, 5 and 6 show a recording, phone or camera permission toast when the request was
		// cancelled (empty results) or the first grant is not PERMISSION_GRANTED (0).
		switch (requestCode) {
			case 3:
				if (grantResults.length <= 0 || grantResults[0] != 0) {
					String msg = this.getResources().getString(R.string.uc_camera_shoot_no_record_permission);
					DialogHelper.showToast(msg, false);
				}
				break;

			case 5:
				if (grantResults.length <= 0 || grantResults[0] != 0) {
					String msg = this.getResources().getString(R.string.uc_permission_request_phone_failed);
					DialogHelper.showToast(msg, false);
				}
				break;

			case 6:
				if (grantResults.length <= 0 || grantResults[0] != 0) {
					String msg = this.getResources().getString(R.string.no_camera_open_permission_operation_tip);
					DialogHelper.showToast(msg, false);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Record-panel callbacks. Save turns the file into voice content and sends it; without content
	 * it warns about a full disk and removes the placeholder. Forward and revoke remove the
	 * placeholder, and revoke also shows the no-record-permission alert. Delete appends the
	 * message. Changes go through uiHandler so they reach the adapter on the main thread.
	 */
	private ChatMenuListener recordListener = new ChatMenuListener() {
		@Override
		public void onSaveClick(Message message, String filePath) {
			if (message == null) {
				return;
			}
			MediaContent mediaContent = VoiceUtil.getVoiceMediaContent(filePath);

			if (mediaContent != null) {
				message.setContent(mediaContent);
				messagePresenter.sendMessage(message);
			} else {
				// The disk-full toast appears only when the root directory lacks the minimum free
				// space; otherwise the message is removed silently.
				if (!DeviceUtil2.hasMinFreeSpace(DirectoryManager.getRootDir())) {
					DeviceUtil2.isExternalStorageAvailable();
					DialogHelper.showToastWithContext(getString(R.string.common_disk_full_msg), ChatRoomActivity.this, false);
				}
				postRemove(message);
			}
		}

		@Override
		public void onForwardClick(Message message) {
			if (message == null) {
				return;
			}
			postRemove(message);
		}

		@Override
		public void onRevokeClick(Message message) {
			if (message == null) {
				return;
			}
			DialogHelper.showAlertMessage(getString(R.string.chat_media_no_record_permission_title), getString(R.string.chat_media_no_record_permission_msg), ChatRoomActivity.this);
			postRemove(message);
		}

		@Override
		public void onDeleteClick(Message message) {
			if (message == null) {
				return;
			}
			postAppend(message);
		}

		private void postAppend(Message m) {
			if (m == null) {
				return;
			}
			android.os.Message msg = new android.os.Message();
			msg.what = 12;
			msg.obj = m;
			uiHandler.sendMessage(msg);
		}

		private void postRemove(Message m) {
			if (m == null) {
				return;
			}
			android.os.Message msg = new android.os.Message();
			msg.what = 11;
			msg.obj = m;
			uiHandler.sendMessage(msg);
		}
	};

	/**
	 * Returning true limits the swipe-to-finish gesture to the left edge.
	 */
	@Override
	public boolean isLeftOnlySildingFinishLayout() {
		return true;
	}

}
