/*
 * Holds only a private static log tag; nothing else is declared.
 */
package com.sellelor.uc.activity.call;

public class PhoneCallMenuConstants {

    private static String TAG = "SwitchPhoneCallMenu";
}
