package com.sellelor.base;

/**
 * Resource ids of the base library, grouped as its code reads them (the strings also under the
 * name CallUtil). Each field is the id in the generated R of com.sellelor.base.
 */
public final class BaseResources {

    public static final class CallUtil {
        public static final int base_format_month_day = R.string.base_format_month_day;
        public static final int base_format_year_month_day = R.string.base_format_year_month_day;
        public static final int friday = R.string.friday;
        public static final int monday = R.string.monday;
        public static final int saturday = R.string.saturday;
        public static final int sunday = R.string.sunday;
        public static final int thursday = R.string.thursday;
        public static final int tmr = R.string.tmr;
        public static final int today = R.string.today;
        public static final int tomorrow = R.string.tomorrow;
        public static final int tuesday = R.string.tuesday;
        public static final int wednesday = R.string.wednesday;
        public static final int yestoday = R.string.yestoday;
    }

    public static final class Raw {
        public static final int certoncloud = R.raw.certoncloud;
    }

    public static final class Styleable {
        public static final int[] EmojiIcon = R.styleable.EmojiIcon;
        public static final int EmojiIcon_emojiIconAlignment = R.styleable.EmojiIcon_emojiIconAlignment;
        public static final int EmojiIcon_emojiIconSize = R.styleable.EmojiIcon_emojiIconSize;
        public static final int EmojiIcon_emojiIconTextLength = R.styleable.EmojiIcon_emojiIconTextLength;
        public static final int EmojiIcon_emojiIconTextStart = R.styleable.EmojiIcon_emojiIconTextStart;
        public static final int EmojiIcon_emojiIconUseSystemDefault = R.styleable.EmojiIcon_emojiIconUseSystemDefault;
    }

    public static final class colors {
        public static final int base_cal_normal_color = R.color.base_cal_normal_color;
        public static final int base_cal_selected_color = R.color.base_cal_selected_color;
        public static final int base_cal_today_color = R.color.base_cal_today_color;
        public static final int base_text_hint_grey_color = R.color.base_text_hint_grey_color;
    }

    public static final class drawable {
        public static final int base_cal_item_selector = R.drawable.base_cal_item_selector;
        public static final int base_cal_rectangle_blue_bg = R.drawable.base_cal_rectangle_blue_bg;
    }

    public static final class id {
        public static final int base_bottom_menu_cancel_tv = R.id.base_bottom_menu_cancel_tv;
        public static final int base_bottom_menu_item_tv = R.id.base_bottom_menu_item_tv;
        public static final int base_bottom_menu_lv = R.id.base_bottom_menu_lv;
        public static final int base_cal_title_lt = R.id.base_cal_title_lt;
        public static final int base_cal_year_month_tv = R.id.base_cal_year_month_tv;
        public static final int base_menu_item_btn = R.id.base_menu_item_btn;
        public static final int base_pmenu_item_icon_iv = R.id.base_pmenu_item_icon_iv;
        public static final int base_pmenu_item_num_tv = R.id.base_pmenu_item_num_tv;
        public static final int base_pmenu_item_title_tv = R.id.base_pmenu_item_title_tv;
        public static final int base_popup_menu_list_view = R.id.base_popup_menu_list_view;
        public static final int common_progress_msg = R.id.common_progress_msg;
        public static final int common_result_img = R.id.common_result_img;
        public static final int grid_item_tv = R.id.grid_item_tv;
        public static final int point = R.id.point;
    }

    public static final class layout {
        public static final int base_bottom_menu_item = R.layout.base_bottom_menu_item;
        public static final int base_bottom_menu_list = R.layout.base_bottom_menu_list;
        public static final int base_cal_gridview_item = R.layout.base_cal_gridview_item;
        public static final int base_cal_view_pager_item = R.layout.base_cal_view_pager_item;
        public static final int base_common_sample_dialog = R.layout.base_common_sample_dialog;
        public static final int base_menu_dialog_cancle_item = R.layout.base_menu_dialog_cancle_item;
        public static final int base_menu_dialog_item = R.layout.base_menu_dialog_item;
        public static final int base_popup_menu_item = R.layout.base_popup_menu_item;
        public static final int base_popup_menu_list = R.layout.base_popup_menu_list;
    }

    public static final class string {
        public static final int base_crash_note = R.string.base_crash_note;
        public static final int base_disk_no_space_msg = R.string.base_disk_no_space_msg;
        public static final int base_menu_dialog_cancel_title = R.string.base_menu_dialog_cancel_title;
    }

    public static final class style {
        public static final int BottomMenuPopStyle = R.style.BottomMenuPopStyle;
        public static final int RightFade = R.style.RightFade;
    }

    public static final class styleable {
        public static final int[] SendingProgressView = R.styleable.SendingProgressView;
        public static final int SendingProgressView_ring_color = R.styleable.SendingProgressView_ring_color;
        public static final int SendingProgressView_ring_radius = R.styleable.SendingProgressView_ring_radius;
        public static final int SendingProgressView_ring_stroke_width = R.styleable.SendingProgressView_ring_stroke_width;
    }

    private BaseResources() {
    }
}
