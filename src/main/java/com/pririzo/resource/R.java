package com.pririzo.resource;

public final class R {
	
	private R() {}

	public static final class xml {
		
		private xml() {}
		
		public static final int network_security_config = 2131558400;
		
	}
	
	public static final class string {
		
		private string() {}
		
		/** Activity url scheme. */
	    public static final int activity_scheme = 2131361792;
	    /** Admobのキー */
	    public static final int admob_key = 2131361793;
	    public static final int android_test_canceled = 2131361794;
	    public static final int android_test_item_unavailable = 2131361795;
	    public static final int android_test_purchased = 2131361796;
	    public static final int android_test_refunded = 2131361797;
	    /** Announce button label. */
	    public static final int announce_label_title = 2131361798;

	    public static final int app_name = 2131361799;

	    public static final int ateamid_sitekey = 2131361800;
	    /** バックアップAPI key取得用. */
	    public static final int backup_api_key = 2131361801;
	    public static final int billing_not_supported_message = 2131361802;
	    public static final int billing_not_supported_title = 2131361803;
	    public static final int buy = 2131361804;
	    public static final int cannot_connect_message = 2131361806;
	    public static final int cannot_connect_title = 2131361807;
	    public static final int com_package_name = 2131361833;
	    /** Tagline. */
	    public static final int copyright_tagline = 2131361852;
	    /** Default alert title. */
	    public static final int default_alert_title = 2131361855;
	    /** Notification. */
	    public static final int default_notification_channel_id = 2131361856;

	    public static final int default_notification_channel_name = 2131361857;
	    public static final int edit_payload = 2131361858;
	    public static final int edit_payload_accept = 2131361859;
	    public static final int edit_payload_clear = 2131361860;
	    public static final int edit_payload_title = 2131361861;
	    /** Facebook application id. */
	    public static final int facebook_appid = 2131361895;
	    public static final int function_disabled_froyo = 2131361901;
	    /** "Apply on relaunch" message. */
	    public static final int generic_apply_on_relaunch = 2131361903;
	    public static final int generic_cancel = 2131361904;
	    public static final int generic_no = 2131361905;
	    public static final int generic_yes = 2131361906;
	    /** Url for help contents. */
	    public static final int help_url = 2131361917;
	    public static final int indicator_title = 2131361918;
	    public static final int initialize_error_account = 2131361919;
	    public static final int initialize_error_cancel = 2131361920;
	    public static final int initialize_error_connection = 2131361921;
	    public static final int initialize_error_inet = 2131361922;
	    public static final int initialize_error_nodata = 2131361923;
	    public static final int initialize_error_time = 2131361924;
	    public static final int initialize_error_title = 2131361925;
	    public static final int initialize_error_unknown = 2131361926;
	    public static final int items_for_sale = 2131361927;
	    public static final int items_you_own = 2131361928;
	    /** Package name. */
	    public static final int jp_kddi_package_name = 2131361930;

	    public static final int jp_package_name = 2131361931;
	    /** Message for Kakao not installed. */
	    public static final int kakao_not_installed_message = 2131361933;

	    public static final int kr_package_name = 2131361934;
	    /** SKM Package name. */
	    public static final int kr_skm_package_name = 2131361935;
	    public static final int later = 2131361936;
	    /** Generic string for learn more */
	    public static final int learn_more = 2131361937;
	    /** Resolve Asset Dir. */
	    public static final int local_directory = 2131361939;
	    /** Resolve DNS Domain. */
	    public static final int local_domain = 2131361940;

	    public static final int login = 2131361941;

	    public static final int metaps_appid = 2131361942;
	    public static final int metaps_appkey = 2131361943;
	    public static final int metaps_clientid = 2131361944;
	    public static final int mopub_unit_id = 2131361945;
	    public static final int notification_confirmation_message = 2131361947;
	    public static final int notification_confirmation_no = 2131361948;
	    public static final int notification_confirmation_yes = 2131361949;
	    public static final int option_label_bgm = 2131361951;
	    public static final int option_label_platform = 2131361952;
	    public static final int option_label_sacrifice = 2131361953;
	    public static final int option_label_se = 2131361954;
	    public static final int option_label_summon = 2131361955;
	    public static final int option_platform_ateamid_another_player_message = 2131361956;
	    public static final int option_platform_ateamid_another_player_ok = 2131361957;
	    public static final int option_platform_ateamid_another_player_title = 2131361958;
	    public static final int option_platform_ateamid_not_found_message = 2131361959;
	    public static final int option_platform_ateamid_not_found_ok = 2131361960;
	    public static final int option_platform_ateamid_not_found_title = 2131361961;
	    public static final int option_platform_disconnect_cancel = 2131361962;
	    public static final int option_platform_disconnect_message = 2131361963;
	    public static final int option_platform_disconnect_ok = 2131361964;
	    public static final int option_platform_disconnect_title = 2131361965;
	    /** Package name. */
	    public static final int package_name = 2131361966;
	    
	    public static final int dorlatro_appkey = 2131361967;
	    
	    public static final int playhaven_secret = 2131361968;
	    public static final int playhaven_token = 2131361969;
	    
	    public static final int potions = 2131361971;
	    public static final int purchase_alert_cancel = 2131361976;
	    public static final int purchase_alert_maintenance = 2131361977;
	    public static final int purchase_alert_message = 2131361978;
	    public static final int purchase_alert_title = 2131361979;
	    public static final int purchase_ateamid_check_alert_message = 2131361980;
	    public static final int purchase_ateamid_check_alert_title = 2131361981;
	    public static final int purchase_button_format = 2131361982;
	    public static final int purchase_complete_cancel = 2131361983;
	    public static final int purchase_complete_message = 2131361984;
	    public static final int purchase_complete_title = 2131361985;
	    public static final int purchase_failed_cancel = 2131361986;
	    public static final int purchase_failed_message = 2131361987;
	    public static final int purchase_failed_title = 2131361988;
	    public static final int purchase_items_filler_text = 2131361989;
	    public static final int purchase_label_sp = 2131361990;
	    public static final int purchase_market_billing_unavailable_message = 2131361991;
	    public static final int purchase_market_billing_unavailable_title = 2131361992;
	    public static final int purchase_market_please_accept = 2131361993;
	    public static final int purchase_notice_message = 2131361994;
	    public static final int purchase_notice_title = 2131361995;
	    public static final int purchase_rejected_message = 2131361996;
	    public static final int purchase_rejected_title = 2131361997;
	    public static final int recent_transactions = 2131361998;
	    public static final int restoring_transactions = 2131362003;
	    public static final int return_title_alert_message = 2131362004;
	    public static final int select_item = 2131362013;
	    public static final int tapjoy_appid = 2131362019;
	    public static final int tapjoy_secret = 2131362020;
	    public static final int title_menu_gfxboost_off = 2131362021;
	    public static final int title_menu_gfxboost_on = 2131362022;
	    public static final int title_menu_gfxboost_text = 2131362023;
	    public static final int title_menu_notification_off = 2131362024;
	    public static final int title_menu_notification_on = 2131362025;
	    public static final int title_menu_notification_text = 2131362026;
	    public static final int title_menu_userhash_text = 2131362027;
	    public static final int title_menu_version_text = 2131362028;
	    public static final int tnk_applist_header = 2131362029;
	    public static final int toolbar_label_home = 2131362031;
	    public static final int toolbar_label_menu = 2131362032;
	    public static final int toolbar_label_menu_1 = 2131362033;
	    public static final int toolbar_label_menu_2 = 2131362034;
	    public static final int toolbar_label_menu_3 = 2131362035;
	    public static final int toolbar_shortcut_label_collection = 2131362036;
	    public static final int toolbar_shortcut_label_friend = 2131362037;
	    public static final int toolbar_shortcut_label_fusion = 2131362038;
	    public static final int toolbar_shortcut_label_help = 2131362039;
	    public static final int toolbar_shortcut_label_information = 2131362040;
	    public static final int toolbar_shortcut_label_mission = 2131362041;
	    public static final int toolbar_shortcut_label_option = 2131362042;
	    public static final int toolbar_shortcut_label_profile = 2131362043;
	    public static final int toolbar_shortcut_label_raid = 2131362044;
	    public static final int toolbar_shortcut_label_ranking = 2131362045;
	    public static final int toolbar_shortcut_label_shop = 2131362046;
	    public static final int toolbar_shortcut_label_summon = 2131362047;

	    public static final int tstore_appid = 2131362048;
	    public static final int tstore_continue_item_purchase_cancel = 2131362049;
	    public static final int tstore_continue_item_purchase_message = 2131362050;
	    public static final int tstore_continue_item_purchase_purchase = 2131362051;
	    public static final int tstore_item_query_failed_message = 2131362052;

	    public static final int two_handed_sword = 2131362053;

	    public static final int updating_attention = 2131362055;
	    public static final int updating_progress_all = 2131362056;
	    public static final int updating_progress_file = 2131362057;
	    public static final int verup_recommend_cancel = 2131362058;
	    public static final int verup_recommend_message = 2131362059;
	    public static final int verup_recommend_ok = 2131362060;
	    public static final int verup_recommend_title = 2131362061;
	    public static final int verup_require_cancel = 2131362062;
	    public static final int verup_require_message = 2131362063;
	    public static final int verup_require_ok = 2131362064;
	    public static final int verup_require_title = 2131362065;
	    public static final int welcome = 2131362066;
	    
	}
	
	public static final class raw {
		
		private raw() {}
	
		/** Background Music */
	    public static final int bgm_abysslot_battle = 2131296256;
	    public static final int bgm_abysslot_lobby = 2131296257;
	    public static final int bgm_abysslot_slot = 2131296258;
	    public static final int bgm_battle = 2131296259;
	    public static final int bgm_blackjack = 2131296260;
	    public static final int bgm_cl_battle = 2131296261;
	    public static final int bgm_cl_main = 2131296262;
	    public static final int bgm_ev1 = 2131296263;
	    public static final int bgm_ev2 = 2131296264;
	    public static final int bgm_ev3 = 2131296265;
	    public static final int bgm_ev4 = 2131296266;
	    public static final int bgm_ev5 = 2131296267;
	    public static final int bgm_ev6 = 2131296268;
	    public static final int bgm_game = 2131296269;
	    public static final int bgm_game_old = 2131296270;
	    public static final int bgm_mission_select = 2131296271;
	    public static final int bgm_normal_battle = 2131296272;
	    public static final int bgm_normal_fight = 2131296273;
	    public static final int bgm_op = 2131296274;
	    public static final int bgm_seeker = 2131296275;
	    public static final int bgm_story = 2131296276;
	    public static final int bgm_story_anger = 2131296277;
	    public static final int bgm_story_sorrow = 2131296278;
	    public static final int bgm_week_day_battle = 2131296279;
	    public static final int bgm_xmas = 2131296280;
	    /** Movies. */
	    public static final int mov_fusion_blue = 2131296281;

	    public static final int mov_fusion_red = 2131296282;

	    public static final int mov_op = 2131296283;
	    public static final int mov_summon_11 = 2131296284;
	    public static final int mov_summon_blue = 2131296285;
	    public static final int mov_summon_red = 2131296286;
	    public static final int mov_summon_x = 2131296287;
	    
	}
	
	public static final class layout {
	
		private layout() {}
		
		public static final int announce = 2131230720;
		
		public static final int fragment_billing = 2131230741;
		
		public static final int fragment_loading = 2131230742;
		/** フラグメントのレイアウト */
	    public static final int fragment_main = 2131230743;
	    
	    public static final int fragment_main_button = 2131230744;
	    
	    public static final int fragment_monster_button = 2131230745;
	    
	    public static final int fragment_options = 2131230746;
	    
	    public static final int fragment_purchase = 2131230747;
	    
	    public static final int fragment_social = 2131230748;
	    
	    public static final int fragment_sub_menu_button = 2131230749;
	    
		public static final int fragment_title = 2131230750;

		public static final int main = 2131230751;
		
		public static final int purchase_item = 2131230768;
		
		public static final int title_debug_text = 2131230769;

		public static final int web = 2131230770;

	}
	
	public static final class integer {
		
		private integer() {}

		/** 無料アドタイプ */
	    public static final int ateamid_ad_type = 2131165184;
	    /** モバパス用 */
	    public static final int ateamid_mediaid = 2131165185;

	    public static final int dorlatro_appid = 2131165188;		
		
	}
	
	public static final class id {
		
		private id() {}
		
		public static final int announceCloseButton = 2131099659;

		public static final int announceReadme = 2131099660;

		public static final int announceView = 2131099661;

		public static final int announceWebView = 2131099662;

		public static final int asuiroBanner = 2131099663;
		
		public static final int background = 2131099666;

		public static final int billingButton = 2131099667;

		public static final int browser = 2131099670;
		
		public static final int button_free_sp = 2131099671;
		
		public static final int button_option_close = 2131099672;
		
		public static final int button_option_credit = 2131099673;
		
		public static final int button_option_help = 2131099674;
		
		public static final int button_platform_ateamid = 2131099675;
		
		public static final int button_platform_facebook = 2131099676;
		
		public static final int button_platform_twitter = 2131099677;
		
		public static final int button_purchase = 2131099678;
		
		public static final int button_purchase_close = 2131099679;

		public static final int currentProgressBar = 2131099706;

		public static final int currentProgressText = 2131099707;
		
		public static final int current_soul_point = 2131099708;

		public static final int eulaWebView = 2131099712;
		/** フラグメントID */
		public static final int fragment = 2131099741;

		public static final int fragment_main_button = 2131099742;

		public static final int fragment_main_screen = 2131099743;

		public static final int fragment_monster_button = 2131099744;

		public static final int fragment_social = 2131099745;

		public static final int fragment_sub_menu_button = 2131099746;

		public static final int loadingImage = 2131099758;

		public static final int loadingView = 2131099759;
		
		public static final int main = 2131099760;
		
		public static final int main_battle = 2131099761;
		
		public static final int main_battle_icon = 2131099762;
		
		public static final int main_battle_overlay = 2131099763;

		public static final int main_home = 2131099764;
		
		public static final int main_home_icon = 2131099765;
		
		public static final int main_home_overlay = 2131099766;

		public static final int main_menu = 2131099767;
		
		public static final int main_menu_icon = 2131099768;

		public static final int main_mission = 2131099769;

		public static final int main_mission_icon = 2131099770;
		
		public static final int main_mission_overlay = 2131099771;

		public static final int main_monster = 2131099772;

		public static final int main_monster_icon = 2131099773;

		public static final int main_summon = 2131099774;
		
		public static final int main_summon_icon = 2131099775;
		
		public static final int main_summon_overlay = 2131099776;
		
		public static final int menuButton = 2131099778;

		public static final int movieView = 2131099779;

		public static final int option_bgm_off = 2131099786;

		public static final int option_bgm_on = 2131099787;

		public static final int option_contents = 2131099788;

		public static final int option_header = 2131099789;

		public static final int option_radiogroup_bgm = 2131099790;
		
		public static final int option_radiogroup_sacrifice = 2131099791;
		
		public static final int option_radiogroup_se = 2131099792;
		
		public static final int option_radiogroup_summon = 2131099793;
		
		public static final int option_sacrifice_off = 2131099794;
		
		public static final int option_sacrifice_on = 2131099795;
		
		public static final int option_se_off = 2131099796;
		
		public static final int option_se_on = 2131099797;
		
		public static final int option_summon_off = 2131099798;
		
		public static final int option_summon_on = 2131099799;
		
		public static final int privacyPolicyWebView = 2131099801;

		public static final int purchase_info = 2131099802;

		public static final int purchase_items = 2131099803;
		
		public static final int purchase_items_filler_message = 2131099804;

		public static final int purchase_notice_body = 2131099805;

		public static final int purchase_notice_header = 2131099806;

		public static final int showEulaButton = 2131099811;
		
		public static final int showPrivacyPolicyButton = 2131099812;

		public static final int social_web = 2131099814;

		public static final int soul_point_amount_label = 2131099815;
		
		public static final int soul_point_premium = 2131099816;
		/** タイトルボタン 単体 */
	    public static final int startButton = 2131099819;
	    
	    public static final int startButtonTitle = 2131099820;

	    public static final int sub_badge = 2131099822;
	    
	    public static final int sub_badge_icon = 2131099823;

	    public static final int sub_bbs = 2131099824;
	    
	    public static final int sub_bbs_icon = 2131099825;

	    public static final int sub_collection = 2131099826;
	    
	    public static final int sub_collection_icon = 2131099827;

	    public static final int sub_deck = 2131099828;
	    
	    public static final int sub_deck_icon = 2131099829;

	    public static final int sub_divine_evolution = 2131099830;
	    
	    public static final int sub_divine_evolution_icon = 2131099831;

	    public static final int sub_evolution = 2131099832;
	    
	    public static final int sub_evolution_icon = 2131099833;

	    public static final int sub_ex_evolution = 2131099834;
	    
	    public static final int sub_ex_evolution_icon = 2131099835;

	    public static final int sub_ex_inherit_skill_icon = 2131099836;
	    
	    public static final int sub_friend = 2131099837;
	    
	    public static final int sub_friend_icon = 2131099838;

	    public static final int sub_guild = 2131099839;
	    
	    public static final int sub_guild_icon = 2131099840;

	    public static final int sub_help = 2131099841;
	    
	    public static final int sub_help_icon = 2131099842;

	    public static final int sub_inherit_skill = 2131099843;
	    
	    public static final int sub_item = 2131099844;

	    public static final int sub_item_icon = 2131099845;
	    
	    public static final int sub_jewel = 2131099846;

	    public static final int sub_jewel_icon = 2131099847;
	    
	    public static final int sub_limit_break = 2131099848;

	    public static final int sub_limit_break_icon = 2131099849;

	    public static final int sub_market = 2131099850;
	    
	    public static final int sub_market_icon = 2131099851;
	    
	    public static final int sub_option = 2131099852;
	    
	    public static final int sub_option_icon = 2131099853;

	    public static final int sub_pawn_slot = 2131099854;
	    
	    public static final int sub_pawn_slot_icon = 2131099855;
	    
	    public static final int sub_present_box = 2131099856;

	    public static final int sub_present_box_icon = 2131099857;

	    public static final int sub_profile = 2131099858;
	    
	    public static final int sub_profile_icon = 2131099859;
	    
	    public static final int sub_raid = 2131099860;
	    
	    public static final int sub_raid_icon = 2131099861;
	    
	    public static final int sub_relica = 2131099862;
	    
	    public static final int sub_relica_icon = 2131099863;
	    
	    public static final int sub_sacrifice = 2131099864;
	    
	    public static final int sub_sacrifice_icon = 2131099865;
	    
	    public static final int sub_sell = 2131099866;
	    
	    public static final int sub_sell_icon = 2131099867;
	    
	    public static final int sub_shop = 2131099868;
	    
	    public static final int sub_shop_icon = 2131099869;

	    public static final int sub_storage = 2131099870;
	    
	    public static final int sub_storage_icon = 2131099871;
	    
	    public static final int sub_synergy = 2131099872;
	    
	    public static final int sub_synergy_icon = 2131099873;
	    
	    public static final int sub_wrath_skill_change = 2131099874;
	    
	    public static final int sub_wrath_skill_change_icon = 2131099875;
		
	    public static final int titleImage = 2131099885;

	    public static final int title_debug_text = 2131099886;

	    public static final int unzipProgress = 2131099889;
	    
	    public static final int updateView = 2131099890;
	    
	    public static final int videoView = 2131099891;
	    
	    public static final int wholeProgressBar = 2131099892;
	    
	    public static final int wholeProgressText = 2131099893;
		
		
	}
	
	public static final class drawable {
		
		private drawable() {}

		public static final int banner_bg = 2131034112;
		
		public static final int btn_eula = 2131034113;

		public static final int btn_menu = 2131034114;

		public static final int btn_privacy_policy = 2131034115;

		public static final int button_back = 2131034116;

		public static final int button_back_off = 2131034117;

		public static final int button_back_on = 2131034118;

		public static final int button_cancel = 2131034119;

		public static final int button_cancel_on = 2131034120;

		public static final int button_close = 2131034121;

		public static final int button_close_img = 2131034122;

		public static final int button_close_on = 2131034123;
		
		public static final int button_free_sp = 2131034124;
		
		public static final int button_free_sp_img = 2131034125;
		
		public static final int button_free_sp_on = 2131034126;

		public static final int button_next_off = 2131034127;

		public static final int button_next_on = 2131034128;

		public static final int button_off = 2131034129;
		
		public static final int button_off_selected = 2131034130;

		public static final int button_ok_off = 2131034131;

		public static final int button_ok_on = 2131034132;

		public static final int button_on = 2131034133;
		
		public static final int button_on_selected = 2131034134;

		public static final int button_option_close_img = 2131034135;
		
		public static final int button_option_credit_img = 2131034136;
		
		public static final int button_option_goto_help_img = 2131034137;
		
		public static final int button_option_radio_off = 2131034138;
		
		public static final int button_option_radio_on = 2131034139;
		
		public static final int button_purchase_img = 2131034140;
		
		public static final int ic_launcher = 2131034221;

		public static final int loading_img = 2131034222;

		public static final int nbg_default = 2131034224;

		public static final int nbg_title_0 = 2131034225;

		public static final int nbg_title_1 = 2131034226;

		public static final int nbg_title_2 = 2131034227;

		public static final int nbg_title_3 = 2131034228;

		public static final int nbg_title_4 = 2131034229;

	    public static final int option_base_4 = 2131034244;
	    
	    public static final int option_base_5 = 2131034245;

	    public static final int option_credit = 2131034246;
	    
	    public static final int option_credit_highlight = 2131034247;

	    public static final int option_goto_help = 2131034248;
	    
	    public static final int option_goto_help_highlight = 2131034249;

	    public static final int option_header = 2131034250;
	    
	    public static final int option_title_frame = 2131034251;

	    public static final int pf_ateamid_invalid = 2131034252;
	    
	    public static final int pf_ateamid_invalid_normal = 2131034253;
	    
	    public static final int pf_ateamid_invalid_pressed = 2131034254;

	    public static final int pf_ateamid_valid = 2131034255;
	    
	    public static final int pf_ateamid_valid_normal = 2131034256;
	    
	    public static final int pf_ateamid_valid_pressed = 2131034257;

	    public static final int pf_facebook_invalid = 2131034258;
	    
	    public static final int pf_facebook_invalid_normal = 2131034259;
	    
	    public static final int pf_facebook_invalid_pressed = 2131034260;

	    public static final int pf_facebook_valid = 2131034261;
	    
	    public static final int pf_facebook_valid_normal = 2131034262;
	    
	    public static final int pf_facebook_valid_pressed = 2131034263;

	    public static final int pf_twitter_invalid = 2131034264;
	    
	    public static final int pf_twitter_invalid_normal = 2131034265;
	    
	    public static final int pf_twitter_invalid_pressed = 2131034266;

	    public static final int pf_twitter_valid = 2131034267;
	    
	    public static final int pf_twitter_valid_normal = 2131034268;
	    
	    public static final int pf_twitter_valid_pressed = 2131034269;

	    public static final int purchase_button = 2131034270;
	    
	    public static final int purchase_button_highlight = 2131034271;

	    public static final int purchase_header = 2131034272;

	    public static final int purchase_info = 2131034273;

	    public static final int purchase_soulpoint_bar = 2131034274;

	    public static final int purchase_soulpoint_frame = 2131034275;

	    public static final int purchase_soulpoint_text = 2131034276;
	    
	    public static final int purchase_tagbar = 2131034277;

	    public static final int tb_battle_bg = 2131034278;

	    public static final int tb_battle_icon = 2131034279;

	    public static final int tb_expandable_overlay = 2131034280;

	    public static final int tb_home_bg = 2131034281;
	    
	    public static final int tb_home_icon = 2131034282;
	    
	    public static final int tb_mc_bg_00 = 2131034283;
	    
	    public static final int tb_mc_bg_00_on = 2131034284;
	    
	    public static final int tb_mc_bg_01 = 2131034285;
	    
	    public static final int tb_mc_bg_01_on = 2131034286;
	    
	    public static final int tb_mc_bg_02 = 2131034287;
	    
	    public static final int tb_mc_bg_02_on = 2131034288;
	    
	    public static final int tb_mc_bg_10 = 2131034289;
	    
	    public static final int tb_mc_bg_10_on = 2131034290;
	    
	    public static final int tb_mc_bg_11 = 2131034291;
	    
	    public static final int tb_mc_bg_11_on = 2131034292;
	    
	    public static final int tb_mc_bg_12 = 2131034293;

	    public static final int tb_mc_bg_12_on = 2131034294;
	    
	    public static final int tb_mc_deck_icon = 2131034295;
	    
	    public static final int tb_mc_deck_icon_img = 2131034296;
	    
	    public static final int tb_mc_deck_icon_on = 2131034297;
	    
	    public static final int tb_mc_divine_evolution_icon = 2131034298;
	    
	    public static final int tb_mc_divine_evolution_icon_img = 2131034299;
	    
	    public static final int tb_mc_divine_evolution_icon_on = 2131034300;
	    
	    public static final int tb_mc_evolution_icon = 2131034301;
	    
	    public static final int tb_mc_evolution_icon_img = 2131034302;
	    
	    public static final int tb_mc_evolution_icon_on = 2131034303;
	    
	    public static final int tb_mc_ex_evolution_icon = 2131034304;
	    
	    public static final int tb_mc_ex_evolution_icon_img = 2131034305;
	    
	    public static final int tb_mc_ex_evolution_icon_on = 2131034306;
	    
	    public static final int tb_mc_fusion_icon = 2131034307;

	    public static final int tb_mc_fusion_icon_img = 2131034308;

	    public static final int tb_mc_fusion_icon_on = 2131034309;

	    public static final int tb_mc_inherit_skill_icon = 2131034310;
	    
	    public static final int tb_mc_inherit_skill_icon_img = 2131034311;
	    
	    public static final int tb_mc_inherit_skill_icon_on = 2131034312;

	    public static final int tb_mc_limit_break_icon_img = 2131034313;
	    
	    public static final int tb_mc_limitbreak_icon = 2131034314;
	    
	    public static final int tb_mc_limitbreak_icon_on = 2131034315;
	    
	    public static final int tb_mc_market_icon = 2131034316;
	    
	    public static final int tb_mc_market_icon_img = 2131034317;
	    
	    public static final int tb_mc_market_icon_on = 2131034318;

	    public static final int tb_mc_pawn_slot_icon = 2131034319;
	    
	    public static final int tb_mc_pawn_slot_icon_img = 2131034320;
	    
	    public static final int tb_mc_pawn_slot_icon_on = 2131034321;
	    
	    public static final int tb_mc_sell_icon = 2131034322;
	    
	    public static final int tb_mc_sell_icon_img = 2131034323;
	    
	    public static final int tb_mc_sell_icon_on = 2131034324;
	    
	    public static final int tb_mc_storage_icon = 2131034325;
	    
	    public static final int tb_mc_storage_icon_img = 2131034326;
	    
	    public static final int tb_mc_storage_icon_on = 2131034327;

	    public static final int tb_mc_synergy_icon = 2131034328;
	    
	    public static final int tb_mc_synergy_icon_img = 2131034329;
	    
	    public static final int tb_mc_synergy_icon_on = 2131034330;
	    
	    public static final int tb_mc_wrath_skill_change_icon = 2131034331;
	    
	    public static final int tb_mc_wrath_skill_change_icon_img = 2131034332;

	    public static final int tb_mc_wrath_skill_change_icon_on = 2131034333;
	    
	    public static final int tb_menu_bg = 2131034334;

	    public static final int tb_menu_bg_expand = 2131034335;

	    public static final int tb_menu_icon = 2131034336;

	    public static final int tb_menu_icon_expand = 2131034337;

	    public static final int tb_menu_icon_img = 2131034338;

	    public static final int tb_menu_icon_on = 2131034339;

	    public static final int tb_mission_bg = 2131034340;

	    public static final int tb_mission_icon = 2131034341;

	    public static final int tb_mission_icon_on = 2131034342;

	    public static final int tb_monster_bg = 2131034343;

	    public static final int tb_monster_bg_expand = 2131034344;
	    
	    public static final int tb_monster_icon = 2131034345;
	    
	    public static final int tb_monster_icon_expand = 2131034346;
	    
	    public static final int tb_monster_icon_img = 2131034347;
	    
	    public static final int tb_monster_icon_on = 2131034348;

	    public static final int tb_overlay = 2131034349;

	    public static final int tb_overlay_black = 2131034350;

	    public static final int tb_sc_badge_icon = 2131034351;
	    
	    public static final int tb_sc_badge_icon_img = 2131034352;
	    
	    public static final int tb_sc_badge_icon_on = 2131034353;
	    
	    public static final int tb_sc_bbs_icon = 2131034354;
	    
	    public static final int tb_sc_bbs_icon_img = 2131034355;
	    
	    public static final int tb_sc_bbs_icon_on = 2131034356;

	    public static final int tb_sc_bg_00 = 2131034357;

	    public static final int tb_sc_bg_01 = 2131034358;
	    
	    public static final int tb_sc_bg_02 = 2131034359;
	    
	    public static final int tb_sc_bg_10 = 2131034360;
	    
	    public static final int tb_sc_bg_11 = 2131034361;

	    public static final int tb_sc_bg_12 = 2131034362;

	    public static final int tb_sc_bg_20 = 2131034363;

	    public static final int tb_sc_bg_21 = 2131034364;
	    
	    public static final int tb_sc_bg_22 = 2131034365;

	    public static final int tb_sc_bg_30 = 2131034366;

	    public static final int tb_sc_bg_31 = 2131034367;

	    public static final int tb_sc_bg_32 = 2131034368;

	    public static final int tb_sc_collection_icon = 2131034369;

	    public static final int tb_sc_collection_icon_img = 2131034370;

	    public static final int tb_sc_collection_icon_on = 2131034371;

	    public static final int tb_sc_friend_icon = 2131034372;

	    public static final int tb_sc_friend_icon_img = 2131034373;

	    public static final int tb_sc_friend_icon_on = 2131034374;

	    public static final int tb_sc_guild_icon = 2131034375;

	    public static final int tb_sc_guild_icon_img = 2131034376;

	    public static final int tb_sc_guild_icon_on = 2131034377;

	    public static final int tb_sc_help_icon = 2131034378;

	    public static final int tb_sc_help_icon_img = 2131034379;

	    public static final int tb_sc_help_icon_on = 2131034380;

	    public static final int tb_sc_information_icon = 2131034381;

	    public static final int tb_sc_information_icon_img = 2131034382;

	    public static final int tb_sc_information_icon_on = 2131034383;

	    public static final int tb_sc_item_icon = 2131034384;

	    public static final int tb_sc_item_icon_img = 2131034385;

	    public static final int tb_sc_item_icon_on = 2131034386;

	    public static final int tb_sc_jewel_icon = 2131034387;

	    public static final int tb_sc_jewel_icon_img = 2131034388;

	    public static final int tb_sc_jewel_icon_on = 2131034389;

	    public static final int tb_sc_market_icon = 2131034390;

	    public static final int tb_sc_market_icon_img = 2131034391;

	    public static final int tb_sc_market_icon_on = 2131034392;

	    public static final int tb_sc_option_icon = 2131034393;

	    public static final int tb_sc_option_icon_img = 2131034394;

	    public static final int tb_sc_option_icon_on = 2131034395;
	    
	    public static final int tb_sc_overlay = 2131034396;
	    
	    public static final int tb_sc_overlay_red = 2131034397;
	    
	    public static final int tb_sc_presentbox_icon = 2131034398;

	    public static final int tb_sc_presentbox_icon_img = 2131034399;
	    
	    public static final int tb_sc_presentbox_icon_on = 2131034400;

	    public static final int tb_sc_profile_icon = 2131034401;

	    public static final int tb_sc_profile_icon_img = 2131034402;
	    
	    public static final int tb_sc_profile_icon_on = 2131034403;
	    
	    public static final int tb_sc_raid_icon = 2131034404;
	    
	    public static final int tb_sc_raid_icon_img = 2131034405;
	    
	    public static final int tb_sc_raid_icon_on = 2131034406;
	    
	    public static final int tb_sc_relica_icon = 2131034407;
	    
	    public static final int tb_sc_relica_icon_img = 2131034408;

	    public static final int tb_sc_relica_icon_on = 2131034409;
	    
	    public static final int tb_sc_shop_icon = 2131034410;
	    
	    public static final int tb_sc_shop_icon_img = 2131034411;
	    
	    public static final int tb_sc_shop_icon_on = 2131034412;

	    public static final int tb_summon_bg = 2131034413;
	    
	    public static final int tb_summon_icon = 2131034414;

	    public static final int title_announce = 2131034415;
	    
	    public static final int title_crest = 2131034416;

	    public static final int title_readme = 2131034417;

	    public static final int title_start = 2131034418;

	    public static final int title_start_normal = 2131034419;

	    public static final int title_start_pressed = 2131034420;

	    public static final int title_update = 2131034421;

	    /** Waiting Icon */
	    public static final int waiting_1 = 2131034423;

	    public static final int waiting_2 = 2131034424;
	    
	    public static final int waiting_3 = 2131034425;

	    public static final int waiting_4 = 2131034426;

	    public static final int waiting_5 = 2131034427;

	    public static final int waiting_6 = 2131034428;
	    
	    public static final int waiting_7 = 2131034429;

	    public static final int waiting_8 = 2131034430;		
		
	}
	
	public static final class dimen {

		private dimen() {}
		
		public static final int announce_frame_height = 2130968576;
		
		public static final int main_menu_height = 2130968598;

		public static final int monster_menu_height = 2130968599;

		public static final int sub_menu_height = 2130968615;

		public static final int title_agreement_button_height = 2130968620;

		public static final int title_agreement_button_width = 2130968621;

		public static final int title_agreement_margin_top = 2130968622;

		public static final int title_agreement_margin_top2 = 2130968623;

		public static final int title_crest_height = 2130968624;

		public static final int title_crest_width = 2130968625;

		public static final int title_menu_height = 2130968626;
		
		public static final int title_menu_width = 2130968627;
		
		public static final int title_title_height = 2130968628;
		
		public static final int title_title_width = 2130968629;

	}
	
	public static final class anim {

		private anim() {}
		
		public static final int fragment_enter = 2130771968;
		public static final int fragment_exit = 2130771969;
	
		/** Animation */
	    public static final int title_start = 2130771970;
		
	}
	
}
