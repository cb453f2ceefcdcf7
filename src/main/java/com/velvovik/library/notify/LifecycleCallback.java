/*
 * Callback pair called with a Context on attach and on detach.
 */
package com.velvovik.library.notify;

import android.content.Context;

public interface LifecycleCallback {
    void onAttach(Context context);

    void onDetach(Context context);
}
