/*
 * Backs the inbox rule list, rendering each rule as a title with edit and delete buttons and
 * passing button clicks to an OnRuleActionListener. Rules come in through setRules, which swaps
 * the whole array and then notifies once. Each row's buttons get their click handlers once, at
 * inflation, and find their rule through the position stored in the button tag on every bind.
 * setRuleListener must be called before any button can be clicked, since the handlers call the
 * listener without a null check.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.InboxRule;

import java.util.List;

public class InboxRuleAdapter extends ArrayAdapter<InboxRule> {

    private int layoutResId;
    private Context context;

    private OnRuleActionListener listener;

    public InboxRuleAdapter(Context context, int layoutResource) {
        super(context, layoutResource);

        this.context = context;
        this.layoutResId = layoutResource;
        // Turns off per-change notification so that clear and addAll in setRules do not each
        // redraw the list; setRules notifies once afterwards.
        setNotifyOnChange(false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InboxRule rule = getItem(position);

        InboxRuleViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, null, false);
            holder = new InboxRuleViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.ts_setting_inbox_rule_item_title);
            holder.entryButton = (Button) convertView.findViewById(R.id.ts_setting_inbox_rule_item_entry_button);
            holder.entryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rule is looked up at click time, so if setRules ran between bind and
                    // click this yields whatever rule now sits at that position.
                    InboxRule rule = getItem((Integer) v.getTag());
                    if (rule != null) {
                        listener.onEdit(rule);
                    }
                }
            });
            holder.deleteButton = (Button) convertView.findViewById(R.id.ts_setting_inbox_rule_item_delete_button);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InboxRule rule = getItem((Integer) v.getTag());
                    if (rule != null) {
                        listener.onDelete(rule);
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (InboxRuleViewHolder) convertView.getTag();
        }
        // recycled rows keep their listeners, so the buttons carry the current position
        holder.entryButton.setTag(position);
        holder.deleteButton.setTag(position);

        // The title text is set only when both the sender name and the folder name are present.
        // Otherwise the title is cleared.
        if (rule != null
                && rule.fromManager != null
                && rule.fromManager.userName != null
                && rule.targetFolder != null
                && rule.targetFolder.folderName != null) {
            String strSrc = context.getString(R.string.ts_setting_inbox_rule_item,
                    rule.fromManager.userName, rule.targetFolder.folderName);
            holder.titleView.setText(strSrc);
        } else {
            holder.titleView.setText("");
        }

        return convertView;
    }

    public void setRules(List<InboxRule> rules) {
        // A null list leaves the current rules in place; an empty list clears them.
        if (rules == null) {
            return;
        }

        clear();
        addAll(rules);
        notifyDataSetChanged();
    }

    public void setRuleListener(OnRuleActionListener listener) {
        this.listener = listener;
    }

    public static class InboxRuleViewHolder {
        TextView titleView;
        Button entryButton;
        Button deleteButton;
    }

    /**
     * Implemented by the hosting screen; onEdit and onDelete receive the non-null rule behind the
     * tapped row.
     */
    interface OnRuleActionListener {

        void onEdit(InboxRule rule);

        void onDelete(InboxRule rule);
    }
}
