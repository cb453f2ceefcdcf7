/*
 * Backs two kinds of conference list with one adapter, chosen by the constructor. The (Context,
 * int) constructor gives a calendar list: pages are merged without duplicates, sorted, and
 * flattened into Long day-header rows followed by Conference rows, and getView, getCount, getItem
 * and getItemId branch on mCalendarItems being non-null. The other constructor gives a plain list
 * tied to a ConfStateRefreshHelper, which caches conferences by key, decides each row's state and
 * pauses during flings. There, a SectionIndexer built from each start time's date string drives
 * both the in-row section headers and the pinned header, and clear tears the plain list down.
 */
package com.sellelor.uc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConfStateRefreshHelper;
import com.sellelor.uc.activity.conf.IsectionIndexer;
import com.sellelor.uc.activity.conf.PinnedHeaderListView;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.ShaderAnimLayout;
import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConferenceListAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {
    public static final String TAG = "ConferenceListAdapter";

    public static final int TEXT_TYPE_STATE = 0x1;
    public static final int TEXT_TYPE_SUBJECT = 0x2;
    public static final int TEXT_TYPE_TIME_ZONE = 0x3;

    /**
     * Views of the pinned header, created on the first configurePinnedHeader call and kept in the
     * header's tag.
     */
    final class PinnedHeaderCache {
        public TextView weekTextView;
        public TextView festivalTextView;
        public TextView dayTextView;
    }

    /**
     * Views of one plain-list row, kept in the row's tag by createItemView and handed to the
     * refresh helper in refreshState.
     */
    public final class ViewCache {
        public ViewGroup sectionView;
        public TextView isToday;
        public TextView slashTextView;
        public TextView dayTextView;
        public TextView festivalTextView;
        public TextView weekTextView;
        public View listDivider;
        public TextView confTimeTextView;
        public ImageView confStateImageView;
        public TextView confSubjectTextView;
        public TextView confEndTimeTextView;
        public TextView confHostNameTextView;
        public TextView confDeleteTextView;
        public ShaderAnimLayout deleteLayout;

        /**
         * Both hooks have empty bodies here; calling them changes no view.
         */
        public void setDefultState(long key) {
        }

        public void setState(long key, int state) {
        }
    }

    /**
     * Set only by the plain-list constructor; add, update, getView and onScrollStateChanged all
     * call it, so they need that constructor.
     */
    private ConfStateRefreshHelper mRefreshHelper;
    private Context mContext;
    private List<Conference> mConferences;
    private int mUserId;
    /**
     * Null when the plain list is empty and in calendar mode; every SectionIndexer method then
     * falls back to 0 or null.
     */
    private SectionIndexer mIndexer;

    /**
     * Calendar list of ConferenceCalendarActivity (the (Context, int) constructor): a day header
     * (Long, local midnight in milliseconds) before the conferences of that day, in start-time
     * order. Null for the plain conference list.
     */
    private List<Object> mCalendarItems;
    /**
     * Inflated for each calendar conference row; day-header rows are plain TextViews instead.
     */
    private int mLayoutResId;
    /** The most recent conference the server reported along with the last page. */
    public Conference headerConference;
    /** Year and month (Calendar.MONTH) the calendar pager shows. */
    public int year;
    public int month;

    public ConferenceListAdapter(Context context, int layoutResId) {
        mContext = context;
        mLayoutResId = layoutResId;
        // A non-null list here switches every overridden list method to calendar mode.
        mCalendarItems = new ArrayList<Object>();
    }

    /** Drops the rows shown and shows these conferences. */
    public void replaceConferences(List<Conference> conferences, long queryStartTime) {
        mCalendarItems.clear();
        addConferences(conferences, queryStartTime);
    }

    /**
     * Adds a loaded page; a conference already shown (Conference.equals) is kept once. The rows are
     * rebuilt in start-time order with their day headers. queryStartTime is the time the page was
     * asked from; it does not filter the rows.
     */
    public void addConferences(List<Conference> conferences, long queryStartTime) {
        // Starts from the conferences already shown, without their day headers, so a page is
        // merged into them rather than appended after them.
        List<Conference> all = getCalendarConferences();
        if (conferences != null) {
            for (Conference conf : conferences) {
                // contains relies on Conference.equals; null entries are skipped, and a conference
                // repeated within the same page is added once.
                if (conf != null && !all.contains(conf)) {
                    all.add(conf);
                }
            }
        }
        buildCalendarItems(all);
    }

    /** Shows only the given conference (none when null) and keeps it as headerConference. */
    public void resetToConference(Conference conf) {
        headerConference = conf;
        List<Conference> all = new ArrayList<Conference>();
        if (conf != null) {
            all.add(conf);
        }
        buildCalendarItems(all);
    }

    /**
     * Takes a rejected or cancelled conference off the list: cancelOption 1 removes only that
     * occurrence (same event and start time), 0 every occurrence of the event.
     */
    public void updateConference(Conference conf, int cancelOption) {
        if (conf == null) {
            return;
        }
        List<Conference> all = getCalendarConferences();
        for (Iterator<Conference> it = all.iterator(); it.hasNext(); ) {
            Conference item = it.next();
            // With cancelOption 1 both event id and start time must match; any other value matches
            // on event id alone. E.g. event 7 with occurrences on two days: cancelling the first
            // with 1 leaves the second, with 0 removes both.
            if (item.eventId == conf.eventId && (cancelOption != 1 || item.startTime == conf.startTime)) {
                it.remove();
            }
        }
        // Rebuilding also drops a day header left with no conferences under it.
        buildCalendarItems(all);
    }

    /** The conference of that row, or null for a day header or a position outside the list. */
    public Conference getConferenceAt(int position) {
        Object item = getItem(position);
        return item instanceof Conference ? (Conference) item : null;
    }

    public Conference getFirstConference() {
        // Skips day-header rows; in the plain list it returns the first non-null conference.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) instanceof Conference) {
                return (Conference) getItem(i);
            }
        }
        return null;
    }

    public Conference getLastConference() {
        for (int i = getCount() - 1; i >= 0; i--) {
            if (getItem(i) instanceof Conference) {
                return (Conference) getItem(i);
            }
        }
        return null;
    }

    private List<Conference> getCalendarConferences() {
        List<Conference> all = new ArrayList<Conference>();
        for (Object item : mCalendarItems) {
            if (item instanceof Conference) {
                all.add((Conference) item);
            }
        }
        return all;
    }

    private void buildCalendarItems(List<Conference> conferences) {
        // Collections.sort needs Conference to be Comparable and sorts in place; every caller
        // passes a fresh list, so no outside list is reordered.
        Collections.sort(conferences);
        mCalendarItems.clear();
        // -1 matches no day start, so the first conference always opens a header.
        long lastDay = -1;
        for (Conference conf : conferences) {
            // Multiplied by 1000 into milliseconds; since the list is sorted, a header is added
            // each time the day changes. E.g. two conferences on one day and one on the next give
            // [day1, c1, c2, day2, c3], five rows.
            long day = TimeUtil.getDayStart(conf.startTime) * 1000L;
            if (day != lastDay) {
                mCalendarItems.add(Long.valueOf(day));
                lastDay = day;
            }
            mCalendarItems.add(conf);
        }
        notifyDataSetChanged();
    }

    private View getCalendarView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof Long) {
            // A header reuses the recycled view only when it is a TextView, otherwise it builds a
            // new one; the padding is in pixels.
            TextView dayView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            long day = (Long) item;
            dayView.setPadding(20, 10, 20, 10);
            // Divided back by 1000 because the header key is held in milliseconds.
            dayView.setText(TimeUtil.formatDate(mContext, day / 1000L));
            return dayView;
        }
        // A null view or a header TextView cannot hold a conference row, so the layout is
        // inflated; getViewTypeCount keeps the two kinds apart when views are reused.
        if (convertView == null || convertView instanceof TextView) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        }
        Conference conference = (Conference) item;
        setRowText(convertView, R.id.tv_conf_time, DateUtil.getTimeString(conference.startTime, false, mContext));
        setRowText(convertView, R.id.tv_conf_end_time, DateUtil.getTimeString(conference.endTime, false, mContext));
        setRowText(convertView, R.id.tv_conf_subject, conference.confName);
        setRowText(convertView, R.id.tv_conf_host, String.format("%s %s", mContext.getString(R.string.conf_schedule_host),
                conference.hosterName));
        return convertView;
    }

    /** The row layout is the caller's; a view it lacks is left out. */
    private static void setRowText(View row, int id, CharSequence text) {
        View view = row.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a conference row, type 1 a calendar day header.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mCalendarItems != null && getItem(position) instanceof Long ? 1 : 0;
    }

    public ConferenceListAdapter(Context context, List<Conference> objects, int userID, ConfStateRefreshHelper stateRefreshHelper) {
        mContext = context;
        mConferences = objects;
        mUserId = userID;
        mRefreshHelper = stateRefreshHelper;
        // The helper caches the list before the indexer is built; getView later passes it each
        // row's conference key.
        mRefreshHelper.cacheConferenceList(objects);
        updateIndexer();
    }

    public void update(List<Conference> objects, int userId) {
        mConferences = objects;
        mRefreshHelper.updateConfCache(objects);
        mUserId = userId;
        updateIndexer();
        this.notifyDataSetChanged();
    }

    public void add(List<Conference> objects, int userID) {
        if (mConferences == null) {
            mConferences = new ArrayList<Conference>();
        }
        // objects must be non-null. A conference whose key the helper already holds is skipped, so
        // a repeated page adds nothing; new ones are cached and appended at the end without
        // sorting.
        for (Conference conf : objects) {
            Long key = conf.getConfKey();
            if (!mRefreshHelper.containsKey(key)) {
                mRefreshHelper.cacheConference(conf);
                mConferences.add(conf);
            }
        }
        updateIndexer();
        notifyDataSetChanged();
    }

    private void updateIndexer() {
        ArrayList<String> sections = new ArrayList<String>();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        mIndexer = null;
        if (mConferences != null && mConferences.size() != 0) {
            for (Iterator<Conference> it = mConferences.iterator(); it.hasNext(); ) {
                Conference conference = it.next();
                // Conferences whose date strings are equal fall into the same section.
                String sectionString = DateUtil.getChinaDateString(conference.startTime);
                putSection(map, sections, sectionString);
            }

            // Sections keep first-seen order with their total counts: start dates D1, D1, D2 give
            // sections [D1, D2] and counts [2, 1].
            int size = sections.size();
            String[] sectionArray = new String[size];
            int[] counts = new int[size];

            int i = 0;
            for (Iterator<String> it = sections.iterator(); it.hasNext(); i++) {
                String sectionName = it.next();
                sectionArray[i] = sectionName;
                counts[i] = map.get(sectionName).intValue();
            }
            mIndexer = new IsectionIndexer(sectionArray, counts);
        }
    }

    /**
     * Adds one row to the section's count; a name seen for the first time is also appended to
     * sections, which fixes the section order.
     */
    private void putSection(HashMap<String, Integer> map, ArrayList<String> sections, String section) {
        int count;
        if (map.containsKey(section)) {
            Integer temp = map.get(section);
            count = temp.intValue() + 1;
        } else {
            count = 1;
            sections.add(section);
        }
        map.put(section, Integer.valueOf(count));
    }

    @Override
    public int getPositionForSection(int section) {
        return mIndexer != null ? mIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return mIndexer != null ? mIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        return mIndexer != null ? mIndexer.getSections() : null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absLV, int scrollState) {
        // A fling pauses the helper; any other scroll state works out the visible range again.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {// 快速滑动时暂停刷新
            mRefreshHelper.pause();
        } else {
            int firstPos = absLV.getFirstVisiblePosition();
            int lastPos = absLV.getLastVisiblePosition();
            LogUtil.d(TAG, "onScrollStateChanged->scrollState = " + scrollState + ", firstPos = " + firstPos
                    + ", lastPos = " + lastPos);
            // getItem gives null outside the list, and the null check below then skips the
            // refresh.
            Conference firstConf = (Conference) getItem(firstPos);
            // The last visible position can lie beyond the data, so it is clamped to the last row.
            if (lastPos >= getCount()) {
                lastPos = getCount() - 1;
            }
            Conference lastConf = (Conference) getItem(lastPos);
            if (firstConf != null && lastConf != null) {
                // The helper receives the start times of the first and last visible rows.
                mRefreshHelper.refreshViewCacheVisibility(firstConf.startTime, lastConf.startTime);
            }
        }

    }

    // 0: gone, 1: visible, 2: pushed up
    @Override
    public int getPinnedHeaderState(int position) {
        // No indexer or a negative position shows no header.
        if ((mIndexer != null) && (position >= 0)) {
            int section = getSectionForPosition(position);
            int nextSectionPosition = getPositionForSection(section + 1);
            // The last row of a section returns 2 so the next header can push this one up; e.g.
            // sections starting at rows 0 and 3 give 2 for row 2 and 1 for rows 0 and 1.
            if ((nextSectionPosition != -1) && (position == nextSectionPosition - 1)) {
                return 2;
            }
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        if (mIndexer != null) {
            PinnedHeaderCache cache = (PinnedHeaderCache) header.getTag();
            if (cache == null) {
                cache = new PinnedHeaderCache();
                cache.weekTextView = (TextView) header.findViewById(R.id.conf_section_week);
                cache.festivalTextView = (TextView) header.findViewById(R.id.conf_section_china_festival);
                cache.dayTextView = (TextView) header.findViewById(R.id.conf_section_day);
                header.setTag(cache);
            }
            int section = getSectionForPosition(position);
            // The title is split on spaces: the first part fills the week view, its text from the
            // first bracket on fills the festival view, and the second part fills the day view, so
            // the title needs at least two parts.
            String title = (String) mIndexer.getSections()[section];
            String[] temp = title.split(" ");

            int index = temp[0].indexOf("(");
            String lunarStr = "";
            if (temp[0].indexOf("(") != -1) {
                lunarStr = temp[0].substring(index, temp[0].length());
            }
            cache.weekTextView.setText(temp[0]);
            cache.festivalTextView.setText(lunarStr);
            cache.dayTextView.setText(temp[1]);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Calendar mode takes its own path; the code below serves only the plain list.
        if (mCalendarItems != null) {
            return getCalendarView(position, convertView, viewGroup);
        }
        if (convertView == null) {
            convertView = createItemView();
        }
        ViewCache cache = (ViewCache) convertView.getTag();
        Conference conference = mConferences.get(position);
        // A null entry returns the reused view unchanged.
        if (conference != null) {
            //今天的section 颜色与其他日期的section 不同
            if(DateUtil.isToday(conference.startTime))
            {
                cache.sectionView.setBackgroundResource(R.drawable.conf_list_section);
            }
            else{
                cache.sectionView.setBackgroundResource(R.drawable.conf_list_section_grey);
            }
            cache.confTimeTextView.setText(DateUtil.getTimeString(conference.startTime, false, mContext));
            cache.confSubjectTextView.setText(conference.confName);

            String endTimeStr = DateUtil.getTimeString(conference.endTime, false, mContext);
            cache.confEndTimeTextView.setText(String.format("%s", endTimeStr));
            cache.confHostNameTextView.setText(String.format("%s %s", mContext.getString(R.string.conf_schedule_host),
                    conference.hosterName));

            // The state passed is always 1; refreshState also receives the conference key and this
            // row's views.
            int state = 1;

            long confKey = conference.getConfKey();
            mRefreshHelper.refreshState(confKey, cache, state);
            // Runs after the row text is set and shows the section header only on a section's
            // first row.
            bindSectionHeader(convertView, position);
        }

        return convertView;
    }

    private View createItemView() {
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.conf_list_item, null);
        ViewCache cache = new ViewCache();
        cache.sectionView = (ViewGroup) view.findViewById(R.id.swipe_item_head);
        // The head's children are taken by position 1 to 5, not by id, and only when it has at
        // least five children; otherwise these fields stay null.
        if (cache.sectionView.getChildCount() >= 5) {
            cache.isToday = (TextView) cache.sectionView.getChildAt(1);
            cache.slashTextView = (TextView) cache.sectionView.getChildAt(2);
            cache.dayTextView = (TextView) cache.sectionView.getChildAt(3);
            cache.festivalTextView = (TextView) cache.sectionView.getChildAt(4);
            cache.weekTextView = (TextView) cache.sectionView.getChildAt(5);
        }
        cache.listDivider = view.findViewById(R.id.list_divider_view);
        cache.confTimeTextView = (TextView) view.findViewById(R.id.tv_conf_time);
        cache.confStateImageView = (ImageView) view.findViewById(R.id.im_conf_state);
        cache.confSubjectTextView = (TextView) view.findViewById(R.id.tv_conf_subject);
        cache.confEndTimeTextView = (TextView) view.findViewById(R.id.tv_conf_end_time);
        cache.confHostNameTextView = (TextView) view.findViewById(R.id.tv_conf_host);
        cache.deleteLayout = (ShaderAnimLayout) view.findViewById(R.id.delLayout);

        view.setTag(cache);
        return view;
    }

    private void bindSectionHeader(View convertView, int position) {
        ViewCache cache = (ViewCache) convertView.getTag();
        int section = getSectionForPosition(position);
        // Only the row the indexer gives as the section's first position gets the header; the
        // other rows show the divider instead.
        if (getPositionForSection(section) == position) {
            String title = (String) mIndexer.getSections()[section];
            // Here the title is split on '#': part 0 goes to isToday with its slash, 1 to the day,
            // 2 to the festival and 3 to the week view. The text "null" in part 0 or 2 hides those
            // views, so the title needs four parts.
            String[] temp = title.split("#");
            if (temp[0] == null || temp[0].equals("null")) {
                cache.isToday.setVisibility(View.GONE);
                cache.slashTextView.setVisibility(View.GONE);
            } else {
                cache.isToday.setText(temp[0]);
                cache.isToday.setVisibility(View.VISIBLE);
                cache.slashTextView.setVisibility(View.VISIBLE);
            }

            cache.weekTextView.setText(temp[3]);
            if (temp[2] == null || temp[2].equals("null")) {
                cache.festivalTextView.setVisibility(View.GONE);
            } else {
                cache.festivalTextView.setText(temp[2]);
                cache.festivalTextView.setVisibility(View.VISIBLE);
            }
            cache.dayTextView.setText(temp[1]);
            cache.sectionView.setVisibility(View.VISIBLE);
            cache.listDivider.setVisibility(View.GONE);
        } else {
            cache.sectionView.setVisibility(View.GONE);
            cache.listDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        // In calendar mode the count includes the day headers.
        if (mCalendarItems != null) {
            return mCalendarItems.size();
        }
        return mConferences != null ? mConferences.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (mCalendarItems != null) {
            return position >= 0 && position < mCalendarItems.size() ? mCalendarItems.get(position) : null;
        }
        return position >= 0 && position < getCount() ? mConferences.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        if (mCalendarItems != null) {
            return position;
        }
        // Plain-list ids are conference ids, or 0 out of range; calendar ids are positions, since
        // headers have no id.
        return position >= 0 && position < getCount() ? mConferences.get(position).confId : 0;
    }

    public long getLastItemStartTime() {
        int count = getCount();
        // The row read is cast, so it must be a Conference.
        return count > 0 ? ((Conference) getItem(count - 1)).startTime : 0;
    }

    public long getFirstItemStartTime() {
        int count = getCount();
        return count > 0 ? ((Conference) getItem(0)).startTime : 0;
    }

    public void clear() {
        // Empties the list before dropping it, so a caller holding the same list sees it emptied
        // too. Afterwards the helper, indexer and context are gone, and getCount in plain mode
        // returns 0.
        LogUtil.d(TAG, "clear->");
        if (mConferences != null) {
            mConferences.clear();
            mConferences = null;
        }
        if (mRefreshHelper != null) {
            mRefreshHelper.clear();
            mRefreshHelper = null;
        }
        mIndexer = null;
        mContext = null;
        mUserId = 0;
    }
}
