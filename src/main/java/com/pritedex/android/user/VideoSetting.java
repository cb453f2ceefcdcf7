/*
 * Declares no members; SipSettings refers to it through its video field.
 */
package com.pritedex.android.user;

public class VideoSetting {
}
