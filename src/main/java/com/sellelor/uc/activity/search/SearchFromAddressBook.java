/*
 * Remote address-book search over discussions, multichats, organization contacts, cloud groups,
 * orgs, broadcasts and BBS items, fetched page by page from ServerApi. Results are shown with
 * headers, and the response stays as the server's keyed map unless the scope holds a single type,
 * in which case the base filterResult flattens it. onItemClick sends each result type to its own
 * screen. In select mode it hands contacters and discussions to the SelectFromWhere set through
 * setSelectFrom instead of opening them.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.activity.appcenter.BBSMsgListActivity;
import com.sellelor.uc.activity.appcenter.BBSMyTaskListActivity;
import com.sellelor.uc.activity.contact.OrganizationActivity;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSContent;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.thrift.APITextDetailType;

import java.util.ArrayList;

/**
 * The result is remote
 */
public class SearchFromAddressBook extends SearchFrom
{
    private static final long serialVersionUID = 324853856566913519L;
    /**
     * When true, contacter and discussion taps go to selectFrom instead of opening a card or a
     * chat; department and BBS taps ignore this flag.
     */
    private boolean selectMode;
    private SelectFromWhere selectFrom;

    /**
     * The default scope has seven types, so filterResult leaves the keyed map untouched for this
     * constructor.
     */
    public SearchFromAddressBook()
    {
        super(2,
                new SearchScope(SearchScopeType.SEARCH_SCOPE_DISCUSSION, SearchScopeType.SEARCH_SCOPE_MULTICHAT,
                        SearchScopeType.SEARCH_SCOPE_ORGANIZATION, SearchScopeType.SEARCH_SCOPE_CLOUDGROUP,
                        SearchScopeType.SEARCH_SCOPE_ORG, SearchScopeType.SEARCH_SCOPE_BROADCAST,
                        SearchScopeType.SEARCH_SCOPE_BBS));
    }
    
    public SearchFromAddressBook(SearchScope scope)
    {
        super(2, scope);
    }

    @Override
    public boolean showsHeaders()
    {
        return true;
    }

    /**
     * This source is remote only (isRemoteSearch returns true), so the one-shot search returns
     * null and results come from searchPage.
     */
    @Override
    public ReturnMessage search(String keyword)
    {
        return null;
    }

    @Override
    public ReturnMessage searchPage(String keyword, int offset, int limit)
    {
        return filterResult(ServerApi.getInstance().search(keyword, scope,
                offset, limit));
    }

    @Override
    public void onItemClick(Activity context, Object item)
    {
        if (item instanceof Contacter) {
            Contacter contacter = (Contacter) item;
            if (!selectMode) {
                IntentUtil.openContacterCard(context, contacter.contacterId,
                        contacter.updateTime);
            } else {
                // If no selectFrom has been set, a tap in select mode does nothing.
                if (getSelectFrom() != null) {
                    ArrayList<Contacter> result = new ArrayList<Contacter>();
                    result.add(contacter);
                    getSelectFrom().doneSelect(context, result);
                }
            }
        } else if (item instanceof Discussion) {
        	Discussion discussion = (Discussion) item;
        	if (!selectMode) {
        		ChatSessionHelper.startGroupChat(context, discussion, null);
            } else {
                if (getSelectFrom() != null) {
                	getSelectFrom().onDiscussionSelected(context, discussion);
                }
            }
        } else if (item instanceof Department) {
            // A department opens the organization screen, which receives its id and name as
            // extras.
            Intent intent = new Intent(context, OrganizationActivity.class);
            intent.putExtra("extra_organization_id",
                    ((Department) item).deptId);
            intent.putExtra("extra_organization_name",
                    ((Department) item).deptName);
            context.startActivity(intent);
        } else if (item instanceof BBSBoardMsg) {
        	BBSBoardMsg msg = (BBSBoardMsg) item;
        	Intent intent = null;
        	// A board whose category is "task" opens the task list; any other category, including
        	// null, opens the message list.
        	if("task".equals(msg.category)){
        		intent = new Intent(context, BBSMyTaskListActivity.class);
        	}else{
        		intent = new Intent(context, BBSMsgListActivity.class);
        	}
        	intent.putExtra("extra_bbs_board_id", msg.boardId);
    		intent.putExtra("extra_bbs_board_name", msg.boardName);
    		intent.putExtra("extra_bbs_feed_type", msg.category);
    		context.startActivity(intent);
        } else if (item instanceof BBSContent) {
        	BBSContent msg = (BBSContent) item;
        	// Comments are allowed only when the post enables them and the post is not deleted; a
        	// deleted post always gets comment_enable=0.
        	boolean canComment = msg.commentEnabled ? true : false;
        	if (msg.isDeleted) {
        		canComment = false;
			}
        	String url = "";
        	if(TextUtils.isEmpty(msg.link)){
        		url = "http://" + Constants.getPreferredHost() + "/bbsapp/bbs/show/bbs.html?" + "id=" + msg.bbsId + "&category=" + msg.category + "&comment_enable=" + (canComment ? 1 : 0);
        	}else{
        		url = msg.link + "?id=" + msg.bbsId + "&category=" + msg.category + "&comment_enable=" + (canComment ? 1 : 0);
        	}
			IntentUtil.openWebApp(context, null, (byte)APITextDetailType.URLType.getValue(), url, (byte)1, 0xa00aed, null, msg.category,0);
        }
    }

    @Override
    public ReturnMessage filterResult(ReturnMessage response)
    {
        // The base filter runs only for a single-type scope; a multi-type scope keeps the map so
        // results stay grouped by category.
        return scope.isSingleScope() ? super.filterResult(response) : response;
    }

    public boolean isSelectMode()
    {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode)
    {
        this.selectMode = selectMode;
    }

    @Override
    public boolean isLocalSearch()
    {
        return false;
    }

    @Override
    public boolean isRemoteSearch()
    {
        return true;
    }

    public SelectFromWhere getSelectFrom()
    {
        return selectFrom;
    }

    public void setSelectFrom(SelectFromWhere selectFrom)
    {
        this.selectFrom = selectFrom;
    }
}
