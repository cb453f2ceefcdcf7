/*
 * Remote search of broadcast and BBS items, fetched page by page from ServerApi. The scope can be
 * narrowed through the second constructor. searchPage records the keyword and then filters the
 * server response, flattening it only for a single-type scope. onItemClick opens a board's message
 * or task list, or shows a post in a web app.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.activity.appcenter.BBSMsgListActivity;
import com.sellelor.uc.activity.appcenter.BBSMyTaskListActivity;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSContent;
import com.sellelor.uc.thrift.APITextDetailType;

/**
 * Search the broadcast and post messages on the server
 */
public class SearchFromBroadcast extends SearchFrom
{
    public SearchFromBroadcast()
    {
        super(82, new SearchScope(SearchScopeType.SEARCH_SCOPE_BROADCAST, SearchScopeType.SEARCH_SCOPE_BBS));
    }
    
    public SearchFromBroadcast(SearchScope scope)
    {
        super(82, scope);
    }

    @Override
    public boolean showsHeaders()
    {
        return true;
    }

    @Override
    public ReturnMessage search(String keyword)
    {
        return null;
    }

    @Override
    public ReturnMessage searchPage(String keyword, int offset, int limit)
    {
    	// The keyword is stored before the request so that getKeyword returns the text this page
    	// was searched with.
    	setKeyword(keyword);
        return filterResult(ServerApi.getInstance().search(keyword, scope,
                offset, limit));
    }

    @Override
    public void onItemClick(Activity context, Object item)
    {
    	if (item instanceof BBSBoardMsg) {
        	BBSBoardMsg msg = (BBSBoardMsg) item;
        	Intent intent = null;
        	
        	// Only the category "task" opens the task list; every other category, null included,
        	// opens the message list.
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
        	// A deleted post always has commenting off, whatever its commentEnabled flag says.
        	boolean canComment = msg.commentEnabled ? true : false;
        	if (msg.isDeleted) {
        		canComment = false;
        	}
        	String url = "";
        	// The post's own link is used when one is present. Example: a link L, bbsId 7,
        	// category news and a deleted post give L?id=7&category=news&comment_enable=0.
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
        // A multi-type scope such as the default broadcast+BBS one keeps the server's keyed map;
        // only a single-type scope is flattened.
        return scope.isSingleScope() ? super.filterResult(response) : response;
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
}
