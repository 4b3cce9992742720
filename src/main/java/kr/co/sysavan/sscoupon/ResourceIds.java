/*
 * Holds fixed integer resource ids for code that looks resources up by number instead of through a
 * generated class. The ids are grouped by resource type: bools, drawables, layouts, misc, strings
 * and views. The dialog and the activity pass LayoutIds.sscoupon_dlg to setContentView and
 * ViewIds.coupon_webview to findViewById. Each value has to equal the id the build gives that
 * resource in the packaged app. If they drift apart, those lookups find another resource or none,
 * and findViewById can return null, which the callers cast and use at once.
 */
package kr.co.sysavan.sscoupon;

public final class ResourceIds {
	
	public static final class BoolIds {
		public static final int sspatcher_ssipdp_use_check_signature = 0x7f080005;
		public static final int sspatcher_ssudid_use_external_force = 0x7f080006;
		public static final int sspatcher_ssudid_use_external_under_android_m = 0x7f080007;
	}

	public static final class DrawableIds {
		public static final int sscoupon_btn_ok = 0x7f0200a0;
		public static final int sscoupon_btn_retry = 0x7f0200a1;
		public static final int sscoupon_check_connection = 0x7f0200a2;
		public static final int sscoupon_frame = 0x7f0200a3;
		public static final int sscoupon_title = 0x7f0200a4;
		public static final int sscoupon_title_text = 0x7f0200a5;
	}

	/**
	 * The dialog and the activity both inflate sscoupon_dlg, so this layout must contain a view
	 * with ViewIds.coupon_webview.
	 */
	public static final class LayoutIds {
		public static final int sscoupon_dlg = 0x7f03003f;
		
		public static final int sscoupon_error_connection = 0x7f030040;

		public static final int sscoupon_test_activity = 0x7f030041;
		public static final int sscoupon_webview = 0x7f030042;
	}

	public static final class MiscIds {
		public static final int sscoupon_true_false = 0x7f0a0001;
	}

	public static final class StringIds {

		public static final int sscoupon_app_name = 0x7f050077;
		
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

	/**
	 * Both callers cast the view found under coupon_webview straight to SSCouponWebView, so that
	 * view must be of that class or a subclass, or the cast throws ClassCastException.
	 */
	public static final class ViewIds {
		public static final int btn_ok = 0x7f0b00ab;
		public static final int btn_retry = 0x7f0b00aa;
		public static final int coupon_webview = 0x7f0b00b8;
		public static final int rl_loading_failed = 0x7f0b00b6;
		public static final int rl_loading_now  = 0x7f0b00b7;
		public static final int wv_main = 0x7f0b00b5;
		public static final int et_app_id = 0x7f0b00ad;
		public static final int et_url = 0x7f0b00ac;
		public static final int et_coupon_code = 0x7f0b00bb;
		public static final int et_device_id = 0x7f0b00b9;
		public static final int et_partner = 0x7f0b00ba;
		public static final int btn_test = 0x7f0b00b4;
		public static final int cb_overviewmode = 0x7f0b00b2;
		public static final int cb_overwriteuseragent = 0x7f0b00b3;
		public static final int spin_view = 0x7f0b00bc;
	}

}
