/*
 * Backs a list view of document summaries with its own DocumentInfo list instead of ArrayAdapter's
 * storage, and overrides getCount, getItem, getPosition and the mutators so every read and write
 * goes through that list. Each mutator that changes the list calls notifyDataSetChanged, and
 * update takes the caller's list reference rather than copying it. getView inflates a row once,
 * caches its child views in a SummaryHolder kept as the view tag, and then rebinds the icon,
 * title, uploader, comment badge, time and size for each position.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SummaryListAdapter extends ArrayAdapter<DocumentInfo>
{
    private final String TAG = SummaryListAdapter.class.getSimpleName();
    /**
     * The only store the adapter reads; the superclass list stays empty, so ArrayAdapter methods
     * not overridden here would not see these items.
     */
    private List<DocumentInfo> summaryList;
    private LayoutInflater inflater;
    private int itemResourceId;
    private Context context;

    public SummaryListAdapter(Context context, int textViewResourceId)
    {
        // Passes resource 0 because getView inflates itemResourceId itself and never relies on the
        // superclass row layout.
        super(context, 0);
        this.itemResourceId = textViewResourceId;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.summaryList = new ArrayList<DocumentInfo>(0);
    }

    /**
     * Returns the live list, so changes made through it skip notifyDataSetChanged and the view
     * does not refresh until something else notifies.
     */
    public List<DocumentInfo> getSummaryList()
    {
        return summaryList;
    }

    public void add(DocumentInfo object)
    {
        if (null != object)
        {
            summaryList.add(object);
            notifyDataSetChanged();
        }
    }

    /**
     * A null list becomes an empty one so getCount and getView never dereference null; a non-null
     * list is kept by reference, so later add or remove calls also change the caller's list.
     */
    public void update(List<DocumentInfo> list)
    {
        if (null == list)
        {
            summaryList = new ArrayList<DocumentInfo>(0);
        }
        else
        {
            summaryList = list;
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends DocumentInfo> collection)
    {
        // Appends at getCount(), which is the current list size, so with 3 items the collection
        // lands at indexes 3 and beyond.
        addAll(getCount(), collection);
    }

    public void addAll(int index, Collection<? extends DocumentInfo> collection)
    {
        if (collection != null && collection.size() > 0)
        {
            // The index must lie between 0 and the size, otherwise List.addAll throws
            // IndexOutOfBoundsException; an empty or null collection is ignored without notifying.
            summaryList.addAll(index, collection);
            notifyDataSetChanged();
        }
    }

    public void addAll(DocumentInfo... items)
    {
        if (items != null && items.length > 0)
        {
            for (DocumentInfo summary : items)
            {
                summaryList.add(summary);
            }
            notifyDataSetChanged();
        }
    }

    public void clear()
    {
        summaryList.clear();
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return summaryList.size();
    }

    public DocumentInfo getItem(int position)
    {
        return summaryList.get(position);
    }

    /**
     * The id is the row position and not DocumentInfo.id, so an item's id shifts after an insert
     * or remove before it.
     */
    public long getItemId(int position)
    {
        return position;
    }

    public int getPosition(DocumentInfo item)
    {
        return summaryList.indexOf(item);
    }

    public void insert(DocumentInfo object, int index)
    {
        // A negative index or null object is ignored, but an index above the size still reaches
        // List.add and throws.
        if (0 <= index && null != object)
        {
            summaryList.add(index, object);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that matches DocumentInfo.id and returns the first hit, or null when no item
     * matches.
     */
    public DocumentInfo getItemById(long contentId)
    {
        if (null != summaryList)
        {
            for (DocumentInfo info : summaryList)
            {
                if (info.id == contentId)
                {
                    return info;
                }
            }
        }
        return null;
    }

    public void remove(DocumentInfo object)
    {
        // List.remove uses equals and drops only the first equal item; nothing is notified when no
        // item matched.
        if (summaryList.remove(object))
        {
            notifyDataSetChanged();
        }
        else
        {
            LogUtil.i(TAG, "remove->not found doc object: %s", object);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        SummaryHolder itemHolder;
        DocumentInfo summary = getItem(position);
        if (convertView == null)
        {
            view = inflater.inflate(itemResourceId, null);
            itemHolder = new SummaryHolder();
            itemHolder.avatarIV = (ImageView) view.findViewById(R.id.summary_document_iv);
            itemHolder.titleTV = (TextView) view.findViewById(R.id.summary_item_title_tv);
            itemHolder.commentsTV = (TextView) view.findViewById(R.id.summary_item_comments_tv);
            itemHolder.sizeTV = (TextView) view.findViewById(R.id.summary_item_size_tv);
            itemHolder.fromTV = (TextView) view.findViewById(R.id.summary_item_from_tv);
            itemHolder.updateTimeTV = (TextView) view.findViewById(R.id.summary_item_update_time_tv);
            itemHolder.formatTV = (TextView) view.findViewById(R.id.summary_document_format_tv);

            // The typeface is loaded from assets only when a row is inflated, so recycled rows
            // reuse the one already set.
            Typeface trebuc = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf");
            itemHolder.formatTV.setTypeface(trebuc);

            view.setTag(itemHolder);
        }
        else
        {
            view = convertView;
            itemHolder = (SummaryHolder) view.getTag();
        }

        // Reset on every bind so a recycled row does not keep the format label state of its
        // previous item before the icon branch runs.
        itemHolder.formatTV.setVisibility(View.GONE);
        // contentType 1 gets a fixed icon; every other value has its icon chosen from the title.
        if ((summary.contentType == 1))
        {
            itemHolder.avatarIV.setBackgroundResource(R.drawable.file_type_code);
        }
        else
        {
            AvatarUtil.setFileTypeIcon(itemHolder.avatarIV, itemHolder.formatTV, summary.title);
        }

        String summaryNameLabel;

        // With a non-empty format the title is inserted into the formatted string resource;
        // otherwise the raw title is shown.
        if (!TextUtils.isEmpty(summary.format))
        {
            summaryNameLabel = String.format(context.getString(R.string.chatoption_summary_name_label), summary.title);
        }
        else
        {
            summaryNameLabel = summary.title;
        }
        itemHolder.titleTV.setText(summaryNameLabel);
        itemHolder.fromTV.setText(summary.uploadUserName);

        // A count of 0 or less clears the text and shows the no-comments background; 1 to 99 shows
        // the number, and anything above 99, such as 250, shows "99+".
        if (summary.commentsCount > 0)
        {
            itemHolder.commentsTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comments_num));
            if (summary.commentsCount > 99)
            {
                itemHolder.commentsTV.setText("99+");
            }
            else
            {
                itemHolder.commentsTV.setText(String.valueOf(summary.commentsCount));
            }
        }
        else
        {
            itemHolder.commentsTV.setText("");
            itemHolder.commentsTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.no_comments_num));
        }

        // createTime is scaled from seconds to milliseconds; the long literal makes the product
        // long, so a value such as 1,700,000,000 times 1000 does not overflow int.
        itemHolder.updateTimeTV.setText(DateUtil.formatSummaryUpdateTime(context, summary.createTime * 1000L));
        itemHolder.sizeTV.setText(StringUtil.getFileLength(summary.size));
        return view;
    }

    /**
     * Holds the row's child views so binding skips findViewById after the first inflation.
     */
    class SummaryHolder
    {
        ImageView avatarIV;
        TextView titleTV;
        TextView commentsTV;
        TextView sizeTV;
        TextView fromTV;
        TextView updateTimeTV;
        TextView formatTV;
    }
}
