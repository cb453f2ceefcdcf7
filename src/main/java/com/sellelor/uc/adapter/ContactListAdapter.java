/*
 * Shows a list that mixes organization headers (SortKey) and phone contacts (PhoneContacter), with
 * a separate row layout and view type for each. In multi-select mode the constructor takes four
 * lists from the SelectedDataStore singleton. Each check icon is then drawn in one of three
 * states: default-checked, checked, or not checked. Taps on organization rows are passed to the
 * registered OnItemCheckListener with the organization and the intended new state. Contact rows
 * get no click handler here. Whether a contact shows default-checked can depend on the
 * organization set through setSelectedOrganization.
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
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.contact.SortKey;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {

    private Context context;
    private boolean multiSelect = false;
    /**
     * Set through setItems and read as-is. Any element that is not a SortKey is cast to
     * PhoneContacter.
     */
    private List<Object> items;

    /**
     * These four lists are filled only in multi-select mode and stay null otherwise. The "extra"
     * lists mark default-checked entries, and the others mark entries checked by the user.
     */
    public List<SortKey> selectedOrganizations;
    public List<SortKey> checkedOrganizations;
    public List<PhoneContacter> selectedPhoneContacts;
    public List<PhoneContacter> checkedPhoneContacts;

    /**
     * When this organization is also in selectedOrganizations, every contact whose company equals
     * its name is shown default-checked.
     */
    public SortKey selectedOrganization;

    private OnItemCheckListener listener;

    /**
     * View type values must lie in 0..getViewTypeCount()-1 for the list view's recycler, which is
     * why they are 0 and 1.
     */
    private final int viewTypeOrganization = 0;
    private final int viewTypePhone = 1;

    public ContactListAdapter(Context context, boolean multiSelect) {
        this.context = context;
        this.multiSelect = multiSelect;
        if (multiSelect) {
            selectedPhoneContacts = SelectedDataStore.getInstance().getPhoneContacters();
            checkedPhoneContacts = SelectedDataStore.getInstance().getPhoneContactersExtra();
            selectedOrganizations = SelectedDataStore.getInstance().getContactGroups();
            checkedOrganizations = SelectedDataStore.getInstance().getContactGroupsExtra();
        }
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, one for organization rows and one for contact rows, so the recycler keeps
        // separate pools.
        return 2;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        } else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position gives a null item, which is not a SortKey and so falls into the
        // phone type.
        if (getItem(position) instanceof SortKey) {
            return viewTypeOrganization;
        } else {
            return viewTypePhone;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        int resId;
        int type = getItemViewType(position);
        if (type == viewTypeOrganization) {
            if (convertView == null) {
                holder = new ContactViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.addressbook_org_name_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_add_item_check_ck);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }
            final SortKey org = (SortKey) getItem(position);
            if (multiSelect) {
                holder.checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
                // The default-checked state takes priority over checked, which takes priority over
                // not checked. An organization in both lists therefore shows default-checked.
                if (checkedOrganizations != null && checkedOrganizations.contains(org)) {
                    resId = R.drawable.app_radio_default_checked;
                } else if (selectedOrganizations != null && selectedOrganizations.contains(org)) {
                    resId = R.drawable.app_radio_checked;
                } else {
                    resId = R.drawable.app_radio_not_checked;
                }
                // The state is shown through the checkbox background drawable, not its checked
                // flag.
                holder.checkBox.setBackgroundResource(resId);
                ((View) holder.checkBox.getParent()).setTag(org);
                ((View) holder.checkBox.getParent()).setOnClickListener(new View.OnClickListener() {

                    // resId is the value captured at bind time. The reported flag is false only
                    // when the row was showing the checked icon. A tap on a not-checked or
                    // default-checked row reports true. The organization comes from the parent
                    // view's tag set just above.
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCheckChanged(resId != R.drawable.app_radio_checked, view.getTag(), view);
                        }
                    }
                });
            }

            holder.nameText.setText(org.name);
        } else {
            final PhoneContacter contacter = (PhoneContacter) getItem(position);
            if (convertView == null) {
                holder = new ContactViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.addressbook_contact_item1, null);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.common_portrait_iv);
                holder.nameText = (TextView) convertView.findViewById(R.id.contacter_name_tv);
                holder.colorfulText = (TextView) convertView.findViewById(R.id.colorful_show_text);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_add_item_check_ck);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }
            if (multiSelect) {
                holder.checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
                // Company match is an exact name comparison against the contact's company string.
                // It is checked first, so it overrides the contact's own state.
                if (selectedOrganization != null && selectedOrganization.name.equals(contacter.getCompany()) && selectedOrganizations.contains(selectedOrganization)) {
                    // 选中了公司名称,该公司所有员工checkbox都为默认选中
                    holder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                } else if (checkedPhoneContacts != null && checkedPhoneContacts.contains(contacter)) {
                    holder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                } else {
                    // Checked when the user selected this contact, otherwise shown as not checked.
                    holder.checkBox.setBackgroundResource(selectedPhoneContacts != null && selectedPhoneContacts.contains(contacter) ? R.drawable.app_radio_checked : R.drawable.app_radio_not_checked);
                }
            }

            String phone = contacter.getPhoneNumber();
            // The photo is shown only when the contact has both a non-empty phone number and a
            // photo. Otherwise initials are drawn over a solid color that AvatarUtil picks from
            // the contact id.
            if (!TextUtils.isEmpty(phone) && contacter.getPhoto() != null) {
                holder.colorfulText.setVisibility(View.GONE);
                holder.avatar.setImageBitmap(contacter.getPhoto());
            } else {
                holder.colorfulText.setVisibility(View.VISIBLE);
                String headName = AvatarUtil.getAvatarInitials(contacter.getName());
                holder.colorfulText.setText(headName);
                ColorDrawable cd = new ColorDrawable(AvatarUtil.getAvatarColor(contacter.getContactId()));
                holder.avatar.setImageDrawable(cd);
            }
            holder.nameText.setText(contacter.getName());
        }
        return convertView;
    }

    /**
     * Takes effect on the next redraw, since getView reads it per row.
     */
    public void setSelectedOrganization(SortKey selectedOrganization) {
        this.selectedOrganization = selectedOrganization;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    /**
     * checked is the state the tapped row should move to, o is the row's SortKey, and view is the
     * tapped container.
     */
    public interface OnItemCheckListener {
        void onCheckChanged(boolean checked, Object o, View view);
    }

    /**
     * Organization rows fill only nameText and checkBox. Contact rows also fill avatar and
     * colorfulText.
     */
    public static class ContactViewHolder {
        public CircleImageView avatar;
        public TextView colorfulText;
        public TextView nameText;
        public CheckBox checkBox;
    }
}
