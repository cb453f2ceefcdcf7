/*
 * Backs a list view of chosen items. It holds a generic item list, offers add, remove and clear
 * operations that refresh the view when they change something, and inflates one avatar-plus-name
 * row per item. What each row shows is left to a caller-supplied ItemBinder, which getView calls
 * after resetting the avatar to a default portrait; the adapter itself never reads item fields.
 * After release the adapter holds no list, binder or context, and getItems then returns an empty
 * list.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.ImResources;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Adapter
 */
public class ChooseItemAdapter<T> extends BaseAdapter {
    private final static String TAG = "ChooseItemAdapter";
    private Context context;
    private List<T> items;
    private ItemBinder<T> itemBinder;

    /**
     * 加载item逻辑
     * @param <T>
     */
    public interface ItemBinder<T> {
        /**
         * Called for every row on each getView; itemView is the row's avatar ImageView, and item
         * is null when the position is out of range.
         */
        void bindItem(View itemView, TextView textView1, T item);
    }

    public ChooseItemAdapter(Context context, List<T> items, ItemBinder<T> itemBinder) {
        this.items = new ArrayList<T>();
        this.context = context;
        // The adapter keeps the caller's list object itself, so edits made through the adapter
        // change that list and the reverse.
        this.items = items;
        this.itemBinder = itemBinder;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public T getItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }

    public List<T> getItems() {
        return items == null ? new ArrayList<T>(0) : items;
    }

    public void addItem(T item) {
        // Duplicates are judged by equals, so an equal item already present is only logged and the
        // view is not refreshed.
        if (!items.contains(item)) {
            items.add(item);
            notifyDataSetChanged();
        } else {
            AppLog.debug(TAG, "add->item already exist: %s", item);
        }
    }

    public void setItems(List<T> items) {
        // Replaces the list reference without calling notifyDataSetChanged, so the view shows the
        // new data only at its next refresh.
        this.items = items;
    }

    public boolean containsItem(Object item) {
        return items.contains(item);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public T removeItemAt(int pos) {
        T removed = null;
        // An out-of-range position returns null with no change; removing a stored null element
        // also skips the refresh.
        if (pos >= 0 && pos < items.size()) {
            removed = items.remove(pos);
            if (removed != null) {
                notifyDataSetChanged();
            }
        }
        return removed;
    }

    public void removeItem(T item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void release() {
        items.clear();
        items = null;
        itemBinder = null;
        context = null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ImResources.layout.im_common_select_bar_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(ImResources.id.choose_item_avatar);
            holder.name = (TextView) convertView.findViewById(ImResources.id.choose_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset before binding so a recycled row never keeps the previous item's picture when the
        // binder sets none.
        holder.avatar.setImageResource(ImResources.drawable.im_contacter_card_default_portrait);

        if (itemBinder != null) {
            itemBinder.bindItem(holder.avatar, holder.name, item);
        }

        return convertView;
    }

    static class ViewHolder {
        public ImageView avatar;
        public TextView name;
    }
}
