/*
 * Fills one session row of search results, using the view fields inherited from
 * SessionListAdapter.ViewHolder. createView inflates the layout and assigns those fields. bindData
 * then writes the time and a snippet with the keyword highlighted, and picks avatar areas, image
 * and title by session type. searchMode switches several types from the session's own identity to
 * the sender of the matched last message. When contact, group or conference data is not at hand, a
 * load is started with a SessionLoadListener holding this holder and the session, and the row is
 * left for that listener. setKeyword, setSearchMode and setShowTime should be called before
 * bindData, which reads them.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.adapter.SessionListAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.SmileyUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.activity.conf.ConferenceLoadTask;
import com.sellelor.uc.activity.msgmgr.SessionLoadListener;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.TextContent;

public class SessionSearchHolder extends SessionListAdapter.ViewHolder implements ItemHolder<SessionInfo> {
    public boolean multiSelect;
    private String keyword;
    /**
     * When true, bindData shows the matched message and its sender instead of the session's own
     * summary, title and avatar.
     */
    private boolean searchMode;
    /**
     * Defaults to true. setShowTime(false) stops bindData from writing the time, though the time
     * view can still be made visible.
     */
    private boolean showTime = true;

    public SessionSearchHolder(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.msg_session_search_item, null);
        this.avatar = (ImageView) view.findViewById(R.id.common_portrait_iv);
        this.userStateIcon = (ImageView) view.findViewById(R.id.common_userstate_iv);
        this.newNumText = (TextView) view.findViewById(R.id.session_item_newnum_tv);
        this.contentText = (EmojiTextView) view.findViewById(R.id.session_item_content_tv);
        this.timeText = (TextView) view.findViewById(R.id.session_item_time_tv);
        this.titleText = (TextView) view.findViewById(R.id.session_item_title_tv);

        this.avatarArea = view.findViewById(R.id.common_avatar_area);
        this.groupAvatarArea = view.findViewById(R.id.common_group_avatar);
        this.groupOwnerAvatar=(ImageView)view.findViewById(R.id.group_owner_avatar);
        this.groupFirstMemberAvatar=(ImageView)view.findViewById(R.id.group_first_member_avatar);
        this.confMsgLogoArea = view.findViewById(R.id.conf_msg_logo_area);
        this.confAvatar = (ImageView) view.findViewById(R.id.conf_avatar_iv);
        this.confPhoneAvatar = (ImageView) view.findViewById(R.id.conf_avatar_phone_iv);
        this.confStartDateText = (TextView) view.findViewById(R.id.conf_start_date_tv);
        this.extraAvatar = (ImageView) view.findViewById(R.id.arrow_iv);
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(Context context, SessionInfo session) {
        this.userId = session.getChatSessionId();

        // The time is written only when a last message exists and showTime is set. Otherwise the
        // view keeps whatever text it already held.
        if (session.lastMsg != null && showTime)
            this.timeText.setText(TimeUtil.formatMsgTime(context, session.getSortTime()));

        String text = null;
        // An atCount above 1 means several matches in one session. For atCount 4 the row shows
        // search_msg_muti_result formatted with 4, shows the arrow and hides the time, and skips
        // the snippet and smiley steps.
        if(session.atCount > 1){
            text = String.format(context.getString(R.string.search_msg_muti_result), session.atCount);
            extraAvatar.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        }else{
            extraAvatar.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            // In search mode the snippet is the matched message's display text, or empty when
            // there is no last message. Otherwise it is the session's description with the sender.
            if(searchMode){
                text = session.lastMsg != null ? session.lastMsg.getDisplayText(true) : "";
            }else{
                text = session.getLastMsgDescWithSender();
            }
            
            // Chat text messages have smiley codes turned into smiley text, and toString keeps
            // text a plain String. For meeting messages whose content is TextContent, that text is
            // appended before the same step.
            if (session.lastMsg != null && session.lastMsg.appId == AppId.AppChat.getValue() && session.lastMsg.protocolType == ChatMessageId.TextContent.getValue()){
                text = SmileyUtil.buildSmileyText(context, text, false).toString();
            }else if(session.lastMsg != null && session.lastMsg.appId == AppId.AppMeeting.getValue()){
                Object object = session.lastMsg.getContent();
                if (object instanceof TextContent){
                    text = SmileyUtil.buildSmileyText(context, text + ((TextContent)object).text, false).toString();
                }
            }
        }

        SpannableStringBuilder spannableStringBuilder = null;
        // Only the first case-sensitive match is coloured. Keyword "ab" in "xxabyab" gives start 2
        // and colours characters 2 and 3. No match leaves the builder null, so plain text is
        // shown.
        if(keyword != null && text != null){
            if(text instanceof String){
                int start = ((String)text).indexOf(keyword);
                if(start != -1){
                     spannableStringBuilder = new SpannableStringBuilder(text);
                     spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                                R.color.search_history_color)), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }else if((Object)text instanceof SpannableString){
                int start = text.toString().indexOf(keyword);
                if(start != -1){
                    spannableStringBuilder = new SpannableStringBuilder(text);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                            R.color.search_history_color)), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        
        if(spannableStringBuilder != null)
            this.contentText.setText(spannableStringBuilder);
        else
            this.contentText.setText(text);

        // The avatar is made visible up front because the group branch can hide it. Each branch
        // then sets the avatar areas itself.
        avatar.setVisibility(View.VISIBLE);
        if(session.getSessionType() == Constants.chatNormalType){
            avatarArea.setVisibility(View.VISIBLE);
            this.groupAvatarArea.setVisibility(View.GONE);
            this.confMsgLogoArea.setVisibility(View.GONE);
            avatar.setImageResource(R.drawable.im_contacter_card_default_portrait);

            int contacterId = 0;
            // Outside search mode, or with no last message, the session id is taken as the contact
            // id. In search mode the sender of the matched message is used instead.
            if(session.lastMsg==null || !searchMode) {
                contacterId = (int) session.getChatSessionId();
            }else{
                contacterId = session.lastMsg.from.userID;
            }
            String strNick = ContacterCache.getInstance().getAvatarUrl(contacterId);
            String strName = ContacterCache.getInstance().getCachedName(contacterId);
            if(!TextUtils.isEmpty(strNick)) {
                // The cached avatar URL is stored as the avatar URI and later passed to
                // loadAvatarFromUrl.
                session.avatarUri = strNick;
            }
            // Only when the contact is cached (an avatar URL, empty when it has none, and a name)
            // are the avatar and title set right away. Otherwise SessionLoadListener gets the
            // async result.
            if(strNick != null && !TextUtils.isEmpty(strName)){
                AvatarUtil.loadAvatarFromUrl(this.avatar, null, strNick);
                session.sessionTitle = strName;
                this.titleText.setText(strName);
            }else{
                AvatarUtil.loadContacterAvatarAsync(this.avatar, contacterId, new SessionLoadListener(this, session));
            }
        }else if(session.getSessionType() == Constants.chatDiscussionType){
            // This branch reads session.lastMsg.from, so in search mode the session needs a last
            // message. A cached URL replaces avatarUri; otherwise any avatarUri already on the
            // session is used. Only when none exists does the avatar load async.
            if(searchMode){
                avatarArea.setVisibility(View.VISIBLE);
                this.groupAvatarArea.setVisibility(View.GONE);
                this.confMsgLogoArea.setVisibility(View.GONE);
                avatar.setImageResource(R.drawable.im_contacter_card_default_portrait);
                String strNick = ContacterCache.getInstance().getAvatarUrl(session.lastMsg.from.getUserID());
                if(!TextUtils.isEmpty(strNick)) {
                    session.avatarUri = strNick;
                }
                // The sender name is stored as the session title. It is written to titleText here
                // only in the URL branch; the async branch leaves titleText untouched.
                session.sessionTitle = session.getSenderName();
                if(TextUtils.isEmpty(session.avatarUri)){
                    AvatarUtil.loadContacterAvatarAsync(this.avatar, session.lastMsg.from.getUserID(),
                            new SessionLoadListener(this, session));
                }else{
                    AvatarUtil.loadAvatarFromUrl(this.avatar, null, session.avatarUri);
                    this.titleText.setText(session.sessionTitle);
                
                }
                
            }else{
                avatarArea.setVisibility(View.VISIBLE);
                this.groupAvatarArea.setVisibility(View.GONE);
                this.confMsgLogoArea.setVisibility(View.GONE);
                
                // Outside search mode the session id is the discussion id. With no title the
                // avatar loads async; otherwise avatarUri is drawn as a project-group avatar.
                int type = (int) session.getChatSessionId();
                if(TextUtils.isEmpty(session.sessionTitle)){

                    AvatarUtil.setDiscussionAvatarAsync(this.avatar, type, new SessionLoadListener(this, session));
                }else{
                    AvatarUtil.setGroupProjectAvatar(this.avatar, session.avatarUri);
                    this.titleText.setText(session.sessionTitle);
                }
            }
        }else if(session.getSessionType() == Constants.chatGroupType){
            // Same sender-based display as the discussion branch, with the same need for a last
            // message.
            if(searchMode){
                avatarArea.setVisibility(View.VISIBLE);
                this.groupAvatarArea.setVisibility(View.GONE);
                this.confMsgLogoArea.setVisibility(View.GONE);
                avatar.setImageResource(R.drawable.im_contacter_card_default_portrait);
                String strNick = ContacterCache.getInstance().getAvatarUrl(session.lastMsg.from.getUserID());
                if (!TextUtils.isEmpty(strNick)) {
                    session.avatarUri = strNick;
                }
                session.sessionTitle = session.getSenderName();
                if (TextUtils.isEmpty(session.avatarUri)) {
                    AvatarUtil.loadContacterAvatarAsync(this.avatar, session.lastMsg.from.getUserID(),
                            new SessionLoadListener(this, session));
                } else {
                    AvatarUtil.loadAvatarFromUrl(this.avatar, null, session.avatarUri);
                    this.titleText.setText(session.sessionTitle);

                }
            }else{
                this.confMsgLogoArea.setVisibility(View.GONE);

                int type = (int) session.getChatSessionId();
                // If the title or avatarUri is missing, both avatar areas are shown, the single
                // avatar is hidden and the composite avatar loads async.
                if (TextUtils.isEmpty(session.sessionTitle) || TextUtils.isEmpty(session.avatarUri)) {
                    // 无群主、第一成员、群名称
                    avatarArea.setVisibility(View.VISIBLE);
                    this.groupAvatarArea.setVisibility(View.VISIBLE);
                    avatar.setVisibility(View.GONE);
                    AvatarUtil.setMultiChatAvatarAsyncFour(groupAvatarArea, this.groupOwnerAvatar, this.groupFirstMemberAvatar, avatar, type, new SessionLoadListener(this, session));

                } else {
                    // A comma in avatarUri, as in "a,b", shows only the composite group area. A
                    // single value shows only the single-avatar area. setMultiChatAvatarWithOwner
                    // gets all three image views either way.
                    if(session.avatarUri.contains(",")){
                        avatarArea.setVisibility(View.GONE);
                        this.groupAvatarArea.setVisibility(View.VISIBLE);
                    }else{
                        avatarArea.setVisibility(View.VISIBLE);
                        this.groupAvatarArea.setVisibility(View.GONE);
                    }
                    AvatarUtil.setMultiChatAvatarWithOwner(this.groupOwnerAvatar, this.groupFirstMemberAvatar, avatar, session.avatarUri, type);
                    this.titleText.setText(session.sessionTitle);

                }
            }
        }
        else if(session.getSessionType()==Constants.chatCloudFileType){
            avatarArea.setVisibility(View.VISIBLE);
            this.groupAvatarArea.setVisibility(View.GONE);
            this.confMsgLogoArea.setVisibility(View.GONE);
            // The default portrait is set before any avatar load in either mode starts.
            avatar.setImageResource(R.drawable.im_contacter_card_default_portrait);
            if (searchMode) {
                String strNick = ContacterCache.getInstance().getAvatarUrl(session.lastMsg.from.getUserID());
                if (!TextUtils.isEmpty(strNick)) {
                    session.avatarUri = strNick;
                }
                session.sessionTitle = session.getSenderName();
                if (TextUtils.isEmpty(session.avatarUri)) {
                    AvatarUtil.loadContacterAvatarAsync(this.avatar, session.lastMsg.from.getUserID(),
                            new SessionLoadListener(this, session));
                } else {
                    AvatarUtil.loadAvatarFromUrl(this.avatar, null, session.avatarUri);
                    this.titleText.setText(session.sessionTitle);
                }
            } else {
                avatarArea.setVisibility(View.VISIBLE);
                this.groupAvatarArea.setVisibility(View.GONE);
                this.confMsgLogoArea.setVisibility(View.GONE);
                // Outside search mode the session id is the cloud group id. With no title the
                // avatar loads through the discussion-avatar call; otherwise avatarUri is drawn as
                // a cloud-group avatar.
                int groupId = (int) session.getChatSessionId();
                if (TextUtils.isEmpty(session.sessionTitle)) {
                    // 无群名称
                    LogUtil.info("SessionHolder", "cloud chat groupID: " + groupId);
                    AvatarUtil.setDiscussionAvatarAsync(this.avatar, groupId, new SessionLoadListener(this, session));
                } else {
                    AvatarUtil.setCloudGroupAvatar(this.avatar, session.avatarUri);
                    this.titleText.setText(session.sessionTitle);
                }
            }
        }
        else if(session.getSessionType()== Constants.notifyAppId){
            avatarArea.setVisibility(View.VISIBLE);
            this.groupAvatarArea.setVisibility(View.GONE);
            this.confMsgLogoArea.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            avatar.setImageResource(R.drawable.msg_system);
            titleText.setText(session.getSessionTitle());
        }else if(session.getSessionType()==Constants.organizationAppId){
            avatarArea.setVisibility(View.VISIBLE);
            this.groupAvatarArea.setVisibility(View.GONE);
            this.confMsgLogoArea.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            avatar.setImageResource(R.drawable.msg_organize);
            titleText.setText(session.getSessionTitle());
        }else if(session.getSessionType()== Constants.meetingAppId){
            // In search mode meetings show the sender like the group types above, but no default
            // portrait is set first.
            if(searchMode){
                avatarArea.setVisibility(View.VISIBLE);
                this.groupAvatarArea.setVisibility(View.GONE);
                this.confMsgLogoArea.setVisibility(View.GONE);

                String strNick = ContacterCache.getInstance().getAvatarUrl(session.lastMsg.from.getUserID());
                if (!TextUtils.isEmpty(strNick)) {
                    session.avatarUri = strNick;
                }
                session.sessionTitle = session.getSenderName();
                if (TextUtils.isEmpty(session.avatarUri)) {
                    AvatarUtil.loadContacterAvatarAsync(this.avatar, session.lastMsg.from.getUserID(),
                            new SessionLoadListener(this, session));
                } else {
                    AvatarUtil.loadAvatarFromUrl(this.avatar, null, session.avatarUri);
                    this.titleText.setText(session.sessionTitle);
                }
            }else{
                // Outside search mode only the conference logo area is shown. setConferenceAvatar
                // runs only when avatarUri has content, and it is also given titleText.
                avatarArea.setVisibility(View.GONE);
                this.groupAvatarArea.setVisibility(View.GONE);
                this.confMsgLogoArea.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(session.avatarUri)){
                    AvatarUtil.setConferenceAvatar(session.avatarUri, confAvatar, confPhoneAvatar, confStartDateText, titleText);
                }

                String strTitle = null;
                // With no title, strTitle stays null, so titleText is cleared while loadConfInfo
                // looks up the conference.
                if (TextUtils.isEmpty(session.sessionTitle)){
                    loadConfInfo(session);
                }else{
                    strTitle = session.sessionTitle;
                }
                titleText.setText(strTitle);
            }
        }else if(session.getSessionType() == Constants.meetingAppId){
            avatarArea.setVisibility(View.VISIBLE);
            this.groupAvatarArea.setVisibility(View.GONE);
            this.confMsgLogoArea.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            avatar.setImageResource(R.drawable.msg_conference);
            titleText.setText(session.getSessionTitle());
        }else if(session.getSessionType() == Constants.notifyAppId){
            titleText.setText(session.getSessionTitle());
            avatar.setImageResource(R.drawable.msg_system);
            avatar.setVisibility(View.VISIBLE);
            avatarArea.setVisibility(View.VISIBLE);
            this.groupAvatarArea.setVisibility(View.GONE);
            this.confMsgLogoArea.setVisibility(View.GONE);
        }else if(session.getSessionType()==Constants.SESSION_TYPE_APPLY){
            avatarArea.setVisibility(View.VISIBLE);
            this.groupAvatarArea.setVisibility(View.GONE);
            this.confMsgLogoArea.setVisibility(View.GONE);
            avatar.setImageResource(R.drawable.msg_apply);
            avatar.setVisibility(View.VISIBLE);
            titleText.setText(session.getSessionTitle());
        }else if(session.getSessionType()==Constants.apiAppId){
            avatarArea.setVisibility(View.VISIBLE);
            this.groupAvatarArea.setVisibility(View.GONE);
            this.confMsgLogoArea.setVisibility(View.GONE);
            // The stored title is shown before the app info load starts, which gets the same
            // listener as the other async loads.
            titleText.setText(session.sessionTitle);
            // the app's name and logo fill the row and the session's title, which its screen shows
            AvatarUtil.loadAppInfoAvatarAsync(this.avatar, session.getSessionId(), new SessionLoadListener(this, session));
        }else{
            // Any other session type gets the default portrait and its title. This is the only
            // branch that hides the user-state icon.
            avatarArea.setVisibility(View.VISIBLE);
            this.groupAvatarArea.setVisibility(View.GONE);
            this.confMsgLogoArea.setVisibility(View.GONE);
            avatar.setImageResource(R.drawable.im_contacter_card_default_portrait);
            avatar.setVisibility(View.VISIBLE);
            titleText.setText(session.getSessionTitle());
            userStateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void release(SessionInfo session) {

    }
    
    /**
     * Picks one way to look up the conference for a meeting session. Every route hands a
     * SessionLoadListener for this holder and session to a ConferenceLoadTask run on
     * ThreadPools.COMMON_THREAD_POOL.
     */
    public void loadConfInfo(SessionInfo info){
        String icalendar = MessageHelper.getIcalendar(info.lastMsg);
        SessionLoadListener<Conference> loadListener = new SessionLoadListener<Conference>(this, info);
        // An iCalendar string taken from the last message is the first choice, and the message is
        // passed along with it.
        if(!TextUtils.isEmpty(icalendar)){
            ConferenceLoadTask confLoadTask = new ConferenceLoadTask(icalendar, info.lastMsg, loadListener);
            confLoadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }else{
            // Otherwise the user id from the session's chat jid goes to the id-based lookups.
            int meId = info.getChatJid().userID;
            long confKey = -1;
            // With no last message, the key is built from the session id alone.
            if(info.lastMsg == null){
                // high 32 bits carry the conference id, low bits stay zero
                confKey = (long)info.getSessionId()<<32|0;
            }else{
                // A positive eventId is used directly, with 0L as the second value, and returns
                // before the key path.
                if(info.lastMsg.eventId > 0){
                    ConferenceLoadTask loadTask = new ConferenceLoadTask(info.lastMsg.eventId, 0L, meId, loadListener);
                    loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    return;
                }
                confKey = MessageHelper.getConfId(info.lastMsg);
            }
            // The key is split into its high and low 32 bits. sessionId 7 gives key 7<<32 =
            // 30064771072, so the task gets 7 and 0.
            ConferenceLoadTask confLoadTask = new ConferenceLoadTask((int)(confKey>>32), (int)confKey, meId, loadListener);
            confLoadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    /**
     * Read by the next bindData, so rows already bound keep their mode until they are bound again.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
