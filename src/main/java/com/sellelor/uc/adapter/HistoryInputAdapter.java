/*
 * Displays previously entered strings, one per row in the common_autocomplete_item_tv text view,
 * using ArrayAdapter's storage of the given list; a new row view is inflated for every position.
 */
package com.sellelor.uc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.util.List;

public class HistoryInputAdapter extends ArrayAdapter<String> {
    private String TAG = HistoryInputAdapter.class.getName();
    private int textViewResourceId;
    private LayoutInflater inflater;

    public HistoryInputAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Values come from ArrayAdapter's storage, so adds and removes made through the base class
        // show up here.
        String value = getItem(position);

        // convertView is not reused; each row is inflated fresh.
        View view = inflater.inflate(textViewResourceId, null);
        TextView valueView = (TextView) view.findViewById(R.id.common_autocomplete_item_tv);
        valueView.setText(value);

        return view;
    }

}
