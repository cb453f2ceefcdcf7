package com.sellelor.uc.activity.chat;

import com.sellelor.uc.base.widget.VoiceModeBar;

/**
 * A screen that plays voice messages: it is told when the earphone/speaker mode changes
 * (manual: switched by the user, who then gets a toast) and gives the bar that shows the mode.
 */
public interface EarphoneModeListener {
    void onEarphoneModeChanged(boolean manual);

    VoiceModeBar getEarphoneBar();
}
