/*
 * Shows a file's activity history in a ListView; each row has a drop-down of actions that is
 * opened and closed through ExpandableItemAdapter. When the list given to the constructor is
 * empty, the adapter reports a single row and draws a "no history" placeholder. That flag is
 * computed once, so later changes to the list do not switch between the two modes. Clicks on the
 * look and revert controls go to HistoryActionListener with the position from the view's tag,
 * while the dropdown button toggles the row's AnimationFrameLayout. Every row, placeholder
 * included, is returned through super.getView.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.animation.AnimationFrameLayout;
import com.velvovik.cloud.animation.ExpandableItemAdapter;
import com.velvovik.cloud.data.ActivityData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;

import java.util.ArrayList;

public class HistoryAdapter extends ExpandableItemAdapter implements View.OnClickListener {
    private ArrayList<ActivityData> histories;
    /**
     * Fixed at construction from histories.size(), which also means histories must not be null.
     */
    private boolean empty;
    private LayoutInflater inflater;
    private Context context;
    private HistoryActionListener listener;

    public HistoryAdapter(Context context, ArrayList<ActivityData> histories, HistoryActionListener listener,
                          ListView listView) {
        super(listView);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.histories = histories;
        this.empty = histories.size() == 0;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            int position = (Integer) view.getTag();
            listener.onAction(this, view, position);
        }
    }

    public interface HistoryActionListener {
        void onAction(HistoryAdapter adapter, View view, int position);
    }

    @Override
    public int getCount() {
        // For example, an empty history gives 1 row, the placeholder, and 5 entries give 5 rows.
        return empty ? 1 : histories.size();
    }

    @Override
    public Object getItem(int position) {
        if (empty) {
            return null;
        }

        if (histories != null) {
            return histories.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (empty) {
            // The placeholder is inflated fresh on each call and never reuses convertView.
            convertView = this.inflater.inflate(R.layout.empty_for_history_remark, null);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_f));

            TextView emptyView = (TextView) convertView.findViewById(R.id.empty);
            emptyView.setText(R.string.tip_no_history);
        } else {
            HistoryViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.info_desc, null);
                holder = new HistoryViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.file_history_avatar_iv);
                holder.titleView = (TextView) convertView.findViewById(R.id.file_history_title_tv);
                holder.versionView = (TextView) convertView.findViewById(R.id.file_history_version_tv);
                holder.sizeView = (TextView) convertView.findViewById(R.id.file_history_size_tv);
                holder.datelineView = (TextView) convertView.findViewById(R.id.file_history_dateline_tv);

                holder.dropdownButton = (Button) convertView.findViewById(R.id.file_item_dropdown_btn);
                holder.lookView = convertView.findViewById(R.id.file_item_drop_down_control_look);
                holder.revertView = convertView.findViewById(R.id.file_item_drop_down_control_revert);
                holder.animationLayout = (AnimationFrameLayout) convertView.findViewById(R.id.animation_frame_layout);

                holder.footOffsetView = convertView.findViewById(R.id.file_item_foot_offset_view);

                holder.dividerView = convertView.findViewById(R.id.item_divider);

                // Without a listener, no click handlers are attached and the whole drop control is
                // hidden, so rows cannot be expanded from the button.
                if (listener != null) {
                    holder.animationLayout.setListener(this);
                    holder.lookView.setOnClickListener(this);
                    holder.revertView.setOnClickListener(this);
                    // A final copy so the anonymous listener can reach this row's animation
                    // layout.
                    final HistoryViewHolder clickHolder = holder;
                    holder.dropdownButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (Integer) v.getTag();
                            toggleItem(clickHolder.animationLayout, pos);
                        }
                    });
                } else {
                    convertView.findViewById(R.id.file_item_drop_control).setVisibility(View.GONE);
                }

                convertView.setTag(holder);

            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }

            // All four tags are rewritten on every bind because recycled rows move to new
            // positions.
            holder.dropdownButton.setTag(position);
            holder.lookView.setTag(position);
            holder.revertView.setTag(position);
            holder.animationLayout.setTag(position);

            ActivityData data = histories.get(position);
            if (position == 0) {
                Logger2.debug("history data:" + data.getFileSize());
            }

            // The last row hides its divider and shows the foot offset; other rows do the reverse,
            // which also resets recycled rows.
            if (histories.size() - 1 == position) {
                holder.dividerView.setVisibility(View.INVISIBLE);
                holder.footOffsetView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.footOffsetView.setVisibility(View.GONE);
            }

            int formatResId = R.string.format_act_of_file;
            if (data.getFolderFlag() == 1) {
                formatResId = R.string.format_act_of_folder;
            }
            String text = String.format(context.getString(formatResId), data.getMemberName(), data.getActName());

            // The span offsets line up only if the formatted text starts with the member name
            // followed by one character; with member "Ann" and action "edit" they give 4 and 8.
            int nameStart = data.getMemberName().length() + 1;
            int nameEnd = nameStart + data.getActName().length();

            // The action is green when it equals the localized "add" string and blue otherwise.
            int actColor = data.getActName().equals(context.getString(R.string.add)) ? R.color.color_green : R.color
                    .color_blue;

            SpannableStringBuilder titleSsb = AppInfo2.buildColoredText(text, context.getResources().getColor(actColor), 1, nameStart,
                    nameEnd);

            holder.titleView.setText(titleSsb);


            // Concatenating with an empty string turns the version into text for the format.
            String version = data.getVersion() + "";
            holder.versionView.setText(String.format(context.getString(R.string.history_item_version), version));
            holder.sizeView.setText(AppInfo2.formatSize(context, data.getFileSize()) + ",");

            // The dateline is in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, so large values do not overflow an int.
            holder.datelineView.setText(AppInfo2.formatDate(data.getDateline() * 1000L, "yyyy-MM-dd HH:mm", context));

            AvatarLoader.getInstance().displayAvatar(context, data, holder.avatarView);
        }
        // Both branches hand the bound view to the base class, which returns the view the list
        // shows.
        return super.getView(position, convertView, parent);
    }

    /**
     * Cached in a row's tag; unused in placeholder mode, where rows are inflated without it.
     */
    private static class HistoryViewHolder {

        private TextView titleView;
        private TextView versionView;
        private TextView sizeView;
        private TextView datelineView;
        private ImageView avatarView;

        private Button dropdownButton;
        private View lookView;
        private View revertView;
        private View footOffsetView;

        private View dividerView;

        private AnimationFrameLayout animationLayout;
    }
}
