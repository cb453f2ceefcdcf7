/*
 * Lists search results as CompareMount rows with a name and an avatar. Each name passes through
 * the inherited highlight, using the keyword given to the constructor. getView reads the list on
 * every call, and setMounts swaps it without notifying, so callers refresh the adapter afterwards.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.library.adapter.HighlightAdapter;

import java.util.ArrayList;

public class MountSearchAdapter extends HighlightAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<CompareMount> mounts;

	public MountSearchAdapter(ArrayList<CompareMount> mounts, Context context, String keyword) {
		this.context = context;
		this.mounts = mounts;
		// The keyword is stored before any row is bound, so the first rows are already
		// highlighted.
		setKeyword(keyword);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (mounts != null) {
			return mounts.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mounts == null)
			return null;
		return mounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setMounts(ArrayList<CompareMount> mounts) {
		// Only the reference changes; the list is redrawn after the caller calls
		// notifyDataSetChanged.
		this.mounts = mounts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_mount_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.search_mount_name_tv);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.search_mount_img_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CompareMount mount = mounts.get(position);

		// Only the library name is highlighted; no member letter is passed, just an empty string.
		viewHolder.nameText.setText(highlight(context, mount.getLibraryName(), ""));
		AvatarLoader.getInstance().displayAvatar(context, mount, viewHolder.iconView);
		return convertView;
	}

	private static class ViewHolder {
		private TextView nameText;
		private ImageView iconView;
	}
}
