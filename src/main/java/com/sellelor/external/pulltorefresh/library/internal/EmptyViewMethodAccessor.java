package com.sellelor.external.pulltorefresh.library.internal;

import android.view.View;

/**
 * Wraps access to the setEmptyView method of AdapterView so it can be called from the Library
 */
public interface EmptyViewMethodAccessor {
    public void setEmptyView(View emptyView);
    
    /**
     * Implementers provide both entry points under separate names with the same argument.
     */
    public void setEmptyViewInternal(View emptyView);
}
