/*
 * Local country-code picker. search queries the device database for the typed text and returns
 * every match, with no per-type cap and without headers. Tapping a code returns it to the calling
 * activity as the result. Paged search is not supported.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.CountryCode;

import java.util.List;

/**
 * search country code in local database
 */
public class SearchFromCountryCode extends SearchFrom
{
    private static final long serialVersionUID = -8315604991530482578L;
    /**
     * The country code chosen before this search began; it is only stored here and read back
     * through getCountryCode.
     */
    private CountryCode countryCode;
    
    public SearchFromCountryCode(CountryCode selectedCountryCode)
    {
        super(9, new SearchScope(SearchScopeType.SEARCH_SCOPE_COUNTRYCODE));
        this.countryCode = selectedCountryCode;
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
    public boolean showsHeaders()
    {
        return false;
    }
 
    @Override
    public void onItemClick(Activity owner, Object item)
    {
        // The chosen code goes back under extra_country_code with RESULT_OK, and the activity
        // finishes. Any other item is only logged.
        if (item instanceof CountryCode) {

            Intent intent = new Intent();
            intent.putExtra("extra_country_code", (CountryCode)item);
            owner.setResult(Activity.RESULT_OK, intent);
            owner.finish();
        } else {
            LogUtil.d("SearchFromPhoneCall",
                    "onItemClick->invalid item type: %s", item);
        }
    }
    
    @Override
    public ReturnMessage search(String text)
    {
        // Queries the local database through the application-wide helper, then wraps the list with
        // code 0 and a null second argument.
        DeviceDBHelper dbHelper = DeviceDBHelper.getInstance(MyApplication.getInstance());
        List<CountryCode> result = dbHelper.searchCountryCode(text, 0, 0);
        return new ReturnMessage(0, null, result);
    }

    @Override
    public ReturnMessage searchPage(String text, int limit, int offset)
    {
        return new ReturnMessage(-1);
    }

    @Override
    protected ReturnMessage filterResult(ReturnMessage response)
    {
        // search does not call this; it only applies when the response body is a category map.
        return scope.isSingleScope() ? super.filterResult(response) : response;
    }

    public CountryCode getCountryCode()
    {
        return countryCode;
    }
    
    @Override
    public int getResultLimit(SearchScopeType searchScopeType)
    {
        // No cap for any scope type, so every matching country code is listed.
        return Integer.MAX_VALUE;
    }
    
    @Override
    public int getDisplayCount() {
        return 15;
    }
    
}
