/*
 * Shows board messages in a list grouped under letter headers. setDataSet replaces the full list
 * allMsgs and setDisplayMode picks a filter; both end in the overridden notifyDataSetChanged,
 * which rebuilds visibleMsgs from allMsgs by category, sorts it with
 * IBroadActivity.BoardComparator and only then tells the list view. Every count, item and section
 * lookup reads visibleMsgs, so a change to allMsgs shows only after that rebuild. getView shows a
 * letter header on a row when it is the first visible row whose firstPinyin starts with the same
 * upper-cased letter.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.contact.IBroadActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BbsBoardAdapter extends BaseAdapter implements SectionIndexer
{
    private static final String TAG = BbsBoardAdapter.class.getSimpleName();
    
    private Context context;
    
    /**
     * Rebuilt from allMsgs on each notifyDataSetChanged, so direct edits to it are lost at the
     * next refresh.
     */
    private List<BBSBoardMsg> visibleMsgs;    // 可见的消息列表
    
    /**
     * Holds every message passed to setDataSet, unfiltered and in the order given.
     */
    private List<BBSBoardMsg> allMsgs;    // 全部的消息列表
    
    /**
     * Compared against the IBroadActivity filter constants; it is 0 until setDisplayMode is
     * called.
     */
    private int displayMode;
    
    /**
     * <p>
     * Title: ViewHolder
     * </p>
     * <p>
     * Description: 消息item的视图
     * </p>
     */
    public static class ViewHolder
    {
        /**
         * Header row holding the section letter; getView shows it only on the first row of each
         * letter group.
         */
        RelativeLayout letterLayout;
        TextView letterView;
        ImageView avatarView;
        TextView nameView;
        TextView typeView;
    }
    
    /**
     * <p>
     * Title: 构造函数
     * </p>
     * <p>
     * Description:
     * </p>
     * @param context
     */
    public BbsBoardAdapter(Context context)
    {
        this.context = context;
        // Both lists start empty, so getCount is 0 until setDataSet is called.
        this.visibleMsgs = new ArrayList<BBSBoardMsg>(0);
        this.allMsgs = new ArrayList<BBSBoardMsg>(0);
    }
    
    /**
     * (non-Javadoc)
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override
    public Object[] getSections()
    {
        // No section labels are offered; lookups pass the letter itself as an int char code to
        // getPositionForSection.
        return null;
    }
    
    /**
     * 根据当前 section 获取 position
     * (non-Javadoc)
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override
    public int getPositionForSection(int section)
    {
        // Linear scan of visibleMsgs comparing char codes. For example, section 66 matches a
        // firstPinyin starting with 'b' or 'B'. Returns -1 when no row starts with that letter.
        for (int i = 0; i < getCount(); i++)
        {
            // Throws if firstPinyin is null or empty.
            char cTmp = visibleMsgs.get(i).firstPinyin.toUpperCase().charAt(0);
            if (cTmp == section)
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * 根据当前 position 获取 section
     * @param position
     * @return
     */
    public int getSectionForPosition(int position)
    {
        // Returns the upper-cased first char of firstPinyin. Throws if position is out of range or
        // firstPinyin is empty.
        return visibleMsgs.get(position).firstPinyin.toUpperCase().charAt(0);
    }
    
    /**
     * Ids are row positions, so an id changes whenever filtering or sorting moves a row.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * 设置群消息列表
     * @param collection
     */
    public void setDataSet(Collection<? extends BBSBoardMsg> collection)
    {
        // Clearing first means a null collection leaves the adapter empty instead of keeping the
        // old messages.
        allMsgs.clear();
        if (null != collection)
        {
            LogUtil.info(TAG, "setDataSet-> size is " + collection.size());
            allMsgs.addAll(collection);
        }
        else
        {
            LogUtil.warn(TAG, "setDataSet->invalid param of collection null or empty");
        }
        
        // Goes through the override below, which refilters and sorts before observers are told.
        notifyDataSetChanged();
    }
    
    /**
     * @param mode
     */
    public void setDisplayMode(int mode)
    {
        // The refresh is needed because visibleMsgs reflects the new mode only after it is
        // rebuilt.
        this.displayMode = mode;
        
        notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetChanged()
    {
        // Rebuilds from scratch. If displayMode matches none of the three filters, visibleMsgs
        // stays empty and the list shows nothing.
        visibleMsgs.clear();
        
        if (this.displayMode == IBroadActivity.FILTER_ALL)
        {
            visibleMsgs.addAll(allMsgs);
        }
        else if (this.displayMode == IBroadActivity.FILTER_TASK)
        {
            for (BBSBoardMsg boardMsg : allMsgs)
            {
                // The category match is exact and case-sensitive; a null category is skipped
                // because the literal is the receiver.
                if ("task".equals(boardMsg.category))
                {
                    visibleMsgs.add(boardMsg);
                }
            }
        }
        else if (this.displayMode == IBroadActivity.FILTER_BBS)
        {
            for (BBSBoardMsg boardMsg : allMsgs)
            {
                if ("bbs".equals(boardMsg.category))
                {
                    visibleMsgs.add(boardMsg);
                }
            }
        }
        
        // Headers appear only at the first row of each letter, so rows sharing a letter fall under
        // one header only when this comparator places them next to each other.
        Collections.sort(visibleMsgs, new IBroadActivity.BoardComparator());
        
        // Observers are told only after visibleMsgs is final, so getCount and getView read the new
        // list.
        super.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        ViewHolder holder = null;
        
        // A new row inflates the layout and caches its child views in a ViewHolder tag; a recycled
        // row reuses that tag.
        if (null == convertView)
        {
            view = LayoutInflater.from(context).inflate(R.layout.addressbook_ibroadcast_item, null, false);
            holder = new ViewHolder();
            
            holder.avatarView = (ImageView)view.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView)view.findViewById(R.id.tv_name);
            holder.typeView = (TextView)view.findViewById(R.id.tv_type);
            holder.letterLayout = (RelativeLayout)view.findViewById(R.id.rl_letter);
            holder.letterView = (TextView)view.findViewById(R.id.tv_letter);
            
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
        
        BBSBoardMsg boardMsg = getMessage(position);
        // Header test. For example, rows with firstPinyin "an", "ai", "bo" give sections 65, 65
        // and 66. getPositionForSection returns 0 for rows 0 and 1 and returns 2 for row 2, so
        // rows 0 and 2 show a header and row 1 hides it.
        if (position == getPositionForSection(getSectionForPosition(position)))
        {
            holder.letterLayout.setVisibility(View.VISIBLE);
            // The header shows the whole firstPinyin string, not only its upper-cased first
            // letter.
            holder.letterView.setText(boardMsg.firstPinyin);
        }
        else
        {
            holder.letterLayout.setVisibility(View.GONE);
        }
        
        holder.nameView.setText(boardMsg.boardName);
        AvatarUtil.loadAvatarFromUrl(holder.avatarView, (String)null, boardMsg.avatar);
        
        // Visibility is reset on every bind because a recycled row may have hidden the tag for an
        // earlier message.
        holder.typeView.setVisibility(View.VISIBLE);
        if ("bbs".equals(boardMsg.category))
        {
            holder.typeView.setText(R.string.uc_bbs_type_bbs);
            holder.typeView.setBackgroundResource(R.drawable.addressbook_blue_corner_bg);
            holder.typeView.setTextColor(context.getResources().getColor(R.color.soft_blue));
        }
        else if ("task".equals(boardMsg.category))
        {
            holder.typeView.setText(R.string.uc_bbs_type_task);
            holder.typeView.setBackgroundResource(R.drawable.addressbook_mango_corner_bg);
            holder.typeView.setTextColor(context.getResources().getColor(R.color.mango));
        }
        else
        {
            // Messages of any other category show no type tag.
            holder.typeView.setVisibility(View.GONE);
        }
        
        return view;
    }
    
    @Override
    public int getCount()
    {
        return visibleMsgs.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return getMessage(position);
    }
    
    /**
     * Description:根据指定位置position获取可见列表中的消息对象
     * @param position
     * @return
     */
    public BBSBoardMsg getMessage(int position)
    {
        // An out-of-range position is logged and gives null instead of throwing.
        if (position >= 0 && position < getCount())
        {
            return visibleMsgs.get(position);
        }
        else
        {
            LogUtil.warn(TAG, "getItem->Invalid position: %d", position);
            return null;
        }
        
    }
    
}
