/*
 * Feeds an ExpandableListView with a two-level comment thread: each group is a root comment held
 * in the adapter's own list, and each child is a reply taken from that root through
 * BBSComment.getChild and getChildCount. Group and child rows use different layouts but share one
 * holder type and one binding routine. Callers fill the list with setDataSet or addAll, then
 * change it with insert, remove and updateGroup. The last two route a comment to the root list or
 * to its parent group by rootId. setBoardMsg and the constructor's mode decide how editor comments
 * are drawn at bind time.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSComment;
import com.sellelor.uc.biz.msgmgr.MessageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BBSCommentListAdapter extends BaseExpandableListAdapter
{
    private Context context;
    /**
     * Root comments only, in display order; replies live inside each root. setDataSet and addAll
     * copy the elements in, so the caller's list object is not kept.
     */
    private List<BBSComment> comments;
    /**
     * Only the value 0 is checked: with it, editor comments show a label chosen by whether the
     * comment is deletable.
     */
    private int mode;
    /**
     * Null until setBoardMsg; when set, editor comments show the board's avatar and name instead
     * of the poster's contact info.
     */
    private BBSBoardMsg boardMsg;

    public BBSCommentListAdapter(Context context, int mode)
    {
        this.context = context;
        this.comments = new ArrayList<BBSComment>(0);
        this.mode = mode;
    }

    /**
     * Ids come from comment.id, so the list can keep expansion state across notifyDataSetChanged;
     * a position outside the data yields id 0.
     */
    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        CommentViewHolder holder = null;
        // A row is inflated only when there is no view to recycle; otherwise the holder stored in
        // its tag is reused.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.uc_bbs_comment_item, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CommentViewHolder) convertView.getTag();
        }

        BBSComment comment = (BBSComment) getGroup(groupPosition);
        if (comment == null)
        {
            return convertView;
        }

        bindComment(holder, comment);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // The reply layout needs every id that bindComment uses, because createViewHolder is
        // shared and the fields are used without null checks.
        CommentViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.uc_bbs_comment_reply_item, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CommentViewHolder) convertView.getTag();
        }

        BBSComment comment = (BBSComment) getChild(groupPosition, childPosition);
        if (comment == null)
        {
            return convertView;
        }

        bindComment(holder, comment);

        return convertView;
    }

    private CommentViewHolder createViewHolder(View view)
    {
        CommentViewHolder holder = new CommentViewHolder();
        holder.avatarView = (ImageView) view.findViewById(R.id.common_portrait_iv);
        holder.titleView = (TextView) view.findViewById(R.id.uc_bbscmt_item_title_tv);
        holder.contentView = (EmojiTextView) view.findViewById(R.id.uc_bbscmt_item_content_tv);
        holder.editorView = (TextView) view.findViewById(R.id.uc_bbscmt_item_editor_tv);
        holder.timeView = (TextView) view.findViewById(R.id.uc_bbscmt_item_time_tv);
        holder.respondArea = (ViewGroup) view.findViewById(R.id.uc_bbscmt_item_respond_area);
        holder.respondView = (TextView) view.findViewById(R.id.uc_bbscmt_item_respond_tv);
        return holder;
    }

    /**
     * Example: a plain comment shows the poster's contact info and the respond area; an editor
     * comment with boardMsg set shows the board avatar and name, hides the respond area and, in
     * mode 0, shows a label.
     */
    private void bindComment(CommentViewHolder holder, BBSComment comment)
    {
        // 内容
        String content = MessageHelper.getPlainTextDesc(comment.content);
        holder.contentView.setText(content);

        // 设置时间
        String time = TimeUtil.formatTime(context, comment.createTime);
        holder.timeView.setText(time);

        // 设置编辑区
        holder.editorView.setVisibility(View.GONE);
        if (comment.isEditor)
        {
            if (boardMsg != null)
            {
                AvatarUtil.loadAvatarFromUrl(holder.avatarView, null, boardMsg.avatar);
                holder.titleView.setText(boardMsg.boardName);
            }
            else
            {
                AvatarUtil.setContacterInfo(holder.avatarView, holder.titleView, comment.userId, this);
            }

            if (this.mode == 0)
            { // 模式为0时显示编辑或评论标签
                int editorTip = (comment.isDeletable() ? R.string.uc_bbs_comment_editor_cmt_label : R.string.uc_bbs_comment_editor_respond_label);
                holder.editorView.setText(context.getString(editorTip));
                holder.editorView.setVisibility(View.VISIBLE);
            }

            holder.respondArea.setVisibility(View.GONE); // 隐藏回复区域
        }
        else
        {
            AvatarUtil.setContacterInfo(holder.avatarView, holder.titleView, comment.userId, this);
            holder.respondArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        BBSComment comment = (BBSComment) getGroup(groupPosition);
        if (comment == null)
        {
            return 0;
        }
        return comment.id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        BBSComment comment = (BBSComment) getChild(groupPosition, childPosition);
        if (comment == null)
        {
            return 0;
        }
        return comment.id;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // An out-of-range group gives null; the child index is passed straight to
        // BBSComment.getChild.
        BBSComment comment = (BBSComment) getGroup(groupPosition);
        if (comment == null)
        {
            return null;
        }
        return comment.getChild(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // This bounds check lets getGroupId, getChild and getChildrenCount treat an invalid
        // position as empty instead of throwing.
        if (groupPosition < 0 || groupPosition >= getGroupCount())
        {
            return null;
        }
        return comments.get(groupPosition);
    }

    /**
     * Requires at least one group: on an empty list this asks for index -1 and ArrayList throws
     * IndexOutOfBoundsException.
     */
    public BBSComment getLastGroup()
    {
        return comments.get(getGroupCount() - 1);
    }

    @Override
    public int getGroupCount()
    {
        return comments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        BBSComment comment = (BBSComment) getGroup(groupPosition);
        if (comment == null)
        {
            return 0;
        }
        return comment.getChildCount();
    }

    /**
     * A null argument is logged and leaves the current data untouched, while an empty list clears
     * it.
     */
    public void setDataSet(List<BBSComment> dataSet)
    {
        if (dataSet == null)
        {
            LogUtil.e("BBSCommentListAdapter", "setDataSet->Invalid dataSet null");
            return;
        }

        this.comments.clear();
        this.comments.addAll(dataSet);

        this.notifyDataSetChanged();
    }

    /**
     * Appends after the existing groups without sorting; null or empty input triggers no refresh.
     */
    public void addAll(List<BBSComment> dataSet)
    {
        if (ListUtil.isEmpty(dataSet))
        {
            LogUtil.d("BBSCommentListAdapter", "addAll->Invalid param of dataSet empty");
            return;
        }

        this.comments.addAll(dataSet);

        this.notifyDataSetChanged();
    }

    /**
     * Scans root comments only and returns the first with a matching id, so only roots can act as
     * parent groups.
     */
    public BBSComment findGroupById(long cmtId)
    {
        if (this.getGroupCount() <= 0)
        {
            return null;
        }

        for (BBSComment comment : this.comments)
        {
            if (comment.id == cmtId)
            {
                return comment;
            }
        }

        return null;
    }

    public void insert(BBSComment comment)
    {
        if (comment == null)
        {
            LogUtil.d("BBSCommentListAdapter", "insert->invalid param of comment null");
            return;
        }

        // The parent must already be a root in the list; otherwise the reply is dropped with an
        // error log.
        if (comment.rootId > 0L)
        { // 小目录下的评论,需要找到所在分组
            BBSComment group = findGroupById(comment.rootId);
            if (group != null)
            {
                group.addChild(comment);
                this.notifyDataSetChanged(); // 大目录下的小目录变化也需要通知刷新
            }
            else
            {
                LogUtil.e("BBSCommentListAdapter", "insert->not found group by rootId = %d", comment.rootId);
            }
        }
        else
        { // 评论或编辑定义为根评论 
            // Collections.sort is stable, so adding at the front keeps the new comment ahead of
            // any it compares equal to; otherwise BBSComment's ordering alone sets its place.
            this.comments.add(0, comment);
            Collections.sort(comments);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when something was removed and the list refreshed.
     */
    public boolean remove(BBSComment comment)
    {
        if (comment == null)
        {
            LogUtil.d("BBSCommentListAdapter", "insert->invalid param of comment null");
            return false;
        }

        if (comment.rootId > 0L)
        { // 小目录下的评论,需要找到所在分组，然后再删除
            BBSComment group = findGroupById(comment.rootId);
            if (group == null)
            {
                LogUtil.e("BBSCommentListAdapter", "insert->not found group by rootId = %d", comment.rootId);
                return false;
            }

            if(group.removeChild(comment))
            {
                this.notifyDataSetChanged();
                return true;
            }
            else
            {
                LogUtil.d("BBSCommentListAdapter", "remove->remove comment failed: %s", comment);
            }
        }
        else
        { // 根评论直接删除即可
            // List.remove matches by equals, so the argument may be another instance describing
            // the same comment.
            if (this.comments.remove(comment))
            {
                this.notifyDataSetChanged();
                return true;
            }

        }

        return false;
    }

    /**
     * Finds the root by equals and stores the given instance in its slot, so an object with
     * updated fields replaces the old one; replies are not searched and give false.
     */
    public boolean updateGroup(BBSComment comment)
    {
        if (comment == null)
        {
            LogUtil.d("BBSCommentListAdapter", "insert->invalid param of comment null");
            return false;
        }

        // 查找分组
        int position = this.comments.indexOf(comment);
        if(position >= 0)
        {
            this.comments.set(position, comment);
            this.notifyDataSetChanged();
            return true;
        }
        else 
        {
            LogUtil.d("BBSCommentListAdapter", "updateGroup->comment not found  in list: %s", comment);
        }
        
        return false;
    }

    /**
     * Expands only the groups present now; groups added later stay collapsed until this is called
     * again.
     */
    public void expandAll(ExpandableListView listView)
    {
        int count = this.comments.size();
        for (int i = 0; i < count; i++)
        {
            listView.expandGroup(i);
        }
    }

    @Override
    public boolean isEmpty()
    {
        return comments.isEmpty();
    }

    /**
     * Does not refresh; the board info shows on rows bound after this call.
     */
    public void setBoardMsg(BBSBoardMsg boardMsg)
    {
        this.boardMsg = boardMsg;
    }

    private class CommentViewHolder
    {
        private ImageView avatarView;
        private TextView titleView;
        private EmojiTextView contentView;
        private TextView editorView;
        private TextView timeView;
        private ViewGroup respondArea;
        private TextView respondView;
    }
}
