/*
 * Supplies ChatMediaPanel.MediaMenu items to a grid from its own list field, overriding count,
 * item and id lookup instead of using the base adapter's storage. setDataSet swaps in the caller's
 * list. Every notifyDataSetChanged sorts that list in place by ascending id before the views
 * refresh. getView then binds each item's icon and label through a reused ViewHolder.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.library.im.ImResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatMediaPanelAdapter extends ArrayAdapter<ChatMediaPanel.MediaMenu> {
    private Context context;
    private List<ChatMediaPanel.MediaMenu> list;

    public ChatMediaPanelAdapter(Context context) {
        // Passes resource 0 because getView inflates its own item layout.
        super(context, 0);
        this.context = context;
        this.list = new ArrayList<>(0);
    }

    public void setDataSet(List<ChatMediaPanel.MediaMenu> dataList) {
        if (CollectionUtils.isEmpty(dataList)) {
            // Null and empty lists both throw, so callers must check first, as ChatMediaPanel
            // does.
            throw new NullPointerException("invalid dataList null or empty");
        }
        // Keeps the reference rather than a copy, so the sort below reorders the caller's list,
        // and that list must be modifiable.
        this.list = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChatMediaPanel.MediaMenu getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is re-sorted.
        return position;
    }

    // Keeps the menu items ordered by id before every refresh.
    @Override
    public void notifyDataSetChanged() {
        // Sorts in ascending id order, so ids 5, 2, 1 become 1, 2, 5; items with equal ids keep
        // their relative order because Collections.sort is stable.
        Collections.sort(list, new Comparator<ChatMediaPanel.MediaMenu>() {
            public int compare(ChatMediaPanel.MediaMenu lhs, ChatMediaPanel.MediaMenu rhs) {
                if (lhs.id > rhs.id) {
                    return 1;
                } else if (lhs.id < rhs.id) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent; the holder is stored as the view's tag so recycled views
            // skip the findViewById lookups.
            convertView = View.inflate(context, ImResources.layout.im_chat_media_panel_item, null);
            holder = new ViewHolder();
            holder.iv_chat_panel = (ImageView) convertView.findViewById(ImResources.id.chat_panel_item_iv);
            holder.tv_chat_panel = (TextView) convertView.findViewById(ImResources.id.chat_panel_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatMediaPanel.MediaMenu item = list.get(position);
        holder.iv_chat_panel.setImageResource(item.imgId);
        holder.tv_chat_panel.setText(item.txtId);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView iv_chat_panel;
        public TextView tv_chat_panel;
    }
}
