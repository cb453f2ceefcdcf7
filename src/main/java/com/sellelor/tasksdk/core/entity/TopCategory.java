/*
 * Describes a grouping header for task lists: an id, a title, a type and a sort weight. The title
 * may hold a numeric value that the two getters parse. Equality and hashing depend only on catId
 * and catType. The natural order puts higher orderNum first.
 */
package com.sellelor.tasksdk.core.entity;

import com.sellelor.base.util.StringUtils2;

public class TopCategory implements Comparable<TopCategory> {

    public static final byte CATEGORY_TYPE_DEFAULT = 0;   // 默认

    public String catId;    // 分类id
    /**
     * May hold a millisecond timestamp or an executor id as text; getCatTimeMillis and
     * getCatExecutorId both parse this field.
     */
    public String catTitle; // 标题，日期型如：1500281036178, catId也一样
    public byte catType;    // 分类类型
    public boolean isClickable; // 是否可以点击事件分组，无待办视图全部完成全部删除不是
    public boolean isRightBtnVisible;   // 右侧按钮是否显示
    public long orderNum;

    public TopCategory() {

    }

    public TopCategory(String catId, String catTitle, byte catType, boolean isClickable) {
        this.catId = catId;
        this.catTitle = catTitle;
        this.catType = catType;
        this.isClickable = isClickable;
    }

    public TopCategory(String catId, String catTitle, byte catType, long orderNum) {
        this.catId = catId;
        this.catTitle = catTitle;
        this.catType = catType;
        this.orderNum = orderNum;
    }

    /**
     * Parses catTitle as a long and passes 0 as the fallback; getCatExecutorId does the same
     * parse, so the caller decides which meaning applies.
     */
    public long getCatTimeMillis() {
        return StringUtils2.parseLongOrDefault(catTitle, 0L);
    }

    public long getCatExecutorId() {
        return StringUtils2.parseLongOrDefault(catTitle, 0L);
    }

    /**
     * Only catId and catType count, so two headers with different titles or orderNum are equal.
     * catId is dereferenced directly, so it must be set before comparing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TopCategory)) return false;
        TopCategory that = (TopCategory) o;
        if (catType != that.catType) return false;
        return catId.equals(that.catId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so that equal objects hash alike; a null catId makes
        // this throw.
        int result = catId.hashCode();
        result = 31 * result + catType;
        return result;
    }

    @Override
    public int compareTo(TopCategory other) {
        // Arguments are swapped to sort in descending order: with orderNum 5 and 3, compare(3, 5)
        // returns -1, so 5 comes first.
        return Long.compare(other.orderNum, orderNum);
    }

    @Override
    public String toString() {
        return "TopCategory{" +
                "catId='" + catId + '\'' +
                ", catTitle='" + catTitle + '\'' +
                ", catType=" + catType +
                ", isClickable=" + isClickable +
                ", isRightBtnVisible=" + isRightBtnVisible +
                ", orderNum=" + orderNum +
                '}';
    }
}
