/*
 * Holds integer identifiers for drawable resources as public static final fields. The class has no
 * methods and only stores values.
 */
package app.res;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {

    /**
     * These values rise by one from each field to the next, so each name here maps to a distinct
     * id.
     */
    public static final int notification_action_background = 2131231012;
    public static final int notification_bg = 2131231013;
    public static final int notification_bg_low = 2131231014;
    public static final int notification_bg_low_normal = 2131231015;
    public static final int notification_bg_low_pressed = 2131231016;
    public static final int notification_bg_normal = 2131231017;
    public static final int notification_bg_normal_pressed = 2131231018;
    public static final int notification_icon_background = 2131231019;
    public static final int notification_template_icon_bg = 2131231020;
    public static final int notification_template_icon_low_bg = 2131231021;
    public static final int notification_tile_bg = 2131231022;
    public static final int notify_panel_notification_icon_bg = 2131231023;
    /**
     * This field has no initializer and is set in the static block, so it is not a compile-time
     * constant. Other classes read it at run time instead of inlining the number, and it cannot
     * serve as a switch case label.
     */
    public static final int ic_site_settings;

    static {
        ic_site_settings = 2131230950;
    }
}
