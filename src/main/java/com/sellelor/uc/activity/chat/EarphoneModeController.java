/*
 * Exposes the voice mode bar and toggles the title bar earphone state.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.uc.base.widget.VoiceModeBar;

public interface EarphoneModeController {
    VoiceModeBar getEarphoneBar();

    void updateTitleBarEarphone(boolean toggle);
}
