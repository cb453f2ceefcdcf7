/*
 * Adds case-insensitive member search to list adapters. setItems keeps items as the list on screen
 * and filteredItems as a copy that every query scans, so each search runs against the full set
 * from setItems rather than the previous result. performFiltering collects matches on the Filter's
 * worker thread, and publishResults replaces items with them. It sorts lists of MemberData with
 * ContactDatabase.MemberComparator before notifying.
 */
package com.velvovik.cloud.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.velvovik.cloud.data.BaseMemberData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.library.adapter.HighlightAdapter;

import java.util.ArrayList;
import java.util.Collections;

public abstract class MemberFilterAdapter<T extends BaseMemberData> extends HighlightAdapter implements Filterable {

	protected ArrayList<T> items;
	protected ArrayList<T> filteredItems;
	/**
	 * When true, a query also tests the email. Name and member letter are tested in every case.
	 */
	protected boolean filterByEmail;

	public MemberFilterAdapter(boolean filterByEmail) {
		this.filterByEmail = filterByEmail;
	}

	public void setItems(ArrayList<T> items){
		this.items = items;
		if (this.items == null) {
			filteredItems = new ArrayList<T>();
		} else {
			// ArrayList.clone copies the list but not its elements, so flags set on a member show
			// in both lists.
			filteredItems = (ArrayList<T>) this.items.clone();
		}
	}

	public ArrayList<T> getItems(){
		return items;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// An empty query publishes filteredItems itself, so items takes a copy of it
				// and the sort below reorders only that copy.
				items = new ArrayList<T>((ArrayList<T>) results.values);
				// Only the first element's type decides whether the whole result is sorted; an
				// empty result is left as is.
				if(items.size() > 0 && items.get(0) instanceof MemberData){
					Collections.sort((ArrayList) items, new ContactDatabase.MemberComparator());
				}
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				//在需要进行空判断的地方,无法保证初始化时filteredItems能被赋值,故在方法内加空判断
				ArrayList<T> temp = new ArrayList<T>();
				if (filteredItems == null) {
					// Lazily copies items for subclasses that assign items directly without going
					// through setItems.
					filteredItems = (ArrayList<T>) items.clone();
				}

				//搜索关键字非空
				if (constraint != null && constraint.length() != 0) {
					// The query is lowercased once, and each field is lowercased before a
					// substring test. For example, "an" matches the name "Anna" and the email
					// "dan@x".
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < filteredItems.size(); i++) {
						T item = filteredItems.get(i);
						if (item.getName().toLowerCase().contains(constraint.toString())
								|| item.getMemberLetter().toLowerCase().contains(constraint.toString())
								|| (item.getEmail().toLowerCase().contains(constraint.toString()) && filterByEmail)) {
							temp.add(item);
						}
					}

					results.count = temp.size();
					results.values = temp;
				} else {
					//搜索关键字为空
					results.count = filteredItems.size();
					results.values = filteredItems;
				}
				return results;
			}
		};
	}
}
