/*
 * Shows roles with a name and a description, and puts a check icon on the single row whose
 * position equals selectedPosition. setSelectedPosition only stores the index, so the list needs
 * notifyDataSetChanged to move the mark. The default of -1 matches no row, leaving every row
 * unmarked.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.EntRoleData;

import java.util.ArrayList;

public class RoleSelectAdapter extends BaseAdapter {
	private ArrayList<EntRoleData> roles;
	private LayoutInflater inflater;
	/**
	 * -1 means no role is selected, because no row position is negative.
	 */
	private int selectedPosition = -1;

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public RoleSelectAdapter(Context context, ArrayList<EntRoleData> roles) {
		this.roles = roles;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// roles must not be null, because the count is read from it directly.
		return roles.size();
	}

	@Override
	public Object getItem(int position) {
		return roles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.role_select_item, null);

			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.select_role_item_role_name_tv);
			viewHolder.descText = (TextView) convertView.findViewById(R.id.select_role_item_role_desc_tv);
			viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.select_role_item_role_name_iv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EntRoleData entRoleData = roles.get(position);

		viewHolder.nameText.setText(entRoleData.getName());
		viewHolder.descText.setText(entRoleData.getDescription());
		// Visibility is set in both branches so a recycled row does not keep an old check mark.
		if (selectedPosition == position) {
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView nameText;
		TextView descText;
		ImageView checkIcon;
	}

}
