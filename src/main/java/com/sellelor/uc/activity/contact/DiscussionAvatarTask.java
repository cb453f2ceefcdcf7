/*
 * Loads one discussion by id on a background thread, then on the UI thread draws its avatar into
 * an ImageView chosen by the discussion's type. The loaded Discussion, or null when loading fails,
 * goes through onPostExecute to showAvatar. showAvatar draws only if the view's group_avatar_tag
 * is unset or equals the requested id, then reports the discussion to the optional callback.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;

public class DiscussionAvatarTask extends AsyncTask<Object, Integer, Discussion> {
    private static final String TAG = "DiscussionAvatarTask";
    private ImageView avatarView;
    private int discussionId;
    private FinishCallback<Discussion> callback;

    /**
     * Usage:<BR>
     * 显示讨论组的头像
     *
     * @param imageView
     * @param discussionId
     * @param callback
     */
    public DiscussionAvatarTask(ImageView imageView, int discussionId, FinishCallback<Discussion> callback) {
        this.avatarView = imageView;
        this.discussionId = discussionId;
        this.callback = callback;
    }

    @Override
    protected Discussion doInBackground(Object... params) {
        LogUtil.info(TAG, "doInBackground, discussionID = %d", discussionId);

        Discussion discussion = null;
        ReturnMessage result = DiscussionManager.getInstance().loadDiscussion(discussionId);
        // A failed load and a success with an empty body both end as null, so showAvatar then
        // neither draws nor calls the callback.
        if ((result.isSuccess()) && (result.body != null)) {
            discussion = (Discussion) result.body;
        } else {
            LogUtil.warn(TAG, "getDiscussionGroup->get discussion failed: errorCode = %d", result.errorCode);
        }
        return discussion;
    }

    @Override
    protected void onPostExecute(Discussion discussion) {
        showAvatar(discussion);
    }

    protected void showAvatar(Discussion discussion) {
        if (null != discussion) {
            Integer tagId = (Integer) avatarView.getTag(R.id.group_avatar_tag);
            // A tag holding another id means the view now shows a different discussion: with tag 7
            // and discussionId 5 the drawing is skipped and only logged.
            if ((tagId == null) || (discussionId == tagId.intValue())) {
                LogUtil.info(TAG, "is_display =" + discussion.type);
                // Types that are neither temp nor project leave the view unchanged.
                if (discussion.isTypeTemp()) {
                    AvatarUtil.setGroupProjectAvatar(avatarView, discussion.avatarUrl);
                } else if (discussion.isTypeProject()) {
                    AvatarUtil.setCloudGroupAvatar(avatarView, discussion.avatarUrl);
                }
            } else {
                LogUtil.info(TAG, "onPostExecute->tag of view not match: tagId = %s, discussionId = %d", tagId, discussionId);
            }

            // The callback runs even when the tag check skipped drawing.
            if (callback != null) {
                callback.onFinish(discussion);
            }
        }
    }

}
