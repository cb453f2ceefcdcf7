/*
 * Callback contract that receives a named event with an Android Context.
 */
package com.velvovik.library.notify;

import android.content.Context;

public interface ContextListener {
    void onEvent(String event, Context context);
}
