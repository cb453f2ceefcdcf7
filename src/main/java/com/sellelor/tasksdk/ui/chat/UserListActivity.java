/*
 * Shows the member list for one internal id of a task. onCreate wires the views, registers with
 * TaskSdkManager for notifications and starts a request through the task content DAO, keeping the
 * returned requestId. The result arrives later in onNotifyMemberMapLoad, which ignores other
 * requests, picks the list stored under the internal id and refreshes the adapter. Tapping a row
 * opens that member's user card, and onDestroy unregisters the listener. The adapter reads the
 * shared members field, which stays null until a non-empty result arrives.
 */
package com.sellelor.tasksdk.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.util.AvatarLoader;

import java.util.List;
import java.util.Map;

public class UserListActivity extends SlidingBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NotifyCallbacks.NotifyCountsCallback
{
    static final String TAG = UserListActivity.class.getSimpleName();

    TextView titleView;
    ImageView backButton;
    ListView listView;
    private MemberAdapter adapter;
    /**
     * Null until onNotifyMemberMapLoad accepts a result; the adapter's getCount treats null as an
     * empty list.
     */
    private List<Member> members;
    
    private String title;
    private RelativeLayout loadingView;
    private String taskUid;
    private long internalId;
    /**
     * Id of the pending DAO request, matched against incoming notifications.
     */
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_user_list);

        // Views must exist before loadData, which shows loadingView.
        initViews();
        registerListeners();
        loadData();
    }

    private void initViews()
    {
        titleView = (TextView)findViewById(R.id.common_title_tv);
        backButton = (ImageView)findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        listView = (ListView)findViewById(R.id.ts_common_list_view);
        
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        loadingView = (RelativeLayout)findViewById(R.id.common_loading_area);
    }

    private void registerListeners()
    {
        // 页面消息通知
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListeners()
    {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    private void loadData()
    {
        title = getIntent().getStringExtra("extra_ui_title");
        if(title == null) title = "";
        taskUid = getIntent().getStringExtra("extra_task_uid");
        // Defaults to 0 when the intent carries no internal id.
        internalId = Long.valueOf(getIntent().getLongExtra("extra_internal_id", 0));

        // The DAO call returns a request id rather than data; the member map is delivered
        // asynchronously to onNotifyMemberMapLoad, which hides loadingView.
        requestId = TaskSdkManager.getInstance().getTaskContentDao().removeContentMembers(taskUid, new long[] { internalId });
        loadingView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.common_back_btn)
        {   
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        AppLog.info(TAG, "onDestroy");
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        AppLog.debug(TAG, "onItemClick->view.id = %d, position = %d, id = %d", view.getId(),
                position, id);
        // getItemAtPosition goes through the adapter's getItem, so this is members.get(position).
        Member member = (Member)listView.getItemAtPosition(position);
        if (member == null)
        {
            AppLog.debug(TAG, "not found member at position = %d", position);
            return;
        }

        UCExtAPI.instance().showUserCard(this, member.userId);
    }

    @Override
    public void onNotifyMemberMapLoad(int requestId, ReturnData<Map<String, List<Member>>> returnData)
    {
        // Notifications belonging to any other request id are skipped.
        if (requestId != this.requestId)
        {
            return;
        }

        // The loading view is hidden on failure too, before the error toast.
        loadingView.setVisibility(View.GONE);
        if (!returnData.isOk())
        {
            ToastUtils.showToast(UserListActivity.this, getString(R.string.common_loading_failure_msg));
            AppLog.warn(TAG, "invalid result code: %d", returnData.getCode());
            return;
        }

        // The map is keyed by the internal id as a decimal string, e.g. internalId 42 is looked up
        // as "42".
        List<Member> data = returnData.getFirstData().get(String.valueOf(internalId));
        if (CollectionUtils.isEmpty(data))
        {
            ToastUtils.showToast(UserListActivity.this, getString(R.string.common_load_empty_msg));
            return;
        }
        
        this.members = data;
        if (!CollectionUtils.isEmpty(members))
        {
            // With title "Members" and 3 entries the title becomes "Members(3)".
            title += "(" + members.size() + ")";
        }
        titleView.setText(title);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onNotifyCountsLoad(int requestId, ReturnData<Map<String, Integer>> returnData)
    {
    }
    
    public class MemberAdapter extends BaseAdapter
    {
        @Override
        public Object getItem(int position)
        {
            return getMember(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is just the position.
            return position;
        }
        
        public Member getMember(int position)
        {
            return members.get(position);
        }
        
        @Override
        public int getCount()
        {   
            return members != null ? members.size() : 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in the tag, avoiding repeated findViewById
            // calls.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.ts_user_list_item, null);
                holder = new ViewHolder();
                holder.avatarView = (ImageView)convertView.findViewById(R.id.im_common_avatar_iv);
                holder.nameView = (TextView)convertView.findViewById(R.id.contact_add_item_name_tv);
                holder.postView = (TextView)convertView.findViewById(R.id.contact_add_item_post_tv);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            Member member = members.get(position);
            AvatarLoader.setMemberAvatar(holder.avatarView, member);
            
            holder.nameView.setText(member.userName);
            // Department and position are joined with two spaces, e.g. "Sales  Lead". A position
            // alone keeps the leading spaces, and when both are empty the line is hidden.
            String post = "";
            if (!TextUtils.isEmpty(member.deptName))
            {
                post += member.deptName;
            }
            if (!TextUtils.isEmpty(member.position))
            {
                post += "  " + member.position;
            }
            if (CollectionUtils.isEmpty(post))
            {
                holder.postView.setVisibility(View.GONE);
            } else
            {
                holder.postView.setText(post);
                holder.postView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView can rebind without lookups.
     */
    public static class ViewHolder
    {
        public ImageView avatarView;
        public TextView nameView;
        public TextView postView;
    }
}
