package com.pritedex.android.sip.service;

import com.pritedex.android.media.AudioState;

/**
 * pbx使用的接口回调
 */
public interface IPBXCallback {
	/**
	 * 音频通道发生变化触发事件 返回对应的音频通道类型
	 * 
	 * @param audioState
	 */
	void on_audio_route_changed(AudioState audioState);

	/**
	 * 通话状态发生变化时触发的事件
	 * 
	 * @param call_id
	 *            通话ID
	 * @param call_state
	 *            通话状态
	 * @param remote_number
	 *            对端SIP号码
	 * @param remote_display
	 *            对端SIP名称
	 */
	void on_call_state_changed(int call_id, String call_state,
			String remote_number, String remote_display);
}
