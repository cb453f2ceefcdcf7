/*
 * Serializable comment node of a post that forms a reply tree through a children list created on
 * first use. Equality and hashCode use only id, so two objects with the same id match in remove,
 * indexOf and hashed collections whatever their content. compareTo delegates to compareById, so
 * sorting a list of comments puts them in descending id order.
 */
package com.sellelor.uc.biz.appcenter;

import com.sellelor.uc.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBSComment implements Serializable, Comparable
{
    public long id; //commentId
    public long bbsId; //帖子Id
    public long rootId; //rootCommentId
    public long parentId; //parenCommentId
    public long replyCommentId; //被回复的评论Id
    public int targetUId;
    public String content; //内容
    public long createTime; //创建时间
    public int userId; // 内容由谁创建
    public boolean isEditor; //评论发布人是否为板块主

    /**
     * Null until the first addChild; getChildCount, getChild and removeChild treat null as no
     * children.
     */
    public List<BBSComment> children;

    @Override
    public int compareTo(Object obj)
    {
        // Casts without a check, so comparing with an object that is not a BBSComment throws
        // ClassCastException.
        return compareById((BBSComment) obj);
    }

    public int getChildCount()
    {
        return children == null ? 0 : children.size();
    }

    /**
     *
     * @param index
     * @return null if index is out of bounds or invalid
     */
    public BBSComment getChild(int index)
    {
        if (index < 0 || index >= getChildCount())
        {
            return null;
        }

        return children.get(index);
    }

    public boolean removeChild(BBSComment child)
    {
        // Goes through equals, so any child with the same id is removed; returns false without
        // touching a null list.
        return getChildCount() <= 0 ? false :  children.remove(child);
    }

    public void addChild(BBSComment child)
    {
        if (children == null)
        {
            children = new ArrayList<BBSComment>(1);
        }
        children.add(child);
    }

    public boolean isDeletable(){
        // Deletable only for a board editor's comment whose parentId is 0 or negative.
        return isEditor && parentId <=0;
    }

    public int getEditorFlag(){
        return this.isEditor ? 1 :0;
    }

    /**
     * Any nonzero int, such as 2 or -1, sets isEditor; getEditorFlag turns it back into 1 or 0.
     */
    public void setEditor(int editor){
        this.isEditor = editor != 0;
    }



    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof BBSComment))
            return false;

        BBSComment bbsComment = (BBSComment) o;
        return id == bbsComment.id ? true : false;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int by XOR of its high and low halves, which keeps it
        // consistent with equals since both use only id.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString()
    {
        return "BBSComment{" + "id=" + id + ", bbsId=" + bbsId + ", rootId=" + rootId + ", parentId=" + parentId + ", targetUId=" + targetUId + ", content='" + content + '\'' + ", createTime=" + createTime + ", userId=" + userId + ", isEditor=" + isEditor + '}';
    }

    /**
     * Larger ids sort first. Example: this.id 3 and obj.id 5 gives a positive result, so this sorts after
     * obj. A null obj sorts after this.
     */
    public int compareById(BBSComment obj){
        if(obj ==null){
            return -1;
        }
        return obj.id > this.id ? 1 : (obj.id < this.id ? -1 : 0);
    }

    public boolean isOwnedByAppUser(){
        // A comment written by the app user but flagged as editor does not count as the user's
        // own.
        return this.userId == MyApplication.getInstance().getAppUserId()
                && !this.isEditor;
    }

    public boolean isRoot()
    {
        return rootId == 0;
    }
}
