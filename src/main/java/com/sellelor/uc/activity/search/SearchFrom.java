/*
 * Base class for search sources. Each subclass fixes a type code and a SearchScope, fetches
 * results through a one-shot search or a paged searchPage, and handles a tapped result in
 * onItemClick. Remote subclasses pass the server response through filterResult, which turns the
 * map of per-category lists into one flat list and keeps only the categories the scope contains.
 * The keyword is shared state: setKeyword or setKeywordAndView store it, and subclasses read it
 * back while filtering. isLocalSearch and isRemoteSearch tell callers which search method gives
 * results; in these subclasses the other method returns null or a message built from a fixed code.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.widget.ListView;

import com.sellelor.uc.base.common.ReturnMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The starting point of the search
 */
public abstract class SearchFrom implements Serializable
{
    /**
     * Set once from the constructor argument that each subclass passes.
     */
    protected int type;
    protected boolean forceSearch = false;
    /**
     * Decides which result categories filterResult keeps, and remote subclasses also send it with
     * the server search request.
     */
    protected SearchScope scope;
    private boolean multiSelect;
    protected String keyword;
    private boolean selectOnly;

    protected SearchFrom(int type, SearchScope scope)
    {
        this.type = type;
        this.scope = scope;
    }

    public SearchScope getScope()
    {
        return scope;
    }

    /**
     * Expects response.body to be a Map from category key to a Collection, and returns the
     * response unchanged when the body is null. A category is appended only if the scope contains
     * it and the map has its key, in the fixed order of the checks below rather than the scope's
     * order. Example: with a scope of message and organization and a map holding return_msg [m1]
     * and return_contact [c1, c2], the body becomes [m1, c1, c2].
     */
    @SuppressWarnings("unchecked")
    protected ReturnMessage filterResult(ReturnMessage response)
    {
        Map<String, Object> dataMap =
                (Map<String, Object>) response.body;
        List<Object> body = new ArrayList<Object>();
        if (dataMap == null)
            return response;
        if (scope.containsMessage() && dataMap.containsKey("return_msg"))
        {
            body.addAll((Collection<?>) dataMap.get("return_msg"));
        }
        if (scope.containsOrganization()
                && dataMap.containsKey("return_contact"))
        {
            body.addAll((Collection<?>) dataMap.get("return_contact"));
        }
        if (scope.containsDiscussion()
                && dataMap.containsKey("return_group"))
        {
            body.addAll((Collection<?>) dataMap.get("return_group"));
        }
        if (scope.containsMultichat()
                && dataMap.containsKey("return_multichat"))
        {
            body.addAll((Collection<?>) dataMap.get("return_multichat"));
        }
        if (scope.containsConference()
                && dataMap.containsKey("return_conf"))
        {
            body.addAll((Collection<?>) dataMap.get("return_conf"));
        }
        if (scope.containsCloudGroup()
                && dataMap.containsKey("return_cloud_group"))
        {
            body.addAll((Collection<?>) dataMap.get("return_cloud_group"));
        }
        if (scope.containsCallRecord()
                && dataMap.containsKey("return_call_record"))
        {
            body.addAll((Collection<?>) dataMap.get("return_call_record"));
        }
        if (scope.containsPhonebook()
                && dataMap.containsKey("return_phonebook"))
        {
            body.addAll((Collection<?>) dataMap.get("return_phonebook"));
        }
        if (scope.containsCountryCode()
                && dataMap.containsKey("return_countrycode"))
        {
            body.addAll((Collection<?>) dataMap.get("return_countrycode"));
        }
        if (scope.containsOrg()
                && dataMap.containsKey("return_org"))
        {
            body.addAll((Collection<?>) dataMap.get("return_org"));
        }
        if (scope.containsHighLevelTagPosition()
                && dataMap.containsKey("msg_search_result_high_level_tag_position"))
        {
            body.addAll((Collection<?>) dataMap.get("msg_search_result_high_level_tag_position"));
        }
        if (scope.containsHighLevelTagRegion()
                && dataMap.containsKey("msg_search_result_high_level_tag_region"))
        {
            body.addAll((Collection<?>) dataMap.get("msg_search_result_high_level_tag_region"));
        }
        if (scope.containsCloudUser()
                && dataMap.containsKey("return_cloud_user"))
        {
            body.addAll((Collection<?>) dataMap.get("return_cloud_user"));
        }
        if (scope.containsTaskUser()
                && dataMap.containsKey("return_task_user"))
        {
            body.addAll((Collection<?>) dataMap.get("return_task_user"));
        }
        if (scope.containsBroadcast()
                && dataMap.containsKey("return_broadcast"))
        {
            body.addAll((Collection<?>) dataMap.get("return_broadcast"));
        }
        if (scope.containsBbs()
                && dataMap.containsKey("return_bbs"))
        {
            body.addAll((Collection<?>) dataMap.get("return_bbs"));
        }
        // The flat list replaces the map as the body. The map is cleared only after that, and
        // because addAll already copied the elements into body, clearing the map leaves the result
        // intact.
        response.body = body;
        dataMap.clear();
        return response;
    }

    public abstract ReturnMessage search(String keyword);

    public abstract ReturnMessage searchPage(String keyword, int offset, int limit);

    public abstract void onItemClick(Activity context, Object item);

    public void onListViewAttached(ListView listView)
    {}
    
    /**
     * Stores only the keyword; this method does not read the list view.
     */
    public void setKeywordAndView(ListView listView, String keyword)
    {
        this.keyword = keyword;
    }
    
    public void setKeyword(String keyword)
    {
    	this.keyword = keyword;
    }
    
    public String getKeyword()
    {
        return keyword;
    }
    
    public abstract boolean isLocalSearch();

    public abstract boolean isRemoteSearch();

    public boolean showsHeaders()
    {
        return false;
    }
    
    /**
     * Returns 3 for every scope type. SearchFromCountryCode and SearchFromOrgInTag override this
     * with their own caps.
     */
    public int getResultLimit(SearchScopeType searchScopeType)
    {
        return 3;
    }
    
    public int getDisplayCount() {
        return 12;
    }
    
    public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean isSelectable) {
		this.multiSelect = isSelectable;
	}
	
	public void setSelectOnly(boolean selectOnly) {
		this.selectOnly = selectOnly;
	}
}
