/*
 * Shows the phone's address book in one of two ways and, in edit mode, lets the user pick contacts
 * or whole groups for a selection flow. loadContacts reads the stored contact list through
 * ContactSyncManager on an io thread and hands the result to handleResult on the main thread. If
 * the result carries a department name, it builds a two-level grouped list shown by
 * ContactListAdapter under a breadcrumb header; otherwise it shows a flat list in
 * PhoneContacterAdapter with a letter sidebar. When nothing is stored and the user preference
 * "delete_phone_contacter" is set, fetchContacts reads the device book through PhoneContacterTask
 * instead. Picks go into the shared SelectedDataStore singleton, and the confirm button passes
 * them to selectFrom.dispatchSelected.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.contact.sync.PhoneContacterSyncTask;
import com.sellelor.uc.activity.search.SearchFromPhoneBook;
import com.sellelor.uc.activity.select.SelectFromAddConfPart;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.activity.select.SelectedListActivity;
import com.sellelor.uc.adapter.ContactListAdapter;
import com.sellelor.uc.adapter.PhoneContacterAdapter;
import com.sellelor.uc.api.rest.ContactSyncManager;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AlertDialogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.contact.SortKey;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Description: 手机通讯录
 */
public class PhoneBookActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ContactListAdapter.OnItemCheckListener
{
    /**
     * Log tag used with LogUtil in the broadcast receiver and onActivityResult.
     */
    private static String TAG = PhoneBookActivity.class.getSimpleName();
    /**
     * Map key that handleResult uses for contacts whose groupName is null or empty. It never
     * becomes a group row: its contacts are sorted and listed after the named groups. Select-all
     * adds its contacts one by one rather than adding the key to the selected groups.
     */
    public final SortKey ungroupedKey = new SortKey("#1");
    private Context context;
    private ViewGroup mainLayout;
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout searchBar;
    private EditText searchEdit;
    private LinearLayout hiddenSearchBar;
    private TextView sidebarDialogText;

    /**
     * Pull-to-refresh wrapper; the actual list is its refreshable view, and a pull reloads stored
     * contacts without the progress dialog.
     */
    private PullToRefreshListView refreshListView;
    /**
     * List positions include header views (the search bar, plus the guide header in grouped mode),
     * so adapter positions are offset by getHeaderViewsCount() wherever the two are mixed.
     */
    private SwipeMenuListView contactListView;
    /**
     * Adapter for the flat, letter-indexed list. Only one of the two adapters is attached at a
     * time, and the method that attaches one passes null to the other.
     */
    private PhoneContacterAdapter phoneAdapter;
    /**
     * Adapter for grouped mode; its items are group SortKeys and PhoneContacter rows, and it
     * reports group check box changes to onCheckChanged.
     */
    private ContactListAdapter orgAdapter;
    private SideBar sideBar;
    private Button syncButton;

    private LinearLayout guideContainer; //部门导航容器
    private HorizontalScrollView guideScroll;
    /**
     * True while one group's contacts are open; onBackPressed uses it to return to the group list
     * instead of closing the screen.
     */
    private boolean inSubGroup; //进入手机通讯录分组
    /**
     * Top-level rows of grouped mode: the sorted group keys, then the sorted ungrouped contacts.
     * It is put back into orgAdapter whenever the user leaves a group.
     */
    private List<Object> listItems;  //组对象和子项列表的集合
    private RelativeLayout guideHeader; //部门导航栏
    /**
     * Breadcrumb entries: index 0 is the root title, index 1 the department name, and index 2 the
     * open group while inside one, so a size above 2 means a group is open.
     */
    private List<SortKey> groupPath; // 将进入的分组存起来  --将其作为分组导航
    private String rootTitle; //根导航标题
    /**
     * Department name from the load result, cut at its first dot. A non-empty value switches
     * handleResult to grouped mode, and it keeps its value until a later result replaces it.
     */
    public String deptName;
    private View emptyView; //列表为空时显示的View
    private BroadcastReceiver dataReceiver;


    private View selectedArea;//已选择联系人区域
    // 是否编辑模式
    private boolean editMode = false;
    //选择成员上限
    private int memberCountLimit = 0;
    //已选择联系人信息
    private TextView selectedCountText;
    private TextView confirmButton;

    private boolean allSelected;
    private TextView selectAllText;
    /**
     * Group key to member contacts, rebuilt in each grouped load; a tap on a group row reads its
     * members from here.
     */
    private HashMap<SortKey, List<PhoneContacter>> contactsByGroup;
    private View moreButton;

    private DisplayMetrics displayMetrics;
    /**
     * Top of the window's visible frame, measured once on the first animated add and subtracted
     * from window y coordinates so the fly-in animation starts at the row.
     */
    int statusBarTop;
    Dialog loadingDialog;

    private SelectFromWhere selectFrom;
    /**
     * Default user ids from selectFrom, passed to every SelectedDataStore counting call so they
     * are included in the counts.
     */
    private int[] selectedUserIds;
    /**
     * When true, the stored contact list is skipped at start and the device book is read directly,
     * followed by the sync prompt.
     */
    private boolean fromExtraFlag;

    /**
     * -1 is what List.indexOf returns for a missing element, so onContactClicked reads index >
     * noneValue as "already selected".
     */
    private final int noneValue = -1;
    private final int zeroValue = 0;
    private final int oneValue = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_phone_contacter_layout);

        // Views must exist before initListeners, which attaches listeners to them and starts the
        // first load.
        initViews();
        initListeners();
        // Receiver for phone data updates; it stays registered until onDestroy.
        registerDataReceiver();
    }

    private void initViews()
    {
        context = this;
        Intent intent = getIntent();
        // All selection UI (selected area, select-all, check handling) depends on this flag being
        // read before the adapters are created.
        editMode = intent.getBooleanExtra("is_edit_mode", false);
        fromExtraFlag = getIntent().getBooleanExtra("extra_flag",false);

        if (editMode)
        {
            // In edit mode the intent must carry extra_select_from, because it is dereferenced on
            // the next line and again at confirm time.
            selectFrom = (SelectFromWhere) getIntent().getSerializableExtra("extra_select_from");
            selectedUserIds = selectFrom.getDefaultUserIds();
            // Without the extra the limit is 0. checkMemberLimit then refuses an add whenever the
            // selected count is 0 or more, and suffix shows "/0".
            memberCountLimit = getIntent().getIntExtra("extra_member_count_limit", 0);
        }
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        backButton = (ImageView) this.findViewById(R.id.common_back_btn);
        titleText = (TextView) this.findViewById(R.id.common_title_tv);
        refreshListView = (PullToRefreshListView) this.findViewById(R.id.phone_contacter_listview);
        contactListView = (SwipeMenuListView) refreshListView.getRefreshableView();
        sideBar = (SideBar) this.findViewById(R.id.common_sidebar);
        sidebarDialogText = (TextView) this.findViewById(R.id.common_sidebar_dialog);
        // The search bar is inflated without a parent and added as the first list header, so it
        // scrolls with the list.
        searchBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_search_bar, null);
        hiddenSearchBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        searchEdit = (EditText) searchBar.findViewById(R.id.common_search_btn);
        // TYPE_NULL keeps the soft keyboard from opening; a tap on the field opens the separate
        // search screen instead.
        searchEdit.setInputType(InputType.TYPE_NULL);

        backButton.setVisibility(View.VISIBLE);
        rootTitle = getString(R.string.contact_telephone_contacts);
        titleText.setText(rootTitle);

        // The header is added before any adapter is set. Older ListView versions reject
        // addHeaderView after setAdapter, so showGroupedContacts sets the adapter again after
        // adding its guide header.
        contactListView.addHeaderView(searchBar);

        moreButton = findViewById(R.id.common_more_btn);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);

        emptyView = findViewById(R.id.empty);
        // 同步手机通讯录按钮
        syncButton = (Button) this.findViewById(R.id.phone_contacter_sync);
        syncButton.setOnClickListener(this);

        selectedArea = findViewById(R.id.selected_area_ly);
        // The bar holding the selected count and the confirm button exists only in edit mode.
        selectedArea.setVisibility(editMode ? View.VISIBLE : View.GONE);
        selectedCountText = (TextView) selectedArea.findViewById(R.id.selected_contact_btn);
        confirmButton = (TextView) selectedArea.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
        selectedArea.findViewById(R.id.selected_rl).setOnClickListener(this);

        // The title-bar option text acts as a select-all / unselect-all toggle. It is made visible
        // only when a non-empty list is shown in edit mode.
        selectAllText = (TextView) this.findViewById(R.id.common_option_tv);
        selectAllText.setOnClickListener(this);
    }

    private void initListeners()
    {
        // Both adapters get the edit flag so their rows can show selection state.
        phoneAdapter = new PhoneContacterAdapter(context, editMode);
        orgAdapter = new ContactListAdapter(context, editMode);

        orgAdapter.setOnItemCheckListener(this);

        contactListView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        View.OnClickListener searchClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.common_search_bar:
                    case R.id.common_search_btn:
                        // The hidden bar is hidden while the search screen is open and shown again
                        // in onResume.
                        hiddenSearchBar.setVisibility(View.GONE);
                        // Request code 1 matches the case in onActivityResult that takes the
                        // picked contact from the search screen.
                        IntentUtil.openSearchForResult((Activity) context, new SearchFromPhoneBook(editMode), 1);
                        break;
                }
            }
        };
        searchBar.setOnClickListener(searchClickListener);
        searchEdit.setOnClickListener(searchClickListener);

        sideBar.setTextView(sidebarDialogText);
        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener()
        {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                // The sidebar reports a letter. The section position is in adapter terms, so the
                // header count is added: letter B at adapter position 5 with one header scrolls to
                // list position 6. A -1 result means no contact under that letter, and the list
                // stays where it is.
                if (s.length() > 0)
                {
                    int position = phoneAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1)
                    {
                        contactListView.setSelection(position + contactListView.getHeaderViewsCount());
                    }
                }
                else
                {
                    // An empty string scrolls to position 0, which is the search header.
                    contactListView.setSelection(0);
                }
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The pull spinner is closed in loadContacts' result callback, not here.
                loadContacts(false); // 加载用户通讯录
            }
        });
        // By default the stored list is loaded with a progress dialog. With extra_flag, the device
        // book is read and the sync prompt follows (mode 0).
        if (!fromExtraFlag)
        { // 加载用户通讯录
            loadContacts(true);
        }
        else
        {
            fetchContacts(0);
        }
        // Sets the initial count text and the enabled state of the confirm controls; it returns at
        // once outside edit mode.
        updateConfirmState(false);

        // The screen height from these metrics is the lower bound of the fly-in animation in
        // addToSelection.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }


    /**
     * 请求加载用户通讯录
     *
     * @param showLoading 是否显示加载进度条
     */
    private void loadContacts(final boolean showLoading)
    {
        if (showLoading)
        {
            // The dialog is kept in a field so the async callback can close it.
            loadingDialog = DialogHelper.showProgressMessage(getString(R.string.common_loading_label), this, null);
        }
        // ContactSyncManager.loadPhoneContacters runs on the io scheduler. Its ReturnMessage is
        // observed on the main thread, so handleResult can update views directly.
        Observable.create(new ObservableOnSubscribe<ReturnMessage>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<ReturnMessage> emitter) throws Exception
                    {
                        emitter.onNext(ContactSyncManager.getInstance().loadPhoneContacters());
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ReturnMessage>()
                {
                    @Override
                    public void accept(ReturnMessage returnMessage) throws Exception
                    {
                        // 关闭载入进度条
                        if (loadingDialog != null && loadingDialog.isShowing())
                        {
                            loadingDialog.dismiss();
                        }
                        if (refreshListView.isRefreshing())
                        {
                            refreshListView.onRefreshComplete();
                        }
                        handleResult(returnMessage);
                    }
                });
    }


    //清空本地通讯录
    private void clearLocalContacts()
    {
        // Clearing runs on an io thread with no completion callback. The method returns at once,
        // so a caller's following steps are not ordered after the clear.
        Observable.create(new ObservableOnSubscribe<ReturnMessage>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<ReturnMessage> emitter) throws Exception
                    {
                        ContactSyncManager.getInstance().clearPhoneContacters();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Reads the device book through PhoneContacterTask on the common thread pool. The progress
     * dialog is shown here whatever showLoading says; showLoading is only forwarded to the task.
     * The load state is set to 1 in PhoneBookManager before the task starts.
     */
    private void fetchContacts(final boolean showLoading, final int mode)
    {
        PhoneBookManager.getInstance().setLoadState(1);
        final Dialog dialog = DialogHelper.showProgressMessage(getString(R.string.common_loading_label), this, null);
        new PhoneContacterTask(new FinishCallback<ReturnMessage>()
        {
            @Override
            public void onFinish(ReturnMessage msg)
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                if (msg.isSuccess())
                {
                    // On success the body is taken as the list of device contacts.
                    List<PhoneContacter> list = (List<PhoneContacter>) msg.body;
                    if (list != null && !list.isEmpty())
                    {
                        // A non-empty device read always shows the flat list, then mode decides
                        // the follow-up. For example, the sync button calls fetchContacts(0),
                        // which shows the list and then asks whether to upload it. Mode 1 uploads
                        // without asking, and -1 only displays.
                        showContacts(list);
                        if (mode == 0)
                        {
                            showSyncDialog();
                        }
                        else if (mode == 1)
                        {
                            syncServerContacts();
                        }
                    }
                    else
                    {
                        if (dialog != null && dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                        // An empty device read ends in the empty state, not in the fallback read
                        // of showContacts, so it does not start another fetch.
                        showEmptyState();
                    }
                }
                else
                {
                    if (msg.errorCode == -3)
                    {
                        if (dialog != null && dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                        // Every failure code leads to the empty state.
                        showEmptyState();

                    }
                    else
                    {
                        if (dialog != null && dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                        showEmptyState();
                    }
                }
            }
        }, showLoading).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 加载手机通讯录
     *
     * @param mode 加载完成后的操作: 0 弹出同步提示, 1 同步到服务器
     */
    private void fetchContacts(final int mode)
    {
        // Reads the device book without forwarding the loading flag to the task; the dialog in the
        // two-argument form still appears.
        fetchContacts(false, mode);
    }


    /**
     * 处理加载用户通讯录返回的结果
     *
     * @param result 加载结果
     */
    private void handleResult(ReturnMessage result)
    {
        // A successful result with a body is displayed. Any other result goes to the fallback in
        // the else branch.
        if (result.isSuccess() && result.body != null)
        {
            if (result.data != null && result.data instanceof String)
            {
                // Department name from a String data field; text from the first dot on is dropped,
                // so "Sales.team" becomes "Sales".
                deptName = (String) result.data;
                int dotIndex = deptName.indexOf(".");
                if (dotIndex != -1)
                {
                    deptName = deptName.substring(0, dotIndex);
                }
            }
            List<PhoneContacter> contacters = (List<PhoneContacter>) result.body;

            // With no department name the contacts are shown flat with the letter sidebar.
            if (TextUtils.isEmpty(deptName))
            {
                showContacts(contacters);
            }
            else
            {
                contactsByGroup = new HashMap<>();
                listItems = new ArrayList<>(contacters.size() + 3);
                SortKey sortKey;
                List<PhoneContacter> pc;

                // PhoneBookManager's shared contact list is emptied and refilled with the loaded
                // contacts, so the broadcast receiver redisplays this same set.
                PhoneBookManager.getInstance().getContacters().clear();
                for (PhoneContacter contact : contacters)
                {
                    PhoneBookManager.getInstance().getContacters().add(contact);
                    if ((contact.groupName == null) || contact.groupName.isEmpty())
                    {
                        pc = contactsByGroup.get(ungroupedKey);

                        if (pc == null)
                        {
                            pc = new ArrayList<>(1);
                            contactsByGroup.put(ungroupedKey, pc);
                        }
                        pc.add(contact);
                    }
                    else
                    {
                        // A fresh key is built for each contact. Contacts share one list only if
                        // SortKey's equals and hashCode treat keys with the same name as equal;
                        // the sort letter is copied so groups order correctly.
                        sortKey = new SortKey(contact.groupName);
                        sortKey.sortLetter = contact.groupSortLetter;
                        pc = contactsByGroup.get(sortKey);
                        if (pc == null)
                        {
                            pc = new ArrayList<>(1);
                            contactsByGroup.put(sortKey, pc);
                        }
                        pc.add(contact);
                    }
                }
                // The grouped map is published through PhoneBookManager, where select-all and
                // confirmSelection read it.
                PhoneBookManager.getInstance().setContacterGroups(contactsByGroup);
                Set<SortKey> sortKeys = contactsByGroup.keySet();
                List<SortKey> groups = new ArrayList<>();
                // Only named groups become group rows. They are sorted by SortKey's ordering and
                // placed before the ungrouped contacts, which are sorted separately. For example,
                // groups B and A with two ungrouped contacts give the rows A, B, contact, contact.
                for (SortKey item : sortKeys)
                {
                    if (!item.equals(ungroupedKey))
                    {
                        groups.add(item);
                    }
                }
                Collections.sort(groups);
                listItems.addAll(groups);
                List<PhoneContacter> ungroupedList = contactsByGroup.get(ungroupedKey);

                if (ungroupedList != null)
                {
                    Collections.sort(ungroupedList);
                    listItems.addAll(ungroupedList);
                }
                showGroupedContacts(listItems);
                // After a grouped load the flag is reset, so later empty loads no longer fall back
                // to reading the device book.
                PrefsManager.getUserInstance().putBoolean("delete_phone_contacter", false);
            }
        }
        else
        {
            // The flag is set by the sync prompt's cancel button and by the "sync local" menu
            // choice. While it is set, a failed or empty load reads the device book instead (mode
            // -1, display only).
            if (PrefsManager.getUserInstance().getBoolean("delete_phone_contacter"))
            {
                boolean showLoading = false;
                // The task's loading indicator is requested only on API 18 and above.
                if (DeviceUtil2.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    showLoading = true;
                }
                fetchContacts(showLoading, -1);
            }
            else
            {
                showEmptyState();
            }
        }
    }

    /**
     * 显示空数据状态
     */
    private void showEmptyState()
    {
        // Empty state: the list, sidebar and more button are hidden so only the empty view
        // remains.
        emptyView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
        sideBar.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
    }

    private void showSyncDialog()
    {
        // Asks whether to upload the list just shown. Confirming starts the server sync.
        AlertDialogUtil.showAlertDialog(this, 0, R.string.uc_phone_sync_dialog_title, R.string.uc_sync_title, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                syncServerContacts();
            }
        }, R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Cancelling sets the flag, so later empty loads keep showing the device book
                // locally.
                PrefsManager.getUserInstance().putBoolean("delete_phone_contacter", true);
            }
        });
    }

    //在线同步服务器通讯录
    private void syncServerContacts()
    {
        // Uploads the flat adapter's current contacts, passed as the task's only parameter, and
        // shows a toast with the outcome.
        PhoneContacterSyncTask task = new PhoneContacterSyncTask(PhoneBookActivity.this, new FinishCallback<ReturnMessage>()
        {
            @Override
            public void onFinish(ReturnMessage msg)
            {
                if (msg.isSuccess())
                {
                    DialogHelper.showToast(getString(R.string.uc_phone_sync_success), false);
                }
                else
                {
                    DialogHelper.showToast(getString(R.string.uc_phone_sync_failure), false);
                }
            }
        }, true);
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new List[]{phoneAdapter.getContacts()});
    }

    private void registerDataReceiver()
    {
        // On the phone-data-updated action, redisplays PhoneBookManager's contact list through
        // showContacts. This switches to the flat list even if the grouped view was showing. Other
        // actions are only logged.
        dataReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                LogUtil.info(TAG, "receive broadcast action: " + action);

                if ("com.sellelor.uc.action.phonedata_updated".equalsIgnoreCase(action))
                {
                    List<PhoneContacter> contacters = PhoneBookManager.getInstance().getContacters();
                    showContacts(contacters);
                }
                else
                {
                    LogUtil.info(TAG, "registerReceiver->unknown action: %s", action);
                }
            }
        };
        // Paired with unregisterLocalReceiver in onDestroy.
        BroadcastHelper.registerCustomActionReceiver(dataReceiver, "com.sellelor.uc.action.phonedata_updated");
    }

    /**
     * A non-empty list switches to flat mode: the guide header is removed, the phone adapter is
     * attached with these contacts, the group adapter is emptied, and the sidebar is shown.
     */
    private void showContacts(List<PhoneContacter> list)
    {
        if (list != null && !list.isEmpty())
        {
            refreshListView.setVisibility(View.VISIBLE);
            phoneAdapter.setContacts(list);
            orgAdapter.setItems(null);
            contactListView.removeHeaderView(guideHeader);
            contactListView.setAdapter(phoneAdapter);
            emptyView.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);
            if (editMode)
            {
                selectAllText.setVisibility(View.VISIBLE);
                // The select-all label follows the current allSelected state, so a reload does not
                // reset the toggle.
                selectAllText.setText(getString(allSelected ? R.string.uc_common_all_unselect : R.string.uc_common_all_select));
                moreButton.setVisibility(View.GONE);
            }
            else
            {
                moreButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // An empty list uses the same fallback as handleResult: a device read if the flag is
            // set, otherwise the empty UI. For example, the delete menu clears the flag before
            // calling showContacts(null), so it ends in the empty UI.
            if (PrefsManager.getUserInstance().getBoolean("delete_phone_contacter"))
            {
                boolean showLoading = false;
                if (DeviceUtil2.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    showLoading = true;
                }
                fetchContacts(showLoading, -1);
            }
            else
            {
                refreshListView.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                selectAllText.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-empty list switches to grouped mode. Any previous guide header is removed and a new
     * one is inflated, added before the adapter is set again, and the breadcrumb restarts at root
     * plus department.
     */
    private void showGroupedContacts(List<Object> list)
    {
        if (list != null && !list.isEmpty())
        {
            contactListView.removeHeaderView(guideHeader);
            refreshListView.setVisibility(View.VISIBLE);
            orgAdapter.setItems(list);
            // The flat adapter is emptied so onItemClick and select-all, which test the flat
            // adapter first, act on the group adapter.
            phoneAdapter.setContacts(null);
            guideHeader = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.addressbook_org_guide_scroll_view, null);
            guideScroll = (HorizontalScrollView) guideHeader.findViewById(R.id.slide_pick_bar);
            guideContainer = (LinearLayout) guideHeader.findViewById(R.id.horizontal_slip_container);
            contactListView.addHeaderView(guideHeader);
            contactListView.setAdapter(orgAdapter);
            groupPath = new ArrayList<>(3);
            inSubGroup = false;
            groupPath.add(new SortKey(rootTitle));
            if (orgAdapter != null)
            {
                groupPath.add(new SortKey(deptName));
            }
            refreshGroupGuide();
            emptyView.setVisibility(View.GONE);
            // The letter sidebar indexes only the flat adapter, so it is hidden in grouped mode.
            sideBar.setVisibility(View.GONE);
            if (editMode)
            {
                selectAllText.setVisibility(View.VISIBLE);
                selectAllText.setText(getString(allSelected ? R.string.uc_common_all_unselect : R.string.uc_common_all_select));
                moreButton.setVisibility(View.GONE);
            }
            else
            {
                moreButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            refreshListView.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every breadcrumb item from groupPath on each call. The last item is shown in the
     * current-item color without an arrow.
     */
    private void refreshGroupGuide()
    {
        guideContainer.removeAllViews();
        guideContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < groupPath.size(); i++)
        {
            SortKey item = groupPath.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                         LinearLayout.LayoutParams.FILL_PARENT);
            lp.gravity = Gravity.CENTER;
            RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.addressbook_org_guide_item, null);
            ImageView guideArrow = (ImageView) itemView.findViewById(R.id.iv_dept_arrow);
            TextView guideText = (TextView) itemView.findViewById(R.id.tv_dept_name);
            guideText.setText(item.name);
            final int position = i;
            guideText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //手机通讯录  只有两层
                    if (position == 1)
                    {
                        if (groupPath.size() > 2)
                        {
                            orgAdapter.setSelectedOrganization(null);
                            orgAdapter.setItems(listItems);
                            groupPath.remove(groupPath.size() - 1);
                            refreshGroupGuide();
                            inSubGroup = false;
                        }
                    }
                }
            });
            if (i == groupPath.size() - 1)
            {
                guideText.setTextColor(getResources().getColor(R.color.btn_dept_guide_current_text));
                guideArrow.setVisibility(View.GONE);
            }
            guideContainer.addView(itemView, i, lp);
        }
        guideHeader.setVisibility(View.VISIBLE);
        // Inside a group the scroll is posted to the handler so it runs after the new crumbs are
        // laid out. Scrolling by the screen width brings the last crumb into view.
        if (groupPath.size() > 2)
        {
            Runnable action = new Runnable()
            {
                @Override
                public void run()
                {
                    int width = DeviceUtil2.getScreenWidth(PhoneBookActivity.this);
                    guideScroll.smoothScrollTo(width, 0);
                }
            };
            MyApplication.getInstance().getHandler().post(action);
        }

        // Select-all acts on the whole book, so it is hidden while a single group is open.
        if (editMode)
        {
            if (groupPath.size() > 2)
            {
                selectAllText.setVisibility(View.GONE);
            }
            else
            {
                selectAllText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results are ignored.
        if (data == null || resultCode != RESULT_OK)
        {
            LogUtil.warn(TAG, "invalid resultCode or empty data from activity result");
            return;
        }

        switch (requestCode)
        {
            case 1:
                // 来自搜索结果页
                PhoneContacter contacter = (PhoneContacter) data.getSerializableExtra("extra_data");
                onContactClicked(null, contacter);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Shows the search bar again, since it was hidden when the search screen opened.
        hiddenSearchBar.setVisibility(View.VISIBLE);
        if (phoneAdapter != null)
        {
            // Rebinds rows and recomputes the count on return, picking up changes made to
            // SelectedDataStore while another screen was in front.
            phoneAdapter.notifyDataSetChanged();
        }
        if (orgAdapter != null)
        {
            orgAdapter.notifyDataSetChanged();
        }
        updateConfirmState(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        // The flat adapter is checked first; the clicked position is shifted by the header count
        // to index the adapter.
        Object object = null;
        if (phoneAdapter.getCount() > 0)
        {
            object = phoneAdapter.getItem(pos - contactListView.getHeaderViewsCount());
        }
        else if (orgAdapter.getCount() > 0)
        {
            object = orgAdapter.getItem(pos - contactListView.getHeaderViewsCount());
        }

        if (object == null)
        {
            return;
        }

        // A group row opens that group: its members replace the rows, the key is pushed onto the
        // breadcrumb, and inSubGroup is set for onBackPressed.
        if (object instanceof SortKey)
        {
            inSubGroup = true;
            orgAdapter.setSelectedOrganization((SortKey) object);
            // The key instance came from contactsByGroup's key set through listItems, so this
            // lookup returns that group's list.
            orgAdapter.setItems(contactsByGroup.get(object));
            groupPath.add((SortKey) object);
            refreshGroupGuide();

        }
        else
        {
            // A contact row toggles selection in edit mode. Otherwise it opens the detail screen
            // with the contact as a serializable extra; SINGLE_TOP avoids stacking a second copy
            // if that screen is already on top.
            if (editMode)
            {
                onContactClicked(view, (PhoneContacter) object);
            }
            else
            {
                Intent intent = new Intent(context, PhoneBookDetailActivity.class);
                intent.putExtra("extra_phone_details", (PhoneContacter) object);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Called by orgAdapter when a group check box changes. Checking adds the group key once. If
     * SelectedDataStore.checkMemberLimit then reports the limit as reached, the key is removed
     * again and the method returns without refreshing the rows.
     */
    @Override
    public void onCheckChanged(boolean checked, Object object, View view)
    {
        if (checked)
        {
            if (!SelectedDataStore.getInstance().getContactGroups().contains((SortKey) object))
            {
                SelectedDataStore.getInstance().getContactGroups().add((SortKey) object);
            }

            boolean limited = SelectedDataStore.getInstance().checkMemberLimit(context, selectedUserIds);
            if (limited)
            {
                SelectedDataStore.getInstance().getContactGroups().remove(object);
                return;
            }
        }
        else
        {
            // Unchecking removes the group key; its contacts were never added one by one.
            SelectedDataStore.getInstance().getContactGroups().remove((SortKey) object);
        }

        orgAdapter.notifyDataSetChanged();
        updateConfirmState(false);
    }

    /**
     * Toggles one contact in the selection. Contacts with no phone list and no mobile number are
     * refused with a toast, since there is nothing to select.
     */
    private void onContactClicked(View itemView, PhoneContacter contact)
    {
        if ((contact.getPhones() == null || contact.getPhones().isEmpty()) && TextUtils.isEmpty(contact.getMobile()))
        {
            DialogHelper.showToast(getString(R.string.uc_phone_contacter_no_number), false);
            return;
        }

        List<SortKey> groups = SelectedDataStore.getInstance().getContactGroups();
        // A contact whose whole group is already selected is left as is. For example, with group A
        // checked, a tap on a member of A changes nothing; confirmSelection adds A's members
        // anyway.
        if (groups != null && groups.contains(new SortKey(contact.groupName)))
        {
            return;
        }

        List<PhoneContacter> extraList = SelectedDataStore.getInstance().getPhoneContactersExtra();
        List<PhoneContacter> phoneContacters = SelectedDataStore.getInstance().getPhoneContacters();

        // Contacts in the extra list cannot be toggled from here. Any other contact is removed if
        // it is present, or added through the limit check if it is not.
        if (extraList == null || !extraList.contains(contact))
        {
            int index = phoneContacters.indexOf(contact);
            if (index > noneValue)
            {
                phoneContacters.remove(index);
                // Removal passes false so the count text is rewritten at once.
                updateConfirmState(false);
            }
            else
            {
                // The row's portrait is the start point of the fly-in animation. A search result
                // has no row, so the view is null.
                View portraitView = itemView != null ? itemView.findViewById(R.id.common_portrait_iv) : null;
                checkMemberLimit(portraitView, contact);
                // true leaves the count text alone, because addToSelection or the animation has
                // already set it.
                updateConfirmState(true);
            }

            // Both adapters are refreshed if they have rows, so check marks follow the toggle in
            // either mode.
            if (phoneAdapter.getCount() > zeroValue)
            {
                phoneAdapter.notifyDataSetChanged();
            }
            if (orgAdapter.getCount() > zeroValue)
            {
                orgAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Adds the contact only while the selected count is below the limit. For example, with a limit
     * of 50 and 50 already selected, a dialog shows the limit and nothing is added. Conference
     * participant flows get their own wording of the message.
     */
    private void checkMemberLimit(View portraitView, PhoneContacter contact)
    {
        int selectedSize = SelectedDataStore.countSelected(selectedUserIds);
        if (selectedSize >= memberCountLimit)
        {
            DialogHelper.showCustomAlertMessage(null,
                    String.format(getString(selectFrom instanceof SelectFromAddConfPart ?
                            R.string.uc_conf_contact_member_limit_count_msg :
                            R.string.uc_contact_member_limit_count_msg), memberCountLimit), getString(R.string.call_iknow_text), null, this, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }, null, false);
        }
        else
        {
            addToSelection(portraitView, contact);
        }
    }

    /**
     * Adds the contact to SelectedDataStore's phone contacts before counting, so the animated
     * count text includes it, e.g. "4/50" after the fourth pick.
     */
    private void addToSelection(View portraitView, PhoneContacter contact)
    {
        if (portraitView != null)
        {
            int[] location = new int[2];
            // The window y coordinate minus statusBarTop gives the animation start relative to the
            // content; the screen height minus the row height is the lowest point it travels to.
            portraitView.getLocationInWindow(location);

            if (statusBarTop == 0)
            {
                Rect outRect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                statusBarTop = outRect.top;
            }

            SelectedDataStore.getInstance().getPhoneContacters().add(contact);
            DialogHelper.addPhoneContacterView(mainLayout, portraitView, selectedCountText,
                                               SelectedDataStore.countSelected(selectedUserIds) + suffix(), contact, location[0],
                                               location[1] - statusBarTop, displayMetrics.heightPixels - portraitView.getHeight());
            updateConfirmState(true);
        }
        else
        {
            SelectedDataStore.getInstance().getPhoneContacters().add(contact);
            // Without a view there is no animation, so the count text is written directly.
            updateConfirmState(false);
        }
        // Only the flat adapter is refreshed here; onContactClicked refreshes both after this
        // returns.
        phoneAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing outside edit mode. Confirm and the selected area are disabled while the
     * selected count is not above SelectedDataStore.getCount and no search keyword is set. For
     * example, with getCount 2, a count of 2 disables them and 3 enables them.
     */
    protected void updateConfirmState(boolean isAddFeature)
    {
        if (!editMode)
        {
            return;
        }

        final int selectedSize = SelectedDataStore.countSelected(selectedUserIds);
        int residueCount = SelectedDataStore.getCount(selectedUserIds);
        if (selectedSize <= residueCount && TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword()))
        {
            selectedCountText.setEnabled(false);
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.4f);
            selectedArea.setEnabled(false);
        }
        else
        {
            selectedCountText.setEnabled(true);
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1.0f);
            selectedArea.setEnabled(true);
        }
        // Callers pass true when the count text has already been written, as in the animated add.
        if (!isAddFeature)
        {
            CharSequence count = selectedSize + suffix();
            selectedCountText.setText(count);
        }
    }

    private String suffix()
    {
        // For a limit of 50 this gives "/50", so the count reads "3/50"; Integer.MAX_VALUE counts
        // as no limit and gives an empty suffix.
        return memberCountLimit < Integer.MAX_VALUE ? "/" + memberCountLimit : "";
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                this.onBackPressed();
                break;
            case R.id.common_more_btn:
                // The menu lists three actions and a cancel entry. The listener closes the menu
                // after any choice.
                List<Integer> menus = new ArrayList<>();
                menus.add(R.string.uc_sync_local);
                menus.add(R.string.uc_sync_server);
                menus.add(R.string.uc_delete_phone_mobile_title);
                menus.add(R.string.msg_cancel_menu_title);
                DialogHelper.showMsgMenuWithTitles(null, menus, null, this, new ChatDialogListener()
                {
                    @Override
                    public void onDialogButtonClick(Dialog dialog, int buttonId)
                    {
                        switch (buttonId)
                        {
                            case R.string.uc_sync_local:
                                AlertDialogUtil.showAlertDialog(PhoneBookActivity.this, 0,
                                        R.string.uc_phone_sync_local_dialog_msg, 0,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Local sync: clears the stored list, reads the
                                                // device book for display only, and sets the flag so
                                                // later empty loads keep using the device.
                                                clearLocalContacts();
                                                fetchContacts(-1);
                                                PrefsManager.getUserInstance().putBoolean("delete_phone_contacter", true);
                                            }
                                        }, 0, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                            case R.string.uc_sync_server:
                                AlertDialogUtil.showAlertDialog(PhoneBookActivity.this, 0,
                                        R.string.uc_phone_sync_server_dialog_msg, 0,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Server sync: reads the device book and, on a
                                                // non-empty result, uploads it without asking (mode
                                                // 1); the flag is cleared.
                                                fetchContacts(1);
                                                PrefsManager.getUserInstance().putBoolean("delete_phone_contacter", false);
                                            }
                                        }, 0, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                            case R.string.uc_delete_phone_mobile_title:
                                AlertDialogUtil.showAlertDialog(PhoneBookActivity.this, 0,
                                        R.string.uc_phone_clear_dialog_msg, 0,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Delete: clears the stored list and
                                                // PhoneBookManager. The flag is cleared before
                                                // showContacts(null) so the empty UI appears instead
                                                // of a device read.
                                                clearLocalContacts();
                                                PhoneBookManager.getInstance().reset();
                                                PrefsManager.getUserInstance().putBoolean("delete_phone_contacter", false);
                                                showContacts(null);
                                            }
                                        }, 0, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }, false);
                break;
            case R.id.phone_contacter_sync:
                // The sync button reads the device book and then shows the upload prompt.
                fetchContacts(0);
                break;
            case R.id.common_option_tv:
                // Unselect-all: grouped mode clears both selected groups and single contacts,
                // while flat mode clears single contacts only; then the count text is refreshed.
                if (allSelected)
                {
                    allSelected = false;
                    selectAllText.setText(getString(R.string.uc_common_all_select));
                    // 取消全选 按钮
                    if (orgAdapter.getCount() > 0)
                    {
                        SelectedDataStore.getInstance().getContactGroups().clear();
                        SelectedDataStore.getInstance().getPhoneContacters().clear();
                        orgAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        SelectedDataStore.getInstance().getPhoneContacters().clear();
                        phoneAdapter.notifyDataSetChanged();
                    }
                    updateConfirmState(false);
                }
                else
                {
                    allSelected = true;
                    selectAllText.setText(getString(R.string.uc_common_all_unselect));
                    // 全选 按钮
                    if (orgAdapter.getCount() > 0)
                    {
                        // Select-all in grouped mode: ungrouped contacts are added one by one and
                        // every named group is added as a key. This matches onContactClicked,
                        // which treats members of a selected group as covered.
                        final HashMap<SortKey, List<PhoneContacter>> groups = PhoneBookManager.getInstance().getContacterGroups();
                        if (groups != null)
                        {
                            List<PhoneContacter> ungroupedList = groups.get(ungroupedKey);
                            if (ungroupedList != null)
                            {
                                List<PhoneContacter> contactList = SelectedDataStore.getInstance().getPhoneContacters();
                                for (PhoneContacter contact : ungroupedList)
                                {
                                    if (!contactList.contains(contact))
                                    {
                                        contactList.add(contact);
                                    }
                                }
                            }
                            Set<SortKey> keys = groups.keySet();
                            List<SortKey> selectedGroups = SelectedDataStore.getInstance().getContactGroups();
                            for (SortKey key : keys)
                            {
                                if (!ungroupedKey.equals(key) && !selectedGroups.contains(key))
                                {
                                    selectedGroups.add(key);
                                }
                            }
                        }
                        orgAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Select-all in flat mode adds each adapter contact not already selected,
                        // so running it twice leaves no duplicates.
                        List<PhoneContacter> contactList = SelectedDataStore.getInstance().getPhoneContacters();
                        List<PhoneContacter> allContacters = phoneAdapter.getContacts();
                        if (allContacters != null)
                        {
                            for (PhoneContacter contact : allContacters)
                            {
                                if (!contactList.contains(contact))
                                {
                                    contactList.add(contact);
                                }
                            }
                        }
                        phoneAdapter.notifyDataSetChanged();
                    }
                    updateConfirmState(false);
                }

                break;
            case R.id.confirm_btn:
                // The number warned about is the selected count minus countWithSelf(false) and
                // minus any special contacts. For example, 40 selected, 5 and 3 removed gives 32,
                // which is above 30, so a confirm dialog shows 32 first.
                int contactSize = SelectedDataStore.countWithSelf(selectedUserIds, false);
                int residueCount = SelectedDataStore.countSelected(selectedUserIds) - contactSize;
                if (SelectedDataStore.getInstance().getSpecialContacts() != null)
                {
                    residueCount -= SelectedDataStore.getInstance().getSpecialContacts().size();
                }
                if (residueCount > 30)
                {
                    DialogHelper.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                                                        String.format(getString(R.string.uc_contact_confirm_member_count_msg), residueCount),
                                                        getString(R.string.common_confirm_btn_title),
                                                        getString(R.string.common_cancel_btn_title), this, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            confirmSelection();
                        }
                    }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }, true);
                }
                else
                {
                    confirmSelection();
                }
                break;
            case R.id.selected_rl:
                // Opens the list of current picks with the same selection context, limit and
                // default ids, sliding in from the bottom.
                Intent intentSelected = new Intent(this, SelectedListActivity.class);
                intentSelected.putExtra("extra_select_from", selectFrom);
                intentSelected.putExtra("extra_member_count_limit", memberCountLimit);
                intentSelected.putExtra("extra_userid_list", selectedUserIds);
                startActivity(intentSelected);
                overridePendingTransition(R.anim.push_bottom_in, 0);
                break;
        }
    }

    /**
     * Builds the final list from SelectedDataStore's display items, appends the single phone
     * contacts, then appends every member of each selected group from PhoneBookManager's group
     * map. Nothing is dispatched when the display items, keyword, single contacts and groups are
     * all empty.
     */
    private void confirmSelection()
    {
        ArrayList selectedList = SelectedDataStore.getInstance().getDisplayItems();
        List<SortKey> sortKeys = SelectedDataStore.getInstance().getContactGroups();
        if (!ListUtil.isEmpty(selectedList) || !TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword()) ||
                !SelectedDataStore.getInstance().getPhoneContacters().isEmpty() || !sortKeys.isEmpty())
        {
            if (!SelectedDataStore.getInstance().getPhoneContacters().isEmpty())
            {
                selectedList.addAll(SelectedDataStore.getInstance().getPhoneContacters());
            }

            if (!sortKeys.isEmpty() && PhoneBookManager.getInstance().getContacterGroups() != null)
            {
                for (SortKey key : sortKeys)
                {
                    List<PhoneContacter> groupList = PhoneBookManager.getInstance().getContacterGroups().get(key);
                    if (groupList != null)
                    {
                        selectedList.addAll(groupList);
                    }
                }
            }
            // selectFrom decides what happens with the picks.
            selectFrom.dispatchSelected(this, selectedList);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Inside a group, back returns to the group list and pops the breadcrumb instead of
        // closing the screen.
        if (inSubGroup)
        {
            orgAdapter.setSelectedOrganization(null);
            orgAdapter.setItems(listItems);
            groupPath.remove(groupPath.size() - 1);
            refreshGroupGuide();
            inSubGroup = false;
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in registerDataReceiver.
        BroadcastHelper.unregisterLocalReceiver(dataReceiver);
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }


}
