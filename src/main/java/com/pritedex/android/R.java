package com.pritedex.android;

public final class R {
    private R() {}

    public static final class styleable {
        /**  Attributes that can be used with a EasiioHomeBottomButton. 
        @attr ref com.pritedex.android.R.styleable#EasiioHomeBottomButton_home_bottom_button_icon
        @attr ref com.pritedex.android.R.styleable#EasiioHomeBottomButton_home_bottom_button_text
         */
        public static final int[] EasiioHomeBottomButton = {
            2130969013, 2130969014
        };
        /**
          <p>This symbol is the offset where the {@link com.pritedex.android.R.attr#home_bottom_button_icon}
          attribute's value can be found in the {@link #EasiioHomeBottomButton} array.


          @attr name com.pritedex.android.R:home_bottom_button_icon
        */
        public static final int EasiioHomeBottomButton_home_bottom_button_icon = 0;
        /**
          <p>This symbol is the offset where the {@link com.pritedex.android.R.attr#home_bottom_button_text}
          attribute's value can be found in the {@link #EasiioHomeBottomButton} array.


          @attr name com.pritedex.android.R:home_bottom_button_text
        */
        public static final int EasiioHomeBottomButton_home_bottom_button_text = 1;
        /**  Attributes that can be used with a LockerStyle. 
        @attr ref com.pritedex.android.R.styleable#LockerStyle_locker_height
         */
        public static final int[] LockerStyle = {
            2130969147
        };
        /**
          <p>This symbol is the offset where the {@link com.pritedex.android.R.attr#locker_height}
          attribute's value can be found in the {@link #LockerStyle} array.


          @attr name com.pritedex.android.R:locker_height
        */
        public static final int LockerStyle_locker_height = 0;
        /**  Attributes that can be used with a MessageAddItemButton. 
        @attr ref com.pritedex.android.R.styleable#MessageAddItemButton_message_add_item_icon
        @attr ref com.pritedex.android.R.styleable#MessageAddItemButton_message_add_item_text
         */
        public static final int[] MessageAddItemButton = {
            2130969193, 2130969194
        };
        /**
          <p>This symbol is the offset where the {@link com.pritedex.android.R.attr#message_add_item_icon}
          attribute's value can be found in the {@link #MessageAddItemButton} array.


          @attr name com.pritedex.android.R:message_add_item_icon
        */
        public static final int MessageAddItemButton_message_add_item_icon = 0;
        /**
          <p>This symbol is the offset where the {@link com.pritedex.android.R.attr#message_add_item_text}
          attribute's value can be found in the {@link #MessageAddItemButton} array.


          @attr name com.pritedex.android.R:message_add_item_text
        */
        public static final int MessageAddItemButton_message_add_item_text = 1;

        private styleable() {}
    };

    public static final class style {
        public static final int easiio_Dialog_Fullscreen = 2131821421;
        public static final int easiio_EasiioDialog = 2131821422;
        public static final int easiio_LTProgressBar = 2131821423;
        public static final int easiio_LTSmallProgressBar = 2131821424;
        public static final int easiio_LTSmallSmallProgressBar = 2131821425;
        public static final int easiio_LoginLoadingProgress = 2131821426;
        public static final int easiio_LoginLoadingProgressStyle = 2131821427;
        public static final int easiio_QueryLoadingProgress = 2131821428;
        public static final int easiio_TransparentDialog = 2131821429;
        public static final int easiio_dial_dialog = 2131821430;
        public static final int easiio_loading_dialog = 2131821431;

        private style() {}
    };

    public static final class string {
        public static final int easiio_all_messages_content_loaded = 2131756214;
        public static final int easiio_app_name = 2131756215;
        public static final int easiio_audio_mode = 2131756216;
        public static final int easiio_audio_mode_in_call = 2131756217;
        public static final int easiio_audio_mode_in_communication = 2131756218;
        public static final int easiio_audio_mode_normal = 2131756219;
        public static final int easiio_back = 2131756220;
        public static final int easiio_call_with_hardphone = 2131756221;
        public static final int easiio_call_with_hardphone_failed = 2131756222;
        public static final int easiio_call_with_hardphone_failed_offline = 2131756223;
        public static final int easiio_call_with_hardphone_success = 2131756224;
        public static final int easiio_cannot_select_group_or_device = 2131756225;
        public static final int easiio_cannot_send_message_network_error = 2131756226;
        public static final int easiio_cannot_send_message_title = 2131756227;
        public static final int easiio_cannot_take_photo_by_storage = 2131756228;
        public static final int easiio_checking_conference = 2131756229;
        public static final int easiio_conference = 2131756230;
        public static final int easiio_conference_find_contact_failed = 2131756231;
        public static final int easiio_conference_get_failed = 2131756232;
        public static final int easiio_conference_host_user = 2131756233;
        public static final int easiio_conference_invite_content = 2131756234;
        public static final int easiio_conference_invite_message = 2131756235;
        public static final int easiio_conference_invite_title = 2131756236;
        public static final int easiio_conference_inviting = 2131756237;
        public static final int easiio_conference_is_invalid = 2131756238;
        public static final int easiio_conference_is_overtime = 2131756239;
        public static final int easiio_conference_join_call_failed = 2131756240;
        public static final int easiio_conference_join_call_failed_closed_message = 2131756241;
        public static final int easiio_conference_join_call_failed_message = 2131756242;
        public static final int easiio_conference_join_call_failed_not_support_3g_4g_message = 2131756243;
        public static final int easiio_conference_member = 2131756244;
        public static final int easiio_conference_name_title = 2131756245;
        public static final int easiio_conference_number = 2131756246;
        public static final int easiio_conference_start_call_failed = 2131756247;
        public static final int easiio_conference_start_call_failed_closed_message = 2131756248;
        public static final int easiio_conference_start_call_failed_message = 2131756249;
        public static final int easiio_conference_start_call_failed_not_support_3g_4g_message = 2131756250;
        public static final int easiio_conference_status_conference_end = 2131756251;
        public static final int easiio_conference_status_conferencing = 2131756252;
        public static final int easiio_conference_status_connecting = 2131756253;
        public static final int easiio_conference_status_messaging = 2131756254;
        public static final int easiio_conference_status_network_error = 2131756255;
        public static final int easiio_cut_picture = 2131756256;
        public static final int easiio_deaf_conference_failed = 2131756257;
        public static final int easiio_delete = 2131756258;
        public static final int easiio_delete_conference_failed = 2131756259;
        public static final int easiio_delete_conference_member_failed = 2131756260;
        public static final int easiio_delete_conference_member_msg = 2131756261;
        public static final int easiio_delete_conference_msg = 2131756262;
        public static final int easiio_deleting = 2131756263;
        public static final int easiio_dialog_call = 2131756264;
        public static final int easiio_dialog_cancel = 2131756265;
        public static final int easiio_dialog_delete = 2131756266;
        public static final int easiio_dialog_join = 2131756267;
        public static final int easiio_dialog_ok = 2131756268;
        public static final int easiio_dialog_save = 2131756269;
        public static final int easiio_dialog_send = 2131756270;
        public static final int easiio_dialog_submit = 2131756271;
        public static final int easiio_download_failed = 2131756272;
        public static final int easiio_download_failed_no_network = 2131756273;
        public static final int easiio_download_failed_no_storage = 2131756274;
        public static final int easiio_download_file = 2131756275;
        public static final int easiio_download_success = 2131756276;
        public static final int easiio_end_conference_message = 2131756277;
        public static final int easiio_end_conference_title = 2131756278;
        public static final int easiio_exist_message_in_sending = 2131756279;
        public static final int easiio_file_ext_sd_card = 2131756280;
        public static final int easiio_file_sd_card = 2131756281;
        public static final int easiio_file_view_tips = 2131756282;
        public static final int easiio_files_back_parent = 2131756283;
        public static final int easiio_get_conference_provision_failed = 2131756284;
        public static final int easiio_get_conference_provision_failed_title = 2131756285;
        public static final int easiio_group_files = 2131756286;
        public static final int easiio_group_status = 2131756287;
        public static final int easiio_guest_access = 2131756288;
        public static final int easiio_hide = 2131756289;
        public static final int easiio_host_access = 2131756290;
        public static final int easiio_incoming_call_for_bee_reply = 2131756291;
        public static final int easiio_incoming_reply_content_0 = 2131756292;
        public static final int easiio_incoming_reply_content_1 = 2131756293;
        public static final int easiio_incoming_reply_content_2 = 2131756294;
        public static final int easiio_incoming_reply_content_3 = 2131756295;
        public static final int easiio_incoming_reply_custom = 2131756296;
        public static final int easiio_invite_by_phone_number_failed = 2131756297;
        public static final int easiio_invite_by_phone_number_success = 2131756298;
        public static final int easiio_issue_hint = 2131756299;
        public static final int easiio_issue_response = 2131756300;
        public static final int easiio_join_conference_failed = 2131756301;
        public static final int easiio_join_meeting = 2131756302;
        public static final int easiio_leave_meeting = 2131756303;
        public static final int easiio_loading_dot = 2131756304;
        public static final int easiio_lock_conference_failed = 2131756305;
        public static final int easiio_long_click_message_copy = 2131756306;
        public static final int easiio_long_click_message_delete = 2131756307;
        public static final int easiio_long_click_message_download = 2131756308;
        public static final int easiio_long_click_message_download_failed = 2131756309;
        public static final int easiio_long_click_message_download_success = 2131756310;
        public static final int easiio_long_click_message_resend = 2131756311;
        public static final int easiio_long_click_message_save_img = 2131756312;
        public static final int easiio_long_click_message_save_voice = 2131756313;
        public static final int easiio_message_add_file = 2131756314;
        public static final int easiio_message_add_image = 2131756315;
        public static final int easiio_message_add_take_photo = 2131756316;
        public static final int easiio_message_options = 2131756317;
        public static final int easiio_mute_conference_failed = 2131756318;
        public static final int easiio_mute_conference_member_failed = 2131756319;
        public static final int easiio_no_files = 2131756320;
        public static final int easiio_open_file = 2131756321;
        public static final int easiio_open_file_failed = 2131756322;
        public static final int easiio_org_files = 2131756323;
        public static final int easiio_popup_email_content = 2131756324;
        public static final int easiio_popup_email_title = 2131756325;
        public static final int easiio_popup_invite_by_email = 2131756326;
        public static final int easiio_popup_invite_by_phone_number = 2131756327;
        public static final int easiio_popup_invite_by_sms = 2131756328;
        public static final int easiio_preview_file = 2131756329;
        public static final int easiio_refresh_conference = 2131756330;
        public static final int easiio_refresh_conference_failed = 2131756331;
        public static final int easiio_refresh_conference_success = 2131756332;
        public static final int easiio_refresh_conference_tips = 2131756333;
        public static final int easiio_refreshing_dots = 2131756334;
        public static final int easiio_rinvite_member_failed = 2131756335;
        public static final int easiio_rinvite_member_success = 2131756336;
        public static final int easiio_select_cloud_files = 2131756337;
        public static final int easiio_select_local_files = 2131756338;
        public static final int easiio_send_failed = 2131756339;
        public static final int easiio_send_files = 2131756340;
        public static final int easiio_send_image = 2131756341;
        public static final int easiio_sending = 2131756342;
        public static final int easiio_start_recording_failed = 2131756343;
        public static final int easiio_stop_recording_failed = 2131756344;
        public static final int easiio_submit_log = 2131756345;
        public static final int easiio_submitting = 2131756346;
        public static final int easiio_temporary_member = 2131756347;
        public static final int easiio_title_files = 2131756348;
        public static final int easiio_title_send_files = 2131756349;
        public static final int easiio_title_sending_files = 2131756350;
        public static final int easiio_toast_already_invited = 2131756351;
        public static final int easiio_toast_invite_phone_number_cannot_be_empty = 2131756352;
        public static final int easiio_toast_invite_phone_number_incorrect = 2131756353;
        public static final int easiio_undeaf_conference_failed = 2131756354;
        public static final int easiio_unknown = 2131756355;
        public static final int easiio_unlock_conference_failed = 2131756356;
        public static final int easiio_unmute_conference_failed = 2131756357;
        public static final int easiio_unmute_conference_member_failed = 2131756358;
        public static final int easiio_user_files = 2131756359;
        public static final int easiio_voip_call_call_ended = 2131756360;
        public static final int easiio_voip_call_call_ended_reject_by_party = 2131756361;
        public static final int easiio_voip_call_connecting_dot = 2131756362;
        public static final int easiio_voip_call_connecting_too_long = 2131756363;
        public static final int easiio_voip_call_incoming = 2131756364;
        public static final int easiio_voip_call_status_connecting = 2131756365;
        public static final int easiio_voip_call_status_in_call = 2131756366;
        public static final int easiio_voip_call_status_incoming = 2131756367;
        public static final int easiio_voip_call_waiting_dot = 2131756368;
        public static final int easiio_voip_control_hold = 2131756369;
        public static final int easiio_voip_control_keypad = 2131756370;
        public static final int easiio_voip_control_keypad_for_bee = 2131756371;
        public static final int easiio_voip_control_microphone = 2131756372;
        public static final int easiio_voip_control_more = 2131756373;
        public static final int easiio_voip_control_mute_for_bee = 2131756374;
        public static final int easiio_voip_control_record = 2131756375;
        public static final int easiio_voip_control_record_for_bee = 2131756376;
        public static final int easiio_voip_control_speaker = 2131756377;
        public static final int easiio_voip_control_speaker_for_bee = 2131756378;
        public static final int easiio_voip_control_video = 2131756379;
        public static final int easiio_voip_mute = 2131756380;
        public static final int easiio_voip_network_error = 2131756381;
        public static final int easiio_voip_save_record_failed = 2131756382;
        public static final int easiio_voip_save_record_success = 2131756383;
        public static final int easiio_voip_start_recording = 2131756384;
        public static final int easiio_voip_start_recording_failed = 2131756385;
        public static final int easiio_voip_status_answered = 2131756386;
        public static final int easiio_voip_status_bridged = 2131756387;
        public static final int easiio_voip_status_calling = 2131756388;
        public static final int easiio_voip_status_early = 2131756389;
        public static final int easiio_voip_status_hangup = 2131756390;
        public static final int easiio_voip_status_ringing = 2131756391;
        public static final int easiio_voip_unmute = 2131756392;
        public static final int easiio_voip_wm_connecting = 2131756393;
        public static final int easiio_voip_wm_disconnected = 2131756394;
        public static final int easiio_voip_wm_waiting = 2131756395;
        public static final int easiio_whatsup_file = 2131756396;
        public static final int easiio_whatsup_file_1 = 2131756397;

        private string() {}
    };

    public static final class layout {
        public static final int easiio_alert_dialog_layout = 2131493332;
        public static final int easiio_dialog_audio_mode = 2131493333;
        public static final int easiio_dialog_dialpad = 2131493334;
        public static final int easiio_dialog_dialpad_for_bee = 2131493335;
        public static final int easiio_dialog_dialpad_old = 2131493336;
        public static final int easiio_dialog_echo_settings_layout = 2131493337;
        public static final int easiio_dialog_progressing = 2131493338;
        public static final int easiio_dialpad_layout = 2131493339;
        public static final int easiio_empty_layout = 2131493340;
        public static final int easiio_home_bottom_button_layout = 2131493341;
        public static final int easiio_home_bottom_button_layout_for_bee = 2131493342;
        public static final int easiio_home_bottom_button_layout_old = 2131493343;
        public static final int easiio_incoming_reply_list_item_layout = 2131493344;
        public static final int easiio_popup_of_incoming_reply = 2131493345;
        public static final int easiio_voip_api_call_layout = 2131493346;
        public static final int easiio_voip_call_keypad_layout = 2131493347;
        public static final int easiio_voip_call_keypad_layout_for_bee = 2131493348;
        public static final int easiio_voip_call_keypad_layout_old = 2131493349;
        public static final int easiio_voip_call_mute_layout = 2131493350;
        public static final int easiio_voip_call_status_layout = 2131493351;
        public static final int easiio_voip_call_status_layout_for_aixiu = 2131493352;
        public static final int easiio_voip_call_status_layout_for_bee = 2131493353;
        public static final int easiio_voip_call_status_layout_old = 2131493354;
        public static final int easiio_voip_call_wm_for_bee = 2131493355;
        public static final int easiio_voip_in_call_layout = 2131493356;
        public static final int easiio_voip_in_call_layout_for_aixiu = 2131493357;
        public static final int easiio_voip_in_call_layout_for_bee = 2131493358;
        public static final int easiio_voip_in_call_layout_old = 2131493359;

        private layout() {}
    };

    public static final class id {
        public static final int audio_mode_in_call = 2131296467;
        public static final int audio_mode_in_communication = 2131296468;
        public static final int audio_mode_normal = 2131296469;
        public static final int audio_mode_radio_group = 2131296470;
        public static final int bg_wave_view = 2131296542;
        public static final int button_audio_call = 2131296683;
        public static final int button_backspace = 2131296685;
        public static final int button_video_call = 2131296686;
        public static final int call_control_layout = 2131296692;
        public static final int chat_button_layout = 2131296786;
        public static final int check_box = 2131296920;
        public static final int content = 2131297379;
        public static final int dialog_button_layout = 2131297515;
        public static final int dialog_title_layout = 2131297583;
        public static final int dialog_view = 2131297584;
        public static final int digits = 2131297602;
        public static final int echo_algo_radio = 2131297650;
        public static final int echo_default_radio = 2131297651;
        public static final int echo_no_lock_radio = 2131297652;
        public static final int echo_radio_group = 2131297653;
        public static final int echo_simple_radio = 2131297654;
        public static final int echo_speex_radio = 2131297655;
        public static final int echo_use_simple_fifo_radio = 2131297656;
        public static final int echo_use_sw_echo_radio = 2131297657;
        public static final int eight = 2131297674;
        public static final int empty_imageview = 2131297679;
        public static final int empty_textview = 2131297684;
        public static final int five = 2131297858;
        public static final int four = 2131297882;
        public static final int head_view = 2131298138;
        public static final int home_bottom_button_image = 2131298152;
        public static final int home_bottom_button_text = 2131298153;
        public static final int icon = 2131298166;
        public static final int incoming_reply_bottom_layout = 2131298350;
        public static final int incoming_reply_cancel_view = 2131298351;
        public static final int incoming_reply_listview = 2131298352;
        public static final int line_view = 2131298598;
        public static final int loading_text_view = 2131298700;
        public static final int lockerOverlay = 2131298717;
        public static final int message = 2131298889;
        public static final int mic_seekbar = 2131298946;
        public static final int mute_button = 2131299037;
        public static final int negativeButton = 2131299048;
        public static final int nine = 2131299067;
        public static final int one = 2131299129;
        public static final int positiveButton = 2131299230;
        public static final int pound = 2131299232;
        public static final int receive_surfaceview = 2131299336;
        public static final int reply_content_view = 2131299428;
        public static final int send_surfaceview = 2131299775;
        public static final int seven = 2131299849;
        public static final int six = 2131299896;
        public static final int star = 2131299947;
        public static final int three = 2131300084;
        public static final int title = 2131300113;
        public static final int top_space_view = 2131300141;
        public static final int top_space_view2 = 2131300142;
        public static final int two = 2131300674;
        public static final int video_layout = 2131300795;
        public static final int voip_call_button_answer = 2131300844;
        public static final int voip_call_button_answer_video = 2131300845;
        public static final int voip_call_button_back = 2131300846;
        public static final int voip_call_button_dial = 2131300847;
        public static final int voip_call_button_endcall = 2131300848;
        public static final int voip_call_button_hangup = 2131300849;
        public static final int voip_call_button_hold = 2131300850;
        public static final int voip_call_button_min = 2131300851;
        public static final int voip_call_button_mute = 2131300852;
        public static final int voip_call_button_record = 2131300853;
        public static final int voip_call_button_reject = 2131300854;
        public static final int voip_call_button_speaker = 2131300855;
        public static final int voip_call_button_switch_camera = 2131300856;
        public static final int voip_call_button_video = 2131300857;
        public static final int voip_call_control_buttons_child_layout = 2131300858;
        public static final int voip_call_control_buttons_layout = 2131300859;
        public static final int voip_call_name_textview = 2131300860;
        public static final int voip_call_number_textview = 2131300861;
        public static final int voip_call_photo_img = 2131300862;
        public static final int voip_call_record_status_imageview = 2131300863;
        public static final int voip_call_record_status_layout = 2131300864;
        public static final int voip_call_record_status_textview = 2131300865;
        public static final int voip_call_status_textview = 2131300866;
        public static final int voip_finish_overlay_view = 2131300867;
        public static final int voip_head_layout = 2131300868;
        public static final int voip_keypad_finish_overlay_view = 2131300869;
        public static final int voip_wm_status_textview = 2131300872;
        public static final int voip_wm_status_view = 2131300873;
        public static final int zero = 2131300925;

        private id() {}
    };

    public static final class drawable {
        public static final int easiio_bar_locker_port = 2131231400;
        public static final int easiio_bg_btn_voip_incoming_answer_nor = 2131231401;
        public static final int easiio_bg_btn_voip_incoming_answer_pressed = 2131231402;
        public static final int easiio_bg_btn_voip_incoming_reject_nor = 2131231403;
        public static final int easiio_bg_btn_voip_incoming_reject_pressed = 2131231404;
        public static final int easiio_bg_button_back = 2131231405;
        public static final int easiio_bg_button_blue = 2131231406;
        public static final int easiio_bg_button_blue_disabled = 2131231407;
        public static final int easiio_bg_button_blue_nor = 2131231408;
        public static final int easiio_bg_button_blue_pressed = 2131231409;
        public static final int easiio_bg_button_end_call = 2131231410;
        public static final int easiio_bg_button_menu = 2131231411;
        public static final int easiio_bg_button_sign_up = 2131231412;
        public static final int easiio_bg_button_sign_up_disable = 2131231413;
        public static final int easiio_bg_button_sign_up_nor = 2131231414;
        public static final int easiio_bg_button_sign_up_pressed = 2131231415;
        public static final int easiio_bg_call_dial_bottom = 2131231416;
        public static final int easiio_bg_call_dial_top = 2131231417;
        public static final int easiio_bg_chat_received_nor = 2131231418;
        public static final int easiio_bg_chat_received_pressed = 2131231419;
        public static final int easiio_bg_chat_sent_nor = 2131231420;
        public static final int easiio_bg_chat_sent_pressed = 2131231421;
        public static final int easiio_bg_conference_notify = 2131231422;
        public static final int easiio_bg_dialog_button = 2131231423;
        public static final int easiio_bg_dialog_nav_button = 2131231424;
        public static final int easiio_bg_dialog_pos_button = 2131231425;
        public static final int easiio_bg_dialpad_bottom_left = 2131231426;
        public static final int easiio_bg_dialpad_bottom_left_nor = 2131231427;
        public static final int easiio_bg_dialpad_bottom_left_pressed = 2131231428;
        public static final int easiio_bg_dialpad_bottom_middle = 2131231429;
        public static final int easiio_bg_dialpad_bottom_middle_nor = 2131231430;
        public static final int easiio_bg_dialpad_bottom_middle_pressed = 2131231431;
        public static final int easiio_bg_dialpad_bottom_right = 2131231432;
        public static final int easiio_bg_dialpad_bottom_right_nor = 2131231433;
        public static final int easiio_bg_dialpad_bottom_right_pressed = 2131231434;
        public static final int easiio_bg_dialpad_left = 2131231435;
        public static final int easiio_bg_dialpad_left_nor = 2131231436;
        public static final int easiio_bg_dialpad_left_pressed = 2131231437;
        public static final int easiio_bg_dialpad_middle = 2131231438;
        public static final int easiio_bg_dialpad_middle_nor = 2131231439;
        public static final int easiio_bg_dialpad_middle_pressed = 2131231440;
        public static final int easiio_bg_dialpad_right = 2131231441;
        public static final int easiio_bg_dialpad_right_nor = 2131231442;
        public static final int easiio_bg_dialpad_right_pressed = 2131231443;
        public static final int easiio_bg_download_file_cancel = 2131231444;
        public static final int easiio_bg_easiio_button = 2131231445;
        public static final int easiio_bg_easiio_button_disable = 2131231446;
        public static final int easiio_bg_easiio_button_nor = 2131231447;
        public static final int easiio_bg_easiio_button_pressed = 2131231448;
        public static final int easiio_bg_home_popup_item = 2131231449;
        public static final int easiio_bg_home_popup_item_pressed = 2131231450;
        public static final int easiio_bg_home_popup_item_with_line = 2131231451;
        public static final int easiio_bg_home_popup_item_with_line_nor = 2131231452;
        public static final int easiio_bg_home_popup_item_with_line_pressed = 2131231453;
        public static final int easiio_bg_home_popup_window = 2131231454;
        public static final int easiio_bg_icon_check = 2131231455;
        public static final int easiio_bg_icon_check_for_button = 2131231456;
        public static final int easiio_bg_incoming_call_answer_for_bee = 2131231457;
        public static final int easiio_bg_incoming_call_answer_for_bee_nor = 2131231458;
        public static final int easiio_bg_incoming_call_answer_for_bee_pressed = 2131231459;
        public static final int easiio_bg_incoming_call_reject_for_bee = 2131231460;
        public static final int easiio_bg_incoming_call_reject_for_bee_nor = 2131231461;
        public static final int easiio_bg_incoming_call_reject_for_bee_pressed = 2131231462;
        public static final int easiio_bg_incoming_popup_reply = 2131231463;
        public static final int easiio_bg_info_bottom_blue_button = 2131231464;
        public static final int easiio_bg_info_bottom_green_button = 2131231465;
        public static final int easiio_bg_info_bottom_orange_button = 2131231466;
        public static final int easiio_bg_info_bottom_red_button = 2131231467;
        public static final int easiio_bg_input = 2131231468;
        public static final int easiio_bg_keypad_button_for_bee = 2131231469;
        public static final int easiio_bg_keypad_button_for_bee_nor = 2131231470;
        public static final int easiio_bg_keypad_button_for_bee_pressed = 2131231471;
        public static final int easiio_bg_keypad_for_bee = 2131231472;
        public static final int easiio_bg_keypad_for_bee_nor = 2131231473;
        public static final int easiio_bg_keypad_for_bee_pressed = 2131231474;
        public static final int easiio_bg_listview_divider = 2131231475;
        public static final int easiio_bg_listview_selector_new = 2131231476;
        public static final int easiio_bg_loading = 2131231477;
        public static final int easiio_bg_menu_item = 2131231478;
        public static final int easiio_bg_menu_item_nor = 2131231479;
        public static final int easiio_bg_menu_item_pressed = 2131231480;
        public static final int easiio_bg_pop_up_dimmer = 2131231481;
        public static final int easiio_bg_preview_button = 2131231482;
        public static final int easiio_bg_preview_button_disable = 2131231483;
        public static final int easiio_bg_preview_button_nor = 2131231484;
        public static final int easiio_bg_preview_button_pressed = 2131231485;
        public static final int easiio_bg_round_photo = 2131231486;
        public static final int easiio_bg_sign_up_button_nor = 2131231487;
        public static final int easiio_bg_sign_up_button_pressed = 2131231488;
        public static final int easiio_bg_top_bar = 2131231489;
        public static final int easiio_bg_top_item_select = 2131231490;
        public static final int easiio_bg_top_item_select_nor = 2131231491;
        public static final int easiio_bg_top_item_select_pressed = 2131231492;
        public static final int easiio_bg_voip_aixiu = 2131231493;
        public static final int easiio_bg_voip_answer_call_new = 2131231494;
        /**  call background 
         */
        public static final int easiio_bg_voip_call = 2131231495;
        public static final int easiio_bg_voip_call_old = 2131231496;
        public static final int easiio_bg_voip_call_wm_for_bee_nor = 2131231497;
        public static final int easiio_bg_voip_call_wm_for_bee_pressed = 2131231498;
        public static final int easiio_bg_voip_notify = 2131231499;
        public static final int easiio_bg_voip_record_popup = 2131231500;
        public static final int easiio_bg_voip_reject_call_new = 2131231501;
        public static final int easiio_bg_voip_wm_for_bee = 2131231502;
        public static final int easiio_btn_endcall_normal = 2131231503;
        public static final int easiio_btn_endcall_pressed = 2131231504;
        public static final int easiio_btn_menu_nor = 2131231505;
        public static final int easiio_btn_menu_pressed = 2131231506;
        public static final int easiio_btn_radio = 2131231507;
        public static final int easiio_btn_radio_disable = 2131231508;
        public static final int easiio_btn_radio_off = 2131231509;
        public static final int easiio_btn_radio_on = 2131231510;
        public static final int easiio_btn_voip_audio = 2131231511;
        public static final int easiio_btn_voip_audio_disable = 2131231512;
        public static final int easiio_btn_voip_audio_nor = 2131231513;
        public static final int easiio_btn_voip_audio_pressed = 2131231514;
        public static final int easiio_btn_voip_bluetooth = 2131231515;
        public static final int easiio_btn_voip_bluetooth_disable = 2131231516;
        public static final int easiio_btn_voip_bluetooth_nor = 2131231517;
        public static final int easiio_btn_voip_bluetooth_pressed = 2131231518;
        public static final int easiio_btn_voip_change_disable = 2131231519;
        public static final int easiio_btn_voip_change_nor = 2131231520;
        public static final int easiio_btn_voip_change_pressed = 2131231521;
        public static final int easiio_btn_voip_chat = 2131231522;
        public static final int easiio_btn_voip_chat_disable = 2131231523;
        public static final int easiio_btn_voip_chat_nor = 2131231524;
        public static final int easiio_btn_voip_chat_pressed = 2131231525;
        public static final int easiio_btn_voip_conference = 2131231526;
        public static final int easiio_btn_voip_conference_disable = 2131231527;
        public static final int easiio_btn_voip_conference_nor = 2131231528;
        public static final int easiio_btn_voip_conference_pressed = 2131231529;
        public static final int easiio_btn_voip_dial = 2131231530;
        public static final int easiio_btn_voip_dial_disable = 2131231531;
        public static final int easiio_btn_voip_dial_nor = 2131231532;
        public static final int easiio_btn_voip_dial_pressed = 2131231533;
        public static final int easiio_btn_voip_hold = 2131231534;
        public static final int easiio_btn_voip_hold_disable = 2131231535;
        public static final int easiio_btn_voip_hold_nor = 2131231536;
        public static final int easiio_btn_voip_hold_pressed = 2131231537;
        public static final int easiio_btn_voip_mute = 2131231538;
        public static final int easiio_btn_voip_mute_disable = 2131231539;
        public static final int easiio_btn_voip_mute_nor = 2131231540;
        public static final int easiio_btn_voip_mute_pressed = 2131231541;
        public static final int easiio_btn_voip_record = 2131231542;
        public static final int easiio_btn_voip_record_disable = 2131231543;
        public static final int easiio_btn_voip_record_nor = 2131231544;
        public static final int easiio_btn_voip_record_pressed = 2131231545;
        public static final int easiio_btn_voip_speaker = 2131231546;
        public static final int easiio_btn_voip_speaker_disable = 2131231547;
        public static final int easiio_btn_voip_speaker_nor = 2131231548;
        public static final int easiio_btn_voip_speaker_pressed = 2131231549;
        public static final int easiio_btn_voip_switch = 2131231550;
        public static final int easiio_btn_voip_switch_camera = 2131231551;
        public static final int easiio_btn_voip_switch_camera_disable = 2131231552;
        public static final int easiio_btn_voip_switch_camera_nor = 2131231553;
        public static final int easiio_btn_voip_switch_camera_pressed = 2131231554;
        public static final int easiio_btn_voip_switch_disable = 2131231555;
        public static final int easiio_btn_voip_switch_nor = 2131231556;
        public static final int easiio_btn_voip_switch_pressed = 2131231557;
        public static final int easiio_btn_voip_transfercall = 2131231558;
        public static final int easiio_btn_voip_transfercall_disable = 2131231559;
        public static final int easiio_btn_voip_transfercall_nor = 2131231560;
        public static final int easiio_btn_voip_transfercall_pressed = 2131231561;
        public static final int easiio_btn_voip_video = 2131231562;
        public static final int easiio_btn_voip_video_disable = 2131231563;
        public static final int easiio_btn_voip_video_nor = 2131231564;
        public static final int easiio_btn_voip_video_pressed = 2131231565;
        public static final int easiio_button_backspace = 2131231566;
        public static final int easiio_default_call_phone_img = 2131231567;
        public static final int easiio_dial_num_0 = 2131231568;
        public static final int easiio_dial_num_1 = 2131231569;
        public static final int easiio_dial_num_2 = 2131231570;
        public static final int easiio_dial_num_3 = 2131231571;
        public static final int easiio_dial_num_4 = 2131231572;
        public static final int easiio_dial_num_5 = 2131231573;
        public static final int easiio_dial_num_6 = 2131231574;
        public static final int easiio_dial_num_7 = 2131231575;
        public static final int easiio_dial_num_8 = 2131231576;
        public static final int easiio_dial_num_9 = 2131231577;
        public static final int easiio_dial_num_pound = 2131231578;
        public static final int easiio_dial_num_star = 2131231579;
        public static final int easiio_gray_white_list_selector = 2131231580;
        public static final int easiio_ic_endcall = 2131231581;
        public static final int easiio_ic_launcher = 2131231582;
        public static final int easiio_ic_loading_blue = 2131231583;
        public static final int easiio_ic_playbox_schedule = 2131231584;
        public static final int easiio_ic_playbox_schedule_gray = 2131231585;
        public static final int easiio_icon_btn_voip_incoming_answer = 2131231586;
        public static final int easiio_icon_btn_voip_incoming_answer_video = 2131231587;
        public static final int easiio_icon_btn_voip_incoming_reject = 2131231588;
        public static final int easiio_icon_button_back_nor = 2131231589;
        public static final int easiio_icon_button_back_pressed = 2131231590;
        public static final int easiio_icon_button_menu_nor = 2131231591;
        public static final int easiio_icon_button_menu_pressed = 2131231592;
        public static final int easiio_icon_check = 2131231593;
        public static final int easiio_icon_check_out = 2131231594;
        public static final int easiio_icon_check_out_disabled = 2131231595;
        public static final int easiio_icon_contact_list_default_photo = 2131231596;
        public static final int easiio_icon_contact_list_default_round_photo = 2131231597;
        public static final int easiio_icon_default_conference = 2131231598;
        public static final int easiio_icon_dialog_close_nor = 2131231599;
        public static final int easiio_icon_dialog_close_pressed = 2131231600;
        public static final int easiio_icon_dialog_title = 2131231601;
        public static final int easiio_icon_dialog_title_for_menu = 2131231602;
        public static final int easiio_icon_dialog_title_info = 2131231603;
        public static final int easiio_icon_dialpad_backspace_nor = 2131231604;
        public static final int easiio_icon_dialpad_backspace_pressed = 2131231605;
        public static final int easiio_icon_dialpad_num_0_nor = 2131231606;
        public static final int easiio_icon_dialpad_num_0_pressed = 2131231607;
        public static final int easiio_icon_dialpad_num_1_nor = 2131231608;
        public static final int easiio_icon_dialpad_num_1_pressed = 2131231609;
        public static final int easiio_icon_dialpad_num_2_nor = 2131231610;
        public static final int easiio_icon_dialpad_num_2_pressed = 2131231611;
        public static final int easiio_icon_dialpad_num_3_nor = 2131231612;
        public static final int easiio_icon_dialpad_num_3_pressed = 2131231613;
        public static final int easiio_icon_dialpad_num_4_nor = 2131231614;
        public static final int easiio_icon_dialpad_num_4_pressed = 2131231615;
        public static final int easiio_icon_dialpad_num_5_nor = 2131231616;
        public static final int easiio_icon_dialpad_num_5_pressed = 2131231617;
        public static final int easiio_icon_dialpad_num_6_nor = 2131231618;
        public static final int easiio_icon_dialpad_num_6_pressed = 2131231619;
        public static final int easiio_icon_dialpad_num_7_nor = 2131231620;
        public static final int easiio_icon_dialpad_num_7_pressed = 2131231621;
        public static final int easiio_icon_dialpad_num_8_nor = 2131231622;
        public static final int easiio_icon_dialpad_num_8_pressed = 2131231623;
        public static final int easiio_icon_dialpad_num_9_nor = 2131231624;
        public static final int easiio_icon_dialpad_num_9_pressed = 2131231625;
        public static final int easiio_icon_dialpad_num_pound_nor = 2131231626;
        public static final int easiio_icon_dialpad_num_pound_pressed = 2131231627;
        public static final int easiio_icon_dialpad_num_star_nor = 2131231628;
        public static final int easiio_icon_dialpad_num_star_pressed = 2131231629;
        public static final int easiio_icon_disable_image = 2131231630;
        public static final int easiio_icon_home_empty = 2131231631;
        public static final int easiio_icon_message_add_phone_aixiu = 2131231632;
        public static final int easiio_icon_notification_voip_call = 2131231633;
        public static final int easiio_icon_popup_edit_conference_nor = 2131231634;
        public static final int easiio_icon_popup_edit_conference_pressed = 2131231635;
        public static final int easiio_icon_popup_invite_by_nor = 2131231636;
        public static final int easiio_icon_popup_invite_by_pressed = 2131231637;
        public static final int easiio_icon_voip_answer_nor_aixiu = 2131231638;
        public static final int easiio_icon_voip_answer_pressed_aixiu = 2131231639;
        public static final int easiio_icon_voip_control_answer_for_aixiu = 2131231640;
        public static final int easiio_icon_voip_control_bluetooth = 2131231641;
        public static final int easiio_icon_voip_control_bluetooth_for_bee = 2131231642;
        public static final int easiio_icon_voip_control_bluetooth_for_bee_disable = 2131231643;
        public static final int easiio_icon_voip_control_bluetooth_for_bee_nor = 2131231644;
        public static final int easiio_icon_voip_control_bluetooth_for_bee_pressed = 2131231645;
        public static final int easiio_icon_voip_control_bluetooth_nor = 2131231646;
        public static final int easiio_icon_voip_control_bluetooth_pressed = 2131231647;
        public static final int easiio_icon_voip_control_hangup_for_aixiu = 2131231648;
        /**  voip  
         */
        public static final int easiio_icon_voip_control_hold = 2131231649;
        public static final int easiio_icon_voip_control_hold_disable = 2131231650;
        public static final int easiio_icon_voip_control_hold_nor = 2131231651;
        public static final int easiio_icon_voip_control_hold_pressed = 2131231652;
        public static final int easiio_icon_voip_control_keypad = 2131231653;
        public static final int easiio_icon_voip_control_keypad_for_bee = 2131231654;
        public static final int easiio_icon_voip_control_keypad_for_bee_disable = 2131231655;
        public static final int easiio_icon_voip_control_keypad_for_bee_nor = 2131231656;
        public static final int easiio_icon_voip_control_keypad_for_bee_pressed = 2131231657;
        public static final int easiio_icon_voip_control_keypad_nor = 2131231658;
        public static final int easiio_icon_voip_control_keypad_pressed = 2131231659;
        public static final int easiio_icon_voip_control_microphone = 2131231660;
        public static final int easiio_icon_voip_control_microphone_disable = 2131231661;
        public static final int easiio_icon_voip_control_microphone_nor = 2131231662;
        public static final int easiio_icon_voip_control_microphone_pressed = 2131231663;
        public static final int easiio_icon_voip_control_microphone_selected = 2131231664;
        /**  aixiu voip  
         */
        public static final int easiio_icon_voip_control_min_for_aixiu = 2131231665;
        public static final int easiio_icon_voip_control_min_for_bee = 2131231666;
        public static final int easiio_icon_voip_control_min_for_bee_disable = 2131231667;
        public static final int easiio_icon_voip_control_min_for_bee_nor = 2131231668;
        public static final int easiio_icon_voip_control_min_for_bee_pressed = 2131231669;
        public static final int easiio_icon_voip_control_mute_for_aixiu = 2131231670;
        public static final int easiio_icon_voip_control_mute_for_bee = 2131231671;
        public static final int easiio_icon_voip_control_mute_for_bee_disable = 2131231672;
        public static final int easiio_icon_voip_control_mute_for_bee_nor = 2131231673;
        public static final int easiio_icon_voip_control_mute_for_bee_pressed = 2131231674;
        public static final int easiio_icon_voip_control_record = 2131231675;
        public static final int easiio_icon_voip_control_record_disable = 2131231676;
        public static final int easiio_icon_voip_control_record_for_aixiu = 2131231677;
        public static final int easiio_icon_voip_control_record_for_bee = 2131231678;
        public static final int easiio_icon_voip_control_record_for_bee_disable = 2131231679;
        public static final int easiio_icon_voip_control_record_for_bee_nor = 2131231680;
        public static final int easiio_icon_voip_control_record_for_bee_pressed = 2131231681;
        public static final int easiio_icon_voip_control_record_nor = 2131231682;
        public static final int easiio_icon_voip_control_record_pressed = 2131231683;
        public static final int easiio_icon_voip_control_record_selected = 2131231684;
        public static final int easiio_icon_voip_control_speaker = 2131231685;
        public static final int easiio_icon_voip_control_speaker_disable = 2131231686;
        public static final int easiio_icon_voip_control_speaker_for_aixiu = 2131231687;
        public static final int easiio_icon_voip_control_speaker_for_bee = 2131231688;
        public static final int easiio_icon_voip_control_speaker_for_bee_disable = 2131231689;
        public static final int easiio_icon_voip_control_speaker_for_bee_nor = 2131231690;
        public static final int easiio_icon_voip_control_speaker_for_bee_pressed = 2131231691;
        public static final int easiio_icon_voip_control_speaker_nor = 2131231692;
        public static final int easiio_icon_voip_control_speaker_pressed = 2131231693;
        public static final int easiio_icon_voip_control_video = 2131231694;
        public static final int easiio_icon_voip_control_video_disable = 2131231695;
        public static final int easiio_icon_voip_control_video_nor = 2131231696;
        public static final int easiio_icon_voip_control_video_pressed = 2131231697;
        public static final int easiio_icon_voip_hangup_nor_aixiu = 2131231698;
        public static final int easiio_icon_voip_hangup_pressed_aixiu = 2131231699;
        public static final int easiio_icon_voip_min_nor_aixiu = 2131231700;
        public static final int easiio_icon_voip_min_pressed_aixiu = 2131231701;
        public static final int easiio_icon_voip_mute_nor_aixiu = 2131231702;
        public static final int easiio_icon_voip_mute_pressed_aixiu = 2131231703;
        public static final int easiio_icon_voip_record_nor_aixiu = 2131231704;
        public static final int easiio_icon_voip_record_pressed_aixiu = 2131231705;
        public static final int easiio_icon_voip_speaker_nor_aixiu = 2131231706;
        public static final int easiio_icon_voip_speaker_pressed_aixiu = 2131231707;
        public static final int easiio_incoming_answer_button_for_bee = 2131231708;
        public static final int easiio_incoming_answer_button_for_bee_disable = 2131231709;
        public static final int easiio_incoming_answer_button_for_bee_nor = 2131231710;
        public static final int easiio_incoming_answer_button_for_bee_pressed = 2131231711;
        public static final int easiio_incoming_chat_button_disable = 2131231712;
        public static final int easiio_incoming_chat_button_for_bee = 2131231713;
        public static final int easiio_incoming_chat_button_nor = 2131231714;
        public static final int easiio_incoming_chat_button_pressed = 2131231715;
        public static final int easiio_incoming_reject_button_for_bee = 2131231716;
        public static final int easiio_incoming_reject_button_for_bee_disable = 2131231717;
        public static final int easiio_incoming_reject_button_for_bee_nor = 2131231718;
        public static final int easiio_incoming_reject_button_for_bee_pressed = 2131231719;
        public static final int easiio_incoming_reply_check_for_bee = 2131231720;
        public static final int easiio_input_send_normal = 2131231721;
        public static final int easiio_login_loading_progress = 2131231722;
        public static final int easiio_login_loading_progress_for_bee = 2131231723;
        public static final int easiio_msg_reject_select_nor = 2131231724;
        public static final int easiio_msg_reject_select_pressed = 2131231725;
        public static final int easiio_playbar_back = 2131231726;
        public static final int easiio_playbar_for = 2131231727;
        public static final int easiio_progress_large = 2131231728;
        public static final int easiio_progress_small = 2131231729;
        public static final int easiio_progress_small_small = 2131231730;
        public static final int easiio_recording_red_icon = 2131231731;
        public static final int easiio_voice_seekbar_bg = 2131231732;
        public static final int easiio_voice_seekbar_play = 2131231733;
        public static final int easiio_voice_seekbar_progress_horizontal = 2131231734;
        /**  seekbar for voip mute 
         */
        public static final int easiio_voip_mute_seekbar_progress_horizontal = 2131231735;
        public static final int easiio_voip_mute_seekbar_seek_thumb = 2131231736;
        public static final int easiio_voip_record_save_failure = 2131231737;
        public static final int easiio_voip_record_save_successfully = 2131231738;
        public static final int easiio_voip_wm_call_icon = 2131231739;

        private drawable() {}
    };

    public static final class dimen {
        public static final int easiio_keypad_button_length = 2131165413;
        public static final int easiio_keypad_button_text_size = 2131165414;

        private dimen() {}
    };

    public static final class color {
        public static final int easiio_bg_conference_home_item_color = 2131100006;
        public static final int easiio_bg_dialog_title_color = 2131100007;
        public static final int easiio_bg_voip_call_control_color = 2131100008;
        public static final int easiio_bg_voip_call_mute_color = 2131100009;
        public static final int easiio_bg_voip_finish_overlay_color = 2131100010;
        public static final int easiio_bg_voip_hangup_call_color_nor = 2131100011;
        public static final int easiio_bg_voip_hangup_call_color_pressed = 2131100012;
        public static final int easiio_bg_voip_record_color = 2131100013;
        public static final int easiio_black_color = 2131100014;
        public static final int easiio_blue_color = 2131100015;
        public static final int easiio_blue_orange_text = 2131100016;
        public static final int easiio_button_text_color = 2131100017;
        public static final int easiio_button_text_color_disable = 2131100018;
        public static final int easiio_button_text_color_nor = 2131100019;
        public static final int easiio_button_text_color_pressed = 2131100020;
        public static final int easiio_call_dialpad_bg_color = 2131100021;
        public static final int easiio_contact_list_number_color = 2131100022;
        public static final int easiio_deep_color = 2131100023;
        public static final int easiio_dialog_nav_button_color_nor = 2131100024;
        public static final int easiio_dialog_nav_button_color_pressed = 2131100025;
        public static final int easiio_dialog_pos_button_color_nor = 2131100026;
        public static final int easiio_dialog_pos_button_color_pressed = 2131100027;
        public static final int easiio_digits_bg_color = 2131100028;
        public static final int easiio_digits_text_color = 2131100029;
        public static final int easiio_error_color = 2131100030;
        public static final int easiio_gray_color = 2131100031;
        public static final int easiio_gray_line_color = 2131100032;
        public static final int easiio_home_bg_color = 2131100033;
        public static final int easiio_home_bottom_button_color = 2131100034;
        public static final int easiio_home_bottom_button_color_nor = 2131100035;
        public static final int easiio_home_bottom_button_color_pressed = 2131100036;
        public static final int easiio_home_empty_text_color = 2131100037;
        public static final int easiio_home_line_color = 2131100038;
        public static final int easiio_home_listview_line_color = 2131100039;
        public static final int easiio_home_popup_line_color = 2131100040;
        public static final int easiio_home_popup_nor_color = 2131100041;
        public static final int easiio_home_popup_pressed_color = 2131100042;
        public static final int easiio_home_popup_text_color = 2131100043;
        public static final int easiio_home_popup_text_color_nor = 2131100044;
        public static final int easiio_home_popup_text_color_pressed = 2131100045;
        public static final int easiio_home_text_deep_color = 2131100046;
        public static final int easiio_home_text_high_color = 2131100047;
        public static final int easiio_home_text_high_light_color = 2131100048;
        public static final int easiio_home_text_light_color = 2131100049;
        public static final int easiio_info_bottom_blue_button_disable_color = 2131100050;
        public static final int easiio_info_bottom_blue_button_nor_color = 2131100051;
        public static final int easiio_info_bottom_blue_button_pressed_color = 2131100052;
        public static final int easiio_info_bottom_green_button_disable_color = 2131100053;
        public static final int easiio_info_bottom_green_button_nor_color = 2131100054;
        public static final int easiio_info_bottom_green_button_pressed_color = 2131100055;
        public static final int easiio_info_bottom_orange_button_disable_color = 2131100056;
        public static final int easiio_info_bottom_orange_button_nor_color = 2131100057;
        public static final int easiio_info_bottom_orange_button_pressed_color = 2131100058;
        public static final int easiio_info_bottom_red_button_disable_color = 2131100059;
        public static final int easiio_info_bottom_red_button_nor_color = 2131100060;
        public static final int easiio_info_bottom_red_button_pressed_color = 2131100061;
        public static final int easiio_list_text_content_color = 2131100062;
        public static final int easiio_little_gray_color = 2131100063;
        public static final int easiio_orange_color = 2131100064;
        public static final int easiio_preview_button_disable_color = 2131100065;
        public static final int easiio_preview_button_nor_color = 2131100066;
        public static final int easiio_preview_button_pressed_color = 2131100067;
        public static final int easiio_received_text_color = 2131100068;
        public static final int easiio_received_text_time_color = 2131100069;
        public static final int easiio_sent_text_color = 2131100070;
        public static final int easiio_sent_text_time_color = 2131100071;
        public static final int easiio_sign_up_button_text_color_nor = 2131100072;
        public static final int easiio_text_high_color = 2131100073;
        public static final int easiio_top_item_middle_line_color = 2131100074;
        public static final int easiio_top_item_select_color = 2131100075;
        public static final int easiio_top_title_color = 2131100076;
        public static final int easiio_transparentColor = 2131100077;
        /**  voip for bee 
         */
        public static final int easiio_voip_bg_color_for_bee = 2131100078;
        public static final int easiio_voip_control_text_color_for_bee = 2131100079;
        public static final int easiio_white_color = 2131100080;

        private color() {}
    };

    public static final class attr {
        public static final int home_bottom_button_icon = 2130969013;
        public static final int home_bottom_button_text = 2130969014;
        public static final int locker_height = 2130969147;
        public static final int message_add_item_icon = 2130969193;
        public static final int message_add_item_text = 2130969194;

        private attr() {}
    };

    public static final class array {
        public static final int easiio_incoming_reply_content_array = 2130903057;

        private array() {}
    };

    public static final class anim {
        public static final int easiio_login_loading_progress = 2130771998;
        public static final int easiio_phone_rotate_anim = 2130771999;
        public static final int easiio_progress_anim = 2130772000;
        public static final int easiio_query_loading = 2130772001;
        public static final int easiio_slide_in_bottom = 2130772002;

        private anim() {}
    };
}
