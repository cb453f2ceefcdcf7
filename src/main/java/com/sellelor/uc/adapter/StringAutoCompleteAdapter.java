/*
 * Shows string suggestions, such as for an autocomplete field. For each row it inflates the given
 * layout and writes the string into the layout's common_autocomplete_item_tv text view. Storage
 * and filtering come from ArrayAdapter, using the list passed to the constructor.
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

public class StringAutoCompleteAdapter extends ArrayAdapter<String> {
    @SuppressWarnings("unused")
    private String TAG = StringAutoCompleteAdapter.class.getName();
    
    private int layoutRes;
    private LayoutInflater inflater;

    public StringAutoCompleteAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.layoutRes = resource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent){
        // getItem comes from ArrayAdapter, so while a filter is active it returns entries from the
        // filtered results.
        String content = getItem(position);
        // A new row is inflated on every call, even when a recycled convertView is offered.
        convertView = inflater.inflate(layoutRes, null);
        TextView tv = (TextView) convertView.findViewById(R.id.common_autocomplete_item_tv);
        tv.setText(content);
        return convertView;
    }

}
