/*
 * Callback for selecting an item by its full path and for releasing thumbnail loaders.
 */
package com.velvovik.library.fragment;

public interface ContentCallback {
    public void onItemSelected(final String fullPath);

    public void releaseThumbnailLoaders();
}
