package com.velvovik.library;

import com.velvovik.cloud.R;

/**
 * The resources the library code uses, read from the app's R (the library has no R of its own).
 */
public class ResourceIds {

    public static class ColorIds {
        public static final int alert_button_text_selector = R.color.alert_button_text_selector;
        public static final int audio_color = R.color.audio_color;
        public static final int color_0 = R.color.color_0;
        public static final int color_blue = R.color.color_blue;
        public static final int gk_water_mark_color = R.color.gk_water_mark_color;
        public static final int theme_main_color = R.color.theme_main_color;
    }

    public static class DimenIds {
        public static final int abc_action_bar_default_height_material = R.dimen.abc_action_bar_default_height_material;
        public static final int list_item_image_size = R.dimen.list_item_image_size;
        public static final int title_bar_height = R.dimen.title_bar_height;
    }

    public static class DrawableIds {
        public static final int ic_actionbar_back = R.drawable.ic_actionbar_back;
        public static final int ic_audio_pause = R.drawable.ic_audio_pause;
        public static final int ic_audio_play = R.drawable.ic_audio_play;
    }

    public static class LayoutIds {
        public static final int alert_dialog_edit_with_check = R.layout.alert_dialog_edit_with_check;
        public static final int base_actionbar_align_center_title_layout = R.layout.base_actionbar_align_center_title_layout;
        public static final int layout_item_pop = R.layout.layout_item_pop;
        public static final int title_popup = R.layout.title_popup;
        public static final int toolbar_acitvity_holder = R.layout.toolbar_acitvity_holder;
        public static final int web_view = R.layout.web_view;
        public static final int yk_activity_audio_record = R.layout.yk_activity_audio_record;
        public static final int yk_contact_popup = R.layout.yk_contact_popup;
        public static final int yk_contact_popup_item = R.layout.yk_contact_popup_item;
        public static final int yk_message_popup = R.layout.yk_message_popup;
    }

    public static class StringIds {
        public static final int app_name = R.string.app_name;
        public static final int audio_dialog_message_cancel = R.string.audio_dialog_message_cancel;
        public static final int audio_dialog_message_exit = R.string.audio_dialog_message_exit;
        public static final int audio_record = R.string.audio_record;
        public static final int cancel = R.string.cancel;
        public static final int file_provider_authorities = R.string.file_provider_authorities;
        public static final int name_file = R.string.name_file;
        public static final int name_invalid_file_name = R.string.name_invalid_file_name;
        public static final int ok = R.string.ok;
        public static final int same_file_name_exist = R.string.same_file_name_exist;
        public static final int tip = R.string.tip;
        public static final int tip_file_not_exist = R.string.tip_file_not_exist;
        public static final int tip_net_is_not_available = R.string.tip_net_is_not_available;
        public static final int unknown_exception = R.string.unknown_exception;
        public static final int yk_webview_ssl_continue_tip = R.string.yk_webview_ssl_continue_tip;
        public static final int yk_webview_ssl_error_tip = R.string.yk_webview_ssl_error_tip;
    }

    public static class StyleIds {
        public static final int AnimHead = R.style.AnimHead;
    }

    public static class ViewIds {
        public static final int action_bar_ll = R.id.action_bar_ll;
        public static final int action_bar_title_tv = R.id.action_bar_title_tv;
        public static final int audio_cancel_iv = R.id.audio_cancel_iv;
        public static final int audio_chronometer = R.id.audio_chronometer;
        public static final int audio_finish_iv = R.id.audio_finish_iv;
        public static final int audio_start_iv = R.id.audio_start_iv;
        public static final int audio_waveformview = R.id.audio_waveformview;
        public static final int collect_checkbox = R.id.collect_checkbox;
        public static final int collect_text = R.id.collect_text;
        public static final int contact_ent_list = R.id.contact_ent_list;
        public static final int dialog_check = R.id.dialog_check;
        public static final int dialog_edit = R.id.dialog_edit;
        public static final int ent_text = R.id.ent_text;
        public static final int message_popup_at_ll = R.id.message_popup_at_ll;
        public static final int message_popup_collect_ll = R.id.message_popup_collect_ll;
        public static final int pager = R.id.pager;
        public static final int progress_spinner = R.id.progress_spinner;
        public static final int search_edit_frame = R.id.search_edit_frame;
        public static final int title_list = R.id.title_list;
        public static final int toolbar = R.id.toolbar;
        public static final int toolbar_divide_line_dark = R.id.toolbar_divide_line_dark;
        public static final int toolbar_divide_line_normal = R.id.toolbar_divide_line_normal;
        public static final int view_holder = R.id.view_holder;
        public static final int webview = R.id.webview;
        public static final int webview_progressbar = R.id.webview_progressbar;
    }
}
