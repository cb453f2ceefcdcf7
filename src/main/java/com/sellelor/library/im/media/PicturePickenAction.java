/*
 * Names picker actions with fixed int codes: 0 to 3 for choosing or taking a picture, with or
 * without sending, and 100 for unset.
 */
package com.sellelor.library.im.media;

public enum PicturePickenAction {

    CHOOSE_IMG(0),          // 选择图片
    TAKE_IMG(1),            // 拍照
    CHOOSE_IMG_AND_SEND(2), // 选择图片并发送
    TAKE_IMG_AND_SEND(3),   // 拍照并发送
    DEFAULT(100);           //默认，未设置

    private final int value;

    PicturePickenAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
