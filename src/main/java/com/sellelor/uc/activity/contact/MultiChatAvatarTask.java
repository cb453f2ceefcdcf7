/*
 * Loads up to two member contacts for a group avatar in the background, then draws their avatar
 * images into two views on the main thread. With the string constructor, the comma-separated id
 * string is parsed directly. With the discussion constructor, the task first fetches the
 * discussion, and for meeting-type groups it derives the id string from the discussion's avatar
 * field. Contacts come first from ContacterMgr's local lookup; any not found there are fetched in
 * one batch request and put back by position. onPostExecute also reports the loaded discussion to
 * the listener, then drops its view and listener references.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * class name：MultiChatAvatarTask. <br/>
 * class description: Get multi chat avatar (at most two members) and update the views once it is loaded.
 * 
 */
public class MultiChatAvatarTask extends AsyncTask<Object, Integer, List<Contacter>> {
    private static final String TAG = MultiChatAvatarTask.class.getSimpleName();
    private ImageView ownerIV = null;
    private ImageView firMemIV = null;
    private OnTaskFinishListener<Discussion> listener = null;
    private String avatarUrl;
    /**
     * Stays 0 when the string constructor is used; both background and post-execute steps branch
     * on whether it is positive.
     */
    private int discussionID;

    /**
     * Set in the background and read in onPostExecute, which clears it after calling the listener.
     */
    private Discussion discussion = null;

    public MultiChatAvatarTask(ImageView ownerIV, ImageView firMemIV, String avatarurl) {
        this.ownerIV = ownerIV;
        this.firMemIV = firMemIV;
        this.avatarUrl = avatarurl;
    }

    public MultiChatAvatarTask(ImageView ownerIV, ImageView firMemIV, int discussionID, OnTaskFinishListener<Discussion> listener) {
        this.ownerIV = ownerIV;
        this.firMemIV = firMemIV;
        this.discussionID = discussionID;
        this.listener = listener;
    }

    @Override
    protected List<Contacter> doInBackground(Object... params) {
        LogUtil.d(TAG, "doInBackground, avatarUrl = %s", avatarUrl);

        List<Contacter> list = null;
        ReturnMessage rm = null;
        // For a discussion that is not meeting-type, avatarUrl stays null, so no avatars load
        // below and only the listener receives the result.
        if (discussionID > 0) {
            rm = DiscussionMgr.getInstance().getDiscussionGroup(discussionID);
            if (rm.isSuccess() && rm.body != null) {
                discussion = (Discussion) rm.body;
                if (discussion.isTypeMeeting()) {
                    avatarUrl = AvatarUtil.getNewLogoFromAvatar(discussion.avatarUrl);
                }

                // 如果讨论组名称（即群昵称）为空，则获取合并名称
                if (TextUtils.isEmpty(discussion.name)) {
                    discussion.name = DiscussionMgr.getNameStrByIds(discussion.avatarUrl);
                }
            }
        }

        if (TextUtils.isEmpty(avatarUrl)) {
            LogUtil.w(TAG, "doInBackGround->invalid group avatar: %s", avatarUrl);
        } else {
            String[] userIDs = avatarUrl.split(",");
            // Only the first two ids are used: "7,9,12" gives length 2, and "7" gives 1.
            int length = userIDs.length > 2 ? 2 : userIDs.length;
            // Maps each id not found locally to the slot in contacters that it should fill once
            // fetched.
            SparseArray<Integer> missingIds = new SparseArray<Integer>(length);
            Object[] contacters = new Object[length];
            int index = 0;
            for (int i = 0; i < length; i++) {
                // An empty segment takes no slot, so later ids move up and a trailing slot stays
                // null. For example, ",9" puts contact 9 in slot 0 and leaves slot 1 null.
                if (TextUtils.isEmpty(userIDs[i])) {
                    continue;
                }
                int userId = StringUtil.parseStringToInt(userIDs[i], 0);
                Contacter contacter = ContacterMgr.getInstance().getContacter(userId);
                if (contacter != null) {
                    contacters[index++] = contacter;
                } else {
                    // If the same missing id appears twice, put replaces its earlier slot, so that
                    // earlier slot stays null.
                    missingIds.put(userId, index++);
                }
            }

            if (missingIds.size() > 0) {
                int[] noExistIDs = StringUtil.getKeysFromSparseArray(missingIds);
                rm = ContacterMgr.getInstance().getContacterList(noExistIDs, false);
                if (rm.isSuccess()) {
                    List<Contacter> tempList = (List<Contacter>) rm.body;
                    for (Contacter contacter : tempList) {
                        // A returned contact that was not requested gets a null position and is
                        // ignored.
                        Integer pos = missingIds.get(contacter.contacterId);
                        if (pos != null) {
                            contacters[pos] = contacter;
                        }
                    }
                }
            }
            // Slots never filled, because of skipped ids or a failed batch request, stay in the
            // list as null entries.
            list = Arrays.asList(contacters);
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<Contacter> contacters) {
        LogUtil.d(TAG, "onPostExecute");

        if (contacters != null && contacters.size() > 0) {
            List<String> avatarList = new ArrayList<String>(contacters.size());

            // A null entry adds an empty string, so avatarList keeps the same size and order as
            // contacters.
            for (Contacter contacter : contacters) {
                if (contacter != null) {
                    avatarList.add(contacter.avatarUrl);
                    // Caches each loaded contact's name and avatar in ContacterMgr.
                    ContacterMgr.getInstance().putNameAndAvatar(contacter.contacterId, contacter.avatarUrl, contacter.name);
                } else {
                    avatarList.add("");
                }
            }

            // The view's tag names the discussion it is meant to show. If the tag now holds a
            // different id, the bitmaps are not set; for example, a task for 12 with tag 15 draws
            // nothing. An untagged view, or the string constructor, always draws.
            Integer discuionIdTag = (Integer) ownerIV.getTag(R.id.group_avatar_tag);
            if (discussionID <= 0 || discuionIdTag == null) {
                AvatarUtil.setMultiChatAvatarBitmaps(ownerIV, firMemIV, avatarList);
            } else if (discussionID == discuionIdTag.intValue()) {
                AvatarUtil.setMultiChatAvatarBitmaps(ownerIV, firMemIV, avatarList);
            }
        }

        if (discussion != null && listener != null) {
            listener.onFinish(discussion);
        }

        // Drops these references so the finished task no longer holds the views, listener or
        // discussion.
        discussion = null;
        ownerIV = null;
        firMemIV = null;
        listener = null;
        super.onPostExecute(null);
    }

    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "onpreExecute");
        super.onPreExecute();
    }

}
