package com.daltavio.lighterkf;

/**
 * Same values as R.id and kept in step with it by hand. Because all these tables hold plain ints,
 * nothing stops an IdRes value being passed where a drawable or layout id is wanted; the mistake
 * shows only at run time.
 */
public final class IdRes {
    public static final int mainLayout = 0x7f090000;
    public static final int lighterHolder = 0x7f090001;
    public static final int switchHolder = 0x7f090002;
    public static final int switcher = 0x7f090003;
    public static final int banner = 0x7f090004;
    public static final int fbs_soft_icon = 0x7f090005;
    public static final int fbs_soft_name = 0x7f090006;
    public static final int fbs_soft_type = 0x7f090007;
    public static final int fbs_soft_size = 0x7f090008;
    public static final int fbs_soft_download_count = 0x7f090009;
    public static final int fbs_soft_button = 0x7f09000a;
    public static final int fbs_soft_progress = 0x7f09000b;
    public static final int fbs_soft_buttontext = 0x7f09000c;
    public static final int fbs_download_fail = 0x7f09000d;
    public static final int fbs_titlebar = 0x7f09000e;
    public static final int fbs_back_btn = 0x7f09000f;
    public static final int action_bar_item = 0x7f090010;
    public static final int fbs_listview = 0x7f090011;
    public static final int fbs_listview_donwfail_rlay = 0x7f090012;
    public static final int fbs_listview_downlodefailimage = 0x7f090013;
    public static final int fbs_listview_downlodefail_text = 0x7f090014;
    public static final int fbs_listview_downlodefail_refreshbt = 0x7f090015;
    public static final int fbs_listview_loding_rlay = 0x7f090016;
    public static final int progressBar1 = 0x7f090017;
    public static final int action_settings = 0x7f090018;
}
