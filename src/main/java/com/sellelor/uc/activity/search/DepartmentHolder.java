/*
 * Shows a department name in a single-title row, with the holder stored as the view's tag.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.TextHighlighter;
import com.sellelor.uc.biz.contact.Department;

public class DepartmentHolder implements ItemHolder<Department> {

	public TextView titleTv;
	private String keyword;

	@Override
	public View createView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.addressbook_search_org_item, null);
		titleTv = (TextView) view.findViewById(R.id.title);
		view.setTag(this);
		return view;
	}

	@Override
	public void bindData(Context context, Department dep) {
		// A null department binds nothing and leaves the title as it was.
		if(dep != null) {
			TextHighlighter.highlight(titleTv, dep.deptName, keyword);
		}
	}

	@Override
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void release(Department dep) {

	}
}
