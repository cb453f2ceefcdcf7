/*
 * Shows the user's group discussions in a pull-to-refresh list with swipe-to-delete rows, a search
 * header, an alphabet sidebar and empty-state views. On creation a LoadDiscussionTask of type 3
 * reads the stored list from the DiscussionManager singleton and shows it early through
 * publishProgress. If no sync has been done, it then syncs from the server and replaces the rows.
 * Pulling down runs a type 4 task that syncs and reloads. Both task types share the manager's sync
 * state, so only one sync runs at a time, and broadcast receivers push group and contact changes
 * into the adapter until onDestroy unregisters them and nulls the adapter.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.task.SessionUpdateTask;
import com.sellelor.uc.activity.search.SearchFromDiscussion;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartChat;
import com.sellelor.uc.adapter.DiscussionAdapter2;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeleteSwipeMenuCreator;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Description:多人聊天(群组)
 */
public class DiscussionListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    final static String TAG = "DiscussionListActivity";
    /**
     * Set to this in onCreate before initViews, because the inflaters and listeners there use it;
     * the task callbacks test it for null before touching views.
     */
    Context context;
    private PullToRefreshListView refreshListView;
    private SwipeMenuListView listView;
    /**
     * Set to null in onDestroy; the receivers, the delete callback and both task callbacks use
     * that null to tell that the screen is gone.
     */
    DiscussionAdapter2 adapter;
    TextView titleView;
    Button completeButton;
    ImageView backButton;
    EditText searchEditText;
    ImageView clearButton;
    LinearLayout searchBar;
    private RelativeLayout emptyView;
    private RelativeLayout searchEmptyView;
    /**
     * Holds the latest non-blank text from the search field, or null when the field is empty or
     * only whitespace.
     */
    String keyword;
    /**
     * Its visibility doubles as a flag: it is set GONE when the search screen is opened and
     * VISIBLE again in onResume, and onItemClick ignores taps while it is GONE.
     */
    private LinearLayout hiddenBar;
    GroupSideBar sideBar;
    TextView sideBarDialog;
    /**
     * One receiver instance serves both the group-update and the card-update registrations, so a
     * single unregister call in onDestroy removes both.
     */
    BroadcastReceiver receiver;
    /**
     * Its measured height sets the top offset of the sidebar, so the letters start below the
     * search bar.
     */
    private LinearLayout heightCalcView;
    private LinearLayout headerDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initEvents must follow
        // initViews because it uses listView, adapter and refreshListView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_discussion);
        this.context = this;
        this.initViews();
        this.initEvents();
    }

    /**
     * Overridden with an empty body, so whatever the base class does in this step does not run for
     * this screen.
     */
    @Override
    protected void setStatusBarBg(Activity activity) {
    }

    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.common_back_btn);
        titleView = (TextView) this.findViewById(R.id.common_title_tv);
        completeButton = (Button) this.findViewById(R.id.common_complete_btn);
        sideBar = (GroupSideBar) findViewById(R.id.common_sidebar);
        sideBarDialog = (TextView) findViewById(R.id.common_sidebar_dialog);
        titleView.setText(R.string.multi_chat);
        backButton.setVisibility(View.VISIBLE);
        completeButton.setText(R.string.common_create_group);
        completeButton.setVisibility(View.VISIBLE);

        this.refreshListView = (PullToRefreshListView) this.findViewById(R.id.addressbook_disscussion_list_view);
        this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView = (SwipeMenuListView) refreshListView.getRefreshableView();
        // Inflated with a null parent so the view can be added to the list as a header.
        headerDivider = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_header_divider, null);

        // Either installed as the list's empty view after a failed or empty first load, or removed
        // from the headers when a pull-down refresh starts.
        emptyView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.addressbook_discussion_none, null);
        // Added as a non-selectable third header when a keyword search fails, and removed again
        // when a search succeeds or the keyword is cleared.
        searchEmptyView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.addressbook_discussion_search_none, null);
        searchBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        heightCalcView = (LinearLayout) searchBar.findViewById(R.id.calculate_view_height);
        searchEditText = (EditText) searchBar.findViewById(R.id.common_search_btn);

        // Tapping the bar or its field opens a separate search screen rather than filtering in
        // place; hiding hiddenBar blocks list taps until onResume.
        View.OnClickListener searchClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.common_search_bar:
                    case R.id.common_search_btn:
                        LogUtil.v(TAG, "searchBar->onClick");
                        hiddenBar.setVisibility(View.GONE);
                        SearchFromDiscussion discussion = new SearchFromDiscussion();
                        IntentUtil.openSearch(context, discussion);
                        break;

                    default:
                        break;
                }
            }
        };

        searchBar.setOnClickListener(searchClickListener);
        searchEditText.setOnClickListener(searchClickListener);
        // TYPE_NULL keeps the soft keyboard from opening, so a tap on the field only reaches the
        // click listener.
        searchEditText.setInputType(InputType.TYPE_NULL);

        clearButton = (ImageView) searchBar.findViewById(R.id.common_search_clear_btn);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        addSearchListener();
        // The search bar and then the divider make two headers, so search() treats a header count
        // above 2 as a sign that searchEmptyView is already showing.
        listView.addHeaderView(searchBar);
        listView.addHeaderView(headerDivider);
        listView.setOnItemClickListener(DiscussionListActivity.this);
        // Headers are added before the adapter is set, which ListView requires on older Android
        // versions.
        adapter = new DiscussionAdapter2(this, R.layout.addressbook_discussion_items);
        listView.setAdapter(adapter);
        sideBar.setTextView(sideBarDialog);
        // Stays hidden until a load or search finds at least one discussion.
        sideBar.setVisibility(View.GONE);
        // Runs before every draw and re-applies the measured height; returning true lets each draw
        // go ahead.
        heightCalcView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sideBar.setTop(heightCalcView.getMeasuredHeight());
                return true;
            }
        });
        // A touched letter is mapped to the adapter's first row for that section, then shifted
        // past the headers. For example, if 'C' starts at row 5 and there are two headers, the
        // list selects 7. A result of -1 leaves the list where it is, and an empty string scrolls
        // to the top.
        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (s.length() > 0) {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    LogUtil.i(TAG, "view.count = %d ", listView.getHeaderViewsCount());
                    if (position != -1) {
                        listView.setSelection(position + listView.getHeaderViewsCount());
                    }
                } else {
                    listView.setSelection(0);
                }
            }
        });
    }

    private void registerReceivers() {

        this.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                // A group update must carry a Message extra; without one the broadcast is logged
                // and ignored, and with one the adapter applies it itself.
                if ("com.sellelor.uc.action.groupUpdate".equals(intent.getAction())) {
                    Message msg = (Message) intent.getSerializableExtra("extra_message");
                    if (msg == null) {
                        LogUtil.i(TAG, "onReceive->Invalid group update msg: %s", msg);
                        return;
                    }

                    adapter.updateFromMessage(msg);
                } else if ("com.sellelor.uc.action.cardUpdate".equals(intent.getAction())) {
                    // The id is parsed from the last segment of the data URI and is only used in
                    // the log line; a valid contacter just redraws every visible row.
                    int id = (int) ContentUris.parseId(intent.getData());
                    Contacter contacter = (Contacter) intent.getParcelableExtra("extra_contacter");
                    if (contacter == null) {
                        LogUtil.d(TAG, "onRecevie->invalid param contacter null: %d", id);
                        return;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // The two strings are the data URIs the receivers are registered for;
        // BroadcastHelper.unregisterLocalReceiver in onDestroy releases them.
        BroadcastHelper.registerGroupUpdateReceiver(context, receiver, "gnet://com.sellelor.uc/group/update");
        BroadcastHelper.registerCardUpdateReceiver(context, this.receiver, "gnet://com.sellelor.uc/contacter/");
    }

    private void initEvents() {
        // Receivers are registered before the first load starts, so updates that arrive during the
        // load still reach the adapter.
        registerReceivers();

        this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtil.v(TAG, "PullDownToRefresh is doing");
                listView.removeHeaderView(emptyView);
                // The "last updated" label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.pulltorefresh_last_update_time), label));
                if (adapter.getCount() == 0) {
                    sideBar.setVisibility(View.GONE);
                }

                // Clearing a non-empty field fires the text watcher, which restores the full list
                // before the refresh result replaces it.
                searchEditText.setText("");
                clearButton.setVisibility(View.GONE);

                // 4: refresh from server
                new LoadDiscussionTask(4).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        });
        // 3: first load
        new LoadDiscussionTask(3).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);

        // Each row gets the delete swipe menu; menu index 0 is the only action handled below.
        DeleteSwipeMenuCreator creator = new DeleteSwipeMenuCreator(context);

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        deleteDiscussion(position);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 群组删除
     */
    private void deleteDiscussion(int position) {
        // The swipe menu's position goes straight to getDiscussionAt; a null result means no
        // discussion there, and no dialog is shown.
        final Discussion discussion = adapter.getDiscussionAt(position);
        if (discussion == null) {
            LogUtil.d(TAG, "endOrQuitProjectTeam->discussion is null");
            return;
        }
        String title = context.getString(R.string.common_prompt_dialog_title);
        String msg = getString(R.string.chatoption_remove_addressbook_msg);
        String okLabel = null;
        String cancelLabel = null;
        DialogHelper.showCustomAlertMessage(title, msg, okLabel, cancelLabel, context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, a SessionUpdateTask for the group's id, with 0 as its second
                // argument, runs on the common pool. Its result is cast to ReturnMessage: on
                // failure a toast appears, and on success the row with that groupId is removed,
                // unless onDestroy has already nulled the adapter.
                new SessionUpdateTask(discussion.groupId, 0, new FinishCallback() {
                    @Override
                    public void onFinish(Object obj) {
                        handleResult((ReturnMessage) obj);
                    }

                    void handleResult(ReturnMessage rsp) {
                        if (!rsp.isSuccess()) {
                            DialogHelper.showToast(getString(R.string.common_operate_fail), false);
                        } else if (adapter != null) {
                            adapter.removeDiscussion(discussion.groupId);
                        }
                    }
                }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        }, new DialogInterface.OnClickListener() {
            // The cancel listener has no body; only the confirm button starts the update.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        }, false);
    }

    @Override
    protected void onResume() {
        // Restores the bar hidden by a search tap, which re-enables list item clicks when the user
        // returns from the search screen.
        hiddenBar.setVisibility(View.VISIBLE);
        super.onResume();
    }

    private void addSearchListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Three cases. Empty text hides the clear button and restores the full list.
                // Whitespace-only text such as "  " also restores the full list but keeps the
                // clear button visible. Any other text is searched exactly as typed, untrimmed.
                String key = String.valueOf(s);

                if (StringUtils.isEmpty(key)) {
                    clearButton.setVisibility(View.GONE);
                    search(null);
                    keyword = null;
                } else {
                    if (StringUtils.isBlank(key)) {
                        clearButton.setVisibility(View.VISIBLE);
                        search(null);
                        keyword = null;
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        search(key);
                        keyword = key;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Taps that arrive while the search screen is being opened are dropped.
        if (hiddenBar.getVisibility() == View.GONE) {
            return;
        }

        // The discussion is looked up by the row id the list reports; when nothing is found, no
        // chat is opened.
        Discussion discussion = adapter.getDiscussionAt((int) id);
        if (discussion != null) {
            ChatSessionHelper.startGroupChat(context, discussion, null);
        }
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_complete_btn:
                // Opens the contact picker to create a group; the picker receives a
                // SelectFromStartChat instance under the extra_select_from key.
                Intent intent = new Intent(context, SelectContacterActivity.class);
                SelectFromStartChat callBack = new SelectFromStartChat();
                intent.putExtra("extra_select_from", callBack);
                startActivity(intent);
                break;
            case R.id.common_search_clear_btn:
                // search(null) is also called directly, so the full list comes back even when the
                // field was already empty and the watcher does not report a change.
                searchEditText.setText("");
                clearButton.setVisibility(View.GONE);
                search(null);
                break;
        }
    }

    /**
     * An empty or null keyword restores every discussion from getAllDiscussions. Otherwise
     * queryDiscussionsByKeyDefault runs synchronously on the UI thread. On success its body, or
     * null, becomes the adapter data. On failure the rows are cleared and searchEmptyView is added
     * unless the header count above 2 shows it is already there, so repeated failed searches never
     * stack it twice.
     */
    private void search(String keyword) {
        ReturnMessage result;
        if (TextUtils.isEmpty(keyword)) {
            listView.removeHeaderView(searchEmptyView);
            // Visibility is decided from the adapter count after the full list is set back.
            adapter.setDiscussions(DiscussionManager.getInstance().getAllDiscussions());
            sideBar.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        } else {
            result = DiscussionManager.getInstance().queryDiscussionsByKeyDefault(keyword);
            if (result.isSuccess()) {
                listView.removeHeaderView(searchEmptyView);
                sideBar.setVisibility(View.VISIBLE);
                adapter.setDiscussions(result.body == null ? null : (List<Discussion>) result.body);
            } else {
                if (listView.getHeaderViewsCount() > 2) {
                    adapter.setDiscussions(null);
                } else {
                    listView.addHeaderView(searchEmptyView, null, false);
                    sideBar.setVisibility(View.GONE);
                    adapter.setDiscussions(null);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the adapter cleared and nulled. Tasks still running
        // then see a null adapter and skip their UI work.
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        BroadcastHelper.unregisterLocalReceiver(receiver);
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }

    private void completeRefresh() {
        // The refresh indicator is closed 100 ms later, posted on the refresh view, instead of
        // right away.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        }, 100);
    }

    class LoadDiscussionTask extends AsyncTask<Void, ReturnMessage, ReturnMessage> {

        /**
         * Only 3 and 4 are handled in doInBackground; any other value returns a fresh
         * ReturnMessage without loading anything.
         */
        int loadType;
        long startTime;

        Dialog progressDialog = null;

        public LoadDiscussionTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            // This default result is what the refresh returns when it is skipped because a sync is
            // already running.
            ReturnMessage res = new ReturnMessage();
            switch (loadType) {
                case 3:
                    startTime = System.currentTimeMillis();
                    res = loadDiscussions();
                    break;
                case 4:
                    // A refresh is skipped while another task is syncing. Otherwise it syncs and
                    // records 2 on success or 0 on failure, so a later first load can start its
                    // own sync again.
                    int state = DiscussionManager.getInstance().getSyncState();
                    // 1: syncing
                    if (state == 1) {
                        LogUtil.i(TAG, "Discussion is updating , so no neccessary to refresh ");
                    } else {
                        res = DiscussionManager.getInstance().syncDiscussionsFromServer();
                        if (res.isSuccess()) {
                            DiscussionManager.getInstance().setSyncState(2);
                        } else {
                            DiscussionManager.getInstance().setSyncState(0);
                        }
                    }
                    break;
            }
            return res;
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            super.onProgressUpdate(values);
            // Progress delivers the stored list before any server sync, so rows appear early; a
            // null body is added as an empty list, and nothing is done after the screen is
            // destroyed.
            if (context != null && adapter != null) {
                ReturnMessage res = values[0];
                if (res.isSuccess()) {
                    List<Discussion> discussions = (List<Discussion>) res.body;
                    adapter.addDiscussions(discussions == null ? new ArrayList<Discussion>(0) : discussions);
                }
            } else {
                LogUtil.e(TAG, "This Acitvity has been destroyed ~ ");
            }


        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);

            // The adapter is null after onDestroy, which is how a late result is recognised and
            // only logged.
            if (context != null && adapter != null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                switch (loadType) {
                    case 3:
                        // The final result replaces the rows added during progress. An empty or
                        // failed load installs emptyView as the list's empty view and hides the
                        // sidebar.
                        if (result.isSuccess()) {
                            List<Discussion> discussions = (List<Discussion>) result.body;
                            adapter.setDiscussions(discussions);
                            if (adapter.getCount() <= 0) {
                                listView.setEmptyView(emptyView);
                                sideBar.setVisibility(View.GONE);
                            } else {
                                sideBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            listView.setEmptyView(emptyView);
                            sideBar.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        completeRefresh();
                        // errorCode 0 shows a success toast and reloads the stored list from
                        // getMyDiscussions. Code 170 is passed to showProgressResultCode with the
                        // network-error text, and every other code gets the timeout text with -1.
                        switch (result.errorCode) {
                            case 0:
                                DialogHelper.showToastWithContext(getString(R.string.pull_to_refresh_success),
                                        context, false);
                                List<Discussion> discussions = (List<Discussion>) DiscussionManager.getInstance().getMyDiscussions().body;
                                adapter.setDiscussions(discussions);
                                if (adapter.getCount() > 0) {
                                    sideBar.setVisibility(View.VISIBLE);
                                } else {
                                    sideBar.setVisibility(View.GONE);
                                }
                                break;
                            case 170:
                                DialogHelper.showProgressResultCode(context,
                                        context.getString(R.string.common_network_error_msg),
                                        170,
                                        null);
                                break;
                            default:
                                DialogHelper.showProgressResultCode(context,
                                        context.getString(R.string.login_network_timeout_msg),
                                        -1,
                                        null);
                                break;
                        }
                        break;
                }
            } else {
                LogUtil.e(TAG, "This Acitvity has been destroyed ~ ");
            }
        }

        /**
         * DataLoad
         */
        public ReturnMessage loadDiscussions() {

            ReturnMessage res;

            // Traced from state 0: the stored list is read and published, then the state is read
            // again, since another task may have changed it. It is set to 1 before the server sync
            // so a concurrent refresh skips. Success re-reads the stored list and sets 2; failure
            // resets to 0 so the next load retries. If the re-read finds 1, the stored list is
            // returned without syncing.
            int state = DiscussionManager.getInstance().getSyncState();

            // 2: synced
            if (state == 2) {
                res = DiscussionManager.getInstance().getMyDiscussions();
            } else {
                res = DiscussionManager.getInstance().getMyDiscussions();
                if (res.isSuccess()) {
                    publishProgress(res);
                }

                // 0: not synced yet
                if (DiscussionManager.getInstance().getSyncState() == 0) {
                    DiscussionManager.getInstance().setSyncState(1);
                    LogUtil.i(TAG, "dataload->init->sync Discussion from server ...");

                    if (DiscussionManager.getInstance().syncDiscussionsFromServer().isSuccess()) {
                        res = DiscussionManager.getInstance().getMyDiscussions();
                        DiscussionManager.getInstance().setSyncState(2);
                    } else {
                        DiscussionManager.getInstance().setSyncState(0);
                    }
                }
            }
            return res;
        }
    }
}
