/*
 * Declares a one-method callback that delivers a single string result.
 */
package com.sellelor.uc.activity.appcenter;

public interface StringCallback {

    void onStringResult(String str);

}
