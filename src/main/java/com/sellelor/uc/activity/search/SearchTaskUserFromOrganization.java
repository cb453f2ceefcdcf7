/*
 * Searches task users on the server in pages and returns the tapped contacter to the calling
 * activity as its result.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;

public class SearchTaskUserFromOrganization extends SearchFrom {
    public SearchTaskUserFromOrganization() {
        // The first argument, 15, equals the value of SEARCH_SCOPE_TASK_USER.
        super(15, new SearchScope(SearchScopeType.SEARCH_SCOPE_TASK_USER));
    }

    @Override
    public ReturnMessage search(String keyword) {
        // The keyword is ignored; non-paged search always returns ReturnMessage(158).
        return new ReturnMessage(158);
    }

    @Override
    public ReturnMessage searchPage(String keyword, int offset, int count) {
        // Each page from the server passes through the inherited filterResult before it is
        // returned.
        ReturnMessage rMsg = ServerApi.getInstance().search(keyword, scope, offset, count);
        return filterResult(rMsg);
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
        // Only a Contacter item is handled: it is returned as a one-element list under
        // "extra_return_contacter" with RESULT_OK before the activity finishes. Other items are
        // ignored.
        if (item instanceof Contacter) {
            Contacter contact = (Contacter) item;
            List<Contacter> selectedItems = new ArrayList(1);
            selectedItems.add(contact);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_return_contacter", (ArrayList) selectedItems);
            context.setResult(Activity.RESULT_OK, intent);
            context.finish();
        }
    }


}
