/*
 * Builds a GroupEntity for a discussion group in the background, filling in its name, avatar and
 * participant list, then hands it to a FinishCallback on the main thread. The group is loaded
 * first and its members second. If either load fails, the task returns null, the listener is not
 * called, and only a log line is written. The entity is kept in a field and passed to the
 * listener, while the members ReturnMessage only signals success.
 */
package com.sellelor.uc.activity.call;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.ArrayList;

public class GroupEntityTask extends AsyncTask<Object, Object, ReturnMessage> {

	private static String TAG = "GroupEntityTask";
	
    private long groupId;
    private GroupEntity groupEntity;
    private FinishCallback listener;
    
    public GroupEntityTask(long groupId, FinishCallback listener) {
        this.groupId = groupId;
        this.listener = listener;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        return buildGroupEntity(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleResult(result);
    }

    protected ReturnMessage buildGroupEntity(Object... params) {
		groupEntity = new GroupEntity();
		// The id is narrowed to int here and for both loads, so values above Integer.MAX_VALUE
		// wrap around.
		groupEntity.setGroupId(Long.toString((int)groupId));
        // handle group avatar & name
		ReturnMessage rm = DiscussionManager.getInstance().loadDiscussion((int)groupId);
		Discussion discussion;
        if (rm.body != null && rm.isSuccess()) {
        	discussion = (Discussion)rm.body;
            // Uses only the cached thumbnail, falling back to the default group bitmap when none
            // is cached.
            Bitmap avatar = MediaUtil.getCachedThumb(discussion.avatarUrl);
            if (avatar == null) {
                avatar = AvatarUtil.getDefaultGroupProjectBitmap();
            }
            groupEntity.setGroupAvatar(avatar);
            groupEntity.setGroupName(discussion.name);
        }else {
        	LogUtil.e(TAG, "getDiscussionGroup return null");
        	return null;
		}

        // handle group members
        rm = DiscussionManager.getInstance().fetchDiscussionMembers((int)groupId);
	        if (rm.body != null && rm.isSuccess()) {
        	ArrayList<Contacter> results = (ArrayList<Contacter>)rm.body;
        	ArrayList<UserEntity> participants = new ArrayList<UserEntity>();
        	// Members are matched to discussion.memberIds by index, so memberIds must have at
        	// least as many entries as the members list.
        	for(int i=0; i<results.size(); i++){
        		Contacter memberUser = results.get(i);
        		// Null members are skipped, so the participant list can be shorter than the
        		// members list.
        		if(memberUser == null){
        			LogUtil.e(TAG, "memberUser is null");
        			continue;
        		}
        		// A member whose memberIds entry equals ownerType becomes the Originator, and all
        		// others become Recipients.
        		if(discussion.memberIds[i] == discussion.ownerType){
        			participants.add(memberUser.toUserEntity(UserType.Originator));
        		}else {
        			participants.add(memberUser.toUserEntity(UserType.Recipient));
        		}
        	}
        	groupEntity.setParticipants(participants);
        } else {
            LogUtil.e(TAG, "getDiscussionContacterList return null, groupid: " + groupId);
        	return null;
        }
        return rm;
    }

    protected void handleResult(ReturnMessage result) {
        super.onPostExecute(result);
        // Success here depends on the members result; the listener then receives the built
        // GroupEntity, not the ReturnMessage.
        if (result != null && result.body != null && result.isSuccess()) {
            if(null != listener){
    			listener.onFinish(groupEntity);
    		}
        } else {
            LogUtil.e(TAG, "GroupEntityTask return failed");
        }
    }



}
