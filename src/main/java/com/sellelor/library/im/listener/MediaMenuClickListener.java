/*
 * Callback that receives the media panel menu item the user clicked.
 */
package com.sellelor.library.im.listener;

import com.sellelor.library.im.widget.ChatMediaPanel;

public interface MediaMenuClickListener
{
    /**
     * 菜单点击事件
     *
     * @param menu 菜单
     */
    void onMenuItemClick(ChatMediaPanel.MediaMenu menu);
}
