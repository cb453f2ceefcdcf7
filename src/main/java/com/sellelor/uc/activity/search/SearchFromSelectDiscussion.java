/*
 * Local-only picker for discussions and multichats, which queries DiscussionManager with the
 * keyword. Clicking a discussion returns it in the result intent and finishes the activity; server
 * paging is disabled.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;

public class SearchFromSelectDiscussion extends SearchFrom
{

	private static final long serialVersionUID = -6895854359896777208L;
    
    private int selectedPosition = -1;
    
    public SearchFromSelectDiscussion()
    {
        super(7, new SearchScope(SearchScopeType.SEARCH_SCOPE_DISCUSSION, SearchScopeType.SEARCH_SCOPE_MULTICHAT));
    }

    @Override
    public void onItemClick(Activity activity, Object entity)
    {
        // Any other entity type is ignored and the activity stays open.
        if(entity instanceof Discussion){
            Discussion discussion = (Discussion)entity;
            Intent resultIntent = new Intent();
            resultIntent.putExtra("extra_return_discussion", discussion);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
    }

    @Override
    public ReturnMessage search(String key)
    {
        return DiscussionManager.getInstance().queryDiscussionsByKeyDefault(key);
    }

    @Override
    public ReturnMessage searchPage(String keyword, int startIndex, int endIndex)
    {
        // Server paging is off (isRemoteSearch is false), so this only returns error code -1.
        return new ReturnMessage(-1);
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
