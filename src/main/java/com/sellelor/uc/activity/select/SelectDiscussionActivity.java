/*
 * Shows the user's discussion groups in a list with a search header and a letter side bar.
 * Depending on the SelectFromWhere read from the intent, a tap either opens one group or, in
 * multi-select mode, ticks groups into the shared SelectedDataStore. onCreate reads extras, builds
 * views, wires listeners and starts LoadMembersTask, which fills the DiscussionAdapter off the
 * main thread. When the source has confirm enabled, ticking a group first fetches its members in
 * the background and checks them against memberLimit. refreshSelection rebuilds the counter, the
 * confirm button state and the check marks from SelectedDataStore on every resume and after every
 * change.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.contact.GroupSideBar;
import com.sellelor.uc.activity.contact.OnTouchingLetterChangedListener;
import com.sellelor.uc.activity.search.SearchFromSelectDiscussion;
import com.sellelor.uc.adapter.DiscussionAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.contact.SortKey;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择讨论组页面
 * Module  : 通讯录模块
 * SelectDiscussionActivity.java
 */
public class SelectDiscussionActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {

    private static final String TAG = "SelectDiscussionActivity";

    private Context context;

    private ImageView backButton;
    private ListView listView;
    private DiscussionAdapter adapter;
    private TextView titleView;
    private LinearLayout searchBar; // 用于放置搜索框
    private EditText searchInput;
    private LinearLayout hiddenBar;

    /**
     * Top of the visible window frame, measured once in animateToSelected; 0 means it has not been
     * measured yet.
     */
    private int windowTopOffset;

    private View selectedBar;  //已选联系人栏
    TextView selectedContactButton;  //已选联系人按钮用于显示已选文字
    TextView confirmButton;  //确定按钮
    LinearLayout subgroupBar;  //分组栏
    TextView subgroupHead;  //分组栏标题
    GroupSideBar sideBar;   //侧滑栏
    TextView sideBarDialog;
    private ViewGroup parentView;  //父View
    private LinearLayout heightCalcView;
    /**
     * When the intent gives 0 or less, this becomes the current user's groupMemberLimit, or 200 if
     * there is no user or config.
     */
    private int memberLimit; //成员限制数量
    private boolean selectSession;//用于选择聊天记录
    /**
     * Decides multi-select, confirm mode and what picking or confirming does; readIntent
     * dereferences it, so the extra must be present.
     */
    private SelectFromWhere selectFrom;

    /**
     * Handed to the adapter; onItemClick ignores taps on discussions the adapter reports through
     * containsId.
     */
    private int[] groupIds;

    /**
     * Copied from selectFrom.supportsSearch(); true means taps tick groups, false means a tap
     * opens the group.
     */
    private boolean multiSelect = false;
    /**
     * Passed to every SelectedDataStore count call and forwarded to SelectedListActivity.
     */
    private int[] userIds;

    private DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.addressbook_select_discussion);
        context = this;
        // Order matters: readIntent sets multiSelect and groupIds, which loadData passes to the
        // adapter, and bindListeners needs the views found by initViews.
        readIntent();
        initViews();
        bindListeners();
        loadData();
        // Metrics are read after loading starts, but they are only used by animateToSelected,
        // which runs on a user tap.
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    private void readIntent() {
        Intent intent = getIntent();
        selectFrom = (SelectFromWhere) intent.getSerializableExtra("extra_select_from");
        multiSelect = selectFrom.supportsSearch();
        groupIds = intent.getIntArrayExtra("extra_groupid_list");
        memberLimit = intent.getIntExtra("extra_member_count_limit", 0);
        selectSession = intent.getBooleanExtra("extra_is_select_session", false);
        userIds = intent.getIntArrayExtra("extra_userid_list");
        // Example: with no extra, the limit is 0 here, so it takes the user's config value, or 200
        // without one.
        if (memberLimit <= 0) {
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            if (user != null && user.getConfig() != null) {
                memberLimit = user.getConfig().groupMemberLimit;
            } else {
                memberLimit = 200;
            }
        }
    }

    private void initViews() {

        parentView = (ViewGroup) findViewById(R.id.parent);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);

        // 初始化讨论组列表
        listView = (ListView) findViewById(R.id.addressbook_select_discussion_list_view);
        // 初始化搜索条
        searchBar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_search_bar, null);
        // The search bar is inflated on its own and later added as a list header, so its children
        // are looked up through searchBar.
        hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        heightCalcView = (LinearLayout) searchBar.findViewById(R.id.calculate_view_height);
        sideBar = (GroupSideBar) findViewById(R.id.common_sidebar);
        sideBarDialog = (TextView) findViewById(R.id.common_sidebar_dialog);
        sideBar.setTextView(sideBarDialog);
        sideBar.setVisibility(View.GONE);
        // Runs before every frame and keeps the side bar's top at the measured height of
        // heightCalcView; returning true lets drawing go on.
        heightCalcView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                sideBar.setTop(heightCalcView.getMeasuredHeight());
                return true;
            }
        });
        // 初始化侧滑bar对getListview的事件监听
        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter maps to the first adapter row of its section, shifted past the two
                // headers, so section row 5 selects list row 7; an empty string scrolls to the
                // top.
                if (s.length() > 0) {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position + listView.getHeaderViewsCount());
                    }
                } else {
                    listView.setSelection(0);
                }
            }
        });

        searchInput = (EditText) searchBar.findViewById(R.id.common_search_btn);
        // TYPE_NULL stops the soft keyboard from opening, so the field acts only as a button that
        // launches search.
        searchInput.setInputType(InputType.TYPE_NULL);
        // 初始化已选联系人栏
        selectedBar = findViewById(R.id.selected_rl);
        selectedBar.setOnClickListener(this);
        selectedContactButton = (TextView) findViewById(R.id.selected_contact_btn);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        subgroupBar = (LinearLayout) (LayoutInflater.from(context).inflate(R.layout.contact_subgroup_bar, null));
        subgroupHead = (TextView) subgroupBar.findViewById(R.id.swipe_item_head);
        // Both start disabled; refreshSelection enables them once something is selected.
        selectedContactButton.setEnabled(false);
        confirmButton.setEnabled(false);
        // Search bar first, then subgroup bar; these two headers are what getHeaderViewsCount
        // subtracts in onItemClick.
        listView.addHeaderView(searchBar);
        listView.addHeaderView(subgroupBar);
    }

    /**
     * An empty body means the base class's status bar background is not applied on this screen.
     */
    @Override
    protected void setStatusBarBg(Activity activity) {
    }

    protected void loadData() {
        titleView.setText(R.string.contact_select_members_title);
        subgroupHead.setText(R.string.multi_chat);
        adapter = new DiscussionAdapter(this, R.layout.addressbook_discussion_items, multiSelect, groupIds);
        listView.setAdapter(adapter);
        // Task type 3 loads the user's discussions through getMyDiscussions.
        new LoadMembersTask(3).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    protected void bindListeners() {
        backButton.setOnClickListener(this);
        selectedContactButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // The bar and its input both start search with request code 1, which onActivityResult
        // handles. Hiding hiddenBar makes onItemClick ignore taps until onResume shows it again.
        View.OnClickListener searchClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.common_search_bar:
                    case R.id.common_search_btn:
                        switch (v.getId()) {
                            case R.id.common_search_bar:
                            case R.id.common_search_btn:
                                hiddenBar.setVisibility(View.GONE);
                                IntentUtil.openSearchForResult((Activity) context, new SearchFromSelectDiscussion(),
                                    1);
                                break;
                            default:
                                break;
                        }
                    default:
                        break;
                }
            }
        };
        searchBar.setOnClickListener(searchClickListener);
        searchInput.setOnClickListener(searchClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing hiddenBar again re-enables item clicks after returning from search or another
        // screen.
        hiddenBar.setVisibility(View.VISIBLE);
        refreshSelection(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The hidden bar serves as the flag that a search was just launched.
        if (hiddenBar.getVisibility() == View.GONE) {
            // 顶部搜索bar已隐藏
            return;
        }
        if (multiSelect) {
            // The position counts the headers, so a tap on the first discussion gives 2 - 2 = 0;
            // taps on headers give a negative value and are ignored.
            position = position - listView.getHeaderViewsCount();
            if (position < 0) {
                return;
            }
            // Relies on the item layout: the checkbox is the first child of the item's second
            // child.
            LinearLayout mainItem = (LinearLayout) view;
            RelativeLayout layout = (RelativeLayout) mainItem.getChildAt(1);
            CheckBox checkBox = (CheckBox) layout.getChildAt(0);
            Discussion discussion = adapter.getDiscussion(position);
            if (adapter.containsId(discussion.groupId)) {
                return;
            }
            // A checked row is removed from the store and unmarked; an unchecked one goes through
            // toggleDiscussion, with the portrait as the animation anchor.
            if (checkBox.isChecked()) {
                SelectedDataStore.getInstance().removeSelected(discussion);
                adapter.markUnchecked(discussion);
                refreshSelection(false);
            } else {
                toggleDiscussion(discussion, view.findViewById(R.id.common_portrait_iv));
            }
        } else {
            // Single-select looks up the discussion by row id rather than by adjusted position.
            Discussion discussion = adapter.getDiscussion((int) id);
            if (discussion != null) {
                openDiscussion(discussion);
            } else {
                LogUtil.d(TAG, "onItemClick->selected discussion is null ");
            }
        }
    }

    /**
     * A null view means the discussion came from a search result: no animation is played and the
     * counter text is set in full.
     */
    private void toggleDiscussion(Discussion discussion, View view) {
        // 是关闭成员加载模式，则点击后直接计数
        if (!selectFrom.isConfirmEnabled()) {
            boolean simpleMode = view == null;
            // When picking chat sessions, adding is refused once the selected count reaches
            // memberLimit; with a limit of 200 and 200 selected, the dialog appears.
            if (selectSession) {
                int sessionCount = SelectedDataStore.countSelected(userIds);
                if (sessionCount >= memberLimit) {
                    DialogHelper.showCustomAlertMessage(null,
                        String.format(getString(R.string.uc_contact_sessions_limit_count_msg), memberLimit),
                        getString(R.string.call_iknow_text), null, SelectDiscussionActivity.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, false);
                    return;
                }
            }
            // 选择聊天记录的为多人讨论时，不判断讨论组成员个数
            SelectedDataStore.getInstance().addDiscussion(discussion);
            adapter.markChecked(discussion);
            if (!simpleMode) {
                animateToSelected(view, discussion);
            }
            // With an anchor, refreshSelection leaves the counter text alone; animateToSelected
            // passes the new count text and the button to DialogHelper.addDiscussionView instead.
            refreshSelection(!simpleMode);
            return;
        }
        // 讨论组成员加载模式
        loadDiscussionMembers(discussion, view);
    }

    private void animateToSelected(View view, Discussion discussion) {
        if (windowTopOffset == 0) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // frame.top is subtracted from the window location below, so the y passed on is
            // measured from the top of the visible frame.
            windowTopOffset = frame.top;
        }
        int[] selectedLocation = new int[2];
        view.getLocationInWindow(selectedLocation);
        // Both callers add to the store before animating, so the count already includes this
        // discussion, e.g. "5/200".
        int selectedCount = SelectedDataStore.countSelected(userIds);
        DialogHelper.addDiscussionView(parentView, view, selectedContactButton, selectedCount + getLimitSuffix(),
            discussion, selectedLocation[0], selectedLocation[1] - windowTopOffset, displayMetrics.heightPixels
                - view.getHeight());
    }

    /**
     * Returns "" when the limit is Integer.MAX_VALUE, otherwise for example "/200".
     */
    private String getLimitSuffix() {
        String limitSuffix = "";
        if (memberLimit < Integer.MAX_VALUE) {
            limitSuffix = "/" + memberLimit;
        }
        return limitSuffix;
    }

    private void loadDiscussionMembers(final Discussion discussion, final View anchor) {
        // Fetches members on the common pool and applies them on the UI thread through
        // onPostExecute.
        new AsyncTask<Discussion, Integer, ReturnMessage>() {

            @Override
            protected ReturnMessage doInBackground(Discussion... params) {
                return queryDiscussionMembers(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                applyDiscussionMembers(result);
            }

            protected ReturnMessage queryDiscussionMembers(Discussion... params) {
                return DiscussionManager.getInstance().fetchDiscussionMembers(params[0].groupId);
            }

            protected void applyDiscussionMembers(ReturnMessage result) {
                super.onPostExecute(result);
                // The adapter is null after onDestroy, so a result that arrives after destruction
                // is dropped.
                if (adapter == null) {
                    return;
                }
                // Any nonzero errorCode shows a failure toast, and nothing is selected.
                if (result.errorCode != 0) {
                    DialogHelper.showToast(getString(R.string.common_operate_failure_msg), false);
                } else {
                    @SuppressWarnings("unchecked")
                    ArrayList<Contacter> members = (ArrayList<Contacter>) result.body;
                    // 添加完人员，检查是否超出限制，若超出则提示
                    int selectedCount;
                    // Session mode counts only the current selection. Otherwise a clone of the
                    // display items gets each member not already listed or selected, and that list
                    // is counted against userIds.
                    if (selectSession) {
                        selectedCount = SelectedDataStore.countSelected(userIds);
                    } else {
                        // Cloning keeps the tentative members out of the store's own list.
                        ArrayList list = (ArrayList) SelectedDataStore.getInstance().getDisplayItems().clone();
                        for (Contacter contacter : members) {
                            if (!list.contains(contacter) && !SelectedDataStore.getInstance().isSelected(contacter)) {
                                list.add(contacter);
                            }
                        }
                        selectedCount = SelectedDataStore.countList(list, userIds);
                    }
                    // Strictly greater, so landing exactly on the limit is allowed. The conference
                    // participant source gets its own message.
                    if (selectedCount > memberLimit) {
                        int resId = selectFrom instanceof SelectFromAddConfPart ? R.string.uc_conf_contact_member_limit_count_msg
                            : R.string.uc_contact_member_limit_count_msg;
                        DialogHelper.showCustomAlertMessage(null,
                            String.format(getString(resId), memberLimit), getString(R.string.call_iknow_text), null,
                            SelectDiscussionActivity.this, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, false);
                    } else {
                        // Members are stored only when the total stays within the limit.
                        SelectedDataStore.getInstance().addDiscussion(discussion, members);
                        if (anchor != null) {
                            animateToSelected(anchor, discussion);
                            refreshSelection(true);
                        } else {
                            refreshSelection(false);
                        }
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, discussion);
    }

    /**
     * Both counts come from the store, relative to userIds. The selected bar is enabled when
     * anything is selected. The button text is skipped when renderCountOnly is true.
     */
    protected void refreshSelection(boolean renderCountOnly) {
        int selectedCount = SelectedDataStore.countSelected(userIds);
        int displayCount = SelectedDataStore.getCount(userIds);
        String tagText = SelectedDataStore.getInstance().getTagText();
        String tagKey = SelectedDataStore.getInstance().getKeyword();
        if (selectedCount > 0) {
            selectedBar.setEnabled(true);
            selectedContactButton.setEnabled(true);
        } else {
            selectedBar.setEnabled(false);
            selectedContactButton.setEnabled(false);
        }
        // Confirm stays disabled and dimmed to 40% while the selection has not grown past
        // displayCount and the tag text is null or equals the keyword. Example: 3 selected and 3
        // displayed, with no tag text, leaves it disabled.
        if (selectedCount <= displayCount && (tagText == null || tagText.equals(tagKey))) {
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.4f);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1.0f);
        }
        if (!renderCountOnly) {
            selectedContactButton.setText(selectedCount + getLimitSuffix());
        }
        refreshSelectedDiscussions();
        adapter.notifyDataSetChanged();
    }

    private void refreshSelectedDiscussions() {
        List<Discussion> discussions = getSelectedDiscussions();
        // adapter.updateSelectStates runs first, then every Discussion found in the store is
        // marked checked.
        adapter.updateSelectStates();
        for (Discussion discussion : discussions) {
            adapter.markChecked(discussion);
        }
    }

    /**
     * The store's selected items are of mixed types; only Discussion objects are kept, and a null
     * list gives an empty result.
     */
    private List<Discussion> getSelectedDiscussions() {
        List<Discussion> discussions = new ArrayList<Discussion>(0);
        List selectedList = SelectedDataStore.getInstance().getSelectedItems();
        if (selectedList != null) {
            for (Object obj : selectedList) {
                if (obj instanceof Discussion) {
                    discussions.add((Discussion) obj);
                }
            }
        }
        return discussions;
    }

    private void openDiscussion(Discussion discussion) {
        selectFrom.onDiscussionSelected(context, discussion);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;

            case R.id.confirm_btn:
                // Self and special contacts are left out of the count: 35 selected, 1 self and 2
                // special give 32, which is over 30 and asks for confirmation; 30 or fewer confirm
                // at once.
                int selfCount = SelectedDataStore.countWithSelf(userIds, false);
                int confirmCount = SelectedDataStore.countSelected(userIds) - selfCount;
                if (SelectedDataStore.getInstance().getSpecialContacts() != null) {
                    confirmCount -= SelectedDataStore.getInstance().getSpecialContacts().size();
                }
                if (confirmCount > 30) {
                    DialogHelper.showCustomAlertMessage(
                        getString(R.string.common_prompt_dialog_title),
                        String
                            .format(getString(R.string.uc_contact_confirm_member_count_msg), confirmCount),
                        getString(R.string.common_confirm_btn_title),
                        getString(R.string.common_cancel_btn_title),
                        context, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmSelection();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
                } else {
                    confirmSelection();
                }
                break;
            case R.id.selected_contact_btn:
            case R.id.selected_rl:
                // The selected-list screen gets the same source, ids and limit; onResume refreshes
                // this screen when it returns.
                Intent intent = new Intent(context, SelectedListActivity.class);
                intent.putExtra("extra_select_from", selectFrom);
                intent.putExtra("extra_userid_list", userIds);
                intent.putExtra("extra_member_count_limit", memberLimit);
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, 0);
                break;

            default:
                break;
        }
    }

    private void confirmSelection() {
        ArrayList selectedItems = SelectedDataStore.getInstance().getDisplayItems();
        List<SortKey> groups = SelectedDataStore.getInstance().getContactGroups();
        // Proceeds only if there are display items, a keyword, phone contacts or contact groups;
        // otherwise the tap does nothing.
        if (!ListUtil.isEmpty(selectedItems)
                || !TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword())
                || SelectedDataStore.getInstance().getPhoneContacters().size() > 0
                || groups.size() > 0) {
            if (SelectedDataStore.getInstance().getPhoneContacters().size() > 0) {
                List<PhoneContacter> phoneContacters = SelectedDataStore.getInstance().getPhoneContacters();
                selectedItems.addAll(phoneContacters);
            }
            // Each selected SortKey group is expanded into its PhoneContacters from
            // PhoneBookManager; keys with no group there are skipped.
            if (groups.size() > 0 && PhoneBookManager.getInstance().getContacterGroups() != null) {
                for (SortKey key : groups) {
                    List<PhoneContacter> g = (List) PhoneBookManager.getInstance().getContacterGroups().get(key);
                    if (g != null)
                        selectedItems.addAll(g);
                }
            }
            selectFrom.notifyListenerAndFinish(context, selectedItems);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the search started in bindListeners. Single-select opens the returned
        // group; multi-select toggles it with no anchor unless it is already in the store.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Discussion groupEntity = (Discussion) data.getSerializableExtra("extra_return_discussion");

                if (!multiSelect) {
                    if (groupEntity != null) {
                        openDiscussion(groupEntity);
                    }
                } else if (groupEntity != null && !adapter.isInSelectedStore(groupEntity.groupId)) {
                    toggleDiscussion(groupEntity, null);
                } else {
                    LogUtil.d(TAG, "the group selected from search result is null");
                }
            }
        } else {
            LogUtil.d(TAG, "invalid resultCode or empty data from activity result.resultCode= %d", resultCode);
        }
    }

    /**
     * taskType 3 or 4 loads the user's discussions; 5 loads recent discussions only when the
     * adapter already has rows; any other type returns an empty ReturnMessage. The progress dialog
     * is shown in onPreExecute and dismissed in applyResult.
     */
    class LoadMembersTask extends AsyncTask<Void, Integer, ReturnMessage> {

        int taskType;

        Dialog progressDialog = null;

        public LoadMembersTask(int taskType) {

            this.taskType = taskType;
        }

        protected ReturnMessage loadMembers(Void... params) {

            ReturnMessage rtnMsg = new ReturnMessage();
            switch (taskType) {
                case 5:
                    rtnMsg = loadCachedMembers();
                    break;
                case 4:
                    rtnMsg = DiscussionManager.getInstance().getMyDiscussions();
                    break;
                case 3:
                    rtnMsg = DiscussionManager.getInstance().getMyDiscussions();
                    break;
                default:
                    break;
            }
            return rtnMsg;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {

            return loadMembers(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {

            applyResult(result);
        }

        public ReturnMessage loadCachedMembers() {

            ReturnMessage rtnMsg = new ReturnMessage();
            if ((adapter != null) && (adapter.getCount() > 0)) {
                rtnMsg = DiscussionManager.getInstance().loadRecentDiscussions();
            }
            return rtnMsg;
        }

        protected void applyResult(ReturnMessage result) {

            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The adapter is null after onDestroy, so a late result is ignored.
            if (adapter == null) {
                return;
            }
            // On success the rows are appended, stored selections are re-marked, the list is
            // redrawn, and the side bar is shown only when there are rows.
            if (result.isSuccess()) {
                @SuppressWarnings("unchecked")
                List<Discussion> resultList = (List<Discussion>) result.body;
                adapter.addDiscussions(resultList);

                refreshSelectedDiscussions();
                refreshList();
                if (adapter.getCount() > 0) {
                    sideBar.setVisibility(View.VISIBLE);

                } else {
                    sideBar.setVisibility(View.GONE);
                }
            } else {
                sideBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {

            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context,
                null);
            super.onPreExecute();
        }
    }

    void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {

        LogUtil.debug(TAG, "onDestroy");
        // Clearing and nulling the adapter is what the background callbacks check before touching
        // the list.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        super.onDestroy();
    }

}
