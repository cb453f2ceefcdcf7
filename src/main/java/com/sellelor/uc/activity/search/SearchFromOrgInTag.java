/*
 * Remote search of orgs that also matches high-level tag values locally against the keyword.
 * filterResult adds the matching position and region values to the server's category map and
 * raises total_count to include them. Tapping any result hands it back to HighLevelActivity and
 * closes this screen.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.activity.select.HighLevelActivity;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.HighLevelTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFromOrgInTag extends SearchFrom
{
    /**
     * Tags whose values are matched locally against the keyword; null skips the local matching.
     */
    private List<HighLevelTag> tags;
    private SelectFromWhere selectFrom;

    public SearchFromOrgInTag(List<HighLevelTag> tags)
    {
        super(5,
                new SearchScope(SearchScopeType.SEARCH_SCOPE_ORG,
                        SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION,
                        SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION));
        this.tags = tags;
    }
    
    public SearchFromOrgInTag(List<HighLevelTag> tags, SearchScope scope)
    {
        super(5, scope);
        this.tags = tags;
    }

    @Override
    public ReturnMessage search(String keyword)
    {
        return null;
    }

    @Override
    public ReturnMessage searchPage(String keyword, int offset, int limit)
    {
        return filterResult(ServerApi.getInstance().search(keyword, scope, offset, limit));
    }

    /**
     * When tags is non-null, the body must be a Map with an Integer total_count. The keyword must
     * already be set, because getKeyword() is passed to String.contains. Example: a tag with code
     * tag_u_g_position, values Engineer and Manager, keyword "Eng" and total_count 10 puts
     * [Engineer] under the position key and makes total_count 11.
     */
    @Override
    @SuppressWarnings("unchecked")
	public ReturnMessage filterResult(ReturnMessage response)
    {
    	if (tags != null) {
            Map<String, Object> dataMap = (Map<String, Object>) response.body;
    		for (HighLevelTag tag : tags) {
    			List<HighLevelTag.Value> values = new ArrayList<HighLevelTag.Value>(5);
    			if(tag.values != null){
    				for (HighLevelTag.Value value : tag.values) {
    					if (value.valueName.contains(getKeyword())) {
    						// Each matching value gets a back-reference to its tag. This changes
    						// the caller's tag objects, not copies.
    						value.parentTag = tag;
    						values.add(value);
    					}
    				}
    				
    				if (!values.isEmpty()) {
    				    // Only the position and region tag codes are added; matches under any
    				    // other code are dropped.
    				    if ("tag_u_g_position".equals(tag.code)) {
    				        dataMap.put("msg_search_result_high_level_tag_position", values);
    				        dataMap.put("total_count", ((Integer) dataMap.get("total_count")).intValue() + values.size());
    				    } else if ("tag_u_g_region".equals(tag.code)) {
                            dataMap.put("msg_search_result_high_level_tag_region", values);
                            dataMap.put("total_count", ((Integer) dataMap.get("total_count")).intValue() + values.size());
    				    }
    				}
    			}
    		}
    		response.body = dataMap;
    	}
        
        // With the default three-type scope, the map stays grouped for header display.
        return scope.isSingleScope() ? super.filterResult(response) : response;
    }

    @Override
    public void onItemClick(Activity context, Object item)
    {
    	// Brings an existing HighLevelActivity forward with the tapped item as extra_data and
    	// finishes the search screen. The item must be Serializable.
    	Intent intent = new Intent(context, HighLevelActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	intent.putExtra("extra_data", (Serializable) item);
    	context.startActivity(intent);
    	context.finish();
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

    @Override
    public boolean showsHeaders()
    {
        return true;
    }
    
    @Override
    public int getResultLimit(SearchScopeType searchScopeType)
    {
        // Shows at most 3 results for the org and the two tag categories, and no cap for any other
        // type.
        int limit;
        switch (searchScopeType)
        {
            case SEARCH_SCOPE_ORG:
            case SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION:
            case SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION:
                limit = 3;
                break;
            default:
                limit = Integer.MAX_VALUE;
        }
        return limit;
    }

    public SearchFromOrgInTag setSelectFrom(SelectFromWhere selectFrom)
    {
        this.selectFrom = selectFrom;
        return this;
    }
    
    public List<HighLevelTag> getTags()
    {
        return tags;
    }
}
