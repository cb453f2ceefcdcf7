/*
 * Lists the messages in one session that match a search keyword, loading them a page at a time as
 * the user scrolls to the bottom. The session and search settings arrive as Intent extras;
 * initData sets the title and summary line, wires the adapter and requests the first page.
 * loadMore runs an AsyncTask against the paged search API for that session and appends results,
 * while the scroll callbacks decide when to fetch again. The page counter and loading flag are
 * shared by the scroll callbacks and the task, and both change only on the UI thread.
 */
package com.sellelor.uc.activity.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.chat.ChatHistoryActivity;
import com.sellelor.uc.activity.contact.ContacterInfoTask;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MutiSearchMsgActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {

    private final String   tag             = "MutiSearchMsgActivity";
    private TextView       titleView;
    private ListView       listView;
    private SessionInfo    sessionInfo;
    private SearchResultAdapter adapter;
    private SearchFrom          searchFrom;
    private TextView            contentView;

    /**
     * Number of the last page requested; it starts at 0, so the first loadMore asks for page 1.
     */
    private int                 page;
    /**
     * True while a search request is running; onScrollStateChanged starts no new load until it is
     * cleared.
     */
    private boolean             loading;
    protected boolean           scrolledToEnd;
    protected View              loadingFooter;
    private ImageView           backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_muti_msg);
        
        initViews();

        initData();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.common_chat_title_tv);
        contentView = (TextView) findViewById(R.id.content);
        listView = (ListView) findViewById(R.id.list_view);

        // Hidden except while a page request runs; as a list footer it also counts toward
        // totalItemCount in onScroll.
        loadingFooter = getLayoutInflater().inflate(R.layout.common_loading_progress, null, false);
        loadingFooter.setVisibility(View.GONE);

        listView.addFooterView(loadingFooter);
        listView.setOnScrollListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        sessionInfo = (SessionInfo) intent.getSerializableExtra("extra_message");
        searchFrom = (SearchFrom) intent.getSerializableExtra("extra_search_from");

        // Without both extras the screen stays empty: no adapter is set and no page is requested.
        if (null == sessionInfo || null == searchFrom) {
            LogUtil.d(tag, "info or searchFrom is null");
            return;
        }

        searchFrom.setMultiSelect(true); // 多会话搜索

        if (!TextUtils.isEmpty(sessionInfo.sessionTitle)) {
            titleView.setText(sessionInfo.sessionTitle);
        } else if (sessionInfo.lastMsg != null && sessionInfo.lastMsg.isSingleChat()) {
            // With no stored title for a single chat, the contact is looked up on the shared pool
            // and its name fills the title when it arrives.
            new ContacterInfoTask<>(null, sessionInfo.lastMsg.getSessionIdInt(), new ResultCallback<Contacter>() {
                @Override
                public void onResult(Contacter result, Object obj) {
                    titleView.setText(result.name);
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }

        int count = sessionInfo.atCount; // 相关性消息条数
        contentView.setText(String.format(getString(R.string.msg_muti_search), count, searchFrom.getKeyword()));

        adapter = new SearchResultAdapter(this, searchFrom);
        adapter.setKeyword(searchFrom.getKeyword());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the item count belong to the loading footer, so taps on it
                // are ignored.
                if (position >= adapter.getItems().size()) {
                    return;
                }
                SessionInfo sessionInfo = (SessionInfo) adapter.getItems().get(position);
                sessionInfo.sessionTitle = MutiSearchMsgActivity.this.sessionInfo.sessionTitle;

                // The tapped item was given the searched session's title above; its chat type
                // picks the origin flag, 0 for a single chat and 1 otherwise.
                int from = sessionInfo.lastMsg.isSingleChat() ? 0 : 1;
                ChatHistoryActivity.startSelf(MutiSearchMsgActivity.this, sessionInfo, from, searchFrom.getKeyword());
            }
        });

        loadMore();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        }
    }

    private void loadMore() {
        // Returning here happens before page is raised, so no page number is used up.
        if (sessionInfo.lastMsg == null) {
            loading = false;

            LogUtil.d(tag, "queryData-> info.lastMag is null");
            return;
        }
        
        // Maps the session kind to the search message type: single chat 1, group chat 2,
        // isChatBbsMsg 3, isConfBbsMsg 0, and -1 when none match.
        int msgType = -1;
        if (sessionInfo.lastMsg.isSingleChat()) {
            msgType = 1;
        } else if (sessionInfo.lastMsg.isGroupChat()) {
            msgType = 2;
        } else if (sessionInfo.lastMsg.isChatBbsMsg()) {
            msgType = 3;
        } else if (sessionInfo.lastMsg.isConfBbsMsg()) {
            msgType = 0;
        }
        final int searchMsgType = msgType;

        // Raised before the request so searchInBackground reads the new value; after two loaded
        // pages it sends page 3.
        page++;
        loading = true;
        new AsyncTask<Void, Void, ReturnMessage>(){

            @Override
            protected ReturnMessage doInBackground(Void... params) {
                return searchInBackground(params);
            }

            protected ReturnMessage searchInBackground(Void... params) {
                ReturnMessage ret = ServerApi.getInstance().searchPaged(searchFrom.getKeyword(),
                        new SearchScope(SearchScopeType.SEARCH_SCOPE_SPECIFIED_MESSAGE), page,
                        searchFrom.getDisplayCount(), sessionInfo.lastMsg.getChatSessionId(), searchMsgType);
                return ret;
            }

            @Override
            protected void onPostExecute(final ReturnMessage result) {
                handleSearchResult(result);
            }

            protected void handleSearchResult(final ReturnMessage result) {
                loadingFooter.setVisibility(View.GONE);
                loading = false;
                // A failed request steps page back, so the next scroll to the end asks for the
                // same page again.
                if (!result.isSuccess()) {
                    page--;
                    DialogHelper.showToast(getString(R.string.common_loading_failure_msg), false);
                    return;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) result.body;

                List<Object> chatMsg = new ArrayList<Object>();
                // A null body returns without stepping page back, so the next load asks for the
                // page after this one.
                if (map == null) {
                    LogUtil.d(tag, "queryData-> resultMap is null");
                    return;
                }

                // Only the "return_p2p_group_msg" entry of the result map is read, and its items
                // are appended as they are.
                if (map.containsKey("return_p2p_group_msg")) {
                    @SuppressWarnings("unchecked")
                    Collection<Object> msgs = (Collection<Object>) map.get("return_p2p_group_msg");
                    chatMsg.addAll(msgs);
                }

                // An empty page means nothing more matched; page is stepped back so a later scroll
                // asks for the same number again.
                if (!chatMsg.isEmpty()) {
                    adapter.appendItems(chatMsg);
                } else {
                    // 数据已经加载完
                    DialogHelper.showToast(getString(R.string.common_load_empty_msg), false);
                    page--;
                }
            }

            @Override
            protected void onPreExecute() {
                loadingFooter.setVisibility(View.VISIBLE);
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when scrolling stops at the bottom with no request running, so one
        // fling cannot queue several pages.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (!loading) {
                if (scrolledToEnd) {
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With first row 10 and 5 rows visible, a total of 15 means the footer is on screen and
        // gives true, while 16 gives false.
        scrolledToEnd = firstVisibleItem + visibleItemCount == totalItemCount;
    }
}
