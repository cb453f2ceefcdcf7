/*
 * Shows a full-screen popup that lists the given item strings. A check icon marks the selected
 * index, and a notice icon marks items whose count is above zero. The constructor stores its
 * arguments and builds the window once. The list is sized to 70dp per item and sits below a spacer
 * as tall as the status bar height passed in. Item taps go straight to the caller's listener,
 * while a tap elsewhere on the root view dismisses the popup. setShowing shows or hides the
 * window.
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DensityUtil;

public class ChoicePopup implements View.OnClickListener {
	private static final String TAG = "ChoicePopup";

	private View anchorView;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private int statusBarHeight;
	private AdapterView.OnItemClickListener itemClickListener;
	private String[] items;
	/**
	 * Marks the row that shows the selected icon. A value outside 0 to items.length-1, such as -1,
	 * marks no row.
	 */
	private int selectedIndex = -1;
	private Activity activity;
	/**
	 * Counts are matched to items by position. The array may be null or shorter than items, and
	 * rows without a positive count show no notice icon.
	 */
	private int[] noticeCounts;

	public ChoicePopup(Activity activity, View anchorView, int statusBarHeight, int selectedIndex, String[] items, int[] noticeCounts,
			AdapterView.OnItemClickListener itemClickListener) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity);
		this.anchorView = anchorView;
		this.statusBarHeight = statusBarHeight;
		this.itemClickListener = itemClickListener;
		this.selectedIndex = selectedIndex;
		this.noticeCounts = noticeCounts;
		this.items = items;
		init();
	}

	private void init() {
		buildPopup();
	}

	private void buildPopup() {
		View view = inflater.inflate(R.layout.choice_layout, null);
		view.setDrawingCacheEnabled(false);

		// The window fills the whole screen so the root view can catch taps outside the list and
		// dismiss the popup.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		view.setOnClickListener(this);
		ListView contentListView = (ListView) view.findViewById(R.id.choice_list);
		contentListView.setAdapter(new ChoiceAdapter());
		// Item clicks reach the caller's listener and do not dismiss the popup here.
		contentListView.setOnItemClickListener(itemClickListener);

		// status bar占位区，防止选择框被状态栏遮挡
		RelativeLayout statusBarAreaView = (RelativeLayout) view.findViewById(R.id.status_bar_area);
		statusBarAreaView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));

		// 设置选择框的高度
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentListView.getLayoutParams();
		// Height grows with the item count: 3 items give 210dp converted to pixels. items must not
		// be null at this point.
		params.height = DensityUtil.dpToPx(70 * items.length);
		contentListView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
	}

	/**
	 * 设置选择框显示状态( true表示显示；false表示隐藏 )
	 */
	public void setShowing(boolean isShow) {
		// The popup is shown only when asked and not already showing. Every other case, including
		// a false argument, dismisses it.
		if (isShow && (null == popupWindow || !popupWindow.isShowing())) {
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
		} else {
			popupWindow.dismiss();
		}
	}

	class ChoiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items != null ? items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null, and getView then sets null as the row text.
			return (items != null && items.length > position) ? items[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChoiceViewHolder viewHolder;
			View view = convertView;
			// Recycled rows reuse the holder stored in their tag. That is why both icons have
			// their visibility set on every call instead of keeping their old state.
			if (convertView == null) {
				viewHolder = new ChoiceViewHolder();
				view = inflater.inflate(R.layout.choice_item, null);
				viewHolder.nameText = (TextView) view.findViewById(R.id.name_tv);
				viewHolder.selectedIcon = (ImageView) view.findViewById(R.id.selected_img);
				viewHolder.noticeIcon = (ImageView) view.findViewById(R.id.notice_img);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ChoiceViewHolder) view.getTag();
			}

			viewHolder.nameText.setText((String) getItem(position));

			if (position == selectedIndex) {
				viewHolder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
			}

			if (noticeCounts != null && noticeCounts.length > position && noticeCounts[position] > 0) {
				viewHolder.noticeIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.noticeIcon.setVisibility(View.INVISIBLE);
			}
			return view;
		}

	}

	class ChoiceViewHolder {
		public TextView nameText;
		public ImageView selectedIcon;
		public ImageView noticeIcon;
	}
}
