/*
 * Remote search limited to the org scope, fetched page by page from ServerApi and flattened by the
 * inherited filterResult. Tapping a contacter opens its contact card.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;

import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.contact.Contacter;

/**
 * The result is remote
 */
public class SearchFromEcosystem extends SearchFrom
{
    private static final long serialVersionUID = 8639023300711104877L;

    public SearchFromEcosystem()
    {
        super(4, new SearchScope(
                        SearchScopeType.SEARCH_SCOPE_ORG));
    }

    @Override
    public ReturnMessage search(String keyword)
    {
        // Only paged remote search is offered; this returns a message built from a fixed code.
        return new ReturnMessage(158);
    }

    @Override
    public ReturnMessage searchPage(String keyword, int offset, int limit)
    {
        // The inherited filter keeps only the return_org list. Example: a map with return_org [a,
        // b] and return_contact [c] becomes the body [a, b].
        return filterResult(ServerApi.getInstance().search(keyword, scope,
                offset, limit));
    }

    @Override
    public void onItemClick(Activity context, Object item)
    {
        if (item instanceof Contacter) {
            Contacter contacter = (Contacter)item;
            IntentUtil.openContacterCard(context, contacter.contacterId, contacter.updateTime);
        }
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
