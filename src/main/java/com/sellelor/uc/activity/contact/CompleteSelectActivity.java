/*
 * Final step of creating a project group: shows the chosen members as an avatar grid, proposes a
 * group name built from them, and on confirm starts StartGroupChatTask with the member list and
 * the entered name. processExtraData reads the contacts, a user ID and an optional message to
 * forward from the launching Intent. It puts the current user first when missing and builds a
 * de-duplicated MemberInfo list for the adapter. The typed name is saved on stop and restored on
 * start. initView must run before processExtraData, since the latter writes into views and the
 * adapter that initView creates.
 */
package com.sellelor.uc.activity.contact;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.msgmgr.StartGroupChatTask;
import com.sellelor.uc.adapter.DiscussionMemberAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CompleteSelectActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "CompleteSelectActivity";

    public static final int NORMAL_SIGN = 1; // 表示普通
    public static final int IMPORTANT_SIGN = 2; // 表示较紧急
    public static final int EMERGENCY_SIGN = 3; // 表示紧急
    /**
     * Request code matched in onActivityResult for results from the group logo setup screen.
     */
    public static final int REQUEST_SETUP_LOGO = 2; // 设置群组logo的request code

    private ImageView backBtn;
    private TextView titleTV;
    private EditText nameTV;
    private TextView completeBtn;
    private GridView gridView;
    ImageButton clearBtn;
    /**
     * memberList holds the contacts from the Intent and is what gets submitted; members is the
     * de-duplicated list shown in the grid.
     */
    List<Contacter> memberList;
    List<MemberInfo> members;

    DiscussionMemberAdapter adapter;
    Context instance;
    /**
     * Name typed by the user, saved in onStop and put back in onStart.
     */
    String groupName;
    int groupID;
    TextView memberCountTV;
    /**
     * Optional message forwarded to StartGroupChatTask when the group is created.
     */
    Message toSendMsg;
    private int logoSign = NORMAL_SIGN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.addressbook_start_group_chat_complete);
        instance = this;
        initView();
        processExtraData();
    }

    private void processExtraData() {
        memberList = getIntent().getParcelableArrayListExtra("extra_contacter_list");
        int userId = getIntent().getIntExtra("extra_userid_list", 0);
        toSendMsg = (Message) getIntent().getSerializableExtra("extra_message");
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // The current user is added only when at least one contact was chosen and the list does
        // not already contain the user by equals; a null or empty list is left as is.
        if (memberList != null && memberList.size() > 0 && !memberList.contains(user)) {
            memberList.add(0, user); // 如果选中的列表不包含自己，则把自己添加进去
        }
        // A null list counts as zero members, so the grid and member count show an empty group.
        int len = memberList == null ? 0 : memberList.size();
        members = new ArrayList<MemberInfo>(len);
        boolean isChatMemberIn = false; // 表示要聊天的用户是否已经在人员列表了，防止重复添加
        for (int i = 0; i < len; i++) {
            MemberInfo member = new MemberInfo();
            Contacter contacter = memberList.get(i);
            // Skips any later entry that repeats the current user, and any second copy of the
            // contact whose ID came in extra_userid_list. Example: with user 7 and chat contact 9,
            // the list [7, 9, 7, 9] keeps 7 at index 0 and 9 at index 1, then drops 7 at index 2
            // and the second 9.
            if ((i > 0 && contacter.contacterId == user.contacterId)
                    || (contacter.contacterId == userId && isChatMemberIn)) {
                continue;
            }
            if (contacter.contacterId == userId) {
                isChatMemberIn = true;
            }
            member.userId = memberList.get(i).contacterId;
            member.avatarUrl = memberList.get(i).avatarUrl;
            member.name = memberList.get(i).name;
            members.add(member);
        }
        // The default group name is derived from the members by ContacterMgr and stays editable.
        nameTV.setText(ContacterMgr.getGroupNameStr(members));
        memberCountTV.setText(String.format(getString(R.string.contact_card_fellow_count), members.size()));
        // With more than 11 members only the first 11 are shown, plus a placeholder
        // MemberInfo(true) in slot 11; e.g. 15 members give a 12-item grid until the placeholder
        // is tapped.
        if (members.size() > 11) {
            List<MemberInfo> sonList = new ArrayList<MemberInfo>(12);
            sonList.addAll(members.subList(0, 11));
            sonList.add(11, new MemberInfo(true));
            adapter.setData(sonList);
        } else {
            adapter.setData(members);
        }
    }

    public void initView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        clearBtn = (ImageButton) findViewById(R.id.clear_btn);
        nameTV = (EditText) findViewById(R.id.discussion_name_tv);
        completeBtn = (TextView) findViewById(R.id.common_option_btn);
        gridView = (GridView) findViewById(R.id.common_grid_gallery);
        backBtn.setVisibility(View.VISIBLE);
        memberCountTV = (TextView) findViewById(R.id.member_count);
        titleTV.setText(getString(R.string.project_team_new_create));
        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        // Creates the adapter that processExtraData later fills, so this must run inside initView
        // first.
        setItemAdaptListenerForMemberGV();
        setItemClickListenerForMemberGV();
        addTextChangeListenerForSearchTV();

        // Empties the name when the CLEAR key is released; returning false lets every other key
        // reach the EditText as usual.
        nameTV.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.d(TAG, "onKey->v.id = %d, keyCode = %d, event.code = %d", v.getId(), keyCode, event.getScanCode());
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_CLEAR && event.getAction() == KeyEvent.ACTION_UP) { // 处理CLEAR键事件
                    LogUtil.d(TAG, "onKey->clearKey clicked");
                    nameTV.setText("");
                    ret = true;
                }
                return ret;
            }
        });
    }

    private void setItemAdaptListenerForMemberGV() {
        adapter = new DiscussionMemberAdapter(instance, R.layout.chat_member_item, groupID);
        gridView.setAdapter(adapter);
    }

    /**
     * 设置成员头像图标的点击事件监听器
     */
    private void setItemClickListenerForMemberGV() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberInfo item = adapter.getItem(position);
                // An empty item at position 11 is the overflow placeholder, and tapping it swaps
                // in the full member list; any other tap opens that member's contact card.
                if (position == 11 && item.isEmpty) {
                    adapter.setData(members);
                } else {
                    viewContacterCard(item);
                }
            }
        });
    }

    /**
     * 添加搜索INPUTBOX文本改变监听器
     */
    private void addTextChangeListenerForSearchTV() {
        nameTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = String.valueOf(s);
                if (StringUtils.isEmpty(keyword)) {
                    clearBtn.setVisibility(View.GONE);
                } else if (StringUtils.isBlank(keyword)) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onStart() {
        // Restores the name saved in onStop and moves the cursor to its end; on the first start
        // groupName is null, so the name generated in processExtraData is kept.
        if (groupName != null) {
            nameTV.setText(groupName);
            Selection.setSelection(nameTV.getText(), groupName.length());
        }
        super.onStart();

    }

    @Override
    protected void onStop() {
        // Keeps the trimmed text so it survives the screen going to the background.
        groupName = nameTV.getText().toString().trim();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Clears the adapter and drops the references to lists, grid and context held by this
        // screen.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        instance = null;
        memberList = null;
        members = null;
        gridView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // 处理点击事件主题操作
        switch (v.getId()) {
            case R.id.common_option_btn: // 完成会话
                attemptSubmit();
                break;
            case R.id.common_back_btn: // 返回
                this.onBackPressed();
                break;
            case R.id.clear_btn:
                nameTV.setText("");
                break;
            // Passes the unfiltered contact list, not the de-duplicated members, to the member
            // list screen.
            case R.id.member_rl: //查看讨论组成员
                Intent intent = new Intent(this, ShowGroupMemberActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("extra_contacter_list", (ArrayList<? extends Parcelable>) memberList);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void attemptSubmit() {
        // A trimmed empty name only shows a toast; nothing is submitted.
        String grpName = nameTV.getText().toString().trim();
        if (TextUtils.isEmpty(grpName)) {
            PromptUtil.showToastMessage(getString(R.string.discussion_name_empty_msg), instance, false);
        } else if (TextUtils.isEmpty(grpName)) {
            PromptUtil.showToastMessage(getString(R.string.discussion_name_empty_msg), instance, false);
        } else {
            // 创建项目组(type 3)并打开群聊; the task finishes this screen on success.
            new StartGroupChatTask(instance, 0, 3, false, toSendMsg).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, memberList, grpName);
        }
    }

    /**
     * 按用户ID查看用户联系方式
     *
     * @param member 要查看的成员
     */
    private void viewContacterCard(MemberInfo member) {
        // 根据用户id查看用户资料
        if (null != member) {
            // Uses an implicit action so whichever activity handles it shows the card; SINGLE_TOP
            // reuses that activity if it is already on top, and a missing handler is only logged.
            Intent contacterIntent = new Intent("com.sellelor.uc.action.viewContacter");
            contacterIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contacterIntent.putExtra("extra_contacter_id", member.userId);
            try {
                startActivity(contacterIntent);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(TAG, "viewContacterCard->contacter activity not found, exception: %s", e.getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with data is examined; a cancelled or empty result just logs a warning.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SETUP_LOGO://群组logo设置界面返回
                    data.getIntExtra("extra_logo", 0);
                    break;

                default:
                    break;
            }
        } else {
            LogUtil.w(TAG, "no data from activity result");
        }
    }
}
