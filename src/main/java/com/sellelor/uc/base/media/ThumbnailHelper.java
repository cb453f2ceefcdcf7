/*
 * Picks the image for a thumbnail view. It maps a file extension to a drawable through a static
 * lookup table, or shows a fallback drawable when the extension is absent. It also hands per-view
 * loading to one ThumbnailLoader built from the given context, and shows a default image when that
 * loader does not accept the request.
 */
package com.sellelor.uc.base.media;

import android.content.Context;
import android.widget.ImageView;

import com.sellelor.uc.R;

import java.util.HashMap;

public class ThumbnailHelper
{
    private static final String TAG = "FileIconHelper";
    private static HashMap<String, Integer> fileExtToIcons = new HashMap();

    private ThumbnailLoader mIconLoader;

    // 从扩展名获取文件图标
    public static int getFileIcon(String extension)
    {
        // The extension is lower-cased before lookup, so "MP4" and "mp4" find the same entry; a
        // null extension throws here.
        Integer i = fileExtToIcons.get(extension.toLowerCase());
        return i != null ? i.intValue() : R.drawable.albums_icon_bg;
    }

    public ThumbnailHelper(Context context)
    {
        mIconLoader = new ThumbnailLoader(context);
    }

    public void setIcon(ThumbnailInfo fileInfo, ImageView fileImage)
    {
        String filePath = fileInfo.data;
        long fileId = fileInfo.id;

        // Any earlier request tied to this view is cancelled before a new one starts.
        mIconLoader.cancelRequest(fileImage);
        // A false result from the loader means no thumbnail is coming, so a default drawable is
        // set at once.
        if (!mIconLoader.loadIcon(fileImage, filePath, fileId))
        {
            fileImage.setImageResource(R.drawable.albums_default_icon);
        }
    }

    public void setIcon(int mediaType, int mediaId, String filePath, ImageView fileImage, int defaultImgId)
    {
        long fileId = mediaId;
        mIconLoader.cancelRequest(fileImage);
        if (!mIconLoader.loadIcon(fileImage, filePath, fileId))
        {
            fileImage.setImageResource(defaultImgId);
        }
    }

}
