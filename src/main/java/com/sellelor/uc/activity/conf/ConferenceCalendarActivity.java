/*
 * Shows a month calendar pager above a pull-to-refresh conference list. The list can show the
 * signed-in user's conferences or those of a contact who shares a calendar, chosen by shareUserId,
 * where 0 means the user's own calendar. All loading goes through ConferenceTask, an AsyncTask
 * whose integer type selects the background work in runTask and the UI update in handleTaskResult.
 * Picking a page or a day usually runs type 1 first, which marks the days of the month that have
 * conferences; its callback then runs type 2, which refills the list from a start second. Pull
 * gestures run types 3 and 4, and a list load of type 2, 3 or 4 that gets a usable result then
 * calls startSyncCalendar. Broadcasts, onResume and the share menu come back into this same path
 * through reloadSomeDay, reloadByFirstVisible or switchShareUser, and they all share the range,
 * start-time and share-user fields.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.common.PinnedSectionSwipListView;
import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.adapter.CalendarViewPagerAdapter;
import com.sellelor.uc.adapter.ConferenceListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeleteSwipeMenuCreator;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.conf.RequestChangedConfTask;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.settings.CalendarSyncTask;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.view.ScrollLinearLayout;
import com.sellelor.uc.view.VerticalViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConferenceCalendarActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        PinnedSectionSwipListView.OnPinnedSectionCreatedListener, SwipeMenuListView.OnMenuItemClickListener,
        ScrollLinearLayout.OnScrollListener {
    /**
     * The activity itself, set in onCreate and used as the Context for dialogs, strings and
     * inflation.
     */
    private Context context;
    private PullToRefreshListView listView;
    private PinnedSectionSwipListView pinnedListView;

    private TextView yearMonthText;
    private GridView topGridView;
    private VerticalViewPager viewPager;
    private ConferenceListAdapter confListAdapter;
    private LinearLayout topLayout;
    private View todayView;
    private TextView moreConfText;
    private ImageView backButton, addConfButton;
    private ImageButton shareButton;
    private PopupWindow sharePopup;
    private List<Contacter> shareUserList;
    private ConfShareAdapter shareUserAdapter;
    private RelativeLayout moreConfLayout, titleBarLayout;
    private ScrollLinearLayout scrollLayout;
    private ViewGroup emptyLayout;
    private View emptyView;
    /**
     * Pixel height of one calendar row: one sixth of the pager's special height, set in
     * initTopViews. adjustListHeight and onScrollChanged multiply it to get scroll distances.
     */
    private int headerHeight;
    private Calendar currentCalendar;
    private CalendarViewPagerAdapter calendarAdapter;
    /**
     * Year and zero-based Calendar.MONTH of the page last selected in the pager. onPageSelected
     * writes them, and the month range, the list adapter and reloadSomeDay read them.
     */
    private int currentYear, currentMonth;
    private ListView shareListView;
    private LinearLayout shareListLayout;

    /**
     * Whose calendar is shown; 0 means the user's own. Some calls pass this raw value and others
     * go through getShareUserId, which maps 0 or below to the app user id.
     */
    private int shareUserId = 0;
    private BroadcastReceiver mConfReceiver;
    /**
     * Taken from the "extra_is_show_main" intent extra; when true, the back button is hidden and
     * sliding-to-finish is off.
     */
    private boolean showMainMode;

    private String tag = ConferenceCalendarActivity.class.getSimpleName();
    /**
     * Start second used by list loads of type 2, and the fallback for pull refreshes when the list
     * has no conference at the matching end.
     */
    private long syncStartTime = 0l;
    /**
     * Bounds of the shown month in seconds, passed to type 1 loads. The end is range[1] converted
     * to seconds, moved on one day by TimeUtil.addDays, minus one second.
     */
    private long rangeStartSec = 0l, rangeEndSec = 0l;

    /**
     * Millisecond time of the last CalendarSyncTask launch. startSyncCalendar compares against it
     * to drop triggers that come within 10 seconds of each other.
     */
    private long lastSyncTriggerTime = 0l;
    /**
     * Start second passed to the most recent CalendarSyncTask launch.
     */
    private long syncStartTimeArg = 0l;
    /**
     * At most one tracked task per type, keyed by task type. Only type 1 tasks without a callback
     * are put here (in onPreExecute), and executeTask cancels and removes the entry for the type
     * it is about to start.
     */
    private Map<Integer, ConferenceTask> runningTasks = new HashMap<Integer, ConferenceTask>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps must run in this order: initViews creates listView, calendarAdapter and the
        // pager, which initListeners and loadInitialConfs then use. The receiver is registered
        // last, once the views its handlers touch exist.
        super.onCreate(savedInstanceState);
        LogUtil.debug(tag, "onCreate");
        setContentView(R.layout.conf_calendar);
        context = this;

        initViews();
        initListeners();
        loadInitialConfs();
        registerConfReceiver();
    }

    private void loadInitialConfs() {
        // forceReload is true so the first load runs even when the extra is missing and the id
        // equals the field's default of 0.
        switchShareUser(getIntent().getIntExtra("extra_share_id", 0), true);
    }

    /**
     * Event types: 1 load event ids of the month, 2 reload conference list, 3 pull-up refresh,
     * 4 pull-down refresh, 5 open share menu, 6 share relation changed, 7 cancel conference,
     * 8 reject conference, 9 sync conferences.
     */
    class ConferenceTask extends AsyncTask<Object, ReturnMessage, ReturnMessage> {
        /**
         * Selects both the background work in runTask and the UI handling in handleTaskResult; the
         * values are listed in the class comment.
         */
        private int taskType;
        private Context taskContext;
        /**
         * Written on the background thread for types 2 to 4 and read back in handleTaskResult,
         * which hands it to the list adapter and to startSyncCalendar.
         */
        private long queryStartTime;
        /**
         * Written only for type 7 and read after completion, so handleConfAction updates the list
         * with the same option that was sent to the server.
         */
        private int cancelOption = 0;
        /**
         * When set, runs after a type 1 result has been applied to the calendar. The callers use
         * it to start a type 2 list load once the month marks exist.
         */
        private FinishCallback<ReturnMessage> taskCallback;

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMessage) {
            handleTaskResult(returnMessage);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            updateTaskProgress(values);
        }

        public ConferenceTask(Context context, int type) {
            this.taskType = type;
            this.taskContext = context;
        }

        public ConferenceTask(Context context, int type, FinishCallback<ReturnMessage> callback) {
            this.taskType = type;
            this.taskContext = context;
            this.taskCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only type 1 tasks without a callback are tracked. Chained loads that carry a
            // callback are therefore never cancelled by a later executeTask(1, ...).
            if (taskType == 1 && taskCallback == null) {
                putRunningTask(taskType, this);
            }
        }

        /**
         * Parameter layouts by type: 1 takes (start second, end second); 2 to 4 take (start
         * second, a Long passed on as endTime); 7 takes (Conference, Integer option); 8 takes
         * (Conference); 5, 6 and 9 take none. Pull refresh and reloadSomeDay pass an event id in
         * the second Long slot. An unknown type yields ReturnMessage(-1).
         */
        protected ReturnMessage runTask(Object... params) {
            LogUtil.debug(tag, " doInBackground-> eventType = %d", taskType);
            if (taskType == 1) {
                return loadEventIds((Long) params[0], (Long) params[1]);
            } else if (taskType == 2) {
                queryStartTime = (Long) params[0];
                long queryEndTime = (Long) params[1];
                return loadConfsRemote(queryStartTime, queryEndTime);
            } else if (taskType == 3) {
                queryStartTime = (Long) params[0];
                long queryEndTime = (Long) params[1];
                return loadConfsRemote(queryStartTime, queryEndTime);
            } else if (taskType == 4) {
                queryStartTime = (Long) params[0];
                long queryEndTime = (Long) params[1];
                return loadConfsLocal(queryStartTime, queryEndTime);
            } else if (taskType == 5 || taskType == 6) {
                return getInviteRoles();
            } else if (taskType == 7) {
                Conference conf = (Conference) params[0];
                cancelOption = (Integer) params[1];
                return deleteConfRequestWithOption(conf, cancelOption);
            } else if (taskType == 8) {
                Conference conf = (Conference) params[0];
                return deleteConfRequest(conf);
            } else if (taskType == 9) {
                // A full sync. After a successful sync, the conference cache of each contact in
                // the returned list is cleared so later loads read fresh data.
                ReturnMessage ret = ConferenceManager.getInstance().syncConfList();
                if (ret != null && ret.isSuccess() && ret.body != null) {
                    List<Contacter> contacters = (List<Contacter>) ret.body;
                    ConferenceManager.getInstance().clearConfCacheForContacts(contacters);
                }
                return ret;
            }

            return new ReturnMessage(-1);
        }

        /**
         * Only type 1 publishes progress. loadEventIds sends the database result first, so the
         * month marks show before the slower server-backed result arrives in handleTaskResult.
         */
        protected void updateTaskProgress(ReturnMessage... values) {
            super.onProgressUpdate(values);

            if (taskType == 1) {
                ReturnMessage result = values[0];
                List<Conference> resultList = new ArrayList<Conference>();
                // A missing or failed result still resets the adapter with an empty list, which
                // clears the month's marks.
                if (result != null && result.isSuccess() && result.body != null) {
                    resultList = (List<Conference>) result.body;
                }
                calendarAdapter.setConferences(resultList);
                calendarAdapter.setMonth(currentMonth);
            }
        }

        protected void handleTaskResult(ReturnMessage result) {
            super.onPostExecute(result);
            // Dismisses the dialog opened by cancelConf or rejectConf, whatever the task type. It
            // is skipped while the activity is finishing.
            if (progressDialog != null && progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            LogUtil.debug(tag, " onPostExecute-> eventType = %d", taskType);
            // The whole update is wrapped so that a cast or null error in one branch is logged
            // instead of crashing the UI thread.
            try {
                if (taskType == 1) {
                    List<Conference> resultList = new ArrayList<Conference>();
                    if (result != null && result.isSuccess() && result.body != null) {
                        resultList = (List<Conference>) result.body;
                    }
                    calendarAdapter.setConferences(resultList);
                    calendarAdapter.setMonth(currentMonth);
                    // reloadToday is set only by the today button. After the marks load, a hint is
                    // shown if today has no conference, and the flag is cleared so it fires once.
                    if (reloadToday) {
                        reloadToday = false;
                        if (!calendarAdapter.hasConference(TimeUtil.currentTimeSeconds() * 1000l)) {
                            DialogHelper.showHint(moreConfLayout, getString(R.string.no_conference_3));
                        }
                    }

                    // Runs after the marks are applied, so any list load the callback starts sees
                    // an up-to-date calendar.
                    if (taskCallback != null) {
                        taskCallback.onFinish(result);
                    }
                    // Clears the tracked type 1 entry whether or not this task was the one put
                    // there.
                    removeRunningTask(taskType);
                } else if (taskType == 2) {
                    // The list height is computed once, on the first type 2 result, when the
                    // header views have been laid out and can be measured.
                    if (!headerInited) {
                        headerInited = true;
                        adjustListHeight();
                    }

                    List<Conference> resultList = new ArrayList<Conference>();
                    Conference recentConf = null;
                    if (result != null && result.isSuccess() && result.body != null) {
                        // The body is the two-element array built by attachShareUserConfs:
                        // [conference list, most recent conference].
                        Object[] rets = (Object[]) result.body;
                        resultList = (List<Conference>) rets[0];
                        recentConf = (Conference) rets[1];
                    }
                    // The header conference is replaced only when a recent conference came back;
                    // otherwise the previous header stays.
                    if (recentConf != null) {
                        confListAdapter.headerConference = recentConf;
                    }
                    confListAdapter.replaceConferences(resultList, queryStartTime);
                    ListView list = listView.getRefreshableView();
                    // A full reload always scrolls the list back to its first row.
                    list.setSelection(0);
                    startSyncCalendar(queryStartTime);
                } else if (taskType == 3) {
                    finishRefresh();
                    if (result == null || !result.isSuccess() || result.body == null) {
                        LogUtil.d(tag, " onPostExecute-> returnMessage  is null or failed,eventType = %d", taskType);
                        return;
                    }
                    Object[] rets = (Object[]) result.body;
                    List<Conference> resultList = (List<Conference>) rets[0];
                    Conference recentConf = (Conference) rets[1];
                    // With new rows, the header is updated and the rows are appended. With none,
                    // the list is reset around the recent conference, an empty add is still made,
                    // and a "no more data" toast is shown.
                    if (!ListUtil.isEmpty(resultList)) {
                        confListAdapter.headerConference = recentConf;
                        confListAdapter.addConferences(resultList, queryStartTime);
                    } else {
                        confListAdapter.resetToConference(recentConf);
                        confListAdapter.addConferences(resultList, queryStartTime);
                        DialogHelper.showToastWithContext(getString(R.string.conf_nodata_canload_msg), context, false);
                    }
                    startSyncCalendar(queryStartTime);
                } else if (taskType == 4) {
                    finishRefresh();
                    if (result == null || !result.isSuccess() || result.body == null) {
                        LogUtil.d(tag, " onPostExecute-> returnMessage  is null or failed,eventType = %d", taskType);
                        return;
                    }
                    Object[] rets = (Object[]) result.body;
                    List<Conference> resultList = (List<Conference>) rets[0];
                    Conference recentConf = (Conference) rets[1];
                    if (!ListUtil.isEmpty(resultList)) {
                        // Keeps the user's place after loading older rows. For example, if the
                        // count goes from 10 to 14, the selection moves to position 4, which is
                        // the first old row when the new rows are added in front.
                        int curCount = confListAdapter.getCount();
                        confListAdapter.addConferences(resultList, queryStartTime);
                        int newCount = confListAdapter.getCount();
                        ListView list = listView.getRefreshableView();
                        list.setSelection(newCount - curCount);
                    } else {
                        confListAdapter.resetToConference(recentConf);
                        confListAdapter.addConferences(resultList, queryStartTime);
                        DialogHelper.showToastWithContext(getString(R.string.conf_nodata_canload_msg), context, false);
                    }
                    startSyncCalendar(queryStartTime);
                } else if (taskType == 5) {
                    if (result == null || !result.isSuccess() || result.body == null) {
                        LogUtil.d(tag, " onPostExecute-> returnMessage  is null or failed,eventType = %d", taskType);
                        return;
                    }
                    // The share menu opens only when the sharing list is non-empty; an empty list
                    // leaves the menu closed.
                    if (result.isSuccess()) {
                        shareUserList = (List<Contacter>) result.body;
                        if (ListUtil.isEmpty(shareUserList)) {
                            return;
                        }
                        showShareMenu(0, 0);
                    }
                } else if (taskType == 9) {
                    if (result != null && result.isSuccess()) {
                        reloadByFirstVisible();
                    }
                } else if (taskType == 6) {
                    if (result == null || !result.isSuccess()) {
                        LogUtil.d(tag, " onPostExecute-> returnMessage  is null or failed,eventType = %d", taskType);
                        return;
                    }
                    if (result.isSuccess()) {
                        // A null body means nobody shares any more, so the kept list is emptied.
                        // checkShareUser then reports if the calendar being viewed is no longer
                        // shared.
                        if (result.body == null && shareUserList != null) {
                            LogUtil.d(tag, " onPostExecute-> returnMessage.body is null");
                            shareUserList.clear();
                        } else {
                            shareUserList = (List<Contacter>) result.body;
                        }
                        checkShareUser();
                    }
                } else if (taskType == 8 || taskType == 7) {
                    // pendingConf was stored by deleteConf before the dialog. On success it is
                    // marked with state 5, the month and row are refreshed, and the field is
                    // cleared.
                    if (result != null && result.isSuccess()) {
                        pendingConf.confState = 5;
                        handleConfAction(pendingConf, cancelOption);
                        pendingConf = null;
                    } else {
                        LogUtil.e(tag, " onPostExecute-> failed.eventType=%d", taskType);
                        DialogHelper
                                .showToastWithContext(taskContext.getString(R.string.conf_do_fail), taskContext, true);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                LogUtil.e(tag, " onPostExcute Exception ,%s", exception.toString());
            }
        }

        private ReturnMessage deleteConfRequest(Conference conf) {
            // Declines the conference as the app user, acting for whichever calendar shareUserId
            // selects.
            int userId = MyApplication.getInstance().getAppUserId();
            return ConferenceManager2.getInstance().rejectConf(userId, shareUserId, conf);
        }

        private ReturnMessage deleteConfRequestWithOption(Conference conf, int option) {
            // A single occurrence that belongs to a series (non-recurrent with a parent id) is
            // treated specially. With option 0 ("cancel all"), the parent series is looked up,
            // first in the local DAO and then from the server, and the parent is cancelled
            // instead.
            if (!conf.isRecurrent && conf.parentEventId > 0l) {
                if (option == 0) {
                    int userId = MyApplication.getInstance().getAppUserId();
                    Conference setConf = null;
                    ReturnMessage ret = AppFactory.getConferenceDAO().queryConference(conf.parentEventId, 0l);
                    if (ret != null && ret.isSuccess() && ret.body != null) {
                        setConf = (Conference) ret.body;
                    } else {
                        ret = ConferenceManager.getInstance().requestConfDetailByEventId(shareUserId, 0l, 0l,
                                conf.parentEventId);
                        if (ret.isSuccess()) {
                            List<Conference> setConfs = (List<Conference>) ret.body;
                            // A successful server reply with no conferences is turned into a
                            // failure by setting errorCode to -1, so handleTaskResult shows the
                            // failure toast.
                            if (setConfs == null || setConfs.size() <= 0) {
                                ret.errorCode = -1;
                                return ret;
                            }

                            setConf = setConfs.get(0);
                        }
                    }
                    if (setConf != null) {
                        ret = ConferenceManager2.getInstance().cancelConf(userId, shareUserId, setConf, 0);
                    } else {
                        ret.errorCode = -1;
                    }
                    return ret;

                }
                // For such an occurrence, any option other than 0 falls through here and is
                // cancelled with option 0 on the occurrence itself.
                option = 0;
            }
            int userId = MyApplication.getInstance().getAppUserId();
            return ConferenceManager2.getInstance().cancelConf(userId, shareUserId, conf, option);
        }

        private void checkShareUser() {
            // Viewing one's own calendar needs no check. Otherwise contains() searches with a
            // Contacter that has only its id set, so the match depends on how Contacter.equals
            // compares.
            if (shareUserId <= 0) {
                return;
            }
            Contacter curUser = new Contacter();
            curUser.contacterId = shareUserId;
            if (shareUserList == null || !shareUserList.contains(curUser)) {
                LogUtil.d(tag, "checkCurrentShareUserId->mShareUserList not contains %d ", shareUserId);
                notifyInvalidShareUser();
            }
        }

        private void finishRefresh() {
            listView.onRefreshComplete();
        }

        private void showShareMenu(int xoff, int yoff) {
            if (ListUtil.isEmpty(shareUserList)) {
                return;
            }
            // The adapter is created once and refilled later. Row 0 stands for the user's own
            // calendar, and the loop below moves the selection to the row whose contacterId equals
            // shareUserId.
            if (shareUserAdapter == null) {
                shareUserAdapter = new ConfShareAdapter(context, R.layout.conf_share_item, shareUserList);
                shareUserAdapter.setSelected(0);
            } else {
                shareUserAdapter.setData(shareUserList);
            }

            for (int i = 0; i < shareUserList.size(); i++) {
                if (shareUserId == shareUserList.get(i).contacterId) {
                    shareUserAdapter.setSelected(i);
                }
            }
            // A new popup is built every time, and any one still showing is dismissed first so two
            // never stack.
            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            shareListLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.conf_share_list, null);
            shareListView = (ListView) shareListLayout.findViewById(R.id.lv_dialog);
            AnimationUtil.startCommonSettingAnimation(context, shareButton, R.anim.share_iv_up);
            sharePopup = new PopupWindow(shareListLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    AnimationUtil.startCommonSettingAnimation(context, shareButton, R.anim.share_iv_down);
                }
            });
            // A background drawable plus outside-touchable lets a tap outside close the popup. The
            // dismiss listener plays the arrow's down animation to match the up animation above.
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setWidth(getWindowManager().getDefaultDisplay().getWidth());
            // With three or more rows, the popup height is fixed at 181.5dp so the list scrolls;
            // shorter lists wrap their content.
            if (!ListUtil.isEmpty(shareUserList) && shareUserList.size() >= 3) {
                sharePopup.setHeight((int) DeviceUtil2.dipToPixelFloat(181.5f));
            }

            sharePopup.setOutsideTouchable(true);
            sharePopup.setFocusable(true);
            sharePopup.setContentView(shareListLayout);

            int count = shareUserList.size();
            String[] options = new String[count];
            for (int i = 0; i < count; i++) {
                options[i] = (i == 0 ? context.getString(R.string.my_conferences) : String.format(context.getString(R.string.whos_conferences),
                        shareUserList.get(i).name));
            }
            shareListView.setAdapter(shareUserAdapter);
            shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Shadows the field. Index 0 maps to 0, the user's own calendar, and any other
                    // row maps to that contact's id.
                    int shareUserId = 0;
                    if (arg2 > 0) {
                        shareUserId = shareUserList.get(arg2).contacterId;
                    }
                    shareUserAdapter.setSelected(arg2);
                    switchShareUser(shareUserId, false);
                    sharePopup.dismiss();
                }
            });
            sharePopup.showAsDropDown(moreConfLayout, xoff, yoff);
        }

        private ReturnMessage getInviteRoles() {
            // Fetches who shares calendars with the user and clears those contacts' cached
            // conferences, so switching to one loads fresh data.
            ReturnMessage ret = ConferenceManager2.getInstance().getInvitees();
            if (ret != null && ret.isSuccess() && ret.body != null) {
                List<Contacter> roles = (List<Contacter>) ret.body;
                ConferenceManager.getInstance().clearConfCacheForContacts(roles);
            }
            return ret;
        }

        private ReturnMessage attachShareUserConfs(ReturnMessage result) {
            // A null result passes through as null, which the list branches treat as a failure.
            if (result == null) {
                return null;
            }
            // Wraps the body into [list, recent conference]. The recent conference is looked up
            // only on success; on failure the second slot stays null.
            Object[] output = new Object[2];
            output[0] = result.body;

            if (result != null && result.isSuccess()) {
                output[1] = ConferenceManager.getInstance().getRecentConference(shareUserId);
            }
            result.body = output;
            return result;
        }

        private ReturnMessage loadConfsLocal(long startTime, long endTime) {
            // Used by pull-down (type 4): loads older conferences before startTime for the viewed
            // calendar.
            ReturnMessage ret = ConferenceManager.getInstance().pullDownHistoryConfList(startTime, shareUserId,
                    endTime);
            return attachShareUserConfs(ret);
        }

        private ReturnMessage loadConfsRemote(long startTime, long endTime) {
            // Used by types 2 and 3: loads conferences from startTime onward for the viewed
            // calendar.
            ReturnMessage ret = ConferenceManager.getInstance().pullUpUpdateConfList(startTime, shareUserId, endTime);
            return attachShareUserConfs(ret);
        }

        private ReturnMessage loadEventIds(long startTime, long endTime) {
            LogUtil.debug(tag, " loadEventIds-> startTime=%d,endTime=%d,", startTime, endTime);
            // The database read uses the resolved id (0 becomes the app user), while the later
            // server-backed call gets the raw shareUserId.
            int userId = getShareUserId();
            ReturnMessage ret = ConferenceManager.getInstance().getConferenceListFromDb(userId, startTime, endTime);
            if (ret != null && ret.isSuccess() && ret.body != null) {
                LogUtil.debug(tag, " loadEventIds-> exsit conf in db.publishProgress");
                publishProgress(ret);
            }

            ret = ConferenceManager.getInstance().loadEventIds(startTime, endTime, shareUserId);
            return ret;
        }
    }

    private void initViews() {
        // initTopViews must run before the empty-view setup at the end of this method, because it
        // is what assigns listView.
        showMainMode = getIntent().getBooleanExtra("extra_is_show_main", false);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(showMainMode ? View.GONE : View.VISIBLE);
        backButton.setOnClickListener(this);

        initTopViews();

        moreConfText = (TextView) findViewById(R.id.more_conf_list);
        moreConfText.setText(getString(R.string.my_conferences));

        addConfButton = (ImageView) findViewById(R.id.add_conference_btn);
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // The add button is hidden only when a loaded user config reports the calendar disabled;
        // with no user or config, it stays visible.
        if (null != user && null != user.config) {
            if (!user.config.isCalendarEnabled()) {
                addConfButton.setVisibility(View.GONE);
            }
        }

        shareButton = (ImageButton) findViewById(R.id.share_conf_iv);
        moreConfLayout = (RelativeLayout) findViewById(R.id.more_conf_rl);

        emptyLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.conf_list_non, null);
        emptyView = emptyLayout.findViewById(R.id.empty_ly);
        listView.setEmptyView(emptyLayout);
    }

    private void initListeners() {
        addConfButton.setOnClickListener(this);
        moreConfText.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down anchors on the first conference in the list; with no conference, it
                // uses syncStartTime and 0 as the second argument.
                Conference headerConf = confListAdapter.getFirstConference();
                long queryStartTime = syncStartTime;
                long maxEventId = 0l;
                if (headerConf != null) {
                    queryStartTime = headerConf.startTime;
                    maxEventId = headerConf.eventId;
                }
                executeTask(4, queryStartTime, maxEventId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up anchors on the last conference in the list, with the same fallback as
                // pull-down.
                Conference tailerConf = confListAdapter.getLastConference();
                long queryStartTime = syncStartTime;
                long maxEventId = 0l;
                if (tailerConf != null) {
                    queryStartTime = tailerConf.startTime;
                    maxEventId = tailerConf.eventId;
                }
                executeTask(3, queryStartTime, maxEventId);
            }
        });
        pinnedListView.setOnMenuItemClickListener(this);
        pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The ListView position includes header views, so the header count is subtracted
                // to get the adapter index. Only Conference rows open; date section rows are
                // ignored.
                position = position - pinnedListView.getHeaderViewsCount();
                Object item = confListAdapter.getItem(position);
                if (item instanceof Conference) {
                    Conference conf = (Conference) item;
                    // Recurrent items pass their own start time to identify the occurrence; others
                    // pass 0.
                    long oriStartTime = conf.isRecurrent ? conf.startTime : 0l;
                    ConferenceManager2.getInstance().openConfMsg(context, shareUserId, oriStartTime, conf.eventId);
                }
            }
        });
    }

    private void unregisterReceiver() {
        // Undoes every registration made in registerConfReceiver, since all of them use this one
        // receiver.
        BroadcastHelper.unregisterLocalReceiver(mConfReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        LogUtil.debug(tag, "onDestroy");
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        // Sliding to finish is offered only when the screen is not shown in main mode.
        return !showMainMode;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return !showMainMode;
    }

    private void adjustListHeight() {

        // Measures the parent, the top layout and the title bar with unspecified specs so their
        // natural heights are known before the list is sized.
        int listHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int listWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        findViewById(R.id.parent).measure(listHeightSpec, listWidthSpec);
        topLayout.measure(listHeightSpec, listWidthSpec);
        titleBarLayout.measure(listHeightSpec, listWidthSpec);

        // The layout may scroll up by the pager height minus two rows. For example, a 600px pager
        // gives rows of 100px, a limit of 400px, and two rows left visible.
        int maxScroll = viewPager.getSpeciaHeight() - 2 * headerHeight;
        this.scrollLayout.setMaxUpScrollDis(maxScroll);
        int mListViewHeight = topLayout.getMeasuredHeight() + viewPager.getSpeciaHeight()
                + titleBarLayout.getMeasuredHeight();

        // boundary is the total height above the list. The list height is the screen height minus
        // that total, plus the scroll limit, minus 20dp. For example, 1920 - 850 + 400 - 60 =
        // 1410px at 3x density.
        this.scrollLayout.setBoundary(mListViewHeight);

        int correntScroll = DensityUtil.dpToPx(20);
        this.listView.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight() - mListViewHeight
                + this.scrollLayout.getMaxUpScrollDis() - correntScroll;
        // When hosted inside a parent activity, another 49dp is taken off and the back button is
        // hidden, since the parent handles going back.
        if (getParent() != null) {
            this.listView.getLayoutParams().height -= DensityUtil.dpToPx(49);
            backButton.setVisibility(View.GONE);
        }
        this.listView.setLayoutParams(this.listView.getLayoutParams());

    }

    private void initTopViews() {
        scrollLayout = (ScrollLinearLayout) findViewById(R.id.scrollLinearLayout);
        scrollLayout.setOnScrollListener(this);
        titleBarLayout = (RelativeLayout) findViewById(R.id.conf_title_bar);
        yearMonthText = (TextView) findViewById(R.id.year_month);
        topGridView = (GridView) findViewById(R.id.grid_view);
        topGridView.setOnTouchListener(this);
        topGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Resets listScrolled so pinned-section callbacks caused by the reload don't move
                // the calendar until the user scrolls the list.
                listScrolled = false;
                long startTime = (Long) adapterView.getAdapter().getItem(pos);

                calendarAdapter.selectDay(startTime);
                LogUtil.debug(tag, " topGridView.setOnItemClickListener.startTime = %d", startTime);
                // Grid items are day start times in milliseconds. A day with conferences becomes
                // the new sync start in seconds, reloads the list from it, and is highlighted; an
                // empty day only shows a hint.
                if (calendarAdapter.hasConference(startTime)) {
                    syncStartTime = startTime / 1000;
                    executeTask(2, syncStartTime, 0l);
                    selectDate(startTime);
                } else {
                    DialogHelper.showHint(moreConfLayout, getString(R.string.no_conference_3));
                    LogUtil.d(tag, " topGridView.setOnItemClickListener.no_conference");
                }
            }
        });

        topLayout = (LinearLayout) findViewById(R.id.top_ll);
        topLayout.setClickable(true);
        topLayout.setOnTouchListener(this);
        todayView = findViewById(R.id.conf_calendar_today);
        todayView.setOnClickListener(this);
        if (!DeviceUtil2.isChineseSimplified(this)) {
            findViewById(R.id.tv_eng_today).setVisibility(View.VISIBLE);
        }
        viewPager = (VerticalViewPager) findViewById(R.id.view_pager);
        scrollLayout.view = viewPager;

        calendarAdapter = new CalendarViewPagerAdapter(this);
        calendarAdapter.attachTopGrid(topGridView);
        currentCalendar = calendarAdapter.getCurrentCalendar();
        calendarAdapter.setOnCalendarClickListener(new CalendarViewPagerAdapter.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(View view, long datetime) {
                listScrolled = false;
                LogUtil.debug(tag, " calendarViewPagerAdapter.setOnCalendarClickListener.onclick.startTime = %d", datetime);
                // A pager day click reloads the list from that day's second but leaves
                // syncStartTime unchanged, unlike the top grid click.
                if (calendarAdapter.hasConference(datetime)) {
                    executeTask(2, datetime / 1000, 0l);
                } else {
                    DialogHelper.showHint(moreConfLayout, getString(R.string.no_conference_3));
                    LogUtil.d(tag, " calendarViewPagerAdapter.setOnCalendarClickListener.onclick.no_conference");
                }
            }
        });

        viewPager.setAdapter(calendarAdapter);
        calendarAdapter.viewPager = viewPager;

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Must come after the pager exists; adjustListHeight and onScrollChanged depend on this
        // value.
        headerHeight = viewPager.getSpeciaHeight() / 6;

        confListAdapter = new ConferenceListAdapter(this, R.layout.conf_calendar_listview_content_item);
        listView.setAdapter(confListAdapter);

        viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            // Formats the title as year/month, using the display locale where the platform
            // supports locale categories.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Locale.getDefault(Locale.Category.DISPLAY) : Locale.getDefault());
            int selectedPage;
            int pageBeforeDrag;

            @Override
            public void onPageSelected(int position) {
                // Each page change recomputes the year, month and range, then reloads the marks.
                // When switchShareUser had to move the pager, pendingPageReload makes this load
                // also trigger a list reload, and the flag is cleared so this happens only once.
                selectedPage = position;
                Calendar calendar = calendarAdapter.getCalendarAt(position);
                yearMonthText.setText(dateFormat.format(calendar.getTime()));
                currentYear = calendar.get(Calendar.YEAR);
                currentMonth = calendar.get(Calendar.MONTH);

                confListAdapter.year = currentYear;
                confListAdapter.month = currentMonth;

                long[] range = TimeUtil.getMonthRange(currentYear, currentMonth);
                rangeStartSec = range[0] / 1000;
                rangeEndSec = TimeUtil.addDays(range[1] / 1000, 1) - 1;

                LogUtil.debug(tag, " setOnPageChangeListener.onPageSelected.EVENT_LOAD_IDS");
                if (pendingPageReload) {
                    pendingPageReload = false;
                    executeTaskWithCallback(1, new FinishCallback<ReturnMessage>() {
                        @Override
                        public void onFinish(ReturnMessage result) {
                            executeTask(2, syncStartTime, 0l);
                        }
                    }, rangeStartSec, rangeEndSec);
                } else {
                    executeTask(1, rangeStartSec, rangeEndSec);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0: idle
                if (state != 0) {
                    calendarAdapter.pauseUpdates();
                    pageBeforeDrag = selectedPage;
                } else {
                    if (selectedPage == pageBeforeDrag) {
                        calendarAdapter.resumeUpdates();
                    }
                }

            }
        });
        // The refreshable view is a PinnedSectionSwipListView, which supplies swipe menus and
        // pinned date headers.
        pinnedListView = ((PinnedSectionSwipListView) listView.getRefreshableView());
        pinnedListView.setOnPinnedSectionCreatedListener(ConferenceCalendarActivity.this);

        DeleteSwipeMenuCreator creator = new DeleteSwipeMenuCreator(this);
        pinnedListView.setMenuCreator(creator);

        pinnedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll callback marks the list as scrolled, which allows
                // onPinnedSectionCreated to move the calendar.
                listScrolled = true;
            }
        });

    }

    @Override
    public void onPinnedSectionCreated(int position) {

        // Adjusts for header views, and ignores positions that fall in the header.
        position = position - pinnedListView.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        Object item = confListAdapter.getItem(position);
        // Section rows hold the day in milliseconds as a Long. The calendar follows them only
        // after the list has been scrolled, not after a reload.
        if (item instanceof Long && listScrolled) {
            long datetime = (Long) item;
            selectDate(datetime);
        }
    }

    private void selectDate(long datetime) {
        // The compact top grid is hidden while the full calendar shows, and then there is nothing
        // to sync.
        if (topGridView.getVisibility() == View.GONE) {
            return;
        }

        CalendarViewPagerAdapter.TopGrid.GridItemAdapter gridAdapter = (CalendarViewPagerAdapter.TopGrid.GridItemAdapter) topGridView.getAdapter();
        // Within the shown month: re-selecting a day that is already selected goes through
        // selectDay, and any other day is marked with setDaySelected. For another month, the pager
        // is moved by the month offset first.
        if (calendarAdapter.isInCurrentMonth(datetime)) {
            if (gridAdapter.isSelected(datetime)) {
                calendarAdapter.selectDay(datetime);
            } else {
                calendarAdapter.setDaySelected(datetime, true);
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(datetime);
            int monthDiff = TimeUtil.getMonthOffset(currentYear, currentMonth, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH));

            viewPager.setCurrentItem(viewPager.getCurrentItem() + monthDiff);
            // setCurrentItem may pause calendar updates; they resume once the page change has begun,
            // as in reloadSomeDay.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    calendarAdapter.resumeUpdates();
                }
            }, 100);
            calendarAdapter.setDaySelected(datetime, true);
        }
    }

    private boolean reloadToday;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.conf_calendar_today:
                // Makes the type 1 result check whether today has any conference and show a hint
                // if it has none.
                reloadToday = true;
                long secondTimeStamp = TimeUtil.currentTimeSeconds();
                LogUtil.debug(tag, " onClick-> click today.reloadSomeDayConf.secondTimeStamp=%d", secondTimeStamp);
                reloadSomeDay(secondTimeStamp, 0l);
                break;
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.more_conf_list:
            // The title text and the arrow button both open the share menu.
            case R.id.share_conf_iv:
                openShareMenu();
                break;
            case R.id.add_conference_btn:
                Intent it = new Intent();
                // Passes the viewed calendar's id so the new conference is created for that
                // calendar.
                it.putExtra("extra_share_id", shareUserId);
                it.setClass(context, AddConferenceActivity.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }


    private void reloadSomeDay(long secondTimeStamp, long maxEventId) {
        Calendar temp = Calendar.getInstance();
        temp.set(currentYear, currentMonth, 1);
        // Month distance from the adapter's current calendar to the target. A timestamp of 0 or
        // less stays on today's page; a distance of 2 lands two pages past today's.
        int monthDiff = (secondTimeStamp > 0 ?
                TimeUtil.getMonthDiff(calendarAdapter.getCurrentCalendar().getTimeInMillis(),
                        secondTimeStamp * 1000) : 0);

        viewPager.setCurrentItem(calendarAdapter.getTodayPageIndex() + monthDiff);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                calendarAdapter.resumeUpdates();
            }
        }, 100);

        // Collapses the scroll layout and returns the calendar to mode 0 before selecting the day,
        // so the selected day is visible.
        scrollLayout.scrollOrigin();
        calendarAdapter.setMode(0);
        calendarAdapter.selectDay(1000 * secondTimeStamp);

        // The marks load first, and its callback loads the list from this second, bounded by
        // maxEventId. The range fields are used as they stand when this runs.
        syncStartTime = secondTimeStamp;
        LogUtil.debug(tag, " reloadSomeDayConf.EVENT_LOAD_IDS");
        executeTaskWithCallback(1, new FinishCallback<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                executeTask(2, secondTimeStamp, maxEventId);
            }
        }, rangeStartSec, rangeEndSec);

    }

    private void openShareMenu() {
        // Type 5 fetches the sharing contacts, then shows the popup from handleTaskResult.
        executeTask(5);
    }

    private void executeTask(int eventType, Object... objs) {
        // Cancels a tracked task of the same type before starting the new one. The shared thread
        // pool lets tasks of different types run at the same time.
        cancelRunningTask(eventType);
        new ConferenceTask(ConferenceCalendarActivity.this, eventType).executeOnExecutor(
                ThreadPools.COMMON_THREAD_POOL, objs);
    }

    private void executeTaskWithCallback(int eventType, FinishCallback<ReturnMessage> callback, Object... objs) {
        // Tasks with a callback neither cancel the earlier task nor get tracked, so a chained list
        // reload is never dropped by a later call.
        if (callback == null) {
            cancelRunningTask(eventType);
        }
        new ConferenceTask(ConferenceCalendarActivity.this, eventType, callback).executeOnExecutor(
                ThreadPools.COMMON_THREAD_POOL, objs);
    }

    private void cancelRunningTask(int eventType) {
        if (!ListUtil.isEmpty(runningTasks) && runningTasks.containsKey(eventType)) {
            ConferenceTask task = runningTasks.remove(eventType);
            if (task != null) {
                // With cancel(true), the worker may be interrupted, and AsyncTask calls
                // onCancelled instead of onPostExecute, so the cancelled result never reaches the
                // UI.
                task.cancel(true);
                LogUtil.debug(tag, " cancelCurTask->eventType = %d", eventType);
            }
        }
    }

    private void putRunningTask(int eventType, ConferenceTask task) {
        runningTasks.put(eventType, task);
    }

    private void removeRunningTask(int eventType) {
        if (!ListUtil.isEmpty(runningTasks) && runningTasks.containsKey(eventType)) {
            runningTasks.remove(eventType);
        }
    }

    private boolean scrollToTop;
    int touchDownX, touchDownY;
    boolean touchMoved;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records whether the layout was scrolled to the top when the touch began; the
                // expand gesture is only looked for in that case.
                scrollToTop = scrollLayout.hasScrollToTop();
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                touchMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrollToTop) return false;
                if (touchMoved) return false;

                // A drag that moves less than the slop sideways and more than the slop downward
                // expands the calendar once per gesture. Returning false lets the views still
                // handle the touch.
                if (Math.abs(event.getX() - touchDownX) < scrollLayout.mTouchSlop
                        && (event.getY() - touchDownY) > scrollLayout.mTouchSlop) {
                    touchMoved = true;
                    calendarAdapter.setMode(0);
                    calendarAdapter.clearSelection();
                    scrollLayout.scrollOrigin();
                }
                break;
        }
        return false;
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The grid appears once the layout has scrolled at least the visible rows times the row
        // height; for example, 4 rows of 100px give 400px. Below that, the grid is hidden, the
        // calendar goes to mode 0, and lastScrollY is reset.
        int thresholdDis = calendarAdapter.getVisibleRows() * headerHeight;
        if (y != 0 && y >= thresholdDis) {
            topGridView.setVisibility(View.VISIBLE);
        } else {
            topGridView.setVisibility(View.GONE);
            calendarAdapter.setMode(0);
            lastScrollY = 0;
        }

        // Reaching the maximum scroll switches the calendar to mode 1 and re-selects the chosen
        // day in the grid. lastScrollY keeps this from repeating until the layout scrolls back
        // below the threshold.
        if (y == scrollLayout.getMaxUpScrollDis() && lastScrollY != y) {
            calendarAdapter.setMode(1);
            lastScrollY = y;
            selectDate(calendarAdapter.getSelectedMillis());
        }
    }

    /**
     * Last scroll offset at which mode 1 was applied; 0 after the layout drops back below the
     * threshold.
     */
    int lastScrollY;

    private int getShareUserId() {
        // Maps 0 or below to the app user's own id, for calls that need a real user.
        if (shareUserId <= 0) {
            return MyApplication.getInstance().getAppUserId();
        }
        return shareUserId;
    }

    private void registerConfReceiver() {
        mConfReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.debug(tag, "onReceive -> receive conf broadcast msg.action = %s", action);
                // Changes in sharing rerun type 6, which reloads the sharing list and checks the
                // viewed contact. A reconnect reloads changed data. All other registered actions
                // carry a conference and go to dealConfMsg.
                if ("com.sellelor.uc.action.confshare.create".equals(action)) {
                    executeTask(6);
                } else if ("com.sellelor.uc.action.confshare.cancel".equals(action)) {
                    executeTask(6);
                } else if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(action)) {
                    reloadOnReconnect();
                } else {
                    dealConfMsg(intent);
                }
            }

        };

        BroadcastHelper.registerConfInviteReceiver(mConfReceiver, "");
        BroadcastHelper.registerConfCancelReceiver(mConfReceiver, "");
        BroadcastHelper.registerConfRejectReceiver(mConfReceiver, "");
        BroadcastHelper.registerConfAcceptReceiver(mConfReceiver, "");
        BroadcastHelper.registerCustomActionReceiver(mConfReceiver, "com.sellelor.uc.action.confshare.create");
        BroadcastHelper.registerCustomActionReceiver(mConfReceiver, "com.sellelor.uc.action.confshare.cancel");
        BroadcastHelper.registerCustomActionReceiver(mConfReceiver, "com.sellelor.uc.action.ucasReconnect");
    }

    private void reloadOnReconnect() {
        // Both paths may end in reloadByFirstVisible: the changed-conference request does when it
        // returns any conferences, and the type 9 sync does when it succeeds.
        requestChangedConf();
        executeTask(9);
    }

    private void requestChangedConf() {
        new RequestChangedConfTask(new FinishCallback<ReturnMessage>() {

            @Override

            public void onFinish(ReturnMessage result) {
                if (result == null || !result.isSuccess() || result.body == null) {
                    return;
                }

                List<Conference> confList = (List<Conference>) result.body;
                if (ListUtil.isEmpty(confList)) {
                    return;
                }

                reloadByFirstVisible();
                LogUtil.debug(tag, " RequestChangedConfTask.onFinish.reloadConfByFirstVisiblePosition");

            }
        }, shareUserId).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    private void dealConfMsg(Intent intent) {
        Conference conf = (Conference) intent.getSerializableExtra("extra_conference");
        if (conf == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.sellelor.uc.action.confInvite".equals(action)) {
            // A new invite hosted by the viewed calendar with event source 0 jumps to its day.
            // Passing eventId - 1 as the bound lets the new conference load; other invites reload
            // around the current position.
            if (conf.eventSource == 0 && conf.hosterId == getShareUserId()) {
                LogUtil.debug(tag, " dealConfMsgReceiver-> receive host-conf,reloadSomeDayConf.secondTimeStamp=%d," + "confName=%s", conf.startTime, conf.confName);
                reloadSomeDay(conf.startTime, conf.eventId - 1);
            } else {
                reloadByFirstVisible();
            }
        } else if ("com.sellelor.uc.action.confAccept".equals(action) || "com.sellelor.uc.action.confUpdate".equals(action)
                || "com.sellelor.uc.action.confForward".equals(action)) {
            reloadByFirstVisible();
        } else if ("com.sellelor.uc.action.confReject".equals(action) || "com.sellelor.uc.action.confCancel".equals(action)) {
            // A broadcast carrying an original start time refers to a single occurrence, so option
            // 1 is used, the same value textConfDialog uses for "cancel this".
            int cancelOption = 0;
            long oriStartTime = intent.getLongExtra("extra_ori_start_time", 0);
            if (oriStartTime > 0) {
                cancelOption = 1;
            }
            handleConfAction(conf, cancelOption);
        }
    }

    private void reloadByFirstVisible() {

        // Converts the first visible row to an adapter index; a negative index means a header is
        // at the top and no conference is used.
        int position = pinnedListView.getFirstVisiblePosition() - pinnedListView.getHeaderViewsCount();
        Conference conference = position < 0 ? null : confListAdapter.getConferenceAt(position);
        long startTime = 0l, maxEventId = 0l;
        if (conference != null) {
            startTime = conference.startTime;
            // For example, a first visible conference with eventId 500 reloads its start day with
            // bound 499. With no conference or no start time, the reload starts from the current
            // time.
            maxEventId = conference.eventId - 1;
        }
        if (startTime <= 0) {
            startTime = TimeUtil.currentTimeSeconds();
        }
        reloadSomeDay(startTime, maxEventId);
    }

    private void handleConfAction(Conference conf, int cancelOption) {
        // Acts only if the viewed user can invite to the conference or has part status 2. The
        // month marks are reloaded and the row is updated in place with the given option.
        if (conf.canInvite(getShareUserId()) || conf.getPartStatus(getShareUserId()) == 2) {
            executeTask(1, rangeStartSec, rangeEndSec);
            confListAdapter.updateConference(conf, cancelOption);
        }
    }

    private void switchShareUser(int userId, boolean forceReload) {
        // Does nothing for the same user unless forced. Otherwise the title is set, the calendar
        // returns to its current day, and syncStartTime is reset to that day in seconds.
        if (this.shareUserId != userId || forceReload) {
            shareUserId = userId;
            String shareUserName = MessageHelper.getUserNameOrMine(getShareUserId());
            String title = (shareUserName.equals(MyApplication.getInstance().getString(R.string.mine)) ?
                    context.getString(R.string.my_conferences) :
                    context.getString(R.string.whos_conferences, shareUserName));
            moreConfText.setText(title);
            long oriTime = calendarAdapter.getCurrentCalendar().getTimeInMillis();
            scrollLayout.scrollOrigin();
            syncStartTime = oriTime / 1000;
            calendarAdapter.setCurrentDay(oriTime);

            // If the pager is already on today's page, no page change will fire, so the range is
            // recomputed and the marks-then-list chain starts here. Otherwise pendingPageReload
            // makes onPageSelected run the chain after the move.
            if (viewPager.getCurrentItem() == calendarAdapter.getTodayPageIndex()) {
                long[] range = TimeUtil.getMonthRange(currentYear, currentMonth);
                rangeStartSec = range[0] / 1000;
                rangeEndSec = TimeUtil.addDays(range[1] / 1000, 1) - 1;

                LogUtil.debug(tag, " initConfListAndEventIDs.onPageSelected.EVENT_LOAD_IDS");
                executeTaskWithCallback(1, new FinishCallback<ReturnMessage>() {
                    @Override
                    public void onFinish(ReturnMessage result) {
                        executeTask(2, syncStartTime, 0l);
                    }
                }, rangeStartSec, rangeEndSec);
            } else {
                pendingPageReload = true;
                viewPager.setCurrentItem(calendarAdapter.getTodayPageIndex());
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        calendarAdapter.resumeUpdates();
                    }
                }, 100);
            }

        }
    }

    private void notifyInvalidShareUser() {
        // Tells the user that sharing with the viewed contact has ended; confirming switches back
        // to the user's own calendar.
        Contacter dummy = ContacterCache.getInstance().fetchContacter(shareUserId);
        LogUtil.debug(tag, " notifyInvalidShareUser-> shareUserId=%d ", shareUserId);
        DialogHelper.showShortCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                getString(R.string.conf_grant_relation_not_exist, dummy.name),
                context,
                new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        switchShareUser(0, false);
                    }
                },
                null, false);

    }

    /**
     * Set after the first type 2 result so adjustListHeight runs once.
     */
    private boolean headerInited;
    /**
     * Dialog shown by cancelConf or rejectConf and dismissed in handleTaskResult.
     */
    private Dialog progressDialog;
    /**
     * The conference chosen for deletion; read by the dialog handlers and by the type 7 and 8
     * results.
     */
    private Conference pendingConf;
    /**
     * Set when switchShareUser moves the pager, so the next onPageSelected also reloads the list.
     */
    private boolean pendingPageReload;
    /**
     * True once the user has scrolled the list; grid and calendar clicks reset it.
     */
    private boolean listScrolled;
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Menu index 0 is the delete item; the position is passed to getItem unchanged. Returning
        // false is passed back to the swipe list.
        switch (index) {
            case 0:
                Object item = confListAdapter.getItem(position);
                if (item instanceof Conference) {
                    Conference conf = (Conference) item;
                    deleteConf(conf);
                }
                break;
        }
        return false;
    }

    private void deleteConf(Conference conf) {
        if (null == conf) {
            return;
        }
        LogUtil.debug(tag, " deleteConfAtDB-> eventID:" + conf.eventId + ",startTime:" + conf.startTime + ",confName:" + conf.confName);

        pendingConf = conf;
        // The host cancels the conference; other people decline it, and recurrent conferences get
        // their own confirmation text. Both decline paths use pendingConf, which is set just
        // above.
        if (conf.isHoster(getShareUserId())) { // 主持人删除
            textConfDialog();
        } else {
            if (conf.isRecurrent) {
                DialogHelper.showShortCustomAlertMessage(null, getString(R.string.msg_recurrent_conf_reject_confirm), context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rejectConf(pendingConf);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true);
            }
            else {
                DialogHelper.showShortCustomAlertMessage(null, getString(R.string.msg_conf_reject_confirm), context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rejectConf(pendingConf);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true);
            }
        }
    }

    private void textConfDialog() {
        // A standalone conference gets a single confirm that cancels with option 0. A recurrent
        // conference, or an occurrence with a parent, gets a menu where "this" maps to option 1,
        // "all" maps to option 0, and the last entry does nothing.
        if (!pendingConf.isRecurrent && pendingConf.parentEventId <= 0) {// 非重复会议
            DialogHelper.showShortCustomAlertMessage(null, this.getString(R.string.conf_cancel_common_msg), this,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelConf(pendingConf, 0);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, true);
            return;
        } else // 重复会议
        {
            List<Integer> choices = new ArrayList<Integer>();
            choices.add(R.string.conf_period_cancel_this);
            choices.add(R.string.conf_period_cancel_all);
            choices.add(R.string.msg_cancel_menu_title);
            DialogHelper.showMsgMenu(this.getString(R.string.conf_period_cancel_title), choices, this, new ChatDialogListener() {
                @Override
                public void onDialogButtonClick(Dialog dialog, int which) {
                    switch (which) {
                        case R.string.conf_period_cancel_this:
                            cancelConf(pendingConf, 1);
                            break;
                        case R.string.conf_period_cancel_all:
                            cancelConf(pendingConf, 0);
                            break;
                        default:
                            break;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, true);
        }
    }

    private void cancelConf(Conference conf, int cancelOption) {
        if (conf == null) {
            return;
        }

        // The dialog is kept in a field so the task result can close it; type 7 carries the
        // conference and option.
        progressDialog =
                DialogHelper.showProgressMessage(context.getString(R.string.conf_canceling_msg), context, null);
        executeTask(7, conf, cancelOption);
    }

    private void rejectConf(Conference conf) {
        if (conf == null) {
            return;
        }
        // Same pattern as cancelConf, using type 8 and the rejecting message.
        progressDialog =
                DialogHelper.showProgressMessage(context.getString(R.string.conf_rejecting_msg), context, null);
        executeTask(8, conf);
    }

    /**
     * Static, so the 10-second reload throttle in onResume holds across instances of the activity.
     */
    private static long lastReloadTime;

    @Override
    protected void onResume(){
        super.onResume();
        // For example, resuming 15 seconds after the last reload while disconnected clears the
        // update flag and reloads the marks and then the list. Resuming after 5 seconds skips the
        // reload.
        long currTime = System.currentTimeMillis();
        // 2: ucas channel connected
        if (UcacClient.getChannelState() != 2 && currTime - lastReloadTime > 10 * 1000) {
            LogUtil.debug(tag, "ucas not connect, reload conference from server");
            ConferenceManager.getInstance().removeUpdateFlag(getShareUserId());
            long[] range = TimeUtil.getMonthRange(currentYear, currentMonth);
            rangeStartSec = range[0] / 1000;
            rangeEndSec = TimeUtil.addDays(range[1] / 1000, 1) - 1;
            executeTaskWithCallback(1, new FinishCallback<ReturnMessage>() {
                @Override public void onFinish(ReturnMessage result) {
                    executeTask(2, syncStartTime, 0l);
                }
            }, rangeStartSec, rangeEndSec);
            // Taken after launch, so the throttle counts from when this reload started.
            lastReloadTime = System.currentTimeMillis();
        }

        // If the day has changed since the calendar was set up, today is moved forward and both
        // the list and the month view redraw.
        if(calendarAdapter != null){
            Calendar calendar = calendarAdapter.getCurrentCalendar();
            long today = TimeUtil.todayMillis();
            if(!TimeUtil.isSameDay(calendar.getTimeInMillis(), today)){
                calendarAdapter.setToday(TimeUtil.todayMillis());
                if(confListAdapter != null){
                    confListAdapter.notifyDataSetChanged();
                }
                calendarAdapter.setMonth(currentMonth);
            }
        }
    }

    @Override public void onBackPressed() {
        // When embedded in a parent activity, the parent handles back.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void startSyncCalendar(long currSyncStartTime) {
        LogUtil.debug(tag, "startSyncCalendar-> start.currSyncStartTime=%d", currSyncStartTime);
        // Only the user's own calendar is synced; a shared calendar returns at once.
        if (shareUserId > 0) {
            LogUtil.debug(tag, "startSyncCalendar-> return.shareUserId=%d", shareUserId);
            return;
        }

        // Triggers closer together than 10 seconds by TimeUtil.currentTimeMillis are dropped.
        // lastSyncTriggerTime starts at 0, so the first trigger passes.
        long currSyncTriggerTime = TimeUtil.currentTimeMillis();
        long diff = currSyncTriggerTime - lastSyncTriggerTime;
        if (diff < 10 * 1000) {
            LogUtil.debug(tag, "startSyncCalendar-> less than 10s.cancel sync-task.currSyncTriggerTime=%d,preSyncTriggerTime=%d", currSyncTriggerTime, lastSyncTriggerTime);
            return;
        }

        // Records the trigger before launching, so any trigger within the next 10 seconds is
        // dropped. CalendarSyncTask uses plain execute rather than the shared pool used by
        // ConferenceTask.
        this.lastSyncTriggerTime = currSyncTriggerTime;
        this.syncStartTimeArg = currSyncStartTime;
        new CalendarSyncTask(currSyncStartTime, true).execute(CalendarSyncTask.TRIGGER_GNET_CONF_SYNC);
    }
}
