/*
 * Searches manifests by keyword as the user types and shows the results in a paged list. Each new
 * text clears the list and requests page 1 with 20 items, storing the returned call id.
 * onManifestList accepts only the response with the latest id, appends its items and advances the
 * page. When scrolling stops at the bottom while more items are expected, the next page is loaded
 * and the footer serves as a loading row. Tapping a row opens a task list screen for that
 * manifest. The switch button offers a dialog leading to global search.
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
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskConfListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.view.GlobalSearchBar;
import com.sellelor.tasksdk.ui.view.SearchSwitchOptionDialog;

import java.util.List;

public class MfSearchActivity extends BaseActivity implements CategoryCallbacks.CategoryDataCallback,
        GlobalSearchBar.OnSwitchListener, GlobalSearchBar.onDismissListener, GlobalSearchBar.onTextChangedListener {
    private Context context;
    private GlobalSearchBar searchBar;
    private ListView listView;
    private ManifestListAdapter manifestAdapter;
    /**
     * The last searched keyword. It starts empty, so an empty first text change is ignored by
     * search.
     */
    private String keyword = "";
    /**
     * The next page to request. A new search resets it to 1, and it is incremented after each
     * non-empty page.
     */
    private int pageIndex;
    private boolean atBottom;
    /**
     * This becomes true only when a non-empty page arrives, and is cleared before each next-page
     * request.
     */
    private boolean hasMore;
    private View footerView;

    /**
     * Only the response whose call id equals this value is used; responses to earlier keywords or
     * pages are dropped.
     */
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ts_search_mf);

        initListView(context);
        initSearchBar();
        registerCallbacks();
    }

    private void initListView(Context context) {
        listView = (ListView) findViewById(R.id.ts_common_list_view);
        footerView = View.inflate(context, R.layout.ts_list_bottom_loading, null);
        // The footer is not selectable and stays hidden until another page is expected.
        listView.addFooterView(footerView, null, false);
        footerView.setVisibility(View.GONE);

        manifestAdapter = new ManifestListAdapter(context);
        listView.setAdapter(manifestAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer appears once the last row is visible and more items are expected. The
                // load itself waits until scrolling stops.
                if (atBottom && hasMore) {
                    footerView.setVisibility(View.VISIBLE);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // This is cleared before the request so later idle events cannot send a
                        // duplicate. onManifestList sets it again when a non-empty page arrives.
                        hasMore = false;
                        if (!TextUtils.isEmpty(keyword)) {
                            loadNextPage();
                        } else {
                            footerView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The hidden footer counts as a row. For example, 10 as the first visible row plus
                // 8 visible rows equals 18 total rows, so the list is at the bottom.
                atBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted first; footer positions fall past the data and get
                // null.
                int index = position - listView.getHeaderViewsCount();
                Manifest item = manifestAdapter.getManifest(index);
                if (item != null) {
                    openManifest(item);
                }
            }
        });
    }

    private void initSearchBar() {
        searchBar = (GlobalSearchBar) findViewById(R.id.search_bar);
        searchBar.setSearchMode(false);
        searchBar.setSearchTip(getString(R.string.ts_main_action_search_mf_hint));
        searchBar.setBackIconVisible(false);
        ViewHelper.showSoftInput(context, searchBar.getEditText());
        searchBar.setOnDismissListener(this);
        searchBar.setOnTextChangedListener(this);
        searchBar.setOnSwitchListener(this);
    }

    protected void registerCallbacks() {
        // Registers for SDK callbacks so that manifest results reach onManifestList; onDestroy
        // removes them again.
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    protected void unregisterCallbacks() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    protected void onDestroy() {
        unregisterCallbacks();
        super.onDestroy();
    }

    @Override
    public void onCategoryTaskList(int callId, ReturnData<List<Task>> result) {

    }

    @Override
    public void onManifestList(int callId, ReturnData<List<Manifest>> result) {
        AppLog.info(simpleName, "callId = %d, result = %s", callId, result);
        // Late responses, or responses arriving after the keyword was cleared, are dropped so they
        // never mix into the current list.
        if (callId != requestId || TextUtils.isEmpty(keyword)) {
            return;
        }

        if (result.isOk()) {
            manifestAdapter.addManifests(result.getFirstData());

            // Any non-empty page allows another load, even one shorter than 20 items; paging stops
            // only when an empty page arrives. For example, after page 1 returns items, pageIndex
            // becomes 2 and the next stop at the bottom requests page 2.
            if (result.getFirstData() != null && !result.getFirstData().isEmpty()) {
                pageIndex++;
                hasMore = true;
            } else {
                hasMore = false;
            }
            footerView.setVisibility(View.GONE);
        } else if (result.getCode() == 604) {
            hasMore = false;
            footerView.setVisibility(View.GONE);
        } else {
            AppLog.warn(simpleName, "failed callId = %d, result = %s", callId, result);
            hasMore = false;
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMemberList(int callId, ReturnData<List<Member>> result) {

    }

    @Override
    public void onSwitchListener(boolean isSearchInTask) {
        // The first handler opens global search and finishes this screen; the second leaves this
        // screen as it is.
        SearchSwitchOptionDialog dialog = new SearchSwitchOptionDialog(context,
                0, isSearchInTask, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GlobalSearchActivity.class);
                startActivity(intent);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    @Override
    public void onDismissListener() {
        onBackPressed();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        search(s.toString());
    }

    private void search(String keyword) {
        // A repeated event with unchanged text does not restart the search or clear the results.
        if (keyword.equals(this.keyword)) {
            return;
        }

        if (manifestAdapter != null) {
            manifestAdapter.clear();
        }

        pageIndex = 1;
        this.keyword = keyword;
        if (!TextUtils.isEmpty(this.keyword)) {
            requestId = TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterRange(this.keyword, pageIndex, 20);
        } else {
            // Empty text only empties the list and hides the footer; no request is sent.
            manifestAdapter.clear();
            footerView.setVisibility(View.GONE);
        }
    }

    private void loadNextPage() {
        // The page index here is the value advanced by the last non-empty response.
        requestId = TaskSdkManager.getInstance().getSmartFilterDao().updateSmartFilterRange(this.keyword, pageIndex, 20);
    }

    private void openManifest(Manifest manifest) {
        Intent intent;
        // type 3 is a conference manifest
        if (manifest.mfType == 3) {
            intent = new Intent(this, TaskConfListActivity.class);
        } else {
            intent = new Intent(this, TaskListActivity.class);
        }
        intent.putExtra("extra_manifest", manifest);
        startActivity(intent);
    }
}
