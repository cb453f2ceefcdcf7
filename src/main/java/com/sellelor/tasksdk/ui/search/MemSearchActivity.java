/*
 * Searches members by keyword and shows them in a paged list, opening TaskMemListActivity for a
 * tapped member. Each new keyword clears the list and requests page 1 with 20 items. Scrolling to
 * the bottom while idle requests the page held in currentPage. Results arrive asynchronously in
 * onMemberList, which keeps only the reply whose call id matches pendingCallId. The activity
 * registers itself as a TaskSdkManager callback listener in onCreate and unregisters in onDestroy.
 */
package com.sellelor.tasksdk.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.contact.TaskMemListActivity;
import com.sellelor.tasksdk.ui.view.GlobalSearchBar;

import java.util.List;

public class MemSearchActivity extends BaseActivity implements CategoryCallbacks.CategoryDataCallback {

    private Context context;

    private GlobalSearchBar searchBar;
    private ListView listView;
    private View footerView;

    private MemberListAdapter adapter;
    /**
     * Next page number to request. It is reset to 1 for each new keyword and advanced only when a
     * page returns at least one member.
     */
    private int currentPage;

    /**
     * True when the last visible row is the last row, with the footer counted.
     */
    private boolean atBottom;
    /**
     * False until a response has been handled. Until then scrolling cannot start a further page
     * load, which also prevents overlapping page requests.
     */
    private boolean loadDone;
    /**
     * Id returned by the last request. Replies for any other id, such as a page requested for an
     * earlier keyword, are ignored.
     */
    private int pendingCallId;

    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_search_task);
        AppLog.info(simpleName, "onCreate");

        context = this;

        initViews();
        initListView();
        registerListener();
    }

    private void initViews() {
        searchBar = (GlobalSearchBar) findViewById(R.id.search_bar);

        Bundle bundle = getIntent().getExtras();
        // Falls back to an empty keyword when the "extra_keyword" extra is absent.
        keyword = bundle.getString("extra_keyword", "");

        searchBar.setSearchText(keyword);
        searchBar.setSearchTip(getString(R.string.ts_common_search_members));
        searchBar.setBackIconVisible(true);
        ViewHelper.showSoftInput(context, searchBar.getEditText());

        searchBar.setOnDismissListener(new GlobalSearchBar.onDismissListener() {
            @Override
            public void onDismissListener() {
                MemSearchActivity.this.onBackPressed();
            }
        });

        searchBar.setOnTextChangedListener(new GlobalSearchBar.onTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence keyword, int start, int before, int count) {
                searchMembers(keyword);
            }
        });
    }

    private void searchMembers(CharSequence keyword) {
        currentPage = 1;
        adapter.clear();
        this.keyword = keyword.toString();
        adapter.setKeyword(this.keyword);
        // An empty keyword sends no request and hides the footer, leaving the list cleared.
        if (TextUtils.isEmpty(this.keyword)) {
            footerView.setVisibility(View.GONE);
        } else {
            searchBar.setIvClearVisible(true);
            pendingCallId = TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterOrder(keyword.toString(), currentPage, 20);
        }
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.ts_common_list_view);

        footerView = View.inflate(context, R.layout.ts_list_bottom_loading, null);
        // Passing false makes the footer unselectable, so taps on the loading row do not reach the
        // item click listener.
        listView.addFooterView(footerView, null, false);
        footerView.setVisibility(View.GONE);

        adapter = new MemberListAdapter(context);
        listView.setAdapter(adapter);
        // Runs only after the adapter and footer exist, since searchMembers uses both.
        searchMembers(keyword);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer is shown as soon as the list reaches the bottom. The next page is
                // requested only once scrolling stops, and loadDone is cleared first so further
                // scroll events do not request it again.
                if (atBottom && loadDone) {
                    footerView.setVisibility(View.VISIBLE);

                    if (scrollState == SCROLL_STATE_IDLE) {
                        loadDone = false;
                        if (!TextUtils.isEmpty(keyword)) {
                            pendingCallId = TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterOrder(keyword, currentPage, 20);
                        } else {
                            footerView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 10, 8 rows visible, total 18 (footer included),
                // giving 10 + 8 = 18, so atBottom is true.
                atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to an adapter index by removing the header rows.
                int realPosition = position - listView.getHeaderViewsCount();
                Member member = adapter.getMember(realPosition);
                if (member == null) {
                    AppLog.warn(simpleName, "not found member at realPosition: %d", realPosition);
                    return;
                }

                Intent intent = new Intent(context, TaskMemListActivity.class);
                intent.putExtra("extra_member", member);
                startActivity(intent);
            }
        });
    }

    private void registerListener() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListener() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    public void onMemberList(int callId, ReturnData<List<Member>> result) {
        AppLog.info(simpleName, "callId = %d, result = %s", callId, result);
        // Also drops replies that arrive after the keyword was cleared, so an emptied search stays
        // empty.
        if (callId != pendingCallId || TextUtils.isEmpty(keyword)) {
            return;
        }
        if (result.isOk()) {
            adapter.addMembers(result.getFirstData());
            // Example: page 1 returns 20 members, so currentPage becomes 2 and the next bottom
            // scroll requests page 2. An empty page leaves currentPage unchanged, so the same page
            // is requested again on the next scroll.
            if (result.getFirstData() != null && !result.getFirstData().isEmpty())
                currentPage++;
        } else {
            AppLog.info(simpleName, "failed callId = %d, result = %s", callId, result);
            ErrorHandler.showErrorToast(context, result.getCode());
        }

        // Runs on both success and failure, so a failed page can be retried by scrolling to the
        // bottom again.
        loadDone = true;
        footerView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        AppLog.info(simpleName, "onDestroy");

        unregisterListener();
        context = null;
        super.onDestroy();
    }

    @Override
    public void onCategoryTaskList(int callId, ReturnData<List<Task>> result) {

    }

    @Override
    public void onManifestList(int callId, ReturnData<List<Manifest>> result) {

    }
}
