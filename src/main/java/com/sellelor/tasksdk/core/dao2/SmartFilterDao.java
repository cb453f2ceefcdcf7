package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.SmartFilterRule;

/**
 * Filters are inserted with a long uid but deleted and updated through a String uid. The insert
 * variants share no argument order: kind comes before uid in insertSmartFilterTimed and after it
 * in insertSmartFilterFull and insertSmartFilterNamed. range is an int, a long or a String
 * depending on the variant, so a call cannot move between variants unchanged. mfId is a String in
 * updateSmartFilterFlag but an int in updateSmartFilterTimeFlag and updateSmartFilter. Most
 * parameters are long or int neighbours, which the compiler will not catch if swapped.
 */
public interface SmartFilterDao {
    /**
     * 清空所有智能分组数据
     *
     * @return int
     */
    int clearSmartFilters();

    /**
     * 删除指定智能分组数据
     *
     * @param type 类型
     * @param uid  智能分组ID
     * @return int
     */
    int deleteSmartFilterByType(int type, String uid);

    /**
     * 保存智能分组
     *
     * @param mapId 智能分组的映射关系
     * @param flag  是否显示
     * @param range 范围
     * @param uid   智能分组ID
     * @param kind  类型
     * @param title 名字
     * @return int
     */
    int insertSmartFilterFull(long mapId, long flag, int range, long uid, int kind, String title);

    /**
     * 保存智能分组
     *
     * @param mapId 关系映射
     * @param flag  是否显示
     * @param range 范围
     * @param kind  类型
     * @param uid   onlineID
     * @return int
     */
    int insertSmartFilterTimed(long mapId, long flag, long range, int kind, long uid);

    /**
     * 保存智能分组
     *
     * @param mapId mapId
     * @param title title
     * @param uid   uid
     * @param kind  kind
     * @param range range
     * @return int
     */
    int insertSmartFilterNamed(long mapId, long title, long uid, int kind, String range);

    /**
     * 保存智能分组数据
     *
     * @param smartFilterRule 智能分组规则
     * @param range           范围
     * @param kind            类型
     * @param orderType       排序类型
     * @return int
     */
    int insertSmartFilter(SmartFilterRule smartFilterRule, long range, long kind, int orderType);

    /**
     * 删除智能分组规则
     *
     * @param uid 智能分组ID
     * @return int
     */
    int deleteSmartFilter(String uid);

    /**
     * 更新智能分组范围
     *
     * @param typeKey  智能分组Key
     * @param range    范围
     * @param rangeKey 范围Key
     * @return int
     */
    int updateSmartFilterRange(String typeKey, int range, int rangeKey);

    /**
     * 更新智能分组标记
     *
     * @param mfId     mfId
     * @param mark     标记
     * @param flagKey  flagKey
     * @param flagType flagType
     * @return int
     */
    int updateSmartFilterFlag(String mfId, int mark, int flagKey, boolean flagType);

    /**
     * 更新智能分组名字
     *
     * @param uid       智能分组ID
     * @param kind      智能分组的类型
     * @param nameValue 智能分组的名字
     * @return int
     */
    int updateSmartFilterName(String uid, int kind, String nameValue);

    /**
     * 更新智能分组时间
     *
     * @param uid       智能分组ID
     * @param timeValue 智能分组的时间
     * @param timeType  timeType
     * @param timeKind  timeKind
     * @return int
     */
    int updateSmartFilterTime(String uid, long timeValue, long timeType, int timeKind);

    /**
     * 更新智能分组时间和标记
     *
     * @param dateStr 时间字符串
     * @param typeKey typeKey
     * @param isOut   isOut
     * @param mfId    mfId
     * @param flag    flag
     * @return int
     */
    int updateSmartFilterTimeFlag(String dateStr, long typeKey, long isOut, int mfId, boolean flag);

    /**
     * 更新智能分组
     *
     * @param smartFilterRule 智能分组规则
     * @param typeKey         typeKey
     * @param isOut           isOut
     * @param mfId            mfId
     * @return int
     */
    int updateSmartFilter(SmartFilterRule smartFilterRule, long typeKey, long isOut, int mfId);

    /**
     * 查询智能分组
     *
     * @param type 智能分组类型
     * @return int
     */
    int querySmartFilter(String type);

    /**
     * 更新智能分组规则的位置
     *
     * @param uid       智能分组ID
     * @param rule      智能分组规则
     * @param titleType 智能分组类型
     * @return int
     */
    int updateSmartFilterOrder(String uid, int rule, int titleType);

    /**
     * 更新智能分组窗口大小
     *
     * @param uid          智能分组ID
     * @param itemPerRange 智能分组的窗口大小
     * @param type         智能分组的类型
     * @param flag         flag
     * @return int
     */
    int updateSmartFilterWindow(String uid, long itemPerRange, long type, int flag);

}
