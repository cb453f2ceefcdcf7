/*
 * Shows the values of one high-level tag as a checkbox list and keeps the items selection
 * inherited from SelectFragment in step with the ticks. The values arrive serialized under
 * "extra_data" in the fragment arguments. Each tick or untick adds or removes its value and asks
 * the listener to reload contacts, and a row click just flips the row's checkbox, so it takes the
 * same path.
 */
package com.sellelor.uc.activity.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.HighLevelTag;

import java.util.List;

/** 标签值一级标签选择Tab页面 */
public class TagValueFragment extends SelectFragment implements AdapterView.OnItemClickListener {
    private List<HighLevelTag.Value> tagValues;
    private TagValueAdapter adapter;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.high_level_tag_fragment, container, false);
        listView = (ListView) parentView.findViewById(R.id.listview);
        Bundle args = getArguments();
        // An unchecked cast of the serialized argument; a missing key gives null, which getCount
        // treats as an empty list.
        tagValues = (List<HighLevelTag.Value>) args.getSerializable("extra_data");
        adapter = new TagValueAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the tick states from items when the page comes back.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // Flipping the checkbox fires its change listener, so row clicks and direct ticks update
        // items the same way.
        checkBox.setChecked(!checkBox.isChecked());
    }

    class TagValueAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tagValues != null ? tagValues.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view;
            final ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.high_level_fragment_tag_item, null);
                holder = new ViewHolder();
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            final HighLevelTag.Value value = tagValues.get(position);
            holder.content.setText(value.valueName);
            // Clearing the listener first stops setChecked on a recycled row from firing the
            // previous value's listener and changing the wrong entry in items.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(items.contains(value));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) items.add(value);
                    else items.remove(value);
                    if (listener != null) listener.loadContacts();
                }
            });
            return view;
        }

        class ViewHolder {
            TextView content;
            CheckBox checkBox;
        }
    }
}
