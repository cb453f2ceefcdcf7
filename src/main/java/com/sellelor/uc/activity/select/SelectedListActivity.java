/*
 * Shows the current selection from SelectedDataStore as a swipe-to-delete list. The list is split
 * into new picks, the high-level tags, and an old-members section of existing ids and earlier
 * added external or phone contacts. onCreate runs readIntent, initViews, bindListeners and
 * loadItems in that order, since the views depend on fromSelect and the list needs the views.
 * Deleting a row updates both the store and the local listItems copy, keeps the adapter's
 * maxPosition on the old-members header, and recounts. Confirm hands the store's display list,
 * extended with phone contacts and phone-book group members, to the SelectFromWhere source.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sellelor.external.swipe.listview.SwipeMenuItem;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.contact.ContacterListTask;
import com.sellelor.uc.adapter.SelectedListAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeleteSwipeMenuCreator;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.contact.SortKey;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectedListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FinishCallback {
    private SwipeMenuListView listView;
    private TextView selectedCountText;
    private TextView confirmButton;
    private SelectedListAdapter adapter;
    /**
     * When false the bottom menu and tap-outside space are hidden, a title bar is shown, and
     * deletions are broadcast.
     */
    private boolean fromSelect = true;
    private UserInfo currentUser;
    private int[] existingUserIds;//已存在的参会人
    private SelectFromWhere source;//来源
    private int memberLimit;//人数限制
    /**
     * Rows of mixed kinds: header Strings, picked objects, SortKey groups, Integer ids of existing
     * members, external and phone contacts, and the high-level tags' entry set as a single row.
     */
    private List<Object> listItems;//展示列表
    private View spaceView;
    private View actionBar;
    private View bottomMenu;
    /**
     * Kept so this header can be found and dropped once its section is empty.
     */
    private String newMembersHeader;

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    @Override
    protected void setStatusBarBg(Activity activity) {

    }

    @Override
    public void onFinish(Object data) {
        // Expects a ReturnMessage. On success its body replaces the store's contacters and the
        // totals are redrawn.
        onQueryResult((ReturnMessage) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26.
        if (android.os.Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置屏幕为竖屏
        }
        setFinishOnTouchOutside(true);
        setContentView(R.layout.selected_list);

        // Stretches the window to the full screen width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // readIntent must run first: initViews reads fromSelect, and loadItems uses source,
        // existingUserIds and the views.
        readIntent();
        initViews();
        bindListeners();
        loadItems();
    }

    private void readIntent() {
        fromSelect = getIntent().getBooleanExtra("extra_is_start_from_select", true);
        source = (SelectFromWhere) getIntent().getSerializableExtra("extra_select_from");
        existingUserIds = getIntent().getIntArrayExtra("extra_userid_list");
        memberLimit = getIntent().getIntExtra("extra_member_count_limit", 0);

        currentUser = MyApplication.getInstance().getCurrentUser();

        // A missing or non-positive limit from the intent falls back to the user's config
        // groupMemberLimit. With no user or no config it falls back to 200.
        if(memberLimit <= 0) {
            if(currentUser != null && currentUser.getConfig() != null) {
                memberLimit = currentUser.getConfig().groupMemberLimit;
            }
            else {
                memberLimit = 200;
            }
        }
    }

    private void initViews() {
        actionBar = findViewById(R.id.action_bar);
        bottomMenu = findViewById(R.id.bottom_menu);

        listView = (SwipeMenuListView) findViewById(R.id.selected_list_view);
        listView.setDefaultAllSwipeAble(true);
        DeleteSwipeMenuCreator creator = new DeleteSwipeMenuCreator(this);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenuItem menu, int index) {
                // Index 0 is the delete button built by DeleteSwipeMenuCreator.
                if (index == 0) {
                    removeItem(position);//删除item
                }
                return true;
            }
        });
        selectedCountText = (TextView) findViewById(R.id.selected_contact_btn);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        // Starts disabled; the refreshCount call at the end of loadItems sets the real state.
        confirmButton.setEnabled(false);
        spaceView = findViewById(R.id.space);
        spaceView.setOnClickListener(this);

        if (fromSelect) {
            bottomMenu.setVisibility(View.VISIBLE);
        }
        else {
            bottomMenu.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
            actionBar.setVisibility(View.VISIBLE);
            findViewById(R.id.shadow).setVisibility(View.VISIBLE);
            View backBtn = findViewById(R.id.common_back_btn);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);
            TextView titleTv = (TextView)findViewById(R.id.common_title_tv);
            String title = getIntent().getStringExtra("extra_title");
            titleTv.setText(title);
        }
    }

    private void bindListeners() {
        selectedCountText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void loadItems() {
        // Works on a shallow clone, so inserting headers and ids here leaves the store's
        // selectedItems unchanged; the objects themselves are shared.
        listItems = (List<Object>)SelectedDataStore.getInstance().getSelectedItems().clone();
        List<SortKey> contactGroups = SelectedDataStore.getInstance().getContactGroups();
        if (contactGroups != null && !contactGroups.isEmpty()) {
            for (SortKey group : contactGroups) {
                listItems.add(group);
            }
        }
        List<PhoneContacter> contacters = SelectedDataStore.getInstance().getPhoneContacters();
        if (contacters != null && !contacters.isEmpty()) {
            listItems.addAll(contacters);
        }
        // Example with fromSelect, picks [d, c] and existingUserIds {3, 4}: the rows become [new
        // header, d, c, old header, 3, 4], with maxPosition 3 and headerCount 2.
        if (!listItems.isEmpty() && fromSelect) {
            newMembersHeader = getString(R.string.contact_selected_new_members);
            listItems.add(0, newMembersHeader);
        }

        int maxPosition = -1;
        int headerCount = 0;
        boolean hasOldHeader = false;
        // maxPosition marks the old-members header for the adapter and stays -1 when there is no
        // old section. headerCount counts the rows under that header.
        if (existingUserIds != null && existingUserIds.length > 0) {
            listItems.add(getString(R.string.contact_selected_old_members));
            hasOldHeader = true;
            maxPosition = listItems.size() - 1;
            for (int id : existingUserIds) {
                listItems.add(id);
            }
            headerCount = existingUserIds.length;
        }
        //添加参会人和转发时, 已有的外部联系人和手机联系人列在老成员中
        List<ExternalContact> externalContactsAdded = SelectedDataStore.getInstance().getTempExternalContacts();
        List<PhoneContacter> phoneContactersAdded = SelectedDataStore.getInstance().getPhoneContactersExtra();
        boolean needOldList = source instanceof SelectFromAddConfPart || source instanceof SelectFromConfForward;
        if (needOldList) {
            if (externalContactsAdded != null) {
                if (!hasOldHeader) {
                    listItems.add(getString(R.string.contact_selected_old_members));
                    hasOldHeader = true;
                    maxPosition = listItems.size() - 1;
                }
                for (ExternalContact externalContact : externalContactsAdded) {
                    // An external contact already listed among the picks is moved into the old
                    // section. If it sat above the header, the header's index drops by one.
                    int oldIndex = listItems.indexOf(externalContact);
                    if (oldIndex >= 0) {
                        listItems.remove(oldIndex);
                        if (oldIndex < maxPosition) {
                            maxPosition--;
                        }
                    }
                    listItems.add(externalContact);
                    headerCount++;
                }
            }
            if (phoneContactersAdded != null) {
                if (!hasOldHeader) {
                    listItems.add(getString(R.string.contact_selected_old_members));
                    hasOldHeader = true;
                    maxPosition = listItems.size() - 1;
                }
                for (PhoneContacter phoneContacter : phoneContactersAdded) {
                    listItems.add(phoneContacter);
                    headerCount++;
                }
            }
        }

        boolean needHighLevel = false;
        // The entry set is a live view of the store's map and is inserted as a single row after
        // the high-level header.
        Set<Map.Entry<HighLevelTag, List<Object>>> all = SelectedDataStore.getInstance().getHighLevelTags().entrySet();
        for (Map.Entry<HighLevelTag, List<Object>> item : all) {
            List<Object> items = item.getValue();
            if (items != null && !items.isEmpty()) {
                needHighLevel = true;
                break;
            }
        }
        if (needHighLevel) {
            listItems.add(0, getString(R.string.uc_high_level));
            listItems.add(1, all);
            // Two rows inserted at the top push the old-members header down by two; -1 stays -1.
            if (maxPosition >= 0) {
                maxPosition += 2;
            }

            List<Contacter> contacters2 = SelectedDataStore.getInstance().getContacters();
            if (contacters2 != null && !contacters2.isEmpty()) {
                List<Integer> userIdList = new ArrayList<>(contacters2.size());
                for (Contacter contacter : contacters2) {
                    userIdList.add(contacter.contacterId);
                }
                // Looks up the stored contacters by id on the common thread pool. This callback
                // only redraws on success, ignores failures, and does not write the result into
                // the store.
                ContacterListTask task = new ContacterListTask(userIdList, new FinishCallback() {
                    @Override
                    public void onFinish(Object data) {
                        onQueryResult((ReturnMessage) data);
                    }

                    public void onQueryResult(ReturnMessage result) {
                        if (result.isSuccess()) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[] {});
            }
        }

        adapter = new SelectedListAdapter(this, 0, listItems, source);
        adapter.maxPosition = maxPosition;
        adapter.headerCount = headerCount;
        // A delete tap opens the row's swipe menu instead of deleting at once.
        adapter.setOnDeleteListener(new SelectedListAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                listView.smoothOpenMenu(position);
            }
        });
        listView.setAdapter(adapter);
        refreshCount();
    }

    public void onQueryResult(ReturnMessage result) {
        if (result.isSuccess()) {
            List<Contacter> contacters2 = (List<Contacter>) result.body;
            SelectedDataStore.getInstance().setContacters(contacters2);
            refreshCount();
            adapter.refresh();
            adapter.notifyDataSetChanged();
        }
        else {
            DialogHelper.showToast(getString(R.string.common_query_fail), false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.confirm_btn:
                // Counts only new members. With 40 selected and 5 existing ids, 35 is over 30, so
                // a confirmation dialog comes first.
                int number = getSelectedCount();
                number -= existingUserIds != null ? existingUserIds.length : 0;
                if (number > 30) {
                    DialogHelper.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                            String.format(getString(R.string.uc_contact_confirm_member_count_msg), number),
                            getString(R.string.common_confirm_btn_title),
                            getString(R.string.common_cancel_btn_title),
                            SelectedListActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    submit();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            }, true);
                }
                else {
                    submit();
                }
                break;
            case R.id.space:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // This is the store's own displayItems, not a copy, so the phone contacts and group
        // members appended below stay in the store after submit.
        @SuppressWarnings("unchecked") ArrayList<Object> alreadySelected = (ArrayList<Object>) SelectedDataStore.getInstance().getDisplayItems();
        List<SortKey> contactGroups = SelectedDataStore.getInstance().getContactGroups();
        // Submits only when something is chosen: display items, a non-empty keyword, picked phone
        // contacts or phone-book groups. Otherwise the tap does nothing.
        if (!ListUtil.isEmpty(alreadySelected) || !TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword()) || !SelectedDataStore.getInstance().getPhoneContacters().isEmpty() || !contactGroups.isEmpty()) {
            if (!SelectedDataStore.getInstance().getPhoneContacters().isEmpty()) {
                for (PhoneContacter contacter : SelectedDataStore.getInstance().getPhoneContacters()) {
                    alreadySelected.add(contacter);
                }
            }
            // Each picked group expands to its phone contacts from PhoneBookManager; a group with
            // no entry adds nothing.
            if (!contactGroups.isEmpty() && PhoneBookManager.getInstance().getContacterGroups() != null) {
                for (SortKey group : contactGroups) {
                    List<PhoneContacter> groupItems = PhoneBookManager.getInstance().getContacterGroups().get(group);
                    if (groupItems != null) {
                        for (PhoneContacter contacter : groupItems) {
                            alreadySelected.add(contacter);
                        }
                    }
                }
            }
            source.notifyListenerAndPop(SelectedListActivity.this, alreadySelected);
        }
    }

    protected int getSelectedCount() {
        return SelectedDataStore.countSelected(existingUserIds);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    private void removeItem(int position) {
        final Object object = adapter.getItem(position);
        // Outside the picker the deletion is broadcast, which requires the row object to be
        // Serializable for the cast.
        if (!fromSelect) {
            BroadcastHelper.broadcastSelectedItemDelete((Serializable)object);
        }
        // Phone-book groups live in contactGroups rather than selectedItems, so they are removed
        // there.
        if (object instanceof SortKey) {
            SelectedDataStore.getInstance().getContactGroups().remove(object);
        }
        else {
            SelectedDataStore.getInstance().removeSelected(object);
        }
        if (listItems != null) {
            removeListItem(object);

            // After a removal, a header String at position 1 means the new-members header at
            // position 0 is directly followed by another header. The new section is then empty, so
            // its header is dropped too.
            if (newMembersHeader != null && listItems.size() > 2 && listItems.get(1) instanceof String) {
                removeListItem(newMembersHeader);
            }
        }

        refreshCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * A row removed above the old-members header moves that header up one place.
     */
    private void removeListItem(Object object) {
        // Removes only the first row equal to object.
        int index = listItems.indexOf(object);
        if (index >= 0) {
            listItems.remove(index);
            if (index < adapter.maxPosition) {
                adapter.maxPosition--;
            }
        }
    }

    public void refreshCount() {
        int selectedCount = getSelectedCount();
        int maxCount = getCountLimit();

        String tagText = SelectedDataStore.getInstance().getTagText();
        String keyword = SelectedDataStore.getInstance().getKeyword();
        // Text mode means a tag text that differs from the current keyword. In that mode confirm
        // is enabled whatever the count.
        boolean notTextMode = tagText == null || tagText.equals(keyword);

        // Example: 3 existing ids and no extras or contacters give a base of 3. One new pick makes
        // a count of 4 (the pick plus the 3 ids), which enables confirm, and the label reads 4/200
        // with the default limit.
        if (selectedCount > maxCount || !notTextMode) {
            selectedCountText.setEnabled(true);
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1F);
        }
        else {
            selectedCountText.setEnabled(false);
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.4F);
        }
        String limit = getLimitSuffix();
        selectedCountText.setText(selectedCount + limit);
    }

    /**
     * Get count of existing members
     * @return
     */
    private int getCountLimit() {
        // The base total before any new pick: existing ids plus extra phone and external contacts.
        // countSubtract then adds stored contacters that are neither displayed nor excluded.
        int count = existingUserIds != null ? existingUserIds.length : 0;
        List<PhoneContacter> contacters2 = SelectedDataStore.getInstance().getPhoneContactersExtra();
        if (contacters2!= null) {
            count = count + contacters2.size();
        }
        List<ExternalContact> externalContacters = SelectedDataStore.getInstance().getExternalContactsExtra();
        if (externalContacters != null) {
            count = count + externalContacters.size();
        }
        return SelectedDataStore.countSubtract(existingUserIds, count);
    }

    private String getLimitSuffix() {
        // Integer.MAX_VALUE means no limit, so no suffix is shown.
        return memberLimit < Integer.MAX_VALUE ? "/" + memberLimit : "";
    }
}
