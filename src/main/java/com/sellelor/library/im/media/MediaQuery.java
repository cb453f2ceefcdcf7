package com.sellelor.library.im.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.ImResources;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * MediaStore queries of the album picker: the media of an album, and the list of albums.
 */
public class MediaQuery {
    private static final String TAG = "MediaQuery";
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    /** media types of MediaStore.Files */
    static final int TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    static final int TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    /** the only video format offered */
    static final String VIDEO_MIME_TYPE = "video/mp4";
    /** most items read for one album */
    static final int MAX_ITEMS = 1000;
    /** bucket id of the album that lists all videos (the video bucket ids shifted by one) */
    private static final String BUCKET_ID = "bucket_id";
    private static final String BUCKET_NAME = "bucket_display_name";
    private static final String DATE_TAKEN = "datetaken";

    /**
     * The media of one album, newest first (at most MAX_ITEMS).
     *
     * @param includeVideo also list mp4 videos (when all media are shown)
     * @param mediaType    TYPE_IMAGE or TYPE_VIDEO
     * @param bucketId     the album, -1 for all media
     */
    public static List<MediaInfo> getAlbumMedia(Context context, boolean includeVideo, int mediaType, int bucketId) {
        List<MediaInfo> dataList = new ArrayList<MediaInfo>();
        String[] projection = {
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DISPLAY_NAME, "duration",
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, BUCKET_ID
        };
        String selection;
        String[] args;
        if (bucketId == -1) {
            if (includeVideo) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? or ("
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? and "
                        + MediaStore.Files.FileColumns.MIME_TYPE + " = ?)";
                args = new String[]{String.valueOf(TYPE_IMAGE), String.valueOf(TYPE_VIDEO), VIDEO_MIME_TYPE};
            } else {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
                args = new String[]{String.valueOf(TYPE_IMAGE)};
            }
        } else if (mediaType == TYPE_VIDEO) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? and "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
            args = new String[]{String.valueOf(TYPE_VIDEO), VIDEO_MIME_TYPE};
        } else {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? and " + BUCKET_ID + " = ?";
            args = new String[]{String.valueOf(mediaType), String.valueOf(bucketId)};
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FILES_URI, projection, selection, args, DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext() && dataList.size() < MAX_ITEMS) {
                MediaInfo media = new MediaInfo();
                media.mediaId = cursor.getInt(0);
                media.mediaType = cursor.getInt(1);
                media.size = cursor.getLong(2);
                media.fileName = cursor.getString(3);
                media.duration = cursor.getInt(4) / 1000;
                media.path = cursor.getString(5);
                if (media.mediaType == TYPE_VIDEO) {
                    // a video without size or length can't be sent
                    if (media.size <= 0 || media.duration <= 0) {
                        continue;
                    }
                } else if (media.path == null || !new File(media.path).exists()) {
                    // the file may have been deleted since MediaStore indexed it
                    continue;
                }
                dataList.add(media);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getAlbumMedia->query failed: %s", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    /**
     * The albums (buckets) holding media of the given type, the album with the newest item first;
     * each with its newest item as cover and its item count.
     */
    public static List<AlbumsMediaInfo> getMediaList(Context context, int mediaType) {
        String[] projection = {
                BUCKET_ID, MediaStore.Files.FileColumns.MEDIA_TYPE, BUCKET_NAME,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns._ID
        };
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
        String[] args = {String.valueOf(mediaType)};
        Map<Integer, AlbumsMediaInfo> albums = new LinkedHashMap<Integer, AlbumsMediaInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FILES_URI, projection, selection, args, DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                int bucketId = cursor.getInt(0);
                AlbumsMediaInfo album = albums.get(bucketId);
                if (album == null) {
                    album = new AlbumsMediaInfo();
                    album.albumsId = bucketId;
                    album.albumsType = cursor.getInt(1);
                    album.albumsName = cursor.getString(2);
                    album.data = cursor.getString(3);
                    album.id = cursor.getInt(4);
                    albums.put(bucketId, album);
                }
                album.count++;
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getMediaList->query failed: %s", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<AlbumsMediaInfo>(albums.values());
    }

    /**
     * One album of all mp4 videos (empty when there are none).
     */
    public static List<AlbumsMediaInfo> getVideoList(Context context) {
        List<AlbumsMediaInfo> videoAlbums = new ArrayList<AlbumsMediaInfo>();
        String[] projection = {BUCKET_ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
        String selection = MediaStore.Video.Media.MIME_TYPE + " = ?";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, new String[]{VIDEO_MIME_TYPE}, DATE_TAKEN + " DESC");
            AlbumsMediaInfo album = null;
            while (cursor != null && cursor.moveToNext()) {
                if (album == null) {
                    album = new AlbumsMediaInfo();
                    album.albumsId = cursor.getInt(0) + 1;
                    album.data = cursor.getString(1);
                    album.id = cursor.getInt(2);
                    album.albumsName = context.getString(ImResources.string.chat_mediaview_video_title);
                    album.albumsType = TYPE_VIDEO;
                }
                album.count++;
            }
            if (album != null) {
                videoAlbums.add(album);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getVideoList->query failed: %s", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoAlbums;
    }
}
