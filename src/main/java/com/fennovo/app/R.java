package com.fennovo.app;

public final class R {
    public static final class anim {
        public static final int anim_grils=0x7f040000;
        public static final int in_from_left=0x7f040001;
        public static final int in_from_right=0x7f040002;
        public static final int out_to_left=0x7f040003;
        public static final int out_to_right=0x7f040004;
        public static final int push_in=0x7f040005;
        public static final int push_out=0x7f040006;
        public static final int trans_in_l2r=0x7f040007;
        public static final int trans_in_r2l=0x7f040008;
        public static final int trans_out_l2r=0x7f040009;
        public static final int trans_out_r2l=0x7f04000a;
        public static final int umeng_socialize_fade_in=0x7f04000b;
        public static final int umeng_socialize_fade_out=0x7f04000c;
        public static final int umeng_socialize_shareboard_animation_in=0x7f04000d;
        public static final int umeng_socialize_shareboard_animation_out=0x7f04000e;
        public static final int umeng_socialize_slide_in_from_bottom=0x7f04000f;
        public static final int umeng_socialize_slide_out_from_bottom=0x7f040010;
    }
    public static final class array {
        public static final int first_exit=0x7f050003;
        public static final int personal_ability=0x7f050002;
        public static final int sliding_menu_items_title=0x7f050000;
        public static final int study_report=0x7f050001;
    }
    public static final class attr {
        public static final int badgeAchieve=0x7f010006;
        public static final int badgeGoal=0x7f010007;
        public static final int badgeImage=0x7f010008;
        public static final int behindOffset=0x7f01000c;
        public static final int behindScrollScale=0x7f01000e;
        public static final int behindWidth=0x7f01000d;
        public static final int caption=0x7f010018;
        public static final int captionIcon=0x7f010017;
        public static final int circleProgressColor=0x7f010000;
        public static final int circleProgressWidth=0x7f010001;
        public static final int curProgress=0x7f010003;
        public static final int fadeDegree=0x7f010014;
        public static final int fadeEnabled=0x7f010013;
        public static final int leadinText=0x7f010004;
        public static final int maxProgress=0x7f010002;
        public static final int mode=0x7f010009;
        public static final int scoreText=0x7f010005;
        public static final int selectorDrawable=0x7f010016;
        public static final int selectorEnabled=0x7f010015;
        public static final int shadowDrawable=0x7f010011;
        public static final int shadowWidth=0x7f010012;
        public static final int touchModeAbove=0x7f01000f;
        public static final int touchModeBehind=0x7f010010;
        public static final int viewAbove=0x7f01000a;
        public static final int viewBehind=0x7f01000b;
    }
    public static final class color {
        public static final int black=0x7f070000;
        public static final int blue_text_color=0x7f070010;
        public static final int border_color=0x7f070021;
        public static final int choose_background_color=0x7f07001b;
        public static final int choose_background_color_disabled=0x7f070020;
        public static final int date_sel_bg=0x7f07002c;
        public static final int dialog_learn_center_color=0x7f070013;
        public static final int dialog_setting_time_color=0x7f070012;
        public static final int dialog_target_add_popup_instruction_color=0x7f070014;
        public static final int dialog_target_add_popup_point_list_separator=0x7f070016;
        public static final int dialog_target_add_popup_pointlist_color=0x7f070015;
        public static final int dialog_text_color=0x7f070011;
        public static final int edit_hintcolor=0x7f070029;
        public static final int font_color=0x7f070026;
        public static final int forget_password=0x7f070027;
        public static final int gray=0x7f070003;
        public static final int kdzw_color=0x7f070025;
        public static final int key_point_name_font_color=0x7f070004;
        public static final int keypoint_info_font_color=0x7f070023;
        public static final int learn_center_font_color=0x7f070007;
        public static final int learn_center_progressbar_color=0x7f070009;
        public static final int line_color=0x7f070022;
        public static final int list_blue_text_color=0x7f070018;
        public static final int list_gray_text_color=0x7f070019;
        public static final int list_orange_text_color=0x7f07001a;
        public static final int nochoose_background_color=0x7f07001c;
        public static final int offline_report_score_background=0x7f07001d;
        public static final int orange=0x7f070002;
        public static final int progress_bar_color=0x7f07000f;
        public static final int public_background_color=0x7f070008;
        public static final int public_hint_color=0x7f07000b;
        public static final int public_hyper_text_color=0x7f07000e;
        public static final int public_input_state_bg=0x7f07000a;
        public static final int public_line_color=0x7f07000c;
        public static final int public_text_color=0x7f07000d;
        public static final int reg_uesrinfo_bg=0x7f07002d;
        public static final int routine_work_item_bg=0x7f07002a;
        public static final int sforget_password=0x7f070028;
        public static final int share_span_color=0x7f070005;
        public static final int share_type_color=0x7f070024;
        public static final int share_word_color=0x7f070006;
        public static final int sub_sel_bg=0x7f07002b;
        public static final int target_complete_fail=0x7f07001f;
        public static final int target_complete_success=0x7f07001e;
        public static final int transparent=0x7f070017;
        public static final int umeng_socialize_color_group=0x7f07002f;
        public static final int umeng_socialize_comments_bg=0x7f07002e;
        public static final int umeng_socialize_divider=0x7f070032;
        public static final int umeng_socialize_edit_bg=0x7f070039;
        public static final int umeng_socialize_grid_divider_line=0x7f07003a;
        public static final int umeng_socialize_list_item_bgcolor=0x7f070031;
        public static final int umeng_socialize_list_item_textcolor=0x7f070030;
        public static final int umeng_socialize_text_friends_list=0x7f070035;
        public static final int umeng_socialize_text_share_content=0x7f070036;
        public static final int umeng_socialize_text_time=0x7f070033;
        public static final int umeng_socialize_text_title=0x7f070034;
        public static final int umeng_socialize_text_ucenter=0x7f070038;
        public static final int umeng_socialize_ucenter_bg=0x7f070037;
        public static final int white=0x7f070001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080002;
        public static final int activity_vertical_margin=0x7f080003;
        public static final int alphabet_size=0x7f080026;
        public static final int calendar_title=0x7f080025;
        public static final int content_padding=0x7f080006;
        public static final int content_padding_top_or_bottom=0x7f080007;
        public static final int dialog_btn_font_size=0x7f080011;
        public static final int dialog_msg_font_size=0x7f080010;
        public static final int dialog_title_font_size=0x7f08000f;
        public static final int edit_text_desc_size=0x7f080008;
        public static final int edit_text_hint_size=0x7f080009;
        public static final int eight=0x7f08001b;
        public static final int eighteen=0x7f080021;
        public static final int fourteen=0x7f08001e;
        public static final int icon_text_padding=0x7f08000a;
        public static final int public_button_font_size=0x7f080018;
        public static final int public_button_padding_left_or_right=0x7f080012;
        public static final int public_button_padding_top_or_bottom=0x7f080013;
        public static final int public_button_small_font_size=0x7f080019;
        public static final int public_hint_font_size=0x7f080017;
        public static final int public_input_padding_left_or_right=0x7f08000c;
        public static final int public_item_hint_font_size=0x7f080016;
        public static final int public_item_padding=0x7f080014;
        public static final int public_item_title_font_size=0x7f080015;
        public static final int public_list_divider_height=0x7f080000;
        public static final int public_listview_dividerheight=0x7f08000d;
        public static final int public_top_left_right_margin=0x7f08000e;
        public static final int seventeen=0x7f080020;
        public static final int sixteen=0x7f08001f;
        public static final int slidingmenu_offset=0x7f08000b;
        public static final int teen=0x7f08001c;
        public static final int text_row_height=0x7f080001;
        public static final int time_picker_button_font_size=0x7f08001a;
        public static final int title_font_size=0x7f080004;
        public static final int title_small_font_size=0x7f080005;
        public static final int twelve=0x7f08001d;
        public static final int twenty=0x7f080022;
        public static final int twenty_four=0x7f080024;
        public static final int twenty_two=0x7f080023;
        public static final int umeng_socialize_pad_window_height=0x7f080027;
        public static final int umeng_socialize_pad_window_width=0x7f080028;
    }
    public static final class drawable {
        public static final int about_target_button_n=0x7f020000;
        public static final int anim_gifts_bg=0x7f020001;
        public static final int arrow_right=0x7f020002;
        public static final int arrow_right_n=0x7f020003;
        public static final int arrow_right_p=0x7f020004;
        public static final int arrowrote=0x7f020005;
        public static final int circle_bg=0x7f020006;
        public static final int current=0x7f020007;
        public static final int dialog_no=0x7f020008;
        public static final int dialog_only_no=0x7f020009;
        public static final int dialog_only_yes=0x7f02000a;
        public static final int dialog_yes=0x7f02000b;
        public static final int guide_page1=0x7f02000c;
        public static final int guide_page2=0x7f02000d;
        public static final int guide_page3=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int ic_launcher_bg=0x7f020010;
        public static final int l1001=0x7f020011;
        public static final int l1002=0x7f020012;
        public static final int l1003=0x7f020013;
        public static final int l1004=0x7f020014;
        public static final int l1005=0x7f020015;
        public static final int l1006=0x7f020016;
        public static final int l1007=0x7f020017;
        public static final int l1008=0x7f020018;
        public static final int l1009=0x7f020019;
        public static final int l1010=0x7f02001a;
        public static final int l1011=0x7f02001b;
        public static final int l1012=0x7f02001c;
        public static final int l1013=0x7f02001d;
        public static final int l1014=0x7f02001e;
        public static final int l1015=0x7f02001f;
        public static final int l1016=0x7f020020;
        public static final int l1017=0x7f020021;
        public static final int l1018=0x7f020022;
        public static final int l1019=0x7f020023;
        public static final int l1020=0x7f020024;
        public static final int l1021=0x7f020025;
        public static final int l1022=0x7f020026;
        public static final int l1023=0x7f020027;
        public static final int l1024=0x7f020028;
        public static final int l1025=0x7f020029;
        public static final int l1026=0x7f02002a;
        public static final int l1027=0x7f02002b;
        public static final int loading_logo=0x7f02002c;
        public static final int loading_page=0x7f02002d;
        public static final int loading_text=0x7f02002e;
        public static final int loading_url=0x7f02002f;
        public static final int login_index_area_bg=0x7f020030;
        public static final int login_index_area_bottom=0x7f020031;
        public static final int login_index_area_bottom_n=0x7f020032;
        public static final int login_index_area_bottom_p=0x7f020033;
        public static final int login_index_area_icon=0x7f020034;
        public static final int login_index_area_middle=0x7f020035;
        public static final int login_index_area_middle_n=0x7f020036;
        public static final int login_index_area_middle_p=0x7f020037;
        public static final int login_index_area_one=0x7f020038;
        public static final int login_index_area_one_n=0x7f020039;
        public static final int login_index_area_one_p=0x7f02003a;
        public static final int login_index_area_top=0x7f02003b;
        public static final int login_index_area_top_n=0x7f02003c;
        public static final int login_index_area_top_p=0x7f02003d;
        public static final int login_index_nickname_icon=0x7f02003e;
        public static final int login_index_number_icon=0x7f02003f;
        public static final int login_index_options=0x7f020040;
        public static final int login_index_options_bottom=0x7f020041;
        public static final int login_index_options_bottom_n=0x7f020042;
        public static final int login_index_options_bottom_p=0x7f020043;
        public static final int login_index_options_height_145_bottom=0x7f020044;
        public static final int login_index_options_height_145_top=0x7f020045;
        public static final int login_index_options_top=0x7f020046;
        public static final int login_index_options_top_n=0x7f020047;
        public static final int login_index_options_top_p=0x7f020048;
        public static final int login_index_subject_bottom_bg=0x7f020049;
        public static final int login_index_subject_icon=0x7f02004a;
        public static final int login_logo=0x7f02004b;
        public static final int loginlogo=0x7f02004c;
        public static final int logo360=0x7f02004d;
        public static final int logo_360=0x7f02004e;
        public static final int off_line_practice_time_bottom=0x7f02004f;
        public static final int off_line_practice_time_bottom_n=0x7f020050;
        public static final int off_line_practice_time_bottom_p=0x7f020051;
        public static final int off_line_practice_time_botton=0x7f020052;
        public static final int off_line_practice_time_top=0x7f020053;
        public static final int off_line_practice_time_top_n=0x7f020054;
        public static final int off_line_practice_time_top_p=0x7f020055;
        public static final int other=0x7f020056;
        public static final int public_button_height_118=0x7f020057;
        public static final int public_button_height_118_a=0x7f020058;
        public static final int public_button_height_118_n=0x7f020059;
        public static final int public_button_height_118_p=0x7f02005a;
        public static final int public_input_middle=0x7f02005b;
        public static final int public_options_height_145=0x7f02005c;
        public static final int public_options_height_145_n=0x7f02005d;
        public static final int public_options_height_145_p=0x7f02005e;
        public static final int register_input_box_bg=0x7f02005f;
        public static final int register_password_bg_n=0x7f020060;
        public static final int register_password_bg_p=0x7f020061;
        public static final int umeng_common_gradient_green=0x7f020062;
        public static final int umeng_common_gradient_orange=0x7f020063;
        public static final int umeng_common_gradient_red=0x7f020064;
        public static final int umeng_socialize_action_back=0x7f020065;
        public static final int umeng_socialize_action_back_normal=0x7f020066;
        public static final int umeng_socialize_action_back_selected=0x7f020067;
        public static final int umeng_socialize_at_button=0x7f020068;
        public static final int umeng_socialize_at_normal=0x7f020069;
        public static final int umeng_socialize_at_selected=0x7f02006a;
        public static final int umeng_socialize_bind_bg=0x7f02006b;
        public static final int umeng_socialize_button_blue=0x7f02006c;
        public static final int umeng_socialize_button_grey=0x7f02006d;
        public static final int umeng_socialize_button_grey_blue=0x7f02006e;
        public static final int umeng_socialize_button_login=0x7f02006f;
        public static final int umeng_socialize_button_login_normal=0x7f020070;
        public static final int umeng_socialize_button_login_pressed=0x7f020071;
        public static final int umeng_socialize_button_red=0x7f020072;
        public static final int umeng_socialize_button_red_blue=0x7f020073;
        public static final int umeng_socialize_button_white=0x7f020074;
        public static final int umeng_socialize_button_white_blue=0x7f020075;
        public static final int umeng_socialize_default_avatar=0x7f020076;
        public static final int umeng_socialize_douban_off=0x7f020077;
        public static final int umeng_socialize_douban_on=0x7f020078;
        public static final int umeng_socialize_facebook=0x7f020079;
        public static final int umeng_socialize_fetch_image=0x7f02007a;
        public static final int umeng_socialize_follow_check=0x7f02007b;
        public static final int umeng_socialize_follow_off=0x7f02007c;
        public static final int umeng_socialize_follow_on=0x7f02007d;
        public static final int umeng_socialize_google=0x7f02007e;
        public static final int umeng_socialize_light_bar_bg=0x7f02007f;
        public static final int umeng_socialize_light_bar_bg_pad=0x7f020080;
        public static final int umeng_socialize_location_ic=0x7f020081;
        public static final int umeng_socialize_location_off=0x7f020082;
        public static final int umeng_socialize_location_on=0x7f020083;
        public static final int umeng_socialize_nav_bar_bg=0x7f020084;
        public static final int umeng_socialize_nav_bar_bg_pad=0x7f020085;
        public static final int umeng_socialize_oauth_check=0x7f020086;
        public static final int umeng_socialize_oauth_check_off=0x7f020087;
        public static final int umeng_socialize_oauth_check_on=0x7f020088;
        public static final int umeng_socialize_qq_off=0x7f020089;
        public static final int umeng_socialize_qq_on=0x7f02008a;
        public static final int umeng_socialize_qzone_off=0x7f02008b;
        public static final int umeng_socialize_qzone_on=0x7f02008c;
        public static final int umeng_socialize_refersh=0x7f02008d;
        public static final int umeng_socialize_renren_off=0x7f02008e;
        public static final int umeng_socialize_renren_on=0x7f02008f;
        public static final int umeng_socialize_search_icon=0x7f020090;
        public static final int umeng_socialize_shape_solid_black=0x7f020091;
        public static final int umeng_socialize_shape_solid_grey=0x7f020092;
        public static final int umeng_socialize_share_music=0x7f020093;
        public static final int umeng_socialize_share_pic=0x7f020094;
        public static final int umeng_socialize_share_to_button=0x7f020095;
        public static final int umeng_socialize_share_transparent_corner=0x7f020096;
        public static final int umeng_socialize_share_video=0x7f020097;
        public static final int umeng_socialize_shareboard_item_background=0x7f020098;
        public static final int umeng_socialize_sidebar_normal=0x7f020099;
        public static final int umeng_socialize_sidebar_selected=0x7f02009a;
        public static final int umeng_socialize_sidebar_selector=0x7f02009b;
        public static final int umeng_socialize_sina_off=0x7f02009c;
        public static final int umeng_socialize_sina_on=0x7f02009d;
        public static final int umeng_socialize_title_back_bt=0x7f02009e;
        public static final int umeng_socialize_title_back_bt_normal=0x7f02009f;
        public static final int umeng_socialize_title_back_bt_selected=0x7f0200a0;
        public static final int umeng_socialize_title_right_bt=0x7f0200a1;
        public static final int umeng_socialize_title_right_bt_normal=0x7f0200a2;
        public static final int umeng_socialize_title_right_bt_selected=0x7f0200a3;
        public static final int umeng_socialize_title_tab_button_left=0x7f0200a4;
        public static final int umeng_socialize_title_tab_button_right=0x7f0200a5;
        public static final int umeng_socialize_title_tab_left_normal=0x7f0200a6;
        public static final int umeng_socialize_title_tab_left_pressed=0x7f0200a7;
        public static final int umeng_socialize_title_tab_right_normal=0x7f0200a8;
        public static final int umeng_socialize_title_tab_right_pressed=0x7f0200a9;
        public static final int umeng_socialize_twitter=0x7f0200aa;
        public static final int umeng_socialize_tx_off=0x7f0200ab;
        public static final int umeng_socialize_tx_on=0x7f0200ac;
        public static final int umeng_socialize_wechat=0x7f0200ad;
        public static final int umeng_socialize_wechat_gray=0x7f0200ae;
        public static final int umeng_socialize_window_shadow_pad=0x7f0200af;
        public static final int umeng_socialize_wxcircle=0x7f0200b0;
        public static final int umeng_socialize_wxcircle_gray=0x7f0200b1;
        public static final int umeng_socialize_x_button=0x7f0200b2;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f0200b3;
        public static final int umeng_update_btn_check_off_holo_light=0x7f0200b4;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f0200b5;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f0200b6;
        public static final int umeng_update_btn_check_on_holo_light=0x7f0200b7;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f0200b8;
        public static final int umeng_update_button_cancel_bg_focused=0x7f0200b9;
        public static final int umeng_update_button_cancel_bg_normal=0x7f0200ba;
        public static final int umeng_update_button_cancel_bg_selector=0x7f0200bb;
        public static final int umeng_update_button_cancel_bg_tap=0x7f0200bc;
        public static final int umeng_update_button_check_selector=0x7f0200bd;
        public static final int umeng_update_button_close_bg_selector=0x7f0200be;
        public static final int umeng_update_button_ok_bg_focused=0x7f0200bf;
        public static final int umeng_update_button_ok_bg_normal=0x7f0200c0;
        public static final int umeng_update_button_ok_bg_selector=0x7f0200c1;
        public static final int umeng_update_button_ok_bg_tap=0x7f0200c2;
        public static final int umeng_update_close_bg_normal=0x7f0200c3;
        public static final int umeng_update_close_bg_tap=0x7f0200c4;
        public static final int umeng_update_dialog_bg=0x7f0200c5;
        public static final int umeng_update_title_bg=0x7f0200c6;
        public static final int umeng_update_wifi_disable=0x7f0200c7;
        public static final int window_bg=0x7f0200c8;
        public static final int window_no_n=0x7f0200c9;
        public static final int window_no_p=0x7f0200ca;
        public static final int window_only_yes=0x7f0200cb;
        public static final int window_only_yes_n=0x7f0200cc;
        public static final int window_only_yes_p=0x7f0200cd;
        public static final int window_top_bg=0x7f0200ce;
        public static final int window_yes_n=0x7f0200cf;
        public static final int window_yes_p=0x7f0200d0;
        public static final int wm_arrow_right=0x7f0200d1;
        public static final int wm_button_height=0x7f0200d2;
        public static final int wm_button_sure=0x7f0200d3;
        public static final int wm_button_sure_sel=0x7f0200d4;
        public static final int wm_button_sures=0x7f0200d5;
        public static final int wm_down_please_bg=0x7f0200d6;
        public static final int wm_down_printtime=0x7f0200d7;
        public static final int wm_down_time_bg=0x7f0200d8;
        public static final int wm_dsfbg=0x7f0200d9;
        public static final int wm_edit_bg=0x7f0200da;
        public static final int wm_fanhui=0x7f0200db;
        public static final int wm_foot_bg=0x7f0200dc;
        public static final int wm_footbar_qiuzhu=0x7f0200dd;
        public static final int wm_footbar_zhuye=0x7f0200de;
        public static final int wm_footbar_ziliao=0x7f0200df;
        public static final int wm_footbar_zuoti=0x7f0200e0;
        public static final int wm_gologin_bg=0x7f0200e1;
        public static final int wm_input_text=0x7f0200e2;
        public static final int wm_kemu=0x7f0200e3;
        public static final int wm_left_botton=0x7f0200e4;
        public static final int wm_left_bottons=0x7f0200e5;
        public static final int wm_light=0x7f0200e6;
        public static final int wm_login_bottom_imagebutton_bg=0x7f0200e7;
        public static final int wm_login_color_change=0x7f0200e8;
        public static final int wm_login_qq=0x7f0200e9;
        public static final int wm_login_sina=0x7f0200ea;
        public static final int wm_login_wechat=0x7f0200eb;
        public static final int wm_loginbg=0x7f0200ec;
        public static final int wm_loginbtn=0x7f0200ed;
        public static final int wm_loginedit=0x7f0200ee;
        public static final int wm_loginlogo=0x7f0200ef;
        public static final int wm_loginshuxian=0x7f0200f0;
        public static final int wm_print_time_left=0x7f0200f1;
        public static final int wm_print_time_right=0x7f0200f2;
        public static final int wm_public_back=0x7f0200f3;
        public static final int wm_public_set=0x7f0200f4;
        public static final int wm_public_sub=0x7f0200f5;
        public static final int wm_public_top_bg=0x7f0200f6;
        public static final int wm_qiuzhu=0x7f0200f7;
        public static final int wm_register_bg=0x7f0200f8;
        public static final int wm_register_input=0x7f0200f9;
        public static final int wm_right_botton=0x7f0200fa;
        public static final int wm_right_bottons=0x7f0200fb;
        public static final int wm_sdsfbg=0x7f0200fc;
        public static final int wm_send_email=0x7f0200fd;
        public static final int wm_sfanhui=0x7f0200fe;
        public static final int wm_share=0x7f0200ff;
        public static final int wm_share_qq=0x7f020100;
        public static final int wm_share_sina_microblog=0x7f020101;
        public static final int wm_share_tencent_talk=0x7f020102;
        public static final int wm_share_wechat_ring=0x7f020103;
        public static final int wm_shezhi=0x7f020104;
        public static final int wm_skemu=0x7f020105;
        public static final int wm_sloginbtn=0x7f020106;
        public static final int wm_sqiuzhu=0x7f020107;
        public static final int wm_sshezhi=0x7f020108;
        public static final int wm_subject_bg=0x7f020109;
        public static final int wm_subjectbg=0x7f02010a;
        public static final int wm_subsanjiao=0x7f02010b;
        public static final int wm_szhuye=0x7f02010c;
        public static final int wm_sziliao=0x7f02010d;
        public static final int wm_szuoti=0x7f02010e;
        public static final int wm_yzmbg=0x7f02010f;
        public static final int wm_zhuye=0x7f020110;
        public static final int wm_ziliao=0x7f020111;
        public static final int wm_zuoti=0x7f020112;
        public static final int xyk_dialog=0x7f020113;
        public static final int ydc_btn_wzdl=0x7f020114;
        public static final int ydc_btn_xyb=0x7f020115;
        public static final int yingyongbao_icon=0x7f020116;
        public static final int yjf_like=0x7f020117;
        public static final int yjf_wenke=0x7f020118;
    }
    public static final class id {
        public static final int app=0x7f0600c1;
        public static final int bottom_qiuzhu_iv=0x7f0600cb;
        public static final int bottom_qiuzhu_ly=0x7f0600ca;
        public static final int bottom_zhuye_iv=0x7f0600c5;
        public static final int bottom_zhuye_ly=0x7f0600c4;
        public static final int bottom_ziliao_iv=0x7f0600c9;
        public static final int bottom_ziliao_ly=0x7f0600c8;
        public static final int bottom_zuoti_iv=0x7f0600c7;
        public static final int bottom_zuoti_ly=0x7f0600c6;
        public static final int bt_login=0x7f060024;
        public static final int bt_next_month=0x7f060052;
        public static final int bt_ok=0x7f06002f;
        public static final int bt_prev_month=0x7f060050;
        public static final int btn_back=0x7f060012;
        public static final int btn_back11111=0x7f060040;
        public static final int btn_close=0x7f06005f;
        public static final int btn_download_to_email=0x7f060018;
        public static final int btn_getyzm=0x7f060043;
        public static final int btn_no=0x7f06004e;
        public static final int btn_ok=0x7f06003b;
        public static final int btn_only_ok=0x7f060066;
        public static final int btn_only_yes=0x7f06004f;
        public static final int btn_reg=0x7f060045;
        public static final int btn_sub=0x7f0600cf;
        public static final int btn_time_hour_minus=0x7f060055;
        public static final int btn_time_hour_plus=0x7f06005d;
        public static final int btn_time_minute_minus=0x7f060056;
        public static final int btn_time_minute_plus=0x7f06005e;
        public static final int btn_yes=0x7f06004d;
        public static final int calendar_date=0x7f060006;
        public static final int calendar_date_bg=0x7f060005;
        public static final int clicked=0x7f060009;
        public static final int close=0x7f0600bf;
        public static final int content=0x7f0600d6;
        public static final int cv_calendar=0x7f060015;
        public static final int datetitle=0x7f060011;
        public static final int download_state=0x7f06000b;
        public static final int et_email=0x7f060022;
        public static final int et_last_score=0x7f06003a;
        public static final int et_nick=0x7f060033;
        public static final int et_password=0x7f060023;
        public static final int et_reg_email=0x7f060041;
        public static final int et_reg_pass=0x7f060044;
        public static final int et_reg_yzm=0x7f060042;
        public static final int footbar=0x7f060017;
        public static final int footbar_layout_ly=0x7f0600d3;
        public static final int fullscreen=0x7f060003;
        public static final int gv_date=0x7f060054;
        public static final int gv_week=0x7f060053;
        public static final int handle=0x7f0600d7;
        public static final int header=0x7f060090;
        public static final int ib_login_qq=0x7f060027;
        public static final int ib_login_sina=0x7f060028;
        public static final int ib_login_wechat=0x7f060029;
        public static final int icon=0x7f060067;
        public static final int imageView1=0x7f06002b;
        public static final int imagelight=0x7f0600be;
        public static final int imagesanjiao=0x7f0600d0;
        public static final int imagesub=0x7f060038;
        public static final int imageview_load=0x7f06001b;
        public static final int imagexyk=0x7f060061;
        public static final int iv_light=0x7f0600cd;
        public static final int iv_lightsub=0x7f0600d1;
        public static final int kdzltitle=0x7f060047;
        public static final int keypoint_id=0x7f060007;
        public static final int keypoint_name=0x7f06000c;
        public static final int left=0x7f060000;
        public static final int linearLayout1=0x7f060025;
        public static final int listView=0x7f060082;
        public static final int ll_content=0x7f0600bc;
        public static final int ll_find_pass=0x7f0600c2;
        public static final int ll_last_score=0x7f060039;
        public static final int ll_nick=0x7f060032;
        public static final int ll_point=0x7f06001a;
        public static final int ll_profile_item=0x7f060063;
        public static final int ll_profile_root=0x7f060030;
        public static final int ll_select_area=0x7f060034;
        public static final int ll_select_subject=0x7f060036;
        public static final int ll_yes_or_no=0x7f06004c;
        public static final int loading_grils=0x7f060049;
        public static final int loading_logo=0x7f06001c;
        public static final int loading_text=0x7f06001d;
        public static final int loading_url=0x7f06001e;
        public static final int login_input_area=0x7f060021;
        public static final int login_logo=0x7f06001f;
        public static final int login_panel=0x7f060020;
        public static final int lv_area_List=0x7f06003d;
        public static final int lv_choose_list=0x7f06003c;
        public static final int lv_subject=0x7f0600d8;
        public static final int lv_subject_List=0x7f06003e;
        public static final int margin=0x7f060002;
        public static final int myslidingDrawer=0x7f0600d5;
        public static final int name=0x7f06004a;
        public static final int notice_color=0x7f06000f;
        public static final int notice_icon=0x7f060010;
        public static final int pending_report=0x7f06000a;
        public static final int position=0x7f060008;
        public static final int progress_bar_parent=0x7f06009b;
        public static final int rel_title=0x7f0600cc;
        public static final int reltitle=0x7f060046;
        public static final int right=0x7f060001;
        public static final int scrollid=0x7f060013;
        public static final int search_text=0x7f060081;
        public static final int secondweb=0x7f0600d9;
        public static final int section=0x7f06007e;
        public static final int selected_view=0x7f060004;
        public static final int slideBar=0x7f060083;
        public static final int sv_porfile_content=0x7f060031;
        public static final int tag_convert_index=0x7f06000e;
        public static final int textView1=0x7f0600c0;
        public static final int third_part_login=0x7f060026;
        public static final int title=0x7f06007f;
        public static final int toumingrel=0x7f0600d4;
        public static final int ts_offline_time=0x7f06002e;
        public static final int tv_caption=0x7f060062;
        public static final int tv_desc=0x7f06003f;
        public static final int tv_dp_desc=0x7f060016;
        public static final int tv_message=0x7f060060;
        public static final int tv_msg=0x7f06004b;
        public static final int tv_offline_tomorrow=0x7f06002d;
        public static final int tv_password_forgotten=0x7f06002a;
        public static final int tv_profile_item=0x7f060064;
        public static final int tv_quick_sign_in=0x7f06002c;
        public static final int tv_select_area=0x7f060035;
        public static final int tv_select_subject=0x7f060037;
        public static final int tv_time_hour=0x7f060059;
        public static final int tv_time_hour_minus=0x7f060057;
        public static final int tv_time_hour_plus=0x7f06005b;
        public static final int tv_time_minute=0x7f06005a;
        public static final int tv_time_minute_minus=0x7f060058;
        public static final int tv_time_minute_plus=0x7f06005c;
        public static final int tv_title=0x7f060014;
        public static final int txt_subject=0x7f0600ce;
        public static final int txtsub=0x7f0600bd;
        public static final int type=0x7f06000d;
        public static final int umeng_common_icon_view=0x7f060076;
        public static final int umeng_common_notification=0x7f06007a;
        public static final int umeng_common_notification_controller=0x7f060077;
        public static final int umeng_common_progress_bar=0x7f06007d;
        public static final int umeng_common_progress_text=0x7f06007c;
        public static final int umeng_common_rich_notification_cancel=0x7f060079;
        public static final int umeng_common_rich_notification_continue=0x7f060078;
        public static final int umeng_common_title=0x7f06007b;
        public static final int umeng_socialize_alert_body=0x7f060086;
        public static final int umeng_socialize_alert_button=0x7f060088;
        public static final int umeng_socialize_alert_footer=0x7f060087;
        public static final int umeng_socialize_avatar_imv=0x7f06006d;
        public static final int umeng_socialize_bind_cancel=0x7f06008f;
        public static final int umeng_socialize_bind_douban=0x7f06008d;
        public static final int umeng_socialize_bind_no_tip=0x7f06008e;
        public static final int umeng_socialize_bind_qzone=0x7f060089;
        public static final int umeng_socialize_bind_renren=0x7f06008c;
        public static final int umeng_socialize_bind_sina=0x7f06008b;
        public static final int umeng_socialize_bind_tel=0x7f06008a;
        public static final int umeng_socialize_first_area=0x7f060093;
        public static final int umeng_socialize_first_area_title=0x7f060092;
        public static final int umeng_socialize_follow=0x7f060098;
        public static final int umeng_socialize_follow_check=0x7f060099;
        public static final int umeng_socialize_follow_layout=0x7f06009f;
        public static final int umeng_socialize_full_alert_dialog_divider=0x7f060096;
        public static final int umeng_socialize_full_alert_dialog_item_icon=0x7f06006f;
        public static final int umeng_socialize_full_alert_dialog_item_status=0x7f060071;
        public static final int umeng_socialize_full_alert_dialog_item_text=0x7f060070;
        public static final int umeng_socialize_line_serach=0x7f060080;
        public static final int umeng_socialize_list_fds=0x7f06006a;
        public static final int umeng_socialize_list_fds_root=0x7f06006c;
        public static final int umeng_socialize_list_progress=0x7f06006b;
        public static final int umeng_socialize_list_recently_fds_root=0x7f060069;
        public static final int umeng_socialize_location_ic=0x7f0600a1;
        public static final int umeng_socialize_location_progressbar=0x7f0600a2;
        public static final int umeng_socialize_platforms_lv=0x7f060074;
        public static final int umeng_socialize_platforms_lv_second=0x7f060075;
        public static final int umeng_socialize_post_fetch_image=0x7f0600a9;
        public static final int umeng_socialize_progress=0x7f060084;
        public static final int umeng_socialize_second_area=0x7f060095;
        public static final int umeng_socialize_second_area_title=0x7f060094;
        public static final int umeng_socialize_share_at=0x7f0600a3;
        public static final int umeng_socialize_share_bottom_area=0x7f06009e;
        public static final int umeng_socialize_share_edittext=0x7f0600a7;
        public static final int umeng_socialize_share_info=0x7f060073;
        public static final int umeng_socialize_share_location=0x7f0600a0;
        public static final int umeng_socialize_share_previewImg=0x7f0600a4;
        public static final int umeng_socialize_share_previewImg_progressbar=0x7f0600a6;
        public static final int umeng_socialize_share_previewImg_remove=0x7f0600a5;
        public static final int umeng_socialize_share_root=0x7f06009c;
        public static final int umeng_socialize_share_titlebar=0x7f06009d;
        public static final int umeng_socialize_share_word_num=0x7f0600a8;
        public static final int umeng_socialize_shareboard_image=0x7f0600aa;
        public static final int umeng_socialize_shareboard_pltform_name=0x7f0600ab;
        public static final int umeng_socialize_spinner_img=0x7f0600ac;
        public static final int umeng_socialize_spinner_txt=0x7f0600ad;
        public static final int umeng_socialize_switcher=0x7f060068;
        public static final int umeng_socialize_text_view=0x7f06006e;
        public static final int umeng_socialize_tipinfo=0x7f060085;
        public static final int umeng_socialize_title=0x7f060072;
        public static final int umeng_socialize_title_bar_leftBt=0x7f0600ae;
        public static final int umeng_socialize_title_bar_middleTv=0x7f0600af;
        public static final int umeng_socialize_title_bar_middle_tab=0x7f0600b0;
        public static final int umeng_socialize_title_bar_rightBt=0x7f0600b3;
        public static final int umeng_socialize_title_bar_rightBt_progress=0x7f0600b4;
        public static final int umeng_socialize_title_middle_left=0x7f0600b1;
        public static final int umeng_socialize_title_middle_right=0x7f0600b2;
        public static final int umeng_socialize_titlebar=0x7f060097;
        public static final int umeng_update_content=0x7f0600b7;
        public static final int umeng_update_id_cancel=0x7f0600ba;
        public static final int umeng_update_id_check=0x7f0600b8;
        public static final int umeng_update_id_close=0x7f0600b6;
        public static final int umeng_update_id_ignore=0x7f0600bb;
        public static final int umeng_update_id_ok=0x7f0600b9;
        public static final int umeng_update_wifi_indicator=0x7f0600b5;
        public static final int umeng_xp_ScrollView=0x7f060091;
        public static final int v_devider=0x7f060065;
        public static final int viewpager_guide=0x7f060019;
        public static final int webView=0x7f06009a;
        public static final int webviewqz=0x7f0600d2;
        public static final int webviewsz=0x7f0600da;
        public static final int webviewxyk=0x7f060048;
        public static final int webviewzl=0x7f0600dc;
        public static final int webviewzt=0x7f0600dd;
        public static final int webviewzy=0x7f0600db;
        public static final int wvwjmm=0x7f0600c3;
        public static final int year_and_month=0x7f060051;
    }
    public static final class layout {
        public static final int activity_download_print=0x7f030000;
        public static final int activity_guide=0x7f030001;
        public static final int activity_load=0x7f030002;
        public static final int activity_login=0x7f030003;
        public static final int activity_offline_time=0x7f030004;
        public static final int activity_profile=0x7f030005;
        public static final int activity_profile_choose=0x7f030006;
        public static final int activity_profile_choose_area=0x7f030007;
        public static final int activity_profile_choose_subject=0x7f030008;
        public static final int activity_register=0x7f030009;
        public static final int activity_reportxyk=0x7f03000a;
        public static final int anim_dialog=0x7f03000b;
        public static final int area_item=0x7f03000c;
        public static final int base_dialog=0x7f03000d;
        public static final int custom_calendar=0x7f03000e;
        public static final int custom_time_picker=0x7f03000f;
        public static final int dialog_download_print_email=0x7f030010;
        public static final int dialog_not=0x7f030011;
        public static final int dialog_xyk=0x7f030012;
        public static final int guide1=0x7f030013;
        public static final int guide2=0x7f030014;
        public static final int guide3=0x7f030015;
        public static final int listview_item_commercial=0x7f030016;
        public static final int listview_profile_choose=0x7f030017;
        public static final int network_dialog=0x7f030018;
        public static final int one_dialog=0x7f030019;
        public static final int shared_item=0x7f03001a;
        public static final int two_dialog=0x7f03001b;
        public static final int umeng_bak_at_list=0x7f03001c;
        public static final int umeng_bak_at_list_item=0x7f03001d;
        public static final int umeng_bak_platform_item_simple=0x7f03001e;
        public static final int umeng_bak_platform_selector_dialog=0x7f03001f;
        public static final int umeng_common_download_notification=0x7f030020;
        public static final int umeng_socialize_at_item=0x7f030021;
        public static final int umeng_socialize_at_overlay=0x7f030022;
        public static final int umeng_socialize_at_view=0x7f030023;
        public static final int umeng_socialize_base_alert_dialog=0x7f030024;
        public static final int umeng_socialize_base_alert_dialog_button=0x7f030025;
        public static final int umeng_socialize_bind_select_dialog=0x7f030026;
        public static final int umeng_socialize_composer_header=0x7f030027;
        public static final int umeng_socialize_failed_load_page=0x7f030028;
        public static final int umeng_socialize_full_alert_dialog=0x7f030029;
        public static final int umeng_socialize_full_alert_dialog_item=0x7f03002a;
        public static final int umeng_socialize_full_curtain=0x7f03002b;
        public static final int umeng_socialize_oauth_dialog=0x7f03002c;
        public static final int umeng_socialize_post_share=0x7f03002d;
        public static final int umeng_socialize_shareboard_item=0x7f03002e;
        public static final int umeng_socialize_simple_spinner_item=0x7f03002f;
        public static final int umeng_socialize_titile_bar=0x7f030030;
        public static final int umeng_update_dialog=0x7f030031;
        public static final int wm_adapter_subject=0x7f030032;
        public static final int wm_dialog_shared=0x7f030033;
        public static final int wm_find_pass=0x7f030034;
        public static final int wm_public_footmenu=0x7f030035;
        public static final int wm_public_main_title=0x7f030036;
        public static final int wm_qiuzhu=0x7f030037;
        public static final int wm_second=0x7f030038;
        public static final int wm_shezhi=0x7f030039;
        public static final int wm_shouye=0x7f03003a;
        public static final int wm_weibo=0x7f03003b;
        public static final int wm_ziliao=0x7f03003c;
        public static final int wm_zuoti=0x7f03003d;
    }
    public static final class string {
        public static final int FR=0x7f090047;
        public static final int FRI=0x7f09004e;
        public static final int MO=0x7f090043;
        public static final int MON=0x7f09004a;
        public static final int QQ=0x7f09008a;
        public static final int SA=0x7f090048;
        public static final int SAT=0x7f09004f;
        public static final int SU=0x7f090042;
        public static final int SUN=0x7f090049;
        public static final int TH=0x7f090046;
        public static final int THU=0x7f09004d;
        public static final int TU=0x7f090044;
        public static final int TUE=0x7f09004b;
        public static final int UMAppUpdate=0x7f0901a4;
        public static final int UMBreak_Network=0x7f09019c;
        public static final int UMDialog_InstallAPK=0x7f0901a8;
        public static final int UMGprsCondition=0x7f0901a2;
        public static final int UMIgnore=0x7f0901a6;
        public static final int UMNewVersion=0x7f09019e;
        public static final int UMNotNow=0x7f0901a5;
        public static final int UMTargetSize=0x7f0901a1;
        public static final int UMToast_IsUpdating=0x7f0901a7;
        public static final int UMUpdateCheck=0x7f0901a9;
        public static final int UMUpdateContent=0x7f09019f;
        public static final int UMUpdateNow=0x7f0901a3;
        public static final int UMUpdateSize=0x7f0901a0;
        public static final int UMUpdateTitle=0x7f09019d;
        public static final int WE=0x7f090045;
        public static final int WED=0x7f09004c;
        public static final int about=0x7f090098;
        public static final int about_weibo=0x7f0900a6;
        public static final int about_weixin=0x7f0900a7;
        public static final int about_yjf_cp=0x7f0900a8;
        public static final int action_settings=0x7f090001;
        public static final int add=0x7f090006;
        public static final int add_err_note=0x7f0900bc;
        public static final int add_error=0x7f090134;
        public static final int add_favorite=0x7f090132;
        public static final int add_new_target=0x7f09000c;
        public static final int add_target=0x7f09000d;
        public static final int all=0x7f090033;
        public static final int already_binded=0x7f090085;
        public static final int always_continue=0x7f09012f;
        public static final int answer=0x7f0900b3;
        public static final int app_name=0x7f090000;
        public static final int approximately_right=0x7f09010d;
        public static final int area_empty=0x7f0900f1;
        public static final int back_login=0x7f0900a4;
        public static final int badge=0x7f090007;
        public static final int badge_be_as_sure_as_a_gun=0x7f090111;
        public static final int badge_overcome_all_the_difficulties_in_the_way=0x7f09010f;
        public static final int bind=0x7f0900aa;
        public static final int bind_QQ=0x7f090096;
        public static final int bind_email=0x7f09005a;
        public static final int bind_sina=0x7f090095;
        public static final int bind_wechat=0x7f090097;
        public static final int binded=0x7f090086;
        public static final int binding_failed=0x7f09005c;
        public static final int binding_sns_failed=0x7f09005f;
        public static final int binding_sns_success=0x7f09005e;
        public static final int binding_success=0x7f09005d;
        public static final int break_=0x7f09011a;
        public static final int btn_null=0x7f090003;
        public static final int calendar_titile_month=0x7f090041;
        public static final int calendar_title_year=0x7f090040;
        public static final int can_con=0x7f090108;
        public static final int cancel=0x7f090004;
        public static final int cannot_exit_during_exercise=0x7f090135;
        public static final int caption_leadin=0x7f0900fd;
        public static final int center_target_score=0x7f09001d;
        public static final int centre=0x7f0900b4;
        public static final int check_answer_parser=0x7f090010;
        public static final int check_detail=0x7f090073;
        public static final int check_parser=0x7f09000f;
        public static final int check_update=0x7f090099;
        public static final int choose_item=0x7f090104;
        public static final int college_exam_select_province=0x7f0900e6;
        public static final int college_exam_select_subject=0x7f0900e7;
        public static final int com_facebook_loading=0x7f09019b;
        public static final int coming_soon=0x7f0900f7;
        public static final int commercial=0x7f0900ec;
        public static final int commercial_url=0x7f0900ed;
        public static final int complete_percent=0x7f090018;
        public static final int complete_success=0x7f09001b;
        public static final int completeness=0x7f090120;
        public static final int completeness_state=0x7f0900eb;
        public static final int confirm_new_pass=0x7f09009d;
        public static final int confirm_pass=0x7f0900c7;
        public static final int confirm_update=0x7f09009e;
        public static final int congratulations_your_answer_is_correct=0x7f090137;
        public static final int consolidate=0x7f090009;
        public static final int continously_break=0x7f09010e;
        public static final int continously_break_stage=0x7f090110;
        public static final int continously_right=0x7f09010c;
        public static final int continue_=0x7f090008;
        public static final int cur_pass=0x7f09009b;
        public static final int current_ver=0x7f0900a9;
        public static final int daily_mission=0x7f090131;
        public static final int details_kdzw=0x7f09006b;
        public static final int devider=0x7f09000a;
        public static final int did_you_do_it_right=0x7f0900ba;
        public static final int did_you_do_the_xth_right=0x7f0900bb;
        public static final int difficulty=0x7f0900b9;
        public static final int down_email=0x7f09005b;
        public static final int download_mail_sent=0x7f09003d;
        public static final int download_print=0x7f090037;
        public static final int download_to_email=0x7f090039;
        public static final int downloaded=0x7f09011d;
        public static final int downloading=0x7f09011c;
        public static final int email=0x7f0900c3;
        public static final int email_or_phone=0x7f0900ce;
        public static final int enter_new_password=0x7f090141;
        public static final int enter_verification_code=0x7f090083;
        public static final int enter_your_email_here=0x7f090060;
        public static final int err=0x7f090034;
        public static final int error_exercise=0x7f090063;
        public static final int exercise=0x7f090016;
        public static final int exercise_continue=0x7f09012b;
        public static final int exercise_continue_content=0x7f09012c;
        public static final int exercise_exit=0x7f0900bd;
        public static final int exercise_note=0x7f090036;
        public static final int exercise_note_all=0x7f090064;
        public static final int exercise_note_favorite=0x7f090066;
        public static final int exercise_note_wrong=0x7f090065;
        public static final int exercise_question=0x7f0900b2;
        public static final int exercise_report=0x7f0900fc;
        public static final int exercise_time=0x7f090019;
        public static final int exercised=0x7f09011f;
        public static final int exercisegoon=0x7f090017;
        public static final int exercising=0x7f09011e;
        public static final int exit_login=0x7f09009a;
        public static final int fav=0x7f090035;
        public static final int feedback=0x7f0900ac;
        public static final int feedback_desc=0x7f0900af;
        public static final int feedback_hint=0x7f0900ad;
        public static final int feedbackphone_hint=0x7f0900ae;
        public static final int fill_blank_item=0x7f090105;
        public static final int find=0x7f0900c2;
        public static final int find_pass=0x7f0900c0;
        public static final int find_pass_end=0x7f0900a5;
        public static final int first_launch_share_msg=0x7f090021;
        public static final int first_launch_share_title=0x7f090020;
        public static final int friend_circle=0x7f09013c;
        public static final int from=0x7f090031;
        public static final int hello_world=0x7f090005;
        public static final int hint=0x7f0900b5;
        public static final int hour=0x7f090115;
        public static final int i_know=0x7f090150;
        public static final int inconsistent=0x7f0900c9;
        public static final int input_phone=0x7f09007f;
        public static final int input_sms_code=0x7f09008e;
        public static final int instruction=0x7f0900f8;
        public static final int kdzl=0x7f090023;
        public static final int kdzw_desc_gt=0x7f090070;
        public static final int kdzw_desc_lt=0x7f09006f;
        public static final int key_point_info=0x7f090015;
        public static final int keypoint_below=0x7f090101;
        public static final int keypoint_beyond=0x7f090100;
        public static final int keypoint_capacity_detail=0x7f090076;
        public static final int keypoint_capacity_need_improve=0x7f090077;
        public static final int keypoint_grasp=0x7f090103;
        public static final int last_exam_score=0x7f0900e8;
        public static final int last_score_empty=0x7f0900f3;
        public static final int last_score_rediculous=0x7f0900f4;
        public static final int learn_center=0x7f09000b;
        public static final int loading=0x7f09013e;
        public static final int login=0x7f0900cc;
        public static final int mail_empty=0x7f0900de;
        public static final int mail_error=0x7f0900d3;
        public static final int mail_format_error=0x7f0900df;
        public static final int mail_null=0x7f0900d2;
        public static final int mail_only_error=0x7f0900d4;
        public static final int max_limit_reached=0x7f090014;
        public static final int minute=0x7f090116;
        public static final int mission_colon=0x7f090030;
        public static final int muqiandefen=0x7f090068;
        public static final int network_error=0x7f090121;
        public static final int new_pass=0x7f09009c;
        public static final int new_password_too_short=0x7f090142;
        public static final int new_target=0x7f09014d;
        public static final int new_target_congrat=0x7f09014e;
        public static final int new_target_congrat_deprecated=0x7f09014f;
        public static final int next=0x7f0900d9;
        public static final int next_page=0x7f0900db;
        public static final int next_step=0x7f09013a;
        public static final int next_testdata=0x7f0900dd;
        public static final int next_topic=0x7f09003f;
        public static final int nick_hint=0x7f0900e5;
        public static final int nickname_empty=0x7f0900ee;
        public static final int nickname_long=0x7f0900f0;
        public static final int nickname_short=0x7f0900ef;
        public static final int no_more=0x7f0900bf;
        public static final int no_question_download_available=0x7f090062;
        public static final int no_update=0x7f090148;
        public static final int no_wifi=0x7f090149;
        public static final int not_now=0x7f090147;
        public static final int not_phone=0x7f090080;
        public static final int notice=0x7f0900ab;
        public static final int notify_time_to_exercise=0x7f090128;
        public static final int number=0x7f090089;
        public static final int off_line_exercise=0x7f09000e;
        public static final int off_line_exercise_setting=0x7f090011;
        public static final int off_line_setting=0x7f090012;
        public static final int offline_download_caption=0x7f090123;
        public static final int offline_download_complete=0x7f090124;
        public static final int offline_download_complete_caption=0x7f090127;
        public static final int offline_download_error=0x7f090125;
        public static final int offline_download_error_caption=0x7f090126;
        public static final int offline_full=0x7f090114;
        public static final int offline_network_error=0x7f090130;
        public static final int offline_report_created=0x7f090109;
        public static final int offline_time_setting=0x7f090117;
        public static final int ok=0x7f090002;
        public static final int only_do_choice=0x7f090093;
        public static final int page_title=0x7f09003c;
        public static final int parser=0x7f0900b6;
        public static final int pass=0x7f0900c5;
        public static final int password=0x7f0900cf;
        public static final int password_confirm_null=0x7f090143;
        public static final int password_confirm_too_short=0x7f090144;
        public static final int password_error=0x7f0900d6;
        public static final int password_forgotten=0x7f0900d0;
        public static final int password_null=0x7f09013f;
        public static final int password_too_short=0x7f090140;
        public static final int personal_ability=0x7f090067;
        public static final int personal_data=0x7f090090;
        public static final int personal_email=0x7f0900e2;
        public static final int personal_nick=0x7f0900e1;
        public static final int personal_phone=0x7f0900e3;
        public static final int personal_province=0x7f0900e4;
        public static final int phone=0x7f0900c4;
        public static final int phone_bind=0x7f09007b;
        public static final int phone_bind_desc=0x7f09007c;
        public static final int phone_digit_not_enough=0x7f090081;
        public static final int phone_error=0x7f0900d5;
        public static final int phone_login_not_supported=0x7f0900d8;
        public static final int phoneyzm=0x7f0900ca;
        public static final int please_choose_offline_test_venue=0x7f090013;
        public static final int please_enter_email=0x7f090061;
        public static final int point_in_the_past_years_of_college_entrance_exam=0x7f0900fb;
        public static final int point_list=0x7f0900f9;
        public static final int point_must_look=0x7f0900fa;
        public static final int points=0x7f0900f6;
        public static final int press_again_exit=0x7f09001f;
        public static final int prev_page=0x7f0900da;
        public static final int prev_testdata=0x7f0900dc;
        public static final int prev_topic=0x7f09003e;
        public static final int print_desc=0x7f090059;
        public static final int print_hint=0x7f09003a;
        public static final int print_hint_end=0x7f090053;
        public static final int print_hint_favorite=0x7f090056;
        public static final int print_hint_head=0x7f090051;
        public static final int print_hint_no_error=0x7f090050;
        public static final int print_hint_notes=0x7f090057;
        public static final int print_hint_pages=0x7f090058;
        public static final int print_hint_range=0x7f090052;
        public static final int print_hint_total=0x7f090054;
        public static final int print_hint_wrong=0x7f090055;
        public static final int profile=0x7f0900e0;
        public static final int pull_to_refresh_pull_label=0x7f090160;
        public static final int pull_to_refresh_refreshing_label=0x7f090162;
        public static final int pull_to_refresh_release_label=0x7f090161;
        public static final int pull_to_refresh_tap_label=0x7f090163;
        public static final int q_a_item=0x7f090106;
        public static final int querying=0x7f0900be;
        public static final int question_detail=0x7f09003b;
        public static final int question_type_set=0x7f090092;
        public static final int quick_sign_in=0x7f0900d1;
        public static final int qzone=0x7f09013d;
        public static final int receive_sms_code=0x7f09007d;
        public static final int receive_sms_code_desc=0x7f09007e;
        public static final int reference=0x7f0900b7;
        public static final int reg_email=0x7f0900c1;
        public static final int register=0x7f0900c8;
        public static final int remove_favorite=0x7f090133;
        public static final int report=0x7f09012a;
        public static final int report_next_start=0x7f090139;
        public static final int resend=0x7f09008d;
        public static final int restart=0x7f09012d;
        public static final int return_=0x7f09012e;
        public static final int routine_work=0x7f090024;
        public static final int s=0x7f090032;
        public static final int s_mission=0x7f09002f;
        public static final int score=0x7f0900b8;
        public static final int see_offline_report=0x7f09010a;
        public static final int select_error=0x7f090122;
        public static final int select_print_time_range=0x7f090038;
        public static final int select_province=0x7f0900e9;
        public static final int select_subject=0x7f0900ea;
        public static final int send=0x7f0900b0;
        public static final int send_after_seconds=0x7f09008c;
        public static final int send_sms_period=0x7f090082;
        public static final int sent=0x7f0900b1;
        public static final int server_error=0x7f0900cb;
        public static final int server_failed=0x7f0900d7;
        public static final int setting=0x7f09008f;
        public static final int share=0x7f090094;
        public static final int shared_to=0x7f09013b;
        public static final int sorry_your_answer_is_incorrect_the_correct_answer_is=0x7f090138;
        public static final int standard_exercise_time=0x7f090079;
        public static final int start=0x7f09011b;
        public static final int subject_empty=0x7f0900f2;
        public static final int submitting=0x7f090084;
        public static final int target=0x7f0900f5;
        public static final int target_complete_fail=0x7f090102;
        public static final int target_complete_failed=0x7f0900ff;
        public static final int target_complete_success=0x7f0900fe;
        public static final int target_request=0x7f09001e;
        public static final int target_score=0x7f09001c;
        public static final int teacher=0x7f09002e;
        public static final int the_exercise_would=0x7f090118;
        public static final int third_party_login=0x7f0900cd;
        public static final int time_to_exercise=0x7f090129;
        public static final int timeout=0x7f09014a;
        public static final int tomorrow=0x7f090119;
        public static final int try_again=0x7f090107;
        public static final int try_again_message=0x7f09010b;
        public static final int umeng_common_action_cancel=0x7f090155;
        public static final int umeng_common_action_continue=0x7f090154;
        public static final int umeng_common_action_info_exist=0x7f090151;
        public static final int umeng_common_action_pause=0x7f090153;
        public static final int umeng_common_download_failed=0x7f09015b;
        public static final int umeng_common_download_finish=0x7f09015c;
        public static final int umeng_common_download_notification_prefix=0x7f090156;
        public static final int umeng_common_icon=0x7f09015f;
        public static final int umeng_common_info_interrupt=0x7f090152;
        public static final int umeng_common_network_break_alert=0x7f09015a;
        public static final int umeng_common_patch_finish=0x7f09015d;
        public static final int umeng_common_pause_notification_prefix=0x7f090157;
        public static final int umeng_common_silent_download_finish=0x7f09015e;
        public static final int umeng_common_start_download_notification=0x7f090158;
        public static final int umeng_common_start_patch_notification=0x7f090159;
        public static final int umeng_example_home_btn_plus=0x7f090194;
        public static final int umeng_socialize_back=0x7f090167;
        public static final int umeng_socialize_cancel_btn_str=0x7f090197;
        public static final int umeng_socialize_comment=0x7f090165;
        public static final int umeng_socialize_comment_detail=0x7f090166;
        public static final int umeng_socialize_content_hint=0x7f090196;
        public static final int umeng_socialize_friends=0x7f090169;
        public static final int umeng_socialize_img_des=0x7f090199;
        public static final int umeng_socialize_login=0x7f090174;
        public static final int umeng_socialize_login_qq=0x7f090173;
        public static final int umeng_socialize_msg_hor=0x7f09016f;
        public static final int umeng_socialize_msg_min=0x7f09016e;
        public static final int umeng_socialize_msg_sec=0x7f09016d;
        public static final int umeng_socialize_near_At=0x7f090168;
        public static final int umeng_socialize_network_break_alert=0x7f090164;
        public static final int umeng_socialize_send=0x7f09016a;
        public static final int umeng_socialize_send_btn_str=0x7f090198;
        public static final int umeng_socialize_share=0x7f09019a;
        public static final int umeng_socialize_share_content=0x7f090172;
        public static final int umeng_socialize_text_add_custom_platform=0x7f090193;
        public static final int umeng_socialize_text_authorize=0x7f090176;
        public static final int umeng_socialize_text_choose_account=0x7f090175;
        public static final int umeng_socialize_text_comment_hint=0x7f09017a;
        public static final int umeng_socialize_text_douban_key=0x7f090190;
        public static final int umeng_socialize_text_friend_list=0x7f09017b;
        public static final int umeng_socialize_text_loading_message=0x7f09018a;
        public static final int umeng_socialize_text_login_fail=0x7f090179;
        public static final int umeng_socialize_text_qq_key=0x7f09018d;
        public static final int umeng_socialize_text_qq_zone_key=0x7f09018e;
        public static final int umeng_socialize_text_renren_key=0x7f09018f;
        public static final int umeng_socialize_text_sina_key=0x7f09018c;
        public static final int umeng_socialize_text_tencent_key=0x7f09018b;
        public static final int umeng_socialize_text_tencent_no_connection=0x7f09017d;
        public static final int umeng_socialize_text_tencent_no_install=0x7f090180;
        public static final int umeng_socialize_text_tencent_oauth_login_fail=0x7f09017e;
        public static final int umeng_socialize_text_tencent_version_no_match=0x7f09017f;
        public static final int umeng_socialize_text_ucenter=0x7f090178;
        public static final int umeng_socialize_text_unauthorize=0x7f090177;
        public static final int umeng_socialize_text_visitor=0x7f09017c;
        public static final int umeng_socialize_text_waitting=0x7f090181;
        public static final int umeng_socialize_text_waitting_message=0x7f090189;
        public static final int umeng_socialize_text_waitting_qq=0x7f090186;
        public static final int umeng_socialize_text_waitting_qzone=0x7f090187;
        public static final int umeng_socialize_text_waitting_redirect=0x7f090188;
        public static final int umeng_socialize_text_waitting_share=0x7f090195;
        public static final int umeng_socialize_text_waitting_weixin=0x7f090182;
        public static final int umeng_socialize_text_waitting_weixin_circle=0x7f090183;
        public static final int umeng_socialize_text_waitting_yixin=0x7f090184;
        public static final int umeng_socialize_text_waitting_yixin_circle=0x7f090185;
        public static final int umeng_socialize_text_weixin_circle_key=0x7f090192;
        public static final int umeng_socialize_text_weixin_key=0x7f090191;
        public static final int umeng_socialize_tip_blacklist=0x7f09016b;
        public static final int umeng_socialize_tip_loginfailed=0x7f09016c;
        public static final int umeng_socialize_ucenter_login_title_guide=0x7f090170;
        public static final int umeng_socialize_ucenter_login_title_platform=0x7f090171;
        public static final int unlocked=0x7f09001a;
        public static final int update=0x7f090145;
        public static final int update_content=0x7f090146;
        public static final int update_content_obseleted=0x7f09014c;
        public static final int update_obseleted=0x7f09014b;
        public static final int update_pass=0x7f090091;
        public static final int view_report=0x7f090136;
        public static final int wait_seconds=0x7f09008b;
        public static final int wechat=0x7f090087;
        public static final int weibo=0x7f090088;
        public static final int work_info_content1=0x7f090026;
        public static final int work_info_content2=0x7f090027;
        public static final int work_info_content2_range=0x7f090028;
        public static final int work_info_content3=0x7f090029;
        public static final int work_info_content4=0x7f09002a;
        public static final int work_info_content5=0x7f09002b;
        public static final int work_info_from_teacher=0x7f09002d;
        public static final int work_info_keypoint_title=0x7f09002c;
        public static final int work_info_title=0x7f090025;
        public static final int yjf_sm=0x7f09009f;
        public static final int yjf_sm1=0x7f0900a0;
        public static final int yjf_sm2=0x7f0900a1;
        public static final int yjf_sm3=0x7f0900a2;
        public static final int yjf_sm4=0x7f0900a3;
        public static final int you_got_badge=0x7f090112;
        public static final int you_got_badge_with_level=0x7f090113;
        public static final int your_exercise_time=0x7f09007a;
        public static final int yzm=0x7f0900c6;
        public static final int zhangwokaodian=0x7f09006a;
        public static final int zjlx=0x7f090022;
        public static final int ztsj_db=0x7f09006e;
        public static final int ztys_asc=0x7f090071;
        public static final int ztys_btn=0x7f090072;
        public static final int ztys_comment=0x7f090078;
        public static final int ztys_desc_gt=0x7f09006c;
        public static final int ztys_desc_gt_info=0x7f090074;
        public static final int ztys_desc_lt=0x7f09006d;
        public static final int ztys_desc_lt_info=0x7f090075;
        public static final int zuotiyongshi=0x7f090069;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int Dialog=0x7f0a0004;
        public static final int OfflineSettingDialog=0x7f0a0006;
        public static final int Theme=0x7f0a0002;
        public static final int Theme_UMDefault=0x7f0a0011;
        public static final int Theme_UMDialog=0x7f0a0010;
        public static final int main_bar_text_style=0x7f0a0007;
        public static final int noAnimation=0x7f0a0003;
        public static final int umeng_socialize_action_bar_item_im=0x7f0a0009;
        public static final int umeng_socialize_action_bar_item_tv=0x7f0a000a;
        public static final int umeng_socialize_action_bar_itemlayout=0x7f0a0008;
        public static final int umeng_socialize_dialog_anim_fade=0x7f0a000e;
        public static final int umeng_socialize_dialog_animations=0x7f0a000d;
        public static final int umeng_socialize_popup_dialog=0x7f0a000c;
        public static final int umeng_socialize_popup_dialog_anim=0x7f0a000b;
        public static final int umeng_socialize_shareboard_animation=0x7f0a000f;
        public static final int umeng_socialize_divider=0x7f0a0012;
        public static final int umeng_socialize_edit_padding=0x7f0a0014;
        public static final int umeng_socialize_list_item=0x7f0a0013;
        public static final int xykdialog=0x7f0a0005;
    }
    public static final class styleable {
        /** Attributes that can be used with a BadgeView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #BadgeView_badgeAchieve com.fennovo.app:badgeAchieve}</code></td><td></td></tr>
           <tr><td><code>{@link #BadgeView_badgeGoal com.fennovo.app:badgeGoal}</code></td><td></td></tr>
           <tr><td><code>{@link #BadgeView_badgeImage com.fennovo.app:badgeImage}</code></td><td></td></tr>
           </table>
           @see #BadgeView_badgeAchieve
           @see #BadgeView_badgeGoal
           @see #BadgeView_badgeImage
         */
        public static final int[] BadgeView={
            0x7f010006, 0x7f010007, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#badgeAchieve}
          attribute's value can be found in the {@link #BadgeView} array.
          @attr name com.fennovo.app:badgeAchieve
        */
        public static final int BadgeView_badgeAchieve=0;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#badgeGoal}
          attribute's value can be found in the {@link #BadgeView} array.
          @attr name com.fennovo.app:badgeGoal
        */
        public static final int BadgeView_badgeGoal=1;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#badgeImage}
          attribute's value can be found in the {@link #BadgeView} array.
          @attr name com.fennovo.app:badgeImage
        */
        public static final int BadgeView_badgeImage=2;
        /** Attributes that can be used with a ChewingGumBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ChewingGumBar_captionIcon com.fennovo.app:captionIcon}</code></td><td></td></tr>
           <tr><td><code>{@link #ChewingGumBar_caption com.fennovo.app:caption}</code></td><td></td></tr>
           </table>
           @see #ChewingGumBar_captionIcon
           @see #ChewingGumBar_caption
         */
        public static final int[] ChewingGumBar={
            0x7f010017, 0x7f010018
        };
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#caption}
          attribute's value can be found in the {@link #ChewingGumBar} array.
          @attr name com.fennovo.app:caption
        */
        public static final int ChewingGumBar_caption=1;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#captionIcon}
          attribute's value can be found in the {@link #ChewingGumBar} array.
          @attr name com.fennovo.app:captionIcon
        */
        public static final int ChewingGumBar_captionIcon=0;
        /** Attributes that can be used with a CircleProgress.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CircleProgress_circleProgressColor com.fennovo.app:circleProgressColor}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleProgress_circleProgressWidth com.fennovo.app:circleProgressWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleProgress_maxProgress com.fennovo.app:maxProgress}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleProgress_curProgress com.fennovo.app:curProgress}</code></td><td></td></tr>
           </table>
           @see #CircleProgress_circleProgressColor
           @see #CircleProgress_circleProgressWidth
           @see #CircleProgress_curProgress
           @see #CircleProgress_maxProgress
         */
        public static final int[] CircleProgress={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#circleProgressColor}
          attribute's value can be found in the {@link #CircleProgress} array.
          @attr name com.fennovo.app:circleProgressColor
        */
        public static final int CircleProgress_circleProgressColor=0;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#circleProgressWidth}
          attribute's value can be found in the {@link #CircleProgress} array.
          @attr name com.fennovo.app:circleProgressWidth
        */
        public static final int CircleProgress_circleProgressWidth=1;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#curProgress}
          attribute's value can be found in the {@link #CircleProgress} array.
          @attr name com.fennovo.app:curProgress
        */
        public static final int CircleProgress_curProgress=3;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#maxProgress}
          attribute's value can be found in the {@link #CircleProgress} array.
          @attr name com.fennovo.app:maxProgress
        */
        public static final int CircleProgress_maxProgress=2;
        /** Attributes that can be used with a ScoreBoard.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ScoreBoard_leadinText com.fennovo.app:leadinText}</code></td><td></td></tr>
           <tr><td><code>{@link #ScoreBoard_scoreText com.fennovo.app:scoreText}</code></td><td></td></tr>
           </table>
           @see #ScoreBoard_leadinText
           @see #ScoreBoard_scoreText
         */
        public static final int[] ScoreBoard={
            0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#leadinText}
          attribute's value can be found in the {@link #ScoreBoard} array.
          @attr name com.fennovo.app:leadinText
        */
        public static final int ScoreBoard_leadinText=0;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#scoreText}
          attribute's value can be found in the {@link #ScoreBoard} array.
          @attr name com.fennovo.app:scoreText
        */
        public static final int ScoreBoard_scoreText=1;
        /** Attributes that can be used with a SlidingMenu.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SlidingMenu_mode com.fennovo.app:mode}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_viewAbove com.fennovo.app:viewAbove}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_viewBehind com.fennovo.app:viewBehind}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindOffset com.fennovo.app:behindOffset}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindWidth com.fennovo.app:behindWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindScrollScale com.fennovo.app:behindScrollScale}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeAbove com.fennovo.app:touchModeAbove}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeBehind com.fennovo.app:touchModeBehind}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowDrawable com.fennovo.app:shadowDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowWidth com.fennovo.app:shadowWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeEnabled com.fennovo.app:fadeEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeDegree com.fennovo.app:fadeDegree}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorEnabled com.fennovo.app:selectorEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorDrawable com.fennovo.app:selectorDrawable}</code></td><td></td></tr>
           </table>
           @see #SlidingMenu_behindOffset
           @see #SlidingMenu_behindScrollScale
           @see #SlidingMenu_behindWidth
           @see #SlidingMenu_fadeDegree
           @see #SlidingMenu_fadeEnabled
           @see #SlidingMenu_mode
           @see #SlidingMenu_selectorDrawable
           @see #SlidingMenu_selectorEnabled
           @see #SlidingMenu_shadowDrawable
           @see #SlidingMenu_shadowWidth
           @see #SlidingMenu_touchModeAbove
           @see #SlidingMenu_touchModeBehind
           @see #SlidingMenu_viewAbove
           @see #SlidingMenu_viewBehind
         */
        public static final int[] SlidingMenu={
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016
        };
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#behindOffset}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:behindOffset
        */
        public static final int SlidingMenu_behindOffset=3;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#behindScrollScale}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:behindScrollScale
        */
        public static final int SlidingMenu_behindScrollScale=5;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#behindWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:behindWidth
        */
        public static final int SlidingMenu_behindWidth=4;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#fadeDegree}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:fadeDegree
        */
        public static final int SlidingMenu_fadeDegree=11;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#fadeEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:fadeEnabled
        */
        public static final int SlidingMenu_fadeEnabled=10;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#mode}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:mode
        */
        public static final int SlidingMenu_mode=0;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#selectorDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:selectorDrawable
        */
        public static final int SlidingMenu_selectorDrawable=13;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#selectorEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:selectorEnabled
        */
        public static final int SlidingMenu_selectorEnabled=12;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#shadowDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:shadowDrawable
        */
        public static final int SlidingMenu_shadowDrawable=8;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#shadowWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:shadowWidth
        */
        public static final int SlidingMenu_shadowWidth=9;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#touchModeAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:touchModeAbove
        */
        public static final int SlidingMenu_touchModeAbove=6;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#touchModeBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:touchModeBehind
        */
        public static final int SlidingMenu_touchModeBehind=7;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#viewAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:viewAbove
        */
        public static final int SlidingMenu_viewAbove=1;
        /**
          <p>This symbol is the offset where the {@link com.fennovo.app.R.attr#viewBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.
          @attr name com.fennovo.app:viewBehind
        */
        public static final int SlidingMenu_viewBehind=2;
    };
}
