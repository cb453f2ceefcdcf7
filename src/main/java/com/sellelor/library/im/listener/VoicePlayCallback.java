/*
 * Notified with the voice message whose playback starts or stops.
 */
package com.sellelor.library.im.listener;

import com.sellelor.library.im.data.VoiceData;

public interface VoicePlayCallback
{
    void onVoicePlay(VoiceData data);

    void onVoiceStop(VoiceData data);
}
