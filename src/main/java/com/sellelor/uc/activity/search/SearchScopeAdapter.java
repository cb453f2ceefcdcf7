/*
 * Adapter with one fixed row per search scope, where each row's holder shows that scope's results.
 * SCOPE_TYPES maps positions 0 to 13 to scope types, and getCount returns its size. Results are
 * kept in resultMap under each scope's key string. getItem and getScopeResults return a fresh copy
 * of a scope's collection. ArrayAdapter's automatic notify is turned off, so every method that
 * changes results calls notifyDataSetChanged itself. clear drops the context, so getView must not
 * run after it.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.sellelor.uc.base.log.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchScopeAdapter extends ArrayAdapter<Object> implements SectionIndexer {
    /**
     * SparseArray keeps entries sorted by key, so the out-of-order put of key 4 does not matter.
     * getView and getScopeResults look up by key equal to position, which works because the keys
     * are exactly 0 to 13. For example, position 4 gives SEARCH_SCOPE_ORG.
     */
    private static final SparseArray<SearchScopeType> SCOPE_TYPES = new SparseArray<SearchScopeType>(14);

    static {
        SCOPE_TYPES.put(0, SearchScopeType.SEARCH_SCOPE_CALLRECORD);
        SCOPE_TYPES.put(1, SearchScopeType.SEARCH_SCOPE_ORGANIZATION);
        SCOPE_TYPES.put(2, SearchScopeType.SEARCH_SCOPE_DISCUSSION);
        SCOPE_TYPES.put(3, SearchScopeType.SEARCH_SCOPE_MULTICHAT);
        SCOPE_TYPES.put(5, SearchScopeType.SEARCH_SCOPE_CONFERENCE);
        SCOPE_TYPES.put(6, SearchScopeType.SEARCH_SCOPE_CLOUDGROUP);
        SCOPE_TYPES.put(7, SearchScopeType.SEARCH_SCOPE_MESSAGE);
        SCOPE_TYPES.put(8, SearchScopeType.SEARCH_SCOPE_PHONEBOOK);
        SCOPE_TYPES.put(4, SearchScopeType.SEARCH_SCOPE_ORG);
        SCOPE_TYPES.put(9, SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION);
        SCOPE_TYPES.put(10, SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION);
        SCOPE_TYPES.put(11, SearchScopeType.SEARCH_SCOPE_BROADCAST);
        SCOPE_TYPES.put(12, SearchScopeType.SEARCH_SCOPE_BBS);
        SCOPE_TYPES.put(13, SearchScopeType.SEARCH_SCOPE_MESSAGE_TITLE);
    }

    private Context context;
    private SearchFrom searchFrom;
    private String keyword;
    private Map<String, Object> resultMap;

    public SearchScopeAdapter(Context context, SearchFrom searchFrom) {
        super(context, 0);
        this.context = context;
        this.searchFrom = searchFrom;

        // The rows come from SCOPE_TYPES and resultMap, not from ArrayAdapter's own list, so
        // ArrayAdapter's automatic notification is turned off here.
        setNotifyOnChange(false);
        initResultMap();
    }

    private void initResultMap() {
        int capacity = SCOPE_TYPES.size();
        resultMap = new HashMap<String, Object>(capacity);
    }

    @Override
    public Object getItem(int position) {
        return getScopeResults(position);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setResults(Map<String, Object> results) {
        resultMap.clear();
        if (results == null) {
            // A null map clears all results.
            notifyDataSetChanged();
            return;
        }

        for (String key : results.keySet()) {
            Object object = results.get(key);
            // Only Collection values are kept; any other value is dropped. Kept collections are
            // stored by reference.
            if (object instanceof Collection) {
                resultMap.put(key, object);
            }
        }
        notifyDataSetChanged();
    }

    public void appendResults(Map<String, Object> results) {
        // results must not be null. Only List values are merged. A key already present must hold a
        // List, because the stored value is extended in place and that value may be the same
        // object the caller passed to setResults.
        for (String key : results.keySet()) {
            Object object = results.get(key);
            if (object instanceof List) {
                Object object2 = resultMap.get(key);
                if (object2 != null) {
                    ((List) object2).addAll((List<?>) object);
                } else {
                    resultMap.put(key, object);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearResults() {
        if (resultMap != null) {
            resultMap.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return SCOPE_TYPES.size();
    }

    public List<Object> getScopeResults(int position) {
        SearchScopeType scopeType = SCOPE_TYPES.get(position);
        if (scopeType == null) {
            LogUtil.e("SearchMsgAdapter", "getItem->not found scopeType at position: %d", position);
            return new ArrayList<Object>(0);
        }

        // A copy is returned, so changes made by callers never reach the stored collection. A
        // scope with no stored results gives an empty list.
        List<Object> resultItems = new ArrayList<Object>();
        if (resultMap.containsKey(scopeType.getKey())) {
            resultItems.addAll((Collection) resultMap.get(scopeType.getKey()));
        }

        return resultItems;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchFromMsgHolder searchFromMsgHolder;
        if (convertView == null) {
            // A holder is created once per row view and recovered from the tag of a recycled view.
            searchFromMsgHolder = new SearchFromMsgHolder(context, searchFrom);
            convertView = searchFromMsgHolder.createView(context);
        } else {
            searchFromMsgHolder = (SearchFromMsgHolder) convertView.getTag();
        }

        SearchScopeType scopeType = SCOPE_TYPES.get(position);
        if (scopeType != null) {
            searchFromMsgHolder.setScope(scopeType);
            searchFromMsgHolder.setKeyword(keyword);
            // The scope's results are copied again on every getView.
            searchFromMsgHolder.updateResults(context, getScopeResults(position));
            searchFromMsgHolder.setLoadMoreListener();
        } else {
            LogUtil.e("SearchMsgAdapter", "getView->not found scopeType at position: %d", position);
        }

        return convertView;
    }

    @Override
    public void clear() {
        if (resultMap != null) {
            resultMap.clear();
        }

        // The context is dropped before ArrayAdapter's own clear, so later getView calls would
        // build holders with a null context.
        this.context = null;
        super.clear();
    }

    @Override
    public int getPositionForSection(int section) {
        // Section indexing is not used: every position reports section 0, section 0 maps to
        // position 0, and there is no section array.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
