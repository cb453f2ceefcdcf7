/*
 * Marks an image-loadable entity that also exposes an outId string.
 */
package com.velvovik.library.data;

public interface OutIdEntity extends ImageLoadAble {
    public String getOutId();
}
