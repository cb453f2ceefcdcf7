/*
 * Builds the rows of a chat message menu from a list of string resource ids. Each id is the row's
 * item id, the source of its label and the value passed to the click listener. The cancel entry
 * (common_cancle_msg) gets its own layout and is kept apart by view type, so recycled rows keep
 * the right layout. A tap forwards the dialog and the id to OnMenuClickListener; the adapter
 * itself does not dismiss the dialog.
 */
package com.sellelor.uc.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.List;

public class ChatMsgMenuAdapter extends BaseAdapter {
    private List<Integer> menuIdList;
    private OnMenuClickListener listener;
    private Context context;
    private Dialog dialog;

    public ChatMsgMenuAdapter(Dialog dialog, List<Integer> menuIdList,
                          OnMenuClickListener listener) {
        this.dialog = dialog;
        this.menuIdList = menuIdList;
        this.listener = listener;
        // Context comes from the dialog and stays null without one; it is used to inflate rows and
        // resolve labels.
        if(dialog != null){
            context = dialog.getContext();
        }
    }

    @Override
    public int getCount() {

        // A null or empty list gives 0 rows.
        return !VerifyUtil.isNullOrEmpty(menuIdList) ? menuIdList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return !VerifyUtil.isNullOrEmpty(menuIdList) ? menuIdList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The string resource id itself is the item id.
        return menuIdList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Type 1 is the cancel row and type 0 is every other row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemId(position) == R.string.common_cancle_msg ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout follows the view type, so a recycled view has a matching layout. Its text
        // and click target are refreshed for the current position.
        if (convertView == null) {
            convertView = createItemView(position);
        }
        final ChatMagMenuHolder holder = (ChatMagMenuHolder) convertView.getTag();
        // The label and click target are rebound on every call, whether the view is new or
        // recycled.
        setItemcontent(holder, position);
        return convertView;
    }

    private void setItemcontent(ChatMagMenuHolder holder, int position) {
        String menuName = context.getString(menuIdList.get(position));
        if (holder.menuItemRadioBtn != null) {
            holder.menuItemRadioBtn.setText(menuName);
            // A fresh listener per bind, so a recycled row reports its current id.
            holder.menuItemRadioBtn.setOnClickListener(new OnMenuClick((int) getItemId(position), listener, dialog));
        }
    }

    private View createItemView(int position) {
        final ChatMagMenuHolder holder = new ChatMagMenuHolder();
        View convertView = null;
        // The cancel id picks the separate cancel layout, matching getItemViewType.
        if(getItemId(position) == R.string.common_cancle_msg){
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_msg_menu_cancle_item, null);
        }else{
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_msg_menu_item, null);
        }

        holder.menuItemRadioBtn = (RadioButton) convertView.findViewById(R.id.menu_item_btn);


        if (holder.menuItemRadioBtn != null) {
            // This listener is replaced by setItemcontent on the first bind.
            holder.menuItemRadioBtn.setOnClickListener(new OnMenuClick((int) getItemId(position), listener, dialog));

        }
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Swaps the list without notifying; rows change only after notifyDataSetChanged.
     */
    public void setMenuIdList(List<Integer> menuIdList) {
        this.menuIdList = menuIdList;
    }

    final class ChatMagMenuHolder {
        RadioButton menuItemRadioBtn;

    }

    /**
     * Carries the menu id and dialog for one row and passes both to the listener on a tap.
     */
    class OnMenuClick implements View.OnClickListener {
        private OnMenuClickListener listener;
        private int which;
        private Dialog dialog;

        public OnMenuClick(int which, OnMenuClickListener listener, Dialog dialog) {
            super();
            this.which = which;
            this.listener = listener;
            this.dialog = dialog;

        }

        @Override
        public void onClick(View v) {
            // With no listener, a tap does nothing.
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        }

    }
}
