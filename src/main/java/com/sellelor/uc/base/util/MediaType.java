package com.sellelor.uc.base.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 按文件后缀判断媒体类型
 */
public class MediaType {
    private static final String[] IMAGE_SUFFIXES = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
    private static final String[] VIDEO_SUFFIXES = { "mp4", "3gp", "mov", "avi", "mkv", "wmv", "flv", "rmvb", "m4v" };
    private static final String[] AUDIO_SUFFIXES = { "amr", "mp3", "wav", "aac", "m4a", "ogg", "wma", "flac" };

    public static boolean isImageFileType(String fileName) {
        return hasSuffix(fileName, IMAGE_SUFFIXES);
    }

    public static boolean isVideoFileType(String fileName) {
        return hasSuffix(fileName, VIDEO_SUFFIXES);
    }

    public static boolean isAudioFileType(String fileName) {
        return hasSuffix(fileName, AUDIO_SUFFIXES);
    }

    /**
     * 后缀取最后一个'.'之后的部分(忽略大小写), 路径中目录名里的'.'不算
     */
    private static boolean hasSuffix(String fileName, String[] suffixes) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        if (dot <= sep || dot == fileName.length() - 1) {
            return false;
        }
        String suffix = fileName.substring(dot + 1).toLowerCase(Locale.US);
        for (String s : suffixes) {
            if (s.equals(suffix)) {
                return true;
            }
        }
        return false;
    }
}
