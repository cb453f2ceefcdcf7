/*
 * Binds a list of FileItem entries to ListView rows, shown as a back entry, folders, or files with
 * an icon, size, modified time and an optional checkbox. The constructor passes the list view and
 * the ThumbnailLoader to the inherited attachScrollListener, and getView asks that same loader for
 * thumbnails of image files by path. The adapter keeps the caller's list by reference, so changes
 * made through addItem or setData appear only after refresh or another notifyDataSetChanged call.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.FileItem;
import com.velvovik.library.imageutils.ThumbnailLoader;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.FileNameUtils;

import java.util.ArrayList;

public class LocalFileAdapter extends ImageScrollAdapter {

	private LayoutInflater inflater;
	private ArrayList<FileItem> items;

	/**
	 * Zero hides the checkbox on file rows; any other value shows it with each file's checked
	 * state.
	 */
	private int selectMode;

	private ThumbnailLoader imageLoader;
	private Context context;
	private ListView listView;

	public LocalFileAdapter(Context context,ArrayList<FileItem> items,ListView listView,ThumbnailLoader imageLoader) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.listView = listView;
		this.context = context;
		this.imageLoader = imageLoader;

		// This placeholder is set once on the shared loader, so every image row shows it until
		// that row's thumbnail is ready.
		this.imageLoader.setLoadingImage(R.drawable.ic_img);
		attachScrollListener(this.listView,this.imageLoader);
	}

	/**
	 * Replaces the list and the stored list view without notifying the list. attachScrollListener
	 * is not called again here, so it stays bound to the list view given to the constructor.
	 */
	public void setData(ArrayList<FileItem> fileItem,ListView listView){
		items = fileItem;
		this.listView = listView;
	}

	/**
	 * A null list is created first. The item is then flagged with setNew and inserted at index 0,
	 * so it is listed above every existing entry.
	 */
	public void addItem(FileItem fileItem){
		if(items == null)
			items = new ArrayList<FileItem>();

		fileItem.setNew(true);
		items.add(0,fileItem);
	}

	/**
	 * Only notifies when a list exists; with no list, getCount already reports zero.
	 */
	public void refresh(){
		if(items != null){
			notifyDataSetChanged();
		}
	}

	public void setSelectMode(int selectMode){
		this.selectMode = selectMode;
	}

	@Override
	public int getCount() {
		if(items != null){
			return items.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(items!=null){
			return items.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A view is inflated and its children looked up only once. Recycled views reuse the holder
		// stored in their tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.localfile_item, null);

			viewHolder = new ViewHolder();

			viewHolder.titleView = (TextView) convertView.findViewById(R.id.file_item_name);
			// The title's default colors are saved because the back entry overrides them with a
			// fixed color. A row recycled from the back entry gets them back in the else branch
			// below.
			viewHolder.titleColors = viewHolder.titleView.getTextColors();
			viewHolder.sizeView = (TextView) convertView.findViewById(R.id.file_item_size);
			viewHolder.picView = (ImageView) convertView.findViewById(R.id.file_item_pic);
			viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.file_item_selected);
			viewHolder.timeView = (TextView)convertView.findViewById(R.id.file_item_time);
			viewHolder.dividerView = convertView.findViewById(R.id.item_divider);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The position comes from the list, so it must be below items.size(); unlike getItem, this
		// line has no null check.
		FileItem fileItem = items.get(position);

		// Back entries and folders get 8, which is the value of View.GONE, and that hides size and
		// time. Files get View.VISIBLE, which is 0, so setItemVisibility also gives the title its
		// bottom padding.
		int offset = fileItem.isParentItem() || fileItem.isDirectory() ? 8 : View.VISIBLE;
		setItemVisibility(viewHolder.titleView, viewHolder.sizeView, viewHolder.timeView, offset);
		// This line hides the checkbox for back entries and folders. The selectMode check further
		// down runs only for files.
		viewHolder.selectedView.setVisibility(fileItem.isParentItem() || fileItem.isDirectory() ? View.GONE : View.VISIBLE);
		if (fileItem.isParentItem()) {
			viewHolder.titleView.setText(R.string.tip_file_list_header);
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_0));
			viewHolder.picView.setImageResource(R.drawable.ic_back);
		} else {
			viewHolder.titleView.setText(fileItem.getName());
			viewHolder.titleView.setTextColor(viewHolder.titleColors);
			if (fileItem.isDirectory()) {
				viewHolder.picView.setImageResource(R.drawable.yk_ic_dir);
			} else {
				// The icon is first chosen from the file name. For images, the loader then fills
				// the same ImageView with the thumbnail.
				viewHolder.picView.setImageResource(FileNameUtils.getFileIconResId(context, fileItem.getName()));

				String path = fileItem.getPath();

				if (FileNameUtils.isImage(fileItem.getName())) {
					imageLoader.loadImage(path, viewHolder.picView,false);

				}
				viewHolder.sizeView.setText(AppInfo2.formatFileSize(context, fileItem.getSize()));
				viewHolder.timeView.setText(AppInfo2.formatTime(fileItem.getModifiedTime()));
				viewHolder.selectedView.setVisibility(selectMode == 0 ? View.GONE : View.VISIBLE);
				if(selectMode != 0){
					viewHolder.selectedView.setImageResource(fileItem.isChecked() ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
				}
			}
		}

		// Only the last row hides its divider. Each other row sets it back to visible, because a
		// recycled view may arrive with it hidden.
		if (position == items.size() - 1){
			viewHolder.dividerView.setVisibility(View.GONE);
		} else {
			viewHolder.dividerView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * offset is a View visibility constant applied to the size and time views. When it is 0
	 * (VISIBLE), the title gets the dimension's bottom padding; otherwise the padding is set to 0.
	 */
	private void setItemVisibility(TextView titleTV, TextView sizeTV, TextView timeTV, int offset) {
		titleTV.setPadding(0, 0, 0, offset == 0 ? context.getResources().getDimensionPixelOffset(R.dimen.list_view_offset_for_center_in_parent) : 0);
		sizeTV.setVisibility(offset);
		timeTV.setVisibility(offset);
	}

	private static class ViewHolder{
		private TextView titleView;
		private ColorStateList titleColors;
		private TextView sizeView;
		private TextView timeView;
		private ImageView picView;
		private ImageView selectedView;
		private View dividerView;
	}
}
