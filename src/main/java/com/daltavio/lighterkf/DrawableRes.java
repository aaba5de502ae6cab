package com.daltavio.lighterkf;

/**
 * Each value matches R.drawable exactly. Nothing ties the two together, so when resources are
 * regenerated this list has to be brought back in line by hand, or lookups will pick the wrong
 * image.
 */
public final class DrawableRes {
    public static final int apps = 0x7f020000;
    public static final int apps_focus = 0x7f020001;
    public static final int apps_selector = 0x7f020002;
    public static final int baidu_ads = 0x7f020003;
    public static final int bg = 0x7f020004;
    public static final int button_click = 0x7f020005;
    public static final int fbs_back = 0x7f020006;
    public static final int fbs_back_btn_selector = 0x7f020007;
    public static final int fbs_default = 0x7f020008;
    public static final int fbs_fail = 0x7f020009;
    public static final int fbs_progress_green = 0x7f02000a;
    public static final int fbs_progress_red = 0x7f02000b;
    public static final int fbs_test = 0x7f02000c;
    public static final int ic_launcher = 0x7f02000d;
    public static final int indicator_off = 0x7f02000e;
    public static final int indicator_on = 0x7f02000f;
    public static final int light_bg = 0x7f020010;
    public static final int light_off = 0x7f020011;
    public static final int light_on = 0x7f020012;
    public static final int lighter_off = 0x7f020013;
    public static final int lighter_on = 0x7f020014;
    public static final int logo = 0x7f020015;
    public static final int phone_zs = 0x7f020016;
    public static final int seekbarstyle = 0x7f020017;
    public static final int switchs = 0x7f020018;
}
