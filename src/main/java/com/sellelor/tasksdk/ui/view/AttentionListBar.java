/*
 * Shows a horizontal strip of avatars for the members returned by an attention-member query, with
 * at most four visible. Each instance registers itself with the TaskSdkManager singleton as a
 * query callback when it is built. loadData starts a query through the chat DAO, and the result
 * comes back later in onAttenMemQueryEvent, which fills the private ArrayAdapter and then tells
 * the optional load listener. recycle clears the data and unregisters the callback, and finalize
 * unregisters again.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.widget.HorizontalListView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.AttenMemCallbacks;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.List;

public class AttentionListBar extends RelativeLayout implements AttenMemCallbacks.AttenMemQueryCallback {
    private static final String TAG = "AttentionListBar";

    private com.sellelor.base.widget.HorizontalListView mListView;
    private AttentionAdapter mAdapter;
    /**
     * True once the first non-null result list has been applied; a failed result or null data
     * leaves it as it was, and setDataInited lets callers reset it.
     */
    private boolean isDataInited;
    private OnAttentionDataLoadListener attenLoadListener;
    /**
     * Holds the same list object that was passed to setDataSet, not a copy, so changes made to it
     * from either side are shared; stays null until the first non-null result.
     */
    private List<Member> attenMemberList;

    public interface OnAttentionDataLoadListener {
        void onAttentionDataLoadOver(ReturnData<List<Member>> rs);
    }

    public AttentionListBar(Context context) {
        this(context, null);
    }

    public AttentionListBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttentionListBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation has to come before init, because init looks up the list view inside the
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.ts_atten_member_bar, this, true);
        init();
    }

    private void init(){
        mListView = (com.sellelor.base.widget.HorizontalListView) findViewById(R.id.ts_attention_listview);
        mAdapter = new AttentionAdapter(getContext());
        mListView.setAdapter(mAdapter);

        registerEvent();
    }

    public OnAttentionDataLoadListener getAttenLoadListener() {
        return attenLoadListener;
    }

    public void setAttenLoadListener(OnAttentionDataLoadListener attenLoadListener) {
        this.attenLoadListener = attenLoadListener;
    }

    /**
     * The listener is attached to the inner list view instead of this layout, so taps on the
     * avatar strip are what trigger it.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener){
        mListView.setOnClickListener(clickListener);
    }

    public boolean isDataInited() {
        return isDataInited;
    }

    public void setDataInited(boolean isDataInited) {
        this.isDataInited = isDataInited;
    }

    private void setDataSet(List<Member> dataSet) {
        if (dataSet == null) {
            AppLog.error(TAG, "setDataSet->invalid param of collection null");
            return;
        }

        isDataInited = true;
        // With notify-on-change turned on in the adapter, clear and addAll each refresh the list
        // right away.
        mAdapter.clear();
        mAdapter.addAll(dataSet);
        attenMemberList = dataSet;

        AppLog.info(TAG, "setDataSet, size= %d", dataSet.size());
    }

    public List<Member> getAttenMemberList() {
        return attenMemberList;
    }

    /**
     * Before any list has loaded, this passes null to MemberDisplayUtil.
     */
    public long[] getAttenMemberIds() {
        return MemberDisplayUtil.getUserIds(attenMemberList);
    }

    /**
     * After this the bar gets no more query results, because registerEvent is only called from
     * init. Clearing attenMemberList empties the same list object that the query result delivered.
     */
    public void recycle() {
        if (null != attenMemberList) {
            attenMemberList.clear();
        }

        unregisterEvent();
        mAdapter.clear();

        AppLog.info(TAG, "recycle");
    }

    /**
     * 加载数据
     */
    public void loadData(String flag) {
        // The returned callId is only logged and never matched against incoming results.
        int callId = TaskSdkManager.getInstance().getChatDao().loadAttentionMembers(flag, 1, 4);
        AppLog.info(TAG, "loadData->callId = %d", callId);
    }

    @Override
    public void onAttenMemQueryEvent(int callId, ReturnData<List<Member>> rs) {
        AppLog.info(TAG, "onAttenMemQueryEvent->callId = %d, rs = %s", callId, rs);

        // Any result delivered to this callback replaces the shown members, whichever call
        // produced it. The load listener is called on both success and failure and receives the
        // raw result.
        if (rs.isOk()) {
            List<Member> memberList = rs.getFirstData();
            setDataSet(memberList);
        } else {
            AppLog.error(TAG, "onAttenMemQueryEvent->invalid resultCode = %d", rs.getCode());
        }

        if (null != attenLoadListener) {
            attenLoadListener.onAttentionDataLoadOver(rs);
        } else {
            AppLog.info(TAG, "not found attenLoadListener");
        }
    }

    private void registerEvent() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterEvent() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    protected void finalize() throws Throwable {
        unregisterEvent();
        super.finalize();
    }

    private class AttentionAdapter extends ArrayAdapter<Member>{
        private final String TAG = AttentionAdapter.class.getSimpleName();

        public AttentionAdapter(Context context) {
            super(context, 0);
            this.setNotifyOnChange(true);
        }

        @Override
        public int getCount() {
            // Example: with 6 members loaded this returns 4, so getView is only asked for
            // positions 0 to 3.
            int count = super.getCount();
            // 最多显示4项
            return count > 4 ? 4 : count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView avatarIV;
            View itemView;
            // The avatar ImageView is stored as the row's tag, so rows that are reused skip
            // findViewById.
            if (null == convertView) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.ts_atten_mem_item, null, false);
                avatarIV = (ImageView) itemView.findViewById(R.id.ts_common_avatar_iv);
                itemView.setTag(avatarIV);
            } else {
                itemView = convertView;
                avatarIV = (ImageView) itemView.getTag();
            }

            Member user = getItem(position);
            AvatarLoader.setMemberAvatar(avatarIV, user);

            return itemView;
        }
    }
}
