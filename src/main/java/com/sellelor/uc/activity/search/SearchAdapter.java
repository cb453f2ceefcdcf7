/*
 * Backs a search result list of mixed item types, kept in its own list rather than ArrayAdapter's
 * storage. update replaces the list, setData appends to it and setNoneResult empties it, and each
 * one refreshes by hand because automatic notification is off. getView maps each item to a type
 * tag by its class and reuses the recycled row's holder when the holder's class matches and reuse
 * is allowed. Otherwise it builds a new holder and row, then binds the item to it. The search
 * source decides whether reuse is allowed and whether contact rows offer adding.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.MeetingConfPart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends ArrayAdapter<Object> implements SectionIndexer {
    private final static String TAG = SearchAdapter.class.getSimpleName();

    private final static int TAG_CONTACTER = 0;
    private final static int TAG_DISCUSSION = 1;
    private final static int TAG_SESSIONINFO = 2;
    private final static int TAG_MEETINGPART = 3;
    private final static int TAG_CONFERENCE = 4;

    private Context mContext;
    private SearchFrom searchFrom;
    private List<Object> dataList;

    public SearchAdapter(Context context, SearchFrom searchFrom) {
        super(context, 0);
        this.mContext = context;
        this.searchFrom = searchFrom;
        setNotifyOnChange(false);
    }

    public List<Object> getData() {
        return dataList;
    }

    public void update(List<Object> list) {
        // Keeps the caller's list by reference, so later changes to that list appear after the
        // next refresh; null becomes an empty list.
        this.dataList = (list == null ? new ArrayList<Object>(0) : list);
        notifyDataSetChanged();
    }

    public void setData(List<Object> list) {
        if (dataList == null) dataList = new ArrayList<Object>();
        // Appends to any existing results; a null argument adds nothing.
        dataList.addAll(list == null ? new ArrayList<Object>(0) : list);
        notifyDataSetChanged();
    }

    public void setNoneResult() {
        if (dataList != null) {
            dataList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (dataList != null ? dataList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return getItemViewType(item);
    }
    
    private int getItemViewType(Object item) {
        // Items of any other class keep -1 and fall to the default branch in getView, which
        // renders an empty View.
        int viewType = -1;
        if (item instanceof Contacter) {
            viewType = TAG_CONTACTER;
        } else if (item instanceof Discussion) {
            viewType = TAG_DISCUSSION;
        } else if (item instanceof SessionInfo) {
            viewType = TAG_SESSIONINFO;
        } else if (item instanceof MeetingConfPart) {
        	viewType = TAG_MEETINGPART;
        } else if(item instanceof Conference){
            viewType = TAG_CONFERENCE;
        }

        return viewType;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including every position while dataList is null, give null
        // instead of throwing.
        return (position >= 0 && position < getCount() ? dataList.get(position) : null);
    }

    @Override
    public int getPosition(Object item) {
        return (dataList != null ? dataList.indexOf(item) : -1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        int type = getItemViewType(item);

        SearchHolder holder = null;
        // A message-screen search is recognised by its source class, and this flag is also passed
        // into each new holder.
        boolean isSearchFromMsg = searchFrom instanceof SearchFromSession;
        if(!isSearchFromMsg || searchFrom.getScope().isSingleScope()) {//不是从消息界面进入，或者搜索范围只有一项时，才重用视图
            if (convertView != null) {
                holder = (SearchHolder) convertView.getTag();
            }
        }
        
        switch (type) {
            case TAG_CONTACTER: {
                // A recycled holder of the matching class is kept and only rebound; any other
                // holder, or none, leads to a freshly inflated row.
                if (holder instanceof ContacterHolder) break;
                boolean allowAdd = false;
                // Contact rows allow adding only when the search comes from the address book or
                // the organization.
                if(searchFrom instanceof SearchFromAddressBook || searchFrom instanceof SearchFromOrganization) {
                    allowAdd = true;
                }
                holder = new ContacterHolder(allowAdd, isSearchFromMsg);
                convertView = holder.createItemView(mContext);
                break;
            }
            case TAG_DISCUSSION: {
                if (holder instanceof DiscussionHolder) break;
                holder = new DiscussionHolder(isSearchFromMsg);
                convertView = holder.createItemView(mContext);
                break;
            }
            case TAG_SESSIONINFO: {
                if (holder instanceof SessionHolder) break;
                holder = new SessionHolder(isSearchFromMsg);
                convertView = holder.createItemView(mContext);
                break;
            }
            case TAG_MEETINGPART:
                // Meeting parts get no holder here, so they render as an empty View, like unknown
                // types.
                holder = null;
                LogUtil.w(TAG, "getView->unknown tag type: %d, %s", type, item);
                break;
            case TAG_CONFERENCE:{
                if(holder instanceof ConferenceHolder) break;
                holder = new ConferenceHolder(isSearchFromMsg);
                convertView = holder.createItemView(mContext);
                break;
            }
            default:
                holder = null;
                LogUtil.w(TAG, "getView->unknown tag type: %d, %s", type, item);
                break;
        }

        if (holder != null) {
            holder.setItemValue(mContext, item);
            holder.setItemListener(item);
        } else {
            // A blank View stands in for rows that have no holder, so getView never returns null.
            convertView = new View(mContext);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections are looked up in the global contacter list, not in this adapter's results.
        // section is compared as a character code with each contacter's upper-cased first pinyin
        // letter: 66 ('B') returns the index of the first contacter whose pinyinName starts with b
        // or B, or -1 if none does. Each pinyinName must be non-empty.
        List<Contacter> contacters = ContacterMgr.getInstance().getContacters();
        int len  = (contacters != null ? contacters.size() : 0);
        for (int i = 0; i < len; i++) {
            String firstLetter = contacters.get(i).pinyinName.substring(0, 1);
            char firstChar = firstLetter.toUpperCase().charAt(0);
            if (firstChar == section) {  //如果和传入的下标一致,则返回i
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public void clear() {
        if (dataList != null) {
            dataList.clear();
        }
        // With the context and search source dropped, the adapter must not render rows after
        // clear.
        searchFrom = null;
        mContext = null;
        super.clear();
    }
}
