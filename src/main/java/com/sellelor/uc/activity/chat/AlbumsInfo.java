/*
 * Holds one media folder row for the album grid; Serializable so lists fit in a Bundle, with the
 * thumbnail left transient.
 */
package com.sellelor.uc.activity.chat;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * 系统相册对象实体
 * <p/>
 */
class AlbumsInfo implements Serializable {

    private static final long serialVersionUID = 1363147804030505613L;

    public int albumsId;
    public String albumsName;
    public int albumsType;
    public int count;
    public String data;
    public int id;
    public transient WeakReference<Bitmap> thumbRef;
}
