package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.InboxRule;

import java.util.List;

/**
 * Rules are deleted by email address, not by an id, while insert and update take the whole rule
 * object.
 */
public interface InboxRuleDao {
    /**
     * 异步查询列表清单的收件箱规则
     *
     * @return int
     */
    int loadInboxRules();

    /**
     * 插入列表清单的收件箱规则
     *
     * @param rule 列表清单的收件箱规则
     * @return int
     */
    int insertInboxRule(InboxRule rule);

    /**
     * 删除列表清单的收件箱规则
     *
     * @param email 收件箱邮件地址
     * @return int
     */
    int deleteInboxRule(String email);

    /**
     * 查询列表清单的收件箱规则
     *
     * @return ReturnData
     */
    ReturnData<List<InboxRule>> queryInboxRules();

    /**
     * 更新列表清单的收件箱规则
     *
     * @param rule 列表清单的收件箱规则
     * @return int
     */
    int updateInboxRule(InboxRule rule);
}
