/*
 * Backs a selection list whose rows are either contacts or chat sessions, kept in sorted order,
 * with a parallel list of select states (0 unchecked, 1 checked, 2 checked and locked) indexed by
 * the same positions. setContacters and setSessions rebuild both lists, and addAll appends to
 * them. The select and deselect methods change states without touching the row data, and
 * syncSelectionWithStore unchecks rows whose objects are no longer held by SelectedDataStore.
 * getView draws each row by its type: letter section headers for contacts, and background avatar
 * or conference loads for some session types. getCount, getItem and addAll are overridden, so rows
 * live in this class's own list rather than in ArrayAdapter's storage.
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
import com.sellelor.uc.activity.conf.ConferenceLoadTask;
import com.sellelor.uc.activity.msgmgr.SessionLoadListener;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Row position is the shared key between items and selectStates, so every method that changes one
 * list must keep the other the same length and order.
 */
public class ContacterSelectAdapter extends ArrayAdapter implements SectionIndexer {
    /**
     * Holds Contacter or SessionInfo objects sorted by their natural order. It is null until the
     * first setContacters, setSessions or addAll, and again after clear.
     */
    private List<Comparable> items;
    // 0: not checked, 1: checked, 2: checked and locked
    private List<Integer> selectStates = new ArrayList<Integer>();
    private int layoutResource = 0;
    // 记录传进来的已选择（固定状态）的联系人Id
    private int[] presetUserIds;
    /**
     * Above zero, setContacters adds the current user and drops the contacter with this id. At
     * zero or below, isCurrentUserLocked draws the current user's row as locked and checked.
     */
    int mode;
    boolean showSections;
    // 记录是否显示选择框
    boolean checkable;
    /**
     * True loads each avatar from its URL; false draws a default avatar with the name's text in
     * portraitText instead.
     */
    boolean showPortrait = true;
    private Context context;

    /**
     * No rows exist until a set method runs; until then getCount returns 0 and itemAt returns
     * null.
     */
    public ContacterSelectAdapter(Context context, int layoutResource, int[] presetUserIds, int mode,
            boolean showSections, boolean checkable) {
        super(context, layoutResource);
        this.layoutResource = layoutResource;
        this.context = context;

        this.presetUserIds = presetUserIds;
        this.mode = mode;
        this.showSections = showSections;
        this.checkable = checkable;
    }

    /**
     * Returns the live list, not a copy, so callers' writes change what getView draws.
     */
    public List<Integer> getSelectStates() {
        return selectStates;
    }

    /**
     * Matches through List.contains, so it depends on Contacter's equals rather than identity.
     */
    public boolean containsContacter(Contacter contacter) {
        if (items != null) {
            return items.contains(contacter);
        } else {
            return false;
        }
    }

    /**
     * Set the list of contacters for this adapter.
     * 
     * @param contacters the contacters
     */
    public void setContacters(List<Contacter> contacters) {
        // Created lazily so that the same list object is reused across later calls.
        if (items == null) {
            items = new ArrayList<Comparable>();
        }

        // Works on a copy so that adding the current user and dropping nulls never change the
        // caller's list; a null argument makes addAll throw.
        List<Contacter> contacterList = new ArrayList<Contacter>();
        contacterList.addAll(contacters);

        items.clear();
        // Example with mode 42: the current user is appended, then the first non-null contacter
        // with id 42 is removed. An earlier match in the caller's list is removed before the
        // current user is reached.
        if (mode > 0) {
            // add the current user, then drop the contacter whose id equals mode
            Contacter currentUser = MyApplication.getInstance().getCurrentUser();
            // Gives the current user a one-letter sortKey, or "#", so it sorts and gets a section
            // header like the other rows.
            currentUser.sortKey = firstLetter(currentUser.pinyinName);
            contacterList.add(currentUser);
            for (Contacter contacter : contacterList) {
                if (contacter != null && contacter.contacterId == mode) {
                    contacterList.remove(contacter);
                    // Leaving the loop right after the removal keeps the for-each iterator from
                    // being advanced over a changed list, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }

        // remove null element from the contacters passed in
        Iterator<Contacter> iterator = contacterList.iterator();
        // Nulls must go before sorting and before the cast below, since both would fail on a null
        // element.
        while (iterator.hasNext()) {
            if (iterator.next() == null) {
                iterator.remove();
            }
        }

        items.addAll(contacterList);
        Collections.sort(items);

        int size = items.size();
        // States are built after sorting so each index matches the sorted row. Example:
        // presetUserIds {5} with sorted ids [3, 5] gives states [0, 2].
        selectStates = new ArrayList<Integer>(size);
        for (int i = 0; i < size; ++i) {
            if (containsUserId(((Contacter) items.get(i)).contacterId)) {
                selectStates.add(i, 2);
            } else {
                selectStates.add(i, 0);
            }
        }

        notifyDataSetChanged();
    }

    public void setSessions(ArrayList<SessionInfo> sessions) {
        if (items == null) {
            items = new ArrayList<Comparable>();
        }

        items.clear();
        // A null session list leaves the adapter empty. Sessions always start at state 0, because
        // presetUserIds is not checked for them.
        items.addAll(sessions != null ? sessions : new ArrayList<SessionInfo>(0));
        Collections.sort(items);

        int size = items.size();
        selectStates = new ArrayList<Integer>(size);
        for (int i = 0; i < size; ++i) {
            selectStates.add(i, 0);
        }

        notifyDataSetChanged();
    }

    public boolean getShowPortrait() {
        return showPortrait;
    }

    public void setShowPortrait(boolean showPortrait) {
        this.showPortrait = showPortrait;
    }

    /**
     * Only rows in state 1 are checked; locked rows in state 2 and unchecked rows are left alone,
     * and nothing is ever checked here. For sessions, the code builds a probe Discussion or
     * Contacter from the chat jid's userID and relies on that type's equals to find it in the
     * store. No notifyDataSetChanged is called, so the caller must refresh the list.
     */
    public void syncSelectionWithStore() {
        if (items == null) {
            return;
        }

        List<Object> storeList = SelectedDataStore.getInstance().getSelectedItems();
        for (int i = 0; i < items.size(); ++i) {
            if (selectStates.get(i) == 1) {
                if (items.get(i) instanceof Contacter) {
                    if (!storeList.contains(items.get(i))) {
                        selectStates.set(i, 0);
                    }
                } else if (items.get(i) instanceof SessionInfo) {
                    SessionInfo sInfo = (SessionInfo) items.get(i);
                    int type = sInfo.getSessionType();
                    // Discussion, group and meeting sessions are all looked up as a Discussion
                    // keyed by groupId.
                    if (type == Constants.chatDiscussionType || type == Constants.chatGroupType
                            || type == Constants.meetingAppId) {
                        Discussion discussion = new Discussion();
                        discussion.groupId = sInfo.getChatJid().userID;
                        if (!storeList.contains(discussion)) {
                            selectStates.set(i, 0);
                        }
                    } else if (type == Constants.chatNormalType) {
                        Contacter contacter = new Contacter();
                        contacter.contacterId = sInfo.getChatJid().userID;
                        if (!storeList.contains(contacter)) {
                            selectStates.set(i, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan that stops at the first match.
     */
    public boolean containsUserId(int userId) {
        int len = presetUserIds != null ? presetUserIds.length : 0;
        boolean found = false;
        for (int i = 0; i < len; ++i) {
            if (userId == presetUserIds[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void addAll(Collection collection) {
        if (collection != null && collection.size() > 0) {
            if (getCount() > 0) {
                // selectStates.size() equals the row count before the append, which marks where
                // the new rows begin.
                int firstIndex = selectStates.size();
                int lastIndex = collection.size() + firstIndex;
                items.addAll((Collection<? extends Comparable>) collection);
                for (int i = firstIndex; i < lastIndex; ++i) {
                    if (containsUserId(((Contacter) items.get(i)).contacterId)) {
                        selectStates.add(i, 2);
                    } else {
                        selectStates.add(i, 0);
                    }
                }

                notifyDataSetChanged();
            } else {
                setContacters((List<Contacter>) collection);
            }
        }
    }

    @Override
    public void clear() {
        if (items != null) {
            items.clear();

            items = null;
        }

        selectStates = null;
        context = null;
        System.gc();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Examples: "zhang" gives "Z", while null, "" and "1abc" give "#"; only ASCII A to Z count as
     * letters.
     */
    public String firstLetter(String str) {
        String firstLetter;
        if (str == null || "".equals(str) || !str.substring(0, 1).toUpperCase().matches("[A-Z]")) {
            firstLetter = "#";
        } else {
            firstLetter = str.substring(0, 1).toUpperCase();
        }
        return firstLetter;
    }

    /**
     * Changes only the row's state and leaves SelectedDataStore and the view untouched until the
     * next refresh.
     */
    public void deselectContacter(Contacter contacter) {
        int position = indexOfItem(contacter);
        if (position >= 0) {
            selectStates.set(position, 0);
        }
    }

    public void selectItem(Comparable itemWrapper) {
        int position = indexOfItem(itemWrapper);
        selectPosition(position);
    }

    /**
     * Writes 1 even over a locked state 2; a negative position, as from indexOfItem's not-found
     * result, is ignored. It does not call notifyDataSetChanged.
     */
    public void selectPosition(int position) {
        if (position >= 0) {
            selectStates.set(position, 1);
        }
    }

    /**
     * The app user is skipped, and contacters that are not among the rows are ignored. Each match
     * is checked and added to both the store's selected and displayed collections, and the view is
     * refreshed once at the end.
     */
    public void selectContacters(List<Contacter> contacters) {
        if (ListUtil.isEmpty(contacters)) {
            return;
        }

        for (Contacter contacter : contacters) {
            if (contacter.contacterId == MyApplication.getInstance().getAppUserId()) {
                continue;
            }
            int position = indexOfItem(contacter);
            if (position >= 0) {
                selectStates.set(position, 1);
                SelectedDataStore.getInstance().addSelected((Object) contacter);
                SelectedDataStore.getInstance().addDisplay(contacter);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Uses equals, so the first equal row wins; returns -1 for a null argument or before any rows
     * are set.
     */
    public int indexOfItem(Comparable itemWrapper) {
        int res = -1;
        if (itemWrapper != null && items != null) {
            res = items.indexOf(itemWrapper);
        }

        return res;
    }

    /**
     * An out-of-range position gives null rather than throwing.
     */
    public Comparable itemAt(int position) {
        Comparable res = null;
        if (position >= 0 && position < getCount()) {
            res = items.get(position);
        }

        return res;
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change whenever rows are re-sorted or appended.
        return position;
    }

    @Override
    public int getPosition(Object itemWrapper) {
        // An argument that is not Comparable throws ClassCastException here.
        return indexOfItem((Comparable) itemWrapper);
    }

    public boolean isCurrentUserLocked(int contacterId) {
        // When mode is above zero the current user is not locked and uses the stored state like
        // any other row.
        return (contacterId == MyApplication.getInstance().getAppUserId()) && (mode <= 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View addView = convertView;
        // A recycled view is reused only if it already carries a holder under tag_add; otherwise
        // the fixed row layout is inflated.
        if (convertView == null || addView.getTag(R.id.tag_add) == null) {
            addView = LayoutInflater.from(getContext()).inflate(R.layout.addressbook_contacter_select_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.headerLayout = (RelativeLayout) addView.findViewById(R.id.swipe_item_head);
            viewHolder.catalogText = (TextView) addView.findViewById(R.id.contact_add_item_catalog_tv);
            viewHolder.portraitView = (ImageView) addView.findViewById(R.id.common_portrait_iv);
            viewHolder.portraitText = (TextView) addView.findViewById(R.id.common_portrait_tv);
            viewHolder.nameText = (TextView) addView.findViewById(R.id.contact_add_item_name_tv);
            viewHolder.postText = (TextView) addView.findViewById(R.id.contact_add_item_post_tv);
            viewHolder.depText = (TextView) addView.findViewById(R.id.contact_add_item_dep_tv);
            viewHolder.checkBox = (CheckBox) addView.findViewById(R.id.contact_add_item_check_ck);
            viewHolder.groupAvatar = (ViewGroup) addView.findViewById(R.id.common_group_avatar);
            viewHolder.confLogoArea = addView.findViewById(R.id.conf_msg_logo_area);
            addView.setTag(R.id.tag_add, viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) addView.getTag(R.id.tag_add);

        if (checkable) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // Recycled rows may keep text from an earlier default avatar, so it is cleared before this
        // row draws.
        if (viewHolder.portraitText != null) {
            viewHolder.portraitText.setVisibility(View.GONE);
            viewHolder.portraitText.setText("");
        }

        Comparable itemWrapper = itemAt(position);

        if (itemWrapper instanceof Contacter) {
            Contacter contacter = (Contacter) itemWrapper;
            if (contacter != null) {
                // Example: sortKey "li" gives "L". Favorites use their whole sortKey instead, so
                // they group under that key rather than a letter.
                String currentKey = contacter.sortKey != null && contacter.sortKey.length() > 0 ? contacter.sortKey
                        .substring(0, 1).toUpperCase() : "";

                if (contacter.isFavorite) {
                    currentKey = contacter.sortKey;
                }

                // The first row always shows a header; later rows show one only when their key
                // differs from the previous row's. The cast of the previous row assumes every row
                // is a Contacter.
                if (position == 0) {
                    viewHolder.headerLayout.setVisibility(View.VISIBLE);
                    viewHolder.catalogText.setVisibility(View.VISIBLE);
                    viewHolder.catalogText.setText(currentKey);
                } else {
                    Contacter prevContacter = (Contacter) itemAt(position - 1);
                    String prevKey = prevContacter.sortKey != null && prevContacter.sortKey.length() > 0 ? prevContacter.sortKey
                            .substring(0, 1).toUpperCase() : "";
                    if (prevContacter.isFavorite) {
                        prevKey = prevContacter.sortKey;
                    }

                    if (currentKey != null && currentKey.equals(prevKey)) {
                        viewHolder.headerLayout.setVisibility(View.GONE);
                        viewHolder.catalogText.setVisibility(View.GONE);
                    } else {
                        viewHolder.headerLayout.setVisibility(View.VISIBLE);
                        viewHolder.catalogText.setVisibility(View.VISIBLE);
                        viewHolder.catalogText.setText(currentKey);
                    }
                }

                viewHolder.nameText.setText(contacter.name);
                viewHolder.depText.setVisibility(View.VISIBLE);
                viewHolder.depText.setText(contacter.department);
                viewHolder.postText.setVisibility(View.VISIBLE);
                viewHolder.postText.setText(contacter.title);
                if (showPortrait) {
                    AvatarUtil.loadAvatarFromUrl(viewHolder.portraitView, (String) null, contacter.avatarUrl);
                } else {
                    AvatarUtil.setHybridAvatarDefault(viewHolder.portraitView, null, viewHolder.portraitText,
                            contacter.name);
                }

                // set checkbox resource and states
                if (isCurrentUserLocked(contacter.contacterId)) {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                    viewHolder.checkBox.setChecked(true);
                } else {
                    // Any value other than 0, 1 or 2 leaves the checkbox as the recycled view had
                    // it.
                    switch (selectStates.get(position)) {
                    case 2:
                        viewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                        viewHolder.checkBox.setChecked(true);
                        break;
                    case 1:
                        viewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_checked);
                        viewHolder.checkBox.setChecked(true);
                        break;
                    case 0:
                        viewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                        viewHolder.checkBox.setChecked(false);
                        break;
                    default:
                        break;
                    }
                }
            }
        } else if (itemWrapper instanceof SessionInfo) {
            // Session rows never show a section header.
            viewHolder.headerLayout.setVisibility(View.GONE);

            SessionInfo sInfo = (SessionInfo) itemWrapper;
            viewHolder.nameText.setText(sInfo.sessionTitle);
            viewHolder.nameText.setTag(sInfo);

            if (sInfo.getSessionType() == Constants.chatDiscussionType) {
                // Wraps this row's views in SessionListAdapter's holder so the shared avatar
                // helpers and SessionLoadListener can update them; children 0 and 1 of groupAvatar
                // must be ImageViews.
                SessionListAdapter.ViewHolder holder = new SessionListAdapter.ViewHolder();
                holder.userId = sInfo.getChatSessionId();
                holder.groupFirstMemberAvatar = (ImageView) viewHolder.groupAvatar.getChildAt(0);
                holder.groupOwnerAvatar = (ImageView) viewHolder.groupAvatar.getChildAt(1);
                holder.groupAvatarArea = viewHolder.groupAvatar;
                holder.titleText = viewHolder.nameText;

                if (!TextUtils.isEmpty(sInfo.avatarUri)) {
                    viewHolder.confLogoArea.setVisibility(View.GONE);
                    // A comma in avatarUri switches to the two-image group area; otherwise the
                    // single portrait is shown.
                    if (sInfo.avatarUri.contains(",")) {
                        viewHolder.portraitView.setVisibility(View.GONE);
                        viewHolder.groupAvatar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.portraitView.setVisibility(View.VISIBLE);
                        viewHolder.groupAvatar.setVisibility(View.GONE);
                    }

                    AvatarUtil.setMultiChatAvatarWithOwner(holder.groupOwnerAvatar, holder.groupFirstMemberAvatar,
                            viewHolder.portraitView, sInfo.avatarUri, (int) sInfo.getChatSessionId());
                } else {
                    // With no avatar value, the group avatar is filled asynchronously from the
                    // session id.
                    viewHolder.groupAvatar.setVisibility(View.VISIBLE);
                    viewHolder.portraitView.setVisibility(View.GONE);
                    viewHolder.confLogoArea.setVisibility(View.GONE);

                    AvatarUtil.setMultiChatAvatarAsync(holder.groupOwnerAvatar, holder.groupFirstMemberAvatar,
                            viewHolder.portraitView, sInfo.getSessionId(), null);
                }

                // An empty title triggers a background discussion refresh whose result is applied
                // through the same holder.
                if (TextUtils.isEmpty(sInfo.sessionTitle)) {
                    LogUtil.info("SelectContacterAdapter",
                            "getView -> sInfo.sessionTitle is empty, startDiscussionLoad... sInfo = %s", sInfo);
                    loadDiscussionAvatar(holder, sInfo);
                }
            } else if (sInfo.getSessionType() == Constants.chatGroupType) {
                viewHolder.portraitView.setVisibility(View.VISIBLE);
                viewHolder.groupAvatar.setVisibility(View.GONE);
                viewHolder.confLogoArea.setVisibility(View.GONE);

                AvatarUtil.setGroupProjectAvatar(viewHolder.portraitView, sInfo.avatarUri);
            } else if (sInfo.getSessionType() == Constants.chatNormalType) {
                viewHolder.portraitView.setVisibility(View.VISIBLE);
                viewHolder.groupAvatar.setVisibility(View.GONE);
                viewHolder.confLogoArea.setVisibility(View.GONE);

                // For one-to-one chats the session id is used as the user id for the cache lookup.
                int userId = (int) sInfo.getChatSessionId();
                String nick = ContacterCache.getInstance().getAvatarUrl(userId);
                // A cached avatar URL replaces the avatar value used below.
                if (!TextUtils.isEmpty(nick)) {
                    sInfo.avatarUri = nick;
                } else {
                    ContacterCache.getInstance().getContacter(userId);
                }
                if (showPortrait) {
                    AvatarUtil.loadAvatarFromUrl(viewHolder.portraitView, (String) null, sInfo.avatarUri);
                } else {
                    AvatarUtil.setHybridAvatarDefault(viewHolder.portraitView, null, viewHolder.portraitText,
                            sInfo.sessionTitle);
                }
            } else if (sInfo.getSessionType() == Constants.meetingAppId) {
                // Meeting rows hide both avatar views and fill the conference logo area through
                // loadConfAvatar.
                viewHolder.portraitView.setVisibility(View.GONE);
                viewHolder.groupAvatar.setVisibility(View.GONE);
                viewHolder.confLogoArea.setVisibility(View.VISIBLE);

                SessionListAdapter.ViewHolder holder = new SessionListAdapter.ViewHolder();
                holder.userId = sInfo.getChatSessionId();
                holder.titleText = viewHolder.nameText;
                holder.confAvatar = (ImageView) viewHolder.confLogoArea.findViewById(R.id.conf_avatar_iv);
                holder.confPhoneAvatar = (ImageView) viewHolder.confLogoArea.findViewById(R.id.conf_avatar_phone_iv);
                holder.confStartDateText = (TextView) viewHolder.confLogoArea.findViewById(R.id.conf_start_date_tv);

                loadConfAvatar(holder, sInfo);
            }

            // Session rows skip the current-user lock check and use the stored state directly.
            switch (selectStates.get(position)) {
            case 2:
                viewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                viewHolder.checkBox.setChecked(true);
                break;
            case 1:
                viewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_checked);
                viewHolder.checkBox.setChecked(true);
                break;
            case 0:
                viewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                viewHolder.checkBox.setChecked(false);
                break;
            default:
                break;
            }
        }

        return addView;
    }

    public void loadConfAvatar(final SessionListAdapter.ViewHolder holder, final SessionInfo sInfo) {
        // Two load paths: one parses the iCalendar text found in the last message, the other loads
        // by ids. Both run on COMMON_THREAD_POOL and report to a SessionLoadListener bound to this
        // holder and session.
        String icalendar = MessageHelper.getIcalendar(sInfo.lastMsg);
        SessionLoadListener<Conference> listener = new SessionLoadListener<Conference>(holder, sInfo);

        if (!TextUtils.isEmpty(icalendar)) {
            ConferenceLoadTask conferenceLoadTask = new ConferenceLoadTask(icalendar, sInfo.lastMsg, listener);
            conferenceLoadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        } else {
            // The key packs two ints: the high 32 bits and the low 32 bits are passed separately
            // below. Without a last message the low part is 0; for example, session id 7 gives 7
            // and 0. The cast to long comes before the shift, because shifting an int by 32 leaves
            // it unchanged in Java.
            long key = sInfo.lastMsg == null ? ((long) sInfo.getSessionId() << 32) : MessageHelper
                    .getConfId(sInfo.lastMsg);
            int rosterId = sInfo.getChatJid().userID;
            ConferenceLoadTask conferenceLoadTask = new ConferenceLoadTask((int) (key >> 32), (int) key, rosterId,
                    listener);
            conferenceLoadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    /**
     * Null arguments are ignored. The refresh runs off the main thread, and only a successful
     * result with a body is posted to the main handler, so the listener touches views on the UI
     * thread; a failure is only logged.
     */
    public void loadDiscussionAvatar(final SessionListAdapter.ViewHolder holder, final SessionInfo sInfo) {
        if (holder == null || sInfo == null) {
            return;
        }

        ThreadPools.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                final ReturnMessage result = DiscussionManager.getInstance()
                        .refreshDiscussion(sInfo.getSessionId(), 0);
                if (result.isSuccess() && result.body != null) {
                    MyApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            SessionLoadListener<Discussion> listener = new SessionLoadListener<Discussion>(holder,
                                    sInfo);
                            listener.onFinish((Discussion) result.body);
                        }
                    });
                } else {
                    LogUtil.warn("SelectContacterAdapter", "startDiscussionLoad -> failed, sInfo = %s", sInfo);
                }
            }
        });
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position instead of treating all
        // rows as enabled.
        return false;
    }

    /**
     * Stored on each row view under R.id.tag_add so getView can skip findViewById when a view is
     * recycled.
     */
    public static class ViewHolder {
        public RelativeLayout headerLayout;
        public TextView catalogText;
        public ImageView portraitView;
        public TextView portraitText;
        public TextView nameText;
        public TextView postText;
        public TextView depText;
        public CheckBox checkBox;
        public View confLogoArea;
        private ViewGroup groupAvatar;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0, and getSections returns null; only
        // getPositionForSection does real work.
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Compares section as a character code with the upper-cased first letter of pinyinName,
        // not sortKey. Example: section 'L' returns the first row whose pinyinName starts with "l"
        // or "L". Empty names match '#', and -1 means no match. Every row is cast to Contacter, so
        // call this only on contact lists.
        int count = items != null ? items.size() : 0;
        for (int index = 0; index < count; index++) {
            String name = ((Contacter) items.get(index)).pinyinName;
            name = name != null && !"".equals(name) ? name.substring(0, 1) : "#";
            char firstChar = name.toUpperCase().charAt(0);
            if (firstChar == section) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
