package com.sellelor.base.local;

import java.util.HashMap;
import java.util.Locale;

/**
 * Media type of a file, looked up by its extension.
 */
public class MediaFile {

    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_IMAGE = 3;

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<String, MediaFileType>();

    private static void addFileType(String extension, int fileType, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }

    static {
        addFileType("MP3", TYPE_AUDIO, "audio/mpeg");
        addFileType("M4A", TYPE_AUDIO, "audio/mp4");
        addFileType("WAV", TYPE_AUDIO, "audio/x-wav");
        addFileType("AMR", TYPE_AUDIO, "audio/amr");
        addFileType("AWB", TYPE_AUDIO, "audio/amr-wb");
        addFileType("WMA", TYPE_AUDIO, "audio/x-ms-wma");
        addFileType("OGG", TYPE_AUDIO, "audio/ogg");
        addFileType("OGA", TYPE_AUDIO, "audio/ogg");
        addFileType("AAC", TYPE_AUDIO, "audio/aac");
        addFileType("FLAC", TYPE_AUDIO, "audio/flac");
        addFileType("MID", TYPE_AUDIO, "audio/midi");
        addFileType("MIDI", TYPE_AUDIO, "audio/midi");

        addFileType("MPEG", TYPE_VIDEO, "video/mpeg");
        addFileType("MPG", TYPE_VIDEO, "video/mpeg");
        addFileType("MP4", TYPE_VIDEO, "video/mp4");
        addFileType("M4V", TYPE_VIDEO, "video/mp4");
        addFileType("3GP", TYPE_VIDEO, "video/3gpp");
        addFileType("3GPP", TYPE_VIDEO, "video/3gpp");
        addFileType("3G2", TYPE_VIDEO, "video/3gpp2");
        addFileType("3GPP2", TYPE_VIDEO, "video/3gpp2");
        addFileType("MKV", TYPE_VIDEO, "video/x-matroska");
        addFileType("WEBM", TYPE_VIDEO, "video/webm");
        addFileType("TS", TYPE_VIDEO, "video/mp2ts");
        addFileType("AVI", TYPE_VIDEO, "video/avi");
        addFileType("WMV", TYPE_VIDEO, "video/x-ms-wmv");
        addFileType("ASF", TYPE_VIDEO, "video/x-ms-asf");
        addFileType("MOV", TYPE_VIDEO, "video/quicktime");
        addFileType("FLV", TYPE_VIDEO, "video/x-flv");
        addFileType("RMVB", TYPE_VIDEO, "video/vnd.rn-realvideo");

        addFileType("JPG", TYPE_IMAGE, "image/jpeg");
        addFileType("JPEG", TYPE_IMAGE, "image/jpeg");
        addFileType("GIF", TYPE_IMAGE, "image/gif");
        addFileType("PNG", TYPE_IMAGE, "image/png");
        addFileType("BMP", TYPE_IMAGE, "image/x-ms-bmp");
        addFileType("WBMP", TYPE_IMAGE, "image/vnd.wap.wbmp");
        addFileType("WEBP", TYPE_IMAGE, "image/webp");
        addFileType("HEIC", TYPE_IMAGE, "image/heic");
    }

    /**
     * @param path a file path or a bare ".ext"; the text after the last dot is the extension
     * @return the type, or null when the extension is unknown or missing
     */
    public static MediaFileType getFileType(String path) {
        if (path == null) {
            return null;
        }
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }

    public static boolean isAudioFile(String path) {
        MediaFileType type = getFileType(path);
        return type != null && type.fileType == TYPE_AUDIO;
    }

    public static boolean isVideoFile(String path) {
        MediaFileType type = getFileType(path);
        return type != null && type.fileType == TYPE_VIDEO;
    }

    public static boolean isImageFile(String path) {
        MediaFileType type = getFileType(path);
        return type != null && type.fileType == TYPE_IMAGE;
    }
}
