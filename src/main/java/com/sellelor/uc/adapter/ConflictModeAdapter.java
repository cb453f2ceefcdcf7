package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways the busy/free screen can list its rows (all, attendees, room, only the clashing ones),
 * the current one checked. A tap tells the listener the mode's name and position.
 */
public class ConflictModeAdapter extends BaseAdapter {

    public interface OnModeSelectedListener {
        void onModeSelected(String model, int position);
    }

    private final Context context;
    private List<String> modes = new ArrayList<String>();
    private int selectedPosition;
    private OnModeSelectedListener listener;

    public ConflictModeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> modes) {
        this.modes = modes == null ? new ArrayList<String>() : modes;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnModeSelectedListener(OnModeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return modes.size();
    }

    @Override
    public Object getItem(int position) {
        return modes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(modes.get(position));
        textView.setChecked(position == selectedPosition);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onModeSelected(modes.get(position), position);
                }
            }
        });
        return convertView;
    }
}
