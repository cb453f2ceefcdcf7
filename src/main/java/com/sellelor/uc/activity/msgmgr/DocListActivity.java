/*
 * Shows a paged list of documents for either a discussion group or a one-to-one chat, loads them
 * in the background, and keeps them current through broadcasts. onCreate builds the views first.
 * initData then either restores the group id, user id, page counter and list from a saved bundle,
 * or reads the ids from the launching intent and starts a first load. Pull-down reloads from page
 * 1 and pull-up fetches the page the counter points at. Each DocumentLoadTask fetches off the main
 * thread and passes its result to handleResult, which advances the counter on success and replaces
 * or appends the adapter's contents according to the task's mode. A receiver removes deleted
 * documents and raises comment counts until onDestroy unregisters it.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.adapter.DocumentListAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private Context context;
    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private ViewGroup emptyView;
    private PullToRefreshListView refreshListView;
    private DocumentListAdapter adapter;

    /**
     * These keys are shared by onSaveInstanceState and initData, so a saved bundle is only read
     * back correctly while both use the same names.
     */
    private final String logTag = DocListActivity.class.getSimpleName();
    private final String pageKey = "page";
    private final String summaryListKey = "summary_list";
    private final String groupIdKey = "group_id";
    private final String userIdKey = "user_id";

    /**
     * A group id above zero wins: loadDocuments checks it before the user id, and item clicks open
     * documents in group form only when the user id is not positive.
     */
    int groupId;
    int userId;

    /**
     * handleResult replaces the list for MODE_FIRST and MODE_REFRESH; any other mode appends to
     * it.
     */
    private final int MODE_FIRST = 1;
    private final int MODE_REFRESH = 2;
    private final int MODE_EXTRA = 3;
    private final int MODE_LOAD_MORE = 4;

    /**
     * The next page to request. It starts at 1, goes up after every successful load (even an empty
     * one) and is reset to 1 on pull-down. For example, the first load asks for page 1 and leaves
     * 2, so the next pull-up asks for page 2.
     */
    int page = 1;

    RelativeLayout loadingArea;
    AnimationDrawable loadingAnimation;
    BroadcastReceiver docReceiver;

    /**
     * Set to false in initData when the current user's config disables the cloud disk; taps on
     * cloud files are then ignored.
     */
    private boolean canOpenDoc = true;

    // 文档加载类，加载给定页数的文档
    class DocumentLoadTask extends AsyncTask
    {
        private Dialog progressDialog;
        /**
         * Decides in handleResult whether this task's documents replace or extend the list.
         */
        private int mode;

        public DocumentLoadTask(int mode)
        {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute()
        {
            // Points the activity at the running task so the back button can cancel it; each new
            // task overwrites the reference.
            loadTask = this;
            loadingAnimation.start();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The passed params are empty, so the page comes from the outer page field when the
            // task runs.
            return loadDocuments((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object rm)
        {
            onLoaded((ReturnMessage) rm);
        }

        /**
         * Picks the source from the ids, 12 documents per page: group meeting summaries when
         * groupId > 0, otherwise peer documents when userId > 0. With neither set, it builds a
         * ReturnMessage with code -1 and makes no request.
         */
        protected ReturnMessage loadDocuments(Integer... params)
        {
            if (groupId > 0)
            {
                return DiscussionManager.getInstance().getMeetingSummaryList(groupId, page, 12);
            }
            else if (userId > 0)
            {
                return ServerApi.getInstance().fetchP2PDocuments(userId, page, 12);
            }
            else
            {
                return new ReturnMessage(-1);
            }
        }

        @Override
        protected void onCancelled()
        {
            // AsyncTask calls onCancelled instead of onPostExecute, so a cancelled load never
            // reaches onLoaded or handleResult.
            loadTask = null;
            super.onCancelled();
        }

        protected void onLoaded(ReturnMessage rm)
        {
            super.onPostExecute(rm);

            if (context == null)
                return;

            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Ends the loading indicator started in onPreExecute before the result is applied.
            loadingArea.setVisibility(View.GONE);
            loadingAnimation.stop();

            handleResult(rm, mode);
        }
    }

    /**
     * The most recently started load; earlier tasks keep running but are no longer referenced.
     */
    DocumentLoadTask loadTask;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.discussion_summary_list);
        context = this;

        // initViews must run before initData, because initData attaches the adapter to listView,
        // and executeOnExecutor runs onPreExecute at once, which starts loadingAnimation.
        initViews();
        initData(bundle);
        bindListeners();

        registerDocReceiver();
    }

    private void initViews()
    {
        backButton = (ImageView) this.findViewById(R.id.common_back_btn);
        titleView = (TextView) this.findViewById(R.id.common_title_tv);
        titleView.setText(getString(R.string.chatoption_group_doc));

        refreshListView = (PullToRefreshListView) this.findViewById(R.id.discussion_summary_list_list_view);
        listView = refreshListView.getRefreshableView();
        // Inflated here but only set as the list's empty view in handleResult, so the "no
        // documents" message can't show before the first result arrives.
        emptyView = (ViewGroup) getLayoutInflater().inflate(R.layout.noconfsummary, null);
        TextView emptyMsg = (TextView) emptyView.findViewById(R.id.content);
        emptyMsg.setText(R.string.project_team_none_doc);
        ImageView iconImageView = (ImageView) emptyView.findViewById(R.id.no_conf_summary_image);
        iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.doc_white));
        iconImageView.setVisibility(View.VISIBLE);

        loadingArea = (RelativeLayout) this.findViewById(R.id.common_loading_area);
        ImageView progress = (ImageView) loadingArea.findViewById(R.id.common_progress_bar);
        // The cast requires the progress image's background in the layout to be an
        // AnimationDrawable.
        loadingAnimation = (AnimationDrawable) progress.getBackground();

        backButton.setVisibility(View.VISIBLE);
    }

    private void initData(Bundle bundle)
    {
        // The restore path starts no load; it shows the saved list and keeps the saved page
        // counter, so the next pull-up continues where it left off.
        if (bundle != null)
        {
            if (bundle.containsKey(groupIdKey))
                groupId = bundle.getInt(groupIdKey);

            if (bundle.containsKey(userIdKey))
                userId = bundle.getInt(userIdKey);

            if (bundle.containsKey(pageKey))
                page = bundle.getInt(pageKey);

            // The third argument is true when there is no user id, which is the group case.
            adapter = new DocumentListAdapter(context, R.layout.discussion_summary_item, userId <= 0);

            if (bundle.containsKey(summaryListKey))
            {
                @SuppressWarnings("unchecked")
                List<DocumentInfo> l = (List<DocumentInfo>) bundle.getSerializable(summaryListKey);
                if (l != null)
                    adapter.addAll(l);
            }
        }
        else
        {
            // Missing extras default to 0; if both ids are 0, the load returns the -1 message.
            groupId = this.getIntent().getIntExtra("extra_group_id", 0);
            userId = this.getIntent().getIntExtra("extra_user_id", 0);
            // The task starts before the adapter exists, but its result is handled on the main
            // thread after initData has returned, when the adapter is created and attached.
            loadTask = new DocumentLoadTask(MODE_FIRST);
            loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Integer[0]);

            adapter = new DocumentListAdapter(context, R.layout.discussion_summary_item, userId <= 0);
        }

        listView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadTask = new DocumentLoadTask(MODE_REFRESH);
                loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Integer[0]);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Uses the page already advanced by the last successful load, so no page number is
                // computed here.
                loadTask = new DocumentLoadTask(MODE_LOAD_MORE);
                loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Integer[0]);
            }
        });

        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null && user.config != null && !user.config.isCloudDiskEnabled())
        {
            canOpenDoc = false;
        }
    }

    private void bindListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels the in-flight load before leaving, so its result is not applied after
                // the screen closes.
                if(loadTask != null){
                    loadTask.cancel(true);
                }
                DocListActivity.this.onBackPressed();
            }
        });

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void registerDocReceiver(){
        docReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.info(logTag, "onReceive->action = %s", intent.getAction());
                // Actions are compared without regard to case; any other action is only logged.
                if("com.sellelor.uc.action.docDel".equalsIgnoreCase(intent.getAction())){
                    // A missing id reads as 0, which removeDocument looks up like any other id.
                    long contentId = intent.getLongExtra("extra_file_id", 0L);
                    removeDocument(contentId);
                }else if("com.sellelor.uc.action.newComment".equalsIgnoreCase(intent.getAction())){
                    FileComments comment = (FileComments) intent.getSerializableExtra("extra_comment");
                    onNewComment(comment);
                }
            }
        };

        // One receiver serves both actions with the same document URI, and onDestroy releases it
        // through unregisterLocalReceiver.
        BroadcastHelper.registerActionDataReceiver(context, docReceiver, "com.sellelor.uc.action.newComment", "gnet://com.sellelor.uc/document/");
        BroadcastHelper.registerActionDataReceiver(context, docReceiver, "com.sellelor.uc.action.docDel", "gnet://com.sellelor.uc/document/");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.verbose(logTag, "onSavedInstanceState");
        outState.putInt(groupIdKey, groupId);
        outState.putInt(userIdKey, userId);
        outState.putInt(pageKey, page);

        // The list is saved only when non-empty, so initData finds no list key after an empty
        // screen. The cast needs getDocuments to return an ArrayList.
        List<DocumentInfo> adapterList = adapter.getDocuments();
        if (adapterList != null && adapterList.size() > 0) {
            outState.putSerializable(summaryListKey, (ArrayList<DocumentInfo>) adapterList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // List positions count header views, so the header count is subtracted to get the adapter
        // index; with one header, position 1 maps to document 0.
        DocumentInfo docInfo = adapter.getDocument(position - this.listView.getHeaderViewsCount());
        if (docInfo.isCloudFile() && !canOpenDoc)
        {
            return;
        }
        // Peer documents open as a normal chat with no group id; group documents pass groupId with
        // the discussion chat type.
        if (userId > 0)
            IntentUtil.openDocReview(context, docInfo, 0, Constants.chatNormalType, false, 0L);
        else
            IntentUtil.openDocReviewDefault(context, docInfo, groupId, Constants.chatDiscussionType);
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(logTag, "onDestroy");
        BroadcastHelper.unregisterLocalReceiver(docReceiver);
        super.onDestroy();
    }

    private void removeDocument(long contentId){
        if(adapter == null){
            LogUtil.warn(logTag, "processDocumentDelMsg->adapter null, activity maybe destroyed, contentId = %d", contentId);
            return;
        }

        // An id not in the list is ignored, so a delete broadcast for another conversation has no
        // effect.
        DocumentInfo docInfo = adapter.getDocumentById(contentId);
        if(docInfo != null){
            adapter.removeDocument(docInfo);
        }
    }

    private void onNewComment(FileComments comment) {
        if(adapter == null){
            LogUtil.warn(logTag, "processNewCommentMsg->adapter null, activity maybe destroyed, comment = %s", comment);
            return;
        }

        DocumentInfo docInfo = adapter.getDocumentById(comment.fileId);
        if(docInfo != null){
            // Changes the count on the adapter's own object and then redraws, so no reload is
            // needed.
            docInfo.commentsCount += 1;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    void handleResult(ReturnMessage rm, int mode)
    {
        if(context == null || adapter == null){
            LogUtil.warn(logTag, "handleResult->activity has been destroyed");
            return;
        }

        // Set here instead of in initViews, so the empty message appears only after a load has
        // finished.
        listView.setEmptyView(emptyView);

        // Stops the pull indicator whether the load succeeded or failed.
        refreshListView.onRefreshComplete();
        if (rm.isSuccess())
        {
            // Advanced even when the page comes back empty. After page 3 returns nothing, the next
            // pull-up asks for page 4.
            page++;
            List<DocumentInfo> infos = (List<DocumentInfo>) rm.body;
            if(infos != null && infos.size() > 0){
                // Sorted with DocumentInfo's natural ordering, page by page only; appended pages
                // are not merged into one sorted order.
                Collections.sort(infos);
                //第一次加载或下拉刷新时，直接设置源数据
                if(mode == MODE_FIRST || mode == MODE_REFRESH){
                    adapter.setDocuments(infos);
                    if(mode == MODE_REFRESH){
                        String tip = getString(R.string.pull_to_refresh_success);
                        DialogHelper.showToastWithContext(tip, context, false);
                    }
                } else {
                    adapter.addAll(infos);
                    String tip = getString(R.string.pull_to_refresh_pull_up_success);
                    DialogHelper.showToastWithContext(tip, context, false);
                }
            }else {
                // An empty refresh clears the list, while an empty first load or load-more leaves
                // the current documents in place.
                if(mode == MODE_REFRESH){
                    adapter.setDocuments(new ArrayList<DocumentInfo>());
                }
                String tip = getString(R.string.common_load_empty_msg);
                DialogHelper.showToastWithContext(tip, context, false);
            }
        }
        else
        {
            // Error code 170 gets a generic network-error dialog that shows the code; every other
            // code goes to ErrorHandler.
            if(rm.errorCode != 170){
                ErrorHandler.showNetworkError(context, rm.errorCode, null);
            }else {
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), rm.errorCode, null);
            }
        }
    }
}
