package com.sellelor.uc.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatDialogListener;

import java.util.List;

/**
 * Rows of the message menu dialog (DialogHelper.showMsgMenuWithWidth). Each action is a string
 * resource id: the row shows its text followed by the matching titleDesc entry, if any, and a
 * click hands the id to the listener as "which". Without actions the rows are the titleDesc
 * entries and "which" is the position. The listener dismisses the dialog itself.
 */
public class ChatMenuAdapter extends BaseAdapter {
    private Dialog dialog;
    private List<Integer> actions;
    private List<String> titleDesc;
    private ChatDialogListener listener;
    private Context context;

    public ChatMenuAdapter(Dialog dialog, List<Integer> actions, List<String> titleDesc, ChatDialogListener listener) {
        this.dialog = dialog;
        this.actions = actions;
        this.titleDesc = titleDesc;
        this.listener = listener;
        if (dialog != null) {
            context = dialog.getContext();
        }
    }

    @Override
    public int getCount() {
        if (actions != null) {
            return actions.size();
        }
        return titleDesc != null ? titleDesc.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return actions != null ? actions.get(position) : titleDesc.get(position);
    }

    @Override
    public long getItemId(int position) {
        return actions != null ? actions.get(position) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_msg_menu_item, null);
        }
        RadioButton button = (RadioButton) convertView.findViewById(R.id.menu_item_btn);
        if (button != null) {
            String text = "";
            if (actions != null) {
                text = context.getString(actions.get(position));
            }
            if (titleDesc != null && position < titleDesc.size() && titleDesc.get(position) != null) {
                text = text + titleDesc.get(position);
            }
            button.setText(text);
            final int which = (int) getItemId(position);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDialogButtonClick(dialog, which);
                    }
                }
            });
        }
        return convertView;
    }
}
