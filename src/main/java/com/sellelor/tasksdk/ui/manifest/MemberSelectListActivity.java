/*
 * Shows the members picked on the previous screen and lets the user remove them before confirming.
 * onCreate builds the list and buttons first, then reads the extras, which configure the adapter
 * and start a fetch of Member objects for the passed ids. onMemberListLoad fills the adapter, and
 * each removal updates the "count/total" label. Both exits return the remaining ids under
 * "extra_member_ids": result 10 from the confirm button, and 11 from tapping the space view.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.List;

public class MemberSelectListActivity extends BaseActivity implements MemberCallbacks.MemberListLoadCallback,
        MemberSelectAdapter2.OnRemoveListener {
    /**
     * Ids to display. They are turned into Member objects by the insertMembers request in
     * readIntentExtras.
     */
    private long[] memberIds;
    private long[] defaultMemberIds;

    private ListView listView;
    private MemberSelectAdapter2 adapter;
    private TextView countView;
    private Button confirmButton;
    private View spaceView;
    private int membersRequestId;

    /**
     * Supplied by the caller and shown only as the denominator of the count.
     */
    private int maxMemberNum; // 该任务描单下最大参与者数
    private String unchangeTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_mem_selected_list);

        // The extras are applied to the adapter made in initViews, so that call must come first.
        initViews();
        readIntentExtras();
        registerListener();
    }

    @Override
    protected void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.ts_common_list_view);
        adapter = new MemberSelectAdapter2(this);
        adapter.setOnRemoveListener(this);
        listView.setAdapter(adapter);

        spaceView = findViewById(R.id.space);
        spaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("extra_member_ids", MemberDisplayUtil.getUserIds(adapter.getMembers()));
                // The caller treats 10 as confirm and only logs any other code, so this exit does
                // not confirm the selection.
                setResult(11, intent);
                finish();
                // Turning off the exit animation matches the no-animation flag the caller used to
                // open this screen.
                overridePendingTransition(0, 0);
            }
        });

        countView = (TextView) findViewById(R.id.selected_contact_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("extra_member_ids", MemberDisplayUtil.getUserIds(adapter.getMembers()));
                setResult(10, intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        memberIds = intent.getLongArrayExtra("extra_member_ids");
        defaultMemberIds = intent.getLongArrayExtra("extra_default_member_ids");

        maxMemberNum = intent.getIntExtra("extra_mf_mem_max_num", 0);
        unchangeTitle = intent.getStringExtra("INTENT_TYPE_UNCHANGE_NAME");
        if (defaultMemberIds != null) {
            adapter.setSelectedIds(defaultMemberIds);
        }
        adapter.setExecutorText(unchangeTitle);

        // The response is recognized by this id in onMemberListLoad.
        membersRequestId = TaskSdkManager.getInstance().getMemberDao().insertMembers(memberIds);
    }

    private void registerListener() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListener() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    public void onMemberListLoad(int requestId, ReturnData<List<Member>> returnData) {
        // A failed response is dropped before the request id is checked, so the list stays empty.
        if (!returnData.isOk()) {
            AppLog.warn(simpleName, "load members failed: %d", returnData.getCode());
            return;
        }
        if (requestId == membersRequestId) {
            adapter.setData(returnData.getFirstData());
            updateCount();
        }
    }

    @Override
    public void onRemove(View view, int position, Member item) {
        // The count is read again from the adapter size: 4 members with a total of 11 become
        // "3/11" after one removal.
        adapter.removeItem(position);
        updateCount();
    }

    private void updateCount() {
        countView.setText(adapter.getCount() + "/" + maxMemberNum);
    }
}
