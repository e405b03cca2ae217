package com.library.youshow;

public final class R {
    public static final class anim {
        public static final int dialog_loading = 0x7f040000;
    }

    public static final class color {
        public static final int Transparent = 0x7f050010;
        public static final int about_bg_color = 0x7f050002;
        public static final int allview_bg_color = 0x7f050001;
        public static final int button_textcolor_fcs = 0x7f050013;
        public static final int button_textcolor_nomal = 0x7f050012;
        public static final int button_textcolorgray_fcs = 0x7f050015;
        public static final int button_textcolorgray_nomal = 0x7f050014;
        public static final int detail_tab_color = 0x7f05000d;
        public static final int detail_tab_fcs_color = 0x7f05000e;
        public static final int dialog_textcolor = 0x7f050000;
        public static final int live_hall_color = 0x7f05000c;
        public static final int main_tabbar_bg = 0x7f05001a;
        public static final int main_tabtext_color_normal = 0x7f050018;
        public static final int settings_item_noraml = 0x7f05000a;
        public static final int settings_item_pressed = 0x7f05000b;
        public static final int tab_bg_color = 0x7f050003;
        public static final int tab_textcolor = 0x7f05000f;
        public static final int tabfocuscolor = 0x7f050009;
        public static final int textcolor = 0x7f050005;
        public static final int textcolor_blue_title = 0x7f050007;
        public static final int textcolor_button = 0x7f050008;
        public static final int textcolor_title = 0x7f050006;
        public static final int top_bg_color = 0x7f050004;
        public static final int topmenu_group = 0x7f050017;
        public static final int transparent_mask = 0x7f050016;
        public static final int web_link = 0x7f050011;
        public static final int whitle = 0x7f050019;
    }

    public static final class dimen {
        public static final int family_badge_height = 0x7f060000;
    }

    public static final class drawable {
        public static final int back_loading_down = 0x7f020025;
        public static final int bg_home_item_bottom = 0x7f02002b;
        public static final int btn_back = 0x7f020036;
        public static final int btn_back_fcs = 0x7f020037;
        public static final int btn_back_selector = 0x7f020039;
        public static final int btn_cancel_selector = 0x7f02003d;
        public static final int btn_room_photo_cover = 0x7f020047;
        public static final int btn_selector = 0x7f020049;
        public static final int imagewall_default = 0x7f02007b;
        public static final int img_dialog_bg = 0x7f02007d;
        public static final int img_dialog_bg2 = 0x7f02007e;
        public static final int img_dialog_bg2_line = 0x7f02007f;
        public static final int img_live = 0x7f020080;
        public static final int img_main_bg = 0x7f020081;
        public static final int img_main_photo_00 = 0x7f020082;
        public static final int img_main_photo_pressed = 0x7f020083;
        public static final int loading_circle = 0x7f020093;
        public static final int loading_down_bg = 0x7f020094;
        public static final int loading_icon = 0x7f020095;
        public static final int progress_bar_states = 0x7f0200cd;
        public static final int pulltorefresh_down_arrow = 0x7f0200cf;
        public static final int pulltorefresh_up_arrow = 0x7f0200d0;
        public static final int topbg = 0x7f02011f;
    }

    public static final class id {
        public static final int back_finish = 0x7f0901ba;
        public static final int btn_divider = 0x7f09003c;
        public static final int fl_inner = 0x7f090133;
        public static final int id_progress = 0x7f090134;
        public static final int iv_grade_num = 0x7f09005b;
        public static final int iv_live = 0x7f090054;
        public static final int iv_room_photo = 0x7f090051;
        public static final int iv_room_photo_press = 0x7f090059;
        public static final int iv_room_photo_shadow = 0x7f090050;
        public static final int iv_room_rank_left = 0x7f090057;
        public static final int iv_room_tag = 0x7f090052;
        public static final int left_btn = 0x7f09003b;
        public static final int loading_small = 0x7f090036;
        public static final int loading_small_img = 0x7f090038;
        public static final int loading_small_text = 0x7f090037;
        public static final int lv_roomlist = 0x7f0901bc;
        public static final int pull_to_refresh_image = 0x7f090132;
        public static final int pull_to_refresh_progress = 0x7f090131;
        public static final int pull_to_refresh_sub_text = 0x7f090135;
        public static final int pull_to_refresh_text = 0x7f090130;
        public static final int right_btn = 0x7f09003d;
        public static final int text_title = 0x7f09003e;
        public static final int rly_room_bottom_area = 0x7f09005a;
        public static final int split = 0x7f09003a;
        public static final int room_rank_left = 0x7f090056;
        public static final int room_rank_rly = 0x7f090053;

        public static final int rly_room_photo_area = 0x7f09004f;

        public static final int rly_room_ushow_account = 0x7f09005d;
        public static final int tv_ushow_account_text = 0x7f09005e;
        public static final int tv_ushow_account = 0x7f09005f;
        public static final int title = 0x7f0901b9;
        public static final int titletext = 0x7f0901bb;
        public static final int text_view = 0x7f090039;
        public static final int tv_anchor_name = 0x7f09005c;
        public static final int tv_room_rank = 0x7f090055;
        public static final int tv_room_rank_left = 0x7f090058;
        public static final int userushow = 0x7f0901b8;
        public static final int xlistview_footer_content = 0x7f0901d2;
        public static final int xlistview_footer_hint_textview = 0x7f0901d4;
        public static final int xlistview_footer_progressbar = 0x7f0901d3;
        public static final int xlistview_header_arrow = 0x7f0901d9;
        public static final int xlistview_header_content = 0x7f0901d5;
        public static final int xlistview_header_hint_textview = 0x7f0901d7;
        public static final int xlistview_header_progressbar = 0x7f0901da;
        public static final int xlistview_header_text = 0x7f0901d6;
        public static final int xlistview_header_time = 0x7f0901d8;
    }

    public static final class layout {
        public static final int dialog_loading = 0x7f03000c;
        public static final int dialog_prompt = 0x7f03000d;
        public static final int include_room_item = 0x7f030016;
        public static final int item_three_room = 0x7f030017;
        public static final int pull_to_refresh_header_horizontal = 0x7f030044;
        public static final int pull_to_refresh_header_vertical = 0x7f030045;
        public static final int umshow = 0x7f03006d;
        public static final int xlistview_footer = 0x7f030074;
        public static final int xlistview_header = 0x7f030075;
    }

    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int cancel = 0x7f07000e;
        public static final int downall_vertip = 0x7f070002;
        public static final int hall = 0x7f070001;
        public static final int imageworker_tag = 0x7f07000b;
        public static final int netloading_tip = 0x7f070003;
        public static final int ok = 0x7f07000d;
        public static final int pause = 0x7f07000f;
        public static final int resume = 0x7f070010;
        public static final int slientintall_tip = 0x7f070011;
        public static final int ushow_account_text = 0x7f07000c;
        public static final int xlistview_footer_hint_normal = 0x7f070008;
        public static final int xlistview_footer_hint_ready = 0x7f070009;
        public static final int xlistview_header_hint_loading = 0x7f070006;
        public static final int xlistview_header_hint_normal = 0x7f070004;
        public static final int xlistview_header_hint_ready = 0x7f070005;
        public static final int xlistview_header_last_time = 0x7f070007;
        public static final int xwebview_loading = 0x7f07000a;
    }

    public static final class style {
        public static final int trans_dialog = 0x7f080000;
    }
}
