/*
 * Describes one category, identified by catId together with catType, which takes one of the
 * CATEGORY_TYPE_* byte codes. Each constructor fills a different subset of fields and leaves the
 * rest at Java defaults. The natural order follows orderNum. It is ascending for most types and
 * descending when this object's type is CATEGORY_TYPE_CONF, and two getters read catTitle back as
 * a number.
 */
package com.sellelor.tasksdk.core.entity;

import com.sellelor.base.util.StringUtils2;

/**
 * @desc 分类
 */
public class Category implements Comparable<Category> {
    /**
     * 默认分类类型
     */
    public static final byte CATEGORY_TYPE_DEFAULT = 0;
    /**
     * 大纲分类类型
     */
    public static final byte CATEGORY_TYPE_MANIFEST = 1;
    /**
     * 日期分类类型
     */
    public static final byte CATEGORY_TYPE_DATE = 2;
    /**
     * 执行人分类类型
     */
    public static final byte CATEGORY_TYPE_EXECUTOR = 3;
    /**
     * 全部已完成
     */
    public static final byte CATEGORY_TYPE_COMPLETE_LIST = 4;
    /**
     * 会议时间轴分类类型
     */
    public static final byte CATEGORY_TYPE_CONF = 5;

    /**
     * 分类ID
     */
    public String catId;
    /**
     * Category显示标题
     */
    public String catTitle;
    /**
     * 分类类型(参考CATEGORY_TYPE_*)
     */
    public byte catType;
    /**
     * 是否可以点击
     */
    public boolean isClickable;
    /**
     * 是否展示右侧按钮
     */
    public boolean isRightBtnVisible;
    /**
     * 排序序号
     */
    public long orderNum;
    /**
     * 会议ID
     */
    public long thirdId;
    /**
     * 会议时间
     */
    public long thirdTime;
    /**
     * 会议主持人ID
     */
    public long thirdManagerId;

    public Category() {}

    /**
     * Leaves orderNum, isRightBtnVisible and the third* fields at zero or false.
     */
    public Category(String catId, String catTitle, byte catType, boolean isClickable) {
        this.catId = catId;
        this.catTitle = catTitle;
        this.catType = catType;
        this.isClickable = isClickable;
    }

    public Category(String catId, String catTitle, byte catType, long orderNum,
                    boolean isRightBtnVisible) {
        this.catId = catId;
        this.catTitle = catTitle;
        this.catType = catType;
        this.orderNum = orderNum;
        this.isRightBtnVisible = isRightBtnVisible;
    }

    public Category(String catId, String catTitle, byte catType, long orderNum,
                    boolean isRightBtnVisible, long thirdId, long thirdTime,
                    long thirdManagerId) {
        this.catId = catId;
        this.catTitle = catTitle;
        this.catType = catType;
        this.orderNum = orderNum;
        this.isRightBtnVisible = isRightBtnVisible;
        this.thirdId = thirdId;
        this.thirdTime = thirdTime;
        this.thirdManagerId = thirdManagerId;
    }

    public long getCatTimeMillis() {
        // Converts catTitle through StringUtils2.parseLongOrDefault, with 0L as the default value.
        return StringUtils2.parseLongOrDefault(catTitle, 0L);
    }

    public long getCatExecutorId() {
        // Uses the same conversion of catTitle as getCatTimeMillis, so both getters return the
        // same number for a given category.
        return StringUtils2.parseLongOrDefault(catTitle, 0L);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        Category category = (Category) o;
        // Categories are equal only when both catType and catId match, so one catId under two
        // types gives two distinct entries. catId must be non-null.
        if (catType != category.catType) return false;
        return catId.equals(category.catId);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal categories get equal hash
        // codes.
        int result = catId.hashCode();
        result = 31 * result + (int) catType;
        return result;
    }

    @Override
    public int compareTo(Category another) {
        // 会议时间轴排序
        if (catType == CATEGORY_TYPE_CONF) {
            // The arguments are swapped so conference timeline entries run from the highest
            // orderNum to the lowest: orderNum 5 against 3 gives compare(3, 5) = -1, which puts 5
            // first. Only this object's catType is checked, not the other object's.
            return Long.compare(another.orderNum, orderNum);
        }
        return Long.compare(orderNum, another.orderNum);
    }

    @Override
    public String toString() {
        return "Category{" +
                "catId='" + catId + '\'' +
                ", catTitle='" + catTitle + '\'' +
                ", catType=" + catType +
                ", isClickable=" + isClickable +
                ", isRightBtnVisible=" + isRightBtnVisible +
                ", orderNum=" + orderNum +
                ", thirdId=" + thirdId +
                ", thirdTime=" + thirdTime +
                ", thirdManagerId=" + thirdManagerId +
                '}';
    }

    public boolean isCompleteCategory() {
        return catType == CATEGORY_TYPE_COMPLETE_LIST;
    }
}
