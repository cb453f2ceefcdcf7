/*
 * Lists images from the external MediaStore, newest datetaken first, that sit below
 * YKConfig.ROOT_PATH inside a mount folder named in showDeviceId. It builds an ImageItem with id,
 * title, names, MIME type, dates and size for each. A time above -1 restricts the query to rows
 * with datetaken later than it.
 */
package com.velvovik.cloud.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.ImageItem;
import com.velvovik.library.query.ListQuery;

import java.util.ArrayList;
import java.util.List;

public class ImageFileLoader implements ListQuery {

    private Context context;

    public ImageFileLoader(Context context) {
        this.context = context;
    }

    @Override
    public List<?> query2(String showDeviceId, String deviceIds, long time) {
        // Null when there is no context or no cursor; otherwise a list, which is empty if nothing
        // passes the filters.
        List<ImageItem> listFileItems = null;
        if (context != null) {
            String selection = time > -1 ? "datetaken>" + time : null;
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, "datetaken DESC");

            if (cursor != null) {
                listFileItems = new ArrayList<>();

                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if (path.indexOf(YKConfig.ROOT_PATH) != 0) {
                            continue;
                        }

                        // Once ROOT_PATH and its following separator are removed,
                        // ROOT_PATH/m1/a.jpg splits into m1 and a.jpg. An image placed directly in
                        // ROOT_PATH gives a single part and is skipped.
                        String[] pathArray = path.substring(YKConfig.ROOT_PATH.length() + 1).split("/");
                        //一级子目录不列入相册
                        if (pathArray.length < 2) {
                            continue;
                        }

                        // Worked example: with deviceIds "," and showDeviceId
                        // "ROOT_PATH/m1,ROOT_PATH/m2", patternStr is
                        // ",ROOT_PATH/m1,ROOT_PATH/m2,". Mount m2 searches for ",ROOT_PATH/m2,"
                        // and is kept, while m20 is not found and is skipped.
                        String patternStr = deviceIds + showDeviceId + deviceIds;
                        String mountId = pathArray[0];
                        if (patternStr.indexOf(deviceIds + YKConfig.ROOT_PATH + "/" + mountId + deviceIds) == -1) {
                            continue;
                        }

                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                        // Reads the same DATA column as path, so filePath equals path.
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                        String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                        long dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                        listFileItems.add(new ImageItem(id, title, filePath, displayName, mimeType, dateModified, size, dateTaken));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return listFileItems;
    }
}
