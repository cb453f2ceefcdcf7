package com.sellelor.uc.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.activity.select.SelectedDataStore;

import java.util.List;

/**
 * 已选联系人栏: the chips of the picker's bar, a portrait over a name, filled by the screen's
 * ItemBinder. Given an empty list, the bar shows what the picker has chosen (SelectedDataStore's
 * shown items) and removeAt also takes the item out of the choice; once the screen fills the bar
 * itself (addItem, setItems, ...), as the album does, it shows its own list.
 */
public class SelectBarAdapter<T> extends BaseAdapter {

    public interface ItemBinder<T> {
        void bind(View portraitView, TextView nameText, T item);
    }

    private final Context context;
    private final List<T> items;
    private boolean showsStore;
    private final ItemBinder<T> binder;

    public SelectBarAdapter(Context context, List<T> items, ItemBinder<T> binder) {
        this.context = context;
        this.showsStore = items == null || items.isEmpty();
        this.items = items;
        this.binder = binder;
    }

    @SuppressWarnings("unchecked")
    private List<T> shown() {
        return showsStore ? (List<T>) (List<?>) SelectedDataStore.getInstance().getDisplayItems() : items;
    }

    /** Takes the chip at position off the bar; returns its item, null for a bad position. */
    public T removeAt(int position) {
        List<T> list = shown();
        if (position < 0 || position >= list.size()) {
            return null;
        }
        T item = list.get(position);
        if (showsStore) {
            SelectedDataStore.getInstance().removeSelected(item);
            if (list.contains(item)) {
                list.remove(item);
            }
        } else {
            list.remove(position);
        }
        notifyDataSetChanged();
        return item;
    }

    /** The bar's own items (the screen's choice), in the order they were added. */
    public List<T> getItems() {
        showsStore = false;
        return items;
    }

    public int getItemCount() {
        return getItems().size();
    }

    public boolean containsItem(T item) {
        return getItems().contains(item);
    }

    public void addItem(T item) {
        if (item != null && !getItems().contains(item)) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        getItems().remove(item);
        notifyDataSetChanged();
    }

    public void setItems(List<T> list) {
        getItems().clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        getItems().clear();
        notifyDataSetChanged();
    }

    /** Lets go of the chips when the screen closes. */
    public void release() {
        if (!showsStore) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public T getItem(int position) {
        List<T> list = shown();
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout chip;
        ImageView portrait;
        TextView name;
        if (convertView instanceof LinearLayout) {
            chip = (LinearLayout) convertView;
            portrait = (ImageView) chip.getChildAt(0);
            name = (TextView) chip.getChildAt(1);
        } else {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
            chip = new LinearLayout(context);
            chip.setOrientation(LinearLayout.VERTICAL);
            chip.setGravity(Gravity.CENTER_HORIZONTAL);
            portrait = new ImageView(context);
            chip.addView(portrait, new LinearLayout.LayoutParams(size, size));
            name = new TextView(context);
            name.setSingleLine(true);
            name.setGravity(Gravity.CENTER);
            chip.addView(name, new LinearLayout.LayoutParams(size * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        T item = getItem(position);
        if (binder != null && item != null) {
            binder.bind(portrait, name, item);
        }
        return chip;
    }
}
