package com.sellelor.tasksdk.core.dao2;

/**
 * Nine positional arguments: longs sit next to longs and booleans next to booleans, so swapped
 * neighbours still compile.
 */
public interface TaskUpdateDao {
    /**
     * 加载任务相关动态
     *
     * @param taskUid         任务唯一id
     * @param subVersionBegin 起始版本号
     * @param subVersionEnd   结束版本号
     * @param dir             查询方向
     * @param pageMark        翻页标记
     * @param pullLast        是否获取最后的多条动态
     * @param containsDel     是否包含已删除的动态
     * @param requestSize     请求数量
     * @param reqValueList    请求所有已赋值的动态
     * @return int
     */
    int loadTaskEvents(String taskUid, long subVersionBegin, long subVersionEnd, int dir, long pageMark,
                       boolean pullLast, boolean containsDel, long requestSize, boolean reqValueList);

}
