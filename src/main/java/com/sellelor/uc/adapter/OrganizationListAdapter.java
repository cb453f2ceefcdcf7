/*
 * Shows one level of an organization as a mixed list of departments, contacts and video rooms,
 * each with its own row layout chosen by getItemViewType. When selectable is set, department and
 * contact rows get check boxes. Their state comes from allChecked, the shared SelectedDataStore
 * and the fixed selectedIds. Clicks on department rows go to an OnOrgItemListener set through
 * setListener. Contact rows take presence icons from presenceMap, which callers fill through
 * getPresenceMap. Items live in a private list replaced by setItems; getCount, getItem and
 * getPosition read that list, not the ArrayAdapter storage.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.conf.VideoRoom;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.thrift.PresenceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: OrganizationListAdapter
 * </p>
 * <p>
 * Description: 组织结构列表Adapter
 * </p>
 */
public class OrganizationListAdapter extends ArrayAdapter<Object>
{
    private final String TAG = "OrganizationListAdapter";
    private Context context;
    
    /**
     * Created lazily by setItems or getItems and null until then; getCount treats null as empty.
     */
    private List<Object> items;
    
    private LayoutInflater inflater;
    private boolean selectable;
    /**
     * Ids that isFixed reports as pre-checked; may be null.
     */
    public int[] selectedIds;
    /**
     * In isFixed, a limit of 0 or less also marks the app user as fixed.
     */
    private int limit;
    /**
     * When true, every selectable department and contact row is drawn checked with the
     * default-checked drawable.
     */
    private boolean allChecked;
    
    /* 在线状态 */
    private Map<Integer, PresenceType> presenceMap = new HashMap<Integer, PresenceType>();
    
    private OnOrgItemListener listener;
    
    /**
     * Its scope decides whether departments can be selected. It must be non-null when selectable
     * is true, because getView reads source.scope in that case.
     */
    public SelectFromWhere source;
    /**
     * When true, contact check boxes are hidden even in selectable mode.
     */
    private boolean checkable;
    
    /**
     * 
     * @param context 
     * @param textViewResourceId
     */
    public OrganizationListAdapter(Context context, int textViewResourceId, boolean selectable, int[] selectedIds,
            int limit, boolean allChecked, SelectFromWhere source)
    {
        super(context, textViewResourceId);
        this.context = context;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.selectable = selectable;
        this.selectedIds = selectedIds;
        this.limit = limit;
        this.allChecked = allChecked;
        this.source = source;
    }
    
    /**
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getCount()
     */
    
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }
    
    public void setCheckable(boolean checkable)
    {
        this.checkable = checkable;
    }
    
    /**
     * Description:设置数据集，同时刷新
     * @param newItems
     */
    public void setItems(List<Object> newItems)
    {
        if (null == items)
        {
            items = new ArrayList<Object>();
        }
        
        // The list is cleared and refilled, not replaced, so a list obtained earlier from getItems
        // stays the live backing list.
        items.clear();
        items.addAll((newItems == null) ? new ArrayList<Object>(0) : newItems);
        notifyDataSetChanged();
    }
    
    public List<Object> getItems()
    {
        if (null == items)
        {
            items = new ArrayList<Object>();
        }
        
        return items;
    }
    
    
    /**
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getItemViewType(int)
     */
    
    public int getItemViewType(int position)
    {
        // Reads items directly, so it throws if called before setItems or with an out-of-range
        // position. Item classes other than the three below also map to type 0.
        Object item = items.get(position);
        
        if (item instanceof Department)
        {
            return 0;
        }
        else if (item instanceof Contacter)
        {
            return 1;
        }
        else if (item instanceof VideoRoom)
        {
            return 2;
        }
        else
        {
            return 0;
        }
    }
    
    /**
     * Description:item视图类型数量
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getViewTypeCount()
     */
    
    public int getViewTypeCount()
    {
        // Must equal the number of distinct values getItemViewType returns (0, 1 and 2).
        return 3;
    }
    
    @Override
    public int getPosition(Object object)
    {
        int position = -1;
        
        if (null != object && null != items)
        {
            // indexOf compares with equals; the result is -1 for a null or absent object.
            position = items.indexOf(object);
        }
        
        return position;
    }
    
    
    @Override
    public Object getItem(int position)
    {
        if (position >= 0 && position < getCount())
        {
            return items.get(position);
        }
        else
        {
            return null;
        }
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#areAllItemsEnabled()
     */
    
    public boolean areAllItemsEnabled()
    {
        return false;
    }
    
    public void setListener(OnOrgItemListener listener)
    {
        this.listener = listener;
    }
    
    
    public View getView(final int position, View view, ViewGroup parent)
    {
        DeptViewHolder holder;
        StaffViewHolder holderStaff = null;
        
        int type = getItemViewType(position);
        switch (type)
        {
            case 0: // a department
            {
                // A recycled view is reused only if it carries a department holder under
                // tag_org_dept; otherwise a new row is inflated.
                if (view != null && view.getTag(R.id.tag_org_dept) != null)
                {
                    holder = (DeptViewHolder)view.getTag(R.id.tag_org_dept);
                }
                else if (selectable && source.scope.canSelectDept())
                {
                    // The select layout has check and info areas. The plain layout below leaves
                    // checkBox, checkboxArea and infoArea null, and those fields are read only
                    // when the same selectable condition holds.
                    view = inflater.inflate(R.layout.org_dept_select_item, null);
                    holder = new DeptViewHolder();
                    holder.checkboxArea = (RelativeLayout)view.findViewById(R.id.dept_checkbox_area);
                    holder.infoArea = (RelativeLayout)view.findViewById(R.id.dept_info_area);
                    holder.divider = view.findViewById(R.id.dept_item_devider_view);
                    
                    holder.checkBox = (CheckBox)view.findViewById(R.id.check_ck);
                    holder.nameText = (TextView)view.findViewById(R.id.addressbook_org_dept_item_name_tv);
                    holder.countText = (TextView)view.findViewById(R.id.addressbook_org_dept_item_staffno_tv);
                    
                    // The check state starts cleared here and is set from the data further down.
                    holder.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                    holder.checkBox.setChecked(false);
                }
                else
                {
                    view = LayoutInflater.from(context).inflate(R.layout.addressbook_organization_dept_item, null);
                    holder = new DeptViewHolder();
                    holder.divider = view.findViewById(R.id.dept_item_devider_view);
                    holder.nameText = (TextView)view.findViewById(R.id.addressbook_org_dept_item_name_tv);
                    holder.countText = (TextView)view.findViewById(R.id.addressbook_org_dept_item_staffno_tv);
                }
                
                // Keying the tag by id lets department and staff holders be told apart on recycled
                // views.
                view.setTag(R.id.tag_org_dept, holder);
                
                Department dept = (Department)getItem(position);
                if (null != dept)
                {
                    // The first row has no divider above it.
                    holder.divider.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
                    
                    // isBoss departments show the contact_organization_mydept string instead of
                    // deptName.
                    if (dept.isBoss)
                    {
                        holder.nameText.setText(R.string.contact_organization_mydept);
                    }
                    else
                    {
                        holder.nameText.setText(dept.deptName);
                    }
                    
                    if (selectable && source.scope.canSelectDept())
                    {
                        // Check state priority: allChecked first, then membership in
                        // SelectedDataStore, otherwise unchecked. Departments have no fixed state.
                        if (allChecked)
                        {
                            holder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                            holder.checkBox.setChecked(true);
                        }
                        else if (isSelected(dept.deptId))
                        {
                            holder.checkBox.setBackgroundResource(R.drawable.app_radio_checked);
                            holder.checkBox.setChecked(true);
                        }
                        else
                        {
                            holder.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                            holder.checkBox.setChecked(false);
                        }
                        
                        // Held in a final local so the click listener can pass this row view to
                        // onItemClick2.
                        final View item = view;
                        // Listeners are set on each bind so they carry the current position. The
                        // check box area calls onItemClick2 with the row view and the info area
                        // calls onItemCheck. The listener is used without a null check, so it must
                        // be set before a click.
                        holder.checkboxArea.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                listener.onItemClick2(position, item);
                            }
                        });
                        
                        holder.infoArea.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                listener.onItemCheck(position);
                            }
                        });
                    }
                }
                else
                {
                    LogUtil.info(TAG, "data is null " + position + "/" + getCount());
                }
            }
                break;
            
            case 1: // a staff
            {
                // A recycled view is reused only if it carries a staff holder under tag_org_staff.
                if (view != null && view.getTag(R.id.tag_org_staff) != null)
                {
                    holderStaff = (StaffViewHolder)view.getTag(R.id.tag_org_staff);
                }
                else if (selectable)
                {
                    // In the select layout, the header and section views are hidden when the row
                    // is created and this adapter never shows them.
                    view = inflater.inflate(R.layout.addressbook_contacter_select_item, null);
                    holderStaff = new StaffViewHolder();
                    holderStaff.avatar = (ImageView)view.findViewById(R.id.common_portrait_iv);
                    holderStaff.stateIcon = (ImageView)view.findViewById(R.id.common_userstate_iv);
                    holderStaff.nameText = (TextView)view.findViewById(R.id.contact_add_item_name_tv);
                    holderStaff.deptText = (TextView)view.findViewById(R.id.contact_add_item_dep_tv);
                    holderStaff.postText = (TextView)view.findViewById(R.id.contact_add_item_post_tv);
                    holderStaff.checkBox = (CheckBox)view.findViewById(R.id.contact_add_item_check_ck);
                    holderStaff.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                    holderStaff.checkBox.setChecked(false);
                    
                    RelativeLayout headerLayout = (RelativeLayout)view.findViewById(R.id.swipe_item_head);
                    TextView sectionView = (TextView)view.findViewById(R.id.contact_add_item_catalog_tv);
                    headerLayout.setVisibility(View.GONE);
                    sectionView.setVisibility(View.GONE);
                }
                else
                {
                    // The plain layout leaves checkBox null; checkBox is read only when selectable
                    // is true.
                    view = LayoutInflater.from(context).inflate(R.layout.addressbook_org_item, null);
                    holderStaff = new StaffViewHolder();
                    holderStaff.avatar = (ImageView)view.findViewById(R.id.common_portrait_iv);
                    holderStaff.stateIcon = (ImageView)view.findViewById(R.id.common_userstate_iv);
                    holderStaff.nameText = (TextView)view.findViewById(R.id.contact_add_item_name_tv);
                    holderStaff.deptText = (TextView)view.findViewById(R.id.contact_add_item_dep_tv);
                    holderStaff.postText = (TextView)view.findViewById(R.id.contact_add_item_post_tv);
                }
                
                view.setTag(R.id.tag_org_staff, holderStaff);
                
                final Contacter contacter = (Contacter)getItem(position);
                
                // 设置用户头像
                AvatarUtil.loadAvatarFromUrl(holderStaff.avatar, (String)null, contacter.avatarUrl);
                
                // 设置在线状态
                PresenceType presenceType = presenceMap.get(contacter.contacterId);
                // The presence icon appears only in non-selectable mode and only for ids present
                // in presenceMap; a missing entry hides it.
                if (null != presenceType && !selectable)
                {
                    holderStaff.stateIcon.setVisibility(View.VISIBLE);
                    holderStaff.stateIcon.setImageResource(PresenceManager.getPresenceIcon(presenceType));
                }
                else
                {
                    holderStaff.stateIcon.setVisibility(View.GONE);
                }
                
                // 显示联系人姓名
                holderStaff.nameText.setText(contacter.name);
                
                // 隐藏所属部门
                holderStaff.deptText.setVisibility(View.GONE);
                
                // 有内容时显示在职位栏
                if (!ListUtil.isEmpty(contacter.title))
                {
                    holderStaff.postText.setText(contacter.title);
                    holderStaff.postText.setVisibility(View.VISIBLE);
                }
                else
                {
                    holderStaff.postText.setVisibility(View.GONE);
                }
                
                if (selectable)
                {
                    // Priority: allChecked, then the SelectedDataStore selection
                    // (app_radio_checked), then the fixed ids (default-checked drawable),
                    // otherwise unchecked. For example, an id found both in the store and in
                    // selectedIds is drawn with app_radio_checked.
                    if (allChecked)
                    {
                        holderStaff.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                        holderStaff.checkBox.setChecked(true);
                    }
                    else if (isSelected(contacter.contacterId))
                    {
                        holderStaff.checkBox.setBackgroundResource(R.drawable.app_radio_checked);
                        holderStaff.checkBox.setChecked(true);
                    }
                    else if (isFixed(contacter.contacterId))
                    {
                        holderStaff.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                        holderStaff.checkBox.setChecked(true);
                    }
                    else
                    {
                        holderStaff.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                        holderStaff.checkBox.setChecked(false);
                    }
                    
                    // The flag is inverted here: checkable set to true hides the box.
                    holderStaff.checkBox.setVisibility(checkable ? View.GONE : View.VISIBLE);
                }
            }
                break;
            
            case 2: // a videoroom
            {
                // The untagged slot is enough here because the list view passes back only views of
                // the same view type.
                if (view == null)
                {
                    view = inflater.inflate(R.layout.org_video_room_item, null);
                    holder = new DeptViewHolder();
                    holder.nameText = (TextView)view.findViewById(R.id.title);
                    view.setTag(holder);
                }
                else
                {
                    holder = (DeptViewHolder)view.getTag();
                }
                
                VideoRoom videoRoom = (VideoRoom)items.get(position);
                // confName is parsed as HTML, so any markup in it is rendered.
                holder.nameText.setText(Html.fromHtml(videoRoom.confName));
                
            }
                break;
            
            default:
                break;
        }
        
        return view;
    }
    
    public boolean isSelected(int id)
    {
        // Reads the shared selection on each call. Ids are compared for both kinds, so a contact
        // id also matches a selected department that has the same numeric id.
        List list = SelectedDataStore.getInstance().getSelectedItems();
        if (ListUtil.isEmpty(list))
        {
            return false;
        }
        
        for (Object object : list)
        {
            if (object instanceof Contacter)
            {
                if (((Contacter)object).contacterId == id)
                {
                    return true;
                }
            }
            else if (object instanceof Department)
            {
                if (((Department)object).deptId == id)
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean isFixed(int id)
    {
        // For example, with limit 0 the app user's own id counts as fixed even when selectedIds is
        // null; with limit 5 it is fixed only if it is listed in selectedIds.
        if (id == MyApplication.getInstance().getAppUserId() && limit <= 0)
        {
            return true;
        }
        else if (null == selectedIds)
        {
            return false;
        }
        
        for (int i : selectedIds)
        {
            if (i == id)
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Description:获取在线状态Map
     * @return
     */
    public Map<Integer, PresenceType> getPresenceMap()
    {
        // Returns the live map; callers must call notifyDataSetChanged after changing it for the
        // rows to update.
        return presenceMap;
    }
    
    /**
     * <p>
     * Title: DeptViewHolder
     * </p>
     * <p>
     * Description: 部门旧视图类型
     * </p>
     */
    public class DeptViewHolder
    {
        public RelativeLayout checkboxArea;//checkbox 容器
        
        public RelativeLayout infoArea;//dept info容器
        
        public CheckBox checkBox;//选中框
        
        public View divider; //到部门之间的分隔线
        
        public TextView nameText; //部门名称
        
        public TextView countText; //二级部门数和联系人人数
    }
    
    /**
     * <p>
     * Title: StaffViewHolder
     * </p>
     * <p>
     * Description: 联系人的旧视图类型
     * </p>
     */
    public class StaffViewHolder
    {
        public ImageView avatar;
        
        public ImageView stateIcon;
        
        public TextView nameText;
        
        public TextView deptText;
        
        public TextView postText;
        
        public CheckBox checkBox;
        
    }
    
    /**
     * <p>
     * Title: OnOrgItemListener
     * </p>
     * <p>
     * Description: 部门选中项监听者
     * </p>
     */
    public interface OnOrgItemListener
    {
        /**
         * Called from the check box area of a selectable department row, with the row view.
         */
        public void onItemClick2(int pos, View view);
        
        /**
         * Called from the info area of the same department row.
         */
        public void onItemCheck(int pos);
    }
    
}
