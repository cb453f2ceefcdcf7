/*
 * Local search of discussions and multichats through DiscussionManager. Tapping a discussion opens
 * its group chat. Paged search is not supported.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;

/**
 * Search the local discussion
 */
public class SearchFromDiscussion extends SearchFrom
{
    private static final long serialVersionUID = 2675027951993955139L;
    private int selectedPosition = -1;

    public SearchFromDiscussion()
    {
        // This scope is not read by search, which asks DiscussionManager directly.
        super(5, new SearchScope(SearchScopeType.SEARCH_SCOPE_DISCUSSION, SearchScopeType.SEARCH_SCOPE_MULTICHAT));
    }

    @Override
    public ReturnMessage search(String keyword)
    {
        // Delegates the whole query, including the shape of the result, to DiscussionManager.
        return DiscussionManager.getInstance()
                .queryDiscussionsByKeyDefault(keyword);
    }

    @Override
    public ReturnMessage searchPage(String keyword, int offset, int limit)
    {
        return new ReturnMessage(-1);
    }

    @Override
    public void onItemClick(Activity owner, Object item)
    {
        // Items that are not discussions are ignored.
        if (item instanceof Discussion) {
        	Discussion discuss = (Discussion) item;
        	ChatSessionHelper.startGroupChat(owner, discuss, null);
        }
    }

    @Override
    public boolean isLocalSearch()
    {
        return true;
    }

    @Override
    public boolean isRemoteSearch()
    {
        return false;
    }

}
