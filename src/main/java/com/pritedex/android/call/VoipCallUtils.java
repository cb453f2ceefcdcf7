/*
 * Holds integer constants only, with no behavior: a run of voip_call_ codes from 1000 to 1019 that
 * skips 1009 and 1010, a tips code, four record status codes numbered 0 to 3, and microphone and
 * speaker levels.
 */
package com.pritedex.android.call;

public class VoipCallUtils {
    public final static int voip_call_update_control = 1000;
    public final static int voip_call_completion = 1001;
    public final static int voip_call_update_state = 1002;
    public final static int voip_call_sync_state = 1003;
    public final static int voip_call_update_duration = 1004;
    public final static int voip_call_update_audio = 1005;
    public final static int voip_call_consistency_check = 1006;

	public final static int voip_call_lock_screen = 1007;
    public final static int voip_call_unlock_screen = 1008;

    public final static int voip_call_update_orientation = 1011;
    public final static int voip_call_hide_call_control = 1012;
    public final static int voip_call_notify_screen_orientation_changed = 1013;
    public final static int voip_call_update_call_info = 1014;
    public final static int voip_call_show_toast = 1015;
    
    public final static int voip_call_start_contact_progress = 1016;
    public final static int voip_call_show_record_status = 1017;
    public final static int voip_call_hide_record_status = 1018;
    public final static int voip_call_show_call_control_layout = 1019;
    
    /**
     * SHOW_CONNECTING_TIPS is 4, one past RECORD_STATUS_STOP_FAILED, so the record codes 0 to 3
     * and this value stay distinct.
     */
    public final static int SHOW_CONNECTING_TIPS = 4;
    public final static int RECORD_STATUS_START_SUCCESS = 0;//开始录音成功
    public final static int RECORD_STATUS_START_FAILED = 1;//开始录音失败
    public final static int RECORD_STATUS_STOP_SUCCESS = 2;//停止录音成功
    public final static int RECORD_STATUS_STOP_FAILED = 3;//停止录音失败
    /**
     * These microphone bounds repeat VoipUtils, which declares the same values, 8 and 20, so
     * changing one copy leaves the other as it was; the default speaker level equals the maximum
     * microphone level of 20.
     */
    public final static int MAX_MIC_LEVEL = 20;
    public final static int DEFAULT_MIC_LEVEL = 8;
    public final static int DEFAULT_SPEAKER_LEVEL = 20;
}
