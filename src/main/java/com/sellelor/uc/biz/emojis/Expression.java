package com.sellelor.uc.biz.emojis;

import java.io.Serializable;

/**
 * 自定义表情(收藏的表情), one row of the expression table.
 */
public class Expression implements Serializable, Comparable<Expression>
{
    private static final long serialVersionUID = 1L;

    public int id;

    public int userId;

    /** 表情序号 (the server's index, the table's indexs) */
    public int index;

    public String name;

    /** 描述 */
    public String describe;

    /** 原图url */
    public String url;

    /** 缩略图(base64数据) */
    public String thumbnail;

    public int type;

    /** 1: 已删除 */
    public int status;

    public long created;

    public long modified;

    /** 表情面板第一格: 设置/添加入口, not a real expression */
    public boolean isSetting;

    /** 设置入口的图标 */
    public int resId;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Expression))
        {
            return false;
        }
        Expression other = (Expression) o;
        return isSetting == other.isSetting && index == other.index && id == other.id;
    }

    @Override
    public int hashCode()
    {
        return 31 * id + index;
    }

    /** In the order of the index (表情序号). */
    @Override
    public int compareTo(Expression another)
    {
        return index < another.index ? -1 : (index == another.index ? 0 : 1);
    }
}
