/*
 * Lists members for picking, with email search always on, and reports taps through a LoadCallback
 * instead of changing selection itself. When selectable is true, a tap calls onLoadComplete with
 * the inverse of the member's isSelected flag and its position, leaving the caller to update the
 * flag and refresh. Otherwise a tap calls onProgress with the position. getView picks a checkbox
 * or an arrow for each row from selectable, disableSelection, member state and isChecked.
 * deselectMember clears one member's selection by id.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.library.data.LoadCallback;

import java.util.ArrayList;
import java.util.Collections;

public class MemberSelectAdapter extends MemberFilterAdapter<MemberData> {
	private LayoutInflater inflater;
	private LoadCallback selectListener;
	private Context context;

	private boolean disableSelection;
	private boolean selectable;

	public MemberSelectAdapter(Context context, ArrayList<MemberData> items, LoadCallback selectListener, boolean disableSelection, boolean selectable) {
		super(true);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		// The copy is taken before sorting, so searches scan the original order, and
		// publishResults sorts their results again.
		this.filteredItems = (ArrayList<MemberData>) items.clone();
		this.selectListener = selectListener;

		if (this.items != null) {
			Collections.sort(this.items, new ContactDatabase.MemberComparator());
		}

		this.disableSelection = disableSelection;
		this.selectable = selectable;
	}

	@Override
	public ArrayList<MemberData> getItems() {
		return items;
	}

	@Override
	public void setItems(ArrayList<MemberData> items) {
		super.setItems(items);
		if (this.items != null) {
			Collections.sort(this.items, new ContactDatabase.MemberComparator());
		}
	}

	/**
	 * One listener serves every row. It finds the row through the container's tag, which getView
	 * rewrites on each bind.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();

			if (selectable) {
				// For example, an unselected member sends true, which asks the caller to select
				// it. The adapter never sets the flag here.
				selectListener.onLoadComplete(!items.get(position).isSelected(), position);
			} else {
				selectListener.onProgress(position);
			}
		}
	};

	@Override
	public int getCount() {
		// Unlike the other adapters, this assumes items is never null.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_item, null);

			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_icon_iv);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_title_tv);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.item_desc_tv);
			viewHolder.enterView = (ImageView) convertView.findViewById(R.id.item_enter_iv);
			viewHolder.checkView = (ImageView) convertView.findViewById(R.id.item_check_iv);
			viewHolder.containerView = (LinearLayout) convertView.findViewById(R.id.item_ll);
			viewHolder.containerView.setOnClickListener(itemClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.containerView.setTag(position);
		MemberData item = items.get(position);

		viewHolder.titleView.setText(highlight(context, item.getName(), item.getMemberLetter()));

		viewHolder.descView.setText(highlight(context, item.getEmail(), ""));

		AvatarLoader.getInstance().displayAvatar(context, item, viewHolder.iconView);

		if (selectable) {
			// The checkbox is shown for enabled members, or for every member when disableSelection
			// is true.
			if (item.getState() == MemberData.MEMBER_STATE_ENABLE || disableSelection) {
				viewHolder.enterView.setVisibility(View.GONE);
				viewHolder.checkView.setVisibility(View.VISIBLE);
				// A checked member shows a gray box, and its container is disabled so taps do
				// nothing. Other members get the selector drawable, drawn from isSelected.
				if (item.isChecked()) {
					viewHolder.checkView.setBackgroundResource(R.drawable.checkbox_gray);
					viewHolder.containerView.setEnabled(false);
				} else {
					viewHolder.checkView.setBackgroundResource(R.drawable.check_box_selector);
					viewHolder.containerView.setEnabled(true);
					viewHolder.checkView.setSelected(item.isSelected());
				}
			} else {
				// A disabled member in selectable mode shows the disabled icon in place of a
				// checkbox and cannot be tapped.
				viewHolder.enterView.setVisibility(View.VISIBLE);
				viewHolder.checkView.setVisibility(View.GONE);
				viewHolder.containerView.setEnabled(false);
				viewHolder.enterView.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
			}
		} else {
			// Without selection the checkbox is hidden. Only enabled members stay tappable and
			// show the navigation arrow.
			viewHolder.checkView.setVisibility(View.GONE);
			viewHolder.enterView.setVisibility(View.VISIBLE);
			if (item.getState() == MemberData.MEMBER_STATE_ENABLE) {
				viewHolder.containerView.setEnabled(true);
				viewHolder.enterView.setBackgroundResource(R.drawable.ic_right_nav);
			} else {
				viewHolder.containerView.setEnabled(false);
				viewHolder.enterView.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
			}
		}

		return convertView;
	}

	/**
	 * Ids are compared with == and the loop stops at the first match. If no member matches,
	 * nothing changes and the list is not refreshed.
	 */
	public void deselectMember(MemberData uncheckedMember) {
		for (MemberData data : items) {
			if (data.getMemberId() == uncheckedMember.getMemberId()) {
				data.setSelected(false);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public static class ViewHolder {
		TextView titleView;
		ImageView iconView;
		TextView descView;
		ImageView enterView;
		ImageView checkView;
		LinearLayout containerView;
	}
}
