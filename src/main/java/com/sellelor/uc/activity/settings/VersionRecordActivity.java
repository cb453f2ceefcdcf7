/*
 * Shows a read-only list of version records from DeviceUtil2, newest position first by reversing
 * the returned order. It reuses a generic list layout with pull-to-refresh turned off. onCreate
 * runs initViews, then bindListeners, which creates the adapter, then loadVersionRecords, which
 * fills it. Each row shows a version name, a formatted time and a description.
 */
package com.sellelor.uc.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.settings.VersionInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VersionRecordActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String LOG_TAG = VersionRecordActivity.class.getSimpleName();
	private TextView titleView;
	private View backButton;
	private PullToRefreshListView listView;
	/**
	 * The activity itself, which the adapter uses to inflate rows. It is cleared in onDestroy.
	 */
	private Context context;
	private VersionAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_bbs_list);
		context = this;
		LogUtil.debug(LOG_TAG, "onCreate");
		
		initViews();
		bindListeners();
		// This needs the adapter from bindListeners, so swapping the two calls would throw
		// NullPointerException.
		loadVersionRecords();
	}
	
	private void loadVersionRecords() {
		titleView.setText(getString(R.string.setting_version_record));
		List<VersionInfo> items = DeviceUtil2.getVersionRecords();
		
		// Collections.reverse works in place, so the returned list is itself reordered and must be
		// modifiable; for example, [a, b, c] is shown as c, b, a.
		Collections.reverse(items);
		
		adapter.setItems(items);
	}

	private void initViews() {
		listView = (PullToRefreshListView) this.findViewById(R.id.chat_bbs_listview);
		titleView = (TextView) this.findViewById(R.id.common_title_tv);
		backButton = this.findViewById(R.id.common_back_btn);
		backButton.setVisibility(View.VISIBLE);
		
		// DISABLED turns off the pull gestures, and removing the divider drops the lines between
		// rows.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.getRefreshableView().setDivider(null);
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(this);		
		adapter = new VersionAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_btn: {
			onBackPressed();
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.debug(LOG_TAG, "onDestroy");
		
		context = null;
		super.onDestroy();
	}
	
	private class VersionAdapter extends BaseAdapter {
		private List<VersionInfo> items;
		/**
		 * The pattern comes from a string resource and is read once, when the adapter is built in
		 * bindListeners.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format));
		
		@Override
		public int getCount() {
			// Until setItems runs, items is null and the list shows no rows.
			return items != null ? items.size() : 0;
		}

		public VersionInfo getItemAt(int position) {
			// There is no bounds check; positions are expected to stay below getCount.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids mean nothing here.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is given. Its three TextViews are kept
			// in the tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.setting_version_record_item, null);
				holder.versionView = (TextView) convertView.findViewById(R.id.tv_version);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final VersionInfo version = getItemAt(position);
			holder.versionView.setText(version.versionName);
			// Date reads timestamp as milliseconds since the epoch, so a value of 0 shows the
			// epoch's date in the resource pattern.
			holder.timeView.setText(dateFormat.format(new Date(version.timestamp)));
			holder.descView.setText(version.description);
			

			return convertView;
		}
		
		public void setItems(List<VersionInfo> items) {
			// The caller's list is kept as it is, and notifyDataSetChanged redraws the rows from
			// it.
			this.items = items;
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView versionView;
			TextView timeView;
			TextView descView;
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
	}
}
