/*
 * Shows a list of FileComments in an AdapterView, one row per comment with the commenter's avatar,
 * name, decoded text and formatted creation time. Items live in the adapter's own comments list
 * rather than in ArrayAdapter's storage, so each list-changing method here edits that list and
 * then calls notifyDataSetChanged. getView reads rows through getItem, and addNewCmt uses
 * getPosition, which matches by equals, to skip comments already present.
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
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.FileComments;

import java.util.ArrayList;
import java.util.List;

public class DocCommentsAdapter extends ArrayAdapter<FileComments> {
	private final String TAG = "DocCommentsAdapter";
	private List<FileComments> comments;
	private int itemResId;
	private LayoutInflater inflater;
	private Context context;

	public DocCommentsAdapter(Context context, int resourceId) {
		// Passes resource 0 to the base class; the row layout is kept in itemResId instead and
		// inflated in getView.
		super(context, 0);
		this.itemResId = resourceId;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		comments = new ArrayList<FileComments>(0);
	}

	public List<FileComments> getCommentList() {
		return comments;
	}

	public void update(List<FileComments> list) {
		// Keeps the caller's list itself, not a copy, so later edits through this adapter change
		// that list; null becomes an empty list so getCount never sees null.
		comments = (list == null ? new ArrayList<FileComments>(0) : list);
		notifyDataSetChanged();
	}

	public void addAll(List<FileComments> cmts) {
		if (comments == null) {
			comments = new ArrayList<FileComments>(0);
		}
		comments.addAll(cmts == null ? new ArrayList<FileComments>(0) : cmts);
		notifyDataSetChanged();
	}

	public void addNewCmt(FileComments cmt) {
		if (cmt != null) {
			// New comments go to the head of the list; a comment equal to one already held is not
			// added again, though the view still refreshes.
			int idx = getPosition(cmt);
			if (idx < 0) {
				comments.add(0, cmt);
			}
			notifyDataSetChanged();
		}
	}

	public void clear() {
		comments.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public FileComments getItem(int position) {
		// Out-of-range positions yield null instead of throwing.
		return (comments != null && position >= 0 && position < getCount() ? comments.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public void insert(FileComments object, int index) {
		if (index < 0 || object == null) {
			return;
		}
		comments.add(index, object);
		notifyDataSetChanged();
	}

	@Override
	public void remove(FileComments object) {
		if (comments.remove(object)) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getPosition(FileComments item) {
		return (comments == null ? -1 : comments.indexOf(item));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileComments comment = getItem(position);
		CommentHolder itemHolder = null;
		// A fresh row gets a CommentHolder stored as its tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(itemResId, null);
			itemHolder = new CommentHolder();
			itemHolder.avatarIV = (ImageView) convertView.findViewById(R.id.common_portrait_area);
			itemHolder.nameTV = (TextView) convertView.findViewById(R.id.comments_user_name_tv);
			itemHolder.timeTV = (TextView) convertView.findViewById(R.id.comments_create_time_tv);
			itemHolder.contentTV = (EmojiTextView) convertView.findViewById(R.id.comments_content_tv);
			convertView.setTag(itemHolder);
		}
		else {
			itemHolder = (CommentHolder) convertView.getTag();
		}

		itemHolder.nameTV.setText(comment.userName);
		AvatarUtil.loadContacterAvatar(itemHolder.avatarIV, comment.commenterId);
		itemHolder.contentTV.setText(StringUtil.urlDecode(comment.content));
		itemHolder.timeTV.setText(DateUtil.getDocUpdateDateString(comment.createTime));

		return convertView;
	}

	private class CommentHolder {
		ImageView avatarIV;
		TextView nameTV;
		TextView timeTV;
		EmojiTextView contentTV;
	}

}
