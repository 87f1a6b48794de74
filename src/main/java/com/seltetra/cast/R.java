package com.seltetra.cast;

public final class R {
    public static final class array {
        public static final int permissions = 2130903075;
    }

    public static final class attr {
        public static final int indicatorColor = 2130968813;
        public static final int indicatorName = 2130968814;
        public static final int maxHeight = 2130968861;
        public static final int maxWidth = 2130968862;
        public static final int minHeight = 2130968915;
        public static final int minWidth = 2130968916;
    }

    public static final class color {
        public static final int cast_accent = 2131099714;
        public static final int cast_colorPrimary = 2131099715;
        public static final int cast_gray_ee = 2131099722;
        public static final int cast_gray_line = 2131099723;
        public static final int cast_textPrimary = 2131099730;
        public static final int transparent_color = 2131099929;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165263;
        public static final int activity_vertical_margin = 2131165264;
        public static final int cast_margin_left = 2131165315;
        public static final int cast_player_banner_height = 2131165320;
        public static final int cast_player_button_size = 2131165321;
        public static final int cast_radius_corner = 2131165322;
        public static final int fab_margin = 2131165404;
    }

    public static final class drawable {
        public static final int cast_anim_device_connecting = 2131230935;
        public static final int cast_bg_avater = 2131230936;
        public static final int cast_bg_cover = 2131230937;
        public static final int cast_bg_wifi_spinner = 2131230938;
        public static final int cast_bottom_l_text_color = 2131230939;
        public static final int cast_bottom_r_text_color = 2131230940;
        public static final int cast_button_ap = 2131230941;
        public static final int cast_button_connecting01 = 2131230942;
        public static final int cast_button_connecting02 = 2131230943;
        public static final int cast_button_connecting03 = 2131230944;
        public static final int cast_button_wifi = 2131230945;
        public static final int cast_cursor_color = 2131230946;
        public static final int cast_dialog_header_bg = 2131230947;
        public static final int cast_ic_back = 2131230952;
        public static final int cast_ic_dongle = 2131230953;
        public static final int cast_ic_dongle_s = 2131230954;
        public static final int cast_ic_dvb = 2131230955;
        public static final int cast_ic_dvb_s = 2131230956;
        public static final int cast_ic_eye_closed = 2131230966;
        public static final int cast_ic_eye_open = 2131230967;
        public static final int cast_ic_more = 2131230980;
        public static final int cast_ic_rename = 2131230999;
        public static final int cast_ic_rm_play = 2131231000;
        public static final int cast_ic_rm_play_s = 2131231001;
        public static final int cast_ic_rm_to_pause = 2131231002;
        public static final int cast_ic_rm_to_pause_s = 2131231003;
        public static final int cast_ic_rm_vless = 2131231004;
        public static final int cast_ic_rm_vless_s = 2131231005;
        public static final int cast_ic_rm_vmore = 2131231006;
        public static final int cast_ic_rm_vmore_s = 2131231007;
        public static final int cast_ic_step_4g = 2131231008;
        public static final int cast_ic_step_n4g = 2131231009;
        public static final int cast_ic_step_wifi = 2131231010;
        public static final int cast_ic_to_right = 2131231013;
        public static final int cast_selector_bottom_btn = 2131231017;
        public static final int cast_selector_cast_ic_device_dongle = 2131231018;
        public static final int cast_selector_cast_ic_device_dvb = 2131231019;
        public static final int cast_selector_cast_ic_rm_play = 2131231020;
        public static final int cast_selector_cast_ic_rm_to_pause = 2131231021;
        public static final int cast_selector_cast_ic_rm_vless = 2131231022;
        public static final int cast_selector_cast_ic_rm_vmore = 2131231023;
        public static final int cast_selector_exit_btn = 2131231024;
        public static final int cast_selector_next_step = 2131231025;
        public static final int cast_selector_no_btn = 2131231026;
        public static final int cast_selector_password = 2131231027;
        public static final int cast_shape_backgroud = 2131231028;
        public static final int cast_shape_backgroud_blue = 2131231029;
        public static final int cast_shape_rect_white = 2131231030;
        public static final int cast_thumb_player = 2131231032;
        public static final int cast_video_seek_bar_bg = 2131231033;
        public static final int cast_wifi_edit_line = 2131231034;
        public static final int back_tb = 2131230825;
    }

    public static final class id {
        public static final int bottom_progressbar = 2131361905;
        public static final int bottom_seekbar = 2131361906;
        public static final int bottom_time = 2131361907;
        public static final int bottom_time_current = 2131361908;
        public static final int btn_0 = 2131361920;
        public static final int btn_1 = 2131361921;
        public static final int btn_3 = 2131361923;
        public static final int btn_4g = 2131361925;
        public static final int btn_cancel = 2131361928;
        public static final int btn_ok = 2131361938;
        public static final int btn_pause = 2131361939;
        public static final int btn_play = 2131361940;
        public static final int btn_wifi = 2131361946;
        public static final int cast_tag_id = 2131361991;
        public static final int cast_wifi_spinner = 2131361992;
        public static final int content_rv = 2131362038;
        public static final int device_connect_ssid_tv = 2131362126;
        public static final int et_4g_ssid_edt = 2131362174;
        public static final int exit_play_btn = 2131362177;
        public static final int frame_bottom_banner = 2131362226;
        public static final int fragment1 = 2131362224;
        public static final int iv_see_psw = 2131362286;
        public static final int iv_video_cover = 2131362290;
        public static final int layout_1 = 2131362313;
        public static final int layout_2 = 2131362314;
        public static final int layout_4g_ssid = 2131362315;
        public static final int layout_bottom_media = 2131362316;
        public static final int layout_device_controll = 2131362322;
        public static final int layout_dialog_title = 2131362325;
        public static final int layout_play_progress = 2131362332;
        public static final int layout_wifi_ssid = 2131362337;
        public static final int media_author = 2131362380;
        public static final int media_name = 2131362382;
        public static final int media_route_menu_item = 2131362384;
        public static final int mediainfo_ll = 2131362387;
        public static final int name_tv = 2131362453;
        public static final int password_edt = 2131362523;
        public static final int pb_load = 2131362540;
        public static final int ready_connect_ssid_tv = 2131362592;
        public static final int textView32 = 2131362802;
        public static final int tip_iv = 2131362814;
        public static final int tip_tv = 2131362815;
        public static final int tv_conflict = 2131362859;
        public static final int tv_device = 2131362861;
        public static final int tv_label_wifi = 2131362866;
        public static final int tv_mode_4g = 2131362868;
        public static final int tv_msg = 2131362869;
        public static final int tv_name_edt = 2131362870;
        public static final int tv_state = 2131362879;
        public static final int tv_video_name = 2131362889;
        public static final int tvcast_btn = 2131362893;
    }

    public static final class layout_2 {
        public static final int cast_spinner_item = 2131558500;
        public static final int dialog_alert = 2131558547;
        public static final int dialog_cast_loading = 2131558548;
        public static final int dialog_device_info = 2131558551;
        public static final int dialog_device_wifi_editor = 2131558552;
        public static final int dialog_mode_select = 2131558558;
        public static final int dialog_select_cast_device = 2131558561;
        public static final int dialog_turn_on_hotspot = 2131558564;
        public static final int fragment_bottom_view = 2131558578;
        public static final int fragment_remote_controller = 2131558593;
        public static final int item_tip_cast = 2131558640;
        public static final int layout_bottombtns = 2131558644;
        public static final int layout_cast_button = 2131558645;
        public static final int layout_cast_media_bar = 2131558646;
        public static final int layout_dialog_title = 2131558647;
    }

    public static final class menu {
        public static final int cast_button = 2131623937;
    }

    public static final class string {
        public static final int app_name = 2131886376;
        public static final int cast_action_settings = 2131886480;
        public static final int cast_btn_cast = 2131886482;
        public static final int cast_cancel = 2131886483;
        public static final int cast_cancel2 = 2131886484;
        public static final int cast_cast_to = 2131886485;
        public static final int cast_change_device = 2131886488;
        public static final int cast_connect = 2131886491;
        public static final int cast_connect2 = 2131886492;
        public static final int cast_controller = 2131886494;
        public static final int cast_device = 2131886495;
        public static final int cast_device_not_receive_wifi_config = 2131886496;
        public static final int cast_disconnect2 = 2131886498;
        public static final int cast_disconnect_fail = 2131886499;
        public static final int cast_error_msg_device_search_fail = 2131886500;
        public static final int cast_hotspot = 2131886511;
        public static final int cast_hotspot2 = 2131886512;
        public static final int cast_label_conflict = 2131886516;
        public static final int cast_label_controller_play_empty = 2131886517;
        public static final int cast_label_controller_play_fail = 2131886518;
        public static final int cast_label_controller_timeout = 2131886519;
        public static final int cast_label_device_searching = 2131886520;
        public static final int cast_label_hotspot_connected = 2131886521;
        public static final int cast_label_hotspot_connecting = 2131886522;
        public static final int cast_label_hotspot_enable = 2131886523;
        public static final int cast_label_media_changed = 2131886524;
        public static final int cast_label_no_device_tip = 2131886525;
        public static final int cast_label_support_fg = 2131886526;
        public static final int cast_label_turn_on_hotspot = 2131886527;
        public static final int cast_label_wifi_connected = 2131886528;
        public static final int cast_label_wifi_connecting = 2131886529;
        public static final int cast_label_wifi_connection_weak = 2131886530;
        public static final int cast_label_wifi_psw_wrong = 2131886531;
        public static final int cast_later = 2131886532;
        public static final int cast_loading = 2131886533;
        public static final int cast_lte_hotspot = 2131886534;
        public static final int cast_notice = 2131886536;
        public static final int cast_ok = 2131886550;
        public static final int cast_really_disconnect = 2131886554;
        public static final int cast_retry = 2131886555;
        public static final int cast_select_device_title = 2131886560;
        public static final int cast_set_4g_wifi = 2131886561;
        public static final int cast_set_connection = 2131886562;
        public static final int cast_set_home_wifi = 2131886563;
        public static final int cast_start_to_connect = 2131886566;
        public static final int cast_stop_playing = 2131886569;
        public static final int cast_video_playing = 2131886578;
        public static final int cast_wifi = 2131886579;
        public static final int cast_wifi_invaild = 2131886580;
        public static final int cast_wifi_m = 2131886581;
        public static final int cast_wifi_mode = 2131886582;
        public static final int cast_wifi_psw_wrong = 2131886583;
        public static final int cast_wifi_rounter_reject = 2131886584;
        public static final int cast_wifi_ssid_not_found = 2131886585;
        public static final int error_msg_device_connect_fail = 2131886793;
        public static final int error_msg_device_connect_fail_4g = 2131886794;
        public static final int permission_access_coarse_location_hint = 2131887141;
        public static final int permission_access_fine_location_hint = 2131887142;
        public static final int permission_call_phone_hint = 2131887143;
        public static final int permission_camera_hint = 2131887144;
        public static final int permission_get_accounts_hint = 2131887145;
        public static final int permission_read_external_hint = 2131887146;
        public static final int permission_read_phone_hint = 2131887147;
        public static final int permission_white_external_hint = 2131887149;
    }

    public static final class styleable {
        public static final int[] AVLoadingIndicatorView = {attr.indicatorColor, attr.indicatorName, attr.maxHeight, attr.maxWidth, attr.minHeight, attr.minWidth};
        public static final int AVLoadingIndicatorView_indicatorColor = 0;
        public static final int AVLoadingIndicatorView_indicatorName = 1;
        public static final int AVLoadingIndicatorView_maxHeight = 2;
        public static final int AVLoadingIndicatorView_maxWidth = 3;
        public static final int AVLoadingIndicatorView_minHeight = 4;
        public static final int AVLoadingIndicatorView_minWidth = 5;
    }

    public static final class style {
        public static final int AVLoadingIndicatorView = 2131951616;
        public static final int AVLoadingIndicatorView_Large = 2131951617;
        public static final int AVLoadingIndicatorView_Small = 2131951618;
        public static final int AppCompatDialog = 2131951628;
        public static final int Cast_SetWifiEditText = 2131951813;
    }
}
