/*
 * Remote search of organization contacts, fetched page by page from ServerApi and flattened by the
 * inherited filterResult to the return_contact list. Tapping a contacter opens its card. In select
 * mode it is instead returned to the calling activity, which then finishes.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.io.Serializable;

/**
 * The result is remote
 */
public class SearchFromOrganization extends SearchFrom
{
    private static final long serialVersionUID = -2381160492967296327L;
    /**
     * When true, a tapped contacter is returned under extra_contacter rather than opened.
     */
    private boolean selectMode;

    public SearchFromOrganization()
    {
        super(3, new SearchScope(
                SearchScopeType.SEARCH_SCOPE_ORGANIZATION));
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
        // The single-type scope makes the inherited filter keep only return_contact. Example:
        // return_contact [c1] with return_org [o1] gives the body [c1].
        return filterResult(ServerApi.getInstance().search(keyword, scope,
                offset, limit));
    }

    @Override
    public void onItemClick(Activity context, Object item)
    {
        if (item instanceof Contacter)
        {
            if (!selectMode)
            {
                Contacter contacter = (Contacter) item;
                IntentUtil.openContacterCard(context, contacter.contacterId,
                        contacter.updateTime);
            }
            else
            {
                // The contacter must be Serializable to be put in the result intent.
                Intent intent = new Intent();
                intent.putExtra("extra_contacter", (Serializable) item);
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
            }
        }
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
}
