/*
 * Fills a list of conference summaries: each row shows when the summary was created or last
 * updated, then a line naming its creator with either the occurrence date of a recurring
 * conference or the title of a shared document. A row is inflated once with its TextViews kept in
 * a ViewCache tag, then rebound whenever the list reuses it. The list is held by reference and
 * swapped through update, which redraws the rows.
 */
package com.sellelor.uc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.List;

public class ConfSummaryAdapter extends BaseAdapter {
	public static final String TAG = "ConfSummaryAdapter";

	/**
	 * Must be an Activity, because createConverView casts it to reach the layout inflater.
	 */
	Context mContext;
	/**
	 * Held by reference, not copied; getCount treats null as an empty list.
	 */
	List<ConfSummary> mSummsryList;
	/**
	 * Fixed at construction and used for every row's title form.
	 */
	boolean isRecurrent;

	public ConfSummaryAdapter(Context context, List<ConfSummary> objects, boolean isRecurrent) {
		mContext = context;
		mSummsryList = objects;
		this.isRecurrent = isRecurrent;
	}

	@Override
	public int getCount() {
		return mSummsryList != null ? mSummsryList.size() : 0;
	}

	@Override
	public ConfSummary getItem(int position) {
		// Gives null for any position outside 0 to count minus 1, so a null list also yields null.
		return position >= 0 && position < getCount() ? mSummsryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createConverView();
		}

		ViewCache cache = (ViewCache) convertView.getTag();
		// Reads the list directly, so the position must be in range here.
		ConfSummary csConfSummary = mSummsryList.get(position);

		// conf summary time
		String timeTxt = DateUtil.formatSummaryUpdateTime(mContext, csConfSummary.createTime * 1000L);
		// Stored times are multiplied by 1000 into the milliseconds DateUtil takes, e.g. 90
		// becomes 90000.
		String updateTimeTxt = DateUtil.formatSummaryUpdateTime(mContext, csConfSummary.updateTime * 1000L);
		String content;
		// An updated summary shows its update time, otherwise its creation time; only one of the
		// two formatted strings is used.
		if (csConfSummary.isUpdated()) {
			content = String.format(mContext.getString(R.string.chatoption_summary_update_label), updateTimeTxt);
		} else {
			content = String.format(mContext.getString(R.string.chatoption_summary_create_label), timeTxt);
		}
		cache.confSummaryTime.setText(content);

		// conf summary title
		String subject = null;
		// Recurrent conferences add the occurrence date in brackets after the creator. Otherwise
		// the slot names the document shared (empty for a row of another kind).
		if (isRecurrent) {
			subject = String.format(mContext.getString(R.string.project_team_summary_share),
					getCreatorName(csConfSummary.operatorId), "(" + String.format(
							mContext.getString(R.string.project_team_summary_which_conf),
							DateUtil.getYearMonthDayWeekString(mContext, csConfSummary.startTime, false, false) + ")"));
		} else {
			subject = String.format(mContext.getString(R.string.project_team_summary_share),
					getCreatorName(csConfSummary.operatorId), csConfSummary.isContentDocument() ? csConfSummary.document.title : "");
		}
		cache.confSummarySubject.setText(subject);

		return convertView;
	}

	/**
	 * Looks the operator up in the contact manager; an unknown id gives an empty name, so the
	 * title still formats.
	 */
	private String getCreatorName(int userId) {
		Contacter c = ContacterMgr.getInstance().getContacter(userId);
		if (c != null) {
			return c.name;
		} else {
			return "";
		}
	}

	private View createConverView() {
		// Inflated with no parent; the ViewCache in the tag lets getView skip findViewById when a
		// row is reused.
		View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.conf_summary_list_item, null);
		ViewCache cache = new ViewCache();
		cache.confSummaryTime = (TextView) view.findViewById(R.id.tv_summary_creattime);
		cache.confSummaryLine = view.findViewById(R.id.conf_state_vertical_line);
		cache.confSummaryState = view.findViewById(R.id.im_conf_state);
		cache.confSummarySubject = (TextView) view.findViewById(R.id.tv_summary_title);

		view.setTag(cache);

		return view;
	}

	public void update(List<ConfSummary> confSummaryList) {
		// Replaces the reference and redraws; a null list shows no rows.
		mSummsryList = confSummaryList;
		notifyDataSetChanged();
	}

	public class ViewCache {
		public TextView confSummaryTime;// 会议纪要的时间
		public View confSummaryLine;
		public View confSummaryState;
		public TextView confSummarySubject;// 会议纪要的标题
		public TextView confSummaryItemUnread;
	}

}
