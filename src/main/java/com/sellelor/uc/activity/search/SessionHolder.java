/*
 * Fills one row of the session search results with a time, an in-meeting marker, a content line,
 * and a title and avatar chosen by session type. It extends SessionMsgItem: createItemView binds
 * that class's inherited view fields from the search row layout, and setItemValue fills them, so
 * createItemView must come first. When a session's title or avatar is not cached on SessionInfo,
 * setItemValue starts an asynchronous load and passes it a SessionLoadListener built from this
 * holder and the session. Conference sessions without a title go through startConferenceLoad,
 * which runs a ConferenceInfoTask on the avatar thread pool.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceInfoTask;
import com.sellelor.uc.activity.msgmgr.SessionLoadListener;
import com.sellelor.uc.adapter.SessionMsgAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ExpressionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.InstantConfHelper;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageId;

public class SessionHolder extends SessionMsgAdapter.SessionMsgItem implements SearchHolder<SessionInfo>
{
    private final static String TAG = "SessionHolder";

    /**
     * Set only by the constructor. It is public, so callers can read it from the holder.
     */
    public boolean isSearchFromMsg;

    public SessionHolder(boolean isSearchFromMsg)
    {
        this.isSearchFromMsg = isSearchFromMsg;
    }

    @Override
    public View createItemView(Context context)
    {
        RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.msg_session_search_item, null);
        avatarIV = (ImageView)view.findViewById(R.id.common_portrait_iv);
        userStateIV = (ImageView)view.findViewById(R.id.common_userstate_iv);
        meetingIV = (ImageView)view.findViewById(R.id.session_item_meeting_iv);
        newNumTV = (TextView)view.findViewById(R.id.session_item_newnum_tv);
        contentTV = (EmojiTextView)view.findViewById(R.id.session_item_content_tv);
        timeTV = (TextView)view.findViewById(R.id.session_item_time_tv);
        titleTV = (TextView)view.findViewById(R.id.session_item_title_tv);

        userAvatarArea = view.findViewById(R.id.common_avatar_area);
        groupAvatarArea = view.findViewById(R.id.common_group_avatar);
        groupOwnerIV = (ImageView)view.findViewById(R.id.group_owner_avatar);
        groupFirstMemIV = (ImageView)view.findViewById(R.id.group_first_member_avatar);

        confMsgLogoArea = view.findViewById(R.id.conf_msg_logo_area);
        confAvatarIV = (ImageView)view.findViewById(R.id.conf_avatar_iv);
        confPhoneIV = (ImageView)view.findViewById(R.id.conf_avatar_phone_iv);
        confStartDateTV = (TextView)view.findViewById(R.id.conf_start_date_tv);

        // The holder is stored as the view's tag so a reused row can recover its bound fields.
        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(Context context, SessionInfo sInfo)
    {
        // Storing the id first means the holder always carries the id of the session it is now
        // showing, including while async loads started below are still pending.
        this.chatSessionID = sInfo.getChatSessionId();

        // Read again at the end to log how long binding the row took.
        long startTime = System.currentTimeMillis();
        // The content step below checks lastMsg again before reading lastMsg.appId, so a null
        // lastMsg is allowed.
        if (sInfo.lastMsg != null)
        {
            //显示消息时间
            timeTV.setText(DateUtil.formatMsgTime(context, sInfo.lastUpdateTime));
        }

        // 显示会议图标
        if (InstantConfHelper.isInMeeting(sInfo.getChatSessionId()))
        {
            // The marker depends only on whether the session id is in a meeting; it does not
            // depend on the session type.
            meetingIV.setVisibility(View.VISIBLE);
        }
        else
        {
            meetingIV.setVisibility(View.GONE);
        }
        // Content is chosen in priority order. A meeting-app last message shows its raw content.
        // Otherwise a totalMsgNum above one shows the multi-result string, so totalMsgNum 4
        // formats the count 4 into it. Otherwise the single last message is shown with its sender.
        CharSequence contentDesc = null;
        if (sInfo.lastMsg != null && sInfo.lastMsg.appId == AppId.AppMeeting.getValue())
        {
            //会议消息，直接显示消息内容
            contentDesc = sInfo.lastMsg.msgContent;
        }
        else if (sInfo.totalMsgNum > 1)
        {
            //多条消息合并
            contentDesc = String.format(context.getString(R.string.search_msg_muti_result), sInfo.totalMsgNum);
        }
        else
        {
            //显示消息内容
            String lastMsgDesc = sInfo.getLastMsgDescWithSender();
            // Only chat text messages are turned into expression spans; every other kind of
            // message is shown as plain text.
            if (sInfo.lastMsg != null && sInfo.lastMsg.appId == AppId.AppChat.getValue() && sInfo.lastMsg.protocolId == ChatMessageId.TextContent.getValue())
            {
                //需要替换表情
                contentDesc = ExpressionUtil.stringToExpression(context, lastMsgDesc, false);
            }
            else
            {
                contentDesc = lastMsgDesc;
            }
        }
        contentTV.setText(contentDesc);
        //设置会话标题 和 头像
        if (sInfo.getSessionType() == Constants.chatNormalType)
        {
            //单聊
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);

            avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
            // The session id is narrowed to an int and used as the contact id, so only its low 32
            // bits take part.
            int contactID = (int)sInfo.getChatSessionId();
            String url = ContacterMgr.getInstance().getAvatar(contactID);
            // A non-empty avatar from ContacterMgr overwrites the cached avatarUri; an empty
            // result leaves the cached value in place.
            if (!TextUtils.isEmpty(url))
            {
                sInfo.avatarUri = url;
            }

            // Either a missing title or a missing avatar starts the async load. In that case the
            // default portrait set above stays visible and the title is not set here.
            if (TextUtils.isEmpty(sInfo.sessionTitle) || TextUtils.isEmpty(sInfo.avatarUri))
            {
                AvatarUtil.loadContacterAvatarAsync(avatarIV, contactID, new SessionLoadListener(this, sInfo));
            }
            else
            {
                AvatarUtil.loadAvatarFromUrl(avatarIV, null, sInfo.avatarUri);
                titleTV.setText(sInfo.sessionTitle);
            }
        }
        else if (sInfo.getSessionType() == Constants.chatGroupType)
        {
            //群组
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);

            int groupID = (int)sInfo.getChatSessionId();
            // Unlike the single-chat and cloud-file branches, this one checks only the title; a
            // title with an empty avatarUri still takes the direct path.
            if (TextUtils.isEmpty(sInfo.sessionTitle))
            {
                AvatarUtil.setDiscussionAvatarAsync(avatarIV, groupID, new SessionLoadListener(this, sInfo));
            }
            else
            {
                AvatarUtil.setGroupProjectAvatar(avatarIV, sInfo.avatarUri);
                titleTV.setText(sInfo.sessionTitle);
            }
        }
        else if (sInfo.getSessionType() == Constants.chatCloudFileType)
        {
            // 讨论组
            userAvatarArea.setVisibility(View.GONE);
            groupAvatarArea.setVisibility(View.VISIBLE);
            confMsgLogoArea.setVisibility(View.GONE);

            int groupID = (int)sInfo.getChatSessionId();
            // Both the title and the avatar must be cached to draw the two-avatar layout directly
            // from the stored string.
            if (TextUtils.isEmpty(sInfo.sessionTitle) || TextUtils.isEmpty(sInfo.avatarUri))
            {
                AvatarUtil.setMultiChatAvatarAsync(groupOwnerIV, groupFirstMemIV, null, groupID, new SessionLoadListener(this, sInfo));
            }
            else
            {
                AvatarUtil.setMultiChatAvatarFromString(groupOwnerIV, groupFirstMemIV, sInfo.avatarUri, groupID);
                titleTV.setText(sInfo.sessionTitle);
            }
        }
        else if (sInfo.getSessionType() == Constants.notifyAppId)
        {
            //系统消息
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);
            // Fixed-icon session types set only a built-in drawable and the title from
            // getSessionTitle, with no async load.
            avatarIV.setImageResource(R.drawable.msg_system);
            titleTV.setText(sInfo.getSessionTitle());
        }
        else if (sInfo.getSessionType() == Constants.organizationAppId)
        {
            //组织消息
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);
            avatarIV.setImageResource(R.drawable.msg_organize);
            titleTV.setText(sInfo.getSessionTitle());
        }
        else if (sInfo.getSessionType() == Constants.meetingAppId)
        {
            //会议消息
            userAvatarArea.setVisibility(View.GONE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.VISIBLE);

            // Stays null when a conference load is started, so the title is cleared until that
            // load finishes.
            String sessionTitle = null;
            //设置会议消息头像
            if (!TextUtils.isEmpty(sInfo.avatarUri))
            {
                // The conference avatar is drawn only when a cached avatarUri exists; a conference
                // load is started below only when the title is missing.
                AvatarUtil.setConferenceAvatar(sInfo.avatarUri, confAvatarIV, confPhoneIV, confStartDateTV, titleTV);
            }

            if (TextUtils.isEmpty(sInfo.sessionTitle))
            {
                startConferenceLoad(sInfo);
            }
            else
            {
                sessionTitle = sInfo.sessionTitle;
            }

            // This runs after setConferenceAvatar, which was also given titleTV.
            titleTV.setText(sessionTitle);
        }
        else if (sInfo.getSessionType() == Constants.SESSION_TYPE_CONF_SHARE)
        {
            //会议分享
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);
            avatarIV.setImageResource(R.drawable.msg_conference);
            titleTV.setText(sInfo.getSessionTitle());
        }
        else if (sInfo.getSessionType() == Constants.audioUnfamiliarType)
        {
            // 语音对讲
            titleTV.setText(sInfo.getSessionTitle());
            avatarIV.setImageResource(R.drawable.msg_system);
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);
        }
        else if (sInfo.getSessionType() == Constants.SESSION_TYPE_APPLY)
        {
            //申请加入团队
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);
            avatarIV.setImageResource(R.drawable.msg_apply);
            titleTV.setText(sInfo.getSessionTitle());
        }
        else
        {
            //未知消息类型
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);
            avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
            // Only this fallback hides userStateIV, and it leaves the title unset. The other
            // branches leave userStateIV as it was.
            userStateIV.setVisibility(View.GONE);
        }
        // Logs the elapsed time in milliseconds, measured from startTime.
        LogUtil.v(TAG, "setItemContent->use time %dms", System.currentTimeMillis() - startTime);
    }

    /**
     * Search rows attach no per-row listeners here.
     */
    @Override
    public void setItemListener(SessionInfo obj)
    {

    }

    // 加载会议信息
    public void startConferenceLoad(SessionInfo sInfo)
    {
        // An iCalendar string found in the last message takes priority. Without one, the
        // conference is identified by a 64-bit key that is split into two ints.
        String icalendar = MessageHelper.getIcalendar(sInfo.lastMsg);
        SessionLoadListener<Conference> confLoadListener = new SessionLoadListener<>(this, sInfo);
        if (!TextUtils.isEmpty(icalendar))
        {
            // The task runs on the avatar thread pool and reports to confLoadListener.
            new ConferenceInfoTask(icalendar, sInfo.lastMsg, confLoadListener).executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
        }
        else
        {
            long confKey;
            if (sInfo.lastMsg == null)
            {
                // Casting to long before the shift matters, because shifting an int by 32 leaves
                // it unchanged. For session id 7, confKey is 30064771072, which is 7 in the high
                // half and 0 in the low half.
                confKey = (long) sInfo.getSessionId() << 32;
            }
            else
            {
                confKey = MessageHelper.getConfId(sInfo.lastMsg);
            }

            // The group id comes from the session's chat JID, not from the conference key.
            int groupId = sInfo.getChatJid().userID;
            // The high 32 bits and the low 32 bits of confKey become the two int arguments, so the
            // session-id key above passes the session id and then 0.
            new ConferenceInfoTask((int) (confKey >> 32), (int) confKey, groupId, confLoadListener).executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
        }
    }
}
