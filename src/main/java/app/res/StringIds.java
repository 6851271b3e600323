/*
 * Holds integer identifiers for string resources as public static final fields, mixing inline
 * constants with two fields set in a static initializer.
 */
package app.res;

/**
 * String resource ids.
 */
public final class StringIds {

    /**
     * These two stay blank until the static block runs during class initialization. So they are
     * not constant expressions and are read at run time rather than copied into callers.
     */
    public static final int manage_space_no_data_toast;
    public static final int manage_space_not_supported_toast;
    public static final int status_bar_notification_info_overflow = 2131755364;
    public static final int update_chrome_toast = 2131755382;
    public static final int copy_toast_msg = 2131755125;
    public static final int app_name = 2131755047;
    public static final int fallback_menu_item_copy_link = 2131755147;
    public static final int fallback_menu_item_open_in_browser = 2131755148;
    public static final int fallback_menu_item_share_link = 2131755149;
    public static final int no_provider_toast = 2131755291;

    static {
        // Each blank final must be assigned exactly once here, or compilation fails.
        manage_space_no_data_toast = 2131755203;
        manage_space_not_supported_toast = 2131755204;
    }
}
