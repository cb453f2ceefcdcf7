package com.sellelor.library.im;

/**
 * Resource ids of the IM UI library, grouped by type as its code reads them. Each field is the id
 * in the generated R of com.sellelor.library.im.
 */
public final class ImResources {

    public static final class anim {
        public static final int common_hour_hand_anim = R.anim.common_hour_hand_anim;
        public static final int common_minute_hand_anim = R.anim.common_minute_hand_anim;
        public static final int prepare_record_bg = R.anim.prepare_record_bg;
    }

    public static final class color {
        public static final int base_bg_chat = R.color.base_bg_chat;
        public static final int base_bg_dark_blue = R.color.base_bg_dark_blue;
        public static final int base_bg_shelter = R.color.base_bg_shelter;
        public static final int base_tab_bg_grey = R.color.base_tab_bg_grey;
        public static final int base_tab_selbg_grey = R.color.base_tab_selbg_grey;
        public static final int base_text_color_grey = R.color.base_text_color_grey;
        public static final int base_text_hint_grey_color = R.color.base_text_hint_grey_color;
        public static final int chat_from_time_color = R.color.chat_from_time_color;
        public static final int chat_keyword_text_color = R.color.chat_keyword_text_color;
        public static final int common_text_color = R.color.common_text_color;
        public static final int mg_text_grey_color = R.color.mg_text_grey_color;
        public static final int mg_text_yellow_color = R.color.mg_text_yellow_color;
        public static final int red = R.color.red;
        public static final int white = R.color.white;
    }

    public static final class dimen {
        public static final int emojiPanelIconSize = R.dimen.emojiPanelIconSize;
    }

    public static final class drawable {
        public static final int albums_default_icon = R.drawable.albums_default_icon;
        public static final int chatting_thumb_not_exist_right = R.drawable.chatting_thumb_not_exist_right;
        public static final int emoji_icon_bg = R.drawable.emoji_icon_bg;
        public static final int emoji_icon_normal_bg = R.drawable.emoji_icon_normal_bg;
        public static final int emoji_icon_pressed_bg = R.drawable.emoji_icon_pressed_bg;
        public static final int icon_video_play_btn = R.drawable.icon_video_play_btn;
        public static final int icon_video_stop_btn = R.drawable.icon_video_stop_btn;
        public static final int im_app_panel_cloud = R.drawable.im_app_panel_cloud;
        public static final int im_app_panel_conf = R.drawable.im_app_panel_conf;
        public static final int im_app_panel_pic = R.drawable.im_app_panel_pic;
        public static final int im_app_panel_video = R.drawable.im_app_panel_video;
        public static final int im_contacter_card_default_portrait = R.drawable.im_contacter_card_default_portrait;
        public static final int im_emoji_blank = R.drawable.im_emoji_blank;
        public static final int page_indicator_bg = R.drawable.page_indicator_bg;
        public static final int round_red_bg_shape = R.drawable.round_red_bg_shape;
        public static final int round_white_bg_shape = R.drawable.round_white_bg_shape;
        public static final int round_yellow_bg_shape = R.drawable.round_yellow_bg_shape;
        public static final int scan_detail_movie_icon = R.drawable.scan_detail_movie_icon;
        public static final int share_iv_down = R.drawable.share_iv_down;
        public static final int share_iv_up = R.drawable.share_iv_up;
    }

    public static final class id {
        public static final int album_listView = R.id.album_listView;
        public static final int albums_folder_view = R.id.albums_folder_view;
        public static final int albums_media_box = R.id.albums_media_box;
        public static final int albums_media_duration_tv = R.id.albums_media_duration_tv;
        public static final int albums_media_list = R.id.albums_media_list;
        public static final int albums_media_thumb_iv = R.id.albums_media_thumb_iv;
        public static final int albums_selected_mask = R.id.albums_selected_mask;
        public static final int base_emoji_ly = R.id.base_emoji_ly;
        public static final int blank_listView = R.id.blank_listView;
        public static final int chat_action_bar = R.id.chat_action_bar;
        public static final int chat_at_message_tips = R.id.chat_at_message_tips;
        public static final int chat_bar_area = R.id.chat_bar_area;
        public static final int chat_bottom_panel = R.id.chat_bottom_panel;
        public static final int chat_date_line_tv = R.id.chat_date_line_tv;
        public static final int chat_keyboard_btn = R.id.chat_keyboard_btn;
        public static final int chat_keyboard_btn_left = R.id.chat_keyboard_btn_left;
        public static final int chat_keyboard_btn_left_left = R.id.chat_keyboard_btn_left_left;
        public static final int chat_media_btn = R.id.chat_media_btn;
        public static final int chat_media_panel = R.id.chat_media_panel;
        public static final int chat_msg_content_iv = R.id.chat_msg_content_iv;
        public static final int chat_msg_length_tv = R.id.chat_msg_length_tv;
        public static final int chat_msg_play_btn = R.id.chat_msg_play_btn;
        public static final int chat_msg_progress_area = R.id.chat_msg_progress_area;
        public static final int chat_msg_record_sv = R.id.chat_msg_record_sv;
        public static final int chat_msg_state_iv = R.id.chat_msg_state_iv;
        public static final int chat_panel_item_iv = R.id.chat_panel_item_iv;
        public static final int chat_panel_item_tv = R.id.chat_panel_item_tv;
        public static final int chat_record_msg_view = R.id.chat_record_msg_view;
        public static final int chat_record_panel = R.id.chat_record_panel;
        public static final int chat_record_play_iv = R.id.chat_record_play_iv;
        public static final int chat_record_progress_bar = R.id.chat_record_progress_bar;
        public static final int chat_record_wave_view = R.id.chat_record_wave_view;
        public static final int chat_resend_btn = R.id.chat_resend_btn;
        public static final int chat_room_list_view = R.id.chat_room_list_view;
        public static final int chat_smiley_btn = R.id.chat_smiley_btn;
        public static final int chat_smiley_panel = R.id.chat_smiley_panel;
        public static final int chat_text_area = R.id.chat_text_area;
        public static final int chat_text_tv = R.id.chat_text_tv;
        public static final int chat_tips_iv = R.id.chat_tips_iv;
        public static final int chat_tips_ly = R.id.chat_tips_ly;
        public static final int chat_tips_tv = R.id.chat_tips_tv;
        public static final int chat_voip_btn = R.id.chat_voip_btn;
        public static final int chat_yunku_btn = R.id.chat_yunku_btn;
        public static final int choose_item_avatar = R.id.choose_item_avatar;
        public static final int choose_item_name = R.id.choose_item_name;
        public static final int common_back_btn = R.id.common_back_btn;
        public static final int common_bottom_bar = R.id.common_bottom_bar;
        public static final int common_chat_count_tv = R.id.common_chat_count_tv;
        public static final int common_chat_title_tv = R.id.common_chat_title_tv;
        public static final int common_item_position_tag = R.id.common_item_position_tag;
        public static final int common_media_surface = R.id.common_media_surface;
        public static final int common_msg_date_bg = R.id.common_msg_date_bg;
        public static final int common_msg_time_tv = R.id.common_msg_time_tv;
        public static final int common_page_dots = R.id.common_page_dots;
        public static final int common_preview_btn = R.id.common_preview_btn;
        public static final int common_progress_msg = R.id.common_progress_msg;
        public static final int common_select_bar = R.id.common_select_bar;
        public static final int common_select_confirm_btn = R.id.common_select_confirm_btn;
        public static final int common_select_tv = R.id.common_select_tv;
        public static final int common_send_btn = R.id.common_send_btn;
        public static final int common_title_tv = R.id.common_title_tv;
        public static final int common_view_pager = R.id.common_view_pager;
        public static final int dyemoji_des = R.id.dyemoji_des;
        public static final int dyemoji_icon = R.id.dyemoji_icon;
        public static final int dynamic_emoji_ly = R.id.dynamic_emoji_ly;
        public static final int emoji_icon = R.id.emoji_icon;
        public static final int gridView = R.id.gridView;
        public static final int hour_hand_iv = R.id.hour_hand_iv;
        public static final int im_chat_file_icon_iv = R.id.im_chat_file_icon_iv;
        public static final int im_chat_file_name_tv = R.id.im_chat_file_name_tv;
        public static final int im_chat_file_size_tv = R.id.im_chat_file_size_tv;
        public static final int im_chat_from_name_tv = R.id.im_chat_from_name_tv;
        public static final int im_chat_msg_cancel_btn = R.id.im_chat_msg_cancel_btn;
        public static final int im_chat_msg_content_area = R.id.im_chat_msg_content_area;
        public static final int im_chat_msg_progress_bar = R.id.im_chat_msg_progress_bar;
        public static final int im_chat_unread_tv = R.id.im_chat_unread_tv;
        public static final int im_common_avatar_iv = R.id.im_common_avatar_iv;
        public static final int im_gif_item_content_iv = R.id.im_gif_item_content_iv;
        public static final int minute_hand_iv = R.id.minute_hand_iv;
        public static final int msg_view_type = R.id.msg_view_type;
        public static final int record_btn_bg_iv = R.id.record_btn_bg_iv;
        public static final int record_btn_iv = R.id.record_btn_iv;
        public static final int record_tips_tv = R.id.record_tips_tv;
        public static final int show_setting_btn = R.id.show_setting_btn;
        public static final int surplus_time_txt = R.id.surplus_time_txt;
        public static final int video_play_control_btn = R.id.video_play_control_btn;
        public static final int video_preview_mask = R.id.video_preview_mask;
        public static final int video_save_btn = R.id.video_save_btn;
    }

    public static final class layout {
        public static final int im_albums_media_item = R.layout.im_albums_media_item;
        public static final int im_albums_media_list = R.layout.im_albums_media_list;
        public static final int im_chat_cloudfile_receive_item = R.layout.im_chat_cloudfile_receive_item;
        public static final int im_chat_cloudfile_send_item = R.layout.im_chat_cloudfile_send_item;
        public static final int im_chat_dyemoji_item = R.layout.im_chat_dyemoji_item;
        public static final int im_chat_dyemoji_receive_item = R.layout.im_chat_dyemoji_receive_item;
        public static final int im_chat_dyemoji_send_item = R.layout.im_chat_dyemoji_send_item;
        public static final int im_chat_file_receive_item = R.layout.im_chat_file_receive_item;
        public static final int im_chat_file_send_item = R.layout.im_chat_file_send_item;
        public static final int im_chat_footer = R.layout.im_chat_footer;
        public static final int im_chat_history_room = R.layout.im_chat_history_room;
        public static final int im_chat_hybird_text_receive_item = R.layout.im_chat_hybird_text_receive_item;
        public static final int im_chat_hybird_text_send_item = R.layout.im_chat_hybird_text_send_item;
        public static final int im_chat_image_receive_item = R.layout.im_chat_image_receive_item;
        public static final int im_chat_image_send_item = R.layout.im_chat_image_send_item;
        public static final int im_chat_linkshare_receive_item = R.layout.im_chat_linkshare_receive_item;
        public static final int im_chat_linkshare_send_item = R.layout.im_chat_linkshare_send_item;
        public static final int im_chat_media_panel = R.layout.im_chat_media_panel;
        public static final int im_chat_media_panel_item = R.layout.im_chat_media_panel_item;
        public static final int im_chat_notice_item = R.layout.im_chat_notice_item;
        public static final int im_chat_record_msg_view = R.layout.im_chat_record_msg_view;
        public static final int im_chat_record_panel = R.layout.im_chat_record_panel;
        public static final int im_chat_right_tips = R.layout.im_chat_right_tips;
        public static final int im_chat_room_fragment = R.layout.im_chat_room_fragment;
        public static final int im_chat_smiley_item = R.layout.im_chat_smiley_item;
        public static final int im_chat_smiley_page = R.layout.im_chat_smiley_page;
        public static final int im_chat_smiley_panel = R.layout.im_chat_smiley_panel;
        public static final int im_chat_text_receive_item = R.layout.im_chat_text_receive_item;
        public static final int im_chat_text_send_item = R.layout.im_chat_text_send_item;
        public static final int im_chat_video_receive_item = R.layout.im_chat_video_receive_item;
        public static final int im_chat_video_send_item = R.layout.im_chat_video_send_item;
        public static final int im_chat_video_view = R.layout.im_chat_video_view;
        public static final int im_chat_voice_receive_item = R.layout.im_chat_voice_receive_item;
        public static final int im_chat_voice_send_item = R.layout.im_chat_voice_send_item;
        public static final int im_common_clock_progress_bar = R.layout.im_common_clock_progress_bar;
        public static final int im_common_date_line = R.layout.im_common_date_line;
        public static final int im_common_loading_progress = R.layout.im_common_loading_progress;
        public static final int im_common_select_bar_item = R.layout.im_common_select_bar_item;
        public static final int im_dynamic_emoji_grid_layout = R.layout.im_dynamic_emoji_grid_layout;
        public static final int im_gif_item_preview = R.layout.im_gif_item_preview;
    }

    public static final class mipmap {
        public static final int albums_default_icon = R.mipmap.albums_default_icon;
        public static final int app_panel_phone_call = R.mipmap.app_panel_phone_call;
        public static final int chat_recording = R.mipmap.chat_recording;
        public static final int chat_recording_yellow = R.mipmap.chat_recording_yellow;
        public static final int chat_smiley_del = R.mipmap.chat_smiley_del;
        public static final int record_play_from = R.mipmap.record_play_from;
        public static final int record_play_receive = R.mipmap.record_play_receive;
        public static final int record_stop_from = R.mipmap.record_stop_from;
        public static final int record_stop_receive = R.mipmap.record_stop_receive;
    }

    public static final class raw {
        public static final int play_completed = R.raw.play_completed;
    }

    public static final class string {
        public static final int chat_albums_empty_msg = R.string.chat_albums_empty_msg;
        public static final int chat_albums_invalid_picture = R.string.chat_albums_invalid_picture;
        public static final int chat_albums_preview_null_msg = R.string.chat_albums_preview_null_msg;
        public static final int chat_albums_selectedmedia_null_msg = R.string.chat_albums_selectedmedia_null_msg;
        public static final int chat_all_photo_title = R.string.chat_all_photo_title;
        public static final int chat_file_notexist_msg = R.string.chat_file_notexist_msg;
        public static final int chat_largemedia_send_prompt_msg = R.string.chat_largemedia_send_prompt_msg;
        public static final int chat_media_convert_failure_msg = R.string.chat_media_convert_failure_msg;
        public static final int chat_media_save_failure_msg = R.string.chat_media_save_failure_msg;
        public static final int chat_mediasave_notfound_msg = R.string.chat_mediasave_notfound_msg;
        public static final int chat_mediaselect_max_count_msg = R.string.chat_mediaselect_max_count_msg;
        public static final int chat_mediaselect_max_size_msg = R.string.chat_mediaselect_max_size_msg;
        public static final int chat_mediaview_video_title = R.string.chat_mediaview_video_title;
        public static final int chat_no_more_msg = R.string.chat_no_more_msg;
        public static final int chat_paste_image_dialog_title = R.string.chat_paste_image_dialog_title;
        public static final int chat_paste_video_dialog_title = R.string.chat_paste_video_dialog_title;
        public static final int chat_photo_select_msg = R.string.chat_photo_select_msg;
        public static final int chat_video_savetophone_msg = R.string.chat_video_savetophone_msg;
        public static final int chat_voice_downfail_msg = R.string.chat_voice_downfail_msg;
        public static final int chat_voice_playfail_msg = R.string.chat_voice_playfail_msg;
        public static final int chat_voice_recordfailed_msg = R.string.chat_voice_recordfailed_msg;
        public static final int chat_voice_tooshort_msg = R.string.chat_voice_tooshort_msg;
        public static final int chat_voicecancel_instruct_msg1 = R.string.chat_voicecancel_instruct_msg1;
        public static final int chat_voicecancel_instruct_msg2 = R.string.chat_voicecancel_instruct_msg2;
        public static final int common_camera_open_permission_error = R.string.common_camera_open_permission_error;
        public static final int common_camera_shoot_audio_permission_error = R.string.common_camera_shoot_audio_permission_error;
        public static final int common_camera_shoot_dialog_title = R.string.common_camera_shoot_dialog_title;
        public static final int common_disk_full_msg = R.string.common_disk_full_msg;
        public static final int common_network_error_msg = R.string.common_network_error_msg;
        public static final int common_nonetwork_msg = R.string.common_nonetwork_msg;
        public static final int common_prompt_dialog_title = R.string.common_prompt_dialog_title;
        public static final int common_record_permission_error = R.string.common_record_permission_error;
        public static final int common_record_permission_title = R.string.common_record_permission_title;
        public static final int common_sdcard_full_msg = R.string.common_sdcard_full_msg;
        public static final int common_sdcard_notfound_msg = R.string.common_sdcard_notfound_msg;
        public static final int common_send_btn_title = R.string.common_send_btn_title;
        public static final int common_waiting_msg = R.string.common_waiting_msg;
        public static final int im_chat_media_audiocall_label = R.string.im_chat_media_audiocall_label;
        public static final int im_chat_media_cloud_label = R.string.im_chat_media_cloud_label;
        public static final int im_chat_media_conf_label = R.string.im_chat_media_conf_label;
        public static final int im_chat_media_image_capture_label = R.string.im_chat_media_image_capture_label;
        public static final int im_chat_media_photo_label = R.string.im_chat_media_photo_label;
        public static final int im_chat_media_shoot_label = R.string.im_chat_media_shoot_label;
        public static final int im_chat_media_video_capture_label = R.string.im_chat_media_video_capture_label;
        public static final int msg_chat_somebody_AT = R.string.msg_chat_somebody_AT;
        public static final int setting_chat_record = R.string.setting_chat_record;
    }

    public static final class styleable {
        public static final int[] RoundProgressView = R.styleable.RoundProgressView;
        public static final int RoundProgressView_circleWidth = R.styleable.RoundProgressView_circleWidth;
        public static final int RoundProgressView_maxProgress = R.styleable.RoundProgressView_maxProgress;
        public static final int RoundProgressView_roundColor = R.styleable.RoundProgressView_roundColor;
        public static final int RoundProgressView_roundProgressColor = R.styleable.RoundProgressView_roundProgressColor;
        public static final int RoundProgressView_style = R.styleable.RoundProgressView_style;
    }

    private ImResources() {
    }
}
