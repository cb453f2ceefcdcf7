package com.sellelor.base.local;

/**
 * Media type of a file path, by its extension (see MediaFile).
 */
public class MediaTypeUtils {

    public static boolean isImagePath(String path) {
        return MediaFile.isImageFile(path);
    }

    public static boolean isVideoPath(String path) {
        return MediaFile.isVideoFile(path);
    }

    public static boolean isAudioPath(String path) {
        return MediaFile.isAudioFile(path);
    }
}
