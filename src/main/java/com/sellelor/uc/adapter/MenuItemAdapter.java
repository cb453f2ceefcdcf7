/*
 * Fills a dialog menu list from a list of MenuItem2 entries. Each getView call inflates a fresh
 * row through createItemView, which picks one of two layouts by item type, and then binds the
 * title and content. Rows are never recycled. When the inflated layout holds a menu_item_btn radio
 * button, a MenuClickListener bound to the row position forwards its clicks, together with the
 * dialog, to the ChatDialogListener.
 */
package com.sellelor.uc.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatDialogListener;

import java.util.List;

public class MenuItemAdapter extends BaseAdapter
{
    /**
     * <p>
     * Title: MenuItem2
     * </p>
     * <p>
     * Description: 自定义的菜单item
     * </p>
     */
    public static class MenuItem2
    {
        public String title;//组件标题
        
        public String content;//内容
        
        /**
         * Type 3 selects the chat_msg_menu_cancle_item layout with a radio button; -1 and every
         * other value use the title and content layout.
         */
        public int type = -1;
        
    }
    
    private ChatDialogListener listener; // 菜单项点击监听者
    
    /**
     * The caller's list is kept as given, not copied; a null list gives a count of 0.
     */
    private List<MenuItem2> items; // 数据项
    
    private Dialog dialog; //窗体对象
    private Context context; //上下文环境
    
    /**
     * <p>
     * Title: ViewHolder
     * </p>
     * <p>
     * Description: 视图盒子
     * </p>
     */
    final class ViewHolder
    {
        TextView titleView;//标题
        
        TextView contentView; //内容
        
        RadioButton radioButton;
    }
    
    /**
     * <p>
     * Title: 构造函数
     * </p>
     * <p>
     * Description:
     * </p>
     * @param context 上下文环境
     * @param dialog 窗体对象
     * @param items 数据项
     * @param listener 菜单项点击监听者
     */
    public MenuItemAdapter(Context context, Dialog dialog, List<MenuItem2> items, ChatDialogListener listener)
    {
        this.dialog = dialog;
        this.listener = listener;
        this.items = items;
        this.context = context;
    }
    
    @Override
    public int getCount()
    {
        return (items != null ? items.size() : 0);
    }
    
    @Override
    public Object getItem(int position)
    {
        return getMenuItem(position);
    }
    
    public MenuItem2 getMenuItem(int position)
    {
        // Throws on a null list or an out-of-range position.
        return items.get(position);
    }
    
    @Override
    public long getItemId(int id)
    {
        // Every row reports id 0.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored, so a row is never reused with the other layout, at the cost of
        // one inflate per bind.
        View view = createItemView(position);
        ViewHolder holder = (ViewHolder)view.getTag();
        
        MenuItem2 item = getMenuItem(position);
        // For type 3 only the radio button text is set.
        if (item.type == 3)
        {
            holder.radioButton.setText(item.title);
        }
        else
        {
            holder.titleView.setText(item.title);
            if (null != item.content)
            {
                holder.contentView.setText(item.content);
            }
            else
            {
                // Hidden when there is no content; the view is freshly inflated, so no earlier
                // visibility needs resetting.
                holder.contentView.setVisibility(View.GONE);
            }
        }
        
        return view;
    }
    
    /**
     * <p>
     * Description: 创建视图
     * </p>
     * @param position
     * @return
     */
    private View createItemView(int position)
    {
        View view = null;
        ViewHolder holder = new ViewHolder();
        
        MenuItem2 item = getMenuItem(position);
        
        if (item.type == 3)
        {
            view = LayoutInflater.from(context).inflate(R.layout.chat_msg_menu_cancle_item, null);
        }
        else
        {
            view = LayoutInflater.from(context).inflate(R.layout.chat_pbx_menu_item, null);
        }
        // findViewById returns null for views missing from the chosen layout, so only the fields
        // of that layout can be used.
        holder.radioButton = (RadioButton)view.findViewById(R.id.menu_item_btn);
        holder.titleView = (TextView)view.findViewById(R.id.title);
        holder.contentView = (TextView)view.findViewById(R.id.content);
        // Only layouts with menu_item_btn get a click listener. The position is captured here and
        // stays correct because this view is never rebound to another position.
        if (holder.radioButton != null)
        {
            // 绑定点击事件
            holder.radioButton.setOnClickListener(new MenuClickListener(position, listener, dialog));
        }
        
        view.setTag(holder);
        return view;
    }
    
    /**
     * <p>
     * Title: MenuClickListener
     * </p>
     * <p>
     * Description: 菜单项的单击监听者
     * </p>
     */
    class MenuClickListener implements View.OnClickListener
    {
        private ChatDialogListener listener;
        
        private Dialog dialog; //当前操作的对话框
        
        private int position; //当前选中数据项在列表的位置
        
        public MenuClickListener(int position, ChatDialogListener listener, Dialog dialog)
        {
            this.position = position;
            this.listener = listener;
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(View v)
        {
            // A null listener makes clicks do nothing; the dialog is passed through and is not
            // dismissed here.
            if (null != listener)
            {
                listener.onDialogButtonClick(dialog, position);
            }
        }
    }
}
