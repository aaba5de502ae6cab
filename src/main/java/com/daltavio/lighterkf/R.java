package com.daltavio.lighterkf;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black = 0x7f040000;
        public static final int fbs_orange = 0x7f040001;
        public static final int fbs_green = 0x7f040002;
        public static final int fbs_gray = 0x7f040003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
    public static final class drawable {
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
    public static final class id {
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
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int fbs_soft_item = 0x7f030001;
        public static final int fbs_soft_layout = 0x7f030002;
    }
    public static final class menu {
        public static final int main = 0x7f080000;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int action_settings = 0x7f060001;
        public static final int exit = 0x7f060002;
        public static final int lightoff = 0x7f060003;
        public static final int screenlight = 0x7f060004;
        public static final int xFolfer_adress = 0x7f060006;
        public static final int configpath = 0x7f060005;
        public static final int test_serveradress = 0x7f060009;
        public static final int downloadpath = 0x7f060008;
        public static final int downloadpathforclient = 0x7f060007;
        public static final int Remember_url = 0x7f06000a;
        public static final int send = 0x7f06000b;
        public static final int sendpsw = 0x7f06000c;
        public static final int receive = 0x7f06000d;
        public static final int smtp = 0x7f06000e;
        public static final int email_title = 0x7f06000f;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
}
