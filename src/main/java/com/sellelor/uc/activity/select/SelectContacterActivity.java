/*
 * Lets the user pick contacters, discussions or recent sessions for whichever mode object arrives
 * in the intent, and hands the final picks to that mode's doneSelect. onCreate reads the mode and
 * derives its flags, then builds a list with a search bar header and fills a
 * ContacterSelectAdapter from a source chosen by mode. Last, it adds the optional header of entry
 * areas. Selection state lives in the shared SelectedDataStore singleton, which is cleared on
 * entry and on destroy and read back in onResume after the org, discussion, star, high-level,
 * phone book or search screens return. Each add is checked against memberCountLimit, and
 * updateConfirmState keeps the count label and the confirm button in step with the store.
 */
package com.sellelor.uc.activity.select;

import android.Manifest;
import android.app.Activity;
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
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.chat.QueryDiscussionTask;
import com.sellelor.uc.activity.contact.ContacterInfoTask;
import com.sellelor.uc.activity.contact.OnTouchingLetterChangedListener;
import com.sellelor.uc.activity.contact.OrganizationActivity;
import com.sellelor.uc.activity.contact.PhoneBookActivity;
import com.sellelor.uc.activity.contact.SideBar;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.activity.search.SearchCloudUserFromOrganization;
import com.sellelor.uc.activity.search.SearchFromAtUser;
import com.sellelor.uc.activity.search.SearchFromSelectContactAndDiscussion;
import com.sellelor.uc.activity.search.SearchFromSelectContacter;
import com.sellelor.uc.activity.search.SearchFromSelectGroupCallMember;
import com.sellelor.uc.activity.search.SearchFromTransferGroup;
import com.sellelor.uc.activity.search.SearchTaskUserFromOrganization;
import com.sellelor.uc.adapter.ContacterSelectAdapter;
import com.sellelor.uc.adapter.SelectBarAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ContactCache;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.base.widget.HorizontalListView;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.contact.SortKey;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the header areas and bottom buttons and its own item listener
 * for the main list. It is also the SelectCallbackListener, whose notifySelectedList forwards to
 * the mode's doneSelect.
 */
public class SelectContacterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SelectCallbackListener {
    private static final String TAG = "SelectContacterActivity";
    private static final long serialVersionUID = 4674169780827741305L;
    /**
     * Mode object taken from the intent. Nearly every branch in this class tests its runtime type,
     * and each child screen opened from onClick receives it as extra_select_from.
     */
    private SelectFromWhere selectFrom;
    /**
     * False makes a contacter tap finish the selection at once with that single contacter; set
     * from selectFrom.supportsMultiSelect() in initExtraData.
     */
    private boolean multiSelect = true;
    /**
     * When true and no share id is set, the current user is put in the store's display list at
     * start; several modes switch it off.
     */
    private boolean includeSelf = true;
    /**
     * Count passed in by the conference modes; for SelectFromConfForward the count label shows
     * this instead of the live selection count.
     */
    private int existingSelectedCount = 0;

    /**
     * Set for the forward and share modes. It makes a pick count as one unit, skips putting self
     * or external contacts into the store, and is passed to child screens.
     */
    private boolean isSelectSession;
    /**
     * Set for the same modes as isSelectSession. It makes the list show recent sessions, shows and
     * wires the star area, and relabels the subgroup bar.
     */
    private boolean showSessionRecord;
    /**
     * Upper bound on the selection count. A value of 0 from the intent means a mode default is
     * chosen at the end of initExtraData.
     */
    private int memberCountLimit;
    /**
     * When non-null, LoadSessionTask drops sessions whose id it contains, and it is passed to the
     * contact-and-discussion search's setExcludedIds.
     */
    private List<Integer> excludeUserIds;
    /**
     * Set for the cloud and task member modes; hides the multi-chat area and makes the list load
     * through LoadUserTask.
     */
    private boolean isCloudAddMember;
    private boolean isGroupSendMsg;
    /**
     * Chooses which ContacterCache loader LoadUserTask calls (1 cloud users, 2 task users,
     * otherwise all) and is passed to the org and high-level screens.
     */
    private int filterType;
    /**
     * When true, updateHeaderByFrom hides myDeptArea.
     */
    private boolean hideOrgTree;
    /**
     * When true, updateHeaderByFrom hides orgTreeArea.
     */
    private boolean hideOrganizationArea;
    private boolean showHighLevel;
    /**
     * True only in a conference mode with both the high-level and phone book config flags on;
     * shows the phone contacter area.
     */
    private boolean showPhoneContacter;

    /**
     * A positive share id stops the current user from being added to the display list.
     */
    int shareId;
    boolean judgeChangeTitle;
    /**
     * Default user ids from the mode, or the current user alone for cloud add and start chat when
     * none are given. They go to the adapter, to every SelectedDataStore count call and to the
     * child screens.
     */
    int[] userIdList;
    int[] groupIdList;
    /**
     * Group whose members are listed in the @-user and transfer-group modes.
     */
    private int groupId;


    /**
     * Added as list headers after the search bar. getHeaderViewsCount is therefore 3 when they are
     * built and 1 in the three modes where updateHeaderByFrom returns early.
     */
    LinearLayout headerBar, subgroupBar;
    RelativeLayout starContactArea, orgTreeArea, multiChatArea, outContacterArea, highLevelArea, phoneContacterArea,
            myDeptArea;
    private UserInfo userInfo;
    private HorizontalListView horizontalSelectBar;
    private SideBar sideBar;
    TextView selectedContactBtn, confirmBtn;
    private TextView sideBarDialog;
    public TextView titleText;
    private ListView contacterListView;
    private ImageView backBtn;
    private EditText searchEdit;
    private LinearLayout searchBarLayout;
    private LinearLayout hiddenBar;
    private LinearLayout calculateViewHeight;
    /**
     * Member list for the group call, @-user and transfer modes; the search bar also hands it to
     * the search screens for those modes.
     */
    List<Contacter> contacterList;
    private DisplayMetrics displayMetrics;
    private ViewGroup rootView;
    private RelativeLayout selectedAreaLayout;
    /**
     * Window-visible top offset, read on the first animation and subtracted from
     * getLocationInWindow's y before it goes to the animation helpers; 0 means not yet read.
     */
    int statusBarTop;

    private Context context;
    public ContacterSelectAdapter contacterAdapter;
    public SelectBarAdapter<Object> selectedAdapter;
    private View selectedRl;
    private View selectedAreaLy;

    /**
     * Order matters. initExtraData sets the flags initViews reads, such as showSessionRecord for
     * the subgroup label. initContacterData needs the views built by initViews. updateHeaderByFrom
     * runs last, so its title replaces the generic one from initContacterData and its headers land
     * after the search bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addbressbook_contacter_select);
        context = this;
        initExtraData();
        initViews();
        bindListeners();
        initContacterData();
        updateHeaderByFrom(selectFrom);
        // The screen height read here is used only later, by the selection animations.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Empty body, so this screen skips the base class's status-bar background step.
     */
    @Override
    protected void setStatusBarBg(Activity activity) {
    }

    /**
     * Resolves the mode from the serialized extra or, failing that, from a numeric type. It then
     * sets the mode flags, the multi-select flag and finally memberCountLimit.
     */
    protected void initExtraData() {
        userInfo = MyApplication.getInstance().getCurrentUser();
        Intent intent = getIntent();
        selectFrom = (SelectFromWhere) intent.getSerializableExtra("extra_select_from");
        int fromType = intent.getIntExtra("extra_select_from_type", 0);
        // The type code is used only when the serialized mode is missing. A code of 0 leaves
        // selectFrom null, and the method returns with every flag at its field default.
        if (selectFrom == null && fromType != 0) {
            selectFrom = SelectFromFactory.createSelectFromByType(fromType);
            LogUtil.info(TAG, "processExtraData->create select from by type:%d", fromType);
        }
        if (selectFrom == null) {
            return;
        }
        // Lets the mode read its own extras before the flags below are derived.
        selectFrom.loadExtraData(intent);
        judgeChangeTitle = intent.getBooleanExtra("extra_judge_change_title", false);
        shareId = intent.getIntExtra("extra_share_id", 0);

        // A mode lands in at most one branch of this chain; modes not listed keep the field
        // defaults.
        if (selectFrom instanceof SelectFromStartGroupCall) {
            contacterList = intent.getParcelableArrayListExtra("extra_group_member_list");
        } else if (selectFrom instanceof SelectFromAtUser || selectFrom instanceof SelectFromTransferGroup) {
            groupId = intent.getIntExtra("extra_group_id", 0);
        } else if (selectFrom instanceof SelectFromMsgForward || selectFrom instanceof SelectFromSystemShare || selectFrom instanceof SelectFromSystemLinkShare) {
            showSessionRecord = true;
            isSelectSession = true;
        } else if (selectFrom instanceof SelectFromCloudAddMember) {
            isCloudAddMember = true;
            this.filterType = 1;
        } else if (selectFrom instanceof SelectFromMFAddMember || selectFrom instanceof SelectFromTaskExecutor || selectFrom instanceof SelectFromTaskAttentions || selectFrom instanceof SelectFromTaskManager || selectFrom instanceof SelectFromTaskInboxRuleManager) {
            isCloudAddMember = true;
            this.filterType = 2;
            this.includeSelf = false;
        } else if (selectFrom instanceof SelectFromGroupSendMsg) {
            includeSelf = false;
            isGroupSendMsg = true;
        } else if (selectFrom instanceof SelectFromAddInCall) {
            includeSelf = false;
        } else if (selectFrom instanceof SelectFromStartChat) {
            showHighLevel = true;
        } else if (selectFrom instanceof SelectFromGrpAddMember) {
            // High-level filters are offered only when the group's owner is the current app user.
            showHighLevel = ((SelectFromGrpAddMember) selectFrom).ownerUserId == MyApplication.getInstance().getAppUserId();
        } else if (selectFrom instanceof SelectFromAddConfPart || selectFrom instanceof SelectFromConfForward || selectFrom instanceof SelectFromBusyFree) {
            existingSelectedCount = intent.getIntExtra("extra_has_selected_count", 0);
            // These locals shadow the fields, so this branch changes only showPhoneContacter. It
            // becomes true only when both config flags are on, and stays false when userInfo or
            // its config is missing.
            boolean showHighLevel = false;
            boolean showPhoneBook = false;
            if (userInfo != null && userInfo.config != null) {
                showHighLevel = userInfo.config.isHighLevelEnabled();
                showPhoneBook = userInfo.config.isPhoneBookEnabled();
            }
            if (showPhoneBook && showHighLevel) {
                showPhoneContacter = true;
            }
        }else if (selectFrom instanceof SelectFromJSAPI) {
            includeSelf = false;
            SelectFromJSAPI jsapiFrom = (SelectFromJSAPI) selectFrom;
            showHighLevel = jsapiFrom.showHighLevel;
            // The JS API scope maps onto the flags other modes use. Hidden discussions set
            // isGroupSendMsg, which later hides the multi-chat area.
            isGroupSendMsg = !selectFrom.scope.isDiscussionVisible();
            hideOrgTree = !selectFrom.scope.isMyDeptVisible();
            hideOrganizationArea = !selectFrom.scope.isOrgTreeVisible();
        }

        multiSelect = selectFrom.supportsMultiSelect();
        // A positive limit from the intent wins and skips every default below, including the
        // includeSelf reset in the share branch.
        memberCountLimit = intent.getIntExtra("extra_member_count_limit", 0);
        if (memberCountLimit > 0) {
            return;
        }
        // Fallback limits are 9 for group calls, add-in-call, forwarding and shares, and the
        // mode's own maximum for task attentions. Any other mode gets the user's configured group
        // limit, or 200 when there is no config.
        if (selectFrom instanceof SelectFromStartGroupCall || selectFrom instanceof SelectFromAddInCall) {
            memberCountLimit = 9;
        } else if (selectFrom instanceof SelectFromMsgForward) {
            memberCountLimit = 9;
        } else if (selectFrom instanceof SelectFromTaskAttentions) {
            memberCountLimit = selectFrom.getMaximumCount();
        } else if (selectFrom instanceof SelectFromSystemShare || selectFrom instanceof SelectFromCloudShare) {
            memberCountLimit = 9;
            includeSelf = false;
        } else {
            if (userInfo != null && userInfo.getConfig() != null) {
                memberCountLimit = userInfo.getConfig().groupMemberLimit;
            } else {
                memberCountLimit = 200;
            }
        }
    }

    /**
     * Fetches the group and its members on the common pool and, on success, shows the sorted
     * members. For a group id of 0 or less nothing is loaded and no adapter is attached.
     */
    private void loadContacterForAtUser(int groupId) {
        if (groupId <= 0) {
            return;
        }
        new QueryDiscussionTask(groupId, new FinishCallback() {
            @Override
            public void onFinish(Object resultObject) {
                handleResult((ReturnMessage) resultObject);
            }

            public void handleResult(ReturnMessage msg) {
                if (msg != null && msg.isSuccess()) {
                    // The success body is a two-element array: the Discussion first, then its
                    // member list.
                    Object[] ret = (Object[]) msg.body;
                    Discussion discussion = (Discussion) ret[0];
                    List<Contacter> contacterList = (List<Contacter>) ret[1];

                    if (ListUtil.isEmpty(contacterList)) {
                        return;
                    }
                    // Only the first member is checked for being the current user and dropped if
                    // so. The second empty check covers a group whose only member was that user.
                    Contacter contacter = contacterList.get(0);
                    if (contacter.contacterId == MyApplication.getInstance().getAppUserId()) {
                        contacterList.remove(0);
                    }
                    if (ListUtil.isEmpty(contacterList)) {
                        return;
                    }

                    // Sorted by the members' natural order so the side bar letters can find their
                    // sections.
                    Collections.sort(contacterList);
                    // Stored in the field so the search bar can pass the same list to the @-user
                    // and transfer searches.
                    SelectContacterActivity.this.contacterList = contacterList;
                    contacterAdapter.setContacters(contacterList);
                    contacterListView.setAdapter(contacterAdapter);
                    if (contacterAdapter.getCount() <= 0) {
                        sideBar.setVisibility(View.GONE);
                    }
                    // For a muted group the rows, and later the @-user search, run without
                    // portraits.
                    if (discussion != null && discussion.isMuted()) {
                        LogUtil.info(TAG, "loadContacterForAtUser -> is big group, not show avatar");
                        contacterAdapter.setShowPortrait(false);
                    }
                }
            }
        }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * Sets the mode title and, unless the mode returns early, builds the header. It inflates the
     * header bar, decides which entry areas are visible and clickable, and appends it and the
     * subgroup bar as list headers.
     */
    public void updateHeaderByFrom(SelectFromWhere selectFrom) {
        // The group call, @-user and transfer modes return before any header is built, leaving
        // only the search bar above the rows. The last two also hide the bottom selected area.
        if (selectFrom instanceof SelectFromStartGroupCall) {
            titleText.setText(R.string.call_group_select_contacter_title);
            return;
        } else if (selectFrom instanceof SelectFromAtUser) {
            titleText.setText(R.string.chat_select_at_title);
            selectedAreaLayout.setVisibility(View.GONE);
            return;
        } else if (selectFrom instanceof SelectFromAddConfPart) {
            titleText.setText(R.string.contact_add_parts_title);
        } else if (selectFrom instanceof SelectFromTransferGroup) {
            titleText.setText(R.string.contact_transfer_group_title);
            selectedAreaLayout.setVisibility(View.GONE);
            return;
        } else if (selectFrom instanceof SelectFromJSAPI) {
            SelectFromJSAPI jsapiFrom = (SelectFromJSAPI) selectFrom;
            // A JS API caller may rename the title and the confirm button; empty strings keep the
            // defaults.
            if (!TextUtils.isEmpty(jsapiFrom.extraKey)) {
                titleText.setText(jsapiFrom.extraKey);
            }
            if (!TextUtils.isEmpty(jsapiFrom.extraValue)) {
                confirmBtn.setText(jsapiFrom.extraValue);
            }
        }
        headerBar = (LinearLayout) getLayoutInflater().inflate(R.layout.addressbook_header_bar, null);
        // outContacterArea is looked up and wired only when the scope shows external contacts.
        if (selectFrom.scope.isExternalContactVisible()) {
            outContacterArea = (RelativeLayout) headerBar.findViewById(R.id.out_contacter_rl);
            outContacterArea.setVisibility(View.VISIBLE);
            outContacterArea.setOnClickListener(this);
        }
        multiChatArea = (RelativeLayout) headerBar.findViewById(R.id.multi_chat_area);
        multiChatArea.setOnClickListener(this);
        orgTreeArea = (RelativeLayout) headerBar.findViewById(R.id.org_tree_area);
        orgTreeArea.setOnClickListener(this);
        myDeptArea = (RelativeLayout) headerBar.findViewById(R.id.my_dept_area);
        myDeptArea.setOnClickListener(this);
        starContactArea = (RelativeLayout) headerBar.findViewById(R.id.star_contact_area);
        highLevelArea = (RelativeLayout) headerBar.findViewById(R.id.high_level_rl);
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (showSessionRecord) {
            starContactArea.setVisibility(View.VISIBLE);
            headerBar.findViewById(R.id.line).setVisibility(View.VISIBLE);
            starContactArea.setOnClickListener(this);
        }

        // The multi-chat entry and its divider are hidden for the cloud and task member modes and
        // for group send. That includes JS API callers that hide discussions, and users whose
        // config disables chat.
        if (isCloudAddMember || isGroupSendMsg || (user != null && user.config != null && !user.config.isChatEnabled())) {
            multiChatArea.setVisibility(View.GONE);
            headerBar.findViewById(R.id.line1).setVisibility(View.GONE);
        }

        if (hideOrgTree) {
            myDeptArea.setVisibility(View.GONE);
        }

        if (hideOrganizationArea) {
            orgTreeArea.setVisibility(View.GONE);
        }

        if (showHighLevel) {
            headerBar.findViewById(R.id.line4).setVisibility(View.VISIBLE);
            highLevelArea.setVisibility(View.VISIBLE);
            highLevelArea.setOnClickListener(this);
        }
        if (showPhoneContacter) {
            headerBar.findViewById(R.id.line5).setVisibility(View.VISIBLE);
            phoneContacterArea = (RelativeLayout) headerBar.findViewById(R.id.phone_contacter_rl);
            phoneContacterArea.setVisibility(View.VISIBLE);
            phoneContacterArea.setOnClickListener(this);
        }
        // Added after the search bar from initViews, so the header order is search bar, header
        // bar, subgroup bar.
        contacterListView.addHeaderView(headerBar);
        contacterListView.addHeaderView(subgroupBar);
    }

    /**
     * Finds the fixed views and disables both bottom buttons until something is selected. It also
     * builds the search bar header, whose tap opens a mode-specific search screen.
     */
    protected void initViews() {
        rootView = (ViewGroup) findViewById(R.id.parent);
        titleText = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        contacterListView = (ListView) findViewById(R.id.addressbook_contacter_select_list_view);
        subgroupBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.contact_subgroup_bar, null);
        // showSessionRecord is already set here because initExtraData runs first.
        if (showSessionRecord) {
            ((TextView) subgroupBar.findViewById(R.id.swipe_item_head)).setText(getString(R.string.contact_sessions_record));
        }

        selectedAreaLy = findViewById(R.id.selected_area_ly);
        selectedRl = findViewById(R.id.selected_rl);
        selectedRl.setOnClickListener(this);
        selectedContactBtn = (TextView) findViewById(R.id.selected_contact_btn);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        // Both start disabled; updateConfirmState enables them from the store counts.
        selectedContactBtn.setEnabled(false);
        confirmBtn.setEnabled(false);

        searchBarLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout) searchBarLayout.findViewById(R.id.hidden_bar);
        calculateViewHeight = (LinearLayout) searchBarLayout.findViewById(R.id.calculate_view_height);
        searchEdit = (EditText) searchBarLayout.findViewById(R.id.common_search_btn);
        selectedAreaLayout = (RelativeLayout) findViewById(R.id.selected_area_ly);
        // Shared by the bar and its edit field. The field takes no input, so a tap only opens the
        // search screen.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.common_search_bar:
                    case R.id.common_search_btn: {
                        LogUtil.debug(TAG, "searchBar->onClick");
                        // Hiding hiddenBar marks a search as open. Row taps and several header
                        // clicks are ignored until onResume shows it again.
                        hiddenBar.setVisibility(View.GONE);
                        if (selectFrom instanceof SelectFromStartGroupCall) {
                            // The request code chosen here decides the handling in
                            // onActivityResult. Codes 3 and 5 finish directly with the returned
                            // list; code 1 merges the result into the selection.
                            IntentUtil.openSearchForResult(SelectContacterActivity.this, new SearchFromSelectGroupCallMember(contacterList), 1);
                        } else if (selectFrom instanceof SelectFromAtUser) {
                            IntentUtil.openSearchForResult(SelectContacterActivity.this, new SearchFromAtUser(contacterList, contacterAdapter.getShowPortrait()), 3);
                        } else if (selectFrom instanceof SelectFromTransferGroup) {
                            IntentUtil.openSearchForResult(SelectContacterActivity.this, new SearchFromTransferGroup(groupId, contacterList), 5);
                        } else if (selectFrom instanceof SelectFromStartChat
                                || selectFrom instanceof SelectFromGrpAddMember
                                || selectFrom instanceof SelectFromConfForward || selectFrom instanceof SelectFromMsgForward) {
                            IntentUtil.openSearchForResult(SelectContacterActivity.this, new SearchFromSelectContactAndDiscussion().setExcludedIds(excludeUserIds), 1);
                        } else if (selectFrom instanceof SelectFromCloudAddMember) {
                            IntentUtil.openSearchForResult(SelectContacterActivity.this, new SearchCloudUserFromOrganization(), 1);
                        } else if (selectFrom instanceof SelectFromMFAddMember || selectFrom instanceof SelectFromTaskExecutor
                                || selectFrom instanceof SelectFromTaskAttentions || selectFrom instanceof SelectFromTaskManager) {
                            IntentUtil.openSearchForResult(SelectContacterActivity.this, new SearchTaskUserFromOrganization(), 1);
                        } else if (selectFrom instanceof SelectFromAddConfPart) {
                            IntentUtil.openSearchForResult(SelectContacterActivity.this, new SearchFromSelectContacter(true), 1);
                        } else {
                            IntentUtil.openSearchForResult(SelectContacterActivity.this, new SearchFromSelectContacter(), 1);
                        }
                        break;
                    }
                }
            }
        };
        searchBarLayout.setOnClickListener(clickListener);
        searchEdit.setOnClickListener(clickListener);
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts only as a button.
        searchEdit.setInputType(InputType.TYPE_NULL);
        // The search bar is the first header, added before updateHeaderByFrom adds the rest.
        contacterListView.addHeaderView(searchBarLayout);
        horizontalSelectBar = (HorizontalListView) findViewById(R.id.common_select_bar);
    }

    /**
     * Builds a one-item navigation list holding a pseudo-root department with id -1, named with
     * the address book string. It is pushed to the app cache before the org tree opens.
     */
    private List<Department> createRootDepartmentList() {
        List<Department> deptList = new ArrayList<Department>(0);
        Department rootDept = new Department();
        rootDept.deptId = -1;
        rootDept.deptName = context.getString(R.string.address_book);
        deptList.add(rootDept);
        return deptList;
    }

    /**
     * Seeds the shared SelectedDataStore from the intent and builds the adapter with the default
     * ids. It then fills the list from the source for this mode and wires the select bar, the side
     * bar and any org staff passed in.
     */
    protected void initContacterData() {
        userIdList = selectFrom.getDefaultUserIds();
        groupIdList = selectFrom.getDefaultGroupIds();
        // Single-select task executor and manager modes finish on the first tap, so the bottom
        // selected area is hidden.
        if ((selectFrom instanceof SelectFromTaskExecutor || selectFrom instanceof SelectFromTaskManager)
                && !selectFrom.supportsMultiSelect()) {
            selectedAreaLy.setVisibility(View.GONE);
        }
        if (userIdList == null || userIdList.length == 0) {
            // With no default ids, cloud add and start chat fall back to the current user alone,
            // provided that id is positive.
            if (selectFrom instanceof SelectFromCloudAddMember || selectFrom instanceof SelectFromStartChat) {
                int userId = MyApplication.getInstance().getAppUserId();
                if (userId > 0) {
                    userIdList = new int[]{userId};
                }
            }
        }

        // The store is a shared singleton, so it is cleared before anything is put in, dropping
        // state from an earlier use.
        SelectedDataStore.getInstance().clearAll();

        List<HighLevelTag> tagList = (List<HighLevelTag>) getIntent().getSerializableExtra("extra_tag_list");
        if (tagList != null) {
            for (HighLevelTag tag : tagList) {
                if (tag.values != null) {
                    // Department tag values become Department objects with the value's id and
                    // name; other tags keep their raw values.
                    if ("tag_u_g_department".equals(tag.code)) {
                        List<Department> deptList = new ArrayList<Department>(tag.values.size());
                        for (HighLevelTag.Value value : tag.values) {
                            Department dept = new Department();
                            dept.deptId = value.valueId;
                            dept.deptName = value.valueName;
                            deptList.add(dept);
                        }
                        SelectedDataStore.getInstance().getHighLevelItems(tag).addAll(deptList);
                    } else {
                        SelectedDataStore.getInstance().getHighLevelItems(tag).addAll(tag.values);
                    }
                }
            }
        }
        // Set only after the loop above has filled the store's high-level items.
        SelectedDataStore.getInstance().setTagText(HighLevelActivity.buildSelectedJson());
        // Members resolved from tags go into both the contacter list and the special-contacts
        // list; the confirm count later subtracts the special ones.
        List<Contacter> tagMemberList = (List<Contacter>) getIntent().getSerializableExtra("extra_tag_member_list");
        if (tagMemberList != null) {
            SelectedDataStore.getInstance().setContacters(tagMemberList);
            SelectedDataStore.getInstance().setSpecialContacts(tagMemberList);
        }

        // Phone contacts from ContactCache are preferred. Only when it is empty is the intent
        // extra used, and that may be null.
        List<PhoneContacter> phoneContacterList = ContactCache.getInstance().getContacts();
        if (!ListUtil.isEmpty(phoneContacterList)) {
            SelectedDataStore.getInstance().setPhoneContacters(phoneContacterList);
        } else {
            phoneContacterList = (List<PhoneContacter>) getIntent().getSerializableExtra("extra_phone_contacter_list");
            SelectedDataStore.getInstance().setPhoneContacters(phoneContacterList);
        }
        List<ExternalContact> extContactList = (List<ExternalContact>) getIntent().getSerializableExtra("extra_email_phone_list");
        if (!ListUtil.isEmpty(extContactList)) {
            SelectedDataStore.getInstance().setExternalContactsExtra(extContactList);
        }

        UserInfo user = userInfo;
        // The default ids are also given to the store as its excluded ids.
        SelectedDataStore.getInstance().setExcludedUserIds(userIdList);
        if (!isSelectSession) {
            // Self is added to the display list only for member selection, not session selection,
            // when there is no share id and the mode keeps includeSelf.
            if (shareId <= 0 && includeSelf) {
                SelectedDataStore.getInstance();
                SelectedDataStore.setIncludeSelf(includeSelf);
                SelectedDataStore.getInstance().addDisplay(user);
            }

            // Conference modes put the passed external contacts into the store both as temp
            // contacts and as display items.
            if (selectFrom instanceof SelectFromAddConfPart || selectFrom instanceof SelectFromConfForward) {
                List<ExternalContact> exList = (List<ExternalContact>) getIntent().getSerializableExtra("extra_email_phone_list");
                if (exList != null) {
                    SelectedDataStore.getInstance().setTempExternalContacts(exList);
                    for (ExternalContact contact : exList) {
                        SelectedDataStore.getInstance().addDisplay(contact);
                    }
                }
            }
        }

        // Generic title; updateHeaderByFrom, called after this method, replaces it for several
        // modes.
        titleText.setText(R.string.contact_select_members_title);
        sideBar = (SideBar) findViewById(R.id.common_side_bar);
        sideBarDialog = (TextView) findViewById(R.id.common_sidebar_dialog);
        sideBar.setTextView(sideBarDialog);

        // The adapter gets the default ids, share id and multi-select flag; its rows come from the
        // mode-specific source below.
        contacterAdapter = new ContacterSelectAdapter(context, R.layout.addressbook_contacter_select_item, userIdList, shareId, judgeChangeTitle, multiSelect);
        if (selectFrom instanceof SelectFromStartGroupCall) {
            contacterAdapter.setContacters(contacterList);
            // A group call list of 9 or fewer members is preselected in full, matching the group
            // call default limit of 9.
            if (contacterList != null && contacterList.size() <= 9) {
                contacterAdapter.selectContacters(contacterList);
            }
            contacterListView.setAdapter(contacterAdapter);
            if (contacterAdapter.getCount() <= 0) {
                sideBar.setVisibility(View.GONE);
            }
        } else if (selectFrom instanceof SelectFromAtUser || selectFrom instanceof SelectFromTransferGroup) {
            loadContacterForAtUser(groupId);
        } else if (showSessionRecord) {
            // Session rows have no letter sections, so the side bar is hidden; the rows arrive
            // through LoadSessionTask.
            sideBar.setVisibility(View.GONE);
            contacterListView.setAdapter(contacterAdapter);
            new LoadSessionTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        } else {
            if (isCloudAddMember) {
                contacterListView.setAdapter(contacterAdapter);
                new LoadUserTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            } else {
                // Default source is every contacter in ContacterCache; an empty cache hides the
                // side bar.
                contacterAdapter.setContacters(ContacterCache.getInstance().getContacters());
                contacterListView.setAdapter(contacterAdapter);
                if (contacterAdapter.getCount() <= 0) {
                    sideBar.setVisibility(View.GONE);
                }
            }
        }
        // Starts with an empty list. A contacter item is bound with its avatar and name; a
        // discussion gets its name plus a project avatar or the default group icon.
        selectedAdapter = new SelectBarAdapter<Object>(context, new ArrayList<Object>(0), new SelectBarAdapter.ItemBinder<Object>() {
            @Override
            public void bind(View view, TextView nameText, Object item) {
                ImageView portriatImageView = (ImageView) view;
                if (item instanceof Contacter) {
                    Contacter contacter = (Contacter) item;
                    AvatarUtil.loadAvatarFromUrl(portriatImageView, null, contacter.avatarUrl);
                    nameText.setText(contacter.name);
                } else if (item instanceof Discussion) {
                    Discussion discussion = (Discussion) item;
                    nameText.setText(discussion.name);
                    if (discussion.isTypeProject()) {
                        AvatarUtil.setGroupProjectAvatar(portriatImageView, discussion.avatarUrl);
                    } else {
                        portriatImageView.setImageResource(R.drawable.group_default_icon);
                        portriatImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        horizontalSelectBar.setAdapter(selectedAdapter);
        // Before each draw the side bar's top follows the search bar's measured height; returning
        // true lets the draw go ahead.
        calculateViewHeight.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sideBar.setTop(calculateViewHeight.getMeasuredHeight());
                return true;
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // An empty letter scrolls to the top. Otherwise the section's first row plus the
                // header count gives the list position, so a section at 4 with 3 headers selects
                // position 7. A letter with no section (-1) is ignored.
                if (letter.length() > 0) {
                    char c = letter.charAt(0);
                    int position = contacterAdapter.getPositionForSection(c);
                    if (position != -1) {
                        contacterListView.setSelection(position + contacterListView.getHeaderViewsCount());
                    }
                } else {
                    contacterListView.setSelection(0);
                }
            }
        });

        // Org staff passed in the intent and missing from ContacterCache are added. Keying the map
        // by contacter id keeps one entry per id, the last one seen.
        Map<Integer, Contacter> map = new HashMap<Integer, Contacter>();
        String cur_deptname = getIntent().getStringExtra("extra_cur_deptname");
        List<Contacter> contacterList = getIntent().getParcelableArrayListExtra("extra_contacter_list");
        if (contacterList == null || contacterList.size() == 0) {
            LogUtil.debug(TAG, "chooseFromOrgStaffs is null");
        } else {
            int size = contacterList.size();
            for (int i = 0; i < size; i++) {
                Contacter contacter = contacterList.get(i);
                if (ContacterCache.getInstance().getContacter(contacter.contacterId) == null) {
                    // Their sortKey becomes the current department name and isFavorite is set, as
                    // refreshSelectedState does for its extra rows.
                    contacter.sortKey = cur_deptname;
                    contacter.isFavorite = true;
                    map.put(contacter.contacterId, contacter);
                }
            }
            contacterAdapter.addAll(map.values());
        }
    }

    /**
     * Routes back, count and confirm taps to onClick, list taps to onItemClick, and taps on the
     * horizontal select bar to removal.
     */
    protected void bindListeners() {
        backBtn.setOnClickListener(this);
        selectedContactBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        contacterListView.setOnItemClickListener(this);
        horizontalSelectBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The tapped item is removed from the bar. A removed contacter is also unticked in
                // the main list, and either kind refreshes the confirm state.
                Object removedItem = selectedAdapter.removeAt(position);
                if (removedItem != null) {
                    if (removedItem instanceof Contacter) {
                        Contacter removed = (Contacter) removedItem;
                        contacterAdapter.deselectContacter(removed);
                        contacterAdapter.notifyDataSetChanged();
                        updateConfirmState(false);
                    } else if (removedItem instanceof Discussion) {
                        updateConfirmState(false);
                    }
                }
            }
        });
    }

    /**
     * Runs on return from each child screen. It re-syncs the rows with the store and refreshes the
     * count label and confirm button. It also shows hiddenBar again so taps are accepted after a
     * search.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.info(TAG, "onResume");
        if (showSessionRecord) {
            // Session rows take their checked state straight from the store.
            contacterAdapter.syncSelectionWithStore();
        }
        refreshSelectedState();
        contacterAdapter.notifyDataSetChanged();
        updateConfirmState(false);
        hiddenBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the row checked states from the store's selected contacters and appends any
     * selected contacter the list does not hold yet.
     */
    private void refreshSelectedState() {
        // Group call and session lists keep their own row state and are skipped.
        if (selectFrom instanceof SelectFromStartGroupCall || showSessionRecord) {
            return;
        }

        List<Contacter> contacters = getSelectedContacters();
        List<Contacter> notDefaultSelected = new ArrayList<Contacter>();
        List<Integer> status = contacterAdapter.getSelectStates();
        // Rows for default ids keep their state. Other rows get 1 when the store selects that
        // contacter and 0 otherwise.
        for (int i = 0, count = contacterAdapter.getCount(); i < count; i++) {
            Contacter contacter = (Contacter) contacterAdapter.itemAt(i);
            if (contacterAdapter.containsUserId(contacter.contacterId)) {
                continue;
            }
            if (contacters.contains(contacter)) {
                status.set(i, 1);
            } else {
                status.set(i, 0);
            }
        }
        if (contacters != null) {
            for (Contacter contacter : contacters) {
                // A selected contacter missing from the rows is collected and appended below; any
                // selected contacter without a default id is also marked selected in the adapter.
                if (!contacterAdapter.containsContacter(contacter)) {
                    notDefaultSelected.add(contacter);
                }
                if (!contacterAdapter.containsUserId(contacter.contacterId)) {
                    contacterAdapter.selectItem(contacter);
                }
            }
            contacterAdapter.addAll(notDefaultSelected);
            for (Contacter contacter : notDefaultSelected) {
                // Appended rows go under the from-organization section label, flagged as favorite
                // and selected.
                contacter.sortKey = getString(R.string.contact_select_from_org);
                contacter.isFavorite = true;
                contacterAdapter.selectItem(contacter);
            }
        }
        // Drops the app cache entry keyed extra_selected_entity.
        MyApplication.getInstance().removeFromCache("extra_selected_entity");
    }

    /**
     * Filters the store's selected items down to Contacter instances, ignoring discussions and
     * other kinds. A null selection gives an empty list.
     */
    private List<Contacter> getSelectedContacters() {
        List<Contacter> selectedContacters = new ArrayList<Contacter>();
        List<?> selection = SelectedDataStore.getInstance().getSelectedItems();
        if (selection != null) {
            selectedContacters = new ArrayList<Contacter>(selection.size());
            for (Object object : selection) {
                if (object instanceof Contacter) {
                    selectedContacters.add((Contacter) object);
                }
            }
        }
        return selectedContacters;
    }

    /**
     * Toggles a row. A contacter is added through the limit check in handleSelectResult or
     * removed; a session row is added through a lookup or removed by id. In single-select mode a
     * contacter tap finishes at once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LinearLayout relativeLayout;
        // While hiddenBar is gone a search screen is open, so stray taps are dropped.
        if (hiddenBar.getVisibility() == View.GONE) {
            return;
        }

        List<Integer> status = contacterAdapter.getSelectStates();
        // Subtracting the header count maps the list position to the adapter index; taps on
        // headers give a negative index and are ignored.
        int index = position - contacterListView.getHeaderViewsCount();
        if (index < 0) {
            return;
        }
        // rows in state 2 cannot be toggled
        if (status.get(index) == 2) {
            return;
        }

        // The casts require each row to be a LinearLayout whose second child is a RelativeLayout
        // holding the CheckBox first; the box's state decides add versus remove.
        relativeLayout = (LinearLayout) view;
        RelativeLayout checkBoxLayout = (RelativeLayout) relativeLayout.getChildAt(1);
        CheckBox checkBox = (CheckBox) checkBoxLayout.getChildAt(0);

        Object object = contacterAdapter.itemAt(index);
        if (object instanceof Contacter) {
            Contacter contacter = (Contacter) object;
            if (!multiSelect) {
                ArrayList<Contacter> contacters = new ArrayList<Contacter>();
                contacters.add(contacter);
                selectFrom.doneSelect(context, contacters);
                return;
            }
            // The locked current-user row cannot be toggled.
            if (contacterAdapter.isCurrentUserLocked(contacter.contacterId)) {
                return;
            }
            if (checkBox.isChecked()) {
                status.set(index, 0);
                SelectedDataStore.getInstance().removeSelected(contacter);
                updateConfirmState(false);
                contacterAdapter.notifyDataSetChanged();
            } else {
                ArrayList<Contacter> contacters = new ArrayList<Contacter>(1);
                contacters.add(contacter);
                // The portrait view is passed so the add can animate from it.
                handleSelectResult(null, contacters, view.findViewById(R.id.common_portrait_iv), contacter.avatarUrl);
            }
        } else if (object instanceof SessionInfo) {
            SessionInfo info = (SessionInfo) object;
            int appType = info.getSessionType();
            if (checkBox.isChecked()) {
                status.set(index, 0);
                if (appType == Constants.chatGroupType || appType == Constants.chatDiscussionType) {
                    // Removal needs only the id, so a bare Discussion or Contacter carrying the
                    // session's user id is passed to removeSelected.
                    Discussion discussion = new Discussion();
                    discussion.groupId = info.getChatJid().userID;
                    SelectedDataStore.getInstance().removeSelected(discussion);
                } else if (appType == Constants.chatNormalType) {
                    Contacter contacter = new Contacter();
                    contacter.contacterId = info.getChatJid().userID;
                    SelectedDataStore.getInstance().removeSelected(contacter);
                } else if (appType == Constants.meetingAppId) {
                    Discussion discussion = new Discussion();
                    discussion.groupId = info.getChatJid().userID;
                    SelectedDataStore.getInstance().removeSelected(discussion);
                }
                updateConfirmState(false);
                contacterAdapter.notifyDataSetChanged();
            } else {
                if (appType == Constants.chatGroupType || appType == Constants.chatDiscussionType) {
                    addSessionToSelected(view.findViewById(R.id.common_portrait_iv), info, index);
                } else if (appType == Constants.chatNormalType) {
                    addContacterToSelected(view.findViewById(R.id.common_portrait_iv), info.getChatJid().userID, index);
                } else if (appType == Constants.meetingAppId) {
                    // A meeting session counts as ongoing when avatarUri's first '#'-separated
                    // field parses to 1. Such a session shows a toast instead of being added.
                    boolean isOngoing = info.avatarUri != null && Integer.parseInt(info.avatarUri.split("#")[0]) == 1;
                    if (!isOngoing) {
                        addSessionToSelected(view.findViewById(R.id.common_portrait_iv), info, index);
                    } else {
                        DialogHelper.showToast(getString(R.string.uc_forward_session_conf_cancled_invald), false);
                    }
                }
            }
        }
    }

    /**
     * Adds a group, discussion or meeting session. It checks the limit, looks up the Discussion on
     * the common pool, stores it, ticks the row and animates it toward the count button.
     */
    private void addSessionToSelected(View view, SessionInfo info, int clicked_position) {
        // The check is >= because one more item is about to be added. With a limit of 9 and 9
        // already selected, the alert shows and nothing is queried.
        if (SelectedDataStore.countSelected(userIdList) >= memberCountLimit) {
            DialogHelper.showCustomAlertMessage(null,
                    String.format(getString(R.string.uc_contact_sessions_limit_count_msg), memberCountLimit), getString(R.string.call_iknow_text), null,
                    SelectContacterActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
        } else {
            // The lookup key is the session's chat user id.
            new QueryDiscussionTask(info.getChatJid().userID, false, new FinishCallback() {
                @Override
                public void onFinish(Object resultObject) {
                    handleResult((ReturnMessage) resultObject);
                }

                public void handleResult(ReturnMessage resultObject) {
                    if (resultObject.isSuccess()) {
                        Discussion discussion = (Discussion) resultObject.body;
                        if (discussion == null) {
                            LogUtil.error(TAG, "QueryDiscussionInfoTask discussion is null");
                            return;
                        }
                        // Meeting sessions take peer id, avatar and title from the session row
                        // rather than from the lookup.
                        if (info.getSessionType() == Constants.meetingAppId) {
                            discussion.peerId = info.getSessionId();
                            discussion.avatarUrl = info.avatarUri;
                            discussion.name = info.sessionTitle;
                        }
                        SelectedDataStore.getInstance().addDiscussion(discussion);
                        contacterAdapter.selectPosition(clicked_position);
                        contacterAdapter.notifyDataSetChanged();
                        // The window-visible top is read once and cached in statusBarTop for later
                        // animations.
                        if (statusBarTop == 0) {
                            Rect frame = new Rect();
                            SelectContacterActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                            statusBarTop = frame.top;
                        }

                        int[] location = new int[2];
                        view.getLocationInWindow(location);

                        // The count text, such as 4/9, goes to the animation helper with the
                        // portrait's window position shifted up by statusBarTop.
                        DialogHelper.addDiscussionView(rootView, view, selectedContactBtn,
                                SelectedDataStore.countSelected(userIdList) + getLimitSuffix(), discussion, location[0], location[1] - statusBarTop,
                                displayMetrics.heightPixels - view.getHeight());

                        // Passing true keeps updateConfirmState from rewriting the count label
                        // that the animation helper was given.
                        updateConfirmState(true);
                    }
                }
            }).setQueryOnMiss(true).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
        }
    }

    /**
     * Same flow as addSessionToSelected for one-to-one sessions. Here the Contacter is fetched by
     * id and put in both the selected and display lists.
     */
    private void addContacterToSelected(View view, int contacterId, int clicked_position) {
        if (SelectedDataStore.countSelected(userIdList) >= memberCountLimit) {
            DialogHelper.showCustomAlertMessage(null,
                    String.format(getString(R.string.uc_contact_sessions_limit_count_msg), memberCountLimit), getString(R.string.call_iknow_text), null,
                    SelectContacterActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
        } else {
            new ContacterInfoTask<>(null, contacterId, new ResultCallback<Contacter>() {
                @Override
                public void onResult(Contacter contacter, Object data) {
                    SelectedDataStore.getInstance().addSelected(contacter);
                    SelectedDataStore.getInstance().addDisplay(contacter);
                    contacterAdapter.selectPosition(clicked_position);
                    contacterAdapter.notifyDataSetChanged();
                    if (statusBarTop == 0) {
                        Rect frame = new Rect();
                        SelectContacterActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        statusBarTop = frame.top;
                    }
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    DialogHelper.addContacterView(rootView, view, selectedContactBtn,
                            SelectedDataStore.countSelected(userIdList) + getLimitSuffix(), contacter, false, location[0], location[1] - statusBarTop,
                            displayMetrics.heightPixels - view.getHeight());
                    updateConfirmState(true);
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    /**
     * Builds the limit part of the count label. A limit of 9 gives "/9", so 3 selected shows 3/9;
     * a limit of Integer.MAX_VALUE gives no suffix.
     */
    private String getLimitSuffix() {
        if (memberCountLimit < Integer.MAX_VALUE) {
            return "/" + memberCountLimit;
        }
        return "";
    }

    /**
     * Returns true, after an alert, when one more pick would pass the limit, and callers then skip
     * opening their screen. With a limit of 200 and 200 selected, 201 > 200 blocks. Conference
     * modes use the conference wording.
     */
    private boolean checkMemberLimit() {
        int selectedCount = SelectedDataStore.countSelected(userIdList) + 1;
        if (selectedCount > memberCountLimit) {
            int countStringId = R.string.uc_contact_member_limit_count_msg;
            if (selectFrom instanceof SelectFromAddConfPart || selectFrom instanceof SelectFromBusyFree || selectFrom instanceof SelectFromConfForward) {
                countStringId = R.string.uc_conf_contact_member_limit_count_msg;
            }
            DialogHelper.showCustomAlertMessage(null, String.format(getString(countStringId), memberCountLimit), getString(R.string.call_iknow_text),
                    null, this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
            return true;
        }
        return false;
    }

    /**
     * Checks the limit for a pending add. Within the limit, it adds contacters with animation, or
     * adds a discussion with its members.
     */
    private void handleSelectResult(Discussion discussion, ArrayList<Contacter> contacterList, View view, String imageUrl) {
        int selectedCount;

        if (isSelectSession) {
            // In session mode each pick is one unit, so the new item adds exactly one.
            selectedCount = SelectedDataStore.countSelected(userIdList) + 1;

        } else {
            // Counting runs on a copy of the display list, so nothing is stored before the check
            // passes.
            @SuppressWarnings("unchecked")
            ArrayList<Contacter> contactersClone = (ArrayList<Contacter>) SelectedDataStore.getInstance().getDisplayItems().clone();

            if (contacterList != null) {
                Iterator<Contacter> it = contacterList.iterator();
                while (it.hasNext()) {
                    Contacter contacter = it.next();

                    // Already-selected contacters are removed from the caller's list, so only new
                    // ones are added later, and each new one joins the copy once. With display [A,
                    // B] and incoming [B, C], B is dropped, C joins, and [A, B, C] is counted.
                    if (SelectedDataStore.getInstance().isSelected(contacter)) {
                        it.remove();
                    } else {
                        if (!contactersClone.contains(contacter)) {
                            contactersClone.add(contacter);
                        }
                    }
                }
            }
            // The merged copy is counted with the default ids passed to countList.
            selectedCount = SelectedDataStore.countList((List) contactersClone, userIdList);

        }

        if (selectedCount > memberCountLimit) {
            int countStringId;
            if (isSelectSession) {
                countStringId = R.string.uc_contact_sessions_limit_count_msg;
            } else {
                countStringId = R.string.uc_contact_member_limit_count_msg;
                if (selectFrom instanceof SelectFromAddConfPart || selectFrom instanceof SelectFromBusyFree || selectFrom instanceof SelectFromConfForward) {
                    countStringId = R.string.uc_conf_contact_member_limit_count_msg;
                }
            }
            DialogHelper.showCustomAlertMessage(null, String.format(getString(countStringId), memberCountLimit), getString(R.string.call_iknow_text),
                    null, SelectContacterActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
        } else {
            // A null discussion means plain contacters; otherwise the discussion is added with its
            // members.
            if (discussion == null) {
                addContactersWithAnimation(view, contacterList);
            } else {
                addDiscussionToSelected(discussion, contacterList);
            }
        }
    }

    /**
     * Adds each contacter to the store's selected and display lists and ticks it in the adapter.
     * With a source view the first contacter animates from it; without one, as for search results,
     * the label is updated directly.
     */
    private void addContactersWithAnimation(View view, List<Contacter> contacterList) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            if (statusBarTop == 0) {
                Rect frame = new Rect();
                SelectContacterActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                statusBarTop = frame.top;
            }
            if (contacterList != null) {
                for (Contacter contacter : contacterList) {
                    SelectedDataStore.getInstance().addSelected(contacter);
                    SelectedDataStore.getInstance().addDisplay(contacter);
                    contacterAdapter.selectItem(contacter);
                }
            }
            // Only the first contacter is animated, even when several were added.
            DialogHelper.addContacterView(rootView, view, selectedContactBtn,
                    SelectedDataStore.countSelected(userIdList) + getLimitSuffix(), contacterList.get(0), false, location[0], location[1] - statusBarTop,
                    displayMetrics.heightPixels - view.getHeight());

            updateConfirmState(true);
        } else {
            if (contacterList != null) {
                for (Contacter contacter : contacterList) {
                    SelectedDataStore.getInstance().addSelected(contacter);
                    SelectedDataStore.getInstance().addDisplay(contacter);
                    contacterAdapter.selectItem(contacter);
                }
            }
            updateConfirmState(false);
        }

        contacterAdapter.notifyDataSetChanged();
    }

    /**
     * In session mode the discussion is stored alone; otherwise it is stored with its member list.
     */
    private void addDiscussionToSelected(Discussion discussion, ArrayList<Contacter> contacters) {
        if (isSelectSession) {
            SelectedDataStore.getInstance().addDiscussion(discussion);
        } else {
            SelectedDataStore.getInstance().addDiscussion(discussion, contacters);
        }
        updateConfirmState(false);
        contacterAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches header-area and bottom-button taps. Most entry areas first refuse when the
     * selection is full, then pass the mode, default ids and limit to the child screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn: {
                onBackPressed();
                break;
            }
            case R.id.org_tree_area: {
                // Here the limit check runs before the open-search guard; the external contacts
                // case checks in the opposite order.
                if (checkMemberLimit()) {
                    return;
                }
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                Intent intent = new Intent(context, OrganizationActivity.class);
                intent.putExtra("is_first_page", true);
                intent.putExtra("is_select_org", true);
                intent.putExtra("extra_select_from", selectFrom);
                intent.putExtra("extra_userid_list", userIdList);
                intent.putExtra("extra_share_id", shareId);
                intent.putExtra("extra_member_count_limit", memberCountLimit);
                intent.putExtra("extra_is_select_session", isSelectSession);
                intent.putExtra("extra_filter_type", this.filterType);
                // The root navigation list goes through the app cache, not the intent.
                MyApplication.getInstance().pushToCache("extra_navigation_entity", createRootDepartmentList());
                startActivity(intent);
                break;
            }
            case R.id.multi_chat_area: {
                if (checkMemberLimit()) {
                    return;
                }

                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                Intent intent = new Intent(context, SelectDiscussionActivity.class);
                intent.putExtra("extra_select_from", selectFrom);
                // The share id is read again from the intent, and the title-change flag is always
                // true for the discussion screen.
                intent.putExtra("extra_share_id", getIntent().getIntExtra("extra_share_id", 0));
                intent.putExtra("extra_judge_change_title", true);
                intent.putExtra("extra_groupid_list", groupIdList);
                intent.putExtra("extra_userid_list", userIdList);
                intent.putExtra("extra_member_count_limit", memberCountLimit);
                intent.putExtra("extra_is_select_session", isSelectSession);
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.out_contacter_rl:
                LogUtil.debug(TAG, "externalContsBar->onClick");
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                if (checkMemberLimit()) {
                    return;
                }
                Intent intent2 = new Intent(context, ExternalContactsActivity.class);
                intent2.putExtra("extra_select_from", selectFrom);
                intent2.putExtra("extra_member_count_limit", memberCountLimit);
                if (userIdList != null) {
                    // Only the number of default ids is passed, under extra_data.
                    intent2.putExtra("extra_data", userIdList.length);
                }
                startActivity(intent2);
                break;
            case R.id.confirm_btn: {
                // Taps within 3000 ms of the last accepted one are ignored.
                if (SelectContacterActivity.isFastClick(3000)) {
                    return;
                }
                // Counts only the new picks by subtracting default ids, external extras, tag
                // members and whole phone groups. For example, 45 selected, 3 default ids, 2
                // extras, 5 tag members and one group of 4 leave 31, which is over 30 and asks for
                // confirmation first.
                int totalCount = SelectedDataStore.countSelected(userIdList);

                if (userIdList != null) {
                    totalCount -= userIdList.length;
                }

                if (SelectedDataStore.getInstance().getExternalContactsExtra() != null) {
                    totalCount -= SelectedDataStore.getInstance().getExternalContactsExtra().size();
                }

                if (SelectedDataStore.getInstance().getSpecialContacts() != null) {
                    totalCount -= SelectedDataStore.getInstance().getSpecialContacts().size();
                }

                List<SortKey> keys = SelectedDataStore.getInstance().getContactGroupsExtra();
                if ((keys != null) && (PhoneBookManager.getInstance().getContacterGroups() != null)) {
                    for (SortKey sortKey : keys) {
                        List<PhoneContacter> groupList = (List<PhoneContacter>) PhoneBookManager.getInstance().getContacterGroups().get(sortKey);
                        if (groupList != null) {
                            totalCount -= groupList.size();
                        }
                    }
                }

                // Above 30 new members a dialog asks first; confirming runs confirmSelection,
                // cancelling only dismisses.
                if (totalCount > 30) {
                    String confirmStr = String.format(getString(R.string.uc_contact_confirm_member_count_msg), totalCount);
                    DialogHelper.showCustomAlertMessage(
                            getString(R.string.common_prompt_dialog_title), confirmStr,
                            getString(R.string.common_confirm_btn_title),
                            getString(R.string.common_cancel_btn_title), context,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    confirmSelection();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }, true);
                } else {
                    confirmSelection();
                }
                break;
            }
            case R.id.high_level_rl: {
                Intent toHighLevelIntent = new Intent(this, HighLevelActivity.class);
                toHighLevelIntent.putExtra("extra_filter_type", this.filterType);
                toHighLevelIntent.putExtra("extra_member_count_limit", memberCountLimit);
                toHighLevelIntent.putExtra("extra_userid_list", userIdList);
                toHighLevelIntent.putExtra("extra_select_from", selectFrom);
                startActivity(toHighLevelIntent);
                break;
            }

            // Reachable only in session modes, where the star area is shown and wired.
            case R.id.star_contact_area: {
                Intent starIntent = new Intent(context, SelectStarContacterActivity.class);
                starIntent.putExtra("extra_select_from", selectFrom);
                starIntent.putExtra("extra_share_id", shareId);
                starIntent.putExtra("extra_groupid_list", groupIdList);
                starIntent.putExtra("extra_userid_list", userIdList);
                starIntent.putExtra("extra_member_count_limit", memberCountLimit);
                starIntent.putExtra("extra_is_select_session", isSelectSession);
                startActivityForResult(starIntent, 4);
                break;
            }
            case R.id.selected_contact_btn:
            case R.id.selected_rl: {
                // The group call mode has no selected-list screen.
                if (selectFrom instanceof SelectFromStartGroupCall) {
                    return;
                }
                Intent toSelectedIntent = new Intent(context, SelectedListActivity.class);
                toSelectedIntent.putExtra("extra_select_from", selectFrom);
                toSelectedIntent.putExtra("extra_member_count_limit", memberCountLimit);
                toSelectedIntent.putExtra("extra_userid_list", userIdList);
                startActivity(toSelectedIntent);
                overridePendingTransition(R.anim.push_bottom_in, 0);
                break;
            }
            case R.id.my_dept_area: {
                if (checkMemberLimit()) {
                    return;
                }
                Intent deptIntent = new Intent(context, OrganizationActivity.class);
                if (userInfo != null) {
                    deptIntent.putExtra("extra_organization_id", userInfo.deptId);
                }
                deptIntent.putExtra("only_show_mydept", true);
                // SINGLE_TOP reuses an OrganizationActivity already at the top instead of stacking
                // a new one.
                deptIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                deptIntent.putExtra("extra_select_from", selectFrom);
                deptIntent.putExtra("extra_userid_list", userIdList);
                deptIntent.putExtra("extra_share_id", shareId);
                deptIntent.putExtra("is_select_org", true);
                deptIntent.putExtra("extra_member_count_limit", memberCountLimit);
                deptIntent.putExtra("extra_is_select_session", isSelectSession);
                deptIntent.putExtra("extra_filter_type", this.filterType);
                startActivity(deptIntent);
                break;
            }
            case R.id.phone_contacter_rl: {
                if (checkMemberLimit()) {
                    return;
                }
                // The phone book opens only when the emitted permission result is true; otherwise
                // the denied toast is shown.
                new com.tbruyelle.rxpermissions2.RxPermissions(this)
                        .request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS)
                        .subscribe(new io.reactivex.functions.Consumer() {
                            @Override
                            public void accept(Object result) throws Exception {
                                boolean granted = (Boolean) result;
                                if (granted) {
                                    Intent intent3 = new Intent(SelectContacterActivity.this, PhoneBookActivity.class);
                                    intent3.putExtra("is_edit_mode", true);
                                    intent3.putExtra("extra_select_from", selectFrom);
                                    intent3.putExtra("extra_member_count_limit", memberCountLimit);
                                    startActivity(intent3);
                                } else {
                                    LogUtil.warn(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CONTACTS)");
                                    PermissionUtil.showDeniedToast(4);
                                }
                            }

                        });
                break;
            }
        }
    }

    /**
     * Builds the final list from a copy of the display items plus the selected phone contacters
     * and every member of each selected phone group, then passes it to doneSelect. Nothing happens
     * when there are no display items, keyword, phone contacters or groups.
     */
    private void confirmSelection() {
        // Cloned so the additions below leave the store's own list unchanged.
        ArrayList contacterList = (ArrayList) SelectedDataStore.getInstance().getDisplayItems().clone();
        List<SortKey> keys = SelectedDataStore.getInstance().getContactGroups();
        if (ListUtil.isEmpty(contacterList) && TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword()) && SelectedDataStore.getInstance().getPhoneContacters().isEmpty()
                && keys.isEmpty()) {
            return;
        }

        if (!SelectedDataStore.getInstance().getPhoneContacters().isEmpty()) {
            contacterList.addAll(SelectedDataStore.getInstance().getPhoneContacters());
        }

        if (!keys.isEmpty()) {
            if (PhoneBookManager.getInstance().getContacterGroups() != null) {
                for (SortKey sortKey : keys) {
                    List<PhoneContacter> groupList = (List<PhoneContacter>) PhoneBookManager.getInstance().getContacterGroups().get(sortKey);
                    if (groupList != null) {
                        contacterList.addAll(groupList);
                    }
                }
            }
        }

        selectFrom.doneSelect(context, contacterList);
    }

    /**
     * Clears the shared store and the phone contact cache so the next selection screen starts
     * empty.
     */
    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        SelectedDataStore.getInstance().clearAll();
        ContactCache.getInstance().setContacts(null);
        super.onDestroy();
    }

    /**
     * Returns true to the base class's isLeftOnlySildingFinishLayout hook.
     */
    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    /**
     * Enables the count button when anything is selected, and the confirm button when the
     * selection or tag state has changed. When isClick is false it also rewrites the count label.
     */
    protected void updateConfirmState(boolean isClick) {
        int selectedCount = SelectedDataStore.countSelected(userIdList);
        int originalCount = SelectedDataStore.getCount(userIdList);
        String tagNames = SelectedDataStore.getInstance().getTagText();
        String keyword = SelectedDataStore.getInstance().getKeyword();

        if (selectedCount > 0) {
            selectedRl.setEnabled(true);
            selectedContactBtn.setEnabled(true);
        } else {
            selectedRl.setEnabled(false);
            selectedContactBtn.setEnabled(false);
        }

        // && binds tighter, so confirm is on when more than the default count is selected, when
        // the keyword differs from the tag text, or when tag text exists with no keyword. For
        // example, 4 selected against a default count of 1 enables it.
        if (selectedCount > originalCount || (keyword != null && !keyword.equals(tagNames)) || tagNames != null && keyword == null ) {
            this.confirmBtn.setEnabled(true);
            this.confirmBtn.setAlpha(1.0f);
        } else {
            this.confirmBtn.setEnabled(false);
            this.confirmBtn.setAlpha(0.4f);
        }

        // Callers that just started an animation pass true and leave the label alone. Conference
        // forward shows the count it was given, not the live one.
        if (!isClick) {
            if (selectFrom instanceof SelectFromConfForward) {
                String prefix = existingSelectedCount + getLimitSuffix();
                selectedContactBtn.setText(prefix);
            } else {
                selectedContactBtn.setText(selectedCount + getLimitSuffix());
            }
        }
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Handles results from the search screens. Only request codes 1, 3 and 5 are acted on, and a
     * missing intent or a non-OK result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != RESULT_OK) {
            LogUtil.warn(TAG, "invalid resultCode or empty data from activity result");
            return;
        }
        Discussion discussion = null;
        switch (requestCode) {
            // The transfer-group search returns the pick, which finishes the selection directly.
            case 5: {
                @SuppressWarnings("unchecked")
                ArrayList<Contacter> returnedContacters = data.getParcelableArrayListExtra("extra_contacter_list");
                selectFrom.doneSelect(SelectContacterActivity.this, returnedContacters);
                break;
            }
            case 1: {
                @SuppressWarnings("unchecked")
                ArrayList<Contacter> selectContacter = data.getParcelableArrayListExtra("extra_return_contacter");
                PhoneContacter phoneContacter = (PhoneContacter) data.getSerializableExtra("extra_return_phone_contacter");

                if ((selectContacter == null || selectContacter.isEmpty()) && phoneContacter == null) {
                    LogUtil.warn(TAG, "select contacter is null");
                    break;
                }

                // A single-select mode finishes with the search pick at once.
                if (!selectFrom.supportsMultiSelect()) {
                    selectFrom.doneSelect(context, selectContacter);
                    break;
                }

                if (phoneContacter != null) {
                    // A returned phone contacter joins the store's phone list unless an equal one
                    // is already there.
                    if (!SelectedDataStore.getInstance().getPhoneContacters().contains(phoneContacter)) {
                        SelectedDataStore.getInstance().getPhoneContacters().add(phoneContacter);
                    }
                }

                Serializable serialDiscussion = data.getSerializableExtra("extra_discussion");
                if (serialDiscussion != null) {
                    discussion = (Discussion) serialDiscussion;
                }
                // With no portrait view, handleSelectResult adds without animation; a returned
                // discussion is added with its members.
                handleSelectResult(discussion, selectContacter, null, null);
                break;
            }
            // The @-user search result also finishes directly, like code 5.
            case 3: {
                @SuppressWarnings("unchecked")
                ArrayList<Contacter> cotacters = data.getParcelableArrayListExtra("extra_contacter_list");
                selectFrom.doneSelect(SelectContacterActivity.this, cotacters);
                break;
            }
        }
    }

    /**
     * Forwards a child's list to the mode's doneSelect with this activity as context, ignoring the
     * context argument.
     */
    @Override
    public <T> void notifySelectedList(Context context, ArrayList<T> fromList) {
        selectFrom.doneSelect(this.context, fromList);
    }

    /**
     * Static, so the last accepted click time is shared by every instance of this activity.
     */
    private static long lastClickTime;

    // True while within minDelayMs of the last accepted click; only accepted clicks update the timestamp.
    public static synchronized boolean isFastClick(int minDelayMs) {
        long currentClickTime = System.currentTimeMillis();
        // For example, after a click accepted at 10000 ms with a 3000 ms delay, a call at 12000
        // returns true, and one at 13500 returns false and records 13500.
        if (currentClickTime - lastClickTime < minDelayMs) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * Loads the member list off the main thread, choosing the loader by filterType, and hands it
     * to the adapter on the main thread.
     */
    class LoadUserTask extends AsyncTask<Void, Void, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Void... arg0) {
            return query(arg0);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);
        }

        protected ReturnMessage query(Void... params) {
            if (filterType == 1) {
                return ContacterCache.getInstance().loadCloudUsers();
            } else if (filterType == 2) {
                return ContacterCache.getInstance().loadTaskUsers();
            }
            return ContacterCache.getInstance().loadAllUsers();
        }

        protected void handleResult(ReturnMessage msg) {
            if (msg.isSuccess()) {
                contacterAdapter.setContacters((List<Contacter>) msg.body);
                // An empty result hides the side bar; a failure only logs the error code.
                if (contacterAdapter.getCount() <= 0) {
                    sideBar.setVisibility(View.GONE);
                }
            } else {
                LogUtil.error(TAG, "LoadUserTask->error code:%d", msg.errorCode);
            }
        }
    }

    /**
     * Builds the recent session list for the forward and share modes. Local sessions come first,
     * with the top sessions moved to the front, and are then filtered by type, last message and
     * excluded ids.
     */
    class LoadSessionTask extends AsyncTask<Void, Void, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Void... voids) {
            return query();
        }

        @Override
        protected void onPostExecute(ReturnMessage msg) {
            handleResult(msg);
        }

        /**
         * Removes the first equal entry for each top session, so none appears twice once the top
         * list is prepended.
         */
        private void removeDuplicates(List<SessionInfo> topSessions, List<SessionInfo> rawSessions) {
            for (SessionInfo topSession : topSessions) {
                int index = rawSessions.indexOf(topSession);
                if (index != -1) {
                    rawSessions.remove(index);
                }
            }
        }

        protected ReturnMessage query() {
            // Reads local sessions with bounds 0 and Long.MAX_VALUE and a count of 40.
            ReturnMessage msg = SessionMgr.getInstance().getSessionListFromLocal(0L, Long.MAX_VALUE, 40);
            if (msg.isSuccess() && msg.body instanceof ArrayList) {
                ArrayList<SessionInfo> sessions = (ArrayList<SessionInfo>) msg.body;
                List<SessionInfo> topSession = SessionListActivity.getSessionList();

                if (topSession != null && !topSession.isEmpty()) {
                    removeDuplicates(topSession, sessions);
                    // Top sessions are inserted at index 0, keeping their own order ahead of the
                    // rest.
                    sessions.addAll(0, topSession);
                }

                Iterator<SessionInfo> it = sessions.iterator();
                int appUserId = MyApplication.getInstance().getAppUserId();
                while (it.hasNext()) {
                    SessionInfo session = it.next();
                    int appId = session.getSessionType();
                    // Meeting sessions are dropped when their stored conference reports canInvite
                    // for the current user. Any type other than one-to-one, discussion or group
                    // chat is dropped too.
                    if (appId == Constants.meetingAppId) {
                        ReturnMessage confMsg = AppFactory.getConferenceDAO().queryConference(session.getSessionId(), 0L);
                        if (confMsg.isSuccess() && confMsg.body != null && ((Conference) confMsg.body).canInvite(appUserId)) {
                            it.remove();
                            continue;
                        }
                    } else if (appId != Constants.chatNormalType && appId != Constants.chatDiscussionType && appId != Constants.chatGroupType) {
                        it.remove();
                        continue;
                    }

                    // Sessions whose last message closed the discussion or deleted a member are
                    // dropped. So are sessions whose last message kicked the current user.
                    if (session.lastMsg != null) {
                        Object bodyObj = session.lastMsg.getContent();
                        if (bodyObj instanceof DiscussionClose) {
                            it.remove();
                            continue;
                        } else if (bodyObj instanceof GroupMemberDelContent) {
                            it.remove();
                            continue;
                        } else if (bodyObj instanceof GroupMemberKickContent) {
                            GroupMemberKickContent content = ((GroupMemberKickContent) bodyObj);
                            int userId = MyApplication.getInstance().getAppUserId();
                            if (content.memberList != null && content.memberList.contains(userId)) {
                                it.remove();
                                continue;
                            }
                        }
                    }
                    // Sessions whose id is in excludeUserIds are dropped last.
                    if (excludeUserIds != null && excludeUserIds.indexOf(session.getSessionId()) != -1) {
                        it.remove();
                    }
                }
                return msg;
            }
            // A failed read or a non-list body gives null, which handleResult ignores.
            return null;
        }

        protected void handleResult(ReturnMessage msg) {
            // The session list replaces the adapter rows only for a successful read.
            if (msg != null && msg.isSuccess() && contacterAdapter != null) {
                contacterAdapter.setSessions((ArrayList<SessionInfo>) msg.body);
            }
        }

    }
}
