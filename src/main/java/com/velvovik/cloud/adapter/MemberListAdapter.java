/*
 * Shows a sorted member list whose subtitle depends on listType: role names for 0, email for 1 and
 * 2, and permissions for 3. Role names come from a SparseArray filled by setMountId: from
 * MountDataBaseManager when mountId is above zero, otherwise from the cached entry role list.
 * setItems reloads them for list type 0 when mountId is positive. Taps reach the
 * OnMemberClickListener through onClick, which reads the row position stored as the container's
 * tag. Search is inherited from MemberFilterAdapter, with email matching on for types 1 and 2.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.OfflineCache;
import com.velvovik.cloud.data.EntRoleListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.util.AppInfo2;

import java.util.ArrayList;
import java.util.Collections;

public class MemberListAdapter extends MemberFilterAdapter<MemberData> implements View.OnClickListener {
	private LayoutInflater inflater;
	private OnMemberClickListener itemClickListener;
	private int listType;
	private int mountId;
	/**
	 * Maps a role id, or a member type when mountId is not positive, to its display name. It stays
	 * null until setMountId or setItems fills it.
	 */
	private SparseArray<String> roleNames;
	private Context context;

	public MemberListAdapter(Context context, ArrayList<MemberData> items, int listType, OnMemberClickListener clickListener) {
		// Email matching in search is enabled only for list types 1 and 2.
		super(listType == 2 || listType == 1);
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		this.listType = listType;
		this.itemClickListener = clickListener;
		if (this.items != null) {
			// Sorting happens in place, so the caller's list is reordered as well. filteredItems
			// is not set here; the filter copies items on its first run.
			Collections.sort(this.items, new ContactDatabase.MemberComparator());
		}
	}

	@Override
	public void onClick(View view) {
		if (itemClickListener != null) {
			// getView rewrites the tag on every bind, so a recycled row reports the position it
			// currently shows.
			int position = (Integer) view.getTag();
			itemClickListener.onMemberClick(this, view, position);
		}
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (items == null) {
			return null;
		} else {
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_item, null);

			viewHolder = new ViewHolder();
			viewHolder.descView = (TextView) convertView.findViewById(R.id.item_desc_tv);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_icon_iv);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_title_tv);
			viewHolder.checkView = (ImageView) convertView.findViewById(R.id.item_check_iv);
			viewHolder.enterView = (ImageView) convertView.findViewById(R.id.item_enter_iv);
			viewHolder.containerView = convertView.findViewById(R.id.item_ll);
			// The listener is attached only when the view is inflated. An adapter built with a
			// null listener never makes rows clickable.
			if (itemClickListener != null) {
				viewHolder.containerView.setOnClickListener(this);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.containerView.setTag(position);
		MemberData item = items.get(position);
		// Enabled members are shown unactivated with the navigation arrow. Other members are
		// activated and get the disabled icon, except in list type 3.
		if (item.getState() == MemberData.MEMBER_STATE_ENABLE) {
			viewHolder.containerView.setActivated(false);
			viewHolder.enterView.setBackgroundResource(R.drawable.ic_right_nav);
		} else if (listType != 3) {
			viewHolder.containerView.setActivated(true);
			viewHolder.enterView.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
		}

		// The name is highlighted with the member letter as the second argument. The email below
		// passes an empty string instead.
		viewHolder.titleView.setText(highlight(context, item.getName(), item.getMemberLetter()));
		viewHolder.descView.setVisibility(View.VISIBLE);
		if (listType == 0) {
			viewHolder.descView.setText(getRoleText(item));
		} else if (listType == 1
				|| listType == 2) {
			viewHolder.descView.setText(highlight(context, item.getEmail(), ""));
		} else if (listType == 3) {
			viewHolder.descView.setText(getPermissionText(item.getPermissions()));
		}

		AvatarLoader.getInstance().displayAvatar(context, item, viewHolder.iconView);
		return convertView;
	}

	private String getPermissionText(ArrayList<String> permissionArr) {
		return AppInfo2.formatPermissions(context, permissionArr, AppConstants.permissionNames);
	}

	private String getRoleText(MemberData item) {
		String roleName = "";
		SparseArray<String> roleMap;
		// For a positive mountId, role names are joined with commas and ids without a name are
		// skipped. For example, ids [3, 5] with names "A" and "B" build ",A,B", and dropping the
		// first character gives "A,B".
		if (mountId > 0) {
			roleMap = roleNames;
			ArrayList<Integer> roleArr = item.getRoleArr();
			//以逗号拼接各角色名称
			for (int roleId : roleArr) {
				String name = roleMap.get(roleId);
				if (!TextUtils.isEmpty(name)) {
					roleName = roleName + "," + name;
				}
			}
			if (!TextUtils.isEmpty(roleName)) {
				roleName = roleName.substring(1);
			}
		} else {
			roleMap = roleNames;
			// Otherwise one name is looked up by member type. SparseArray.get returns null when
			// the key is absent.
			roleName = roleMap.get(item.getMemberType());
		}
		return roleName;
	}

	@Override
	public ArrayList<MemberData> getItems() {
		return items;
	}

	@Override
	public void setItems(ArrayList<MemberData> items) {
		// The parent copies the list into filteredItems before this sort, so searches scan the
		// unsorted copy, and publishResults sorts their results again.
		super.setItems(items);
		if (this.items != null) {
			Collections.sort(this.items, new ContactDatabase.MemberComparator());
		}

		// Role names are reloaded only when they will be shown (type 0) and belong to a mount.
		if (listType == 0 && mountId > 0) {
			roleNames = MountDataBaseManager.getInstance().getEntRoleNames(mountId, context);
		}
	}

	/**
	 * 若mountId>0,则获取团队成员的角色标签,否则获取站点用户标签
	 */
	public void setMountId(int mountId) {
		this.mountId = mountId;
		if (this.mountId > 0) {
			roleNames = MountDataBaseManager.getInstance().getEntRoleNames(mountId, context);
		} else {
			// Without a cached role list an empty map is used, so lookups return null instead of
			// failing on a null map.
			EntRoleListData roleListData = OfflineCache.loadEntRoleList();
			if (roleListData == null || roleListData.getList() == null) {
				roleNames = new SparseArray<>();
			} else {
				roleNames = roleListData.generateRoleMapName();
			}
		}
	}

	/**
	 * Callback for row taps. It receives this adapter, the tapped container and the row's position
	 * in the current items list.
	 */
	public interface OnMemberClickListener {
		void onMemberClick(MemberListAdapter adapter, View v, int position);
	}

	private static class ViewHolder {
		private TextView titleView;
		private TextView descView;
		private ImageView iconView;
		private ImageView checkView;
		private ImageView enterView;
		private View containerView;
	}
}
