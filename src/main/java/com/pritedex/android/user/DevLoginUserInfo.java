/*
 * Holds the account id and password that DevLoginTask requires before logging in.
 */
package com.pritedex.android.user;

public class DevLoginUserInfo {
    public String easiio_id;
    public String password;
    public String userType;
}
