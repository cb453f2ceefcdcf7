/*
 * Local search of the phone book through PhoneBookManager, which returns every match in one call.
 * Tapping a contact either returns it to the caller or opens its detail screen, depending on
 * selectMode. Paged search is not supported.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.activity.contact.PhoneBookDetailActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.List;

/**
 * search phone book contacter in local database
 */
public class SearchFromPhoneBook extends SearchFrom
{
    private boolean selectMode;// true: the chosen contact is returned to the caller
   
    public SearchFromPhoneBook()
    {
        super(8, new SearchScope(SearchScopeType.SEARCH_SCOPE_PHONEBOOK));
    }
    
    /**
     * Chains to the no-argument constructor first, so the phone-book scope is set before the mode
     * is stored.
     */
    public SearchFromPhoneBook(boolean selectMode)
    {
        this();
        this.selectMode = selectMode;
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

    @Override
    public void onItemClick(Activity owner, Object item)
    {
        if (item == null)
        {
            return;
        }
        else
        {
            // A non-null item must be a PhoneContacter; any other type fails at this cast.
            PhoneContacter contact = (PhoneContacter)item;
            if(selectMode)
            {
                Intent intent = new Intent();
                intent.putExtra("extra_data", contact);
                owner.setResult(Activity.RESULT_OK, intent);
                owner.finish();
            }
            else{
                Intent intent = new Intent(owner, PhoneBookDetailActivity.class);
                intent.putExtra("extra_phone_details", contact);
                // SINGLE_TOP reuses the detail screen if it is already on top instead of stacking
                // another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                owner.startActivity(intent);
            }
        }
    }

    @Override
    public ReturnMessage search(String text)
    {
        ReturnMessage result = new ReturnMessage();
        // The manager performs the whole match, and its list becomes the body with error code 0.
        List<PhoneContacter> contacters = PhoneBookManager.getInstance().searchContacters(text);
        result.body = contacters;
        result.errorCode = 0;
        return result;
    }

    @Override
    public ReturnMessage searchPage(String text, int limit, int offset)
    {
        // Paged search is not offered for this local source.
        return new ReturnMessage(-1);
    }
}
