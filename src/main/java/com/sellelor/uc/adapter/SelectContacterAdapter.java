/*
 * Backs a selectable contact list grouped under letter headers. Contacts are loaded in the
 * constructor, sorted, and paired index-for-index with a parallel list of check states: 0
 * unchecked, 1 checked, 2 default-checked. Those states are seeded from the default-selected IDs.
 * setData and addAll are the only paths that fill or extend the two lists together, so any change
 * to contacters must go through them to keep both the same length. getView shows a section header
 * wherever a row's key differs from the previous row's, and getPositionForSection lets a
 * fast-scroll index jump to a letter.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SelectContacterAdapter extends ArrayAdapter<Contacter> implements SectionIndexer {

    /**
     * Sorted working copy; index i here always pairs with index i in checkedList. It is null after
     * clear until setData or addAll runs again.
     */
    private List<Contacter> contacters;
    // 选中状态：0 未选中，1 选中，2 默认选中
    private List<Integer> checkedList = new ArrayList<Integer>();
    private Context mContext;
    /**
     * Layout inflated for each new row in getView.
     */
    private int mTextViewResourceID = 0;
    /**
     * IDs whose rows start in state 2; a null array is treated as having no defaults.
     */
    private int[] selectDefault;
    /**
     * When positive, setData adds the current user and drops the member with this ID; zero or less
     * leaves the loaded list as given.
     */
    int shareUserId;//共享屏幕时需要排除的成员ID
    boolean isAddConfPart;// 是否是添加参会人

    /**
     * Fields are assigned before setData runs because setData reads shareUserId and selectDefault
     * while building the list and seeding check states.
     */
    public SelectContacterAdapter(Context context, int textViewResourceId, int[] selDefaultContacterIDs, int shareUserID,
        boolean isAddConfPart) {
        super(context, textViewResourceId);
        mTextViewResourceID = textViewResourceId;
        mContext = context;
        selectDefault = selDefaultContacterIDs;
        shareUserId = shareUserID;
        this.isAddConfPart = isAddConfPart;

        // 本地查询本地联系人
        setData(ContacterMgr.getInstance().getContacters());
    }

    /**
     * Returns the adapter's own list, so a caller that edits it changes what getView draws.
     */
    public List<Integer> getCheckedArray() {
        return checkedList;
    }

    public List<Contacter> getData() {
        return contacters;
    }

    public boolean contains(Contacter contacter) {
        if (contacters != null) return contacters.contains(contacter);
        else return false;
    }

    /**
     * 切换成员列表数据
     * @param membersInGroup
     */
    public void setData(List<Contacter> membersInGroup) {

        // Created once and then cleared and refilled, so the same list object survives later
        // reloads.
        if (contacters == null) {
            contacters = new ArrayList<Contacter>();
        }

        // Works on a copy so that adding the current user and removing the shared member leave the
        // caller's list untouched.
        List<Contacter> resultData = new ArrayList<Contacter>();
        resultData.addAll(membersInGroup);
        contacters.clear();
        if (shareUserId > 0) {
            Contacter curContacter = MyApplication.getInstance().getCurrentUser();
            // Overwrites the current user's pinyin with a one-character section key, e.g. "zhang"
            // becomes "Z" and "3ab" becomes "#", before the user is sorted in with the others.
            curContacter.pinyinName = getRealPinyinByEn(curContacter.pinyinName);
            resultData.add(curContacter);

            // Removes only the first matching entry, then breaks at once so the loop never
            // advances over the modified list; if the shared member is the current user, the entry
            // just added is taken out again.
            for (Contacter contacter : resultData) {
                if (contacter.contacterId == shareUserId) {
                    resultData.remove(contacter);
                    break;
                }
            }
        }

        contacters.addAll(resultData == null ? new ArrayList<Contacter>(0) : resultData);
        Collections.sort(contacters);

        int size = contacters.size();

        // Rebuilt at the new size so each position's state matches contacters.get(i); e.g.
        // defaults {7} with sorted IDs [3, 7, 9] give states [0, 2, 0].
        checkedList = new ArrayList<Integer>(size);
        for (int i = 0; i < size; i++) {
            if (isDefaultChecked(contacters.get(i).contacterId)) checkedList.add(i, 2);
            else checkedList.add(i, 0);
        }

        notifyDataSetChanged();
    }

    /**
     * 判断是否是默认的选中状态
     * @param id
     * @return
     */
    public boolean isDefaultChecked(int id) {
        // Linear scan of the default IDs; returns false when there are none.
        boolean isChecked = false;
        int len = 0;
        if (selectDefault != null) len = selectDefault.length;
        for (int i = 0; i < len; i++) {
            if (id == selectDefault[i]) {
                isChecked = true;
                break;
            }
        }
        return isChecked;
    }

    @Override
    public void addAll(Collection<? extends Contacter> cs) {
        // Null or empty input changes nothing and triggers no refresh.
        if (cs == null || cs.size() <= 0) {
            return;
        }

        // With nothing loaded, including after clear, the batch goes through setData, which sorts
        // it, applies the shared-screen handling and builds every check state; the cast needs cs
        // to be a List.
        if (getCount() <= 0) {
            setData((List<Contacter>) cs);
            return;
        }

        // New items are appended unsorted and states are added for indexes curSize to allSize - 1,
        // e.g. 3 loaded plus 2 new gives states at 3 and 4; this relies on checkedList already
        // matching contacters in length.
        int curSize = checkedList.size();
        int allSize = curSize + cs.size();
        contacters.addAll(cs);
        for (int i = curSize; i < allSize; i++) {
            if (isDefaultChecked(contacters.get(i).contacterId)) checkedList.add(i, 2);
            else checkedList.add(i, 0);
        }

        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // After clear there is no check state, so the check methods must not be called until new
        // data is set.
        if (contacters != null) {
            contacters.clear();
            contacters = null;
        }
        checkedList = null;
        mContext = null;
        System.gc();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (contacters != null ? contacters.size() : 0);
    }

    /**
     * 获取联系人在分类查看时的真实拼音
     * @param nameEN
     * @return
     */
    public String getRealPinyinByEn(String nameEN) {
        // Returns the uppercased first character when it is A–Z; null, empty or any other first
        // character gives "#".
        String sortString = "";
        if (nameEN != null && !"".equals(nameEN) && nameEN.substring(0, 1).toUpperCase().matches("[A-Z]")) {
            sortString = nameEN.substring(0, 1).toUpperCase();
        }
        else {
            sortString = "#";
        }
        return sortString;
    }

    public void unCheckItem(Contacter contacter) {
        // Finds the row by equals through indexOf; a contact not in the list, or null, leaves
        // every state unchanged.
        int i = getPosition(contacter);
        if (i >= 0) {
            checkedList.set(i, 0);
        }
    }

    public void CheckItem(Contacter contacter) {
        int i = getPosition(contacter);
        if (i >= 0) {
            checkedList.set(i, 1);
        }
    }

    @Override
    public int getPosition(Contacter item) {
        return item != null && contacters != null ? contacters.indexOf(item) : -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Contacter getItem(int position) {
        // Out-of-range positions give null, which getView skips without drawing data.
        return position >= 0 && position < getCount() ? contacters.get(position) : null;
    }

    /**
     * 当前用户默认选中，但 共享屏幕时不处理此联系人
     * @return
     */
    public boolean isCurUserDefaultChecked(int contacterID) {
        // True only for the app's own user and only when no screen is shared; getView then draws
        // the default-checked look whatever checkedList holds.
        int curUserID = MyApplication.getInstance().getAppUserId();
        return (contacterID == curUserID && shareUserId <= 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Also reinflates when a recycled row has no holder under tag_add, so only rows built by
        // this method are reused.
        if (convertView == null || convertView.getTag(R.id.tag_add) == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mTextViewResourceID, null);
            AddViewHolder addHolder = new AddViewHolder();
            addHolder.catalogArea = (RelativeLayout) convertView.findViewById(R.id.swipe_item_head);
            addHolder.catalogTV = (TextView) convertView.findViewById(R.id.contact_add_item_catalog_tv);
            addHolder.portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            addHolder.nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
            addHolder.positionTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);
            addHolder.deptTV = (TextView) convertView.findViewById(R.id.contact_add_item_dep_tv);
            addHolder.checkCB = (CheckBox) convertView.findViewById(R.id.contact_add_item_check_ck);
            convertView.setTag(R.id.tag_add, addHolder);
        }
        AddViewHolder holder = (AddViewHolder) convertView.getTag(R.id.tag_add);
        Contacter item = getItem(position);

        String headerKey = "";
        if (item != null) {
            if (item.pinyinName != null && item.pinyinName.length() > 0) {
                headerKey = item.pinyinName.substring(0, 1).toUpperCase();
            }

            // For org-member entries the whole pinyinName is the key, so their header text is the
            // full name rather than one letter.
            if (item.isOrgMember) {
                headerKey = item.pinyinName;
            }

            if (position == 0) {
                holder.catalogArea.setVisibility(View.VISIBLE);
                holder.catalogTV.setVisibility(View.VISIBLE);
                holder.catalogTV.setText(headerKey);
            }
            else {
                Contacter preItem = getItem(position - 1);
                String preKey = "";
                // preItem is non-null here because position - 1 is within range whenever position
                // is.
                if (preItem.pinyinName != null && preItem.pinyinName.length() > 0) {
                    preKey = preItem.pinyinName.substring(0, 1).toUpperCase();

                }

                if (preItem.isOrgMember) {
                    preKey = preItem.pinyinName;
                }

                // A header shows only where the key changes, e.g. keys L, L, W show headers at
                // positions 0 and 2; TextUtils.equals also accepts two nulls.
                if (TextUtils.equals(headerKey, preKey)) {
                    holder.catalogArea.setVisibility(View.GONE);
                    holder.catalogTV.setVisibility(View.GONE);
                }
                else {
                    holder.catalogArea.setVisibility(View.VISIBLE);
                    holder.catalogTV.setVisibility(View.VISIBLE);
                    holder.catalogTV.setText(headerKey);
                }
            }

            holder.nameTV.setText(item.name);
            holder.deptTV.setText(item.department);
            holder.positionTV.setText(item.title);


            // 1.联系人在分组中默认为选中状态（前提是没有共享屏幕）
            if (isCurUserDefaultChecked(item.contacterId)) {
                holder.checkCB.setBackgroundResource(R.drawable.app_radio_default_checked);
                holder.checkCB.setChecked(true);
            }
            else {
                // Draws the stored state: 1 checked, 0 unchecked, 2 default-checked; other values
                // leave the recycled check box as it was.
                switch (checkedList.get(position)) {
                    case 1:
                        holder.checkCB.setBackgroundResource(R.drawable.app_radio_checked);
                        holder.checkCB.setChecked(true);
                        break;
                    case 0:
                        holder.checkCB.setBackgroundResource(R.drawable.app_radio_not_checked);
                        holder.checkCB.setChecked(false);
                        break;
                    case 2:
                        holder.checkCB.setBackgroundResource(R.drawable.app_radio_default_checked);
                        holder.checkCB.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            AvatarUtil.loadAvatarFromUrl(holder.portraitIV, null, item.avatarUrl);
        }

        return convertView;
    }

    public static class ServerViewHolder {
        public TextView catalogTV;
        public ImageView portraitIV;
        public TextView nameTV;
        public TextView positionTV;
        public TextView deptTV;
        public CheckBox checkCB;
    }

    /**
     * Row views cached under tag_add so getView avoids repeated findViewById calls.
     */
    public static class AddViewHolder {
        public RelativeLayout catalogArea;
        public TextView catalogTV;
        public ImageView portraitIV;
        public TextView nameTV;
        public TextView positionTV;
        public TextView deptTV;
        public CheckBox checkCB;
    }

    @Override
    public int getPositionForSection(int section) {
        int len = 0;

        if (contacters != null) len = contacters.size();

        for (int i = 0; i < len; i++) {
            String sortStr = contacters.get(i).pinyinName;
            String firstLetter = "#";
            if (sortStr != null && !"".equals(sortStr)) firstLetter = sortStr.substring(0, 1);

            char firstChar = firstLetter.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied to the indexer.
        return null;
    }
}
