/*
 * Hard-coded Android resource IDs grouped by resource kind, used where the generated R class would
 * otherwise be referenced. Each value must equal the ID of the matching resource in the app's
 * built resource table; otherwise setContentView cannot find the layout or findViewById returns
 * null.
 */
package kr.co.sysavan.ssboard;

public final class ResourceIds
{
	public static final class  BoolIds {
		public static final int sspatcher_ssipdp_use_check_signature = 0x7f080005;
		public static final int sspatcher_ssudid_use_external_force = 0x7f080006;
		public static final int sspatcher_ssudid_use_external_under_android_m = 0x7f080007;
	}
	
	public static final class StringIds {
		public static final int ssboard_true_false = 0x7f0a0000;
	}
	
	public static final class DrawableIds {
		public static final int ssboard_btn_ok = 0x7f02009a;
		public static final int ssboard_btn_retry = 0x7f02009b;
		public static final int ssboard_check_connection = 0x7f02009c;
		public static final int ssboard_frame = 0x7f02009d;
		public static final int ssboard_title = 0x7f02009e;
		public static final int ssboard_title_text = 0x7f02009f;
	}
	
	/**
	 * ssboard_dlg is the content of both SSBoardActivity and SSBoardDialog, and ssboard_webview is
	 * inflated inside SSBoardWebView.
	 */
	public static final class LayoutIds {
		public static final int ssboard_dlg = 0x7f03003b;
		public static final int ssboard_error_connection = 0x7f03003c;
		public static final int ssboard_test_activity = 0x7f03003d;
		public static final int ssboard_webview = 0x7f03003e;
	}
	
	/**
	 * SSBoardWebView looks up wv_main, rl_loading_failed, rl_loading_now, btn_ok and btn_retry
	 * inside the inflated ssboard_webview layout; board_webview must be an SSBoardWebView inside
	 * ssboard_dlg, since both hosts cast it to that class.
	 */
	public static final class ViewIds {
		public static final int board_webview = 0x7f0b00a9;
		public static final int btn_ok = 0x7f0b00ab;
		public static final int btn_retry = 0x7f0b00aa;
		public static final int rl_loading_failed = 0x7f0b00b6;
		public static final int rl_loading_now = 0x7f0b00b7;
		public static final int wv_main = 0x7f0b00b5;
		
		public static final int et_app_id = 0x7f0b00ad;
		public static final int et_board_set = 0x7f0b00af;
		public static final int et_board = 0x7f0b00b0;
		public static final int et_board_title = 0x7f0b00b1;
		public static final int et_url = 0x7f0b00ac;
		
		public static final int btn_test = 0x7f0b00b4;
		
		public static final int et_player_key = 0x7f0b00ae;
		public static final int cb_overviewmode = 0x7f0b00b2;
		public static final int cb_overwriteuseragent = 0x7f0b00b3;
	}
	
	public static final class FlagIds {
		public static final int sspatcher_check_update = 0x7f050057;
		public static final int sspatcher_dlg_cancel = 0x7f050058;
		public static final int sspatcher_dlg_confirm = 0x7f050059;
		public static final int sspatcher_dlg_exit = 0x7f05005a;
		public static final int sspatcher_dlg_retry = 0x7f05005b;
		public static final int sspatcher_dlg_update = 0x7f05005c;
		public static final int sspatcher_fatal_dlg_title = 0x7f05005d;
		public static final int sspatcher_fatal_failed_to_connect_to_server = 0x7f05005e;
		public static final int sspatcher_network_airplane = 0x7f05005f;
		public static final int sspatcher_network_file_invalid = 0x7f050060;
		public static final int sspatcher_network_file_not_downloaded = 0x7f050061;
		public static final int sspatcher_network_not_available = 0x7f050062;
		public static final int sspatcher_network_timeout = 0x7f050063;
		public static final int sspatcher_notice_dlg_title = 0x7f050064;
		public static final int sspatcher_patcher_updating_now = 0x7f050065;
	}
}
