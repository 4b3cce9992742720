package kr.co.sysavan.ssiap.res;

public final class R {
	public static final class Style {
		public static final int TextAppearance_Compat_Notification = 2131165325;
		public static final int TextAppearance_Compat_Notification_Info = 2131165326;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131165327;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131165471;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131165472;
		public static final int TextAppearance_Compat_Notification_Media = 2131165328;
		public static final int TextAppearance_Compat_Notification_Time = 2131165329;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131165330;
		public static final int TextAppearance_Compat_Notification_Title = 2131165331;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131165332;
		public static final int Theme_Transparent = 2131165491;
		public static final int Widget_Compat_NotificationActionContainer = 2131165333;
		public static final int Widget_Compat_NotificationActionText = 2131165334;
		public static final int Widget_Support_CoordinatorLayout = 2131165571;
	}

	public static final class Id {
		public static final int action0 = 2131427481;
		public static final int action_container = 2131427478;
		public static final int action_divider = 2131427485;
		public static final int action_image = 2131427479;
		public static final int action_text = 2131427480;
		public static final int actions = 2131427494;
		public static final int all = 2131427375;
		public static final int async = 2131427376;
		public static final int blocking = 2131427377;
		public static final int bottom = 2131427361;
		public static final int cancel_action = 2131427482;
		public static final int center = 2131427362;
		public static final int center_horizontal = 2131427363;
		public static final int center_vertical = 2131427364;
		public static final int chronometer = 2131427490;
		public static final int clip_horizontal = 2131427365;
		public static final int clip_vertical = 2131427366;
		public static final int end = 2131427367;
		public static final int end_padder = 2131427496;
		public static final int fill = 2131427368;
		public static final int fill_horizontal = 2131427369;
		public static final int fill_vertical = 2131427370;
		public static final int forever = 2131427378;
		public static final int icon = 2131427420;
		public static final int icon_group = 2131427495;
		public static final int info = 2131427491;
		public static final int italic = 2131427379;
		public static final int left = 2131427371;
		public static final int line1 = 2131427333;
		public static final int line3 = 2131427334;
		public static final int media_actions = 2131427484;
		public static final int none = 2131427348;
		public static final int normal = 2131427344;
		public static final int notification_background = 2131427492;
		public static final int notification_main_column = 2131427487;
		public static final int notification_main_column_container = 2131427486;
		public static final int right = 2131427372;
		public static final int right_icon = 2131427493;
		public static final int right_side = 2131427488;
		public static final int start = 2131427373;
		public static final int status_bar_latest_event_content = 2131427483;
		public static final int tag_transition_group = 2131427338;
		public static final int text = 2131427339;
		public static final int text2 = 2131427340;
		public static final int time = 2131427489;
		public static final int title = 2131427341;
		public static final int top = 2131427374;
	}

	public static final class LayoutRes {
		public static final int notification_action = 2130903081;
		public static final int notification_action_tombstone = 2130903082;
		public static final int notification_media_action = 2130903083;
		public static final int notification_media_cancel_action = 2130903084;
		public static final int notification_template_big_media = 2130903085;
		public static final int notification_template_big_media_custom = 2130903086;
		public static final int notification_template_big_media_narrow = 2130903087;
		public static final int notification_template_big_media_narrow_custom = 2130903088;
		public static final int notification_template_custom_big = 2130903089;
		public static final int notification_template_icon_group = 2130903090;
		public static final int notification_template_lines_media = 2130903091;
		public static final int notification_template_media = 2130903092;
		public static final int notification_template_media_custom = 2130903093;
		public static final int notification_template_part_chronometer = 2130903094;
		public static final int notification_template_part_time = 2130903095;
	}

	public static final class StringRes {
		public static final int ssiap_alert_title_info = 2131034181;
		public static final int ssiap_already_purchased = 2131034182;
		public static final int ssiap_btn_cancel = 2131034183;
		public static final int ssiap_btn_confirm = 2131034184;
		public static final int ssiap_btn_no = 2131034185;
		public static final int ssiap_btn_yes = 2131034186;
		public static final int ssiap_canceled_purchase = 2131034187;
		public static final int ssiap_check_bought_history = 2131034188;
		public static final int ssiap_complete_purchase = 2131034189;
		public static final int ssiap_confirm_purchase = 2131034190;
		public static final int ssiap_fail_etc = 2131034191;
		public static final int ssiap_fail_maintenance = 2131034192;
		public static final int ssiap_fail_network = 2131034193;
		public static final int ssiap_fail_restore = 2131034194;
		public static final int ssiap_popup_title_confirm = 2131034195;
		public static final int ssiap_processing_consume = 2131034196;
		public static final int ssiap_processing_purchase = 2131034197;
		public static final int ssiap_succ_restore = 2131034198;
		public static final int sspatcher_check_update = 2131034199;
		public static final int sspatcher_dlg_cancel = 2131034200;
		public static final int sspatcher_dlg_confirm = 2131034201;
		public static final int sspatcher_dlg_exit = 2131034202;
		public static final int sspatcher_dlg_retry = 2131034203;
		public static final int sspatcher_dlg_update = 2131034204;
		public static final int sspatcher_fatal_dlg_title = 2131034205;
		public static final int sspatcher_fatal_failed_to_connect_to_server = 2131034206;
		public static final int sspatcher_network_airplane = 2131034207;
		public static final int sspatcher_network_file_invalid = 2131034208;
		public static final int sspatcher_network_file_not_downloaded = 2131034209;
		public static final int sspatcher_network_not_available = 2131034210;
		public static final int sspatcher_network_timeout = 2131034211;
		public static final int sspatcher_notice_dlg_title = 2131034212;
		public static final int sspatcher_patcher_updating_now = 2131034213;
		public static final int status_bar_notification_info_overflow = 2131034180;
	}

	public static final class DrawableRes {
		public static final int notification_action_background = 2130837648;
		public static final int notification_bg = 2130837649;
		public static final int notification_bg_low = 2130837650;
		public static final int notification_bg_low_normal = 2130837651;
		public static final int notification_bg_low_pressed = 2130837652;
		public static final int notification_bg_normal = 2130837653;
		public static final int notification_bg_normal_pressed = 2130837654;
		public static final int notification_icon_background = 2130837655;
		public static final int notification_template_icon_bg = 2130837673;
		public static final int notification_template_icon_low_bg = 2130837674;
		public static final int notification_tile_bg = 2130837656;
		public static final int notify_panel_notification_icon_bg = 2130837657;
	}

	public static final class DimenRes {
		public static final int compat_button_inset_horizontal_material = 2131099752;
		public static final int compat_button_inset_vertical_material = 2131099753;
		public static final int compat_button_padding_horizontal_material = 2131099754;
		public static final int compat_button_padding_vertical_material = 2131099755;
		public static final int compat_control_corner_material = 2131099756;
		public static final int notification_action_icon_size = 2131099766;
		public static final int notification_action_text_size = 2131099767;
		public static final int notification_big_circle_margin = 2131099768;
		public static final int notification_content_margin_start = 2131099666;
		public static final int notification_large_icon_height = 2131099769;
		public static final int notification_large_icon_width = 2131099770;
		public static final int notification_main_column_padding_top = 2131099667;
		public static final int notification_media_narrow_margin = 2131099668;
		public static final int notification_right_icon_size = 2131099771;
		public static final int notification_right_side_padding_top = 2131099664;
		public static final int notification_small_icon_background_padding = 2131099772;
		public static final int notification_small_icon_size_as_large = 2131099773;
		public static final int notification_subtext_size = 2131099774;
		public static final int notification_top_pad = 2131099775;
		public static final int notification_top_pad_large_text = 2131099776;
	}

	public static final class ColorRes {
		public static final int notification_action_color_filter = 2131296256;
		public static final int notification_icon_bg_color = 2131296328;
		public static final int notification_material_background_media_default_color = 2131296329;
		public static final int primary_text_default_material_dark = 2131296334;
		public static final int ripple_material_light = 2131296339;
		public static final int secondary_text_default_material_dark = 2131296340;
		public static final int secondary_text_default_material_light = 2131296341;
	}

	public static final class IntegerRes {
		public static final int cancel_button_image_alpha = 2131492866;
		public static final int status_bar_notification_info_maxnum = 2131492870;
	}

	public static final class BoolRes {
		public static final int abc_action_bar_embed_tabs = 2131230720;
		public static final int sspatcher_ssipdp_use_check_signature = 2131230725;
		public static final int sspatcher_ssudid_use_external_force = 2131230726;
		public static final int sspatcher_ssudid_use_external_under_android_m = 2131230727;
	}

	public static final class Styleable {
		public static final int[] CoordinatorLayout = { 2130772156, 2130772157 };
		public static final int CoordinatorLayout_keylines = 0;
		public static final int CoordinatorLayout_statusBarBackground = 1;
		public static final int[] CoordinatorLayout_Layout = { 16842931, 2130772158, 2130772159, 2130772160,
				2130772161, 2130772162, 2130772163 };
		public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
		public static final int CoordinatorLayout_Layout_layout_behavior = 1;
		public static final int CoordinatorLayout_Layout_layout_anchor = 2;
		public static final int CoordinatorLayout_Layout_layout_keyline = 3;
		public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
		public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
		public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
		public static final int[] FontFamily = { 2130772172, 2130772173, 2130772174, 2130772175, 2130772176,
				2130772177 };
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderPackage = 1;
		public static final int FontFamily_fontProviderQuery = 2;
		public static final int FontFamily_fontProviderCerts = 3;
		public static final int FontFamily_fontProviderFetchStrategy = 4;
		public static final int FontFamily_fontProviderFetchTimeout = 5;
		public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130772178, 2130772179,
				2130772180 };
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_fontStyle = 3;
		public static final int FontFamilyFont_font = 4;
		public static final int FontFamilyFont_fontWeight = 5;
	}

	public static final class Attr {
		public static final int coordinatorLayoutStyle = 2130771968;
		public static final int font = 2130772179;
		public static final int fontProviderAuthority = 2130772172;
		public static final int fontProviderCerts = 2130772175;
		public static final int fontProviderFetchStrategy = 2130772176;
		public static final int fontProviderFetchTimeout = 2130772177;
		public static final int fontProviderPackage = 2130772173;
		public static final int fontProviderQuery = 2130772174;
		public static final int fontStyle = 2130772178;
		public static final int fontWeight = 2130772180;
		public static final int keylines = 2130772156;
		public static final int layout_anchor = 2130772159;
		public static final int layout_anchorGravity = 2130772161;
		public static final int layout_behavior = 2130772158;
		public static final int layout_dodgeInsetEdges = 2130772163;
		public static final int layout_insetEdge = 2130772162;
		public static final int layout_keyline = 2130772160;
		public static final int statusBarBackground = 2130772157;
	}
}
