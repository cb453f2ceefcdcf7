/*
 * Lists phone contacts sorted in their natural order under letter headers, optionally with
 * selection check boxes. setContacts copies and sorts the given list, then refreshes. When check
 * boxes are shown, the constructor takes two lists from SelectedDataStore. Contacts in
 * defaultSelectedList draw the default-checked drawable and contacts in selectedList the checked
 * one. Each avatar is the contact's photo, or else coloured initials.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneContacterAdapter extends BaseAdapter implements SectionIndexer
{
    private static String TAG = PhoneContacterAdapter.class.getSimpleName();
    
    /**
     * The adapter's own copy of the contacts; never null, since setContacts clears and refills it.
     */
    private List<PhoneContacter> contacts = new ArrayList<PhoneContacter>();
    
    private Context context;
    
    /* 是否显示CheckBox */
    private boolean showCheckBox;
    
    /**
     * Set only when showCheckBox is true; otherwise both lists stay null and the check box is
     * hidden.
     */
    public List<PhoneContacter> selectedList;
    
    public List<PhoneContacter> defaultSelectedList;
    
    /**
     * <p>
     * Title: 构造函数
     * </p>
     * <p>
     * Description:
     * </p>
     * @param context
     */
    public PhoneContacterAdapter(Context context, boolean showCheckBox)
    {
        this.context = context;
        this.showCheckBox = showCheckBox;
        
        if (showCheckBox)
        {
            selectedList = SelectedDataStore.getInstance().getPhoneContacters();
            defaultSelectedList = SelectedDataStore.getInstance().getPhoneContactersExtra();
        }
    }
    
    /**
     * Description:设置成员数据集，同时notifyDataSetChanged
     * @param contacts
     */
    public void setContacts(List<PhoneContacter> contacts)
    {
        this.contacts.clear();
        if (contacts != null)
        {
            this.contacts.addAll(contacts);
            // Headers compare each row with the one before it, so rows with the same capital form
            // one group only when this ordering puts them next to each other.
            Collections.sort(this.contacts);
        }
        notifyDataSetChanged();
    }
    
    public List<PhoneContacter> getContacts()
    {
        return contacts;
    }
    
    @Override
    public int getCount()
    {
        return contacts != null ? contacts.size() : 0;
    }
    
    @Override
    public Object getItem(int index)
    {
        if (index < 0 || index >= getCount())
        {
            return null;
        }
        else
        {
            return contacts.get(index);
        }
    }
    
    @Override
    public long getItemId(int index)
    {
        return index;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PhoneContacter contact = (PhoneContacter)getItem(position);
        
        /*
         * 滚动时,一般情况下不需要重新加载布局和设置ID,直接从tag中读取所需的UI元素即可， 而不必每次都调用inflate和findViewById
         */
        ViewHolder holder = null;
        if (null != convertView)
        {
            // 存在布局设置可复用
            holder = (ViewHolder)convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.addressbook_contact_item, null);
            holder = new ViewHolder();
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.common_portrait_iv);//头像
            holder.nameText = (TextView)convertView.findViewById(R.id.contacter_name_tv);//显示名字
            holder.sectionLayout = (RelativeLayout)convertView.findViewById(R.id.tag_item_layout);//显示首字母
            holder.sectionText = (TextView)convertView.findViewById(R.id.tag_item_head_tv);//首字母文本
            holder.colorText = (TextView)convertView.findViewById(R.id.colorful_show_text);//多彩显示首字母
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.contact_add_item_check_ck);
            convertView.setTag(holder);
        }
        
        // Check box visibility and drawable are set on every bind so a recycled row does not keep
        // another contact's state.
        holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        
        // Default selection takes precedence over normal selection; contains relies on
        // PhoneContacter.equals.
        if (defaultSelectedList != null && defaultSelectedList.contains(contact))
        {
            holder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
        }
        else
        {
            holder.checkBox.setBackgroundResource(selectedList != null && selectedList.contains(contact)
                    ? R.drawable.app_radio_checked : R.drawable.app_radio_not_checked);
        }
        
        // 设置首字母显示
        String capitalStr = contact.getCapital();
        // Header rule: row 0 always has a header, and a later row gets one only when its capital
        // differs, ignoring case, from the previous row's. For example, capitals A, a, B show
        // headers on rows 0 and 2.
        if (position == 0)
        {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionText.setText(capitalStr);
        }
        else
        {
            PhoneContacter preContact = (PhoneContacter)getItem(position - 1);
            String preStr = preContact.getCapital();
            // A null previous capital always starts a new header.
            if (null != preStr && preStr.equalsIgnoreCase(capitalStr))
            {
                holder.sectionLayout.setVisibility(View.GONE);
            }
            else
            {
                holder.sectionLayout.setVisibility(View.VISIBLE);
                holder.sectionText.setText(capitalStr);
            }
        }
        
        // The photo is used only when the URI string is non-empty and the bitmap is loaded;
        // otherwise the initials are shown over a colour picked by getColorIndex.
        if (!TextUtils.isEmpty(contact.getPhotoUri()) && null != contact.getPhoto())
        {
            holder.colorText.setVisibility(View.GONE);
            holder.avatarView.setImageBitmap(contact.getPhoto());
        }
        else
        {
            // 多彩显示联系人姓名首字
            holder.colorText.setVisibility(View.VISIBLE);
            String abbr = AvatarUtil.getAvatarInitials(contact.getName());
            holder.colorText.setText(abbr);
            
            ColorDrawable drawable = new ColorDrawable(AvatarUtil.getAvatarColor(contact.getColorIndex()));
            holder.avatarView.setImageDrawable(drawable);
        }
        
        //设置联系人姓名
        holder.nameText.setText(contact.getName());
        
        return convertView;
    }
    
    @Override
    public Object[] getSections()
    {
        // An empty section array; lookups go through getPositionForSection with a char code.
        return new Object[0];
    }
    
    @Override
    public int getPositionForSection(int section)
    {
        // Finds the first contact whose capital, upper-cased at its first char, equals section.
        // For example, section 67 ('C') matches "c" or "Ch". Empty capitals are skipped, and the
        // result is -1 if nothing matches.
        for (int i = 0, size = contacts.size(); i < size; i++)
        {
            String str = contacts.get(i).getCapital();
            if (!TextUtils.isEmpty(str))
            {
                char a = str.charAt(0);
                if (Character.toUpperCase(a) == section)
                {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
    @Override
    public int getSectionForPosition(int position)
    {
        // Every position maps to section 0.
        return 0;
    }
    
    /**
     * Cached child views of one addressbook_contact_item row, stored as the row's tag.
     */
    public static class ViewHolder
    {
        public RelativeLayout sectionLayout; //模块
        
        public TextView sectionText; //section文本 
        
        public CheckBox checkBox;
        
        public TextView nameText;
        
        public CircleImageView avatarView; // 用户头像
        
        public TextView colorText; // 多彩文本
    }
}
