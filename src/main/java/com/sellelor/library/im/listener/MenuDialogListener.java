package com.sellelor.library.im.listener;

import android.app.Dialog;

/**
 * Each menu callback receives the dialog that showed the menu.
 */
public interface MenuDialogListener
{
    /**
     * 相册菜单点击
     *
     * @param dlg 弹出选择框
     */
    void onImageMenuClick(Dialog dlg);

    /**
     * 视频菜单点击
     *
     * @param dlg 弹出选择框
     */
    void onVideoMenuClick(Dialog dlg);

}
