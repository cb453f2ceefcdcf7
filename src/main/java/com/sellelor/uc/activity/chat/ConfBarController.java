/*
 * Shows the conference status bar for a given conference, or hides it.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.uc.biz.msgmgr.InstantConference;

public interface ConfBarController {
    void showConfStatusBar(InstantConference confInfo);

    void hideConfStatusBar();
}
