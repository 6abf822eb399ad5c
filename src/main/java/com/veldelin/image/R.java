package com.veldelin.image;

public final class R {

    public static final class array {

        public static final int acount_login_types = 2131230722;

        public static final int download_counts = 2131230720;

        public static final int download_page_counts = 2131230721;

        public static final int image_types = 2131230723;
    }

    public static final class attr {

        public static final int adapterViewBackground = 2130771968;

        public static final int headerBackground = 2130771969;

        public static final int headerTextColor = 2130771970;

        public static final int mode = 2130771971;
    }

    public static final class color {

        public static final int ad_bg = 2130968586;

        public static final int black = 2130968576;

        public static final int comment_tuijian = 2130968591;

        public static final int dkgray = 2130968580;

        public static final int gray8 = 2130968579;

        public static final int gray_bg = 2130968588;

        public static final int graya = 2130968578;

        public static final int image_item_author = 2130968585;

        public static final int image_launch_screen_bg = 2130968583;

        public static final int joke_launch_screen_bg = 2130968584;

        public static final int launch_screen_bg = 2130968582;

        public static final int search_title_bg = 2130968587;

        public static final int setting_item_seperator = 2130968589;

        public static final int share_text = 2130968581;

        public static final int transparent = 2130968590;

        public static final int white = 2130968577;
    }

    public static final class dimen {

        public static final int app_icon_size = 2131034122;

        public static final int common_text_size = 2131034121;

        public static final int count_font = 2131034126;

        public static final int item_margin_in_scroolv = 2131034128;

        public static final int loading_circel_size = 2131034124;

        public static final int page_margin = 2131034114;

        public static final int page_title_margin = 2131034112;

        public static final int page_title_padding = 2131034113;

        public static final int search_title_font = 2131034123;

        public static final int setting_item_height = 2131034116;

        public static final int setting_item_padding = 2131034115;

        public static final int share_dialog_text = 2131034125;

        public static final int share_icon_size = 2131034120;

        public static final int text_margin_in_scroolv = 2131034127;

        public static final int type_list_item_height = 2131034117;

        public static final int type_name_font = 2131034118;

        public static final int type_name_min_width = 2131034119;
    }

    public static final class drawable {

        public static final int blue_arrow_down = 2130837504;

        public static final int blue_arrow_up = 2130837505;

        public static final int bnt_bg_back = 2130837506;

        public static final int btn_bg_rect_long_blue = 2130837507;

        public static final int btn_bg_rect_long_gray = 2130837508;

        public static final int btn_bg_rect_short = 2130837509;

        public static final int btn_bg_square = 2130837510;

        public static final int btn_cancel = 2130837511;

        public static final int btn_cancel_back = 2130837512;

        public static final int btn_cancel_white = 2130837513;

        public static final int cb_checked = 2130837514;

        public static final int cb_drw = 2130837515;

        public static final int cb_uncheck = 2130837516;

        public static final int count_bg = 2130837517;

        public static final int count_bg_30 = 2130837518;

        public static final int default_thumbnail = 2130837519;

        public static final int gif = 2130837520;

        public static final int gray_point = 2130837521;

        public static final int ic_launcher = 2130837522;

        public static final int ico_author = 2130837523;

        public static final int ico_back = 2130837524;

        public static final int ico_comment_blue = 2130837525;

        public static final int ico_comment_gray = 2130837526;

        public static final int ico_comment_small_gray = 2130837527;

        public static final int ico_comment_small_white = 2130837528;

        public static final int ico_copy = 2130837529;

        public static final int ico_download = 2130837530;

        public static final int ico_favourite_gray = 2130837531;

        public static final int ico_favourite_orange = 2130837532;

        public static final int ico_like_blue = 2130837533;

        public static final int ico_like_gray = 2130837534;

        public static final int ico_like_orange = 2130837535;

        public static final int ico_like_small_gray = 2130837536;

        public static final int ico_like_small_green = 2130837537;

        public static final int ico_offline = 2130837538;

        public static final int ico_redirect_gray = 2130837539;

        public static final int ico_refresh = 2130837540;

        public static final int ico_share = 2130837541;

        public static final int icon_search = 2130837542;

        public static final int image_welcome_logo = 2130837543;

        public static final int img_comment_note = 2130837544;

        public static final int img_list_item_bg_top = 2130837545;

        public static final int img_list_item_menu_bg = 2130837546;

        public static final int img_offline_flag = 2130837547;

        public static final int juci_bg = 2130837548;

        public static final int line_both = 2130837549;

        public static final int line_both_direct = 2130837550;

        public static final int line_both_r = 2130837551;

        public static final int line_gray = 2130837552;

        public static final int line_white = 2130837553;

        public static final int list_item_first_normal = 2130837554;

        public static final int list_item_last_normal = 2130837555;

        public static final int list_item_middle_normal = 2130837556;

        public static final int list_item_single_normal = 2130837557;

        public static final int logo_douban = 2130837558;

        public static final int logo_email = 2130837559;

        public static final int logo_evernote = 2130837560;

        public static final int logo_facebook = 2130837561;

        public static final int logo_gmail = 2130837562;

        public static final int logo_kaixin = 2130837563;

        public static final int logo_mark = 2130837564;

        public static final int logo_mark_check = 2130837565;

        public static final int logo_neteasemicroblog = 2130837566;

        public static final int logo_qq = 2130837567;

        public static final int logo_qzone = 2130837568;

        public static final int logo_renren = 2130837569;

        public static final int logo_shortmessage = 2130837570;

        public static final int logo_sinaweibo = 2130837571;

        public static final int logo_tencentweibo = 2130837572;

        public static final int logo_twitter = 2130837573;

        public static final int logo_wechat = 2130837574;

        public static final int logo_wechatmoments = 2130837575;

        public static final int menu_bg = 2130837576;

        public static final int menu_category = 2130837577;

        public static final int menu_category_hover = 2130837578;

        public static final int menu_favourite = 2130837579;

        public static final int menu_favourite_hover = 2130837580;

        public static final int menu_hot = 2130837581;

        public static final int menu_hot_hover = 2130837582;

        public static final int menu_more = 2130837583;

        public static final int menu_more_hover = 2130837584;

        public static final int menu_new = 2130837585;

        public static final int menu_new_hover = 2130837586;

        public static final int nav_bg = 2130837587;

        public static final int nav_title_flag = 2130837588;

        public static final int panel = 2130837589;

        public static final int share_vp_back = 2130837590;

        public static final int tab_item_favourite = 2130837591;

        public static final int tab_item_hot = 2130837592;

        public static final int tab_item_latest = 2130837593;

        public static final int tab_item_more = 2130837594;

        public static final int tab_item_type = 2130837595;

        public static final int title_shadow = 2130837596;

        public static final int transparent = 2130837597;

        public static final int transparent_n = 2130837598;

        public static final int white_point = 2130837599;
    }

    public static final class id {

        public static final int app_feature = 2131099672;

        public static final int app_icon = 2131099669;

        public static final int app_title = 2131099671;

        public static final int both = 2131099652;

        public static final int btn_back = 2131099656;

        public static final int btn_cancel = 2131099798;

        public static final int btn_download = 2131099702;

        public static final int btn_favourite = 2131099717;

        public static final int btn_like = 2131099688;

        public static final int btn_move_to_latest = 2131099781;

        public static final int btn_move_to_oldest = 2131099783;

        public static final int btn_refresh = 2131099703;

        public static final int btn_return = 2131099812;

        public static final int btn_save = 2131099719;

        public static final int btn_search = 2131099732;

        public static final int btn_send_comment = 2131099705;

        public static final int btn_share = 2131099718;

        public static final int btn_show_comment = 2131099723;

        public static final int button_cancel = 2131099677;

        public static final int button_copy_app_info = 2131099676;

        public static final int button_send_comment = 2131099824;

        public static final int button_submit = 2131099698;

        public static final int button_via_email = 2131099674;

        public static final int button_via_mms = 2131099675;

        public static final int checkBox_is_owner = 2131099804;

        public static final int checkBox_setting_comment_share = 2131099741;

        public static final int checkBox_setting_save_share = 2131099739;

        public static final int checkBox_setting_show_comment = 2131099737;

        public static final int ctvFb = 2131099774;

        public static final int ctvKaixin = 2131099777;

        public static final int ctvQz = 2131099778;

        public static final int ctvRr = 2131099776;

        public static final int ctvSw = 2131099772;

        public static final int ctvTc = 2131099773;

        public static final int ctvTw = 2131099775;

        public static final int edit_comment = 2131099822;

        public static final int edit_contacts = 2131099697;

        public static final int edit_content = 2131099696;

        public static final int edit_nick = 2131099801;

        public static final int edit_title = 2131099800;

        public static final int equipment_detail_image = 2131099650;

        public static final int flow_view = 2131099729;

        public static final int grid_apps = 2131099797;

        public static final int gridview = 2131099648;

        public static final int horizontalScrollView1 = 2131099826;

        public static final int icon = 2131099809;

        public static final int image = 2131099820;

        public static final int image_400 = 2131099730;

        public static final int image_arrow = 2131099817;

        public static final int image_author = 2131099710;

        public static final int image_comment = 2131099714;

        public static final int image_content = 2131099707;

        public static final int image_content_webview = 2131099706;

        public static final int image_gif = 2131099709;

        public static final int image_icon = 2131099680;

        public static final int image_line = 2131099682;

        public static final int image_login_icon = 2131099662;

        public static final int image_logo = 2131099699;

        public static final int image_no_comment = 2131099724;

        public static final int image_offline_flag = 2131099731;

        public static final int image_seperate_line = 2131099721;

        public static final int image_seperate_line_1 = 2131099691;

        public static final int image_setting_bind_account = 2131099667;

        public static final int image_setting_check_version = 2131099762;

        public static final int image_setting_clear_cache = 2131099748;

        public static final int image_setting_download_count = 2131099744;

        public static final int image_setting_feedback = 2131099752;

        public static final int image_setting_login = 2131099664;

        public static final int image_setting_sns = 2131099735;

        public static final int image_setting_submit = 2131099755;

        public static final int image_submit_content = 2131099807;

        public static final int image_title_type_indicator = 2131099701;

        public static final int layout_ad = 2131099700;

        public static final int layout_app_content = 2131099670;

        public static final int layout_app_grid = 2131099796;

        public static final int layout_comment = 2131099704;

        public static final int layout_comment_bottom = 2131099821;

        public static final int layout_contact_veldelin = 2131099764;

        public static final int layout_content = 2131099695;

        public static final int layout_image = 2131099728;

        public static final int layout_latest_page = 2131099780;

        public static final int layout_line = 2131099720;

        public static final int layout_load_more = 2131099683;

        public static final int layout_login_user = 2131099661;

        public static final int layout_oldest_page = 2131099782;

        public static final int layout_option_container = 2131099779;

        public static final int layout_root = 2131099818;

        public static final int layout_scroll_container = 2131099827;

        public static final int layout_select_type = 2131099802;

        public static final int layout_setting_app_suggest = 2131099750;

        public static final int layout_setting_bind_account = 2131099665;

        public static final int layout_setting_check_version = 2131099760;

        public static final int layout_setting_clean_cache = 2131099746;

        public static final int layout_setting_download_count = 2131099742;

        public static final int layout_setting_feedback = 2131099758;

        public static final int layout_setting_login = 2131099659;

        public static final int layout_setting_share_app = 2131099756;

        public static final int layout_setting_sns = 2131099733;

        public static final int layout_setting_submit = 2131099753;

        public static final int layout_share_platforms = 2131099825;

        public static final int layout_show_comment = 2131099722;

        public static final int layout_submit_image = 2131099805;

        public static final int layout_tech_support = 2131099767;

        public static final int layout_title = 2131099693;

        public static final int layout_title_right = 2131099813;

        public static final int layout_title_type = 2131099657;

        public static final int laytou_title_type = 2131099678;

        public static final int linearLayout1 = 2131099793;

        public static final int listView_page = 2131099784;

        public static final int llBody = 2131099771;

        public static final int loadingProgress = 2131099708;

        public static final int progressBar_loadingcomment = 2131099725;

        public static final int progress_loadmore = 2131099684;

        public static final int pullDownFromTop = 2131099653;

        public static final int pullToRefreshListView = 2131099679;

        public static final int pullToRefreshListView_comment = 2131099727;

        public static final int pullUpFromBottom = 2131099654;

        public static final int pull_header_time = 2131099789;

        public static final int pull_time_label = 2131099788;

        public static final int pull_to_refresh_image = 2131099790;

        public static final int pull_to_refresh_progress = 2131099791;

        public static final int pull_to_refresh_text = 2131099787;

        public static final int scrollView1 = 2131099694;

        public static final int search_cancel = 2131099795;

        public static final int search_ok = 2131099794;

        public static final int serach_keyword = 2131099792;

        public static final int share_app_name = 2131099681;

        public static final int slipPage = 2131099726;

        public static final int tab_view_base = 2131099808;

        public static final int tabhint = 2131099811;

        public static final int tabname = 2131099810;

        public static final int textView1 = 2131099673;

        public static final int text_author = 2131099711;

        public static final int text_comment = 2131099715;

        public static final int text_comment_content = 2131099690;

        public static final int text_comment_count = 2131099716;

        public static final int text_count_hint = 2131099814;

        public static final int text_image_type = 2131099803;

        public static final int text_layout_title = 2131099658;

        public static final int text_like_count = 2131099689;

        public static final int text_loading = 2131099685;

        public static final int text_login_username = 2131099663;

        public static final int text_select_image = 2131099806;

        public static final int text_setting_app_suggest = 2131099751;

        public static final int text_setting_bind_account = 2131099666;

        public static final int text_setting_cache_size = 2131099749;

        public static final int text_setting_check_version = 2131099761;

        public static final int text_setting_clear_cache = 2131099747;

        public static final int text_setting_comment_share = 2131099740;

        public static final int text_setting_cooperation_contact = 2131099765;

        public static final int text_setting_develop_email = 2131099769;

        public static final int text_setting_download_count = 2131099743;

        public static final int text_setting_download_count_hint = 2131099745;

        public static final int text_setting_feedback = 2131099759;

        public static final int text_setting_veldelin_email = 2131099766;

        public static final int text_setting_login = 2131099660;

        public static final int text_setting_save_share = 2131099738;

        public static final int text_setting_share_app = 2131099757;

        public static final int text_setting_show_comment = 2131099736;

        public static final int text_setting_sns = 2131099734;

        public static final int text_setting_submit = 2131099754;

        public static final int text_setting_tech_support = 2131099768;

        public static final int text_setting_version = 2131099763;

        public static final int text_time = 2131099687;

        public static final int text_title = 2131099712;

        public static final int text_type_item_count = 2131099816;

        public static final int text_type_name = 2131099815;

        public static final int text_user = 2131099686;

        public static final int text_weibo_name = 2131099799;

        public static final int text_word_counter = 2131099823;

        public static final int title_layout = 2131099655;

        public static final int view_line = 2131099713;

        public static final int waterfall_container = 2131099651;

        public static final int waterfall_scroll = 2131099692;

        public static final int webView_ad = 2131099668;

        public static final int webView_image = 2131099819;

        public static final int webView_oauth = 2131099770;

        public static final int webview = 2131099649;

        public static final int xlistview_header_content = 2131099785;

        public static final int xlistview_header_text = 2131099786;
    }

    public static final class layout {

        public static final int account_setting = 2130903040;

        public static final int ad_view = 2130903041;

        public static final int app_list_item = 2130903042;

        public static final int app_suggest_dialog = 2130903043;

        public static final int app_suggest_page = 2130903044;

        public static final int choose_app_list_item = 2130903045;

        public static final int comment_lis_footer = 2130903046;

        public static final int comment_lis_item = 2130903047;

        public static final int comment_lis_item_1 = 2130903048;

        public static final int favorite_tab = 2130903049;

        public static final int feedback_page = 2130903050;

        public static final int full_screen_page = 2130903051;

        public static final int hot_tab = 2130903052;

        public static final int image_detail_footer = 2130903053;

        public static final int image_detail_header = 2130903054;

        public static final int image_detail_page = 2130903055;

        public static final int image_detail_slip_item = 2130903056;

        public static final int image_item = 2130903057;

        public static final int latest_page = 2130903058;

        public static final int main_tab = 2130903059;

        public static final int more_tab = 2130903060;

        public static final int oauth_activity = 2130903061;

        public static final int oauth_setting_page = 2130903062;

        public static final int option_dialog = 2130903063;

        public static final int page_picker = 2130903064;

        public static final int pull_to_refresh_header = 2130903065;

        public static final int serach_input_dialog = 2130903066;

        public static final int share_all_grid = 2130903067;

        public static final int share_grid_item = 2130903068;

        public static final int submit_page = 2130903069;

        public static final int tabview = 2130903070;

        public static final int type_grid_page = 2130903071;

        public static final int type_list_item = 2130903072;

        public static final int type_list_page = 2130903073;

        public static final int view_one_image = 2130903074;

        public static final int write_comment = 2130903075;
    }

    public static final class string {

        public static final int account_bind = 2131165260;

        public static final int account_login = 2131165259;

        public static final int account_setting = 2131165258;

        public static final int add_favorite_success = 2131165292;

        public static final int add_image = 2131165324;

        public static final int add_like_finish = 2131165213;

        public static final int already_in_downloading = 2131165214;

        public static final int app_name = 2131165184;

        public static final int app_suggest_content = 2131165207;

        public static final int app_suggest_title = 2131165206;

        public static final int app_upload = 2131165417;

        public static final int calculating_size = 2131165217;

        public static final int cancel = 2131165356;

        public static final int check_version_already_latest = 2131165270;

        public static final int check_version_failed = 2131165205;

        public static final int clear_cache_complete = 2131165275;

        public static final int comment = 2131165316;

        public static final int comment_failed = 2131165243;

        public static final int comment_invalid_null = 2131165242;

        public static final int confirm_exit = 2131165216;

        public static final int contacts = 2131165336;

        public static final int cooperation_contact = 2131165187;

        public static final int copy_app_info = 2131165208;

        public static final int copy_to_clipboard_complete = 2131165209;

        public static final int current_version = 2131165201;

        public static final int decode_image_error = 2131165244;

        public static final int default_username = 2131165318;

        public static final int delete_favorite_success = 2131165291;

        public static final int delete_like_finish = 2131165212;

        public static final int demo_get_access_token = 2131165381;

        public static final int demo_get_my_info = 2131165382;

        public static final int demo_get_other_info = 2131165383;

        public static final int demo_share_all = 2131165380;

        public static final int demo_share_all_gui = 2131165379;

        public static final int demo_share_to_db = 2131165390;

        public static final int demo_share_to_en = 2131165391;

        public static final int demo_share_to_fb = 2131165386;

        public static final int demo_share_to_kx = 2131165393;

        public static final int demo_share_to_nemb = 2131165392;

        public static final int demo_share_to_qz = 2131165389;

        public static final int demo_share_to_rr = 2131165388;

        public static final int demo_share_to_sw = 2131165384;

        public static final int demo_share_to_tc = 2131165385;

        public static final int demo_share_to_tw = 2131165387;

        public static final int develop_email_address = 2131165188;

        public static final int dialog_loading = 2131165299;

        public static final int douban = 2131165349;

        public static final int down_load_app = 2131165312;

        public static final int download = 2131165313;

        public static final int download_share_image_background = 2131165221;

        public static final int download_waring_content = 2131165219;

        public static final int download_waring_title = 2131165218;

        public static final int email = 2131165359;

        public static final int evernote = 2131165350;

        public static final int facebook = 2131165345;

        public static final int favorite_page_title = 2131165235;

        public static final int feed_contact = 2131165338;

        public static final int feed_content = 2131165337;

        public static final int feedback_content = 2131165340;

        public static final int feedback_subject = 2131165339;

        public static final int finish = 2131165424;

        public static final int get_token_db = 2131165400;

        public static final int get_token_en = 2131165401;

        public static final int get_token_fb = 2131165396;

        public static final int get_token_nemb = 2131165402;

        public static final int get_token_qz = 2131165399;

        public static final int get_token_rr = 2131165398;

        public static final int get_token_sw = 2131165394;

        public static final int get_token_tc = 2131165395;

        public static final int get_token_tw = 2131165397;

        public static final int get_user_info_db = 2131165409;

        public static final int get_user_info_en = 2131165411;

        public static final int get_user_info_fb = 2131165405;

        public static final int get_user_info_nemb = 2131165410;

        public static final int get_user_info_qz = 2131165408;

        public static final int get_user_info_rr = 2131165407;

        public static final int get_user_info_sw = 2131165403;

        public static final int get_user_info_tc = 2131165404;

        public static final int get_user_info_tw = 2131165406;

        public static final int gmail = 2131165360;

        public static final int got_first_item = 2131165225;

        public static final int got_last_item = 2131165224;

        public static final int hot_page_title = 2131165236;

        public static final int image_not_download = 2131165296;

        public static final int image_save_failed = 2131165294;

        public static final int image_save_success = 2131165293;

        public static final int image_upload = 2131165413;

        public static final int input_comment_hint = 2131165241;

        public static final int input_null = 2131165278;

        public static final int insert_sd_card = 2131165295;

        public static final int is_owner = 2131165326;

        public static final int kaixin = 2131165354;

        public static final int latest_page = 2131165314;

        public static final int latest_page_title = 2131165234;

        public static final int list_friends = 2131165426;

        public static final int load_failed = 2131165198;

        public static final int load_more = 2131165223;

        public static final int load_success = 2131165197;

        public static final int load_type_fail = 2131165254;

        public static final int login_success = 2131165282;

        public static final int logout_dialog_title = 2131165281;

        public static final int menu_settings = 2131165185;

        public static final int message_net_connect = 2131165191;

        public static final int more = 2131165341;

        public static final int more_tab_title = 2131165257;

        public static final int msg_image_null = 2131165333;

        public static final int msg_nick_null = 2131165331;

        public static final int msg_title_null = 2131165332;

        public static final int multi_share = 2131165363;

        public static final int music_upload = 2131165414;

        public static final int neteasemicroblog = 2131165351;

        public static final int network_error = 2131165190;

        public static final int nickname = 2131165321;

        public static final int no = 2131165196;

        public static final int no_image_to_clean = 2131165274;

        public static final int no_latest_data = 2131165256;

        public static final int no_latest_information = 2131165215;

        public static final int no_more_comment = 2131165222;

        public static final int no_more_data = 2131165255;

        public static final int none = 2131165194;

        public static final int not_yet_authorized = 2131165342;

        public static final int notify_download_title = 2131165309;

        public static final int notify_download_title_format = 2131165310;

        public static final int notify_predownload_count = 2131165308;

        public static final int notify_predownload_finish = 2131165311;

        public static final int oauth_failed = 2131165211;

        public static final int oauth_success = 2131165210;

        public static final int ok = 2131165193;

        public static final int old_page = 2131165315;

        public static final int operation_failed = 2131165199;

        public static final int operation_success = 2131165200;

        public static final int page_indicator = 2131165192;

        public static final int plz_choose_wechat = 2131165378;

        public static final int pull_to_load_new = 2131165250;

        public static final int pull_to_load_old = 2131165251;

        public static final int pull_to_refresh_last_load = 2131165253;

        public static final int pull_to_refresh_last_time = 2131165249;

        public static final int pull_to_refresh_pull_label = 2131165245;

        public static final int pull_to_refresh_refreshing_label = 2131165247;

        public static final int pull_to_refresh_release = 2131165252;

        public static final int pull_to_refresh_release_label = 2131165246;

        public static final int pull_to_refresh_tap_label = 2131165248;

        public static final int qq = 2131165355;

        public static final int qq_blog = 2131165301;

        public static final int qq_blog_login_ok = 2131165305;

        public static final int qq_client_inavailable = 2131165421;

        public static final int qzone = 2131165348;

        public static final int qzone_blog = 2131165303;

        public static final int refresh_list_fail = 2131165233;

        public static final int refresh_list_success = 2131165232;

        public static final int refresh_list_working = 2131165231;

        public static final int renren = 2131165347;

        public static final int renren_blog = 2131165302;

        public static final int save_image_background = 2131165220;

        public static final int search = 2131165276;

        public static final int search_hint = 2131165280;

        public static final int search_result = 2131165277;

        public static final int search_result_null = 2131165279;

        public static final int select_image = 2131165323;

        public static final int select_one_plat_at_least = 2131165425;

        public static final int select_type = 2131165322;

        public static final int send_comment = 2131165240;

        public static final int send_from = 2131165297;

        public static final int sending_comment = 2131165317;

        public static final int setting_app_suggest = 2131165267;

        public static final int setting_auto_load_comment = 2131165263;

        public static final int setting_check_version = 2131165269;

        public static final int setting_clear_cache = 2131165266;

        public static final int setting_clear_cache_warn = 2131165273;

        public static final int setting_download_count = 2131165265;

        public static final int setting_feed_back = 2131165268;

        public static final int setting_share_app = 2131165272;

        public static final int setting_share_while_comment = 2131165261;

        public static final int setting_share_while_save = 2131165262;

        public static final int setting_sns_binding = 2131165264;

        public static final int setting_submit = 2131165271;

        public static final int share = 2131165362;

        public static final int share_canceled = 2131165366;

        public static final int share_canceled_with = 2131165369;

        public static final int share_comment = 2131165306;

        public static final int share_completed = 2131165364;

        public static final int share_completed_with = 2131165367;

        public static final int share_failed = 2131165365;

        public static final int share_failed_with = 2131165368;

        public static final int share_image = 2131165298;

        public static final int share_site = 2131165307;

        public static final int share_to = 2131165361;

        public static final int share_to_moment = 2131165418;

        public static final int sharing = 2131165357;

        public static final int shortmessage = 2131165358;

        public static final int show_comment = 2131165238;

        public static final int sina_blog = 2131165300;

        public static final int sina_blog_login_ok = 2131165304;

        public static final int sinaweibo = 2131165343;

        public static final int sm_item_about = 2131165377;

        public static final int sm_item_auth = 2131165371;

        public static final int sm_item_demo = 2131165370;

        public static final int sm_item_fl_tc = 2131165374;

        public static final int sm_item_fl_weibo = 2131165373;

        public static final int sm_item_visit_website = 2131165376;

        public static final int sm_item_visit_wechat = 2131165375;

        public static final int sm_item_wechat = 2131165372;

        public static final int submit = 2131165329;

        public static final int submit_input_name_hint = 2131165328;

        public static final int submit_input_title_hint = 2131165327;

        public static final int submit_page_title = 2131165319;

        public static final int suggest = 2131165335;

        public static final int tab_favorite = 2131165229;

        public static final int tab_hot = 2131165227;

        public static final int tab_latest = 2131165226;

        public static final int tab_more = 2131165230;

        public static final int tab_type = 2131165228;

        public static final int task_canceled = 2131165288;

        public static final int task_canceling = 2131165287;

        public static final int task_downloading = 2131165286;

        public static final int task_failed = 2131165290;

        public static final int task_finished = 2131165283;

        public static final int task_state_unknown = 2131165284;

        public static final int task_waiting = 2131165285;

        public static final int tech_support = 2131165186;

        public static final int tencentweibo = 2131165344;

        public static final int title = 2131165320;

        public static final int twitter = 2131165346;

        public static final int type = 2131165325;

        public static final int type_page_title = 2131165237;

        public static final int update = 2131165412;

        public static final int update_checking = 2131165203;

        public static final int update_content = 2131165204;

        public static final int update_title = 2131165202;

        public static final int upload_image = 2131165330;

        public static final int upload_image_content = 2131165334;

        public static final int user_comment = 2131165239;

        public static final int video_upload = 2131165415;

        public static final int warning_no_space = 2131165289;

        public static final int webpage_upload = 2131165416;

        public static final int website = 2131165423;

        public static final int wechat = 2131165352;

        public static final int wechat_client_inavailable = 2131165420;

        public static final int wechat_demo_title = 2131165419;

        public static final int wechatmoments = 2131165353;

        public static final int weibo_oauth_regiseter = 2131165422;

        public static final int work_email_address = 2131165189;

        public static final int yes = 2131165195;
    }

    public static final class style {

        public static final int AppBaseTheme = 2131296256;

        public static final int AppTheme = 2131296257;

        public static final int page_title_text = 2131296258;

        public static final int setting_text = 2131296259;

        public static final int submit_page_text = 2131296260;
    }

    public static final class styleable {

        public static final int[] PullToRefresh = new int[]{
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003};

        public static final int PullToRefresh_adapterViewBackground = 0;

        public static final int PullToRefresh_headerBackground = 1;

        public static final int PullToRefresh_headerTextColor = 2;

        public static final int PullToRefresh_mode = 3;
    }
}
