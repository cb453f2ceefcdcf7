/*
 * Backs a list of calendar events with its own List of EventBean instead of ArrayAdapter's
 * storage, which is built empty. The typed mutators (upsert, setEvents, insertAll, addEvents,
 * insertEvent, removeEvent, clear) change that list and call notifyDataSetChanged. ArrayAdapter's
 * Object-typed add, addAll, insert, remove and getPosition cast their argument and route to these
 * typed methods. getView recycles rows through a ViewHolder kept in the view tag, and bindItem
 * fills each row with a time range, a recurrence or relative-date line, an icon with a date
 * caption, and the summary.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.EventBean;
import com.sellelor.tasksdk.util.RecurrentUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EventAdapter extends ArrayAdapter {
    private final String TAG = EventAdapter.class.getSimpleName();
    /**
     * Holds the rows shown; setEvents may replace it with the caller's own list, so it is not
     * always a private copy.
     */
    private List<EventBean> events;

    private int layoutResId;
    private Context context;
    /**
     * Pixel cap for the date text, computed once in the constructor from the screen width at that
     * moment.
     */
    private int contentWidth;

    public EventAdapter(Context context, int layoutResId) {
        // Passing 0 as the resource leaves ArrayAdapter's own inflation and list unused; getView
        // and the overrides below supply both.
        super(context, 0);
        this.layoutResId = layoutResId;
        this.context = context;
        events = new ArrayList<EventBean>(0);
        contentWidth = computeContentWidth();
    }

    /**
     * The context is cast to Activity, so the adapter must be built with an Activity context.
     * Example: a 1080 px screen at density 3 loses 200 dp = 600 px, leaving 480 px.
     */
    private int computeContentWidth() {
        int hPadding = DensityUtil.dp2px(context, 200);
        return DeviceUtil.getScreenWidth((Activity)context) - hPadding;
    }

    /**
     * An equal event (by EventBean.equals) is replaced in place, otherwise the new one is
     * inserted. The list is then re-sorted by EventBean's natural order, so inserting at 0 only
     * matters until the sort. A null bean is logged and ignored.
     */
    public void upsert(EventBean bean) {
        if (bean == null) {
            AppLog.warn(TAG, "invalid params of object null");
            return;
        }
        int index = indexOfEvent(bean);
        if (index >= 0) {
            events.set(index, bean);
        } else {
            events.add(0, bean);
        }
        Collections.sort(events);
        notifyDataSetChanged();
    }


    public void setEvents(List<EventBean> eventBeans) {
        // Null becomes an empty list; a non-null list is kept by reference, not copied.
        events = (eventBeans == null ? new ArrayList<EventBean>(0) : eventBeans);
        notifyDataSetChanged();
    }

    @Override
    public void add(Object object) {
        upsert((EventBean)object);
    }

    @Override
    public void addAll(Collection collection) {
        // Appends by inserting at the current count; unlike upsert, this path does not sort.
        insertAll(getCount(), collection);
    }

    @Override
    public void addAll(Object[] elements) {
        addEvents((EventBean[])elements);
    }

    /**
     * start must lie between 0 and getCount() inclusive or List.addAll throws; null or empty input
     * changes nothing and skips the notify.
     */
    public void insertAll(int start, Collection<? extends EventBean> eventBeans) {
        if (eventBeans != null && eventBeans.size() > 0) {
            events.addAll(start, eventBeans);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends in argument order without sorting and without looking for equal events already
     * present.
     */
    public void addEvents(EventBean... eventBeans) {
        if (eventBeans != null && eventBeans.length > 0) {
            for (EventBean item : eventBeans) {
                events.add(item);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        events.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int index) {
        return getEvent(index);
    }

    public EventBean getEvent(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index >= 0 && index < getCount()) {
            return events.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift whenever upsert re-sorts or items are inserted.
        return i;
    }

    @Override
    public int getPosition(Object object) {
        return indexOfEvent((EventBean)object);
    }

    public int indexOfEvent(EventBean event) {
        return events.indexOf(event);
    }

    @Override
    public void insert(Object object, int index) {
        insertEvent((EventBean)object, index);
    }

    /**
     * A negative index or null event is ignored; an index above getCount() still reaches List.add
     * and throws.
     */
    public void insertEvent(EventBean event, int index) {
        if (index >= 0 && event != null) {
            events.add(index, event);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(Object object) {
        removeEvent((EventBean) object);
    }

    public void removeEvent(EventBean event) {
        // List.remove drops only the first equal element, and the notify happens only when
        // something was removed.
        if (events.remove(event)) {
            notifyDataSetChanged();
        } else {
            AppLog.info(TAG, "remove->not found doc object: %s", event);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // Inflating without a parent drops the root's layout_ attributes; the holder goes into
            // the tag so recycled rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        bindItem(holder, position);

        return convertView;
    }

    private void bindItem(ViewHolder holder, int position) {
        final EventBean event = getEvent(position);
        // startTime and endTime are seconds; multiplying by 1000L does the arithmetic in long so
        // the millisecond value cannot overflow int.
        String startTimeStr = DateTimeUtils2.formatDate(event.startTime * 1000L, "HH:mm");
        String endTimeStr = DateTimeUtils2.formatDate(event.endTime * 1000L, "HH:mm");
        String dateText;
        int textColor;
        // Recurring events with a rule show the rule's description in the subtitle color; all
        // others, including recurring ones whose rRule is null, show the start date relative to
        // now in the selected color.
        if (event.isRecurrent && event.rRule != null) {
            boolean isEnglish = DeviceUtil.isEn(context);
            dateText = RecurrentUtil.getRecurrentDesc(context, event.rRule, isEnglish);
            textColor = context.getResources().getColor(R.color.ts_item_subtitle_color);
        } else {
            dateText = DateTimeUtils2.formatRelativeDateFromSeconds(context, event.startTime);
            textColor = context.getResources().getColor(R.color.ts_common_selected_text_color);
        }
        holder.time.setText(startTimeStr + "-" + endTimeStr);
        // 设置事件日期显示
        int limitedWidth = ViewHelper.getLimitedTextWidth(holder.date, dateText, contentWidth);
        holder.date.setWidth(limitedWidth);
        holder.date.setText(dateText);
        holder.date.setTextColor(textColor);
        if (event.isGnet) {
            holder.logo.setImageResource(R.drawable.ts_cal_event_gnet_icon);
        } else {
            holder.logo.setImageResource(R.drawable.ts_cal_event_common_icon);
        }
        // The logo caption uses the same start time in a time-or-date format, regardless of the
        // recurrence branch above.
        String date = DateTimeUtils2.formatRelativeTimeOrDate(this.context, event.startTime * 1000L);
        holder.logoDate.setText(date);
        holder.title.setText(event.summary);
    }


    private ViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView)convertView.findViewById(R.id.ts_common_item_title_tv);

        holder.time = (TextView)convertView.findViewById(R.id.ts_common_item_time_tv);
        holder.subArea = convertView.findViewById(R.id.ts_common_item_sub_area);
        holder.date = (TextView)convertView.findViewById(R.id.ts_common_item_date_tv);
        holder.logo = (ImageView)convertView.findViewById(R.id.ts_cal_logo_avatar_iv);
        holder.logoDate = (TextView)convertView.findViewById(R.id.ts_cal_logo_date_tv);
        return holder;
    }

    class ViewHolder {
        TextView time;
        TextView date;
        TextView logoDate;
        TextView title;
        ImageView logo;
        View subArea;
    }
}
