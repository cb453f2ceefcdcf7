package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.AuthorizeInfo;
import com.sellelor.tasksdk.core.entity.User;

/**
 * queryTaskStat takes the user id as a long. updateUserProfile takes it as a String placed last,
 * after name and icon, so its three Strings can be swapped without a compiler error.
 */
public interface UserDao {
    /**
     * 清空用户数据
     *
     * @return int
     */
    int clearUsers();

    /**
     * 删除用户
     *
     * @param userId 用户userId
     * @return int
     */
    int queryTaskStat(long userId);

    /**
     * 保存验证信息
     *
     * @param token 验证信息
     * @return int
     */
    int saveAuthorizeInfo(AuthorizeInfo token);

    /**
     * 保存用户
     *
     * @param bean 用户信息
     * @return int
     */
    int saveUser(User bean);

    /**
     * 更新用户信息
     *
     * @param userName 用户昵称
     * @param iconUri  用户头像
     * @param userId   用户id
     * @return int
     */
    int updateUserProfile(String userName, String iconUri, String userId);

    /**
     * 判断用户是否登录
     *
     * @return boolean
     */
    boolean isUserLoggedIn();

    /**
     * 判断用户是否有验证信息
     *
     * @return boolean
     */
    boolean isUserVerified();

    /**
     * 查询用户个数
     *
     * @return int
     */
    int countUsers();
}
