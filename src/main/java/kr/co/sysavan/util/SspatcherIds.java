/*
 * Holds fixed int constants for sspatcher, split into a bool group and a string group by nested
 * static classes. Each field is a compile-time constant, so code that reads it has the value
 * copied in when compiled and must be rebuilt after any change here.
 */
package kr.co.sysavan.util;

public final class SspatcherIds {

	/**
	 * Nested and static, so fields are reached as
	 * SspatcherIds.BoolIds.sspatcher_ssudid_use_external_force without any instance.
	 */
	public static final class BoolIds {
		public static final int sspatcher_ssipdp_use_check_signature = 2131230725;

		public static final int sspatcher_ssudid_use_external_force = 2131230726;

		public static final int sspatcher_ssudid_use_external_under_android_m = 2131230727;
	}

	/**
	 * The values rise by exactly one per field, in declaration order, from the first field to the
	 * last.
	 */
	public static final class StringIds {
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
	}
}
