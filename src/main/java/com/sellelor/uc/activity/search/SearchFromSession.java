/*
 * Runs a remote, paged search over the eight scope types listed in the default constructor, and
 * opens the matching screen when a result is tapped. searchPage records the keyword, asks
 * ServerApi for one page in this scope, and narrows the result only when the scope holds a single
 * type. onItemClick dispatches on the result's runtime type, and a String item opens a new search
 * limited to messages for the same keyword.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.appcenter.BBSMsgListActivity;
import com.sellelor.uc.activity.appcenter.BBSMyTaskListActivity;
import com.sellelor.uc.activity.chat.ChatHistoryActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.contact.OrganizationActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSContent;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APITextDetailType;

public class SearchFromSession extends SearchFrom {
    public SearchFromSession() {
        super(1, new SearchScope(SearchScopeType.SEARCH_SCOPE_DISCUSSION,
                SearchScopeType.SEARCH_SCOPE_MULTICHAT, SearchScopeType.SEARCH_SCOPE_ORGANIZATION,
                SearchScopeType.SEARCH_SCOPE_CLOUDGROUP, SearchScopeType.SEARCH_SCOPE_CONFERENCE,
                SearchScopeType.SEARCH_SCOPE_ORG, SearchScopeType.SEARCH_SCOPE_BROADCAST,
                SearchScopeType.SEARCH_SCOPE_BBS));
    }

    public SearchFromSession(SearchScope scope) {
        super(1, scope);
    }

    /**
     * Non-paged search yields null; results for this source come only from searchPage.
     */
    @Override
    public ReturnMessage search(String keyword) {
        return null;
    }

    @Override
    public ReturnMessage searchPage(String keyword, int offset, int count) {
        // The keyword is stored before the request so that getKeyword in onItemClick later matches
        // what was searched.
        setKeyword(keyword);
        ReturnMessage rMsg = ServerApi.getInstance().search(keyword, this.scope, offset, count);
        return filterResult(rMsg);
    }

    /**
     * With two or more scope types the server result is returned as is; a single-type scope, such
     * as the message-only scope opened from a String item, goes through the inherited filter.
     */
    @Override
    public ReturnMessage filterResult(ReturnMessage rMsg) {
        if (this.scope.isSingleScope()) {
            return super.filterResult(rMsg);
        } else {
            return rMsg;
        }
    }

    @Override
    public boolean isLocalSearch() {
        return false;
    }

    @Override
    public boolean isRemoteSearch() {
        return true;
    }

    @Override
    public boolean showsHeaders() {
        return true;
    }

    @Override
    public void onItemClick(Activity context, Object item) {
        if (item instanceof SessionInfo) {
            SessionInfo session = (SessionInfo) item;
            int atCount = session.atCount;
            // More than one match opens the multi-result list with this search source attached;
            // exactly one match with a last message opens ChatHistoryActivity; zero matches or a
            // missing lastMsg only logs.
            if (atCount > 1) {
                Intent it = new Intent(context, MutiSearchMsgActivity.class);
                it.putExtra("extra_message", session);
                it.putExtra("extra_search_from", this);
                context.startActivity(it);
            } else {
                if (atCount == 1 && session.lastMsg != null) {
                    // The index passed is 1 when lastMsg is not from another session and 0 when it
                    // is.
                    int INDEX_SEARCH_FROM_OVERALL = !session.lastMsg.isOtherSessionMsg() ? 1 : 0;
                    ChatHistoryActivity.startSelf(context, session, INDEX_SEARCH_FROM_OVERALL, getKeyword());
                } else {
                    LogUtil.d("SearchFromSession", "there is no msg");
                }
            }

        } else if (item instanceof Contacter) {
            // Without a current user the tap does nothing. Otherwise a chat-enabled config starts
            // a single chat, and any other config opens the contact card with SINGLE_TOP, so a
            // card already on top is reused.
            UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
            if (userInfo != null) {
                Contacter contacter = (Contacter) item;
                if (userInfo.config.isChatEnabled()) {
                    ChatSessionHelper
                            .startSingleChat(context, contacter.contacterId, contacter.name, 0, contacter.gender, null);
                } else {
                    Intent it = new Intent(context, ContacterCardActivity.class);
                    it.putExtra("extra_contacter_id", contacter.contacterId);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(it);
                }
            }

        } else if (item instanceof Discussion) {
            Discussion discussion = (Discussion) item;
            ChatSessionHelper.startGroupChat(context, discussion, null);

        } else if (item instanceof Conference) {
            Conference conference = (Conference) item;
            IntentUtil.openConferenceMsg(context, conference.eventId, conference.startTime, 0, null, null);

        } else if (item instanceof Department) {
            Intent it = new Intent(context, OrganizationActivity.class);
            Department department = (Department) item;
            it.putExtra("extra_organization_id", department.deptId);
            it.putExtra("extra_organization_name", department.deptName);
            context.startActivity(it);
        } else if (item instanceof BBSBoardMsg) {
            Intent intent;
            BBSBoardMsg board = (BBSBoardMsg) item;
            // Only the "task" category opens the task list; every other category, null included,
            // opens the message list. Both screens get the board id, name and category.
            if ("task".equals(board.category)) {
                intent = new Intent(context, BBSMyTaskListActivity.class);
            } else {
                intent = new Intent(context, BBSMsgListActivity.class);
            }
            intent.putExtra("extra_bbs_board_id", board.boardId);
            intent.putExtra("extra_bbs_board_name", board.boardName);
            intent.putExtra("extra_bbs_feed_type", board.category);
            context.startActivity(intent);
        } else if (item instanceof BBSContent) {
            BBSContent content = (BBSContent) item;
            // Comments are enabled (1) only when commentEnabled is true and the post is not
            // deleted; a deleted post with commentEnabled true still yields 0.
            int commentEnableValue = content.commentEnabled ? 1 : 0;
            if (content.isDeleted) {
                commentEnableValue = 0;
            }
            String link;
            // An empty or null link falls back to the bbs page on the preferred host; otherwise
            // the query is appended to the given link, so id 7, category "task" and comments
            // enabled add "?id=7&category=task&comment_enable=1".
            if (TextUtils.isEmpty(content.link)) {
                link = "http://" + Constants.getPreferredHost() + "/bbsapp/bbs/show/bbs.html?id=" + content.bbsId + "&category="
                        + content.category + "&comment_enable=" + commentEnableValue;
            } else {
                link = content.link + "?id=" + content.bbsId + "&category="
                        + content.category + "&comment_enable=" + commentEnableValue;
            }

            IntentUtil
                    .openWebApp(context, null, (byte) APITextDetailType.URLType.getValue(), link, (byte) 1,
                            10488557, null, content.category, 0);
        } else if (item instanceof String) {
            // A String item opens a fresh SearchActivity whose source is restricted to the message
            // scope and carries over the keyword field.
            Intent it = new Intent(context, SearchActivity.class);
            it.putExtra("extra_search_from",
                    new SearchFromSession(new SearchScope(SearchScopeType.SEARCH_SCOPE_MESSAGE)));
            it.putExtra("extra_keyword", keyword);
            context.startActivity(it);
        }
    }
}
