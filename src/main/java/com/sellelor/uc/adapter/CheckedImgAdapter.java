/*
 * Backs a bar of chosen items, each row an avatar and a name from one layout. It works on the
 * caller's list itself, not a copy, skips an add of an item already equal to one present, and
 * notifies only when a change is made. getView resets the avatar to the default portrait and then
 * hands the image view, name view and item to the OnItemShowListener to fill. clear releases the
 * list, listener and context; removeAll only empties the list.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckedImgAdapter<T> extends BaseAdapter {
    private static final int DEFAULT_IMAGE = 1;
    private static final String TAG = CheckedImgAdapter.class.getSimpleName();
    /**
     * This initial list is replaced by the constructor's argument.
     */
    private List<T> data = new ArrayList<T>();
    private Context ctx;
    private OnItemShowListener<T> listener;

    public CheckedImgAdapter(Context context, List<T> list, OnItemShowListener<T> listener) {
        ctx = context;
        data = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public int size() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return (position >= 0 && position < data.size()) ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getDataSet() {
        // After clear the list is null, and a new empty list is returned instead.
        return (null == data) ? new ArrayList<T>(0) : data;
    }

    public void add(T t) {
        // Membership uses the item's equals; a duplicate is logged and left out, with no notify.
        if (!data.contains(t)) {
            data.add(t);
            notifyDataSetChanged();
        } else {
            LogUtil.d(TAG, "add->item already exist: %s", t);
        }
    }

    public boolean contains(T t) {
        return data.contains(t);
    }

    public void removeAll() {
        data.clear();
        notifyDataSetChanged();
    }

    public T remove(int pos) {
        T t = null;
        // An out-of-range position returns null and changes nothing.
        if (pos >= 0 && pos < data.size()) {
            t = data.remove(pos);
            if (t != null) {
                notifyDataSetChanged();
            }
        }
        return t;
    }

    public void remove(T t) {
        if (data.remove(t)) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        data.clear();
        // After this only getDataSet still answers (with an empty list); removeAll is the call
        // that empties the list and keeps the adapter usable.
        data = null;
        listener = null;
        ctx = null;
    }

    public void setOnItemShowListener(OnItemShowListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final T item = getItem(pos);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.common_select_bar_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarIV = (ImageView) convertView.findViewById(R.id.choose_item_avatar);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.choose_item_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reset before the listener runs, so a recycled row never keeps the previous item's avatar
        // if the listener sets none.
        viewHolder.avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);

        if (null != listener) {
            // Item is null when pos is outside the list; the listener receives it as is.
            listener.onItemShow(viewHolder.avatarIV, viewHolder.nameTV, item);
        }

        return convertView;
    }

    /**
     * Called from each getView with the row's avatar view, name view and item, after the avatar
     * has been reset to the default portrait.
     */
    public interface OnItemShowListener<X> {

        /**
         * item显示时回调函数
         */
        public void onItemShow(View avatarca, TextView nameTV, X item);
    }

    static class ViewHolder {
        public ImageView avatarIV;
        public TextView nameTV;
    }
}
