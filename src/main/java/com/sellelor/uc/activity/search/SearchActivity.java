/*
 * Runs a contact and group search screen whose behaviour comes from a SearchFrom strategy passed
 * in the intent. Results appear either grouped in a SearchScopeAdapter, when the strategy shows
 * headers and no keyword was passed in, or as a flat list in a SearchResultAdapter. Each text
 * change goes through the TextWatcher to searchKeyword, which starts a SearchTask for local
 * strategies and only resets the adapters and footer for remote ones. The IME search action, a tap
 * on the footer bar and a keyword passed in the intent start a DialogSearchTask, which fetches one
 * page through searchPage and hands it to handleMapResult, handleListResult or handleSearchResult.
 * pageIndex is shared by all of these: searchKeyword resets it to 1 and each result handler moves
 * it past the page it received.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    LinearLayout searchBar = null;
    EditText keywordEdit = null;
    TextView cancelButton = null;
    ImageView clearButton = null;
    ListView resultList = null;
    SearchFooterBar footerBar = null;
    /**
     * Strategy read from the intent; it decides local or remote search, scope, page size, whether
     * results are grouped, and what a row click does.
     */
    SearchFrom searchFrom = null;
    SearchResultAdapter contactAdapter = null;
    SearchScopeAdapter groupAdapter = null;

    private RelativeLayout noSearchLayout;

    // 页码
    int pageIndex = 1;
    // 键值
    String keyword;
    Context context = null;
    // 是否已搜过
    boolean searched = false;

    // 是否来自关键字查找处理
    private boolean fromKeyword = false;

    /**
     * Items keyed by contacter or group id that SearchTask recorded from its last result;
     * removeDuplicate drops server items already present here.
     */
    private SparseArray<Contacter> dbContacters;
    private SparseArray<Discussion> dbDiscussions;

    // 最近一次的本地查找任务
    private SearchTask localSearchTask;

    // 关键字查找时显示的进度框
    private Dialog searchProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addressbook_contacter_search);

        // Portrait is requested on every platform level except Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The background tasks read this field to learn whether the activity still exists;
        // onDestroy sets it back to null.
        context = this;

        // Views must exist before initData fills the keyword field and picks an adapter.
        initViews();
        initData();
        // The TextWatcher is added after initData, so the setText in initData does not fire
        // afterTextChanged and does not reset the search that initData starts.
        bindListeners();
    }

    @Override
    protected void onDestroy()
    {
        // The adapter and both caches are released here; tasks still running see the null context
        // set below and drop their results.
        if (contactAdapter != null)
        {
            contactAdapter.release();
            contactAdapter = null;
        }
        if (dbContacters != null)
        {
            dbContacters.clear();
            dbContacters = null;
        }
        if (dbDiscussions != null)
        {
            dbDiscussions.clear();
            dbDiscussions = null;
        }
        // The progress dialog of a running DialogSearchTask is closed here, since that task will
        // skip its own dismiss once context is null.
        if (searchProgressDialog != null && searchProgressDialog.isShowing())
        {
            searchProgressDialog.dismiss();
        }
        searchProgressDialog = null;
        resultList = null;
        if (searchFrom != null)
        {
            searchFrom.setSelectOnly(true);
            searchFrom = null;
        }
        context = null;

        super.onDestroy();
    }

    private void bindListeners()
    {
        resultList.setOnItemClickListener(this);
        addKeywordWatcher();
    }

    private void initData()
    {
        dbContacters = new SparseArray<Contacter>();
        dbDiscussions = new SparseArray<Discussion>();

        // Both values come from the intent extras "extra_search_from" and "extra_keyword"; a
        // missing strategy ends the activity a few lines below.
        searchFrom = (SearchFrom) getIntent().getSerializableExtra("extra_search_from");
        keyword = getIntent().getStringExtra("extra_keyword");

        if (!TextUtils.isEmpty(keyword))
        {
            // With a keyword passed in, the field is prefilled, the cursor placed at its end and
            // the clear button shown, as if the user had typed it.
            fromKeyword = true;
            keywordEdit.setText(keyword);
            keywordEdit.setSelection(keyword.length());
            clearButton.setVisibility(View.VISIBLE);

            // This starts before the adapter is chosen below, and only with a searchFrom.
            // onPostExecute runs on the main thread only after onCreate returns, so the adapter
            // chosen below is in place when the result arrives.
            if (searchFrom != null)
            {
                new DialogSearchTask(context, pageIndex, false).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, keyword);
            }
        }

        // The early return matters because every later line uses searchFrom.
        if (searchFrom == null)
        {
            LogUtil.e("SearchActivity", "initData->unknown searchFrom, will exit");
            DialogHelper.showToastWithContext(getString(R.string.search_unknown_search_from_msg),
                    context,
                    false);
            finish();
            return;
        }
        searchFrom.onListViewAttached(resultList);

        // The grouped adapter is used only when the strategy shows headers and no keyword was
        // passed in; the later branches both use the flat adapter.
        if (searchFrom.showsHeaders() && !fromKeyword)
        {
            groupAdapter = new SearchScopeAdapter(context, searchFrom);
            resultList.setAdapter(groupAdapter);

            return;
        }

        // With a keyword passed in, the list also gets the list background colour straight away.
        if (fromKeyword)
        {
            contactAdapter = new SearchResultAdapter(context, searchFrom);
            resultList.setAdapter(contactAdapter);
            resultList.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
            return;
        }

        contactAdapter = new SearchResultAdapter(context, searchFrom);
        resultList.setAdapter(contactAdapter);
    }

    private void initViews()
    {
        resultList = (ListView) findViewById(R.id.addressbook_contacter_search_list_view);
        // The footer bar is built in code and only attached to the list when paging or a server
        // prompt is needed.
        footerBar = new SearchFooterBar(context);
        footerBar.setClickable(true);

        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        keywordEdit = (EditText) searchBar.findViewById(R.id.layer_search_et);
        clearButton = (ImageView) searchBar.findViewById(R.id.common_search_clear_btn);

        cancelButton = (TextView) searchBar.findViewById(R.id.layer_search_cancel);

        noSearchLayout = (RelativeLayout) findViewById(R.id.no_search_layout);
        // The empty-result layout stays hidden until showEmptyView is called.
        noSearchLayout.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        footerBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Phone-call strategies load the next page in multiSearch mode, which appends to
                // the grouped results; every other strategy pages the flat list.
                boolean multiSearch = (searchFrom instanceof SearchFromPhoneCall) ? true : false;
                loadSearch(multiSearch);
                // searched is cleared straight away, so until this page arrives the IME search
                // action can still start a request.
                searched = false;
            }
        });
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView tv, int id, KeyEvent event)
            {
                // Only the IME search action is handled; returning false lets the editor keep its
                // default handling.
                if (id == EditorInfo.IME_ACTION_SEARCH)
                {
                    if (!searched)
                    {
                        // 调用外部接口进行查找
                        if ((searchFrom instanceof SearchFromPhoneCall) && !fromKeyword)
                        {
                            ((SearchFromPhoneCall) searchFrom).openKeywordSearch(context);
                        }
                        else
                        {
                            loadSearch(false);
                        }
                    }
                }
                return false;
            }
        });

        // A touch lower than the search bar's height, made while the keyword is empty, closes the
        // screen; for example, with a 120 px bar and a touch at y = 300 on empty text, the IME is
        // hidden and the activity finishes.
        resultList.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                String key = getKeyword();
                int y = searchBar.getMeasuredHeight();

                if (((int) event.getY() > y) && TextUtils.isEmpty(key))
                {
                    hideInputMethodPanel();
                    onBackPressed();
                }
                // Returning false leaves the touch to the list, so scrolling and row clicks still
                // work.
                return false;
            }
        });
    }

    private void loadSearch(boolean multiSearch)
    {
        // The footer shows its loading bar and gets back its "load more" text before the request
        // starts; the result handlers switch it again later.
        footerBar.showLoadingBar();
        footerBar.setClickMoreText(context.getString(R.string.click_to_load_more));

        // Only leading and trailing spaces are trimmed here, so " a b " is sent as "a b", while
        // getKeyword would give "ab".
        String keyword = keywordEdit.getText().toString().trim();

        if (keyword.length() > 0)
        {
            // The current pageIndex is requested, so a tap on the footer after page 1 asks for
            // page 2.
            new DialogSearchTask(context, pageIndex, multiSearch).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, keyword);
        }
        else
        {
            DialogHelper.showToastWithContext(getString(R.string.search_keyword_not_empty),
                    context,
                    false);
        }
    }

    private String getKeyword()
    {
        // Every whitespace run is removed, not only at the ends: "ab c " becomes "abc".
        String text = keywordEdit.getText().toString();
        // 去除空格
        String regEx = "\\s*";
        return text.replaceAll(regEx, "");
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * 处理map结果的显示
     */
    @SuppressWarnings("unchecked")
    public void handleMapResult(ReturnMessage resultMessage, int pageIndex, boolean multiSearch)
    {
        // 如果关键字为空
        if (TextUtils.isEmpty(keywordEdit.getText().toString()))
        {
            clearButton.performClick();
            return;
        }

        // The body is a map with optional "total_count", "cur_page_count" and "return_contact"
        // entries; a missing count stays 0.
        Map<String, Object> resultMap = (Map<String, Object>) resultMessage.body;
        int totalCount = 0;
        if (resultMap.containsKey("total_count"))
            totalCount = (Integer) resultMap.get("total_count");

        int showCount = 0;
        if (resultMap.containsKey("cur_page_count"))
            showCount = (Integer) resultMap.get("cur_page_count");

        //去除自己
        if (resultMap.containsKey("return_contact"))
        {
            List<Contacter> contacters = (List<Contacter>) resultMap.get("return_contact");
            if (null != contacters)
            {
                int selfContacterId = MyApplication.getInstance().getAppUserId();
                for (int i = 0; i < contacters.size(); i++)
                {
                    Contacter cter = contacters.get(i);
                    if (cter.contacterId == selfContacterId)
                    {
                        contacters.remove(i);
                        break;
                    }
                }
            }
        }

        String keyword = keywordEdit.getText().toString();
        // Session searches add a chat-history title row and count it, so a page with no hits still
        // shows that row: total_count 0 becomes 1 and the results are set instead of showing the
        // empty view.
        if (searchFrom instanceof SearchFromSession)
        {
            totalCount += 1;
            List<String> titleList = new ArrayList<String>(1);
            titleList.add(getString(R.string.uc_search_chat_history_msg, keyword));
            resultMap.put("chat_history_title", titleList);
        }
        // In multiSearch mode the page is appended to the grouped results; the footer stays only
        // when the page was full, for example 20 of a display count of 20, and is removed for 7 of
        // 20.
        if (multiSearch)
        {
            if (showCount >= searchFrom.getDisplayCount())
            {
                if (resultList.getFooterViewsCount() <= 0)
                {
                    resultList.addFooterView(footerBar);
                }
            }
            else
            {
                resultList.removeFooterView(footerBar);
            }
            footerBar.showClickMoreBar();
            // groupAdapter is not null here, because handleMapResult is only reached under the
            // same showsHeaders and not fromKeyword condition that created it.
            groupAdapter.setKeyword(keyword);
            groupAdapter.appendResults(resultMap);
        }
        else
        {
            // 为空则显示空提示
            if (totalCount == 0)
            {
                showEmptyView();
            }
            else
            {
                groupAdapter.setKeyword(keywordEdit.getText().toString());
                groupAdapter.setResults(resultMap);
            }
            resultList.removeFooterView(footerBar);
        }

        // The next page is derived from the page the task requested, not from the current field.
        this.pageIndex = pageIndex + 1;
    }

    /**
     * 处理list结果的显示
     */
    @SuppressWarnings("unchecked")
    public void handleListResult(ReturnMessage resultMessage, int pageIndex)
    {
        // The body is a flat list; a page of 12 or more items is treated as full and keeps the
        // footer for loading more.
        List<Object> list = (List<Object>) resultMessage.body;

        // The field, not the parameter, decides whether this is the first page: page 1 replaces
        // the items and page 2 or later appends them.
        if (this.pageIndex == 1)
        {
            int size = list.size();
            contactAdapter.setKeyword(this.searchFrom.getKeyword());
            if (size == 0)
            {
                resultList.removeFooterView(footerBar);
                showEmptyView();// 处理空的情况
            }
            else if (size < 12)
            {
                resultList.removeFooterView(footerBar);
                contactAdapter.setItems(removeDuplicate(list));
            }
            else
            {
                if (resultList.getFooterViewsCount() < 1)
                {
                    resultList.addFooterView(footerBar);
                }
                footerBar.showClickMoreBar();
                contactAdapter.setItems(removeDuplicate(list));
            }
            // The adapter is set again after the footer may have been added; on Android versions
            // before 4.4 a footer added after setAdapter is not shown otherwise.
            resultList.setAdapter(contactAdapter);
            this.pageIndex = pageIndex + 1;
        }
        else
        {
            contactAdapter.setKeyword(this.searchFrom.getKeyword());
            int size = list.size();
            if (size == 0)
            {
                resultList.removeFooterView(footerBar);
                // An empty later page keeps the items already shown and only reports that nothing
                // more was loaded.
                DialogHelper.showToastWithContext(context.getString(R.string.common_load_empty_msg),
                        context, false);
            }
            else if (size < 12)
            {
                resultList.removeFooterView(footerBar);
                contactAdapter.appendItems(removeDuplicate(list));
            }
            else
            {
                footerBar.showClickMoreBar();
                contactAdapter.appendItems(removeDuplicate(list));
            }

            this.pageIndex = pageIndex + 1;
        }

        // Scopes with a position or region high-level tag never keep the footer, so they get no
        // further paging.
        if (searchFrom.scope.containsHighLevelTagPosition() || searchFrom.scope.containsHighLevelTagRegion())
        {
            resultList.removeFooterView(footerBar);
        }
    }// end handleListResult

    /**
     * 搜索逻辑
     */
    @SuppressWarnings("unchecked")
    public void handleSearchResult(ReturnMessage resultMessage, int pageIndex)
    {
        // This is the general paging path; it uses the same 12-item threshold as handleListResult.
        List<Object> list = (List<Object>) resultMessage.body;

        int size = list.size();
        contactAdapter.setKeyword(this.searchFrom.getKeyword());
        if (size == 0)
        {
            resultList.removeFooterView(footerBar);
            // An empty page gives a toast when earlier pages are still shown, and the empty view
            // only when nothing is shown.
            if (contactAdapter.getCount() > 0)
            {
                DialogHelper.showToast(getString(R.string.common_load_empty_msg), false);
            }
            else
            {
                showEmptyView();// 处理空的情况
            }
        }
        else if (size < 12) // 小于一页内容
        {
            resultList.removeFooterView(footerBar);
            // Session and address-book strategies replace the list with each page, while the other
            // strategies append to it.
            if ((searchFrom instanceof SearchFromSession) || (searchFrom instanceof SearchFromAddressBook))
            {
                contactAdapter.setItems(removeDuplicate(list));
            }
            else
            {
                contactAdapter.appendItems(removeDuplicate(list));
            }
        }
        else
        // 满一页内容
        {
            // 去掉“无搜索结果的布局”
            resultList.removeHeaderView(noSearchLayout);
            footerBar.showClickMoreBar();

            if ((searchFrom instanceof SearchFromSession) || (searchFrom instanceof SearchFromAddressBook))
            {
                contactAdapter.setItems(removeDuplicate(list));
            }
            else
            {
                contactAdapter.appendItems(removeDuplicate(list));
            }
        }
        // The next request asks for the page after the one just received.
        this.pageIndex = pageIndex + 1;
    } // end handleSearchResult

    private void updateFooter()
    {
        // On page 1 the footer goes back to the keyword prompt; after a failed later page it
        // offers "load more" again so the user can retry.
        if (pageIndex == 1)
        {
            footerBar.showPromptBar();
        }
        else
        {
            footerBar.showClickMoreBar();
        }
    }

    /**
     * Builds a new list, so the caller's list is not changed, from which the app user's contacter
     * is always dropped; items that are neither contacters nor discussions pass through.
     */
    public List<Object> removeDuplicate(List<Object> list)
    {
        List<Object> nlist = new ArrayList<Object>();

        // 去除自己
        int selfId = MyApplication.getInstance().getAppUserId();

        for (Object item : list)
        {
            if (item instanceof Contacter)
            {
                Contacter cter = (Contacter) item;
                // For local strategies, contacters already in dbContacters are dropped; for
                // example, with id 7 cached and the app user id 9, the page [C7, C9, D3] becomes
                // [D3].
                if (searchFrom.isLocalSearch())
                {
                    // 本地搜索，过滤掉本地已经存在的数据
                    if (null == dbContacters)
                    {
                        LogUtil.w("SearchActivity", "removeDuplicate->there is no contacter data from DB, so add all server data");
                        if (cter.contacterId != selfId)
                        {
                            nlist.add(item);
                        }
                    }
                    else if (null == dbContacters.get(cter.contacterId) && cter.contacterId != selfId)
                    {
                        nlist.add(item);
                    }
                }
                else
                {
                    // 远程搜索，直接添加
                    if (cter.contacterId != selfId)
                    {
                        nlist.add(item);
                    }
                }
            }
            else if (item instanceof Discussion)
            {
                Discussion group = (Discussion) item;
                // Discussions are filtered by groupId against dbDiscussions only for local
                // strategies; the app-user check does not apply to them.
                if (searchFrom.isLocalSearch())
                {
                    if (null == dbDiscussions)
                    {
                        LogUtil.w("SearchActivity", "removeDuplicate->there is no group data from DB, so add all server data");
                        nlist.add(item);
                    }
                    else if (null == dbDiscussions.get(group.groupId))
                    {
                        nlist.add(item);
                    }
                    else
                    {
                        LogUtil.d("SearchActivity", "removeDuplicate->this group alreay exist in local, so drop server data, ID:%d, name:%s,", group.groupId, group.name);
                    }
                }
                else
                {
                    // 远程搜索，直接添加
                    nlist.add(item);
                }
            }
            else
            {
                nlist.add(item);
            }
        }

        return nlist;
    }

    /**
     * 添加相应的输入字符变化监听器
     */
    private void addKeywordWatcher()
    {
        keywordEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                LogUtil.i("SearchActivity", "afterTextChanged->keyword = %s", editable.toString());
                // Every edit re-enables the footer, clears searched and empties both caches, so
                // results from the previous keyword can no longer filter new pages.
                footerBar.setClickable(true);
                // Remote strategies hide the empty view as soon as the text changes; local ones
                // keep it until their SearchTask result decides.
                if (!searchFrom.isLocalSearch())
                {
                    hideEmptyView();
                }
                String keyword = getKeyword();
                searched = false;
                if (dbContacters != null)
                {
                    dbContacters.clear();
                }
                if (dbDiscussions != null)
                {
                    dbDiscussions.clear();
                }
                // The prompt shows the raw text in quotes, spaces included, while the search uses
                // the stripped keyword.
                footerBar.setPromptKeywordText("\"" + editable + "\"");

                // Because getKeyword removes all whitespace, text made only of spaces arrives here
                // empty, hides the clear button and clears the results.
                if (StringUtils.isEmpty(keyword))
                {
                    clearButton.setVisibility(View.GONE);
                    searchKeyword(null);
                }
                else if (StringUtils.isBlank(keyword))
                {
                    clearButton.setVisibility(View.VISIBLE);
                    searchKeyword(null);
                }
                else
                {
                    clearButton.setVisibility(View.VISIBLE);
                    searchKeyword(keyword);
                }
                // The strategy receives the stripped keyword and the list after the search for it
                // has been started or cleared.
                searchFrom.setKeywordAndView(resultList, keyword);
            }
        });
    }

    private void searchKeyword(String keyword)
    {
        // Every new keyword starts again from page 1.
        pageIndex = 1;
        if (localSearchTask != null)
        {
            // cancel(false) lets a running search finish on its thread, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so an older keyword's result never reaches the
            // list.
            localSearchTask.cancel(false);
            localSearchTask = null;
        }
        // Phone-call strategies without a keyword passed in hide the footer entirely.
        if ((searchFrom instanceof SearchFromPhoneCall) && !fromKeyword)
        {
            footerBar.setVisibility(View.GONE);
        }
        footerBar.showPromptBar();

        // An empty keyword removes the footer and clears whichever adapter is active; the list
        // background is cleared unless a keyword was passed in.
        if (TextUtils.isEmpty(keyword))
        {
            if (resultList.getFooterViewsCount() > 0)
            {
                resultList.removeFooterView(footerBar);
            }
            resultList.removeHeaderView(noSearchLayout);
            if (searchFrom.showsHeaders() && !fromKeyword)
            {
                groupAdapter.clearResults();
            }
            else
            {
                contactAdapter.clearItems();
            }

            if (!fromKeyword)
            {
                resultList.setBackgroundDrawable(null);
            }
        }
        else
        {
            if (searchFrom.isLocalSearch())
            {
                // Local strategies search on every edit, always for page 1.
                localSearchTask = new SearchTask(context, pageIndex);
                localSearchTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, keyword);
            }
            else if (searchFrom.isRemoteSearch())
            {
                // Remote strategies do not query on each edit; they clear old results and attach
                // the footer as a non-selectable prompt, and the server is queried only from the
                // footer or the IME search action.
                if (groupAdapter != null)
                {
                    groupAdapter.clearResults();
                    groupAdapter.setKeyword(keyword);
                }
                if (contactAdapter != null)
                {
                    contactAdapter.clearItems();
                }
                if (resultList.getFooterViewsCount() < 1)
                {
                    resultList.addFooterView(footerBar, null, false);
                }
                if (searchFrom.showsHeaders() && !fromKeyword)
                {
                    resultList.setAdapter(groupAdapter);
                }
                else
                {
                    resultList.setAdapter(contactAdapter);
                }
            }
            else
            {
                LogUtil.e("SearchActivity", "searchData->invalid searchFrom: %d", searchFrom);
            }
        }
    }

    /**
     * 本地数据的查找任务
     */
    class SearchTask extends AsyncTask<String, Object, ReturnMessage>
    {

        private Context context;

        /**
         * The page this task was started for, always 1 when it comes from searchKeyword.
         */
        private int pageIndex;

        public SearchTask(Context context, int pageIndex)
        {
            this.context = context;
            this.pageIndex = pageIndex;
        }

        @Override
        protected ReturnMessage doInBackground(String... params)
        {

            String keyword = params[0];

            // onDestroy sets the activity's context to null; in that case no search runs and a
            // result with code -1 is returned.
            if (SearchActivity.this.context == null)
            {
                LogUtil.d("SearchActivity", "doInBackground->activity has been destroyed");
                return new ReturnMessage(-1);
            }

            return searchFrom.search(keyword);
        }

        @Override
        protected void onPostExecute(ReturnMessage resultMessage)
        {
            handleResult(resultMessage);
        }

        protected void handleResult(ReturnMessage resultMessage)
        {
            // Checked again on the main thread, because the activity may have been destroyed while
            // the search was running.
            if (SearchActivity.this.context == null)
            {
                LogUtil.d("SearchActivity", "handleResult->activity has been destroyed");
                return;
            }

            LogUtil.i("SearchActivity", "dataLoad->onPostExecute");
            // In the grouped case the body is a map of results by group.
            if (SearchActivity.this.searchFrom.showsHeaders() && !SearchActivity.this.fromKeyword)
            {
                if (resultMessage.isSuccess())
                {
                    // 移除loading bar
                    SearchActivity.this.resultList.removeFooterView(SearchActivity.this.footerBar);

                    @SuppressWarnings("unchecked")
                    Map<String, Object> datas = (Map<String, Object>) resultMessage.body;

                    groupAdapter.setKeyword(getKeyword());
                    groupAdapter.setResults(datas);

                    if (groupAdapter.getCount() > 0)
                    {
                        resultList.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
                    }
                    else
                    {
                        showEmptyView();
                    }
                }
                else
                {
                    // Error code 158 clears the grouped results; other errors keep whatever is
                    // already shown.
                    if (resultMessage.errorCode == 158)
                    {
                        groupAdapter.clearResults();
                    }

                    if (groupAdapter.getCount() > 0)
                    {
                        resultList.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
                    }
                    else
                    {
                        showEmptyView();
                    }
                }
                // Afterwards the footer shows the keyword prompt, and remote strategies get it
                // attached so the user can ask the server.
                footerBar.showPromptBar();

                if (SearchActivity.this.resultList.getFooterViewsCount() <= 0
                        && SearchActivity.this.searchFrom.isRemoteSearch())
                {
                    SearchActivity.this.resultList.addFooterView(footerBar);
                }
            }
            else
            {
                // In the flat case the body is a list; the footer is added as non-selectable for
                // remote strategies.
                if (resultMessage.isSuccess())
                {
                    hideEmptyView();
                    if (SearchActivity.this.resultList.getFooterViewsCount() < 1
                            && SearchActivity.this.searchFrom.isRemoteSearch())
                    {
                        SearchActivity.this.resultList.addFooterView(footerBar, null, false);
                    }
                    @SuppressWarnings("unchecked")
                    List<Object> datas = (List<Object>) resultMessage.body;
                    if (datas == null)
                    {
                        SearchActivity.this.footerBar.showPromptBar();
                    }
                    else
                    {
                        // Ids of the contacters and discussions shown are recorded so that
                        // removeDuplicate can drop them from later server pages.
                        if (SearchActivity.this.searchFrom.isRemoteSearch())
                        {
                            if (dbDiscussions != null && dbContacters != null)
                            {
                                for (Object data : datas)
                                {
                                    if (data instanceof Discussion)
                                    {
                                        Discussion group = (Discussion) data;
                                        dbDiscussions.put(group.groupId, group);
                                    }
                                    else if (data instanceof Contacter)
                                    {
                                        Contacter cter = (Contacter) data;
                                        dbContacters.put(cter.contacterId, cter);
                                    }
                                }
                            }
                        }

                        // 去掉“无搜索结果的布局”
                        resultList.removeHeaderView(noSearchLayout);

                        SearchActivity.this.contactAdapter.setKeyword(getKeyword());
                        SearchActivity.this.contactAdapter.setItems(datas);
                    }
                    // The field is set to this task's page, 1, not advanced, so the next server
                    // request also starts at page 1.
                    SearchActivity.this.pageIndex = pageIndex;
                }
                else
                {
                    // A failure in a single discussion-only scope shows the empty view; in every
                    // failure the old items are cleared.
                    if (SearchActivity.this.searchFrom.scope.containsDiscussion()
                            && SearchActivity.this.searchFrom.scope.isSingleScope())
                    {
                        showEmptyView();
                    }
                    SearchActivity.this.contactAdapter.clearItems();
                    if (SearchActivity.this.resultList.getFooterViewsCount() < 1
                            && SearchActivity.this.searchFrom.isRemoteSearch())
                    {
                        SearchActivity.this.resultList.addFooterView(footerBar, null, false);
                    }
                }

                // The empty view or the list background depends on the final item count, so an
                // empty success still shows the empty view after hideEmptyView above.
                if (SearchActivity.this.contactAdapter.getCount() > 0)
                {
                    SearchActivity.this.resultList.setBackgroundColor(getResources()
                            .getColor(R.color.common_listbg_color));
                }
                else
                {
                    showEmptyView();
                }
                context = null;
                // The adapter is set again so that a footer added above is shown.
                SearchActivity.this.resultList.setAdapter(contactAdapter);
            }

            super.onPostExecute(resultMessage);
        }
    }

    /**
     * 远程查找任务
     */
    class DialogSearchTask extends AsyncTask<String, Object, ReturnMessage>
    {

        /**
         * The dialog is also stored in searchProgressDialog, so onDestroy can close it if the
         * activity ends first.
         */
        private Dialog progressDialog;

        private Context context;

        private int pageIndex;

        /**
         * Set in doInBackground and read in handleResult; AsyncTask makes the value set on the
         * worker thread visible in onPostExecute.
         */
        private String keyword;

        private boolean multiSearch;

        public DialogSearchTask(Context context, int pageIndex, boolean multiSearch)
        {
            this.context = context;
            this.pageIndex = pageIndex;
            this.multiSearch = multiSearch;
        }

        @Override
        protected void onPreExecute()
        {
            if (fromKeyword)
            {
                progressDialog = DialogHelper.showProgressMessage(SearchActivity.this.context.getString(R.string.common_search_ing),
                        SearchActivity.this.context,
                        null);
                searchProgressDialog = progressDialog;
            }
        }

        @Override
        protected ReturnMessage doInBackground(String... params)
        {

            ReturnMessage resMessage = new ReturnMessage();

            keyword = params[0];

            if (SearchActivity.this.context == null)
            {
                LogUtil.d("SearchActivity", "doInBackground->activity has been destroyed");
                return new ReturnMessage(-1);
            }

            // The strategy's display count is used as the page size.
            resMessage = searchFrom.searchPage(keyword, pageIndex, searchFrom.getDisplayCount());
            return resMessage;
        }

        @Override
        protected void onPostExecute(ReturnMessage resultMessage)
        {
            handleResult(resultMessage);
        }

        protected void handleResult(ReturnMessage resultMessage)
        {
            LogUtil.i("SearchActivity", "dataLoad->onPostExecute");
            if (SearchActivity.this.context == null)
            {
                LogUtil.d("SearchActivity", "handleResult->activity has been destroyed");
                return;
            }

            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            footerBar.setClickable(true);

            if (resultMessage.isSuccess())
            {
                // 对搜过的关键字进行设置
                searchFrom.setKeyword(keyword);

                // With a keyword passed in, the window keeps the soft keyboard hidden; otherwise
                // the keyboard is hidden from the edit field.
                if (fromKeyword)
                {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                else
                {
                    hideSoftInputPanel(keywordEdit);
                }

                // 设置搜过标志
                searched = true;

                // Grouped results go to handleMapResult; a keyword passed in, or a single
                // organization scope outside the select-contacter and phone-call strategies, goes
                // to handleListResult; everything else goes to handleSearchResult.
                if (searchFrom.showsHeaders() && !fromKeyword)
                {
                    handleMapResult(resultMessage, pageIndex, multiSearch);
                }
                else
                {
                    if (fromKeyword)
                    {
                        handleListResult(resultMessage, pageIndex);
                    }
                    else
                    {
                        if (searchFrom.scope.containsOrganization()
                                && searchFrom.scope.isSingleScope()
                                && !(searchFrom instanceof SearchFromSelectContacter)
                                && !(searchFrom instanceof SearchFromPhoneCall))
                        {
                            handleListResult(resultMessage, pageIndex);
                        }
                        else
                        {
                            handleSearchResult(resultMessage, pageIndex);
                        }
                    }
                }
            }
            else
            {
                // Error code 170 gives a network-error toast; other errors give a toast only for
                // remote strategies; both reset the footer through updateFooter.
                if (resultMessage.errorCode == 170)
                {
                    DialogHelper.showToastWithContext(SearchActivity.this.context.getString(R.string.common_network_error_msg),
                            SearchActivity.this.context,
                            false);

                    updateFooter();
                }
                else
                {
                    if (SearchActivity.this.searchFrom.isRemoteSearch())
                    {
                        DialogHelper.showToastWithContext(SearchActivity.this.context.getString(R.string.contact_search_none),
                                SearchActivity.this.context,
                                false);
                    }
                    updateFooter();
                }
            }
            context = null;

            // The background colour or the empty view is decided from the active adapter's count
            // after every result.
            if (SearchActivity.this.searchFrom.showsHeaders() && !fromKeyword)
            {
                if (groupAdapter.getCount() > 0)
                {
                    resultList.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
                }
                else
                {
                    showEmptyView();
                }
            }
            else
            {
                if (contactAdapter.getCount() > 0)
                {
                    resultList.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
                }
                else
                {
                    showEmptyView();
                }
            }

            super.onPostExecute(resultMessage);
        }
    }

    @Override
    public void onClick(View v)
    {
        LogUtil.i("SearchActivity", "onClick->v.id=%s", v.getId());
        switch (v.getId())
        {
            // setText("") fires the TextWatcher, which already clears the caches and calls
            // searchKeyword(null); the later steps also reset searched, the footer and pageIndex.
            case R.id.common_search_clear_btn:
                footerBar.setClickable(true);
                clearButton.setVisibility(View.GONE);
                keywordEdit.setText("");
                searchKeyword(null);
                this.searched = false;
                updateFooter();
                resultList.removeFooterView(footerBar);
                pageIndex = 1;
                break;
            case R.id.layer_search_cancel:

                hideInputMethodPanel();
                finish();

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // contactAdapter receives the row id, not the list position, so the index comes from the
        // adapter's item ids rather than counting header views.
        position = (int) id;
        hideInputMethodPanel();

        //只有单选时才回调Activity
        if (searchFrom.showsHeaders() && !fromKeyword)
        {
            LogUtil.w("SearchActivity", "onItemClick->multi adapter not support onItemClick event");
            return;
        }

        searchFrom.onItemClick(this, contactAdapter.getItem(position));
    }

    @Override
    protected void setStatusBarBg(Activity ctx)
    {
        ActivityUtil.setStatusBarColor(ctx, R.color.action_bar_bg);
    }

    /**
     * The empty-result layout replaces the list, which is hidden until hideEmptyView shows it
     * again.
     */
    private void showEmptyView()
    {
        noSearchLayout.setVisibility(View.VISIBLE);
        noSearchLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_grey));
        resultList.setVisibility(View.GONE);
    }

    private void hideEmptyView()
    {
        noSearchLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
    }
}
