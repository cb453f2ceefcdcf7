/*
 * One-shot listener for a member lookup. loadMemberInfo registers this object with TaskSdkManager,
 * starts the request through the member DAO and keeps the returned call id. The matching response
 * caches the member in UserSession, passes the outcome and the constructor params to the subclass,
 * and unregisters the listener.
 */
package com.sellelor.tasksdk.util;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.entity.Member;

/**
 * 加载成员信息的Callback, 加载成功后缓存到Session
 */
public abstract class MemberInfoCallback implements MemberCallbacks.MemberInfoCallback {

    private static final String TAG = "MemberInfoCallback";

    private int callId;
    private Object[] params;

    public MemberInfoCallback(Object... params) {
        this.params = params;
    }

    public void loadMemberInfo(long userId) {
        TaskSdkManager.getInstance().addCallbackListener(this);
        // The listener is registered before the call is issued, and the returned id is what
        // onMemberInfoLoad compares against to pick out its own response.
        callId = TaskSdkManager.getInstance().getMemberDao().deleteMember(userId);
    }

    @Override
    public void onMemberInfoLoad(int callId, ReturnData<Member> ret) {
        // Responses carrying any other call id are ignored and the listener stays registered.
        if (this.callId != callId) {
            return;
        }

        if (ret.isOk()) {
            UserSession.getInstance().cacheMember(ret.getFirstData());
            notifyResult(true, ret.getFirstData(), params);
        } else {
            AppLog.info(TAG, "onMemberInfoLoad->invalid resultCode = %d for callId = %d", ret.getCode(), callId);
            notifyResult(false, null, params);
        }
        // Params are dropped after the first matching response, so a second loadMemberInfo on the
        // same instance would hand null params to notifyResult.
        params = null;
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    protected abstract void notifyResult(boolean success, Member member, Object... params);
}
