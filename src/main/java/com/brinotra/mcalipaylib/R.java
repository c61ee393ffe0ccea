package com.brinotra.mcalipaylib;

public final class R {
    public static final class color {
        public static final int TextColorBlack = 2131165184;
        public static final int TextColorWhite = 2131165185;
        public static final int TextColorGray = 2131165186;
        public static final int ToastBgColor = 2131165187;
        public static final int btnColor = 2131165188;
        public static final int textColorforItemTitle = 2131165189;
        public static final int secondbtntextColor = 2131165190;
        public static final int textColorforCheckBox = 2131165191;
        public static final int bgColor = 2131165192;
        public static final int downLoadTextNomal = 2131165193;
        public static final int downLoadTextPressed = 2131165194;
        public static final int downLoadBackNomal = 2131165195;
        public static final int downLoadBackFocus = 2131165196;
        public static final int downLoadBackPressed = 2131165197;
        public static final int dialog_tiltle_blue = 2131165198;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361792;
        public static final int activity_vertical_margin = 2131361793;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130838056;
        public static final int popup_bg = 2130838606;
        public static final int dialog_bg_click = 2130837678;
        public static final int dialog_bg_normal = 2130837679;
        public static final int dialog_button_colorlist = 2130837680;
        public static final int dialog_button_submit = 2130837681;
        public static final int dialog_cut_line = 2130837682;
        public static final int dialog_split_h = 2130837683;
        public static final int dialog_split_v = 2130837684;
        public static final int refresh = 2130838644;
        public static final int refresh_button = 2130838647;
        public static final int refresh_push = 2130838648;
        public static final int title = 2130838709;
        public static final int title_background = 2130838712;
    }
    public static final class id {
        public static final int action_settings = 2131430546;
        public static final int mainView = 2131427553;
        public static final int webView = 2131427554;
        public static final int AlipayTitle = 2131427555;
        public static final int btn_refresh = 2131427556;
        public static final int testBtn = 2131427523;
        public static final int dialog_title = 2131427825;
        public static final int dialog_divider = 2131427826;
        public static final int dialog_message = 2131427827;
        public static final int dialog_content_view = 2131427828;
        public static final int dialog_button_group = 2131427829;
        public static final int left_button = 2131427830;
        public static final int dialog_split_v = 2131427831;
        public static final int right_button = 2131427832;
    }
    public static final class layout {
        public static final int activity_main = 2130903063;
        public static final int alipay = 2130903070;
        public static final int alipay_title = 2130903071;
        public static final int dialog_alert = 2130903125;
    }
    public static final class menu {
        public static final int main = 2131558401;
    }
    public static final class string {
        public static final int ensure = 2131230721;
        public static final int confirm_title = 2131230720;
        public static final int cancel = 2131230722;
        public static final int content_description_icon = 2131230723;
        public static final int refresh = 2131230724;
        public static final int processing = 2131230725;
        public static final int download = 2131230726;
        public static final int download_fail = 2131230727;
        public static final int cancel_install_msp = 2131230728;
        public static final int redo = 2131230730;
        public static final int cancel_install_alipay = 2131230729;
        public static final int install_msp = 2131230731;
        public static final int install_alipay = 2131230732;
        public static final int app_name = 2131230733;
        public static final int action_settings = 2131230734;
        public static final int hello_world = 2131230735;
    }
    public static final class style {
        public static final int AlertDialog = 2131296256;
        public static final int AppBaseTheme = 2131296257;
        public static final int AppTheme = 2131296258;
    }
}
