/*
 * Lists departments in a row layout given by resource id, showing each name and a check mark only
 * on the department whose deptId equals the orgId passed in. The caller's list is stored and read
 * directly instead of ArrayAdapter's storage, which is why count and item are overridden. clear
 * drops the list and the context.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.Department;

import java.util.List;

public class ChooseDeptAdapter extends ArrayAdapter<Department> {

    /**
     * Inflated for every new row, so the layout must contain the name and check views looked up in
     * getView.
     */
    private int textViewResourceId;
    private Context ctx;
    private List<Department> depList;
    /**
     * Compared with each deptId in getView to decide where the check mark shows.
     */
    private int curOrgId;

    public ChooseDeptAdapter(Context context, int textViewResourceId, List<Department> deptList, int orgId) {
        super(context, textViewResourceId);
        this.ctx = context;
        this.textViewResourceId = textViewResourceId;
        this.depList = deptList;
        this.curOrgId = orgId;
    }

    @Override
    public int getCount() {
        return depList != null ? depList.size() : 0;
    }

    @Override
    public void clear() {
        if (depList != null) {
            depList.clear();
            // The caller's list is emptied, not only dropped, and getCount then returns 0; nothing
            // is notified here.
            depList = null;
        }

        ctx = null;
        // Only a request; the runtime may or may not collect at once.
        System.gc();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, which is left at its
        // default here.
        return false;
    }

    @Override
    public Department getItem(int position) {
        return (position >= 0 && position < getCount()) ? depList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(textViewResourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.addressbook_org_dept_item_name_tv);
            viewHolder.checkIV = (ImageView) convertView.findViewById(R.id.check_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Positions come from the list view within getCount, so the index is in range here.
        Department dep = depList.get(position);
        viewHolder.nameTV.setText(dep.deptName);
        viewHolder.checkIV.setVisibility((dep.deptId == curOrgId) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public class ViewHolder {
        public ImageView portraitIV;
        public TextView nameTV;
        public ImageView checkIV;
    }
}
