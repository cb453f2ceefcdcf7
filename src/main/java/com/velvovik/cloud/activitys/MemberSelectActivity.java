/*
 * An empty activity with only BaseActivity's behavior.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.activitys.BaseActivity;

public class MemberSelectActivity extends BaseActivity {
}
