/*
 * Exposes the library's bool and string resource identifiers as public int constants, grouped by
 * resource type into two nested classes. The values are ids, not the resources themselves. Callers
 * resolve them through Resources or a Context, so an app that defines resources with the same
 * names changes what these ids resolve to.
 */
package kr.co.sysavan.sspatcher;

public final class ResourceIds {

    /**
     * Ids of bool resources; read them with Resources.getBoolean.
     */
    public static final class BoolIds {

        /**
         * Each constant takes the R field of the same name, so renaming or removing a resource
         * breaks compilation here until the constant is updated.
         */
        public static final int sspatcher_ssipdp_use_check_signature
                = R.bool.sspatcher_ssipdp_use_check_signature;

        public static final int sspatcher_ssudid_use_external_force
                = R.bool.sspatcher_ssudid_use_external_force;

        public static final int sspatcher_ssudid_use_external_under_android_m
                = R.bool.sspatcher_ssudid_use_external_under_android_m;
    }

    /**
     * Ids of string resources; resolve them with Context.getString or Resources.getString.
     */
    public static final class StringIds {
        public static final int sspatcher_dlg_confirm
            = R.string.sspatcher_dlg_confirm;

        public static final int sspatcher_dlg_cancel
            = R.string.sspatcher_dlg_cancel;

        public static final int sspatcher_dlg_retry
            = R.string.sspatcher_dlg_retry;

        public static final int sspatcher_dlg_update
            = R.string.sspatcher_dlg_update;

        public static final int sspatcher_dlg_exit
            = R.string.sspatcher_dlg_exit;

        public static final int sspatcher_notice_dlg_title
            = R.string.sspatcher_notice_dlg_title;

        public static final int sspatcher_fatal_dlg_title
            = R.string.sspatcher_fatal_dlg_title;

        public static final int sspatcher_fatal_failed_to_connect_to_server
            = R.string.sspatcher_fatal_failed_to_connect_to_server;

        public static final int sspatcher_check_update
            = R.string.sspatcher_check_update;

        public static final int sspatcher_patcher_updating_now
            = R.string.sspatcher_patcher_updating_now;

        ///////////////////////////////////////////////////////////////////
        // network error message

        public static final int sspatcher_network_airplane
            = R.string.sspatcher_network_airplane;

        public static final int sspatcher_network_file_invalid
            = R.string.sspatcher_network_file_invalid;

        public static final int sspatcher_network_file_not_downloaded
            = R.string.sspatcher_network_file_not_downloaded;

        public static final int sspatcher_network_not_available
            = R.string.sspatcher_network_not_available;

        public static final int sspatcher_network_timeout
            = R.string.sspatcher_network_timeout;
    }
}
