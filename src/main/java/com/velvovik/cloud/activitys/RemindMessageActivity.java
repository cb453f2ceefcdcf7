package com.velvovik.cloud.activitys;

/**
 * A reminder dialog opened at a message found by search ("dialog_data", "dateline").
 */
public class RemindMessageActivity extends DialogMessageActivity {
}
