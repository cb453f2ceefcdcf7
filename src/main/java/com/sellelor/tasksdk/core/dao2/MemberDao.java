package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Member;

/**
 * Member ids are longs everywhere except updateMemberState, which takes a String that may be a uid
 * or an internalId. Bulk insert and delete take arrays of internalIds, while hideMember and
 * removeMember take the onlineId. queryMember is the only lookup.
 */
public interface MemberDao {
    /**
     * 清空所有成员信息
     *
     * @return int
     */
    int clearMembers();

    /**
     * 更新成员状态
     *
     * @param userId  uid/internalId
     * @param state   状态
     * @param version 该状态对应的server版本号
     * @return int
     */
    int updateMemberState(String userId, int state, int version);

    /**
     * 删除成员
     *
     * @param userId internalId
     * @return int
     */
    int deleteMember(long userId);

    /**
     * 插入新成员到数据库
     *
     * @param internalIds 成员id
     * @return int
     */
    int insertMembers(long[] internalIds);

    /**
     * 更新成员状态
     *
     * @param userIds 成员id
     * @param flag    添加删除标记
     * @return int
     */
    int updateMembersFlag(long[] userIds, boolean flag);

    /**
     * 查询成员个数
     *
     * @return int
     */
    int countMembers();

    /**
     * 查询成员
     *
     * @param userId 成员id
     * @return ReturnData
     */
    ReturnData<Member> queryMember(long userId);

    /**
     * 删除成员
     *
     * @param internalIds 要删除的成员id
     * @return int
     */
    int deleteMembers(long[] internalIds);

    /**
     * 用户自己退出清单
     *
     * @param onlineId onlineId
     * @return int
     */
    int hideMember(long onlineId);

    /**
     * 删除成员
     *
     * @param onlineId onlineId
     * @return int
     */
    int removeMember(long onlineId);
}
