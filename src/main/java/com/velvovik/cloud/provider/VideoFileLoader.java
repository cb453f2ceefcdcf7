/*
 * Collects videos from the external MediaStore whose files lie below YKConfig.ROOT_PATH in a mount
 * folder listed in showDeviceId, and returns MovieItem objects with path, modified date and size.
 * A time above -1 narrows the query to rows with datetaken greater than it, and no sort order is
 * requested.
 */
package com.velvovik.cloud.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.MovieItem;
import com.velvovik.library.query.ListQuery;

import java.util.ArrayList;
import java.util.List;

public class VideoFileLoader implements ListQuery {

    private Context context;
    public VideoFileLoader(Context context) {
        this.context = context;
    }

    @Override
    public List<?> query2(String showDeviceId, String deviceIds, long time) {
        // Null when the context or cursor is missing; otherwise a possibly empty list.
        List<MovieItem> movieList = null;
        if (context != null) {
            String selection = time > -1 ? "datetaken>" + time : null;
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);

            if (cursor != null) {
                movieList = new ArrayList<>();

                try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    if (path.indexOf(YKConfig.ROOT_PATH) != 0) {
                        continue;
                    }

                    // ROOT_PATH/m1/clip.mp4 becomes m1 and clip.mp4 once ROOT_PATH and a separator
                    // are cut. A video directly in ROOT_PATH gives one part and is dropped.
                    String[] pathArray = path.substring(YKConfig.ROOT_PATH.length() + 1).split("/");
                    //一级子目录不列入相册
                    if (pathArray.length < 2) {
                        continue;
                    }

                    String patternStr = deviceIds + showDeviceId + deviceIds;
                    String mountId = pathArray[0];
                    // Both strings are padded with the deviceIds separator, so only a whole
                    // ROOT_PATH/mount entry of showDeviceId matches, not a longer mount name that
                    // shares its prefix.
                    if (patternStr.indexOf(deviceIds + YKConfig.ROOT_PATH + "/" + mountId + deviceIds) == -1) {
                        continue;
                    }

                    String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                    movieList.add(new MovieItem(path, dateModified, size));
                }
                } finally {
                    cursor.close();
                }
            }
        }
        return movieList;
    }

}
