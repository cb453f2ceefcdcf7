/*
 * Shows message-search results as up to five category rows, one each for messages, contacts,
 * groups, multi-chats and conferences, stored in a map under fixed keys. update replaces the map,
 * setData merges into it and setNoneResult empties it, and each one refreshes by hand. Each row is
 * a SearchMsgHolder that receives a whole category list from getItem, plus the keyword set through
 * setKeyword.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMsgAdapter extends ArrayAdapter<Object> implements SectionIndexer {
    public final static String TAG = "SearchMsgAdapter";

    private Context mContext;
    private SearchFrom searchFrom;
    private Map<String, Object> dataMap;

    /**
     * Read only when getView constructs a new holder, not when it rebinds a recycled row.
     */
    private String keyWord;

    public SearchMsgAdapter(Context context, SearchFrom searchFrom) {
        super(context, 0);
        this.mContext = context;
        this.searchFrom = searchFrom;
        setNotifyOnChange(false);
    }

    public Map<String, Object> getData() {
        return dataMap;
    }

    public void setKeyword(String key) {
        this.keyWord = key;
    }

    public void update(Map<String, Object> map) {
        this.dataMap = (map == null ? new HashMap<String, Object>() : map);
        notifyDataSetChanged();
    }

    public void setData(Map<String, Object> map) {
        if (dataMap == null) dataMap = new HashMap<String, Object>();
        dataMap.putAll(map == null ? new HashMap<String, Object>() : map);
        notifyDataSetChanged();
    }

    public void setNoneResult() {
        if (dataMap != null) {
            dataMap.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (dataMap == null) return 0;
        // The count is the position of the last key present, not the number of keys. A map holding
        // only return_contact gives 2, so row 0 still exists and receives an empty list.
        String[] keys = {"return_msg", "return_contact", "return_group", "return_multichat", "return_conf"};
        for (int i = keys.length - 1; i >= 0; i--) {
            if (dataMap.containsKey(keys[i])) return i + 1;
        }
        return 0;
    }

    @Override
    public List<Object> getItem(int position) {
        // Returns a fresh copy of one category's collection, which is empty for a missing key or a
        // position outside 0 to 4. Each value must be a Collection for the cast to hold, and
        // dataMap must be non-null.
        List<Object> obj = new ArrayList<Object>();
        switch (position) {
            case 0:
                if (dataMap.containsKey("return_msg")) {
                    obj.addAll((Collection<? extends Object>) dataMap.get("return_msg"));
                }
                break;
            case 1:
                if (dataMap.containsKey("return_contact")) {
                    obj.addAll((Collection<? extends Object>) dataMap.get("return_contact"));
                }
                break;
            case 2:
                if (dataMap.containsKey("return_group")) {
                    obj.addAll((Collection<? extends Object>) dataMap.get("return_group"));
                }
                break;
            case 3:
                if (dataMap.containsKey("return_multichat")) {
                    obj.addAll((Collection<? extends Object>) dataMap.get("return_multichat"));
                }
                break;
            case 4:
                if (dataMap.containsKey("return_conf")) {
                    obj.addAll((Collection<? extends Object>) dataMap.get("return_conf"));
                }
                break;
            default:
                break;
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SearchMsgHolder holder;
        if (convertView == null) {
            holder = new SearchMsgHolder(mContext, searchFrom, keyWord);
            convertView = holder.createItemView(mContext);
        } else {
            // Recycled rows are expected to carry a SearchMsgHolder as their tag.
            holder = (SearchMsgHolder) convertView.getTag();
        }
        // Exactly one flag is true for positions 0 to 4, in the same category order that getItem
        // uses.
        holder.showWhatItem(position == 0, position == 1, position == 2, position == 3, position == 4);
        holder.setItemView(mContext, getItem(position));
        holder.setLoadMoreListener();
        return convertView;
    }

    @Override
    public void clear() {
        if (dataMap != null) {
            dataMap.clear();
        }
        // searchFrom is kept but the context is dropped, so any holder built after clear would
        // receive a null context.
        mContext = null;
        super.clear();
    }
}
