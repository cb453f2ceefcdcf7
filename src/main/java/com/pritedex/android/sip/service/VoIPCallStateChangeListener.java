/*
 * Callback interface for call events: audio route changes, hold and unhold, call info and control
 * updates, received messages, hang-up reason codes, call-state notifications and orientation
 * changes.
 */
package com.pritedex.android.sip.service;

import com.pritedex.android.media.AudioState;
import com.pritedex.android.message.EasiioMessage;

public interface VoIPCallStateChangeListener {
    public void on_audio_route_changed(AudioState state);
    public void on_hold_call();
    public void on_unhold_call();
    public void on_update_call_info();
    public void on_update_call_control();
    public void on_receive_message(EasiioMessage message);
    public void on_hangup_reason(int code);
    /**
     * Receives a numeric code plus message and value strings for one call-state notification.
     */
    public void on_notify_call_state(int code, String msg, String value);
    public void on_update_orientation(int orientation);
}
