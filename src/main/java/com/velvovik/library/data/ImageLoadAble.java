package com.velvovik.library.data;

/**
 * Something with a picture: its kind decides how the picture is loaded and what stands in for
 * it.
 */
public interface ImageLoadAble {

    enum ImageType {
        MEMBER,
        LIBRARY,
        FILE,
        DIALOG,
        SYS
    }

    ImageType getAvatarType();

    String getAvatarUrl();
}
