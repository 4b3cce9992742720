/*
 * Holds Android resource identifiers as compile-time integer constants, grouped into nested
 * classes for strings, layouts, views, drawables and booleans. The values are fixed literals
 * rather than references to a generated R class, so they must match the ids that the build assigns
 * to those resources, or lookups return the wrong resource or fail.
 */
package kr.co.sysavan.movieplayer;

/**
 * Because each field is a static final int literal, javac copies the value into every class that
 * uses it, so after a value changes those classes must be recompiled to see it.
 */
public final class ResourceIds {

    public static final class StringIds{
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

    public static final class LayoutIds{
        public static final int ssmovieplayer_test = 0x7f030043;
    }

    public static final class ViewIds{
        public static final int ssmovieplayer_btn_next = 0x7f0b00c2;
        public static final int ssmovieplayer_btn_pause = 0x7f0b00c0;
        public static final int ssmovieplayer_btn_play = 0x7f0b00bf;
        public static final int ssmovieplayer_btn_prev = 0x7f0b00c1;
        public static final int ssmovieplayer_seekbar = 0x7f0b00be;
        public static final int ssmovieplayer_sv_holder = 0x7f0b00bd;
    }

    public static final class DrawableIds{
        public static final int ssmovieplayer_test_launcher = 0x7f0200a6;
    }

    public static final class BoolIds{
        public static final int sspatcher_ssipdp_use_check_signature = 0x7f080005;
        public static final int sspatcher_ssudid_use_external_force = 0x7f080006;
        public static final int sspatcher_ssudid_use_external_under_android_m = 0x7f080007;
    }
}
