/*
 * Shows a sorted list of discussion groups with letter header rows, an avatar and a member count,
 * and optionally a checkbox per row for multi-select. Groups are added through addDiscussions,
 * which sorts the whole list and rebuilds selectStates, a list kept index-aligned with
 * discussions. getView reads both lists by position, so any change to the order of discussions
 * must be followed by updateSelectStates. Ids passed in checkedIds become locked selections, while
 * markChecked and markUnchecked toggle the others. getPositionForSection lets an index bar jump to
 * the first group whose key starts with a given letter.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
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
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.db.DiscussionDAO;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ArrayAdapter's own storage is never filled; every lookup goes through the discussions field
 * instead, which is why getItem, getPosition and getCount are overridden.
 */
public class DiscussionAdapter extends ArrayAdapter implements SectionIndexer {
	private Context context;
	private DiscussionDAO discussionDAO;
	private List<Discussion> discussions;
	/** 是否是多选 */
	private boolean multiSelect;
	/** 选中状态：0 未选中，1 选中，2 默认选中（不可变化） */
	private List<Integer> selectStates = new ArrayList<>();

	/**
	 * Group ids that start in the locked state 2; may be null, which containsId treats as empty.
	 */
	private int[] checkedIds;

	@Override
	public Object getItem(int position) {
		// Returns null for an out-of-range position rather than throwing, because getDiscussion
		// checks bounds first.
		return getDiscussion(position);
	}

	@Override
	public int getPosition(Object item) {
		// Gives -1 when the item is null or not in the list, matching the ArrayAdapter contract.
		return indexOfDiscussion((Discussion) item);
	}

	// 如果需要显示多选按钮 isMultiSeleted = ture，否则为false
	public DiscussionAdapter(Context context, int DATE_READABLETextviewResourceId, boolean isMultiSeleted, int[] checkedIds) {
		super(context, DATE_READABLETextviewResourceId);
		this.context = context;
		this.discussionDAO = AppFactory.getDiscussionDAO();
		this.multiSelect = isMultiSeleted;
		this.checkedIds = checkedIds;
	}

	public void addDiscussions(List<Discussion> discussions) {
		// Refreshes context from the adapter so rows can be inflated again after clear has set it
		// to null.
		this.context = getContext();
		if (this.discussions == null) {
			this.discussions = new ArrayList<Discussion>();
		}
		// A null argument adds nothing, yet the list is still created, sorted and the states
		// rebuilt.
		this.discussions.addAll(discussions == null ? new ArrayList<Discussion>(0) : discussions);
		// Sorting before rebuilding states keeps selectStates aligned with the new order; any
		// state set earlier through markChecked is reset to 0 or 2.
		Collections.sort(this.discussions);

		updateSelectStates();
		notifyDataSetChanged();
	}

	public void updateSelectStates() {
		if (discussions != null) {
			int size = discussions.size();
			// A fresh list sized to discussions replaces the old one, so the add(i, value) calls
			// below simply append in index order.
			selectStates = new ArrayList<Integer>(size);
			for (int i = 0; i < size; i++) {
				if (containsId(discussions.get(i).groupId)) {
					selectStates.add(i, 2);// 不可变化
				} else {
					selectStates.add(i, 0);
				}
			}
		}
	}

	public boolean containsId(int id) {
		// Linear scan; with a null array len is 0 and the method returns false.
		int len = checkedIds != null ? checkedIds.length : 0;

		for (int i = 0; i < len; i++) {
			if (id == checkedIds[i]) {
				return true;
			}
		}

		return false;

	}

	@Override
	public void clear() {
		if (discussions != null) {
			discussions.clear();
			// Setting discussions to null makes getCount return 0, so a later addDiscussions
			// starts from an empty list.
			discussions = null;
		}

		selectStates = null;
		context = null;

		System.gc();
	}

	public void markUnchecked(Discussion discussion) {
		// Found through List.indexOf, so the match relies on Discussion.equals; a discussion not
		// in the list leaves every state unchanged.
		int pos = indexOfDiscussion(discussion);
		if (pos >= 0) {
			selectStates.set(pos, 0);
		}
	}

	public void markChecked(Discussion discussion) {
		int pos = indexOfDiscussion(discussion);
		if (pos >= 0) {
			selectStates.set(pos, 1);
		}
	}

	@Override
	public int getCount() {
		return (discussions != null) ? discussions.size() : 0;
	}

	public Discussion getDiscussion(int position) {
		if (position < 0 || position >= getCount())
			return null;

		return discussions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they are not stable across a re-sort.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Discussion discussion = getDiscussion(position);

		View view = null;
		// New rows choose a layout by multiSelect; checkBox is only bound in the multi-select
		// layout, and it is read further down only when multiSelect is true.
		if (convertView == null) {
			holder = new ViewHolder();
			if (multiSelect) {
				view = LayoutInflater.from(context).inflate(R.layout.project_team_multi_select_items, null);
				holder.checkBox = (CheckBox) view.findViewById(R.id.check_ck);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.addressbook_discussion_items, null);
			}
			holder.headText = (TextView) view.findViewById(R.id.swipe_item_head_tv);
			holder.headLayout = (RelativeLayout) view.findViewById(R.id.swipe_item_head);
			holder.avatarArea = view.findViewById(R.id.common_avatar_area);
			holder.portraitView = (ImageView) view.findViewById(R.id.common_portrait_iv);
			holder.groupAvatarArea = view.findViewById(R.id.common_group_avatar);
			holder.ownerAvatarView = (ImageView) view.findViewById(R.id.group_owner_avatar);
			holder.firstMemberAvatarView = (ImageView) view.findViewById(R.id.group_first_member_avatar);
			holder.groupNameText = (TextView) view.findViewById(R.id.contact_group_item_tv);
			holder.groupCountText = (TextView) view.findViewById(R.id.contact_group_item_count_tv);
			view.setTag(R.id.tag_group, holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag(R.id.tag_group);
			// A recycled row is reset to empty text and WRAP_CONTENT width so sizing left over
			// from an earlier group does not carry over.
			holder.groupNameText.setText("");
			holder.groupNameText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.groupNameText.setLayoutParams(holder.groupNameText.getLayoutParams());
		}

		if (discussion != null) {
			String sortKey = "";
			// The header is the upper-cased first character of sortKey, e.g. "beta" gives "B"; a
			// null or empty key leaves it as "".
			if (discussion.sortKey != null && discussion.sortKey.length() > 0) {
				sortKey = discussion.sortKey.substring(0, 1).toUpperCase();
			}
			// The follow string is used whole as the header label instead of being cut to one
			// letter.
			if (context.getString(R.string.project_team_need_follow).equals(discussion.sortKey)) {
				sortKey = discussion.sortKey;
			}

			if (position == 0) {
				holder.headLayout.setVisibility(View.VISIBLE);
				holder.headText.setVisibility(View.VISIBLE);
				holder.headText.setText(sortKey);
			} else {
				Discussion prevDiscussion = getDiscussion(position - 1);
				String prevSortKey = "";
				if (prevDiscussion.sortKey != null && prevDiscussion.sortKey.length() > 0) {
					prevSortKey = prevDiscussion.sortKey.substring(0, 1).toUpperCase();
				}
				// A header shows only when this row's letter differs from the previous row's, e.g.
				// "alpha" then "Apple" both give "A", so the second row hides it; when this row's
				// key is the follow string it is compared with itself.
				if (sortKey.equals(context.getString(R.string.project_team_need_follow).equals(discussion.sortKey) ? discussion.sortKey
						: prevSortKey)) {
					holder.headLayout.setVisibility(View.GONE);
					holder.headText.setVisibility(View.GONE);
				} else {
					holder.headLayout.setVisibility(View.VISIBLE);
					holder.headText.setVisibility(View.VISIBLE);
					holder.headText.setText(sortKey);
				}
			}

			// Temporary groups always use the single portrait view.
			if (discussion.isTypeTemp()) {// 临时组
				holder.avatarArea.setVisibility(View.VISIBLE);
				holder.groupAvatarArea.setVisibility(View.GONE);
				AvatarUtil.setGroupProjectAvatar(holder.portraitView, discussion.avatarUrl);
			} else {// 组讨论
				if (discussion.avatarUrl != null) {
					// A comma in avatarUrl marks several member images, which need the combined
					// group avatar area; a URL without one uses the single portrait, and a null
					// URL falls back to the group area.
					if (discussion.avatarUrl.contains(",")) {
						holder.avatarArea.setVisibility(View.GONE);
						holder.groupAvatarArea.setVisibility(View.VISIBLE);
					} else {
						holder.avatarArea.setVisibility(View.VISIBLE);
						holder.groupAvatarArea.setVisibility(View.GONE);
					}
				} else {
					holder.avatarArea.setVisibility(View.GONE);
					holder.groupAvatarArea.setVisibility(View.VISIBLE);
				}
				AvatarUtil.setMultiChatAvatarWithOwner(holder.ownerAvatarView, holder.firstMemberAvatarView, holder.portraitView, discussion.avatarUrl, discussion.groupId);
			}

			holder.groupNameText.setText(discussion.name);
			holder.groupCountText.setText("(" + discussion.count + ")");

			// 是否多选状态
			if (multiSelect) {
				// 选中状态
				int selectState = selectStates.get(position);
				// The three values map to unchecked, user-checked and locked-checked drawables; a
				// locked row is shown checked with its own background.
				switch (selectState) {
				case 0:
					holder.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
					holder.checkBox.setChecked(false);
					break;
				case 1:
					holder.checkBox.setBackgroundResource(R.drawable.app_radio_checked);
					holder.checkBox.setChecked(true);
					break;
				case 2:
					holder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
					holder.checkBox.setChecked(true);
					break;
				default:
					break;
				}
			}
		}


		return view;
	}

	public int indexOfDiscussion(Discussion discussion) {
		int pos = -1;
		if (discussion != null && discussions != null) {
			pos = discussions.indexOf(discussion);
		}
		return pos;
	}

	public boolean isInSelectedStore(int groupId) {
		// 检查选中存储器中是否存在该讨论组
		List items = SelectedDataStore.getInstance().getSelectedItems();
		if (ListUtil.isEmpty(items)) {
			return false;
		}
		for (Object item : items) {
			if (item instanceof Discussion) {
				if (((Discussion) item).groupId == groupId)
					return true;
			}
		}
		return false;
	}

	public static class ViewHolder {
		public TextView headText;
		public CheckBox checkBox;
		public RelativeLayout headLayout;
		public View avatarArea;
		public ImageView portraitView;
		public View groupAvatarArea;
		public ImageView ownerAvatarView;
		public ImageView firstMemberAvatarView;
		public TextView groupNameText;
		public TextView groupCountText;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getPositionForSection(int arg0) {
		int count = discussions != null ? discussions.size() : 0;
		for (int i = 0; i < count; i++) {
			String key = discussions.get(i).sortKey;
			// Each key maps to a section character: the follow string becomes "↑", a null or empty
			// key becomes "#", and any other key gives its first character, which is upper-cased
			// before comparing.
			String item = MyApplication.getInstance().getString(R.string.project_team_need_follow).equals(key) ? "↑"
					: (key == null || "".equals(key) ? "#" : key.substring(0, 1));
			// Returns the first match, so for section 'B' with keys "alpha", "beta", "Bravo" the
			// result is 1; -1 means no group starts with that character.
			if (item.toUpperCase().charAt(0) == arg0) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		// Section lookups by position always give 0, and getSections returns null, so
		// getPositionForSection is the only index method that looks at the data.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
