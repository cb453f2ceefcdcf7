/*
 * Remote-only SearchFrom strategy for the cloud-user scope. searchPage fetches one page from
 * ServerApi and passes it through filterResult, while search returns a result with code 158
 * without querying anything. Tapping a contacter returns it as a one-item parcelable list under
 * "extra_return_contacter" with RESULT_OK and closes the activity.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;

public class SearchCloudUserFromOrganization extends SearchFrom
{
    private static final long serialVersionUID = -2381160492967296327L;

    public SearchCloudUserFromOrganization()
    {
        super(14, new SearchScope(SearchScopeType.SEARCH_SCOPE_CLOUD_USER));
    }

    @Override
    public void onItemClick(Activity activity, Object object)
    {
        // Items that are not contacters are ignored, and the activity stays open.
        if (object instanceof Contacter)
        {
            Contacter contact = (Contacter)object;

            List<Contacter> contacters = new ArrayList<Contacter>(1);
            contacters.add(contact);

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_return_contacter", (ArrayList<? extends Parcelable>)contacters);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public ReturnMessage search(String keyword)
    {
        return new ReturnMessage(158);
    }

    @Override
    public ReturnMessage searchPage(String keyword, int pageIndex, int pageSize)
    {
        // pageIndex and pageSize come from the caller; SearchActivity passes its page counter and
        // getDisplayCount().
        return filterResult(ServerApi.getInstance().search(keyword, scope, pageIndex, pageSize));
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
