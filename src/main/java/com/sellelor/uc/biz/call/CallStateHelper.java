/*
 * Reacts to SIP registration state codes: 5000 marks the current user's auth token authorized if
 * it is not already, then asks CallManager to refresh its service, and every other code is
 * ignored.
 */
package com.sellelor.uc.biz.call;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.settings.UserInfo;

public class CallStateHelper {


    public static void handleStateCode(int stateCode) {
        switch (stateCode) {
            case 5000:
                UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
                if (userInfo != null && userInfo.authToken != null && !userInfo.authToken.isAuthorized()) {
                    userInfo.authToken.setAuthorized(true);
                }
                CallManager.getInstance().refreshService();
                break;
            default:
                break;
        }
    }
}
