/*
 * ListView adapter for a flat list of mixed search results. getTypeOfItem maps each item's class
 * to a view type from 0 to 11. getView builds or reuses the matching ItemHolder, then calls
 * setKeyword, bindData and release in that order. The constructor derives three flags from the
 * SearchFrom: sessionMode, shareable, and useHolderCache, which decides whether recycled views are
 * reused at all. items can be null until set, and getCount and getItem both handle that case.
 * release clears the items and drops the context and search source, so the adapter cannot bind
 * rows afterwards.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSContent;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.CountryCode;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private List<Object> items;
    private Context context;
    private SearchFrom searchFrom;
    private String keyword;
    boolean sessionMode;
    boolean shareable;
    boolean useHolderCache;
    private boolean selectable = true;

    public SearchResultAdapter(Context context, SearchFrom searchFrom) {
        this.context = context;
        this.searchFrom = searchFrom;
        this.sessionMode = searchFrom instanceof SearchFromSession;
        this.shareable = searchFrom.getScope().isSingleScope();
        // For example, a session search over several scopes gives sessionMode true and shareable
        // false, so useHolderCache is false and every getView builds a new holder and view. Every
        // other combination allows reuse.
        this.useHolderCache = !sessionMode || shareable;
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * A null list is replaced with an empty one. Any other list is stored as given, so appendItems
     * and clearItems later change the caller's list.
     */
    public void setItems(List items) {
        this.items = (items != null) ? items : new ArrayList<Object>(0);
        notifyDataSetChanged();
    }

    public void appendItems(List<Object> items) {
        if (this.items == null) {
            this.items = new ArrayList<Object>();
        }

        // A null list adds nothing, but listeners are still notified.
        this.items.addAll(items == null ? new ArrayList<>(0) : items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover every type returned by getTypeOfItem, which is 0 to 11, twelve in all.
        // Unknown items return -1, which ListView treats as a type that is never recycled.
        return 12;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        int objectType = getTypeOfItem(object);
        return objectType;
    }

    /**
     * The instanceof checks run in order, so the first class that matches decides the type. A null
     * item maps to -1.
     */
    private int getTypeOfItem(Object object) {
        int item;
        if (object instanceof Contacter) {
            item = 0;
        } else if (object instanceof Discussion) {
            item = 1;
        } else if (object instanceof SessionInfo) {
            item = 2;
        } else if (object instanceof Conference) {
            item = 3;
        } else if (object instanceof CallRecord) {
            item = 4;
        } else if (object instanceof PhoneContacter) {
            item = 5;
        } else if (object instanceof CountryCode) {
            item = 6;
        } else if (object instanceof Department) {
            item = 7;
        } else if (object instanceof HighLevelTag.Value) {
            item = 8;
        } else if (object instanceof BBSBoardMsg) {
            item = 9;
        } else if (object instanceof BBSContent) {
            item = 10;
        } else if (object instanceof String) {
            // Plain String items become chat history rows.
            item = 11;
        } else {
            item = -1;
        }

        return item;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null, which then maps to type -1 and an empty View.
        return (position >= 0 && position < getCount()) ? items.get(position) : null;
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
        Object item = getItem(position);
        int objectType = getTypeOfItem(item);

        ItemHolder holder = null;
        // The recycled view's tag is cast to ItemHolder. A view without a tag gives null, which
        // forces a new holder in every case below.
        if (useHolderCache && convertView != null) {
            holder = (ItemHolder) convertView.getTag();
        }

        switch (objectType) {
            case 0: {
                // A holder is reused only when the tag holds the same holder class; otherwise a
                // new holder and view are built.
                if (!(holder instanceof ContacterHolder)) {
                    // This local shadows the field. It comes from SearchFromAtUser for @-user
                    // searches and is true otherwise, and it becomes the ContacterHolder's
                    // showNameAvatar.
                    boolean selectable = true;
                    if (searchFrom instanceof SearchFromAtUser) {
                        selectable = ((SearchFromAtUser) searchFrom).isSelectable();
                    }
                    holder = new ContacterHolder(sessionMode, selectable);
                    convertView = holder.createView(context);
                }
            }
            break;
            case 1: {
                if (!(holder instanceof DiscussionHolder)) {
                    holder = new DiscussionHolder(sessionMode);
                    convertView = holder.createView(context);
                }
            }
            break;
            case 2: {
                // Search mode and show-time are set only when the holder is built, so a reused
                // holder keeps the values it was created with.
                if (!(holder instanceof SessionSearchHolder)) {
                    holder = new SessionSearchHolder(sessionMode);
                    ((SessionSearchHolder) holder).setSearchMode(searchFrom.isMultiSelect());
                    ((SessionSearchHolder) holder).setShowTime(getSelectable());
                    convertView = holder.createView(context);
                }
            }
            break;
            case 3: {
                if (!(holder instanceof ConferenceViewHolder)) {
                    holder = new ConferenceViewHolder(sessionMode);
                    convertView = holder.createView(context);
                }
            }
            break;
            case 4: {
                if (!(holder instanceof CallRecordViewHolder)) {
                    holder = new CallRecordViewHolder();
                    convertView = holder.createView(context);
                }
            }
            break;
            case 5: {
                if (!(holder instanceof PhoneContacterHolder)) {
                    holder = new PhoneContacterHolder();
                    convertView = holder.createView(context);
                }
            }
            break;
            case 6: {
                if (!(holder instanceof CountryCodeHolder)) {
                    holder = new CountryCodeHolder(searchFrom);
                    convertView = holder.createView(context);
                }
            }
            break;
            case 7: {
                // Department, tag and String rows always get a new holder and view, even when
                // convertView could be reused.
                holder = new DepartmentHolder();
                convertView = holder.createView(context);
            }
            break;
            case 8: {
                holder = new HighLevelTagHolder();
                convertView = holder.createView(context);
            }
            break;
            case 9: {
                if (!(holder instanceof BBSBoardMsgViewHolder)) {
                    holder = new BBSBoardMsgViewHolder();
                    convertView = holder.createView(context);
                }
            }
            break;
            case 10: {
                if (!(holder instanceof BBSContentViewHolder)) {
                    holder = new BBSContentViewHolder();
                    convertView = holder.createView(context);
                }
            }
            break;
            case 11: {
                holder = new ChatHistoryViewHolder();
                convertView = holder.createView(context);
            }
            break;
            default:
                LogUtil.d(TAG, "getView->unknown tag type: %d, %s", objectType, item);
                break;
        }

        // An unknown type leaves holder null, so nothing is bound and an empty View is returned.
        if (holder != null) {
            holder.setKeyword(keyword);
            holder.bindData(context, item);
            // release is called right after bindData on every bound row.
            holder.release(item);
        } else {
            convertView = new View(context);
        }

        return convertView;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView check each position through isEnabled, which here keeps
        // BaseAdapter's default.
        return false;
    }

    /**
     * Does not notify listeners. After this call, context is null, so getView would pass null to
     * the holders.
     */
    public void release() {
        if (items != null) {
            items.clear();
        }
        this.searchFrom = null;
        this.context = null;
    }

    private static final String TAG = "SearchResultAdapter";
}
