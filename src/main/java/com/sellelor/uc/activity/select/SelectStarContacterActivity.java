/*
 * Shows a selectable contact list and collects picks into the shared SelectedDataStore, which the
 * list adapter, the horizontal bar of chosen items, the search screen and SelectedListActivity all
 * read or change. The SelectFromWhere object taken from the intent decides single or multi select,
 * the member limit, which search screen opens and where the final selection goes through
 * dispatchSelected. Taps on rows or search results pass through checkLimitAndAdd, which counts the
 * new picks, the store's items and the preset user ids against memberLimit before adding. onResume
 * re-syncs the adapter with the store, because other screens can change the selection while this
 * one is paused.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import com.sellelor.uc.activity.contact.OnTouchingLetterChangedListener;
import com.sellelor.uc.activity.contact.SideBar;
import com.sellelor.uc.activity.search.SearchFromSelectContactAndDiscussion;
import com.sellelor.uc.activity.search.SearchFromSelectContacter;
import com.sellelor.uc.activity.search.SearchFromSelectGroupCallMember;
import com.sellelor.uc.adapter.ContacterSelectAdapter;
import com.sellelor.uc.adapter.SelectBarAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.base.widget.HorizontalListView;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectStarContacterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Passed to ContacterSelectAdapter together with judgeChangeTitle; this class does not read it
     * otherwise.
     */
    int shareId;
    /**
     * Largest allowed selection; when the intent extra is zero or negative, initData sets a
     * default.
     */
    private int memberLimit;
    /**
     * Static, so one debounce time is shared by every instance of this activity.
     */
    private static long lastClickTime;
    boolean judgeChangeTitle;
    public TextView titleView;

    private RelativeLayout selectedArea;
    private ListView listView;
    // 上部分横向滚动条
    private HorizontalListView selectedBar;
    public ContacterSelectAdapter contacterAdapter;
    public SelectBarAdapter<Object> selectedAdapter;
    private SideBar sideBar;
    private TextView sideBarDialog;

    private ImageView backBtn;
    private LinearLayout searchBar;
    private EditText searchEdit;

    /**
     * hiddenBar doubles as a flag: it is GONE while the search screen is open, and onItemClick
     * ignores list taps until onResume shows it again.
     */
    private LinearLayout hiddenBar, calcHeightView;

    private Context context;
    private DisplayMetrics screenMetrics;
    private ViewGroup rootView;
    private boolean multiSelectable = true;
    private View selectedRow;
    TextView selectedCountBtn, confirmBtn;
    private SelectFromWhere selectFrom;
    /**
     * Preset ids taken from selectFrom; selectedUserIds are added into every count and subtracted
     * on confirm.
     */
    int[] presetIds, selectedUserIds;
    List<Contacter> groupMembers;
    private UserInfo currentUser;
    private boolean isForwardMode;//是否是转发模式
    private boolean isForwardMsg;
    /**
     * Status bar offset, read once on the first animated add and then reused; zero means not read
     * yet.
     */
    int decorTop;
    private int groupId;

    /**
     * The order matters: initViews must find the views before bindListeners and initAdapters use
     * them. screenMetrics is filled last, and only the add animation reads it, on later taps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addbressbook_contacter_select);
        context = this;
        initData();
        initViews();
        bindListeners();
        initAdapters();
        screenMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
    }//onCreate

    /**
     * description:
     * 初始化数据
     */
    @SuppressWarnings("unchecked")
    protected void initData() {
        // selectFrom must be in the intent, or loadExtraData throws. The extras read next depend
        // on its concrete type.
        currentUser = MyApplication.getInstance().getCurrentUser();
        Intent i = getIntent();
        selectFrom = (SelectFromWhere) i.getSerializableExtra("extra_select_from");
        selectFrom.loadExtraData(i);
        judgeChangeTitle = i.getBooleanExtra("extra_judge_change_title", false);
        shareId = i.getIntExtra("extra_share_id", 0);
        if (selectFrom instanceof SelectFromStartGroupCall) {
            groupMembers = i.getParcelableArrayListExtra("extra_group_member_list");
        } else if (selectFrom instanceof SelectFromAtUser) {
            groupId = i.getIntExtra("extra_group_id", 0);
        } else if (selectFrom instanceof SelectFromMsgForward) {
            isForwardMode = true;
            isForwardMsg = true;
        }
        multiSelectable = selectFrom.supportsMultiSelect();
        // Default limits when the extra is missing or not positive: 9 for message forward, group
        // call and add-in-call, otherwise the user's configured group limit, or 200 with no user
        // or config. Example: no extra while starting a chat with a loaded config uses
        // groupMemberLimit.
        memberLimit = i.getIntExtra("extra_member_count_limit", 0);
        if (memberLimit <= 0) {
            if (selectFrom instanceof SelectFromMsgForward) {
                memberLimit = 9;
            } else if (selectFrom instanceof SelectFromStartGroupCall || selectFrom instanceof SelectFromAddInCall) {
                memberLimit = 9;
            } else {
                if (null == currentUser || null == currentUser.getConfig()) {
                    memberLimit = 200;
                } else {
                    memberLimit = currentUser.getConfig().groupMemberLimit;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the adapter's check marks in line with the store, since the search screen and
        // SelectedListActivity can both change the selection.
        contacterAdapter.syncSelectionWithStore();
        contacterAdapter.notifyDataSetChanged();
        this.updateConfirmState(false);
        // Undoes the GONE set when search was opened, so list taps work again.
        hiddenBar.setVisibility(View.VISIBLE);
    }

    /**
     * description:
     * 初始化所有视图
     */
    protected void initViews() {
        rootView = (ViewGroup) findViewById(R.id.parent);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.addressbook_contacter_select_list_view);
        selectedRow = findViewById(R.id.selected_rl);
        selectedRow.setOnClickListener(this);
        selectedCountBtn = (TextView) findViewById(R.id.selected_contact_btn);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        selectedCountBtn.setEnabled(false);
        confirmBtn.setEnabled(false);

        // The search bar is inflated with no parent and added as a list header. Every list
        // position is therefore shifted by getHeaderViewsCount, which onItemClick and the side bar
        // subtract or add.
        searchBar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        calcHeightView = (LinearLayout) searchBar.findViewById(R.id.calculate_view_height);
        searchEdit = (EditText) searchBar.findViewById(R.id.common_search_btn);

        selectedArea = (RelativeLayout) findViewById(R.id.selected_area_ly);

        // The search bar and its edit field both open a search screen for request code 1. Which
        // screen opens depends on selectFrom: a group call searches only its member list, and
        // chat, group add, conference forward and message forward searches also cover discussions.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.common_search_bar:
                    case R.id.common_search_btn:
                        hiddenBar.setVisibility(View.GONE);
                        if (selectFrom instanceof SelectFromStartGroupCall) {
                            IntentUtil.openSearchForResult(SelectStarContacterActivity.this, new SearchFromSelectGroupCallMember(groupMembers), 1);
                        } else if (selectFrom instanceof SelectFromStartChat
                                || selectFrom instanceof SelectFromGrpAddMember
                                || selectFrom instanceof SelectFromConfForward
                                || selectFrom instanceof SelectFromMsgForward) {
                            IntentUtil.openSearchForResult(SelectStarContacterActivity.this, new SearchFromSelectContactAndDiscussion(), 1);
                        } else {
                            IntentUtil.openSearchForResult(SelectStarContacterActivity.this, new SearchFromSelectContacter(), 1);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        searchBar.setOnClickListener(l);
        searchEdit.setOnClickListener(l);
        // TYPE_NULL keeps the keyboard from opening, so the field only acts as a button that opens
        // search.
        searchEdit.setInputType(InputType.TYPE_NULL);

        listView.addHeaderView(searchBar);

        selectedBar = (HorizontalListView) findViewById(R.id.common_select_bar);
    }//initViews

    /**
     * description:
     * 初始化所有的adapter
     */
    protected void initAdapters() {
        titleView.setText(R.string.contact_select_star_title);
        selectedUserIds = selectFrom.getDefaultUserIds();
        presetIds = selectFrom.getDefaultGroupIds();

        sideBar = (SideBar) findViewById(R.id.common_side_bar);
        sideBarDialog = (TextView) findViewById(R.id.common_sidebar_dialog);
        sideBar.setTextView(sideBarDialog);

        // The adapter gets the preset user ids and multiSelectable so it can lock and mark rows.
        contacterAdapter = new ContacterSelectAdapter(context, R.layout.addressbook_contacter_select_item, selectedUserIds, shareId, judgeChangeTitle, multiSelectable);
        contacterAdapter.setContacters(ContacterCache.getInstance().getContacters());

        // 根据之前已选择的列表，标记已选项
        List<Object> mTmpSelectedList = SelectedDataStore.getInstance().getSelectedItems();
        // Only Contacter items from an earlier selection are marked in the list; Discussion items
        // in the store are left out here.
        for (Object one : mTmpSelectedList) {
            if (one instanceof Contacter) {
                contacterAdapter.selectItem((Contacter) one);
            }
        }

        listView.setAdapter(contacterAdapter);
        if (contacterAdapter.getCount() <= 0) {
            sideBar.setVisibility(View.GONE);
        }

        // The bar starts with an empty list. The binder shows a Contacter's avatar and name, and a
        // Discussion's name with its group avatar or the default group icon when it has none; any
        // other item type leaves the views as they are.
        selectedAdapter = new SelectBarAdapter<Object>(context, new ArrayList<Object>(0),
                new SelectBarAdapter.ItemBinder<Object>() {
                    @Override
                    public void bind(View portraitView, TextView titleView, Object item) {
                        ImageView portraitImg = (ImageView) portraitView;
                        if (item instanceof Contacter) {
                            Contacter user = (Contacter) item;
                            AvatarUtil.loadAvatarFromUrl(portraitImg, null, user.avatarUrl);
                            titleView.setText(user.name);
                        } else if (item instanceof Discussion) {
                        	Discussion discuss = (Discussion)item;
                        	titleView.setText(discuss.name);
                            if(discuss.hasAvatar()) {
                                AvatarUtil.setGroupAvatar(portraitImg, discuss.avatarUrl);
                            } else {
                            	portraitImg.setImageResource(R.drawable.group_default_icon);
                            	portraitImg.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        selectedBar.setAdapter(selectedAdapter);

        // Runs before every draw and is never removed. It keeps the side bar's top below the
        // search header's measured height; returning true lets the draw go on.
        calcHeightView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sideBar.setTop(calcHeightView.getMeasuredHeight());
                return true;
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter maps to a section position, and -1 means no contact starts with it.
                // Otherwise the header count is added so the list scrolls past the search bar. An
                // empty string scrolls to the top.
                if (s.length() > 0) {
                    int position = contacterAdapter.getPositionForSection(s.charAt(0));
                    LogUtil.debug("SelectStarContacterActivity", "view.count = %d ", listView.getHeaderViewsCount());

                    if (position != -1) {
                        listView.setSelection(position + listView.getHeaderViewsCount());
                    }
                } else {
                    listView.setSelection(0);
                }
            }
        });

        // Extra contacters from the intent are added only when the cache has no entry for their
        // id. They are keyed by contacterId, so a repeated id is added once, the last one winning.
        // Example: ids 5, 5, 7 with 7 cached adds a single contact 5, marked favorite and sorted
        // under the department name.
        Map<Integer, Contacter> contactersMap = new HashMap<Integer, Contacter>();
        String name = getIntent().getStringExtra("extra_cur_deptname");
        List<Contacter> contacterList = getIntent().<Contacter>getParcelableArrayListExtra("extra_contacter_list");
        if (contacterList != null && contacterList.size() != 0) {
            for (int i = 0, n = contacterList.size(); i < n; i++) {
                Contacter corganizerInfo = contacterList.get(i);
                Contacter desContacter = ContacterCache.getInstance().fetchContacter(corganizerInfo.contacterId);
                if (desContacter == null) {
                    corganizerInfo.sortKey = name;
                    corganizerInfo.isFavorite = true;
                    contactersMap.put(corganizerInfo.contacterId, corganizerInfo);
                }
            }

            contacterAdapter.addAll(contactersMap.values());
        } else {
            LogUtil.info("SelectStarContacterActivity", "chooseFromOrgStaffs is null");
        }
    }//initAdapters

    /**
     * description:
     * 绑定监听器
     */
    protected void bindListeners() {
        backBtn.setOnClickListener(this);
        selectedCountBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Tapping a chip removes it from the bar. For a Contacter the matching list row is also
        // deselected and redrawn; for a Discussion only the counts and buttons are refreshed.
        selectedBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = selectedAdapter.removeAt(position);
                if (null != item) {
                    if (item instanceof Contacter) {
                        Contacter removeItem = (Contacter) item;
                        contacterAdapter.deselectContacter(removeItem);
                        contacterAdapter.notifyDataSetChanged();
                        updateConfirmState(false);
                    } else if (item instanceof Discussion) {
                        updateConfirmState(false);
                    }
                }
            }
        });
    }//bindListeners

    /**
     * description:
     * 列表候选人点击事件
     * position：点击列表候选人的下标
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the search screen is open.
        if (hiddenBar.getVisibility() == View.GONE) {
            return;
        }
        List<Integer> selectedStates = contacterAdapter.getSelectStates();
        // Positions below zero are header taps, which are ignored.
        position -= listView.getHeaderViewsCount();
        if (position < 0) {
            return;
        }


        // Rows whose state is 2 do not react to taps.
        if (selectedStates.get(position) != 2) {
            // Finds the CheckBox by walking the row layout: the row must be a LinearLayout whose
            // second child is a RelativeLayout holding the CheckBox first. A layout change breaks
            // these casts.
            CheckBox checkbox = (CheckBox) ((RelativeLayout) ((LinearLayout) view).getChildAt(1)).getChildAt(0);
            Object item = (Object) contacterAdapter.itemAt(position);
            if (item instanceof Contacter) {
                Contacter d = (Contacter) item;
                // In single-select mode the tapped contact is dispatched at once, with no limit
                // check and no store update.
                if (!multiSelectable) {
                    List<Contacter> list = new ArrayList<Contacter>();
                    list.add(d);
                    selectFrom.dispatchSelected(context, (ArrayList<Contacter>) list);
                    return;
                }

                // Locked contacts cannot be toggled. A checked row is deselected here directly; an
                // unchecked row goes through the limit check, with its portrait view for the
                // fly-in animation.
                if (!contacterAdapter.isCurrentUserLocked(d.contacterId)) {
                    if (checkbox.isChecked()) {
                        selectedStates.set(position, 0);
                        SelectedDataStore.getInstance().removeSelected(d);
                        updateConfirmState(false);
                        contacterAdapter.notifyDataSetChanged();
                    } else {
                        ArrayList<Contacter> contacters = new ArrayList<Contacter>(1);
                        contacters.add(d);
                        checkLimitAndAdd(null, contacters, view.findViewById(R.id.common_portrait_iv), d.avatarUrl);
                    }
                }
            }

        }
    }//onItemClick

	/**
     * description:
     * 检验之后把item添加到已选列表中
     */
    private void checkLimitAndAdd(Discussion discuss, ArrayList<Contacter> contacters, View v, String imageUrl) {
        int size = 0;
        // In forward mode the count is the current selection plus one, whatever number of
        // contacters is passed in. Otherwise the store items are copied and only contacters not
        // already present are added. Example: 3 stored items, 2 preset ids, adding 2 contacters of
        // which 1 is already selected gives 3 + 1 + 2 = 6, which passes a limit of 9.
        if (isForwardMsg) {
            size = 1 + SelectedDataStore.countSelected(selectedUserIds);
        } else {
            //处理已选择云朋友以及同时点中本身和群组名称的重复黑色中对应的云朋友
            ArrayList<Object> selectSet = (ArrayList<Object>) SelectedDataStore.getInstance().getSelectedItems().clone();
            for (Contacter contacter : contacters) {
                if (!selectSet.contains(contacter)) {
                    if (!SelectedDataStore.getInstance().isSelected(contacter)) {
                        selectSet.add(contacter);
                    }
                }
            }

            size = countSelected(selectSet);
        }
        // A count equal to the limit is still allowed; only a larger count shows the alert. The
        // alert text depends on forward mode and on whether this is a conference participant pick.
        if (size > memberLimit) {
            DialogHelper.showCustomAlertMessage(null,
                    isForwardMsg ?
                            String.format(getString(R.string.uc_contact_sessions_limit_count_msg), memberLimit) :
                            String.format(getString(selectFrom instanceof SelectFromAddConfPart ? R.string.uc_conf_contact_member_limit_count_msg : R.string.uc_contact_member_limit_count_msg), memberLimit),
                    getString(R.string.call_iknow_text),
                    null,
                    this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    null,
                    false);
        } else {
            // With no discussion the contacters are added one by one; with a discussion they are
            // added as a group with it.
            if (null == discuss) {
                addContactersWithAnim(v, contacters);
            } else {
                addDiscussionContacters(discuss, contacters);
            }
        }
    }

    
  //添加的候选人或群所对应头像的动画
    private void addContactersWithAnim(View v, List<Contacter> contacters) {
        // A non-null view means a list tap and gets the animation; search results pass null and
        // are added without one.
        if (v != null) {
            int[] cLocation = new int[2];
            v.getLocationInWindow(cLocation);
            if (decorTop == 0) {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // The visible frame's top is subtracted from the window position so the
                // animation's start y is measured below the status bar.
                decorTop = rect.top;
            }
            for(Contacter contacter : contacters) {
                SelectedDataStore.getInstance().addSelected(contacter);
                SelectedDataStore.getInstance().addDisplay(contacter);
                contacterAdapter.selectItem(contacter);
            }
            // The count text, for example "4/9", and the button are passed to the animation
            // helper, so updateConfirmState(true) does not set the text again. The first contacter
            // is the one animated, so the list must not be empty.
            DialogHelper.addContacterView(rootView, v,
            		selectedCountBtn,
                    SelectedDataStore.countSelected(selectedUserIds) + getLimitSuffix(),
                    contacters.get(0),
                    false,
                    cLocation[0],
                    cLocation[1] - decorTop,
                    screenMetrics.heightPixels - v.getHeight());
            updateConfirmState(true);
        } else {
            for(Contacter contacter : contacters) {
                SelectedDataStore.getInstance().addSelected(contacter);
                SelectedDataStore.getInstance().addDisplay(contacter);
                contacterAdapter.selectItem(contacter);
            }
            updateConfirmState(false);
        }
        contacterAdapter.notifyDataSetChanged();
    }

    private String getLimitSuffix() {
        // Gives "/" plus the limit, for example "3/9", or nothing when the limit is
        // Integer.MAX_VALUE.
        return memberLimit < Integer.MAX_VALUE ? ("/" + memberLimit) : "";
    }

    /**
     * description:
     * 添加讨论组的候选人
     */
    private void addDiscussionContacters(Discussion discuss, ArrayList<Contacter> contacters) {
        // The discussion and its contacters are stored together in one call. The list is then
        // redrawn to show the new state.
        SelectedDataStore.getInstance().addDiscussion(discuss,contacters);
        updateConfirmState(false);
        contacterAdapter.notifyDataSetChanged();
    }

    /**
     * description:
     * 控件的点击事件
     */
    @Override
    public void onClick(View v) {
        LogUtil.info("SelectStarContacterActivity", "onClick->v.id = %d", v.getId());
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.selected_contact_btn:
            case R.id.selected_rl:
                // A group call has no selected-list screen. The other modes open
                // SelectedListActivity with the same mode, limit and preset ids so the selection
                // can be edited there.
                if (selectFrom instanceof SelectFromStartGroupCall) {
                    return;
                } else {
                    Intent intent = new Intent(context, SelectedListActivity.class);
                    intent.putExtra("extra_select_from", selectFrom);
                    intent.putExtra("extra_member_count_limit", memberLimit);
                    intent.putExtra("extra_userid_list", selectedUserIds);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_bottom_in, 0);
                }
                break;
            case R.id.confirm_btn:
                // Taps within 3000 ms of the last accepted confirm are dropped.
                if (isFastClick(3000)) return;
                // The prompt counts only new picks: preset ids and special contacts are
                // subtracted. Example: a count of 40 with 2 preset ids and 3 special contacts
                // gives 35, which is over 30 and asks for confirmation first.
                int size = SelectedDataStore.countSelected(selectedUserIds);
                if (null != selectedUserIds) {
                    size -= selectedUserIds.length;
                }
                if (null != SelectedDataStore.getInstance().getSpecialContacts()) {
                	size -= SelectedDataStore.getInstance().getSpecialContacts().size();
                }
                if (size > 30) {
                    DialogHelper.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                            String.format(getString(R.string.uc_contact_confirm_member_count_msg), size),
                            getString(R.string.common_confirm_btn_title),
                            getString(R.string.common_cancel_btn_title),
                            context,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the user confirms, the selection is sent only if there
                                    // are items, a keyword or phone contacters. The dialog is not
                                    // dismissed here.
                                    List<Object> mTmpSelectedList = SelectedDataStore.getInstance().getSelectedItems();
                                    // check list
                                    if (!ListUtil.isEmpty(mTmpSelectedList) || !TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword()) || !SelectedDataStore.getInstance().getPhoneContacters().isEmpty()) {
                                        selectFrom.dispatchSelected(context, new ArrayList<Object>(mTmpSelectedList));
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            true);
                } else {
                    List<Object> mTmpSelectedList = SelectedDataStore.getInstance().getSelectedItems();
                    // check list
                    if (ListUtil.isEmpty(mTmpSelectedList) && TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword()) && SelectedDataStore.getInstance().getPhoneContacters().isEmpty()) {
                        break;
                    } else {
                        selectFrom.dispatchSelected(context, new ArrayList<Object>(mTmpSelectedList));
                    }
                }
                break;
        }
    }

    /**
     * description:
     * 选择列表中被选中的人
     */
    protected int countSelected(List<Object> mTmpSelectedList) {
        // Stored items plus preset ids; a null preset array adds nothing.
        int selectCount = mTmpSelectedList.size();
        if (null != selectedUserIds) {
            selectCount += selectedUserIds.length;
        }
        return selectCount;
    }//countSelected

    /**
     * description:
     * 更新选中状态
     */
    protected void updateConfirmState(boolean noUpdateButton) {
        // Confirm and the selected row are enabled when the count is above the store's base count
        // for the preset ids, or a keyword is set; otherwise they are disabled and confirm is
        // dimmed to 0.4 alpha.
        int i = SelectedDataStore.countSelected(selectedUserIds);
        if (i > SelectedDataStore.getCount(selectedUserIds) || !TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword())) {
            selectedCountBtn.setEnabled(true);
            confirmBtn.setEnabled(true);
            confirmBtn.setAlpha(1.0f);
            selectedRow.setEnabled(true);
        } else {
            selectedCountBtn.setEnabled(false);
            confirmBtn.setEnabled(false);
            confirmBtn.setAlpha(0.4f);
            selectedRow.setEnabled(false);
        }
        // Callers pass true when the add animation already got the count text.
        if (!noUpdateButton) {
            selectedCountBtn.setText(i + getLimitSuffix());
        }
        // Redraws the bar of selected items after every selection change.
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * description:
     * 界面返回
     * requestCode，参数请求码
     * resultCode，参数执行结果
     * data，响应码中的data
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, or one returning no data, changes nothing.
        if (data == null || resultCode != RESULT_OK) {
            LogUtil.warn("SelectStarContacterActivity", "invalid resultCode or empty data from activity result");
            return;
        }
        switch (requestCode) {
            case 1:
                // 搜索返回-选择单个人/组
                List<Contacter> sel = data.getParcelableArrayListExtra("extra_return_contacter");
                if (sel == null || sel.isEmpty()) {
                    LogUtil.warn("SelectStarContacterActivity", "select contacter is null");
                } else {
                    // An optional discussion comes with the contacters. A null view means the add
                    // is not animated.
                    Serializable d = data.getSerializableExtra("extra_discussion");
                    checkLimitAndAdd((Discussion)(d != null ? d : null), (ArrayList<Contacter>)sel, null, null);
                }
                break;
        }
    }//onActivityResult

    public static synchronized boolean isFastClick(int length) {
        // The time is stored only when a click is accepted. Example with length 3000: clicks at 0,
        // 2000 and 3500 ms give accepted, rejected, accepted, since 3500 is measured from 0.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < length) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    @Override
    protected void setStatusBarBg(Activity a) {
    }
}//SelectStarContacterActivity
