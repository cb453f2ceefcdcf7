/*
 * Abstract base for settings screens that declares three loading hooks and a loaded flag, which
 * only resetLoadedState clears here.
 */
package com.velvovik.cloud.fragment;

import com.velvovik.library.fragment.WaterMarkFragment;

public abstract class BaseSettingFragment extends WaterMarkFragment {

    protected boolean loaded;

    public abstract void loadIfNeeded();

    public abstract void forceReload();

    public abstract void refreshData();

    public void resetLoadedState() {
        loaded = false;
    }
}
