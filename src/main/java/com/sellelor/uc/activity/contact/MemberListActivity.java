/*
 * Shows the members of one discussion in a swipeable list, grouped as owner, tagged members and
 * ordinary members, and lets the owner remove members and users invite more. onCreate reads the
 * discussion and member list from the intent and sets the title count. LoadMembersTask then
 * fetches members on a thread pool and builds one flat list of mixed objects, in which marker
 * items (an Integer, an empty list, an empty String) separate the sections. refreshAdapter builds
 * the adapter on the first result and only swaps items afterwards, while loadTagList fills the tag
 * placeholder once tag data arrives. onAddMember and onSwipeDelete both check the group state
 * first.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.msgmgr.GroupKickMemberTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectDataQueryTask;
import com.sellelor.uc.activity.select.SelectFromGrpAddMember;
import com.sellelor.uc.adapter.MemberListAdapter;
import com.sellelor.uc.adapter.OnItemSelectedListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeleteSwipeMenuCreator;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.MemberInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 群组成员界面
 */
public class MemberListActivity extends BaseActivity implements View.OnClickListener, FinishCallback {
    ImageView backButton;
    TextView titleView;
    SwipeMenuListView memberListView;
    MemberListAdapter adapter;
    /**
     * Flat display list handed to the adapter: owner, an Integer marker, optionally a tag-list
     * placeholder, tag members and an empty String terminator, then normal members.
     */
    List<Object> listItems;

    private ImageView optionButton;

    private boolean showInviteIcon = true;
    /**
     * True only when the current user owns the discussion and it has not ended; set in
     * refreshAdapter and passed to the adapter when the adapter is first built.
     */
    private boolean canEditMembers = false;

    /**
     * Initial members from the intent, replaced by discussion.members in updateDiscussion;
     * loadData uses it only to collect user ids for ContacterListTask.
     */
    List<MemberInfo> contacterList;

    Discussion discussion;

    private List<MemberInfo> tagMembers;//标签成员列表
    private List<MemberInfo> normalMembers;//普通（非标签）成员列表
    private MemberInfo ownerMember;//群主成员
    private int tagMemberCount = 0;//标签成员数量

    /**
     * Tag key taken from the loader's result data, kept so onAddMember can start loadTagList
     * again.
     */
    private String tagKey;
    private List<HighLevelTag> tagList;
    /**
     * tagLoading is true from the start of loadTagList until its callback runs; tagLoaded becomes
     * true only on a successful tag query, so after a failed query onAddMember tries again.
     */
    private boolean tagLoading;
    private boolean tagLoaded;

    @Override
    public void onFinish(Object obj) {
        // Registered as the adapter's callback in refreshAdapter; the cast assumes a Discussion is
        // passed.
        Discussion d = (Discussion) obj;
        updateDiscussion(d);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_group_member_list);

        // Order matters: initViews reads showInviteIcon, and loadData writes to the title view
        // that initViews looks up.
        readIntentExtras();
        initViews();
        loadData();
    }

    @Override
    protected void setStatusBarBg(Activity activity) {

    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return true;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    private void readIntentExtras() {
        // Defaults to true, so the invite button is shown unless the caller passes false.
        showInviteIcon = getIntent().getBooleanExtra("extra_show_invite_icon", true);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.common_title_tv);

        memberListView = (SwipeMenuListView) findViewById(R.id.member_gv);
        memberListView.setDefaultAllSwipeAble(true);
        optionButton = (ImageView) findViewById(R.id.common_option_btn);
        optionButton.setImageResource(R.drawable.add_member);
        // When invites are disabled the add button gets no click listener and its visibility is
        // left as the layout sets it.
        if (showInviteIcon) {
            optionButton.setVisibility(View.VISIBLE);
            optionButton.setOnClickListener(this);
        }

        backButton.setOnClickListener(this);

        // Every row starts swipeable with a delete menu; refreshAdapter removes the creator when
        // the user cannot edit members.
        DeleteSwipeMenuCreator creator = new DeleteSwipeMenuCreator(this);
        memberListView.setMenuCreator(creator);
        memberListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Only the first menu item triggers a delete; other indexes are ignored.
                if (index == 0) {
                    onSwipeDelete(position);
                }
                return true;
            }
        });
    }

    private void loadData() {
        // 获取传入的数据
        contacterList = getIntent().getParcelableArrayListExtra("extra_contacter_list");

        discussion = (Discussion) getIntent().getSerializableExtra("extra_discussion");

        // The title is set from the intent's discussion before the network load, so a count
        // appears at once.
        if (null != discussion) {
            updateMemberCount();
        }

        // Members load whether or not contacterList was passed; the result reaches the screen
        // through refreshAdapter.
        new LoadMembersTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        if (contacterList != null) {
            List<Integer> contacterIds = new ArrayList<Integer>(contacterList.size());
            for (MemberInfo contacter : contacterList) {
                contacterIds.add(contacter.userId);
            }
            // Refreshes only an adapter that already exists; if members are still loading, the
            // later refreshAdapter call redraws the list.
            new ContacterListTask(contacterIds, new FinishCallback() {

                @Override
                public void onFinish(Object obj) {
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    private void refreshAdapter() {
        // ownerType is compared with the app user id, so here it holds the owner's user id.
        int meID = MyApplication.getInstance().getAppUserId();
        if (meID == discussion.ownerType) {
            canEditMembers = true;

            // 已解散
            if (AppFactory.getDiscussionDAO().isEnded(discussion.groupId)) {
                canEditMembers = false;
            }

        } else {// 不是群主
            // For a non-owner, a discussion whose maxMembers is 1 hides the add button.
            if (discussion.maxMembers == 1) {
                optionButton.setVisibility(View.GONE);
            }
        }
        // Removing the menu creator turns off the delete swipe for users who cannot edit.
        if (!canEditMembers) {
            memberListView.setMenuCreator(null);
        }
        // The adapter's editable flag, member count and listeners are fixed on the first load;
        // later loads only replace items, so later changes to canEditMembers or tagMemberCount do
        // not reach the adapter.
        if (null == adapter) {
            adapter = new MemberListAdapter(this, R.layout.chat_member_item, discussion.groupId, canEditMembers,
                    discussion.ownerType);
            adapter.setItems(listItems);
            adapter.setCallback(this);
            adapter.setMemberCount(tagMemberCount);
            adapter.setMemberActionListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    // The adapter reports adapter positions; adding the header count turns them
                    // into list positions for smoothOpenMenu.
                    memberListView.smoothOpenMenu(position + memberListView.getHeaderViewsCount());
                }
            });
            memberListView.setAdapter(adapter);
            memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Object item = adapter.getItem(position);
                    if (item != null) {

                        if (item instanceof MemberInfo) {
                            openContacterCard((MemberInfo) item);
                        }
                    }
                }
            });
        } else {
            adapter.setItems(listItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the title from the new discussion's memberIds and reloads members; the replaced
     * contacter list is not queried again here.
     */
    public void updateDiscussion(Discussion d) {
        discussion = d;
        contacterList = discussion.members;
        updateMemberCount();

        new LoadMembersTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * Returns a copy of memberList without the first occurrence of userId; Integer.valueOf makes
     * remove take an object rather than an index. Example: [5, 7, 9] with 7 gives [5, 9]; if
     * userId is absent, toArray allocates a new array of the original length, so the result
     * matches the input.
     */
    private int[] removeUserId(int[] memberList, int userId) {
        int length = memberList.length;
        List<Integer> memberIdsList = new ArrayList<Integer>();
        for (int i = 0; i < length; i++) {
            memberIdsList.add(memberList[i]);
        }
        memberIdsList.remove(Integer.valueOf(userId));
        Integer[] tmpMemberIdsArray = new Integer[length - 1];
        tmpMemberIdsArray = memberIdsList.toArray(tmpMemberIdsArray);
        return ArrayUtils.toPrimitive(tmpMemberIdsArray);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_option_btn:
                onAddMember();
                break;
        }
    }

    private void openContacterCard(MemberInfo member) {
        if (member != null) {
            // 进入联系人详情
            Intent intent = new Intent("com.sellelor.uc.action.viewContacter");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra_contacter_id", member.userId);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.e("MemberListActivity", "viewContacterCard->contacter activity not found, exception: %s", e.getMessage());
            }
        }
    }

    /**
     * Returns true and shows an alert when the discussion has ended or the user is no longer in
     * it; type 1 picks the group wording, and any other type the multi-chat wording. Callers stop
     * when it returns true.
     */
    public boolean checkGroupStatus() {
        if (AppFactory.getDiscussionDAO().isEnded(discussion.groupId)) {
            DialogHelper.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString((discussion.type == 1) ? R.string.chatoption_group_end_msg : R.string.chat_multichat_already_end), this);
            return true;
        } else if (!DiscussionManager.getInstance().hasDiscussion(discussion.groupId)) {
            DialogHelper.showAlertMessage(getString(R.string.common_prompt_dialog_title), (discussion.type == 1) ? getString(R.string.chatoption_group_quit_msg) : getString(R.string.chatoption_multichat_quit_msg), this);
            return true;
        }
        return false;
    }

    private void onAddMember() {
        // 群组状态检查
        if (!checkGroupStatus()) {
            Intent intent = new Intent(this, SelectContacterActivity.class);
            // Existing member ids go to the picker: the owner first if known, then normal members,
            // which the loader already limited to memberStatus 0. Example: owner 10 with normal
            // members 3 and 4 gives [10, 3, 4]. The array stays null until members have loaded.
            int memberIds[] = null;
            if (normalMembers != null) {
                int index = 0;
                if (ownerMember != null) {//有群主，则又加了一位成员
                    memberIds = new int[normalMembers.size() + 1];
                    memberIds[index] = ownerMember.userId;
                    index++;
                } else {
                    memberIds = new int[normalMembers.size()];
                }
                for (MemberInfo member : normalMembers) {
                    memberIds[index] = member.userId;
                    index++;
                }

                intent.putExtra("extra_userid_list", memberIds);
            }
            if (tagMembers != null) {
                List<Contacter> contacts = new ArrayList<>(tagMembers.size());
                for (MemberInfo member : tagMembers) {
                    // Tag members with memberStatus 1 are left out of the list given to the
                    // picker.
                    if (member.memberStatus == 1) {
                        continue;
                    }

                    Contacter c = new Contacter();
                    c.contacterId = member.userId;
                    c.office = member.office;
                    c.email = member.email;
                    c.name = member.name;
                    c.avatarUrl = member.avatarUrl;
                    c.isOnline = true;
                    contacts.add(c);
                }
                intent.putExtra("extra_tag_member_list", (Serializable) contacts);
            }

            SelectFromGrpAddMember data = new SelectFromGrpAddMember(discussion.groupId, memberIds);
            data.ownerUserId = discussion.ownerType;
            intent.putExtra("extra_select_from", data);

            // Muted discussions pass a selection limit of 1000; otherwise no limit extra is sent.
            if (discussion.isMuted()) {
                intent.putExtra("extra_member_count_limit", 1000);
            }
            //如群组配置了标签，此时需获取标签数据
            if (!TextUtils.isEmpty(discussion.description)) {
                // A non-empty description means tags are configured. Without a tag list the picker
                // does not open: a running load only shows the toast, and an unloaded state shows
                // it and starts loadTagList again, so the user must tap again. If a load succeeded
                // with a null body, the picker opens without tags.
                if (tagList != null) {
                    intent.putExtra("extra_tag_list", (Serializable) tagList);
                } else {
                    if (tagLoading) {
                        DialogHelper.showToast(getString(R.string.uc_member_tag_loading), false);
                        return;
                    } else if (!tagLoaded) {
                        DialogHelper.showToast(getString(R.string.uc_member_tag_loading), false);
                        loadTagList(tagKey);
                        return;
                    }
                }
            }

            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("MemberListActivity", "onDestroy");
        super.onDestroy();
    }

    /**
     * Fetches members off the main thread, sorts them into owner, tag and normal members, and
     * builds the flat display list; the tag and normal lists wait in task fields until
     * onPostExecute copies them. It returns null when the request fails, has no body or has no
     * members, and onPostExecute then only logs.
     */
    public class LoadMembersTask extends AsyncTask<Void, Void, ReturnMessage> {
        private List<MemberInfo> loadedTagMembers;
        private List<MemberInfo> loadedNormalMembers;

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            final ReturnMessage result = DiscussionManager.getInstance().getDiscussionMembers(discussion.groupId);
            if (result == null || !result.isSuccess() || result.body == null) {
                return null;
            }

            List<MemberInfo> listContacter = (List<MemberInfo>) result.body;
            if (ListUtil.isEmpty(listContacter)) return null;

            List<Object> orderInfo = new ArrayList<Object>(listContacter.size() + 2);

            final List<MemberInfo> tagMembers = new ArrayList<>(listContacter.size() / 2);
            final List<MemberInfo> normalMembers = new ArrayList<>(listContacter.size());
            int meID = MyApplication.getInstance().getAppUserId();
            // The order of the tests decides the section. A match on the owner comes first, then
            // memberType 2 puts a member under tags whatever their status, then the current user
            // with memberStatus 0 goes to the front of the normal members. Other members with a
            // non-zero status are dropped. Example: owner 10, tag member 20, and active members 4
            // and 3 where 3 is the user gives owner 10, tags [20], normal [3, 4].
            for (MemberInfo contacter : listContacter) {
                if (contacter.userId == discussion.ownerType) {
                    ownerMember = contacter;
                } else if (contacter.memberType == 2) {
                    tagMembers.add(contacter);
                } else if (contacter.userId == meID && contacter.memberStatus == 0) {
                    normalMembers.add(0, contacter);
                } else {
                    if (contacter.memberStatus == 0) {
                        normalMembers.add(contacter);
                    }
                }
            }

            // The Integer 1 right after the owner is a marker item in the display list.
            if (ownerMember != null) {
                orderInfo.add(ownerMember);
                orderInfo.add(new Integer(1));
            }

            //标签配置，需要获取discussion配置的标签数据
            if (!TextUtils.isEmpty(discussion.description)) {
                try {
                    JSONArray jArray = new JSONArray(discussion.description);
                    if (jArray.length() > 0) {
                        result.data = jArray.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Example with data: [owner 10, 1, empty list, 20, "", 3, 4]. Without data the tag
            // section and its markers are left out, and tagMemberCount keeps its previous value.
            if (result.data != null) {
                //标签成员之后由一个空字符串标记结束
                tagMemberCount = tagMembers.size();
                orderInfo.add(new ArrayList<HighLevelTag>());
                orderInfo.addAll(tagMembers);
                orderInfo.add(new String());
            }
            orderInfo.addAll(normalMembers);
            result.body = orderInfo;
            loadedTagMembers = tagMembers;
            loadedNormalMembers = normalMembers;

            return result;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            if (result == null) {
                LogUtil.d("MemberListActivity", "result is null");
                return;
            }

            if (result.isSuccess()) {
                tagMembers = loadedTagMembers;
                normalMembers = loadedNormalMembers;
                listItems = (List<Object>) result.body;
                refreshAdapter();
                // With no tag key, the first List item is replaced by a fresh empty list and the
                // adapter redrawn; otherwise the tags are fetched with the key.
                if (result.data == null) {
                    int i = 0;
                    for (Object item : listItems) {
                        if (item instanceof List) {
                            listItems.set(i, new ArrayList<HighLevelTag>());
                            adapter.notifyDataSetChanged();
                            break;
                        }
                        i++;
                    }
                } else {
                    tagKey = (String) result.data;//为下一步按标签添加联系人留存标签key
                    loadTagList(tagKey);
                }
            } else {
                ErrorHandler.showNetworkError(MemberListActivity.this, result.errorCode, null);
            }
        }
    }

    private void loadTagList(String tagKey) {
        // Set before the query starts so onAddMember does not start a second one; the callback
        // clears it whether or not the query succeeds.
        tagLoading = true;
        new SelectDataQueryTask(this, new FinishCallback() {
            @Override
            public void onFinish(Object obj) {
                handleTagResult((ReturnMessage) obj);
            }

            public void handleTagResult(ReturnMessage result) {
                tagLoading = false;
                if (result.isSuccess()) {
                    tagLoaded = true;
                    tagList = (List<HighLevelTag>) result.body;
                    // The first ArrayList in the display list is the tag placeholder from the
                    // loader, and it is replaced by the fetched tags; on failure tagLoaded stays
                    // false and the placeholder stays.
                    for (int i = 0; i < listItems.size(); i++) {
                        if (listItems.get(i) instanceof ArrayList) {
                            listItems.set(i, tagList);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, tagKey);
    }

    private void onSwipeDelete(final int position) {
        if (checkGroupStatus()) {
            return;
        }
        // The cast assumes the swiped row is a member; for the current user, or when the adapter
        // is not editable, the menu is only closed.
        final MemberInfo member = (MemberInfo) adapter.getItem(position);
        if (!adapter.isEditable() || (member.userId == MyApplication.getInstance().getAppUserId())) {
            memberListView.closeOpenMenu();
            return;
        } else {
            List<Integer> memberIds = new ArrayList<Integer>(0);
            memberIds.add(member.userId);
            // The kick runs on the pool, and the listener receives the removed id; only positive
            // ids change local state.
            new GroupKickMemberTask(this, discussion.groupId, memberIds, new OnMemberRemovedListener() {

                @Override
                public void onMemberRemoved(int memberId) {
                    if (memberId > 0) {
                        if (discussion.memberIds != null) {
                            // Discussion ids, adapter rows, count and normalMembers are all
                            // updated so the list, the title and the next invite agree;
                            // updateMemberCount reads memberIds, so it runs last.
                            discussion.memberIds = removeUserId(discussion.memberIds, memberId);
                        }
                        adapter.removeMemberById(memberId);
                        discussion.count--;
                        if (normalMembers != null) {
                            normalMembers.remove(member);
                        }
                        updateMemberCount();
                    }
                }

            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    /**
     * The count is the length of memberIds, or 0 when it is null; types other than 1 and 2 leave
     * the title unchanged.
     */
    private void updateMemberCount() {
        if (discussion.type == 1) {
            titleView.setText(getString(R.string.project_team_memeber, discussion.memberIds != null ? discussion.memberIds.length : 0));
        } else if (discussion.type == 2) {
            titleView.setText(getString(R.string.project_multichat_memeber, discussion.memberIds != null ? discussion.memberIds.length : 0));
        }
    }

    /**
     * Called by GroupKickMemberTask with the id of the member that was removed.
     */
    public interface OnMemberRemovedListener {
        public void onMemberRemoved(int memberId);
    }
}
