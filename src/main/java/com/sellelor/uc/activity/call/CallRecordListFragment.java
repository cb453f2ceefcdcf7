/*
 * Shows the user's call history in a pull-to-refresh list with a tap-only search bar as the list
 * header, swipe-to-delete rows and a detail button per row. Every data access goes through
 * loadData, which runs a new RecordLoadTask on the shared thread pool. The task picks its work
 * from a LoadTaskType code in doInBackground and applies the result to the adapter on the main
 * thread in handleResult. A local broadcast receiver keeps the list in step with call events sent
 * from elsewhere, and it stays registered from onCreateView until onDestroy. The visibility of
 * hiddenBar also acts as a flag that blocks row taps while the search screen is opening.
 */
package com.sellelor.uc.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.search.SearchFromPhoneCall;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeleteSwipeMenuCreator;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallRecordManager;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneBookManager;

import java.util.List;

public class CallRecordListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
    PullToRefreshBase.OnRefreshListener2<ListView>, SwipeMenuListView.OnMenuItemClickListener, CallRecordAdapter.OnDetailClickListener {

    private static final String TAG = "PhoneCallRecordFragment";

    /** 数据加载任务类型 */
    private interface LoadTaskType {
        int FIRST_LOAD = 0;
        int REFRESH = 1;
        int LOAD_MORE = 2;
        int DIAL_ITEM = 3;
        int DELETE_ITEM = 4;
    }

    /**
     * Set from getActivity() in onCreate and used for inflating, toasts and intents; it stays null
     * until onCreate runs.
     */
    private Context context;

    private PullToRefreshListView pullToRefreshList;
    private SwipeMenuListView recordListView;
    private CallRecordAdapter recordAdapter;

    /**
     * Search bar inflated on its own and added as a list header, so ListView positions are offset
     * by the header count in onItemClick.
     */
    private ViewGroup headerView;
    private EditText searchEdit;
    /**
     * Set to GONE while the search screen is opening and back to VISIBLE in onResume; onItemClick
     * reads it to ignore row taps in between.
     */
    private View hiddenBar;

    /**
     * Kept in a field so that a repeated registerReceivers call and onDestroy can unregister the
     * same instance.
     */
    private BroadcastReceiver callRecordReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.debug(TAG, "onCreate->");
        context = getActivity();
        // Runs once per fragment instance, before any view or load task is created.
        PhoneBookManager.getInstance().syncContactersIfNeeded();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The steps below must keep this order: listeners and the adapter use the views found by
        // initViews, and the first load started in initAdapter needs the adapter already attached
        // so its result has somewhere to go.
        View contentView = inflater.inflate(R.layout.call_record_list, container, false);

        // 初始化视图
        initViews(contentView);

        // 绑定视图事件
        bindListeners();

        // 初始化适配器
        initAdapter();

        // 注册广播接收者
        registerReceivers();

        return contentView;
    }

    private void initViews(View contentView) {
        pullToRefreshList = (PullToRefreshListView) contentView.findViewById(R.id.phone_record_listview);
        // The refreshable view is the SwipeMenuListView inside the pull-to-refresh wrapper; the
        // header, item clicks and swipe menus go on it, while refresh callbacks go on the wrapper.
        recordListView = (SwipeMenuListView) pullToRefreshList.getRefreshableView();

        headerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.common_search_bar, null);
        hiddenBar = headerView.findViewById(R.id.hidden_bar);
        searchEdit = (EditText) headerView.findViewById(R.id.common_search_btn);
        // TYPE_NULL stops the soft keyboard from opening, so the field only works as a tap target
        // that opens the search screen in onClick.
        searchEdit.setInputType(InputType.TYPE_NULL);

        recordListView.addHeaderView(headerView);
    }

    private void bindListeners() {
        headerView.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        recordListView.setOnItemClickListener(this);

        pullToRefreshList.setOnRefreshListener(this);

        // Every row gets the delete swipe menu, whose item index 0 is handled as delete in
        // onMenuItemClick.
        recordListView.setMenuCreator(new DeleteSwipeMenuCreator(context));
        recordListView.setOnMenuItemClickListener(this);

    }

    private void initAdapter() {
        recordAdapter = new CallRecordAdapter(context, this);
        recordListView.setAdapter(recordAdapter);

        // Starts the first background load; its result replaces the adapter's records, or on
        // failure either broadcasts the no-records action or shows an error.
        loadData(LoadTaskType.FIRST_LOAD);
    }

    private void registerReceivers() {
        // onCreateView can run again for the same fragment when its view is rebuilt, so any
        // earlier receiver is unregistered before a new one replaces it.
        if (callRecordReceiver != null) {
            BroadcastHelper.unregisterLocalReceiver(callRecordReceiver);
        }
        // 初始化广播接收者
        callRecordReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.debug(TAG, "registerReceiver->action = %s", intent.getAction());

                // Action strings are compared ignoring case; the record from extra_data is put at
                // index 0 without any reload.
                if ("com.sellelor.uc.action.newCallRecord".equalsIgnoreCase(intent.getAction())) { // 新的通话记录
                    // 直接将通话记录添加到列表头部
                    CallRecord callRecord = (CallRecord) intent.getSerializableExtra("extra_data");
                    recordAdapter.insertRecord(callRecord, 0);
                } else if ("com.sellelor.uc.action.updateCallRecord".equalsIgnoreCase(intent.getAction())) {
                    // An update starts a full REFRESH load rather than patching a single row.
                    loadData(LoadTaskType.REFRESH);
                } else if ("com.sellelor.uc.action.dateChanged".equalsIgnoreCase(intent.getAction())) {
                    // Only redraws the existing rows with no reload, so they are rendered again
                    // after the date changes.
                    recordAdapter.notifyDataSetChanged();
                } else {
                    // Intents with the pbxStateRefresh action, which is registered below, end up
                    // here and are only logged.
                    LogUtil.debug(TAG, "registerReceiver->unknown action: %s", intent.getAction());
                }
            }

        };

        BroadcastHelper.registerCustomActionReceiver(callRecordReceiver, "com.sellelor.uc.action.newCallRecord");
        BroadcastHelper.registerCustomActionReceiver(callRecordReceiver, "com.sellelor.uc.action.pbxStateRefresh");
        BroadcastHelper.registerCustomActionReceiver(callRecordReceiver, "com.sellelor.uc.action.updateCallRecord");
        BroadcastHelper.registerCustomActionReceiver(callRecordReceiver, "com.sellelor.uc.action.dateChanged");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the bar again when the user comes back from search, which also re-enables row taps
        // in onItemClick.
        hiddenBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy");

        // Pairs with registerReceivers so the receiver no longer updates this fragment's adapter
        // after the fragment is destroyed.
        BroadcastHelper.unregisterLocalReceiver(callRecordReceiver);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The header and the search field both open search; the bar is hidden first so onItemClick
        // ignores taps until onResume shows it again.
        if (id == R.id.common_search_bar || id == R.id.common_search_btn) {
            hiddenBar.setVisibility(View.GONE);
            IntentUtil.openSearch(context, new SearchFromPhoneCall());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (hiddenBar.getVisibility() == View.GONE) {
            return;
        }

        // 计算列表点击位置
        int realClickPos = position - recordListView.getHeaderViewsCount();

        CallRecord clickItem = recordAdapter.getRecord(realClickPos);
        LogUtil.debug(TAG, "onItemClick->position = %d, realClickPos = %d, clickItem = %s",
            position, realClickPos, clickItem);

        // 联系人记录直接拨号，否则通过异步任务发起呼叫
        if (clickItem.isUserContact()) {
            CallManager.getInstance().callNumber(clickItem.phoneNumber);
        } else {
            // Records that are not user contacts go through ContacterCallTask on the common pool,
            // with the clicked record passed in.
            new ContacterCallTask(2, true, getActivity(), clickItem)
                .executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        LogUtil.debug(TAG, "onMenuItemClick->position: %d, index: %d",
            position, index);
        CallRecord deleteItem = recordAdapter.getRecord(position);
        // Only index 0 (delete) has an action; any other index is just logged.
        switch (index) {
            case 0:     // 删除
                deleteRecord(deleteItem);
                break;

            default:
                LogUtil.d(TAG, "onMenuItemClick->invalid index: %d", index);
                break;
        }
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        LogUtil.debug(TAG, "onPullDownToRefresh->");
        // Runs the same load as the first one, but handleResult also updates the last-updated
        // label and shows a success toast.
        loadData(LoadTaskType.REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        CallRecord lastRecord = recordAdapter.getLastRecord();
        // An empty list falls back to 0, so an empty adapter sends 0L as the range bound.
        long lastItemTimestamp = lastRecord != null ? lastRecord.timestamp : 0L;

        LogUtil.debug(TAG, "onPullUpToRefresh->lastItemTimestamp = %d", lastItemTimestamp);
        // The long autoboxes to Long here, which is the type the LOAD_MORE branch checks with
        // instanceof.
        loadData(LoadTaskType.LOAD_MORE, lastItemTimestamp);
    }

    @Override
    public void onDetailClick(View view, int position) {
        LogUtil.debug(TAG, "onDetailClick->position = %d", position);

        // A null record is logged and ignored instead of opening the detail screen.
        CallRecord clickItem = recordAdapter.getRecord(position);
        if (clickItem == null) {
            LogUtil.e(TAG, "onDetailClick->invalid item null at pos: %d", position);
            return;
        }

        Intent intent = new Intent(context, PhoneCallUserRecordActivity.class);
        // The whole CallRecord is passed under extra_data, the same key the new-record broadcast
        // uses.
        intent.putExtra("extra_data", clickItem);
        startActivity(intent);
    }

    private void deleteRecord(CallRecord record) {
        // The row disappears before the database delete runs, and the DELETE_ITEM result is not
        // acted on, so the row stays gone until the next reload whatever the outcome.
        recordAdapter.removeRecord(record);
        loadData(LoadTaskType.DELETE_ITEM, record);
    }

    private void loadData(int taskType, Object... params) {
        // Each call creates a new task, because an AsyncTask instance can run only once; params go
        // straight to doInBackground.
        new RecordLoadTask(taskType).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, params);
    }

    /**
     * Background loader whose work is fixed by taskType: doInBackground runs loadInBackground off
     * the main thread, and onPostExecute hands the result to handleResult on the main thread.
     */
    private class RecordLoadTask extends AsyncTask<Object, Object, ReturnMessage> {

        private int taskType;

        private RecordLoadTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return loadInBackground(params);
        }

        protected ReturnMessage loadInBackground(Object... params) {
            ReturnMessage resultMessage = null;
            switch (taskType) {
                case LoadTaskType.FIRST_LOAD:
                case LoadTaskType.REFRESH:
                    // First load and refresh both make this call with all range arguments zero,
                    // and the adapter's records are replaced with whatever comes back.
                    resultMessage = CallRecordManager.getInstance().loadRecordsByRange(0L, 0L, 0, 0);
                    break;

                case LoadTaskType.LOAD_MORE:
                    // params[0] must be a Long; anything else, or no params at all, yields a
                    // ReturnMessage with code 101 and no query.
                    if (params != null && params.length > 0 && params[0] instanceof Long) {
                        long lastItemTimestamp = (long) params[0];
                        // The last row's timestamp is the range bound; the other two arguments are
                        // fixed at 1 and 15.
                        resultMessage = CallRecordManager.getInstance().loadRecordsByRange(0L,
                            lastItemTimestamp, 1, 15);

                    } else {
                        resultMessage = new ReturnMessage(101);
                    }
                    break;

                case LoadTaskType.DIAL_ITEM:
                    // Expects params[0] to be an Integer user id.
                    Integer userId = (int) params[0];
                    resultMessage = ContacterCache.getInstance().getContacterInfo(userId);
                    break;

                case LoadTaskType.DELETE_ITEM:
                    // A null record gives code 101 without a DAO call; otherwise the delete uses
                    // the record's userId and contactType rather than the record itself.
                    CallRecord deleteItem = (CallRecord) params[0];
                    if (deleteItem == null) {
                        LogUtil.d(TAG, "deleteRecordItem->invalid deleteItem null");
                        resultMessage = new ReturnMessage(101);

                    } else {
                        resultMessage = AppFactory.getCallRecordDAO().deleteRecords(deleteItem.userId, deleteItem.contactType);
                    }
                    break;

                default:
                    LogUtil.debug(TAG, "dataload->unknown taskType: %d", taskType);
                    // An unknown task type returns code -1 without touching any data.
                    resultMessage = new ReturnMessage(-1);
                    break;
            }

            return resultMessage;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);

            super.onPostExecute(result);
        }

        /**
         * Runs on the main thread; body is cast to the type each task type's loader returns, so
         * these cases must match the branches in loadInBackground.
         */
        protected void handleResult(ReturnMessage result) {
            switch (taskType) {
                case LoadTaskType.FIRST_LOAD:
                    if (result.isSuccess()) {
                        recordAdapter.setRecords((List<CallRecord>) result.body);

                    } else {
                        // Error code 158 sends the call.record.none local broadcast instead of an
                        // error dialog; only FIRST_LOAD does this, while REFRESH shows the error
                        // for every code.
                        if (result.errorCode == 158) {
                            BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.call.record.none"));
                        } else {
                            ErrorHandler.showNetworkError(context, result.errorCode, null);
                        }
                    }
                    break;

                case LoadTaskType.REFRESH:
                    if (result.isSuccess()) {
                        recordAdapter.setRecords((List<CallRecord>) result.body);

                        // onRefreshComplete is called directly here, so the hideRefreshing call at
                        // the end sees isRefreshing as false and does nothing.
                        String label = getString(R.string.pulltorefresh_last_update_time, TimeUtil.formatCurrentTime());
                        pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        pullToRefreshList.onRefreshComplete();
                        DialogHelper.showToastWithContext(getString(R.string.pull_to_refresh_success),
                            context, false);
                    } else {
                        ErrorHandler.showNetworkError(context, result.errorCode, null);
                    }
                    break;

                case LoadTaskType.LOAD_MORE:
                    if (result.isSuccess()) {
                        // Appends to the existing rows, so the list grows by the page returned.
                        recordAdapter.addAll((List<CallRecord>) result.body);
                    } else {
                        ErrorHandler.showNetworkError(context, result.errorCode, null);
                    }
                    break;

                case LoadTaskType.DIAL_ITEM:
                    if (result.isSuccess()) {
                        // A NullPointerException while building or showing UserCallMenu is caught
                        // and reported with the empty-number toast.
                        try {
                            new UserCallMenu(getActivity(), (Contacter) result.body).show();
                        } catch (NullPointerException e) {
                            LogUtil.e(TAG, "onDialClick->exception %s", e.getMessage());
                            DialogHelper.showToast(context.getString(R.string.phone_call_number_empty), false);
                        }
                    } else {
                        DialogHelper.showToast(context.getString(R.string.phone_call_menu_user_null), true);
                    }
                    break;

                case LoadTaskType.DELETE_ITEM:
                    // 不需要做任何处理了
                    break;

                default:
                    break;
            }

            // Runs for every task type and outcome, so a pull gesture's spinner always stops, even
            // after a failed load.
            hideRefreshing();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so the spinner is stopped here too.
            hideRefreshing();

            super.onCancelled();
        }

        private void hideRefreshing() {
            // This guard makes a second call after onRefreshComplete harmless.
            if (pullToRefreshList.isRefreshing()) {
                pullToRefreshList.onRefreshComplete();
            }
        }
    }
}
