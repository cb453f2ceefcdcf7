/*
 * Decides whether a contact account may use P2P connection, based only on a fixed prefix of the
 * account string.
 */
package com.pritedex.android.sip.service;

import android.text.TextUtils;

public class PBXUtils {

    /**
     * 判断该用户是否属于可进行P2P连接的用户
     *
     * @param contact
     * @return 账号以788503开头时返回true
     */
    public static boolean hasAccountSupportP2P(String contact) {
        // Null or empty contacts return false before the prefix test is reached.
        if (TextUtils.isEmpty(contact)) {
            //如果contact为空则判定为否
            return false;
        }

        if (contact.startsWith("788503")) {
            return true;
        }
        return false;
    }
}
