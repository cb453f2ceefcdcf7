/*
 * Shows the message list for one app session. It reads the session from the launching intent,
 * loads the newest page from the local store, pulls the app's latest messages from the server, and
 * loads older pages when the user scrolls to the top. Incoming messages, acks, OA status changes
 * and refresh requests arrive through broadcasts registered for this session and are applied to
 * AppMsgListAdapter. OA approval actions go through OaActionHelper, whose callbacks update the
 * message, persist it with StatusUpdateTask, send the new status to the server and animate
 * progress through the handler. A draft in the input box is restored on the first load and saved
 * in onStop, and onCreate must set the session fields before receivers and loads read them.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.external.common.BitmapDownloader;
import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.external.touchgallery.TouchView.UrlTouchImageView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatActionBar;
import com.sellelor.uc.activity.chat.ChatEventListener;
import com.sellelor.uc.activity.chat.ChatMediaPanel;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.activity.chat.task.ChatInitTask;
import com.sellelor.uc.activity.contact.AppLogoTask;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.adapter.AppMsgListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.ChoicePopup;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EditPopupWindow;
import com.sellelor.uc.base.widget.MessageOptionsMenu;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.OaActionHelper;
import com.sellelor.uc.biz.msgmgr.OaMessageViewHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoManager;
import com.sellelor.uc.mq.builder.MessageSender;
import com.sellelor.uc.thrift.APIControlMessageId;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APIOAStatusChangeContent;
import com.sellelor.uc.thrift.AckMessageID;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMsgListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, StringCallback,
        OaActionHelper.ActionListener {
    private static final String TAG = "AppMsgListActivity";

    /**
     * Set to this in onCreate and nulled in onDestroy; MessageLoadTask.onPostExecute checks it so
     * results that arrive after the activity is gone are dropped.
     */
    Context context;

    // header and footer
    ImageView backButton;

    /**
     * Header row added above all messages by initLoadingHeader. It is shown while an older page
     * loads, and it counts in the header count that every setSelection call adds.
     */
    View loadingView;

    ProgressBar loadingProgress;

    TextView titleView;

    /**
     * Badge set from the newmsgnumber broadcast using its extra_newmsg_num count, which defaults
     * to 0.
     */
    TextView msgNumView;

    /**
     * Starts hidden in initViews and opens the filter popup on click; it is also the anchor for
     * the OA edit popup in showApplyDialog.
     */
    View filterLayout;
    ImageView filterButton;
    TextView filterText;

    // session info
    int conversationType;
    /**
     * Read from extra_session_id in onNewIntent. Its high 32 bits give sessionType, e.g. (5L <<
     * 32) | 7 yields sessionType 5; its low 32 bits become part of the broadcast schema for API
     * app sessions.
     */
    long sessionId;
    int sessionType;
    String sessionTitle;

    // message list
    ListView listView;
    /**
     * startTime is reset to 0 by onNewIntent. startTime and endTime are passed as parameters to
     * latest-message loads, but loadLatest does not read them.
     */
    long startTime;
    long endTime;
    /**
     * Load mode passed to SessionMgr.getMsgListFromLocal for the newest pages; refresh broadcasts
     * set it back to 1 before reloading.
     */
    int loadMode = 1;

    // message adapter
    AppMsgListAdapter adapter;

    // message operation helper
    AppMsgOperation sessionHelper;
    // message sender
    AppMsgTransceiver msgSender;

    // message receiver
    BroadcastReceiver receiver;

    /**
     * True while position 0, the loading header, is the first visible item; onScrollStateChanged
     * needs it before starting a history load.
     */
    boolean atTop;
    /**
     * Set by onProgressUpdate when a non-initial load returns error code 158. Once it is true,
     * scrolling to the top no longer starts history loads.
     */
    boolean historyEnd;
    /**
     * Keeps history loads from overlapping: it is set when one starts and cleared when its page is
     * applied or any load task finishes.
     */
    boolean loadingMore = false;
    /**
     * True from the start of a type 1 load until its first 158 result. It lets that result leave
     * historyEnd false, and loadDraft runs only while it is set.
     */
    boolean initialLoad;
    /**
     * True after a saved draft has been restored into the input box. The clear-draft listener acts
     * only while it is set and then clears it.
     */
    boolean hasDraft = false;
    /**
     * When set, onStart redraws the list once and then resets the flag.
     */
    boolean needRefresh;

    // chat bottom bar
    View bottomBar;
    FrameLayout bottomPanel;
    SmileyPanel smileyPanel;
    ChatMediaPanel mediaPanel;
    ChatActionBar actionBar;

    // chat room session
    ChatRoomSession chatSession;

    // op menu
    MessageOptionsMenu optionMenu;

    // filter
    private String[] filterItems;
    /**
     * Kept in a field so the item click handler can hide the same popup it belongs to.
     */
    private ChoicePopup filterPopup;

    CommonDateLineText timeLineView;

    /**
     * Full-screen image layer shown by onStringResult. A click on it, or a back press, hides it
     * and leaves full screen.
     */
    UrlTouchImageView imageViewer;
    private BitmapDownloader downloader;
    /**
     * A new dialog is built for each batch action; its button handlers dismiss it after starting
     * the chosen action.
     */
    private MessageOptionsMenu applyDialog;

    /**
     * Runs on the main thread. Message 100, posted by onFail and again by updateActionProgress,
     * drives the OA action progress animation; any other code goes only to the default handling.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 100) {
                updateActionProgress(msg.getData());
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The order matters. initViews calls onNewIntent, which sets sessionId, sessionType and
     * sessionTitle. headleIntentExtras gives the panels a chat session, and initListeners builds
     * the sender and helper. Only then can registerReceivers build its schema from sessionType,
     * and only then can the load and the permission check read chatSession.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_msg_list);
        context = this;

        initViews();
        headleIntentExtras(getIntent());
        initListeners();

        registerReceivers();
        loadLatestMessages();
        initAppPermission();
        runChatInitTask();
    }

    /**
     * Finds and configures the views and adds the loading header before the adapter is set. It
     * ends by applying the launch intent and the filter labels.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.app_msg_list_view);

        // common_top_bar
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        msgNumView = (TextView) findViewById(R.id.msg_num_tv);

        filterLayout = findViewById(R.id.filter_lay);
        filterLayout.setVisibility(View.GONE);
        filterLayout.setOnClickListener(this);
        filterButton = (ImageView) findViewById(R.id.filter_btn);
        filterText = (TextView) findViewById(R.id.filter_tv);

        titleView = (TextView) findViewById(R.id.common_title_tv);

        // chat bottom toolbar
        bottomBar = findViewById(R.id.common_bottom_bar);
        bottomPanel = (FrameLayout) findViewById(R.id.chat_bottom_panel);
        smileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
        smileyPanel.setVisibility(View.GONE);
        mediaPanel = (ChatMediaPanel) findViewById(R.id.chat_media_panel);
        // The media panel on this screen offers neither video capture nor video loading.
        mediaPanel.setCanVideo(false);
        mediaPanel.setLoadVideo(false);
        actionBar = (ChatActionBar) findViewById(R.id.chat_action_bar);

        bottomPanel.setVisibility(View.VISIBLE);
        actionBar.setBottomLayout(bottomPanel);
        actionBar.setMediaPanel(mediaPanel);
        actionBar.attachKeyBoardSwitchworkAround();

        // The header is added before listView.setAdapter, as older Android releases require header
        // views to be added first.
        initLoadingHeader();
        adapter = new AppMsgListAdapter(context, this, this);
        listView.setAdapter(adapter);
        // time line at last status
        timeLineView = (CommonDateLineText) findViewById(R.id.common_time_line_view);

        imageViewer = (UrlTouchImageView) findViewById(R.id.imageViewer);
        imageViewer.setBackgroundColor(this.getResources().getColor(R.color.black));
        imageViewer.setVisibility(View.GONE);
        imageViewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewer.setVisibility(View.GONE);
                cancelFullScreen();
            }
        });
        actionBar.showSmileyBtn(false);
        actionBar.showVoiceBtn(false);

        // Calls onNewIntent directly so that the session fields and the title come from the launch
        // intent during creation, not only when a later intent arrives.
        this.onNewIntent(getIntent());
        initFilterItems();

    }

    /**
     * Builds the objects that work together. A ChatRoomSession is created from the launch intent.
     * An AppMsgTransceiver sends through that session into the list and adapter. An
     * AppMsgOperation becomes the adapter's item listener. The action bar sends its input through
     * the transceiver.
     */
    private void initListeners() {
        listView.setOnScrollListener(this);
        backButton.setOnClickListener(this);
        chatSession = new ChatRoomSession(context, getIntent());
        msgSender = new AppMsgTransceiver(chatSession, listView, adapter);
        sessionHelper = new AppMsgOperation(this, chatSession, msgSender, adapter);
        // The helper needs the session title; onNewIntent updates it again whenever sessionHelper
        // already exists.
        sessionHelper.setExtraText(sessionTitle);
        adapter.setItemListener(sessionHelper);
        actionBar.initListener(msgSender);

        // clear focus while the list show or missing
        listView.setOnTouchListener(new View.OnTouchListener() {
            // Any touch on the list closes the bottom panels, resets the action bar icon and hides
            // the keyboard.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideBottomPanels();
                actionBar.resetDefaultIcon();
                hideInputMethodPanel();
                view.performClick();
                // Returning false leaves the touch unconsumed, so the list still scrolls and its
                // items still receive clicks.
                return false;
            }
        });
        listView.setOnScrollListener(this);

        actionBar.setClearLastDraftListener(new ChatEventListener() {
            @Override
            public void onChatEvent() {
                // Runs once per restored draft, because the flag is cleared right after the
                // background query starts.
                if (!hasDraft) {
                    return;
                }
                new AsyncTask<Object, Object, ReturnMessage>() {
                    @Override
                    protected ReturnMessage doInBackground(Object[] params) {
                        return querySession(params);
                    }

                    protected ReturnMessage querySession(Object... params) {
                        long sessionId = (Long) params[0];
                        return new ReturnMessage(0, null, SessionMgr.getInstance().getSessionInfoFromLocal(sessionId));
                    }
                }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, chatSession.sessionId);
                hasDraft = false;
            }
        });
    }

    /**
     * Gives the media panel and the action bar a chat session built from the given intent. The
     * instance these panels hold is the one created here.
     */
    private void headleIntentExtras(Intent intent) {
        chatSession = new ChatRoomSession(context, intent);
        mediaPanel.setChatSession(chatSession);
        actionBar.setChatSession(chatSession);
    }

    /**
     * Starts a type 1 load, which reads the draft and the newest local page. Its onPostExecute
     * then chains a type 3 server pull.
     */
    private void loadLatestMessages() {
        // load latest messages from db
        MessageLoadTask loadTask = new MessageLoadTask(1, chatSession);
        loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, startTime, endTime);
    }

    public void runChatInitTask() {
        new ChatInitTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * The header is inflated without a parent and starts hidden; onScrollStateChanged and the
     * history load show and hide it.
     */
    private void initLoadingHeader() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingView = inflater.inflate(R.layout.common_loading_progress, null);
        loadingProgress = (ProgressBar) loadingView.findViewById(R.id.common_loading_pbar);
        loadingView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        listView.addHeaderView(loadingView);
        listView.setHeaderDividersEnabled(false);
    }

    /**
     * Reads the conversation type, session id and title from the intent extras. Missing extras
     * give 0 and a null title; String.valueOf then shows the text "null" until applyAppInfo
     * replaces the empty title with the app's name.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        conversationType = intent.getIntExtra("extra_conversation", 0);
        sessionId = intent.getLongExtra("extra_session_id", 0);
        // The arithmetic shift keeps only the high 32 bits of the id.
        sessionType = (int) (sessionId >> 32);
        sessionTitle = intent.getStringExtra("extra_session_title");
        titleView.setText(String.valueOf(sessionTitle));
        if (sessionHelper != null) {
            sessionHelper.setExtraText(sessionTitle);
        }
        startTime = 0;
        // clear the chat session unread messages
        SessionMgr.getInstance().clearNewMsgNum(sessionId);
        LogUtil.info(TAG, "chatSessionID = %d", Long.valueOf(sessionId));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks this session as the one on screen while the activity is visible; onStop resets it.
        SessionMgr.getInstance().setCurChatSessionID(sessionId);
        if (needRefresh) {
            adapter.notifyDataSetChanged();
            needRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        // save draft before the session changed
        String draft = actionBar.getChatMsgEt().getText().toString().trim();
        // The trimmed text is saved on every onStop, whether empty or not, keyed by
        // chatSession.sessionId on the common thread pool.
        new AsyncTask<Object, Object, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Object[] params) {
                return saveDraft(params);
            }

            protected ReturnMessage saveDraft(Object... params) {
                String draft = (String) params[0];
                long sessionId = (Long) params[1];
                return SessionMgr.getInstance().updateLastDraft(sessionId, draft);
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, draft, chatSession.sessionId);
        SessionMgr.getInstance().resetCurChatSessionID(sessionId);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // An open image viewer consumes the back press; only the next back press leaves the
        // screen.
        if (imageViewer.getVisibility() == View.VISIBLE) {
            imageViewer.setVisibility(View.GONE);
            cancelFullScreen();
            return;
        }
        // Returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and -1 as extra_target_tab, then
        // lets the default handling finish this activity.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_target_tab", -1);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        // The fields are nulled after the receiver is unregistered; background tasks that finish
        // later find adapter or context null and return early.
        BroadcastHelper.unregisterLocalReceiver(receiver);
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        listView = null;
        receiver = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the menu without showing it; the option button shows one later through onClick.
        createOptionMenu(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_option_btn: {
                // The option button toggles: a second tap dismisses the open menu instead of
                // building a new one.
                if (optionMenu != null && optionMenu.isShowing()) {
                    optionMenu.dismiss();
                    optionMenu = null;
                } else {
                    createOptionMenu(true);
                }
                break;
            }
            case R.id.common_menu_btn1: {
                if (optionMenu != null) {
                    optionMenu.dismiss();
                    optionMenu = null;
                }
                // The prompt text depends on sessionType. A type that matches none of the five
                // constants leaves message null.
                String message = null;
                // 系统消息
                if (sessionType == Constants.notifyAppId) {
                    message = getString(R.string.msg_clear_system_msg);
                }
                // 组织通知
                else if (sessionType == Constants.organizationAppId) {
                    message = getString(R.string.msg_clear_organize_msg);
                }
                // 申请通知
                else if (sessionType == Constants.apiAppId) {
                    message = getString(R.string.msg_clear_apply_msg);
                }

                // 会议通知
                else if (sessionType == Constants.meetingAppId) {
                    message = getString(R.string.msg_clear_conf_msg);
                }

                // 共享通知
                else if (sessionType == Constants.calendarShareType) {
                    message = getString(R.string.msg_clear_confshare_msg);
                }
                // 清空确认对话框
                DialogHelper.showShortCustomAlertMessage(getString(R.string.msg_clear_dialog_title), message, context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming deletes the stored messages for sessionId and then empties
                        // the adapter; the negative listener does nothing.
                        SessionMgr.getInstance().clearSessionMsg(sessionId);
                        adapter.clear();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                }, false);

                break;
            }
            case R.id.filter_lay:
                showFilterPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false only when the reply is OA content, the request is a status change, and the
     * status already equals newStatus. In every other case it returns true, including when the
     * content types differ and nothing is changed. E.g. reply status 2 with newStatus 2 gives
     * false and no save; newStatus 3 sets the status to 3, appends the external data, saves in the
     * background and returns true.
     */
    private boolean applyOaStatusChange(Message requestMsg, Message replyMsg) {
        // check the message is oa status change message
        if (replyMsg.content instanceof APIOAContent) {
            if (requestMsg.content instanceof APIOAStatusChangeContent) {
                APIOAContent replyContent = (APIOAContent) replyMsg.content;
                APIOAStatusChangeContent changeContent = (APIOAStatusChangeContent) requestMsg.content;
                if (replyContent.status == changeContent.newStatus) {
                    return false;
                }
                // update oa status
                replyContent.status = changeContent.newStatus;
                appendExternalData(replyContent, changeContent.externalData);
                // update message in database
                saveMessage(replyMsg);
            }
        }
        return true;
    }

    /**
     * Appends an element {"type": "oa_external_data", "oa_external_data": tag parsed as an object}
     * to the JSON array held in oaContent.elements. If either string fails to parse, the exception
     * is printed and elements keeps its old value, because the assignment is the last step.
     */
    private void appendExternalData(APIOAContent oaContent, String tag) {
        try {
            JSONArray elements = new JSONArray(oaContent.elements);
            JSONObject external = new JSONObject(tag);
            JSONObject exNode = new JSONObject();
            exNode.put("type", "oa_external_data");
            exNode.put("oa_external_data", external);
            elements.put(exNode);
            oaContent.elements = elements.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null messages are ignored. Otherwise the message is added to the adapter and counted for the
     * filter, a read ack is sent, and the stored message with that seq gets state 4.
     */
    public void onNewMessage(final Message message) {
        if (message == null) {
            return;
        }
        adapter.addMessage(message);
        adapter.countFilteredMessage(message);
        MessageSender.sendAckMessage(message, AckMessageID.AckRead);

        // set sequential message status to read
        AppFactory.getMessageDAO().updateState(message.seq, 4);
    }

    /**
     * Replaces optionMenu on every call; button 1 is the clear-messages item that onClick handles
     * under common_menu_btn1.
     */
    private void createOptionMenu(boolean animated) {
        optionMenu = new MessageOptionsMenu(this);
        optionMenu.setCancelVisible(true);
        optionMenu.setMenuBtn1(getString(R.string.msg_clear_menu_title), this);
        if (animated)
            optionMenu.show();
    }

    /**
     * One receiver serves two kinds of registration. The new-message and ack actions are
     * registered together with a data schema built from this session. The other five actions go
     * through a plain local filter, and the handler dispatches on the action string.
     */
    private void registerReceivers() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.info(TAG, "onReceive, action = %s", intent.getAction());
                if ("com.sellelor.uc.action.newmsg".equals(intent.getAction())) {
                    Message msg = (Message) intent.getSerializableExtra("extra_message");
                    onNewMessage(msg);

                    // After a new message arrives, the list jumps to its last row.
                    scrollToBottom();
                } else if ("com.sellelor.uc.action.refreshMsgList".equals(intent.getAction())
                        || "com.sellelor.uc.action.refreshChatRoom".equals(intent.getAction())) {
                    // A refresh reloads the newest page, and that load also chains the server
                    // pull.
                    loadMode = 1;
                    MessageLoadTask loadTask = new MessageLoadTask(1, chatSession);
                    loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, startTime, endTime);
                } else if ("com.sellelor.uc.action.oastate.newmsg".equals(intent.getAction())) {
                    Message msg = (Message) intent.getSerializableExtra("extra_message");
                    handleOaStateMessage(msg);
                } else if ("com.sellelor.uc.action.ack".equals(intent.getAction())) {
                    Message msg = (Message) intent.getSerializableExtra("extra_message");
                    msgSender.onAckReceived(msg);
                } else if ("com.sellelor.uc.action.app.change.event".equals(intent.getAction())) {
                    refreshAppPermission();
                } else if ("com.sellelor.uc.action.newmsgnumber".equals(intent.getAction())) {
                    ChatMsgItemFactory.setUnreadBadge(msgNumView, intent.getIntExtra("extra_newmsg_num", 0), true);
                }
            }

        };
        // For an API app session the schema adds the type and the low 32 bits of sessionId, e.g.
        // ".../message/<type>/7" for sessionId (type << 32) | 7. Other sessions add only the type.
        String schema = "gnet://com.sellelor.uc/message/";
        if(sessionType == Constants.apiAppId) {
            schema += sessionType + "/" + (int) sessionId;
        } else {
            schema += String.valueOf(sessionType);
        }
        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.newmsg", schema);
        BroadcastHelper.registerActionDataReceiver(context, receiver, "com.sellelor.uc.action.ack", schema);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.refreshChatRoom");
        filter.addAction("com.sellelor.uc.action.refreshMsgList");
        filter.addAction("com.sellelor.uc.action.oastate.newmsg");
        filter.addAction("com.sellelor.uc.action.app.change.event");
        filter.addAction("com.sellelor.uc.action.newmsgnumber");
        BroadcastHelper.registerLocalReceiver(receiver, filter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the loading header, so this is true only when the list is scrolled fully
        // to the top.
        if (firstVisibleItem == 0) {
            atTop = true;
        } else {
            atTop = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // While the header is visible and history may remain, the spinner shows on every scroll
        // state change. The load starts only when scrolling is idle and no load is running. It
        // passes 0 and the first message's timestamp as the time window, so loadHistory reads
        // messages older than the oldest one shown. An empty adapter starts no load and leaves the
        // spinner showing.
        if (atTop && !historyEnd) {
            loadingView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingMore) {
                Message msg = adapter.getAllMessageAt(0);
                long startTime = msg == null ? 0 : msg.timestamp;
                LogUtil.info(TAG, "onScrollStateChanged-> first msg = %s", msg);
                if (msg != null) {
                    MessageLoadTask loadTask = new MessageLoadTask(2, chatSession);
                    loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, 0L, startTime);
                    loadingMore = true;
                }
            }
        }
    }

    /**
     * Measures where the current top message row sits, so it can be kept in place after older
     * messages are inserted above it. If position 0, the header, is visible, the first message row
     * is child 1, otherwise child 0. Without a visible time label, the row's top is returned. With
     * a label and the two messages less than 300000 ms apart, the label's height and vertical
     * margins are added: e.g. top -10, height 40 and margins 8 and 8 give 46.
     */
    private int computeTopOffset(int preFirstVisiblePos, Message preTopMsg, Message curTopMsg) {
        View topView = null;
        if (preFirstVisiblePos == 0) {
            topView = listView.getChildAt(1);
        } else {
            topView = listView.getChildAt(0);
        }
        if (topView == null) {
            return 0;
        }
        int offset = topView.getTop();
        View timeTextView = topView.findViewById(R.id.common_msg_time_tv);
        if (null == timeTextView || timeTextView.getVisibility() != View.VISIBLE) {
            return offset;
        }
        if (preTopMsg != null && curTopMsg != null && Math.abs(preTopMsg.timestamp - curTopMsg.timestamp) < 5 * 60 * 1000) {
            if (timeTextView instanceof LinearLayout) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) timeTextView.getLayoutParams();
                offset += timeTextView.getHeight() + params.topMargin + params.bottomMargin;
            } else if (timeTextView instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeTextView.getLayoutParams();
                offset += timeTextView.getHeight() + params.topMargin + params.bottomMargin;
            }
        }
        return offset;
    }

    /**
     * Posted so it runs after the layout of newly added items. The position adds the header count:
     * with 20 messages and 1 header it selects position 20.
     */
    private void scrollToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1 + listView.getHeaderViewsCount());
            }
        });
    }

    /**
     * Closes the bottom panel, the media panel and the smiley panel together.
     */
    private void hideBottomPanels() {
        bottomPanel.setVisibility(View.GONE);
        mediaPanel.setVisibility(View.GONE);
        smileyPanel.hidden();
    }

    /**
     * Three load kinds share this task. Type 1 reads the draft and the newest local page; type 2
     * reads an older page; type 3 pulls the app's messages from the server and rereads the newest
     * page. Types 1 and 2 deliver their page through publishProgress to onProgressUpdate, while
     * type 3 delivers it in onPostExecute. A finished type 1 load starts a type 3 task.
     */
    class MessageLoadTask extends AsyncTask<Long, ReturnMessage, ReturnMessage> {
        private Dialog progressDialog;
        private int loadType;
        private ChatRoomSession session;
        /**
         * Filled by loadDraft on the worker thread and read by onPostExecute on the main thread.
         */
        private String draft = "";

        public MessageLoadTask(int loadType, ChatRoomSession session) {
            this.loadType = loadType;
            this.session = session;
        }

        @Override
        protected ReturnMessage doInBackground(Long... params) {
            return loadMessages(params);
        }

        /**
         * An unknown type, or a null result from a loader, becomes ReturnMessage(173).
         */
        protected ReturnMessage loadMessages(Long... params) {
            ReturnMessage rm = null;
            switch (loadType) {
                case 1:
                    // Set before the page is published, so onProgressUpdate treats a 158 result
                    // from this load as not being the end of history.
                    initialLoad = true;
                    loadDraft();
                    rm = loadLatest(params);
                    break;

                case 2:
                    rm = loadHistory(params);
                    break;

                case 3:
                    rm = loadAppMessages();
                    break;
            }

            if (rm == null) {
                rm = new ReturnMessage(173);
            }
            return rm;
        }

        @Override
        protected void onPostExecute(ReturnMessage rm) {
            super.onPostExecute(rm);
            LogUtil.info(TAG, "onPostExecute, rm.errorCode = %d", rm.errorCode);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Stops here if onDestroy has already nulled these fields; only the progress dialog is
            // dismissed first.
            if (context == null || adapter == null) {
                LogUtil.warn(TAG, "onPostExecute->instance already been destoryed");
                return;
            }
            if (loadType == 2) {
                loadingView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
            } else if (loadType == 1) {
                // restore draft message if session has draft
                if (!ListUtil.isEmpty(draft)) {
                    actionBar.getChatMsgEt().setText(draft);
                    hasDraft = true;
                }

                // Chained after the type 1 load, so the local page shows first and the server pull
                // follows.
                MessageLoadTask task = new MessageLoadTask(3, chatSession);
                task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            } else if (loadType == 3) {
                // A type 3 load adds its page to what the adapter already holds, without clearing
                // it, then fetches OA statuses and jumps to the end.
                if (rm != null && rm.isSuccess()) {
                    adapter.addAll((List<Message>) rm.body);
                    // fetch oa status from server
                    fetchOaStatus(adapter.getOaExtrasArray());
                    listView.setSelection(adapter.getCount() - 1 + listView.getHeaderViewsCount());
                }
            }
            // Clears the per-task state. loadingMore is reset for every load type, not only for
            // history loads.
            session = null;
            loadingMore = false;
            draft = null;
        }

        /**
         * A failed result leaves list null, and the null list is passed to applyLoadedMessages as
         * is. Error code 158 also decides historyEnd, depending on whether this is the initial
         * load.
         */
        protected void onProgressUpdate(ReturnMessage... params) {
            LogUtil.info(TAG, "DataLoadTask->onProgressUpdate");
            ReturnMessage rm = (ReturnMessage) params[0];
            List<Message> list = null;
            if (rm.isSuccess()) {
                list = rm.body instanceof List ? (List<Message>) rm.body : null;
            } else if (rm.errorCode == 158) {
                if (initialLoad) {
                    historyEnd = false;
                    initialLoad = false;
                } else {
                    historyEnd = true;
                }
            }
            applyLoadedMessages(list);
            super.onProgressUpdate(params);
        }

        @Override
        protected void onPreExecute() {
            if (loadType == 2) {
                loadingView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
                loadingMore = true;
            }
            super.onPreExecute();
        }

        /**
         * Runs only during a type 1 load. It copies the session's stored lastDraft into draft when
         * the query succeeds and the draft is not empty.
         */
        private void loadDraft() {
            if (!initialLoad)
                return;

            ReturnMessage crm = AppFactory.getSessionInfoDAO().querySessionInfo(session.sessionId);
            if (crm.isSuccess() && crm.body != null) {
                final SessionInfo sessionInfo = (SessionInfo) crm.body;
                if (sessionInfo != null && !ListUtil.isEmpty(sessionInfo.lastDraft)) {
                    draft = sessionInfo.lastDraft;
                }
            }
        }

        private ReturnMessage loadLatest(Long... params) {
            // always get the latest messages
            long beginTime = 0;
            long endTime = 0;
            // Reads up to 12 of the newest local messages for the activity's sessionId with
            // loadMode, passing 0 for both times.
            ReturnMessage localRM = SessionMgr.getInstance().getMsgListFromLocal(sessionId, null, beginTime, endTime, loadMode, 12);
            publishProgress(localRM);
            return localRM;
        }

        private ReturnMessage loadAppMessages() {
            // A failed pull is returned as is, so onPostExecute adds nothing to the list.
            ReturnMessage rm = SessionMgr.getInstance().pullUpdateMsgById(MyApplication.getInstance().getAppUserId(), session.getToUserId(), 3, 0, 0, 1,
                    12);
            // the pull stores what it got and answers its count: the newest page is read back from the store
            return rm.isSuccess() ? SessionMgr.getInstance().getMsgListFromLocal(sessionId, null, 0, 0, loadMode, 12) : rm;
        }

        private ReturnMessage loadHistory(Long... params) {
            long beginTime = params[0];
            long endTime = params[1];
            // One is added to a positive endTime before the timestamp query; an endTime of 0 stays
            // 0.
            long queryTime = endTime > 0 ? endTime + 1 : 0;
            // serverEndTime is the value the timestamp store returns for this session at
            // queryTime; the rest of the method compares it with endTime.
            long serverEndTime = AppFactory.getTimestampDAO().query('t', session.sessionId, 0, queryTime, (byte) 1, 1);
            LogUtil.debug(TAG, "loadHistory->serverEndTime = %d, endTime = %d," + "startTime = %d", serverEndTime, endTime, beginTime);
            // query local history
            int msgCount = 0;
            ReturnMessage localRM = null;
            // Local messages are read only when the oldest shown time is after serverEndTime, and
            // at most 12 of them between serverEndTime and endTime. If no stored time exists (0 or
            // less), the last message of the local page supplies it; if the local read fails,
            // endTime supplies it.
            if (endTime > serverEndTime) {
                localRM = SessionMgr.getInstance().getMsgListFromLocal(session.sessionId, session.getConfMsgTypes(), serverEndTime, endTime, 1,
                        12);
                if (localRM.isSuccess()) {
                    msgCount = ((List<Message>) localRM.body).size();
                    if (serverEndTime <= 0) {
                        serverEndTime = ((List<Message>) localRM.body).get(msgCount - 1).timestamp;
                    }
                } else {
                    serverEndTime = serverEndTime <= 0 ? endTime : serverEndTime;
                }
            }

            // need pull history message if local history is empty
            // or update latest history though it exists
            if (msgCount < 12 && serverEndTime > 0) {
                long lastTime = AppFactory.getTimestampDAO().query('t', session.sessionId, 0, serverEndTime, (byte) 0, 1);
                int mode = 3;

                // get target id
                int targetUid = MyApplication.getInstance().getAppUserId();

                // fetch history message
                ReturnMessage serverRM = SessionMgr.getInstance().pullUpdateMsgById(targetUid, session.getToUserId(), mode,
                        lastTime, serverEndTime, 1, 12);
                if (serverRM.isSuccess()) {
                    lastTime = AppFactory.getTimestampDAO().query('t', session.sessionId, 0, serverEndTime, (byte) 1, 1);
                    ReturnMessage moreRM = SessionMgr.getInstance().getMsgListFromLocal(session.sessionId, session.getConfMsgTypes(), lastTime, serverEndTime, 1,
                            12 - msgCount);
                    if (msgCount > 0) {
                        if (moreRM.isSuccess()) {
                            ((List<Message>) localRM.body).addAll((List<Message>) moreRM.body);
                        }
                    } else {
                        localRM = moreRM;
                    }
                } else if (msgCount <= 0) {
                    localRM = serverRM;
                }
            }
            // The page goes to applyLoadedMessages through onProgressUpdate and is also returned
            // to loadMessages.
            publishProgress(localRM);
            return localRM;
        }

        /**
         * Type 1 replaces the whole list and jumps to the end. Type 2 inserts older messages at
         * index 0 and keeps the previous top row steady on screen.
         */
        private void applyLoadedMessages(List<Message> list) {
            if (adapter == null || listView == null) {
                LogUtil.warn(TAG, "DataLoadTask->processProgressUpdate->activity has been destroyed");
                return;
            }
            if (loadType == 1) {
                adapter.clear();
                adapter.addAll(list);
                // fetch oa status from server
                fetchOaStatus(adapter.getOaExtrasArray());
                listView.setSelection(adapter.getCount() - 1 + listView.getHeaderViewsCount());
            } else if (loadType == 2) {
                // The old first message, the first visible position and the offset are all read
                // before insertMessages changes which rows the list children show.
                Message first = adapter.getFirstMessage();
                int count = 0;
                if (list != null) {
                    count = adapter.countMatching(list);
                }
                Message anchor = count > 0 ? list.get(0) : null;
                int headerCount = listView.getHeaderViewsCount();
                int preFirstVisiblePos = listView.getFirstVisiblePosition();
                int offset = computeTopOffset(preFirstVisiblePos, first, anchor);
                adapter.insertMessages(list, 0);
                loadingView.setVisibility(View.GONE);
                loadingMore = false;
                // Selecting the header count plus count puts the previous top message back at the
                // measured offset; e.g. 1 header and 12 counted messages select position 13.
                listView.setSelectionFromTop(headerCount + count, offset);
                adapter.hasMatchingMessage(list);
            }
        }
    }

    /**
     * Request codes 100 (image browser) and 101 (camera) are handled alike. Each returned id is
     * sent as an image carrying a base64 thumbnail. An image whose thumbnail cannot be made is not
     * sent and a toast appears, while the other images are still sent. A missing path array ends
     * processing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(TAG, "onActivityResult->requestCode = %d, resultCode = %d", requestCode, resultCode);
        switch (requestCode) {
            case 100:
                LogUtil.info(TAG, "image from image browser, resultCode = %d", resultCode);
                if (resultCode == RESULT_OK) {
                    // from image browser
                    String[] path = data.getStringArrayExtra("picture_picken_data");
                    if (path == null) {
                        return;
                    }

                    for (String mediaId : path) {
                        APIImageContent image = new APIImageContent();
                        image.mediaId = mediaId;
                        // Marks the image as FSType, matching the FSBitmapDownloader used to show
                        // images.
                        image.detailType = (byte) APIFileDetailType.FSType.getValue();
                        String thumb = MediaUtil.encodeThumbBase64(MediaUtil.getThumbnail(mediaId));
                        if (thumb != null) {
                            image.mediaThumb = thumb;
                            msgSender.sendApiImage(image);
                        } else {
                            Toast.makeText(context, context.getString(R.string.common_fail_get_thumb), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 101:
                LogUtil.info(TAG, "image from camera, resultCode = %d", resultCode);
                if (resultCode == RESULT_OK) {
                    String[] path = data.getStringArrayExtra("picture_picken_data");
                    if (path == null) {
                        return;
                    }
                    for (String mediaId : path) {
                        APIImageContent image = new APIImageContent();
                        image.mediaId = mediaId;
                        image.detailType = (byte) APIFileDetailType.FSType.getValue();
                        String thumb = MediaUtil.encodeThumbBase64(MediaUtil.getThumbnail(mediaId));
                        if (thumb != null) {
                            image.mediaThumb = thumb;
                            msgSender.sendApiImage(image);
                        } else {
                            Toast.makeText(context, context.getString(R.string.common_fail_get_thumb), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the image at url full screen in imageViewer. The downloader is created on the first
     * tap and reused for later ones.
     */
    @Override
    public void onStringResult(final String url) {
        if (downloader == null) {
            downloader = new FSBitmapDownloader();
            downloader.setPriority(DeviceUtil2.mbToBytes(context, 0.1f)); // BitmapDownloader.setPriority(int) gets a tenth of the app memory class, in bytes
        }
        if (downloader != null) {
            imageViewer.setDownloader(downloader);
        }
        imageViewer.setUrl(url, 1);
        imageViewer.setVisibility(View.VISIBLE);
        setFullScreen();
    }

    /**
     * Redraws the list and starts the progress loop by posting handler message 100 with localKey
     * and seq in its bundle. updateActionProgress reads only the bundle, not arg1 or obj.
     */
    @Override
    public void onFail(long localKey, int seq) {
        Bundle data = new Bundle();
        data.putLong("localKey", localKey);
        data.putInt("index", seq);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        android.os.Message msg = handler.obtainMessage(100);
        msg.setData(data);
        msg.arg1 = seq;
        msg.obj = localKey;
        handler.sendMessage(msg);
    }

    /**
     * Applies a finished OA action. It updates the status and external data of the message found
     * by localKey and saves it, sends the status to the server as a one-item array, then reuses
     * onFail to redraw the list and post message 100.
     */
    @Override
    public void onSuccess(long localKey, int seq, int status, String data) {
        if (adapter == null) {
            return;
        }
        Message message = adapter.getMessageById(localKey);
        if (message.content instanceof APIOAContent) {
            APIOAContent content = (APIOAContent) message.content;
            // checkFilterStatus reads the old status, so it must run before the status is
            // assigned.
            checkFilterStatus(message, status);
            content.status = (short) status;
            appendExternalData(content, data);
            saveMessage(message);
        }
        try {
            JSONObject stmp = new JSONObject();
            // app_id is the other party: the recipient when this user sent the message, otherwise
            // the sender. E.g. a message from this user to user 42 gives app_id 42.
            if (message.from.userID == MyApplication.getInstance().getAppUserId()) {
                stmp.put("app_id", message.to.userID);
            } else {
                stmp.put("app_id", message.from.userID);
            }
            stmp.put("seq", message.seq);
            stmp.put("status", status);
            JSONArray array = new JSONArray();
            array.put(stmp);
            updateOaStatus(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onFail(localKey, seq);
    }

    @Override
    public void onBatch(JSONArray body, long localKey, int seq, OaActionHelper.ActionListener listener) {
        // Batch actions let the user pick among choices, so they open the apply dialog instead of
        // running at once.
        showApplyDialog(body, localKey, seq, listener);
    }

    /**
     * While the action is DOING, it advances the drawable level of the action's image view and
     * posts itself again after 100 ms. Once the state changes, it drops the image view reference
     * and posts nothing, which ends the loop.
     */
    private void updateActionProgress(Bundle data) {
        long localKey = data.getLong("localKey");
        int seq = data.getInt("index");
        if (OaActionHelper.getInstance().getState(localKey, seq).equals(OaActionHelper.ActionState.DOING)) {
            ImageView v = OaActionHelper.getInstance().getImageView(localKey, seq);
            if (v != null) {
                v.getDrawable().setLevel(OaActionHelper.getInstance().cycleLevel(localKey, seq));
            }
            android.os.Message msg = handler.obtainMessage(100);
            msg.setData(data);
            handler.sendMessageDelayed(msg, 100);
        } else {
            OaActionHelper.getInstance().setImageView(localKey, seq, null);
        }
    }

    /**
     * Runs one of three jobs chosen by the execute argument. No argument or 0 fetches OA statuses
     * from the server, 1 sends status updates, and 2 writes the message to the local store. The
     * first constructor serves modes 0 and 1, the second mode 2, and only mode 0 does work in
     * onPostExecute.
     */
    class StatusUpdateTask extends AsyncTask<Integer, ReturnMessage, ReturnMessage> {
        String loginSessionId;
        int userId;
        JSONArray statuses;
        Message message;
        int mode;

        public StatusUpdateTask(int userId, String loginSessionId, JSONArray statuses) {
            this.userId = userId;
            this.loginSessionId = loginSessionId;
            this.statuses = statuses;
        }

        public StatusUpdateTask(Message msg) {
            this.message = msg;
        }

        protected ReturnMessage doInBackground(Integer... params) {
            return doStatusUpdate(params);
        }

        protected ReturnMessage doStatusUpdate(Integer... params) {
            ReturnMessage rm = new ReturnMessage();
            Integer mode = null;
            if (params.length > 0) {
                mode = params[0];
            }
            // The mode is stored in the field here on the worker thread; AsyncTask makes it
            // visible to onPostExecute, which runs afterwards.
            this.mode = mode == null ? 0 : mode;
            if (this.mode == 0) {
                rm = ServerApi.getInstance().fetchOaMsgStatus(loginSessionId, userId, statuses);
            } else if (this.mode == 1) {
                rm = ServerApi.getInstance().updateOaMsgStatus(loginSessionId, userId, statuses);
            } else if (this.mode == 2) {
                rm = AppFactory.getMessageDAO().updateMessage(message.seq, message);
            }
            return rm;
        }

        protected void onPostExecute(ReturnMessage rm) {
            super.onPostExecute(rm);
            if (mode == 0) {
                if (adapter == null) {
                    return;
                }
                boolean changed = false;
                // Each entry needs a seq and an integer status. Entries that are not objects or
                // lack a status are skipped, and negative statuses are ignored. The list is
                // redrawn once at the end if any status changed.
                if (rm.isSuccess() && rm.body != null) {
                    JSONArray state = (JSONArray) rm.body;
                    for (int i = 0; i < state.length(); i++) {
                        JSONObject obj = state.optJSONObject(i);
                        if (obj == null) {
                            continue;
                        }
                        long seq = obj.optLong("seq");
                        Integer status = JSONUtil.getIntOrNull(obj, "status");
                        if (status == null) {
                            continue;
                        }
                        Message msg = adapter.getMessageBySeq(seq);
                        if (status >= 0 && ((APIOAContent) msg.content).status != status.shortValue()) {
                            // update oa status
                            ((APIOAContent) msg.content).status = status.shortValue();
                            // update message in database
                            saveMessage(msg);
                            // The message's OA extra (kept by message id) is removed from the
                            // adapter once its status has been updated from the server.
                            adapter.removeOaExtra(msg.id);
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Writes msg to the local store by its seq on a background thread, using mode 2.
     */
    private void saveMessage(Message msg) {
        StatusUpdateTask task = new StatusUpdateTask(msg);
        // These tasks use execute(), so they run on AsyncTask's default executor rather than
        // ThreadPools.COMMON_THREAD_POOL.
        task.execute(2);
    }

    /**
     * Sends the given statuses to the server with the user id and login session (mode 1);
     * onPostExecute does nothing with the result.
     */
    private void updateOaStatus(JSONArray array) {
        StatusUpdateTask task = new StatusUpdateTask(MyApplication.getInstance().getAppUserId(), MyApplication.getInstance().getLoginSessionID(),
                array);
        task.execute(1);
    }

    /**
     * Mode 0: sends the adapter's OA extras to the server, and onPostExecute applies the statuses
     * that come back.
     */
    private void fetchOaStatus(JSONArray statuses) {
        StatusUpdateTask task = new StatusUpdateTask(MyApplication.getInstance().getAppUserId(), MyApplication.getInstance().getLoginSessionID(),
                statuses);
        task.execute();
    }

    /**
     * Builds a dialog with up to two buttons from body: entry 2 feeds button 1 and entry 3 feeds
     * button 2. Each entry supplies a title, url, urlauth, and suggestion and signature flags, and
     * a flag counts only when it equals 1. If a suggestion or a signature is needed, an
     * EditPopupWindow collects it before OaActionHelper runs the action; otherwise the action runs
     * at once with null text. A body of length 2 or less gives a dialog with no buttons.
     */
    private void showApplyDialog(final JSONArray body, final long localKey, final int seq, final OaActionHelper.ActionListener listener) {
        applyDialog = new MessageOptionsMenu(this);
        applyDialog.setTitle(getString(R.string.msg_applytype_title));
        if (body.length() > 2) {
            JSONObject apply1 = body.optJSONObject(2);
            if (apply1 != null) {
                final String url = apply1.optString("url");
                final byte urlauth = (byte) apply1.optInt("urlauth");
                final Integer needSuggestion = JSONUtil.getIntOrNull(apply1, "needSuggestion");
                final Integer noEmptySuggestion = JSONUtil.getIntOrNull(apply1, "noEmptySuggestion");
                final String suggestionName = apply1.optString("suggestionName");
                final String signatureName = apply1.optString("signatureName");
                final Integer needSignature = JSONUtil.getIntOrNull(apply1, "needSignature");
                applyDialog.setMenuBtn1(apply1.optString("title"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OaMessageViewHelper.buildAuthUrl turns the url and urlauth into the url
                        // the action uses.
                        final String authUrl = OaMessageViewHelper.buildAuthUrl(urlauth, url);
                        if ((needSuggestion != null && needSuggestion == 1) || (needSignature != null && needSignature == 1)) {
                            boolean hasSuggestion = needSuggestion != null && needSuggestion == 1;
                            boolean hasSuggestionText = noEmptySuggestion != null && noEmptySuggestion == 1;
                            boolean hasSignature = needSignature != null && needSignature == 1;
                            EditPopupWindow popup = new EditPopupWindow(AppMsgListActivity.this, filterLayout, DeviceUtil2.getStatusBarHeight(AppMsgListActivity.this),
                                    hasSuggestion, hasSuggestionText, hasSignature, new EditPopupWindow.Callback() {
                                @Override
                                public void onTextConfirm(String text) {
                                    OaActionHelper.getInstance().executeAction(AppMsgListActivity.this, localKey,
                                            seq, authUrl, listener, suggestionName, text);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onSignatureConfirm(String text, String signature1) {
                                    OaActionHelper.getInstance().executeActionWithExtras(AppMsgListActivity.this, localKey,
                                            seq, authUrl, listener, suggestionName, text,
                                            signatureName, signature1);
                                }

                                @Override
                                public void onSignatureCleared() {

                                }
                            });
                            popup.setVisible(true);
                        } else {
                            OaActionHelper.getInstance().executeAction(AppMsgListActivity.this, localKey, seq, authUrl, listener, suggestionName, null);
                        }
                        applyDialog.dismiss();
                    }
                }, false);
            }
        }
        // Same handling as the first button, driven by entry 3 and attached as button 2.
        if (body.length() > 3) {
            JSONObject apply2 = body.optJSONObject(3);
            if (apply2 != null) {
                final String url = apply2.optString("url");
                final byte urlauth = (byte) apply2.optInt("urlauth");
                final Integer needSuggestion = JSONUtil.getIntOrNull(apply2, "needSuggestion");
                final Integer noEmptySuggestion = JSONUtil.getIntOrNull(apply2, "noEmptySuggestion");
                final String suggestionName = apply2.optString("suggestionName");
                final String signatureName = apply2.optString("signatureName");
                final Integer needSignature = JSONUtil.getIntOrNull(apply2, "needSignature");
                applyDialog.setMenuBtn2(apply2.optString("title"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String authUrl = OaMessageViewHelper.buildAuthUrl(urlauth, url);
                        if ((needSuggestion != null && needSuggestion == 1) || (needSignature != null && needSignature == 1)) {
                            boolean hasSuggestion = needSuggestion != null && needSuggestion == 1;
                            boolean hasSuggestionText = noEmptySuggestion != null && noEmptySuggestion == 1;
                            boolean hasSignature = needSignature != null &&  needSignature == 1;
                            EditPopupWindow popup = new EditPopupWindow(AppMsgListActivity.this, filterLayout, DeviceUtil2.getStatusBarHeight(AppMsgListActivity.this),
                                    hasSuggestion, hasSuggestionText, hasSignature, new EditPopupWindow.Callback() {
                                @Override
                                public void onTextConfirm(String text) {
                                    OaActionHelper.getInstance().executeAction(AppMsgListActivity.this, localKey,
                                            seq, authUrl, listener, suggestionName, text);

                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onSignatureConfirm(String text, String signature1) {
                                    OaActionHelper.getInstance().executeActionWithExtras(AppMsgListActivity.this, localKey,
                                            seq, authUrl, listener, suggestionName, text, signatureName, signature1);
                                }

                                @Override
                                public void onSignatureCleared() {

                                }
                            });
                            popup.setVisible(true);
                        } else {
                            OaActionHelper.getInstance().executeAction(AppMsgListActivity.this, localKey, seq, authUrl, listener, suggestionName, null);
                        }
                        applyDialog.dismiss();
                    }
                }, false);
            }
        }
        applyDialog.show();
    }

    /**
     * Acts only on AppControl messages with the OAStatusChange id. The target is the listed
     * message with the same seq, and the list is redrawn only when applyOaStatusChange reports a
     * change.
     */
    private void handleOaStateMessage(Message oaMsg) {
        if (oaMsg.protocolType != APIMessageType.AppControl.getValue()
                || oaMsg.protocolId != APIControlMessageId.OAStatusChange.getValue()) {
            return;
        }
        Message targetMsg = adapter.getMessageBySeq(((APIOAStatusChangeContent) oaMsg.content).seq);
        // 更新OA消息状态
        if (targetMsg != null) {
            // Runs before applyOaStatusChange, because it reads the status that this change then
            // overwrites.
            checkFilterStatus(targetMsg, ((APIOAStatusChangeContent) oaMsg.content).newStatus);
        }
        if (targetMsg != null && applyOaStatusChange(oaMsg, targetMsg)) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing if the bottom bar view was not found.
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the bottom bar from cached app info first: it is visible only for PermissionType.ALL
     * with enableSendMessage, and hidden when nothing is cached. AppLogoTask then fetches fresh
     * info, and applyAppInfo updates the bar, the cache and an empty title.
     */
    private void initAppPermission() {
        final AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(chatSession.toJid.userID);
        if (appInfo != null && appInfo.getPermissionType().equals(AppInfo.PermissionType.ALL) && appInfo.enableSendMessage) {
            setBottomBarVisible(true);
        } else {
            setBottomBarVisible(false);
        }

        // update app info from server
        new AppLogoTask(chatSession.toJid.userID, new FinishCallback() {
            @Override
            public void onFinish(Object result) {
                applyAppInfo((AppInfo) result);
            }

            public void applyAppInfo(AppInfo newAppInfo) {
                if (newAppInfo != null) {
                    // The bar is changed only when permission type or send flag differ from the
                    // cached info. With nothing cached, the bar is set from the new info, which is
                    // then cached.
                    if (appInfo == null || (!newAppInfo.getPermissionType().equals(appInfo.getPermissionType())
                            || newAppInfo.enableSendMessage != appInfo.enableSendMessage)) {
                        if (newAppInfo.getPermissionType().equals(AppInfo.PermissionType.ALL) && newAppInfo.enableSendMessage) {
                            setBottomBarVisible(true);
                        } else {
                            setBottomBarVisible(false);
                        }
                    }
                    AppInfoManager.getInstance().updateAppInfo(newAppInfo.appId, newAppInfo);
                    // opened before its row had loaded the app's name: the screen takes it here
                    if (TextUtils.isEmpty(sessionTitle)) {
                        sessionTitle = newAppInfo.name;
                        titleView.setText(sessionTitle);
                    }
                }
            }
        }).execute();
    }

    /**
     * The message content must be APIOAContent. Callers invoke this before assigning the new
     * status, so origStatus is the value before the change.
     */
    private void checkFilterStatus(Message message, int newStatus) {
        APIOAContent replyOAContent = (APIOAContent) message.content;
        int origStatus = replyOAContent.status;
        if (adapter.isPositionInRange(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition(), message) && (origStatus == 0 ||
                origStatus >= 11 && origStatus <= 20) && (newStatus >= 1 && newStatus <= 10)) {
            adapter.getFilterType().equals(AppMsgListAdapter.FilterType.UNPROCESS);
        }
    }

    /**
     * The label order matches the positions passed to FilterType.fromValue in showFilterPopup; the
     * label starts at index 0.
     */
    private void initFilterItems() {
        filterItems = new String[4];
        filterItems[0] = context.getString(R.string.app_filter_all_msg);
        filterItems[1] = context.getString(R.string.app_filter_done_msg);
        filterItems[2] = context.getString(R.string.app_filter_undo_msg);
        filterItems[3] = context.getString(R.string.app_filter_other_msg);
        filterText.setText(filterItems[0]);
    }

    /**
     * Opens the popup with the adapter's current filter value as the selected index and the
     * adapter's counts beside the labels. Picking an item sets the filter, jumps to the end,
     * updates the label and hides the popup.
     */
    private void showFilterPopup() {
        filterPopup = new ChoicePopup(this, filterLayout, DeviceUtil2.getStatusBarHeight(this), adapter.getFilterType().getValue(), filterItems,
                adapter.getFilterCounts(), new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setFilterType(AppMsgListAdapter.FilterType.fromValue(position));
                listView.setSelection(adapter.getCount() - 1 + listView.getHeaderViewsCount());
                filterText.setText(filterItems[position]);
                filterPopup.setShowing(false);
            }
        });
        filterPopup.setShowing(true);
    }

    // 更新APP权限状态
    private void refreshAppPermission() {
        // Uses the same visibility rule as initAppPermission, but reads only the cached info; it
        // runs on the app change broadcast.
        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(chatSession.toJid.userID);
        if (appInfo != null && AppInfo.PermissionType.ALL.equals(appInfo.getPermissionType()) && appInfo.enableSendMessage) {
            setBottomBarVisible(true);
        } else {
            setBottomBarVisible(false);
        }
    }
}
