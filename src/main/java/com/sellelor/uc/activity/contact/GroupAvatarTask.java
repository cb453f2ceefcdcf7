/*
 * Fills a group chat's avatar views from a comma-separated string of contacter ids, either passed
 * in directly or taken from a discussion loaded by a positive id. doInBackground resolves the
 * first two ids to Contacters, from the cache first and then in one batch fetch for the misses,
 * keeping their order. showAvatars draws either one group image into the third view or member
 * images into the first two. It then hands a loaded discussion to the callback.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;

import java.util.ArrayList;
import java.util.List;

public class GroupAvatarTask extends AsyncTask<Object, Integer, List<Contacter>> {
    private static final String TAG = "GroupAvatarTask";
    private FinishCallback<Discussion> callback;
    private ImageView firstAvatar;
    private ImageView secondAvatar;
    private View avatarContainer;
    private ImageView thirdAvatar;

    private int discussionId;
    private String avatarUrls;

    /**
     * Written in doInBackground and read in showAvatars; it stays null unless a discussion was
     * loaded, and only then is the callback reached.
     */
    private Discussion discussion;

    /**
     * With this constructor discussionId stays 0 and thirdAvatar stays null. No discussion is
     * loaded, a single-id string draws nothing, and the member branch of showAvatars fails its id
     * check.
     */
    public GroupAvatarTask(ImageView firstAvatar, ImageView secondAvatar, String avatarUrls) {
        this.firstAvatar = firstAvatar;
        this.secondAvatar = secondAvatar;
        this.avatarUrls = avatarUrls;
    }

    /**
     * Usage: <BR> 显示群组的头像或名称<BR> <BR>
     *
     * @param firstAvatar
     * @param secondAvatar
     * @param discussionId
     * @param callback     <BR>
     */
    public GroupAvatarTask(ImageView firstAvatar, ImageView secondAvatar, ImageView thirdAvatar, int discussionId, FinishCallback<Discussion> callback) {
        this.firstAvatar = firstAvatar;
        this.secondAvatar = secondAvatar;
        this.discussionId = discussionId;
        this.callback = callback;
        this.thirdAvatar = thirdAvatar;
    }

    /**
     * Usage: <BR> 显示群组的头像或名称<BR> <BR>
     *
     * @param avatarContainer
     * @param firstAvatar
     * @param secondAvatar
     * @param discussionId
     * @param callback     <BR>
     */
    public GroupAvatarTask(View avatarContainer, ImageView firstAvatar, ImageView secondAvatar, ImageView thirdAvatar, int discussionId, FinishCallback<Discussion> callback) {
        this.firstAvatar = firstAvatar;
        this.secondAvatar = secondAvatar;
        this.discussionId = discussionId;
        this.callback = callback;
        this.thirdAvatar = thirdAvatar;
        this.avatarContainer = avatarContainer;
    }

    @Override
    protected List<Contacter> doInBackground(Object... params) {
        LogUtil.debug(TAG, "doInBackground, avatarUrl = %s", avatarUrls);
        // Only a positive id loads a discussion. The id constructors start with avatarUrls null,
        // and the loaded discussion's avatarUrl fills it.
        if (discussionId > 0) {
            ReturnMessage result = DiscussionManager.getInstance().loadDiscussion(discussionId);
            if (result.isSuccess() && result.body != null) {
                discussion = (Discussion) result.body;
                // 设置群聊头像
                avatarUrls = discussion.avatarUrl;

                // An empty name is rebuilt from the member ids, and falls back to the current
                // user's name when that also gives nothing.
                if (TextUtils.isEmpty(discussion.name)) {
                    // 设置群聊名称
                    discussion.name = DiscussionManager.getMemberNames(discussion.avatarUrl);
                    if (TextUtils.isEmpty(discussion.name)) {
                        discussion.name = MyApplication.getInstance().getCurrentUser().name;
                    }
                }
            }
        }

        // 头像为空
        if (TextUtils.isEmpty(avatarUrls)) {
            LogUtil.warn(TAG, "doInBackGround->invalid group avatar: %s", avatarUrls);
            return null;
        }

        String[] parts = avatarUrls.split(",");

        // At most two ids are used: "3,8,15" gives count 2 and ignores 15, while "3" gives count
        // 1.
        int count = 2;
        if (parts.length <= count) {
            count = parts.length;
        }
        SparseArray<Integer> needQuery = new SparseArray<Integer>(count);

        Contacter[] contacters = new Contacter[count];
        int index = 0;
        for (int i = 0; i < count; i++) {
            // Empty parts do not advance index, so later slots stay null: "3,,8" fills only slot 0
            // and leaves slot 1 null.
            if (!TextUtils.isEmpty(parts[i])) {
                // 同步查询头像
                int contacterId = StringUtil2.parseInt(parts[i], 0);
                Contacter contacter = ContacterCache.getInstance().fetchContacter(contacterId);
                if (contacter != null) {
                    contacters[index++] = contacter;
                } else {
                    // needQuery maps each uncached id to its slot; a repeated id keeps only its
                    // last slot, so "5,5" with 5 uncached leaves slot 0 null.
                    needQuery.put(contacterId, index++);
                }
            }
        }

        // 处理未缓存的联系人
        if (needQuery.size() > 0) {
            int[] contacterIds = new int[needQuery.size()];
            for (int i = 0; i < contacterIds.length; i++) {
                contacterIds[i] = needQuery.keyAt(i);
            }
            ReturnMessage result = ContacterCache.getInstance().fetchContacters(contacterIds);
            if (result.isSuccess()) {
                List<Contacter> contacterList = (List<Contacter>) result.body;
                // Returned contacters go back by id into their recorded slots; ids not asked for
                // are ignored, and on a failed fetch the slots stay null.
                for (Contacter c : contacterList) {
                    Integer pos = needQuery.get(c.contacterId);
                    if (pos != null) {
                        contacters[pos.intValue()] = c;
                    }
                }
            }
        }

        return java.util.Arrays.asList(contacters);
    }

    @Override
    protected void onPostExecute(List<Contacter> contacters) {
        showAvatars(contacters);
    }

    protected void showAvatars(List<Contacter> contacters) {
		// Any string without a comma, even an empty one, is one group image, drawn only when a
		// third view exists. The member views and the container are hidden.
		if (avatarUrls != null && avatarUrls.contains(",") == false) { // 只有一个群头像
            if (null != thirdAvatar) {
                thirdAvatar.setVisibility(View.VISIBLE);
                firstAvatar.setVisibility(View.GONE);
                secondAvatar.setVisibility(View.GONE);
                if (null != avatarContainer) {
                    avatarContainer.setVisibility(View.GONE);
                }
                AvatarUtil.setGroupAvatar(thirdAvatar, avatarUrls);
            }
        } else if (contacters != null && contacters.size() > 0) { // 最多只有两个头像
            // A null slot becomes an empty URL so each image keeps its position.
            List<String> offices = new ArrayList<String>(contacters.size());
            for (Contacter c : contacters) {
                if (c != null) {
                    offices.add(c.avatarUrl);
                } else {
                    offices.add("");
                }
            }
            Integer tagId = (Integer) firstAvatar.getTag(R.id.multichat_avatar_tag);
            // Member images are drawn only for a positive id matching the first view's
            // multichat_avatar_tag, so a view tagged for another discussion is left untouched.
            if ((discussionId > 0) && tagId != null && discussionId == tagId.intValue()) {
                if (null != thirdAvatar)
                    thirdAvatar.setVisibility(View.GONE);
                AvatarUtil.setMultiChatAvatarBitmaps(firstAvatar, secondAvatar, offices);
            }
        } else {
            // Reached when avatarUrls is null, or when it holds only commas, since "," splits into
            // zero parts and gives an empty list.
            AvatarUtil.setMultiChatAvatarBitmaps(firstAvatar, secondAvatar, null);
        }

        if (discussion != null && callback != null) {
            callback.onFinish(discussion);
        }
    }
}
