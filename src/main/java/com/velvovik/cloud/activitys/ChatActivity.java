package com.velvovik.cloud.activitys;

/**
 * A dialog opened at a message found by search ("dialog_data", "dateline").
 */
public class ChatActivity extends DialogMessageActivity {
}
