/*
 * Displays call sound recordings, each row showing its number, duration, time and a player area
 * with play, save, forward and delete buttons plus a seek bar. The adapter keeps its own list
 * instead of ArrayAdapter's internal storage and overrides getCount, getItem, getPosition, remove,
 * addAll and clear, so those calls go through that list. Rows are built in getView with the
 * SoundItemHolder pattern, and a single CallSoundItemListener passed in at construction receives
 * every button click and seek bar change.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.call.CallSoundItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CallSoundRecordAdapter extends ArrayAdapter<CallSoundItem> {

    /**
     * Backing store for all rows; ArrayAdapter's own list stays empty because the super
     * constructor gets no objects.
     */
    private List<CallSoundItem> items = new ArrayList<>();
    private CallSoundItemListener itemListener;

    public CallSoundRecordAdapter(Context context, CallSoundItemListener listener) {
        // Resource id 0 is never used for inflation, since getView inflates its own layout.
        super(context, 0);

        this.itemListener = listener;
    }

    public void removeItem(CallSoundItem deleteItem) {
        // List.remove matches with equals; an item not in the list leaves it unchanged, but
        // observers are still notified.
        items.remove(deleteItem);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CallSoundItem getItem(int position) {
        return getItemAt(position);
    }

    public CallSoundItem getItemAt(int position) {
        // Out-of-range positions, negative ones included, return null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public int getPosition(CallSoundItem item) {
        return indexOfItem(item);
    }

    public int indexOfItem(CallSoundItem item) {
        // A null item reports -1 without searching the list.
        if (item == null) {
            return -1;
        }

        return items.indexOf(item);
    }

    @Override
    public void remove(CallSoundItem item) {
        removeItem(item);
    }

    @Override
    public void addAll(Collection<? extends CallSoundItem> collection) {
        items.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Clears and refills in one step, so observers get a single notification for the new contents.
     */
    public void replaceItems(Collection<? extends CallSoundItem> collection) {
        items.clear();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Empties the list and then drops the reference; observers are not notified.
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SoundItemHolder itemHolder;
        // A recycled row already carries its holder in the view tag, so view lookups and listener
        // binding happen once per inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.call_sound_record_item,
                null, false);
            itemHolder = new SoundItemHolder();
            // 初始化视图
            itemHolder.bottomArea = convertView.findViewById(R.id.call_sound_item_bottom_area);
            itemHolder.titleText = (TextView) convertView.findViewById(R.id.call_sound_item_title_tv);
            itemHolder.contentText = (TextView) convertView.findViewById(R.id.call_sound_item_content_tv);
            itemHolder.timeText = (TextView) convertView.findViewById(R.id.call_sound_item_time_tv);
            itemHolder.playButton = (ImageView) convertView.findViewById(R.id.call_sound_item_play_btn);
            itemHolder.progressBar = (SeekBar) convertView.findViewById(R.id.call_sound_item_progress_bar);
            itemHolder.playTimeText = (TextView) convertView.findViewById(R.id.call_sound_item_play_time_tv);
            itemHolder.saveButton = (ImageView) convertView.findViewById(R.id.call_sound_item_saveynnku_btn);
            itemHolder.forwardButton = (ImageView) convertView.findViewById(R.id.call_sound_item_forward_btn);
            itemHolder.deleteButton = (ImageView) convertView.findViewById(R.id.call_sound_item_del_btn);

            // All rows share the same listener object, bound only when the row is first inflated.
            itemHolder.bindListeners(itemListener);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (SoundItemHolder) convertView.getTag();
        }

        CallSoundItem item = getItemAt(position);
        // record_ms is parsed as a float, defaulting to 0, and scaled by 1000: "12.5" gives 12500
        // as the seek bar maximum, and 12500 / 1000 = 12 is passed to formatDuration.
        int totalRecordTime = (int) (StringUtil2.parseFloat(item.record_ms, 0) * 1000);
        String soundDuration = TimeUtil.formatDuration(totalRecordTime / 1000);
        String durationContent = getContext().getString(R.string.call_sound_record_item_duration_desc, soundDuration);

        // Titles count from 1, so the row at position 0 shows number 1.
        itemHolder.titleText.setText(getContext().getString(R.string.call_sound_record_item_title, position + 1));
        itemHolder.contentText.setText(durationContent);
        itemHolder.timeText.setText(item.insert_time);
        // Each bind resets the play time text to zero and sets the seek bar range from the item's
        // length.
        itemHolder.playTimeText.setText(TimeUtil.formatDuration(0));
        itemHolder.progressBar.setMax(totalRecordTime);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when items are removed.
        return position;
    }

    public class SoundItemHolder {
        // 标题
        public TextView titleText;
        // 标题下方的时长描述
        public TextView contentText;
        // 时间显示
        public TextView timeText;

        // 播放按钮
        public ImageView playButton;
        // 播放时间显示
        public TextView playTimeText;
        /**
         * Seek bar whose maximum is set in getView from the recording length.
         */
        public SeekBar progressBar;

        // 保存按钮
        public ImageView saveButton;
        // 转发按钮
        public ImageView forwardButton;
        // 删除该项
        public ImageView deleteButton;
        // 底部区域
        public View bottomArea;

        /**
         * Needs the holder's views assigned first, as getView does before calling it.
         */
        public void bindListeners(CallSoundItemListener itemListener) {
            forwardButton.setOnClickListener(itemListener);
            deleteButton.setOnClickListener(itemListener);
            saveButton.setOnClickListener(itemListener);
            playButton.setOnClickListener(itemListener);
            progressBar.setOnSeekBarChangeListener(itemListener);
        }

        /**
         * true shows the bottom player area and false hides it; both branches reset the icon, the
         * time text and the progress to zero.
         */
        public void updatePlayState(boolean doPlay) {
            if (doPlay) {
                playButton.setImageResource(R.drawable.record_play_receive);
                playTimeText.setText(TimeUtil.formatDuration(0));
                bottomArea.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            } else {
                playButton.setImageResource(R.drawable.record_play_receive);
                playTimeText.setText(TimeUtil.formatDuration(0));
                bottomArea.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }
    }

    /**
     * Combines click and seek bar callbacks so that one object can be bound to all four buttons
     * and the progress bar.
     */
    public interface CallSoundItemListener extends View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    }

}
