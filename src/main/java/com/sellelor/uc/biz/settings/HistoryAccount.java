/*
 * Plain record of a previously used login: account, avatar, site and server addresses, password,
 * login category, phone confirmation and login times. toString prints every field except password.
 */
package com.sellelor.uc.biz.settings;

/**
 * 历史账号Model
 */
public class HistoryAccount {

    /**
     * These defaults are not final, so a reassignment only affects accounts created afterwards,
     * through the loginCategory initialiser.
     */
    public static int DEFAULT_LOGIN_CATEGORY = 0; // 默认登录类型为0

    public static int DEFAULT_SITE_TYPE = 1; // 默认站点类型为 1

    public String     userAccount;

    public String     avatarUrl;

    public long       loginTime;

    public int        siteId;

    public String     siteUrl;

    public String     customCode;

    public String     serverUrl;

    public String     serverIp;

    public String     password;

    public int        loginCategory = DEFAULT_LOGIN_CATEGORY;

    public String     phoneNumber;

    public boolean    isConfirmed;

    public long       lastManualLoginTime;

    @Override
    public String toString() {
        return new StringBuilder().append("HistoryAccount{").append("userAccount='").append(userAccount).append('\'').append(", avatarUrl='").append(avatarUrl).append(
                '\'').append(", loginTime=").append(loginTime).append(", siteId=").append(siteId).append(", siteUrl='").append(siteUrl).append('\'')
                .append(", loginCategory='").append(loginCategory).append('\'').append(", customCode='").append(customCode).append('\'').append(", serverUrl='")
                .append(serverUrl).append('\'').append(", serverIP='").append(serverIp).append('\'').append(", phoneNumber='").append(phoneNumber).append('\'')
                .append(", isConfirmed=").append(isConfirmed).append(", lastManualLoginTime=").append(lastManualLoginTime).append('}').toString();
    }
}
