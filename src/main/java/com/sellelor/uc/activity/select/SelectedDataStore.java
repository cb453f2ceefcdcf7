/*
 * Keeps one process-wide picking state, reached through getInstance and shared by the selection
 * screens. selectedItems holds what the user picked (departments, discussions, single contacts,
 * phone or external contacts), while displayItems holds the expanded list of people. Department
 * and discussion members are cached by id, so they can be expanded on add and taken out again on
 * remove. Removal keeps any person still covered by another pick and re-adds the current user when
 * includeSelf asks for it. Static counting helpers combine displayItems, excluded ids, stored
 * contacters and the phone and external lists into one member total. The state lasts as long as
 * the process; clearAll resets it, including the static includeSelf.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.contact.SortKey;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectedDataStore implements Serializable {
    private static final long serialVersionUID = 232656943935093490L;

    /** 已选联系人 */
    private ArrayList<Object> selectedItems = new ArrayList<>();
    /** 显示列表 */
    private ArrayList<Object> displayItems = new ArrayList<>();
    /**
     * Member lists cached per discussion groupId and per department deptId. The first list stored
     * for an id is kept, and later lists for the same id are not stored. getMembers reads them
     * with flag 1 and 2.
     */
    private HashMap<Integer, ArrayList<Contacter>> discussionMembers = new HashMap<>();
    private HashMap<Integer, ArrayList<Contacter>> departmentMembers = new HashMap<>();
    /**
     * Raised by addDisplay for a Discussion and by both addDiscussion overloads, and lowered when
     * removeDisplay gets a Discussion. Only clearAll resets it.
     */
    private int discussionCount;
    /**
     * Items picked per HighLevelTag. getHighLevelItems creates a tag's list the first time it is
     * asked for.
     */
    private Map<HighLevelTag, List<Object>> highLevelTags = new HashMap<>();
    /**
     * Set through setContacters; SelectedListActivity stores a ContacterListTask result here.
     * countSubtract adds each of these that is not already in displayItems or excluded.
     */
    private List<Contacter> contacters;
    /**
     * Created lazily by getPhoneContacters and set to null by clearAll. removeDisplay takes phone
     * contacts out of this list, because they are never kept in displayItems.
     */
    private List<PhoneContacter> phoneContacters;
    private List<SortKey> contactGroups;
    /**
     * The Extra lists are counted next to the selection by countWithSelf and by
     * SelectedListActivity.getCountLimit, and the activity lists the extra phone contacts among
     * the old members.
     */
    private List<PhoneContacter> phoneContactersExtra;
    private List<ExternalContact> externalContactsExtra;
    private List<SortKey> contactGroupsExtra;

    /**
     * Static, so every caller and the static counters read the same value. clearAll sets it back
     * to false.
     */
    public static boolean includeSelf = false;//是否包含自己
    private int[] excludedUserIds;//需要排除的联系人id
    private List<ExternalContact> tempExternalContacts;//临时外部联系人
    private String keyword;//搜索关键词,用于高级搜索
    private List<Contacter> specialContacts;
    private String tagText;//标签文本

    /**
     * Holder idiom: the instance is built when InstanceHolder is first loaded, which the JVM does
     * once and thread-safely.
     */
    public static SelectedDataStore getInstance() {
        return InstanceHolder.instance;
    }

    private SelectedDataStore() {}

    private static class InstanceHolder {
        private static SelectedDataStore instance = new SelectedDataStore();
    }

    /**
     * 获取已选联系人
     * @return
     */
    public ArrayList<Object> getSelectedItems() {
        return selectedItems;
    }

    /**
     * 获取屏幕上显示的已选联系人
     * @return
     */
    public ArrayList<Object> getDisplayItems() {
        return displayItems;
    }

    /**
     * 增加已选
     * @param o Department or Discussion or Contacter or PhoneContacter or ExternalContact
     */
    public void addSelected(Object o) {
        // Adds only to selectedItems. displayItems is filled separately, through addDisplay or the
        // addDiscussion and addDepartment methods.
        if (!selectedItems.contains(o)) {
            selectedItems.add(o);
        }
    }

    /**
     * Whether the item is picked, by itself or as a member of a picked discussion or department.
     */
    public boolean isSelected(Object o) {
        // The member set is rebuilt on every call, so each check walks selectedItems and every
        // cached member list of a picked discussion or department.
        return selectedItems.contains(o) || getSelectedMemberSet().contains(o);
    }

    /**
     * 移除已选
     * @param o Department or Discussion or Contacter or PhoneContacter or ExternalContact
     */
    public void removeSelected(Object o) {
        // selectedItems is updated first so that removeDisplay's member set no longer counts o's
        // own members. This lets them leave the display list unless another pick still covers
        // them.
        selectedItems.remove(o);
        removeDisplay(o);
    }

    /**
     * 增加展示内容
     * @param o Department or Discussion or Contacter or PhoneContacter or ExternalContact
     */
    public void addDisplay(Object o) {
        // A Discussion only raises discussionCount here and is not put into displayItems. A
        // Contacter whose id is in excludedUserIds is skipped, and any other type is appended.
        if (!displayItems.contains(o)) {
            if (o instanceof Discussion) {
                discussionCount++;
            } else if (o instanceof Contacter) {
                if (!isExcluded((Contacter)o)) {
                    displayItems.add(o);
                }
            }
            else {
                displayItems.add(o);
            }
        }
    }

    /**
     * 删除展示内容
     * @param o Department or Discussion or Contacter or PhoneContacter or ExternalContact
     */
    public void removeDisplay(Object o) {
        HashSet<Object> selectedSet = getSelectedMemberSet();//当前已选的联系人就不能从显示列表中删除
        if (o instanceof Contacter || o instanceof ExternalContact) {
            if (ListUtil.isEmpty(selectedSet) ||
                    !selectedSet.contains(o)) {
                displayItems.remove(o);
            }
            // Runs after every removal of people, so removing a contact can never drop the current
            // user while includeSelf is on and the user is not excluded.
            ensureUserIncluded();
        }
        else if (o instanceof Department) {
            displayItems.remove(o);
            // With no cached member list there is nothing more to take out; the department row
            // itself is already gone.
            ArrayList<Contacter> deptMembers = getMembers(2, ((Department) o).deptId);
            if (ListUtil.isEmpty(deptMembers)) {
                return;
            }
            if (ListUtil.isEmpty(selectedSet)) {
                displayItems.removeAll(deptMembers);//没有已选的, 部门所有成员删除
                ensureUserIncluded();
                return;
            }
            // Example: department A with members x and y and discussion B with y and z are picked.
            // After A leaves selectedItems the set is {y, z}, so removing A drops x from the
            // display and keeps y.
            for (Contacter contacter : deptMembers) {
                //不是已选的, 才允许删除
                if (!selectedSet.contains(contacter)) {
                    displayItems.remove(contacter);
                }
            }
            ensureUserIncluded();
        }
        else if (o instanceof Discussion) {
            displayItems.remove(o);
            discussionCount--;
            ArrayList<Contacter> discMembers = getMembers(1, ((Discussion)o).groupId);
            if (ListUtil.isEmpty(discMembers)) {
                return;
            }
            if (ListUtil.isEmpty(selectedSet)) {
                displayItems.removeAll(discMembers);
                ensureUserIncluded();
                return;
            }
            for (Contacter contacter : discMembers) {
                //不是已选的, 才允许删除
                if (!selectedSet.contains(contacter)) {
                    displayItems.remove(contacter);
                }
            }
            ensureUserIncluded();
        }
        else if (o instanceof PhoneContacter) {
            // Phone contacts live in the phoneContacters list, not in displayItems, so the list is
            // the only place they are removed from.
            getPhoneContacters().remove(o);
        }
    }

    /**
     * Puts the current user back into displayItems when a user is logged in, includeSelf is set
     * and the user's id is not excluded. The contains check keeps the user from appearing twice.
     */
    private void ensureUserIncluded() {
        UserInfo currentUser = MyApplication.getInstance().getCurrentUser();
        if (currentUser != null && isIncludeSelf() && !isExcluded(currentUser)) {
            if(!displayItems.contains(currentUser)) {
                displayItems.add(currentUser);//少了自己
            }
        }
    }

    /**
     * 增加已选讨论组
     * @param o not null
     */
    public void addDiscussion(Discussion o) {
        // Unlike addSelected, o is appended to selectedItems without a containment check; only the
        // display side checks for duplicates.
        selectedItems.add(o);
        if(!displayItems.contains(o)) {
            displayItems.add(o);
            discussionCount++;
        }
    }

    /**
     * 增加已选讨论组
     * @param o not null
     * @param list 讨论组成员列表
     */
    public void addDiscussion(Discussion o, ArrayList<Contacter> list) {
        // A later call for the same groupId with another list still expands that new list into
        // displayItems, but getMembers keeps returning the first list.
        if (!discussionMembers.containsKey(o.groupId)) {
            discussionMembers.put(o.groupId, list);
        }
        selectedItems.add(o);

        // The discussion object itself is not put into displayItems, only those members that are
        // neither shown yet nor excluded.
        if (list != null) {
            for (Contacter c : list) {
                if (!displayItems.contains(c) && !isExcluded(c)) {
                    displayItems.add(c);
                }
            }
        }
        discussionCount++;
    }

    /**
     * 增加已选部门
     * @param o not null
     * @param list 部门成员列表
     */
    public void addDepartment(Department o, ArrayList<Contacter> list) {
        // Same flow as addDiscussion with a list, keyed by deptId, but discussionCount is not
        // touched.
        if (!departmentMembers.containsKey(o.deptId)) {
            departmentMembers.put(o.deptId, list);
        }
        selectedItems.add(o);

        if (list != null) {
            for (Contacter c : list) {
                if (!displayItems.contains(c) && !isExcluded(c)) {
                    displayItems.add(c);
                }
            }
        }
    }

    /**
     * @param flag 1 讨论组, 2 部门
     */
    public ArrayList<Contacter> getMembers(int flag, int id) {
        // Returns null for an unknown flag or for an id with no cached list.
        if (flag == 1) {
            return discussionMembers.get(id);
        }
        else if (flag == 2) {
            return departmentMembers.get(id);
        }
        else {
            return null;
        }
    }

    public HashSet<Object> getSelectedMemberSet() {
        // Single contacts, phone contacts and external contacts go in as they are. Discussions and
        // departments add their cached members, but the discussion or department objects
        // themselves stay out. Items of any other type are ignored.
        HashSet<Object> set = new HashSet<>();
        int size = selectedItems.size();
        for (int i=0; i<size; i++) {
            Object selected = selectedItems.get(i);
            if (selected instanceof Contacter) {
                set.add((Contacter)selected);
            }
            else if (selected instanceof Discussion) {
                ArrayList<Contacter> discMembers = getMembers(1, ((Discussion) selected).groupId);
                if (!ListUtil.isEmpty(discMembers)) {
                    set.addAll(discMembers);
                }
            }
            else if (selected instanceof Department) {
                ArrayList<Contacter> deptMembers = getMembers(2, ((Department) selected).deptId);
                if (!ListUtil.isEmpty(deptMembers)) {
                    set.addAll(deptMembers);
                }
            }
            else if (selected instanceof ExternalContact || selected instanceof PhoneContacter) {
                set.add(selected);
            }
        }
        return set;
    }

    public List<Object> getHighLevelItems(HighLevelTag tag) {
        // Creates and stores an empty list on first access, so callers can add to the returned
        // list and the additions show up in getHighLevelTags.
        List<Object> items = highLevelTags.get(tag);
        if (items == null) {
            items = new ArrayList<>();
            highLevelTags.put(tag, items);
        }
        return items;
    }

    public Map<HighLevelTag, List<Object>> getHighLevelTags() {
        return highLevelTags;
    }

    public void clearAll() {
        if (selectedItems != null) selectedItems.clear();
        if (displayItems != null) displayItems.clear();
        if (discussionMembers != null) discussionMembers.clear();
        if (departmentMembers != null) departmentMembers.clear();
        // Cleared through the getter, which first creates the list if it is null.
        getContactGroups().clear();

        discussionCount = 0;
        includeSelf = false;
        excludedUserIds = null;
        tempExternalContacts = null;

        clearHighLevelTags();
        setContacters(null);
        setKeyword(null);
        setTagText(null);
        // Set to null directly; getPhoneContacters recreates it empty on the next read.
        phoneContacters = null;
        setPhoneContactersExtra(null);
        setExternalContactsExtra(null);
        setContactGroupsExtra(null);
    }

    public static int getCount(int[] excludeIds) {
        boolean addMe = true;

        int count = 0;
        // Counts the current user too, when includeSelf is on, by passing true to countWithSelf.
        count = SelectedDataStore.countWithSelf(excludeIds, addMe);
        return count;
    }

    public static boolean containsCurrentUser(int[] ids) {
        // Returns false when no user is logged in or ids is null. Otherwise it searches ids
        // linearly for the user's contacterId.
        Contacter user = MyApplication.getInstance().getCurrentUser();
        if (user != null && ids != null) {
            for (int id : ids) {
                if (id == user.contacterId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean listHasCurrentUser(List<Object> contacters) {
        // Matches by contacterId rather than by equals, and skips items that are not a Contacter.
        for (Object contacter : contacters) {
            if (contacter instanceof Contacter) {
                Contacter contacter1 = (Contacter) contacter;
                Contacter user = MyApplication.getInstance().getCurrentUser();
                if (user != null && contacter1.contacterId == user.contacterId) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int countWithSelf(int[] excludeIds, boolean calculateSelf) {
        // Example: excludeIds {5, 7}, includeSelf on and current user id 9 give 3. Contacters [5,
        // 8], neither displayed, add 2 and take 1 back for the excluded id 5, giving 4. Two
        // phoneContactersExtra then make 6.
        int count = excludeIds == null ? 0 : excludeIds.length;
        // The user is added only if not already among the excluded ids, so the user is not counted
        // twice.
        if (calculateSelf && isIncludeSelf() && !containsCurrentUser(excludeIds)) {
            count = count + 1;
        }
        count = SelectedDataStore.countSubtract(excludeIds, count);

        List<PhoneContacter> phoneContacters = SelectedDataStore.getInstance().getPhoneContactersExtra();
        if (phoneContacters != null) {
            count = count + phoneContacters.size();
        }
        List<ExternalContact> externalContacters = SelectedDataStore.getInstance().getExternalContactsExtra();
        if (externalContacters != null) {
            count = count + externalContacters.size();
        }
        List<SortKey> contactGroups = SelectedDataStore.getInstance().getContactGroupsExtra();
        // Each SortKey in contactGroupsExtra adds the size of its phone-book group from
        // PhoneBookManager. A key with no group there adds nothing.
        HashMap<SortKey, List<PhoneContacter>> contacterGroups = PhoneBookManager.getInstance().getContacterGroups();
        if (contactGroups != null && contacterGroups != null) {
            for (SortKey contactGroup : contactGroups) {
                List<PhoneContacter> contacterGroupItem = contacterGroups.get(contactGroup);
                if (contacterGroupItem != null) {
                    count = count + contacterGroupItem.size();
                }
            }
        }
        return count;
    }

    /**
     * Get count of checked members
     * @param excludeIds
     * @return
     */
    public static int countSelected(int[] excludeIds) {
        List<Object> members = SelectedDataStore.getInstance().getDisplayItems();
        return countList(members, excludeIds);
    }

    public static int countList(List<Object> objects, int[] excludeIds) {
        // Starts with the list size plus the number of excluded ids. Example: four items including
        // the current user (id 9) with excludeIds {9, 3} give 4 + 2 = 6. The count then drops to
        // 5, because the user would otherwise be counted in both.
        int count = objects.size();
        count = excludeIds == null ? count : count + excludeIds.length;

        boolean containCurrentUser = containsCurrentUser(excludeIds) && listHasCurrentUser(objects);
        count = containCurrentUser ? count - 1 : count;
        count = SelectedDataStore.countSubtract(excludeIds, count);

        // Picked phone contacts are kept outside displayItems, so they are added here.
        List<PhoneContacter> check = SelectedDataStore.getInstance().getPhoneContacters();
        if (check != null) {
            count = count + check.size();
        }
        List<PhoneContacter> phoneContacters = SelectedDataStore.getInstance().getPhoneContactersExtra();
        if (phoneContacters != null) {
            count = count + phoneContacters.size();
        }
        // Uses the picked contactGroups, whereas countWithSelf uses contactGroupsExtra.
        List<SortKey> contactGroups = SelectedDataStore.getInstance().getContactGroups();
        HashMap<SortKey, List<PhoneContacter>> contactGroupList = PhoneBookManager.getInstance().getContacterGroups();
        if (contactGroups != null && contactGroupList != null) {
            for (SortKey contactGroup : contactGroups) {
                List<PhoneContacter> contactGroupItem = contactGroupList.get(contactGroup);
                if (contactGroupItem != null) {
                    count = count + contactGroupItem.size();
                }
            }
        }
        return count;
    }

    /***
     排除掉老成员后的数量,
     查询结果中包含部分排除掉了的老成员
     */
    public static int countSubtract(int[] excludeIds, int count) {
        // Each stored contacter adds one. It then takes one back if it is already in displayItems
        // (matched by equals) and one more if its id is in excludeIds. Example: count 10 with
        // contacter a (id 3, displayed) and contacter b (id 8) and excludeIds {8} gives 10 + 2 - 1
        // - 1 = 10. A null or empty contacter list leaves count unchanged.
        List<Contacter> contacterList = getInstance().getContacters();
        if (contacterList != null && !contacterList.isEmpty()) {
            count = count + contacterList.size();
            Iterator<Contacter> iterator = contacterList.iterator();
            ArrayList<Object> displayItems = getInstance().getDisplayItems();//显示列表中包含的人不再重复统计
            while (iterator.hasNext()) {
                Contacter contacter = iterator.next();
                if (displayItems.contains(contacter)) {
                    count--;
                }
                if(excludeIds != null) {
                    for (int id : excludeIds) {
                        if (id == contacter.contacterId) {
                            count--;
                            break;
                        }
                    }
                }
            }
        }
        return count;
    }

    public void clearHighLevelTags() {
        highLevelTags.clear();
    }

    public void setContacters(List<Contacter> contacters) {
        this.contacters = contacters;
    }

    public List<Contacter> getContacters() {
        return contacters;
    }

    public List<PhoneContacter> getPhoneContacters() {
        // Never returns null: after clearAll the null list is replaced by a new empty one on the
        // next read.
        if (phoneContacters == null) {
            phoneContacters = new ArrayList<>();
        }
        return phoneContacters;
    }

    public void setPhoneContacters(List<PhoneContacter> phoneContacters) {
        this.phoneContacters = phoneContacters;
    }

    public List<SortKey> getContactGroups() {
        if (contactGroups == null) {
            contactGroups = new ArrayList<>();
        }
        return contactGroups;
    }

    public List<PhoneContacter> getPhoneContactersExtra() {
        return phoneContactersExtra;
    }

    public void setPhoneContactersExtra(List<PhoneContacter> phoneContactersExtra) {
        this.phoneContactersExtra = phoneContactersExtra;
    }

    public List<SortKey> getContactGroupsExtra() {
        return contactGroupsExtra;
    }

    public void setContactGroupsExtra(List<SortKey> contactGroupsExtra) {
        this.contactGroupsExtra = contactGroupsExtra;
    }

    public List<ExternalContact> getExternalContactsExtra() {
        return externalContactsExtra;
    }

    public void setExternalContactsExtra(List<ExternalContact> externalContactsExtra) {
        this.externalContactsExtra = externalContactsExtra;
    }

    public boolean isExcluded(Contacter contacter) {
        // A linear scan by contacterId; a null id array excludes no one.
        if (excludedUserIds != null) {
            for (int i=0; i<excludedUserIds.length; i++) {
                if (contacter.contacterId == excludedUserIds[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isIncludeSelf() {
        return includeSelf;
    }

    public static void setIncludeSelf(boolean value) {
        includeSelf = value;
    }

    public void setExcludedUserIds(int[] excludedUserIds) {
        this.excludedUserIds = excludedUserIds;
    }

    public List<ExternalContact> getTempExternalContacts() {
        return tempExternalContacts;
    }

    public void setTempExternalContacts(List<ExternalContact> tempExternalContacts) {
        this.tempExternalContacts = tempExternalContacts;
    }

    public String getKeyword() {
        // With no keyword set, returns HighLevelActivity.buildSelectedJson() instead.
        // SelectedListActivity.refreshCount compares this value against tagText.
        return keyword != null ? keyword : HighLevelActivity.buildSelectedJson();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public String getTagText() {
        return tagText;
    }

    public List<Contacter> getSpecialContacts() {
        return specialContacts;
    }

    public void setSpecialContacts(List<Contacter> specialContacts) {
        this.specialContacts = specialContacts;
    }

    /**
    *@Description: 判断选择成员是否超过限制
    *@param context
    *@param excludeIds
    *@return boolean true表示已经超过限制，false表示未超过限制
    */
    public boolean checkMemberLimit(Context context, int[] excludeIds) {
        // The test is strictly greater, so a count equal to Constants.defaultLimit passes. Above
        // it, a toast naming the limit is shown and true is returned so the caller can stop the
        // pick.
        if (countSelected(excludeIds) > Constants.defaultLimit) {
            String msg = String.format(context.getString(R.string.uc_conf_contact_member_limit_count_msg), Constants.defaultLimit);
            DialogHelper.showToast(msg, false);
            return true;
        }
        return false;
    }
}
