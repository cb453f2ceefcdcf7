/*
 * Searches messages within one specified target, identified by an id and a type, through
 * ServerApi's paged search, and reduces the server's map of results to the plain list stored under
 * the specified-message key. The constructor enables multi-select, and a tapped SessionInfo opens
 * chat history with a mode derived from the target type.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;

import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.chat.ChatHistoryActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SearchFromSpecifiedMsg extends SearchFrom {
    private int specifiedId;
    private int specifiedType;

    public SearchFromSpecifiedMsg(int specifiedId, int specifiedType) {
        // The first argument, 31, equals the value of SEARCH_SCOPE_SPECIFIED_MESSAGE.
        super(31,
                new SearchScope(SearchScopeType.SEARCH_SCOPE_SPECIFIED_MESSAGE));
        this.specifiedId = specifiedId;
        this.specifiedType = specifiedType;

        setMultiSelect(true);
    }

    @Override
    public ReturnMessage search(String keyword) {
        return null;
    }

    @Override
    public ReturnMessage searchPage(String keyword, int offset, int count) {
        ReturnMessage rMsg = ServerApi.getInstance()
                .searchPaged(keyword, scope, offset, count, specifiedId, specifiedType);
        rMsg = filterP2pGroupMsgs(rMsg);
        return rMsg;
    }

    private ReturnMessage filterP2pGroupMsgs(ReturnMessage rMsg) {
        // The body is read as a map from scope key to result collection. A null body is returned
        // unchanged; otherwise the body is replaced by a list holding the entries under
        // "return_p2p_group_msg", or by an empty list when the key or the scope is absent.
        Map<String, Object> map = (Map) rMsg.body;
        List filterMsgs = new ArrayList();
        if (null == map) {
            return rMsg;
        }

        if (scope.containsSpecifiedMessage()) {
            if (map.containsKey(SearchScopeType.SEARCH_SCOPE_SPECIFIED_MESSAGE.getKey())) {
                filterMsgs.addAll((Collection) map.get(SearchScopeType.SEARCH_SCOPE_SPECIFIED_MESSAGE.getKey()));
            }
        }

        rMsg.body = filterMsgs;

        return rMsg;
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
    public void onItemClick(Activity context, Object item) {
        if (item instanceof SessionInfo) {
            // Types 0 to 3 pass 1 to ChatHistoryActivity, and every other type passes 0.
            if (specifiedType == 0
                    || specifiedType == 1
                    || specifiedType == 2
                    || specifiedType == 3) {
                ChatHistoryActivity.startSelf(context, (SessionInfo) item, 1, getKeyword());
            } else {
                ChatHistoryActivity.startSelf(context, (SessionInfo) item, 0, getKeyword());
            }
        }
    }

}
