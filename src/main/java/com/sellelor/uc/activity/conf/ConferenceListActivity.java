/*
 * Shows the conference list for either the signed-in user or a chosen share user. It supports
 * pull-down refresh, pull-up paging of later entries, swipe-menu cancel or reject, and switching
 * users through a drop-down popup. Remote and database work goes through ConfProcessTask, which
 * runs the ConferenceMgrImpl call chosen by its event code on ThreadPools.COMMON_THREAD_POOL and
 * applies the ReturnMessage on the UI thread in onPostExecute, or earlier in onProgressUpdate.
 * ConferenceDAO changes arrive in update(), are posted to mHandler and turned into new tasks or
 * row-state updates by processObserverMsg. A BroadcastReceiver starts tasks in the same way for
 * tab-refresh and reconnect actions. These paths share mShareUserId, mDeleteConf, mConfLists,
 * mDialog and several flags, and mIsLoading is written on a worker thread.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ConferenceListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DeleteSwipeMenuCreator;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.SlipLimitedListViewTouchListener;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.MessageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements the listener interfaces so that this one object is registered as the click,
 * item-click, pull-refresh, swipe-menu and DAO observer callback. onSlipLimited and the
 * two-argument onDismiss have empty bodies.
 */
public class ConferenceListActivity extends BaseActivity implements SlipLimitedListViewTouchListener.OnSlipLimitedListener,
        SlipLimitedListViewTouchListener.OnDismissCallback, Observer, View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        SwipeMenuListView.OnMenuItemClickListener1 {

    public static final String TAG = "ConferenceListActivity";

    /**
     * Event codes for ConfProcessTask that pick the branch in doInBackground and onPostExecute.
     * The case labels in processObserverMsg are ConferenceDAO event types that only share some
     * numbers with these codes.
     */
    public static final int EVENT_INIT_LIST = 1;
    public static final int EVENT_PULL_DOWN_REFRESH = 2;
    public static final int EVENT_PULL_UP_LOAD_DB = 3;
    public static final int EVENT_PULL_UP_LOAD = 4;
    public static final int EVENT_DB_CHANGED = 5;
    public static final int EVENT_CHANGE_LIST = 6;
    public static final int EVENT_DELETE_CONF = 7;
    public static final int EVENT_CANCEL_CONF = 8;
    public static final int EVENT_REJECT_CONF = 9;
    public static final int EVENT_SWICH_USER = 10;
    public static final int EVENT_UPDATE_UI = 11;
    public static final int EVENT_CANCLE = 12;
    public static final int EVENT_SHARE_LIST = 13;
    public static final int EVENT_INIT_SHARELIST = 14;
    public static final int EVENT_INIT_SHARECONFLIST = 15;
    public static final int EVENT_RECONNECT = 16;

    private PullToRefreshListView pullToRefreshListView;

    private ViewGroup nonConfLayout;

    private SwipeMenuListView confLV;
    private ConferenceListAdapter mAdapter;
    /**
     * Created with the activity on the main thread, so handleMessage runs there whatever thread
     * the DAO notifies on. This lets processObserverMsg touch views and start tasks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processObserverMsg(msg.what, msg.obj);
        }
    };

    /**
     * Conference targeted by cancel or reject. It is set before the confirm dialog, read by the
     * worker task, and removed from mConfLists in onPostExecute.
     */
    private Conference mDeleteConf;
    private BroadcastReceiver mReceiver; // 广播
    private ImageButton toCaledarBtn;
    ImageButton mShareIv;
    private TextView moreConfTV;
    private RelativeLayout translucentBgView;
    private PopupWindow pWin;
    private ListView popLV;
    private LinearLayout layout;
    RelativeLayout titleRLayout;
    private ImageView addConferenceBtn;
    private Context mInstance;
    /**
     * Signed-in user id taken in initData. It is passed as the acting user to refresh, cancel and
     * reject, while getRealUserId decides whose list is shown.
     */
    private int mUserId;
    /**
     * True while an EVENT_PULL_UP_LOAD task runs: it is set in doInBackground and cleared in
     * onPostExecute. update() drops DAO notifications in the meantime.
     */
    private boolean mIsLoading = false;

    /**
     * Holds only the most recently started task, and onDestroy cancels only that one.
     */
    private ConfProcessTask mConfProcessTask;
    private Dialog mDialog;
    /**
     * Share user whose list is shown; 0 means the signed-in user's own list.
     */
    private int mShareUserId;
    /**
     * The list last handed to the adapter by refreshList. Delete, reject and cancel results remove
     * mDeleteConf from it and push it back to the adapter, while pull-up pages go to the adapter
     * only, through add.
     */
    List<Conference> mConfLists;
    /**
     * Filled by EVENT_SHARE_LIST. The popup always treats entry 0 as the signed-in user's own
     * list.
     */
    List<Contacter> mShareUserList;
    private ConfShareAdapter confShareAdapter;
    /**
     * Share id last loaded by requestShareConfList; a request for the same id only updates the
     * title.
     */
    int mLastChooseUser;

    /**
     * Created in initData, given to the adapter, and fed lifecycle calls and per-row state changes
     * by this activity.
     */
    private ConfStateRefreshHelper mRefreshHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. initData creates mInstance and mRefreshHelper, which initView hands to
        // the adapter; initListener needs the views; initConfList may write moreConfTV, so it runs
        // last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_list);
        initData();
        initView();
        initListener();
        registerReceiver();
        registerObserver();

        initConfList();

    }

    private void initConfList() {
        // 获取参数,参数为空或者为0,则加载自己与团队成员的会议列表;否则加载指定用户的会议列表
        int shareId = getIntent().getIntExtra("extra_share_id", 0);
        // Example: an extra of 25 goes through requestShareConfList for user 25, while a missing
        // extra gives 0 and the full init load.
        if (shareId > 0) {
            requestShareConfList(shareId);
        } else {
            doConfProcessTask(EVENT_INIT_LIST);
        }
    }

    private void initData() {
        mUserId = MyApplication.getInstance().getAppUserId();
        mInstance = this;
        mRefreshHelper = new ConfStateRefreshHelper();
    }

    private void registerObserver() {
        // Registered here and removed in onDestroy; update() is the callback that receives the
        // changes.
        AppFactory.getConferenceDAO().addObserver(this);
    }

    private void unregisterObserver() {
        AppFactory.getConferenceDAO().deleteObserver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume");
        mRefreshHelper.resume();
        Long today00Time = DateUtil.getToday00Time();

        // The first row's start time is the marker. Example: a first row at 15:00 yesterday is
        // earlier than today's 00:00, so a pull-down refresh starts; an empty adapter skips the
        // check.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            Conference firstConf = (Conference) mAdapter.getItem(0);
            if (firstConf.startTime < today00Time) {
                doConfProcessTask(EVENT_PULL_DOWN_REFRESH);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRefreshHelper.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRefreshHelper.stop();
    }

    private void registerReceiver() {
        // 注册广播
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A tab refresh carries the share id to show, and 0 or a missing extra means the
                // signed-in user.
                if ("com.sellelor.uc.action.tabRefresh".equalsIgnoreCase(intent.getAction())) {
                    int sUserId = intent.getIntExtra("extra_share_id", 0);
                    requestShareConfList(sUserId);
                }
                // The manager cache is cleared before the reload task starts, then EVENT_RECONNECT
                // fetches the list again.
                if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(intent.getAction())) {
                    ConferenceMgrImpl.clearCache();
                    doConfProcessTask(EVENT_RECONNECT);
                }

            }
        };
        // The URI ends with the frame layout's resource id, which ties the tab-refresh
        // registration to this screen's frame.
        String dataUri = "gnet://com.sellelor.uc/tabrefresh/" + R.id.conf_frame_layout;
        BroadcastUtil.registerTabRefreshReceiver(mInstance, mReceiver, dataUri);
        BroadcastUtil.registerReceiver(mReceiver, "com.sellelor.uc.action.ucasReconnect");
    }

    private void requestShareConfList(int sUserId) {
        LogUtil.i(TAG, "requestShareConfList->tab refresh, sUserId = %d", sUserId);
        mShareUserId = sUserId;
        // A different id clears the rows at once and loads the new user's list. mLastChooseUser is
        // then updated, so a repeated request for the same id only refreshes the title.
        if (mShareUserId != mLastChooseUser) {
            refreshList(new ArrayList<Conference>());
            doConfProcessTask(EVENT_SWICH_USER);
            mLastChooseUser = mShareUserId;
        }
        // The title is set even when no switch happened; MessageHelper picks the user name or the
        // own-list wording.
        String shareUserName = MessageHelper.getUserNameOrMine(mShareUserId);
        String title = mInstance.getString(R.string.whos_conferences, shareUserName);
        moreConfTV.setText(title);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Teardown order: receiver, adapter, refresh helper and observer go first, then the task
        // is cancelled. A null mAdapter makes update() ignore late DAO events, and a null
        // mInstance makes onPostExecute return for a task that still finishes.
        BroadcastUtil.unregisterReceiver(mReceiver);
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter = null;
        }
        if (mRefreshHelper != null) {
            mRefreshHelper.clear();
            mRefreshHelper = null;
        }
        unregisterObserver();
        if (mConfProcessTask != null) {
            mConfProcessTask.cancel(true);
            mConfProcessTask = null;
        }

        confLV = null;
        mInstance = null;
        super.onDestroy();
    }

    /**
     * 初始化各组件控件
     */
    private void initView() {
        toCaledarBtn = (ImageButton) findViewById(R.id.to_calendar_btn);
        titleRLayout = (RelativeLayout) findViewById(R.id.more_conf_rl);
        translucentBgView = (RelativeLayout) findViewById(R.id.translucent_bg_view);
        moreConfTV = (TextView) findViewById(R.id.more_conf_list);
        mShareIv = (ImageButton) findViewById(R.id.share_conf_iv);
        addConferenceBtn = (ImageView) findViewById(R.id.add_conference_btn);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.conf_pull_refresh_list);

        confLV = (SwipeMenuListView) pullToRefreshListView.getRefreshableView();
        // Inflated without a parent and used as the empty view, so it is shown whenever the
        // adapter has no rows.
        nonConfLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.conf_non, null);
        moreConfTV.setText(String.format(getString(R.string.whos_conferences), getString(R.string.ower)));
        pullToRefreshListView.setEmptyView(nonConfLayout);
        // The adapter starts empty and is filled by the init task. It is also the scroll listener
        // and takes mRefreshHelper, which is why initData must run first.
        mAdapter = new ConferenceListAdapter(mInstance, new ArrayList<Conference>(), getRealUserId(), mRefreshHelper);
        confLV.setAdapter(mAdapter);
        confLV.setVerticalScrollBarEnabled(false);
        confLV.setOnScrollListener(mAdapter);
    }

    /**
     * 给相关的控件增加监听器
     */
    private void initListener() {

        addConferenceBtn.setOnClickListener(this);
        moreConfTV.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        toCaledarBtn.setOnClickListener(this);
        confLV.setOnItemClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);

        // onMenuItemClick treats swipe-menu index 0 as delete.
        DeleteSwipeMenuCreator creator = new DeleteSwipeMenuCreator(mInstance);
        confLV.setMenuCreator(creator);
        confLV.setOnMenuItemClickListener(this);
    }

    /**
     * Asks for confirmation before acting. If the shown user hosts the conference, cancel is
     * offered; anyone else is offered reject, with its own message for recurrent conferences.
     * Confirming sets isLeftScrollDel so the next DAO code 64 loads a page instead of reloading
     * everything, and the negative button does nothing.
     */
    private void deleteConfAtDB(Conference conf) {
        if (conf != null) {
            LogUtil.d(TAG, conf.confId + "=====" + conf.confName);
            // Stored in the field because the dialog callbacks and the worker task read
            // mDeleteConf, not the parameter.
            mDeleteConf = conf;

            if (mDeleteConf.isHoster(getRealUserId())) {
                PromptUtil.showAlertMessage(null, mInstance.getString(R.string.conf_cancel_common_msg), mInstance,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isLeftScrollDel = true;
                                startCancel();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, true);
            } else {

                String tipString;
                if (mDeleteConf.isRecurrent) {
                    tipString = getString(R.string.msg_recurrent_conf_reject_confirm);
                } else {
                    tipString = getString(R.string.msg_conf_reject_confirm);
                }

                PromptUtil.showAlertMessage(null, tipString, mInstance,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isLeftScrollDel = true;
                                startReject();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, true);
            }

        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        // When this screen is hosted inside a parent activity, the back press is handed to the
        // parent.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    @Override
    public boolean isSetStatusBarTranslucent() {
        return false;
    }

    /**
     * 显示主用户切换弹出框
     */
    private void showPopUpWindow(final int x, final int y) {
        // Nothing is shown for a null or empty share list.
        if (!VerifyUtil.isNullOrEmpty(mShareUserList)) {
            // The adapter is created once and reused; later calls only replace its data.
            if (confShareAdapter == null) {
                confShareAdapter = new ConfShareAdapter(mInstance, R.layout.conf_share_item, mShareUserList);
                confShareAdapter.setSelected(0);
            } else {
                confShareAdapter.setData(mShareUserList);
            }
            // Marks the row whose contacter id equals the current share id. With no match, no
            // setSelected call is made here.
            for (int i = 0; i < mShareUserList.size(); i++) {
                if (mShareUserId == mShareUserList.get(i).contacterId) {
                    confShareAdapter.setSelected(i);
                }
            }

            // An open popup is dismissed before a new one is built, so only one is on screen.
            if (pWin != null && pWin.isShowing()) {
                pWin.dismiss();
            }

            layout = (LinearLayout) LayoutInflater.from(mInstance).inflate(R.layout.conf_share_list, null);
            popLV = (ListView) layout.findViewById(R.id.lv_dialog);

            AnimationUtil.startCommonSettingAnimation(mInstance, mShareIv, R.anim.share_iv_up);

            // Each call inflates a new layout and a new PopupWindow. The dismiss listener plays
            // the reverse icon animation and hides the dimmed background.
            pWin = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AnimationUtil.startCommonSettingAnimation(mInstance, mShareIv, R.anim.share_iv_down);
                    translucentBgView.setVisibility(View.GONE);

                }
            });
            // 显示为下拉框
            pWin.setBackgroundDrawable(new BitmapDrawable());
            // Width is forced to the display width. Height is capped at 181.5dp once there are
            // three or more users; with fewer, the content height is used.
            pWin.setWidth(getWindowManager().getDefaultDisplay().getWidth());
            if (!VerifyUtil.isNullOrEmpty(mShareUserList) && mShareUserList.size() >= 3) {
                pWin.setHeight((int) DeviceUtil2.dipToPixelFloat(181.5f));
            }
            pWin.setOutsideTouchable(true);
            pWin.setFocusable(true);
            pWin.setContentView(layout);

            // Titles are built up front so the click handler can set moreConfTV from the position.
            // Index 0 always uses the own-list string, not the entry's name.
            int size = mShareUserList.size();
            final String[] titles = new String[size];
            for (int i = 0; i < size; i++) {
                String title;
                if (i == 0) {
                    title = String.format(mInstance.getString(R.string.whos_conferences), getString(R.string.ower));
                } else {
                    title = String.format(mInstance.getString(R.string.whos_conferences),
                            mShareUserList.get(i).name);
                }
                titles[i] = title;
            }

            popLV.setAdapter(confShareAdapter);
            popLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, final int positon, long id) {

                    // Position 0 always maps to share id 0 (own conferences), while other
                    // positions use their contacter id. requestShareConfList then switches the
                    // list only if the id changed.
                    if (positon == 0) {
                        mShareUserId = 0;
                    } else {
                        mShareUserId = mShareUserList.get(positon).contacterId;
                    }
                    confShareAdapter.setSelected(positon);
                    requestShareConfList(mShareUserId);
                    moreConfTV.setText(titles[positon]);
                    pWin.dismiss();

                }
            });

            // The dimmed background is shown together with the popup and hidden again by its
            // dismiss listener.
            translucentBgView.setVisibility(View.VISIBLE);
            pWin.showAsDropDown(titleRLayout, x, y);
        }
    }

    /**
     * 用给定的会议数据刷新列表
     */
    private void refreshList(List<Conference> conferences) {

        // Null becomes an empty list, which shows nonConfLayout through the empty view.
        if (conferences == null) {
            conferences = new ArrayList<Conference>();
        }
        // Kept as the same list object passed to the adapter, so later removals from mConfLists
        // are followed by update calls.
        mConfLists = conferences;
        mAdapter.update(conferences, getRealUserId());
    }

    @Override
    public void onSlipLimited(AdapterView<?> parent, View view, final int position, long id, boolean isRightSlip) {

    }

    @Override
    public void onDismiss(int argPosition) {
        LogUtil.d(TAG, "onDismiss->position = %d, headerCount = %d", argPosition, confLV.getHeaderViewsCount());
        // The swipe listener's position counts header rows, so they are subtracted before indexing
        // the adapter. Example: position 3 with one header selects adapter item 2.
        int deletePosition = argPosition - confLV.getHeaderViewsCount();
        mDeleteConf = (Conference) mAdapter.getItem(deletePosition);

        // Unlike deleteConfAtDB, this path leaves isLeftScrollDel false and uses the non-recurrent
        // reject message for every conference.
        if (mDeleteConf.isHoster(getRealUserId())) {
            PromptUtil.showAlertMessage(null, mInstance.getString(R.string.conf_cancel_common_msg), mInstance,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startCancel();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, true);
        } else {

            PromptUtil.showAlertMessage(null, getString(R.string.msg_conf_reject_confirm), mInstance,
                    new DialogInterface.OnClickListener() {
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
    }

    private int getRealUserId() {
        // Example: mShareUserId 0 gives the signed-in user's id, and 42 gives 42.
        return mShareUserId == 0 ? MyApplication.getInstance().getAppUserId() : mShareUserId;
    }

    @SuppressWarnings("unused")
    private void startDelete() {
        mDialog =
                PromptUtil.showProgressMessage(mInstance.getString(R.string.conf_deleting_endconf_msg), mInstance,
                        null);
        doConfProcessTask(EVENT_DELETE_CONF);
    }

    /**
     * The progress dialog is stored in mDialog, and onPostExecute dismisses it when the task ends.
     */
    protected void startReject() {
        mDialog = PromptUtil.showProgressMessage(mInstance.getString(R.string.conf_rejecting_msg), mInstance, null);
        doConfProcessTask(EVENT_REJECT_CONF);
    }

    protected void startCancel() {
        mDialog = PromptUtil.showProgressMessage(mInstance.getString(R.string.conf_canceling_msg), mInstance, null);
        doConfProcessTask(EVENT_CANCEL_CONF);
    }

    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions) {

    }

    private void pullToRefreshComplete() {
        // Completion is posted to the list view to run 100 ms later rather than called directly.
        pullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }

    public void doConfProcessTask(int event, Object... params) {
        // A new task is built on each call because an AsyncTask runs only once. Tasks share the
        // common pool, so several may run together, and params reach doInBackground as its
        // varargs.
        mConfProcessTask = new ConfProcessTask(event);
        mConfProcessTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.more_conf_list:
            case R.id.share_conf_iv:
                // Only starts the share-list fetch; the popup appears in onPostExecute, and only
                // if that fetch succeeds.
                showPopUpWindow();
                int firstSyncShareList = ConferenceMgrImpl.getInstance().getFirstSyncShareListState();
                // When the manager reports first-sync state 0, a share-list request task is
                // started as well.
                if (firstSyncShareList == 0) {
                    // 初始化分享用户列表
                    doConfProcessTask(EVENT_INIT_SHARELIST);
                }
                break;
            case R.id.add_conference_btn:
                Intent intent = new Intent();
                // Passes the current share id, 0 for the own list, to the add screen.
                intent.putExtra("extra_share_id", mShareUserId);
                intent.setClass(mInstance, AddConferenceActivity.class);
                startActivity(intent);
                break;
            case R.id.to_calendar_btn:// 日历按钮
                LogUtil.i(TAG, "onCalendarBtnClick->start view calendar");
                break;
            default:
                break;
        }
    }

    /**
     * This overload only starts the fetch; the overload with offsets builds and shows the popup.
     */
    private void showPopUpWindow() {
        doConfProcessTask(EVENT_SHARE_LIST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted as in onDismiss. The current share id, conference id and
        // start time go to showConfMsg.
        Conference item = (Conference) mAdapter.getItem(position - confLV.getHeaderViewsCount());
        ConferenceMgrImpl.getInstance().showConfMsg(mInstance, mShareUserId, item.confId, item.startTime, item);
    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 设置下来刷新上次更新时间显示
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // The last-updated label gets the current time before the refresh task starts.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                String.format(getString(R.string.pulltorefresh_last_update_time), label));
        doConfProcessTask(EVENT_PULL_DOWN_REFRESH);
    }

    /**
     * 上拉加载回调
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The last row's start time is the paging cursor; it is boxed to Long here and checked
        // again in doInBackground.
        long startTime = mAdapter.getLastItemStartTime();
        doConfProcessTask(EVENT_PULL_UP_LOAD, startTime);
    }

    /**
     * classname: ConfProcessTask description: 会议相关操作的异步任务类
     */
    class ConfProcessTask extends AsyncTask<Object, ReturnMessage, ReturnMessage> {
        /**
         * Value returned by doInBackground. It stays the default instance for branches that do not
         * assign it, and it is the same object onPostExecute receives, which reads it directly in
         * the cancel and share-list cases.
         */
        ReturnMessage rm = new ReturnMessage();
        int mEvent;

        public ConfProcessTask(int event) {
            mEvent = event;
        }

        /**
         * Runs on a pool thread and makes one ConferenceMgrImpl call per event. It reads
         * mShareUserId and mDeleteConf when it runs, not when the task was created.
         */
        @Override
        protected ReturnMessage doInBackground(Object... params) {
            // Stays 0 when the pull-up param is missing or not a Long, the same cursor used for a
            // full user list.
            long startTime = 0;
            switch (mEvent) {
                case EVENT_INIT_LIST:
                    // 初始化网络会议列表
                    ConferenceMgrImpl.getInstance().initRequestConfList();

                    // 获取初始会议列表并先行展示
                    rm = ConferenceMgrImpl.getInstance().initGetConfList();
                    // The initial list is published as progress, so onProgressUpdate shows it
                    // while the share-list request still runs.
                    publishProgress(rm);

                    // 初始化共享列表
                    ConferenceMgrImpl.getInstance().initRequestShareUserList();
                    break;
                case EVENT_PULL_DOWN_REFRESH:
                    rm = ConferenceMgrImpl.getInstance().refreshConfList(mUserId, mShareUserId);
                    break;
                case EVENT_DB_CHANGED:
                    rm = ConferenceMgrImpl.getInstance().getUserConfList(getRealUserId(), 0);
                    break;
                case EVENT_PULL_UP_LOAD:
                    // The cursor is accepted only as a Long; anything else leaves startTime at 0.
                    if (params.length > 0 && params[0] instanceof Long) {
                        startTime = (Long) params[0];
                    }
                    // Set on the worker thread before the query and cleared on the UI thread in
                    // onPostExecute.
                    mIsLoading = true;
                    rm = ConferenceMgrImpl.getInstance().getUserConfList(getRealUserId(), startTime);
                    break;
                case EVENT_SWICH_USER:
                    rm = ConferenceMgrImpl.getInstance().getUserConfList(getRealUserId(), 0);
                    break;
                case EVENT_DELETE_CONF:
                    // With no target conference, the default rm is returned without a manager
                    // call.
                    if (mDeleteConf == null) {
                        return rm;
                    }
                    rm = ConferenceMgrImpl.getInstance().deleteEndConf(mUserId, mShareUserId, mDeleteConf);
                    break;
                case EVENT_CANCEL_CONF:
                    if (mDeleteConf == null) {
                        return rm;
                    }

                    rm = ConferenceMgrImpl.getInstance().cancelConf(mUserId, mShareUserId, mDeleteConf);
                    break;
                case EVENT_REJECT_CONF:
                    if (mDeleteConf == null) {
                        return rm;
                    }
                    rm = ConferenceMgrImpl.getInstance().rejectConf(mUserId, mShareUserId, mDeleteConf);
                    break;
                case EVENT_SHARE_LIST:
                    rm = ConferenceMgrImpl.getInstance().getShareUserList();
                    break;
                case EVENT_INIT_SHARELIST:
                    ConferenceMgrImpl.getInstance().initRequestShareUserList();
                    break;
                // Works like init: the fresh list is shown through progress, then the share list
                // is requested. onPostExecute has no branch for this event.
                case EVENT_RECONNECT:
                    // 获取最新的会议列表
                    rm = ConferenceMgrImpl.getInstance().getUserConfList(getRealUserId(), 0);
                    publishProgress(rm);

                    // 初始化共享列表
                    ConferenceMgrImpl.getInstance().initRequestShareUserList();
                    break;
                // Refreshes the given share user's list without assigning rm. onPostExecute has no
                // branch for this event.
                case EVENT_INIT_SHARECONFLIST:
                    // 获取参数,加载分享用户好友的会议进行展示
                    if (params.length > 0 && params[0] instanceof Integer) {
                        int shareUserId = (Integer) params[0];
                        ConferenceMgrImpl.getInstance().refreshConfList(mUserId, shareUserId);
                    } else {
                        LogUtil.w(TAG, "initShareConfList->invalid params: %s", params);
                    }
                    break;
                default:
                    break;
            }
            return rm;
        }

        /**
         * Runs on the UI thread and dispatches on mEvent. It returns at once when onDestroy has
         * already cleared mInstance.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);

            if (mInstance == null) {
                LogUtil.w(TAG, "onPostExecute->instance has been destroyed");
                return;
            }
            LogUtil.i(TAG, "onPostExecute->result = %s", result);
            List<Conference> confList = new ArrayList<Conference>();
            switch (mEvent) {
                // The init list itself was shown by onProgressUpdate. Here the dialog closes, the
                // pull state resets, and only an empty or null body clears the list.
                case EVENT_INIT_LIST:
                    if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (result.isSuccess()) {
                        LogUtil.i(TAG, "init list success");

                    } else {
                        LogUtil.i(TAG, "init list faild");
                    }
                    pullToRefreshComplete();
                    if (result.isSuccess() && !isFinishing()) {
                        confList = (List<Conference>) result.body;
                        if (VerifyUtil.isNullOrEmpty(confList)) {
                            refreshList(null);
                        }
                    }
                    break;
                case EVENT_DB_CHANGED:
                    if (result.isSuccess() && !isFinishing()) {
                        confList = (List<Conference>) result.body;
                        refreshList(confList);
                    }
                    break;
                // A non-empty refreshed body is not applied here; only an empty result clears the
                // list.
                case EVENT_PULL_DOWN_REFRESH:
                    pullToRefreshComplete();
                    if (result.isSuccess() && !isFinishing()) {
                        confList = (List<Conference>) result.body;
                        if (VerifyUtil.isNullOrEmpty(confList)) {
                            refreshList(null);
                        }
                    }
                    break;
                case EVENT_PULL_UP_LOAD:
                    // Cleared first, so DAO updates are handled again even when the load fails.
                    mIsLoading = false;
                    pullToRefreshComplete();
                    if (!result.isSuccess()) {
                        Toast.makeText(mInstance, mInstance.getString(R.string.common_loading_failure_msg),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        confList = (List<Conference>) result.body;
                        if (confList.size() > 0) {
                            // At most 12 rows are appended per page, after sorting by Conference's
                            // natural order. Example: if 15 rows come back, rows 0 to 11 are kept,
                            // sorted and added after the current rows.
                            if (confList.size() > 12) {
                                confList = confList.subList(0, 12);
                            }
                            Collections.sort(confList);
                            mAdapter.add(confList, getRealUserId());
                        } else {
                            // 没有更多的数据
                            if (showNodataToast) {
                                PromptUtil.showToastMessage(getString(R.string.conf_nodata_canload_msg), mInstance,
                                        false);
                            }
                        }
                    }
                    // Reset after every page, so only the one load started by code 64 after a
                    // swipe delete skips the no-more-data toast.
                    showNodataToast = true;
                    break;
                // Closes the dialog and replaces the rows with the new user's list; on failure the
                // list is left as it is.
                case EVENT_SWICH_USER:
                    if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (result.isSuccess()) {
                        confList = (List<Conference>) result.body;
                        refreshList(confList);
                    }
                    break;
                case EVENT_DELETE_CONF:
                case EVENT_REJECT_CONF:
                    // Removes the target from mConfLists by equals and pushes the list back. The
                    // dialog closes either way, and a toast reports failure.
                    if (result.isSuccess() && mConfLists != null) {
                        mConfLists.remove(mDeleteConf);
                        mAdapter.update(mConfLists, getRealUserId());
                    }
                    if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (!result.isSuccess()) {
                        Toast.makeText(mInstance, mInstance.getString(R.string.common_operate_failure_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case EVENT_CANCEL_CONF: {
                    if (result.isSuccess() && mConfLists != null) {
                        mConfLists.remove(mDeleteConf);
                        mAdapter.update(mConfLists, getRealUserId());
                    } else {
                        // 会议已不存在时仅在本地取消
                        if (rm.errorCode == 1010) {

                            // The local DAO cancel uses the chosen share user if there is one,
                            // otherwise the signed-in user, with 0 as the third argument. The row
                            // is then dropped as on success; any other failure only shows a toast.
                            int userId =
                                    mShareUserId > 0 ? mShareUserId : MyApplication.getInstance().getAppUserId();
                            AppFactory.getConferenceDAO().cancelConf(userId, mDeleteConf.confId, 0);
                            mConfLists.remove(mDeleteConf);
                            mAdapter.update(mConfLists, getRealUserId());
                        } else {
                            Toast.makeText(mInstance,
                                    getString(R.string.conf_list_do_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
                    break;
                case EVENT_SHARE_LIST:
                    // The popup opens at offset 0,0 under the title bar, and only when the share
                    // list loaded.
                    if (rm.isSuccess()) {
                        mShareUserList = (List<Contacter>) rm.body;
                        showPopUpWindow(0, 0);
                    }
                    break;
                default:
                    break;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            super.onProgressUpdate(values);
            // Each task publishes at most one ReturnMessage, so values[0] is that result.
            ReturnMessage rm = values[0];

            // On success, any progress dialog closes and the list is replaced; a failed progress
            // result is ignored.
            if (rm.isSuccess()) {
                if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                List<Conference> conferences = (List<Conference>) rm.body;
                refreshList(conferences);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // DAO notifications are dropped while a page load runs.
        if (mIsLoading) {
            LogUtil.w(TAG, "update->isLoading so return");
            return;
        }

        // A null adapter means onDestroy has already run.
        if (mAdapter == null) {
            LogUtil.w(TAG, "update->madapter is null, activity may be finished");
            return;
        }

        // The event type becomes msg.what and the notify data msg.obj; handleMessage passes both
        // to processObserverMsg.
        ConferenceDAO.DatabaseChangeEvent dbEvent = (ConferenceDAO.DatabaseChangeEvent) data;
        mHandler.obtainMessage(dbEvent.getEventType(), dbEvent.getNotifyData()).sendToTarget();
    }

    private void notifyInvalidShareUser() {
        // The alert names the share user. Confirming resets both share ids to 0, restores the
        // own-list title and reloads the signed-in user's list; there is no negative button.
        Contacter contacter = ContacterMgr.getInstance().getContacter(mShareUserId);
        PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
                getString(R.string.conf_grant_relation_not_exist, contacter.name), mInstance,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mShareUserId = 0;
                        mLastChooseUser = 0;
                        String title =
                                String.format(mInstance.getString(R.string.whos_conferences), getString(R.string.ower));
                        moreConfTV.setText(title);
                        doConfProcessTask(EVENT_SWICH_USER);
                    }
                }, null, false);
    }

    /**
     * Maps ConferenceDAO event types to actions, running on mHandler's thread.
     */
    @SuppressWarnings("unchecked")
    private void processObserverMsg(int eventType, Object notifyData) {
        LogUtil.i(TAG, "processObserverMsg->Conference db changed event type : " + eventType);
        switch (eventType) {
            case 1:
                // Type 1 carries the current share ids. If the user on screen is not among them,
                // the invalid-user prompt appears; the own list (0) is never checked.
                List<Integer> shareIdList = (List<Integer>) notifyData;
                if (mShareUserId > 0 && shareIdList != null && !shareIdList.contains(mShareUserId)) {
                    notifyInvalidShareUser();
                }
                break;
            // Types 2, 3 and 4 reload the shown user's full list.
            case 2:
            case 3:
            case 4:
                doConfProcessTask(EVENT_DB_CHANGED);
                break;
            case 5: {
                // The data is text split on underscores into conf id, start time and state, and
                // fewer than three parts are ignored. Example: 12_3600_2 updates conference 12 at
                // start 3600 with state 2.
                String[] array = notifyData.toString().split("_");
                if (array != null && array.length >= 3) {
                    int confId = StringUtil.parseStringToInt(array[0]);
                    int startTime = StringUtil.parseStringToInt(array[1]);
                    int confState = StringUtil.parseStringToInt(array[2]);
                    if (mRefreshHelper != null) {
                        // The key packs the conf id into the high 32 bits and the start time into
                        // the low bits. Example: confId 5 and startTime 100 give 5 * 2^32 + 100 =
                        // 21474836580.
                        long confKey = ((long) confId << 32) | startTime;
                        mRefreshHelper.updateConfState(confKey, confState);
                    }
                }
            }
                break;
            case 8: {
                // Same layout with a user id and an invite state added; it is applied only when
                // the user id equals the user on screen.
                String[] arr = notifyData.toString().split("_");
                if (arr != null && arr.length >= 4) {
                    int confId = StringUtil.parseStringToInt(arr[0]);
                    int startTime = StringUtil.parseStringToInt(arr[1]);
                    int userId = StringUtil.parseStringToInt(arr[2]);
                    if (userId == getRealUserId()) {
                        int inviteState = StringUtil.parseStringToInt(arr[3]);
                        if (mRefreshHelper != null) {
                            long confKey = ((long) confId << 32) | startTime;
                            mRefreshHelper.updateConfInviteState(confKey, inviteState);
                        }
                    }
                }
            }
                break;

            case 9:
                // Type 9 carries a newly added share id, and a positive id starts
                // EVENT_INIT_SHARECONFLIST for that user.
                Integer addShareId = (Integer) notifyData;
                if (addShareId != null && addShareId > 0) {
                    doConfProcessTask(EVENT_INIT_SHARECONFLIST, addShareId);
                    LogUtil.i(TAG, "update->share user[%d] add, refresh conf list", addShareId);
                }
                break;

            case 16: {
                // Type 16 clears the sync cache for that share id and, if it is the user on
                // screen, shows the invalid-user prompt.
                Integer shareId = (Integer) notifyData;
                if (shareId != null) {
                    ConferenceMgrImpl.getInstance().clearSyncCache(shareId);
                    if (shareId == mShareUserId) {
                        notifyInvalidShareUser();
                    }
                }
            }
                break;

            case 64:
                // After a swipe delete confirmed in deleteConfAtDB, the flag is consumed and the
                // next page loads from the last row's start time without the no-data toast.
                // Otherwise the full list reloads.
                if (isLeftScrollDel) {
                    isLeftScrollDel = false;
                    showNodataToast = false;
                    doConfProcessTask(EVENT_PULL_UP_LOAD, mAdapter.getLastItemStartTime());
                } else {
                    doConfProcessTask(EVENT_DB_CHANGED);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Suppresses the no-more-data toast for one page load. Only the code-64 path sets it false,
     * and each pull-up result resets it to true.
     */
    boolean showNodataToast = true;

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                // 删除
                if (mConfLists != null && mConfLists.size() > 0) {
                    // The position indexes mConfLists directly, without subtracting header rows.
                    Conference conf = mConfLists.get(position);
                    deleteConfAtDB(conf);
                }
                break;

            default:
                break;
        }
        // Returns false for every menu item.
        return false;
    }

    /**
     * This is set when a swipe-menu delete is confirmed. The next DB notification with code 64 clears
     * it.
     */
    boolean isLeftScrollDel = false;

}
