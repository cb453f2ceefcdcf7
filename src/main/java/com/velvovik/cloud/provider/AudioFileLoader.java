/*
 * Lists audio files from the external MediaStore that sit below YKConfig.ROOT_PATH inside a mount
 * folder named in showDeviceId, and returns them as MusicItem objects. When time is above -1, only
 * rows whose datetaken exceeds it are read.
 */
package com.velvovik.cloud.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.MusicItem;
import com.velvovik.library.query.ListQuery;

import java.util.ArrayList;
import java.util.List;

public class AudioFileLoader implements ListQuery {

    private Context context;

    public AudioFileLoader(Context context) {
        this.context = context;
    }

    @Override
    public List<?> query2(String showDeviceId, String deviceIds, long time) {
        // Stays null when there is no context or no cursor; it becomes an empty list when rows
        // exist but none pass the filters.
        List<MusicItem> musicList = null;
        if (context != null) {
            String selection = time > -1 ? "datetaken>" + time : null;
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);

            if (cursor != null) {
                musicList = new ArrayList<>();

                try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    if (path.indexOf(YKConfig.ROOT_PATH) != 0) {
                        continue;
                    }

                    // Cutting ROOT_PATH and one separator turns ROOT_PATH/m1/a.mp3 into m1 and
                    // a.mp3; a file directly in ROOT_PATH yields one part and is skipped.
                    String[] pathArray = path.substring(YKConfig.ROOT_PATH.length() + 1).split("/");
                    //一级子目录不列入相册
                    if (pathArray.length < 2) {
                        continue;
                    }

                    String patternStr = deviceIds + showDeviceId + deviceIds;
                    String mountId = pathArray[0];
                    // showDeviceId is a list of ROOT_PATH/mount entries separated by deviceIds.
                    // Padding both strings with that separator forces a whole-entry match, so
                    // mount m1 does not match an entry for m10.
                    if (patternStr.indexOf(deviceIds + YKConfig.ROOT_PATH + "/" + mountId + deviceIds) == -1) {
                        continue;
                    }


                    String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                    musicList.add(new MusicItem(path, dateModified, size));
                }
                } finally {
                    cursor.close();
                }
            }
        }
        return musicList;
    }

}
