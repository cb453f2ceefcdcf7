/*
 * Reports the clicked menu position together with the dialog that shows the menu.
 */
package com.sellelor.uc.activity.chat;

import android.app.Dialog;

/**
 * 菜单项点击监听接口定义
 */
public interface OnMenuClickListener {
    void onClick(Dialog dialog, int position);
}
