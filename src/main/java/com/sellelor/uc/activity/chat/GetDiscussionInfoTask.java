/*
 * Loads a discussion group and its members off the UI thread and hands both to a ResultCallback.
 * doInBackground refreshes the discussion for the given id and type, keeps it in a field, and then
 * fetches its members. onPostExecute turns the member list into user entities, marks the owner,
 * and calls back on the UI thread. The task must be executed with two Integer arguments: group id
 * first, then group type.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取讨论组信息异步操作
 */
public class GetDiscussionInfoTask extends AsyncTask<Object, Integer, ReturnMessage> {

    private static String LOG_TAG = "GetDiscussionInfoTask";

    /**
     * The application context, used only to read the toast text and to show the toast, so no
     * Activity is held.
     */
    private Context context = MyApplication.getInstance();
    private int groupId;
    private int groupType;
    private Discussion discussion;

    private ResultCallback<Discussion> callback;

    public GetDiscussionInfoTask(ResultCallback<Discussion> callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Object[] params) {
        return loadDiscussion(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleResult(result);
    }

    protected ReturnMessage loadDiscussion(Object... objects) {
        // Both parameters must be Integers, because the cast unboxes them and any other type or a
        // null value throws.
        groupId = (int) objects[0];
        groupType = (int) objects[1];
        ReturnMessage ret = DiscussionManager.getInstance().refreshDiscussion(groupId, groupType);
        // A failed refresh returns null before the member fetch, and handleResult treats null as a
        // silent failure in which the callback never runs.
        if (ret == null || ret.body == null || !ret.isSuccess()) {
            LogUtil.e(LOG_TAG, "getDiscussionFromServer is null, groupId: " + groupId);
            return null;
        }
        // Kept in a field because handleResult needs the owner to label members; AsyncTask makes
        // this background write visible in onPostExecute.
        discussion = (Discussion) ret.body;

        ret = DiscussionManager.getInstance().fetchDiscussionMembers(groupId);
        return ret;
    }

    protected void handleResult(ReturnMessage result) {
        super.onPostExecute(result);
        // Error codes 170 and 173 show the network-error toast and stop there, without calling the
        // callback.
        if (result != null && (result.errorCode == 170
                || result.errorCode == 173)) {
            DialogHelper.showToastWithContext(context.getString(R.string.common_network_error_msg),
                    context, false);
            return;
        } else if (result == null || result.body == null || !result.isSuccess()) {
            LogUtil.e(LOG_TAG, "onPostExecute->contacter is null");
            return;
        }
        List<Contacter> contacters = (ArrayList<Contacter>) result.body;
        List members = new ArrayList();

        for (int i = 0; i < contacters.size(); i++) {
            Contacter contacter = contacters.get(i);
            if (contacter != null) {
                // The member whose contacterId equals the discussion's ownerType becomes an
                // Originator and every other member a Recipient; null entries are skipped.
                members.add(contacter.contacterId == discussion.ownerType ? contacter
                        .toUserEntity(UserType.Originator) :
                        contacter.toUserEntity(UserType.Recipient));
            }
        }

        if (callback != null && discussion != null) {
            callback.onResult(discussion, members);
        }
    }
}
