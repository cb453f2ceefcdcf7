package com.sellelor.library.im.listener;

/**
 * Desc: 列表视图数据仓库
 */

public interface ItemRepository<T>
{
    /**
     * 保存绑定的数据到仓库中
     *
     * @param model 视图绑定的数据
     * @param key   仓库键值
     */
    void save(T model, String key);

    /**
     * 从仓库中读取数据
     *
     * @param key 仓库键值
     * @return 视图绑定的数据
     */
    T load(String key);

    /**
     * 获取所有ID列表
     *
     * @return 所有ID列表
     */
    long[] getIds();

    /**
     * 清空仓库
     */
    void clear();

}
