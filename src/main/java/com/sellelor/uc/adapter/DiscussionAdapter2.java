/*
 * Keeps a sorted list of discussion groups for a sectioned list view and applies group events to
 * it. setDiscussions and addDiscussions load data. updateFromMessage dispatches on the protocol
 * type to add, replace, rename, remove or pin a group, often re-reading it through the discussion
 * DAO. moveToTop and unpinDiscussion move a group into or out of a block at the head marked by a
 * fixed follow label in indexLetter. getView derives section headers by comparing each row's
 * letter with the previous row's.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupTopContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiscussionAdapter2 extends ArrayAdapter implements SectionIndexer {

    private Context context;
    /**
     * The adapter's own backing list. The superclass is given no items, so getCount, getItem and
     * getView all read this list; it is null after clear.
     */
    private List<Discussion> discussions;
    private int layoutResId = 0;

    @Override
    public Object getItem(int position) {
        return getDiscussionAt(position);
    }

    public DiscussionAdapter2(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.layoutResId = textViewResourceId;
        this.discussions = new ArrayList<Discussion>();
    }

    /**
     * Afterwards getCount returns 0. Only setDiscussions or addDiscussions put a list back, and
     * the other mutators need one to be present.
     */
    @Override
    public void clear() {
        if (this.discussions != null) {
            this.discussions.clear();
            this.discussions = null;
        }
        this.context = null;
        this.layoutResId = 0;
        System.gc();
    }

    @Override
    public int getCount() {
        int count = 0;
        count = this.discussions != null ? this.discussions.size() : 0;
        return count;
    }

    /**
     * A null argument becomes an empty list. Otherwise the caller's list is sorted in place by
     * Discussion's natural order and adopted as the backing list without copying.
     */
    public void setDiscussions(List<Discussion> discussions) {
        if (this.discussions != null) {
            this.discussions.clear();
        }
        discussions = (discussions != null ? discussions : new ArrayList<Discussion>(0));
        Collections.sort(discussions);
        this.discussions = discussions != null ? discussions : new ArrayList<Discussion>(0);
        this.notifyDataSetChanged();
    }

    public void updateFromMessage(Message msg) {
        LogUtil.log("Discussion adapter", "is refreshing");

        // Each branch handles one protocol type, and an unknown type changes nothing but still
        // triggers the redraw at the end. A failed DAO query leaves the list as it was.
        if (msg.protocolType == GroupMessageId.DiscussionCreate.getValue()) {
            GroupCreateContent content = (GroupCreateContent) msg.content;
            ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDiscussion(content.groupid);
            if (returnMessage.isSuccess()) {
                this.discussions.add((Discussion) returnMessage.body);
                Collections.sort(this.discussions);
            }
        } else if (msg.protocolType == GroupMessageId.DisMemberAdd.getValue()) {
            GroupMemberAddContent content = (GroupMemberAddContent) msg.content;
            ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDiscussion(content.groupid);
            if (!returnMessage.isSuccess()) {
                // Nothing to apply when the query fails.
            } else if (this.discussions.contains((Discussion) returnMessage.body)) {
                int index = this.discussions.indexOf((Discussion) returnMessage.body);
                this.discussions.remove(index);
                this.discussions.add(index, (Discussion) returnMessage.body);
            } else {
                this.discussions.add((Discussion) returnMessage.body);
            }
            Collections.sort(this.discussions);
        } else if (msg.protocolType == GroupMessageId.DisNameUpdate.getValue()) {
            GroupNameUpdateContent nameContent = (GroupNameUpdateContent) msg.content;
            for (Discussion discussion : this.discussions) {
                if (discussion.groupId == nameContent.groupid) {
                    discussion.name = nameContent.group_name;
                    discussion.namePinyin = nameContent.name_pinyin;
                    // The index letter comes from the new pinyin's first character in upper case
                    // when it is A–Z, otherwise "#".
                    if (discussion.isPinned()) {
                        // A pinned group keeps the "follow" label that moveToTop gave it.
                    } else if (discussion.namePinyin != null && !discussion.namePinyin.equals("") && discussion.namePinyin.substring(0, 1).toUpperCase().matches("[A-Z]")) {
                        // For example, pinyin "xiaozu" gives "X", while "123abc" or an empty
                        // pinyin gives "#".
                        discussion.indexLetter = discussion.namePinyin.substring(0, 1).toUpperCase();
                    } else {
                        discussion.indexLetter = "#";
                    }
                    break;
                }
            }
            Collections.sort(this.discussions);
        } else if (msg.protocolType == GroupMessageId.DisMemberDel.getValue()) {
            GroupMemberDelContent delContent = (GroupMemberDelContent) msg.content;
            for (Discussion discussion : this.discussions) {
                if (discussion.groupId == delContent.groupid) {
                    // If the current user left, the group is removed; otherwise it is re-read and
                    // the stale entry swapped for the fresh one. The break after either change
                    // matters because the for-each would fail on its next step over the modified
                    // list.
                    if (delContent.memberId == MyApplication.getInstance().getAppUserId()) {
                        this.discussions.remove(discussion);
                    } else {
                        ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDiscussion(delContent.groupid);
                        if (returnMessage.isSuccess()) {
                            this.discussions.remove(discussion);
                            this.discussions.add((Discussion) returnMessage.body);
                        }
                    }
                    break;
                }

            }
            Collections.sort(this.discussions);
        } else if (msg.protocolType == GroupMessageId.DiscussionTop.getValue()) {
            GroupTopContent topContent = (GroupTopContent) msg.content;
            // A value of 0 unpins; any other value pins.
            if (topContent.isTop == 0) {
                unpinDiscussion(topContent.groupid);
            } else {
                moveToTop(topContent.groupid);
            }
        } else if (msg.protocolType == GroupMessageId.DiscussionClose.getValue()) {
            // For a close event, the group id comes from the sender's userID rather than from the
            // content.
            int groupid = msg.from.userID;
            for (Discussion discussion : this.discussions) {
                if (groupid == discussion.groupId) {
                    this.discussions.remove(discussion);
                    break;
                }
            }
            Collections.sort(this.discussions);
        } else if (msg.protocolType == GroupMessageId.DisMemberKick.getValue()) {
            GroupMemberKickContent kickContent = (GroupMemberKickContent) msg.content;
            int userId = MyApplication.getInstance().getAppUserId();
            // size is read once, which holds because the loop breaks right after changing the
            // list. The entry is removed or replaced in place with set, and this branch does not
            // re-sort.
            for (int i = 0, size = getCount(); i < size; i++) {
                Discussion discussion = this.discussions.get(i);
                if (discussion.groupId == kickContent.groupid) {
                    if (kickContent.memberList.contains(userId)) {
                        this.discussions.remove(i);
                    } else {
                        ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDiscussion(kickContent.groupid);
                        if (returnMessage.isSuccess()) {
                            this.discussions.set(i, (Discussion) returnMessage.body);
                        }
                    }
                    break;
                }
            }

        }else if (msg.protocolType == GroupMessageId.DisAvatarUpdate.getValue()) {
            GroupAvatarUpdateContent nameContent = (GroupAvatarUpdateContent) msg.content;
            // Updates every group with this id, and does not re-sort since only the avatar
            // changes.
            for (Discussion discussion : this.discussions) {
                if (discussion.groupId == nameContent.groupid) {
                    discussion.avatarUrl = nameContent.avatar;
                }
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Sorts only the incoming batch, in place, and appends it, so the combined list is not
     * re-sorted. Creates the backing list if clear left it null.
     */
    public void addDiscussions(List<Discussion> discussions) {
        if (this.discussions == null) {
            this.discussions = new ArrayList<Discussion>();
        }

        discussions = (discussions != null ? discussions : new ArrayList<Discussion>(0));
        Collections.sort(discussions);
        this.discussions.addAll(discussions != null ? discussions : new ArrayList<Discussion>(0));
        this.notifyDataSetChanged();
    }

    /**
     * Moves the group to index 0 without re-sorting, so the most recently pinned group comes
     * first. Sets bit 0x1 of flags and replaces indexLetter with the follow label, which getView
     * and getPositionForSection test. When no group matches, nothing changes but the redraw still
     * runs.
     */
    public void moveToTop(int groupId) {
        int size = this.discussions.size();
        for (int i = 0; i < size; i++) {
            Discussion d = this.discussions.get(i);
            if (d.groupId == groupId) {
                d = this.discussions.get(i);
                this.discussions.remove(i);

                d.indexLetter = context.getString(R.string.project_team_need_follow);
                d.flags |= 0x1;
                this.discussions.add(0, d);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Reverses moveToTop: rebuilds indexLetter from pinyin as a rename does, clears bit 0x1,
     * appends and re-sorts so the group returns to its ordered place.
     */
    public void unpinDiscussion(int groupId) {
        int size = this.discussions.size();
        for (int i = 0; i < size; i++) {
            Discussion d = this.discussions.get(i);
            if (d.groupId == groupId) {
                d = this.discussions.get(i);
                this.discussions.remove(i);

                if (d.namePinyin != null && !d.namePinyin.equals("") && d.namePinyin.substring(0, 1).toUpperCase().matches("[A-Z]")) {
                    d.indexLetter = d.namePinyin.substring(0, 1).toUpperCase();
                } else {
                    d.indexLetter = "#";
                }
                d.flags &= ~0x1;
                this.discussions.add(d);
                Collections.sort(this.discussions);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first group with this id; the re-sort and redraw run even when nothing
     * matched.
     */
    public void removeDiscussion(int groupid) {
        for (Discussion discussion : this.discussions) {
            if (discussion.groupId == groupid) {
                this.discussions.remove(discussion);
                break;
            }
        }
        Collections.sort(this.discussions);
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Out-of-range indices give null instead of throwing, which getItem and getView rely on.
     */
    public Discussion getDiscussionAt(int index) {
        if (index < 0 || index >= getCount()) {
            return null;
        }
        return this.discussions.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DiscussionViewHolder vh = null;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(this.layoutResId, null);
            vh = new DiscussionViewHolder();
            vh.headText = (TextView) view.findViewById(R.id.swipe_item_head_tv);
            vh.headLayout = (RelativeLayout) view.findViewById(R.id.swipe_item_head);
            vh.avatarArea = view.findViewById(R.id.common_avatar_area);
            vh.portraitIcon = (ImageView) view.findViewById(R.id.common_portrait_iv);
            vh.groupAvatar = view.findViewById(R.id.common_group_avatar);
            vh.ownerAvatar = (ImageView) view.findViewById(R.id.group_owner_avatar);
            vh.firstMemberAvatar = (ImageView) view.findViewById(R.id.group_first_member_avatar);
            vh.nameText = (TextView) view.findViewById(R.id.contact_group_item_tv);
            vh.countText = (TextView) view.findViewById(R.id.contact_group_item_count_tv);
            vh.deleteBtn = (Button) view.findViewById(R.id.delBtn);
            view.setTag(R.id.tag_group, vh);
        } else {
            // A reused row has its name cleared and its width reset to -2 (WRAP_CONTENT) before
            // rebinding. The holder is kept under the tag_group key, so getTag must use the same
            // key.
            vh = (DiscussionViewHolder) view.getTag(R.id.tag_group);
            vh.nameText.setText("");
            vh.nameText.getLayoutParams().width = -2;
            vh.nameText.setLayoutParams(vh.nameText.getLayoutParams());
        }

        Discussion discussion = getDiscussionAt(position);
        if (discussion != null) {
            String headLetter = "";
            headLetter = (discussion.indexLetter != null) && (discussion.indexLetter.length() > 0) ? discussion.indexLetter.substring(0, 1)
                .toUpperCase() : "";

            // Rows with the follow label use the whole label as header, not its first letter.
            if (context.getString(R.string.project_team_need_follow).equals(discussion.indexLetter)) {
                headLetter = discussion.indexLetter;
            }

            if (position == 0) {
                vh.headLayout.setVisibility(View.VISIBLE);
                vh.headText.setVisibility(View.VISIBLE);
                vh.headText.setText(headLetter);
            } else {
                Discussion entity = getDiscussionAt(position - 1);
                String preValue =
                    entity.indexLetter != null && entity.indexLetter.length() > 0 ? entity.indexLetter.substring(0, 1).toUpperCase() : "";
                // For a follow-label row the label is compared with itself, so its header shows
                // only at position 0 and those rows share one block. Other rows show a header only
                // when their first letter differs from the previous row's, e.g. "B" after "B"
                // hides it and "C" after "B" shows it.
                if (headLetter.equals(context.getString(R.string.project_team_need_follow).equals(discussion.indexLetter) ? discussion.indexLetter
                        : preValue)) {
                    vh.headLayout.setVisibility(View.GONE);
                    vh.headText.setVisibility(View.GONE);
                } else {
                    vh.headLayout.setVisibility(View.VISIBLE);
                    vh.headText.setVisibility(View.VISIBLE);
                    vh.headText.setText(headLetter);
                }
            }
            // Temp groups get a single portrait. For other groups, a null avatarUrl or one
            // containing a comma selects the composite group avatar and any other URL the single
            // portrait area, and AvatarUtil fills the chosen views.
            if (discussion.isTypeTemp()) {
                vh.avatarArea.setVisibility(View.VISIBLE);
                vh.groupAvatar.setVisibility(View.GONE);
                AvatarUtil.setGroupProjectAvatar(vh.portraitIcon, discussion.avatarUrl);
            } else {
                if (discussion.avatarUrl != null) {
                    if (discussion.avatarUrl.contains(",")) {
                        vh.avatarArea.setVisibility(View.GONE);
                        vh.groupAvatar.setVisibility(View.VISIBLE);
                    } else {
                        vh.avatarArea.setVisibility(View.VISIBLE);
                        vh.groupAvatar.setVisibility(View.GONE);
                    }
                } else {
                    vh.avatarArea.setVisibility(View.GONE);
                    vh.groupAvatar.setVisibility(View.VISIBLE);
                }

                AvatarUtil.setMultiChatAvatarWithOwner(vh.ownerAvatar, vh.firstMemberAvatar,
                    vh.portraitIcon, discussion.avatarUrl, discussion.groupId);
            }

            vh.nameText.setText(discussion.name);

            vh.countText.setText("(" + discussion.count + ")");
            // The swipe button offers the opposite of the group's current pin state.
            if (discussion.isPinned()) {
                vh.deleteBtn.setText(R.string.discussion_untop);
            } else {
                vh.deleteBtn.setText(R.string.discussion_top);
            }
        }
        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * section is compared as a character code, e.g. 'B' matches the first row whose letter starts
     * with b or B after upper-casing. Follow-label rows map to an up-arrow character and null or
     * empty letters to "#". Returns -1 when no row matches.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = this.discussions != null ? this.discussions.size() : 0;
        for (int i = 0; i < count; i++) {
            String l = this.discussions.get(i).indexLetter;
            String firstLetter =
                (MyApplication.getInstance().getString(R.string.project_team_need_follow)).equals(l) ? "\u2191"
                    : (l != null && !"".equals(l)) ? l.substring(0, 1) : "#";
            if (firstLetter.toUpperCase().charAt(0) == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one row's views as a view tag so findViewById runs only when a row is inflated.
     */
    public static class DiscussionViewHolder {
        public TextView headText;
        public RelativeLayout headLayout;
        public View avatarArea;
        public ImageView portraitIcon;
        public View groupAvatar;
        public ImageView ownerAvatar;
        public ImageView firstMemberAvatar;
        public TextView nameText;
        public TextView countText;
        public Button deleteBtn;
    }
}
