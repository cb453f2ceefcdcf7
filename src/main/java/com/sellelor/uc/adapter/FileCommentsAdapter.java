/*
 * Shows comments on a file as rows with avatar, user name, time and emoji-rendered text. The
 * comments are held in a list of the adapter's own, not in ArrayAdapter's storage. getCount,
 * getItem, getPosition, insert, remove and clear are overridden so ArrayAdapter calls go to that
 * list. Comments can be appended with addComments, put first with prependComment (which skips ones
 * already present), or placed at an index with insertComment. Each of these refreshes the view
 * itself.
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
import com.sellelor.uc.base.util.SmileyUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.FileComments;

import java.util.ArrayList;
import java.util.List;

public class FileCommentsAdapter extends ArrayAdapter {
    private final String TAG = "DocCommentsAdapter";

    private List<FileComments> comments;

    private LayoutInflater inflater;

    private int layoutRes;

    private Context context;

    public FileCommentsAdapter(Context context, int resource) {
        // Passes 0 as the layout to the superclass; rows are built in getView from layoutRes, and
        // the superclass's own list stays empty.
        super(context, 0);
        layoutRes = resource;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        comments = new ArrayList<FileComments>(0);
    }

    public void addComments(List<FileComments> list) {
        if (comments == null) {
            comments = new ArrayList<FileComments>(0);
        }
        // Appends to the existing comments. A null argument adds nothing but still triggers a
        // refresh.
        comments.addAll(list == null? new ArrayList<FileComments>(0): list);
        notifyDataSetChanged();
    }

    public void prependComment(FileComments comment) {
        if(comment != null) {
            // The duplicate check uses the list's indexOf, which compares with equals. The refresh
            // below runs even when the comment was already present.
            int idx = indexOfComment(comment);
            if(idx < 0) {
                comments.add(0, comment);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear(){
        // Empties the adapter's own list, since the superclass storage holds nothing.
        comments.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FileComments getComment(int index) {
        if (comments != null && (index >= 0 && index < getCount())) {
            return comments.get(index);
        }
        return null;
    }

    public void insertComment(FileComments comment, int index) {
        // A negative index or a null comment is ignored silently. An index past the end makes
        // List.add throw: with 3 comments, index 3 appends and index 4 throws
        // IndexOutOfBoundsException.
        if (index >= 0 && comment != null) {
            comments.add(index, comment);
            notifyDataSetChanged();
        }
    }

    public void removeComment(FileComments comment) {
        // Refreshes only if the comment was actually found and removed.
        if (comments.remove(comment)) {
            notifyDataSetChanged();
        }
    }

    public int indexOfComment(FileComments comment) {
        if (comments == null) {
            return -1;
        }

        return comments.indexOf(comment);
    }

    private class CommentViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        EmojiTextView contentView;
    }

    @Override
    public int getPosition(Object item) {
        // The cast makes any argument that is not a FileComments throw ClassCastException; the
        // same applies to insert and remove below.
        return indexOfComment((FileComments) item);
    }

    @Override
    public void insert(Object object, int index) {
        insertComment((FileComments) object, index);
    }

    @Override
    public void remove(Object object) {
        removeComment((FileComments) object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        FileComments comment = getComment(position);
        if (convertView == null) {
            // With a null parent, the root layout params from the XML are not applied.
            convertView = inflater.inflate(layoutRes, null);
            holder = new CommentViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.common_portrait_area);
            holder.nameView = (TextView) convertView.findViewById(R.id.comments_user_name_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.comments_create_time_tv);
            holder.contentView = (EmojiTextView) convertView.findViewById(R.id.comments_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        holder.nameView.setText(comment.userName);
        AvatarUtil.loadCachedAvatar(holder.avatarView, comment.avatarUrl);
        // The content goes through StringUtil2.urlDecode first, and the result is passed to
        // SmileyUtil.buildSmileyText with false as its last argument.
        holder.contentView.setText(SmileyUtil.buildSmileyText(context, StringUtil2.urlDecode(comment.content), false));
        // createTime is multiplied by 1000 to turn seconds into milliseconds. The long literal
        // makes the product long, so 1,700,000,000 seconds gives 1,700,000,000,000 ms without int
        // overflow.
        holder.timeView.setText(TimeUtil.formatTime(comment.createTime * 1000L));
        return convertView;
    }
}
