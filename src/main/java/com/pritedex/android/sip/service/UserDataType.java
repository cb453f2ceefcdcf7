/*
 * Holds the integer type code for an orientation-change user-data item.
 */
package com.pritedex.android.sip.service;

public class UserDataType {

    public static final int TYPE_ORIENTATION_CHANGED = 1;

}
