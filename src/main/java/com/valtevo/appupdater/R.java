package com.valtevo.appupdater;

public final class R {

    public static final class color {
        public static final int blue_color = 2131361796;
        public static final int gray_color = 2131361803;
        public static final int text_color = 2131361828;
    }

    public static final class drawable {
        public static final int bdp_update_bg_dialog_btn = 2130837517;
        public static final int bdp_update_bg_dialog_content = 2130837518;
        public static final int bdp_update_bg_dialog_title = 2130837519;
        public static final int bdp_update_progress_download = 2130837520;
        public static final int bdp_white_round_bg = 2130837521;
        public static final int blue_textview_enable_disable_selector = 2130837534;
        public static final int normal_textview_enable_disable_selector = 2130837920;
    }

    public static final class layout {
        public static final int activity_main = 2130903048;
        public static final int bdp_update_activity_confirm_dialog = 2130903051;
        public static final int dialog_app_update = 2130903055;
    }

    public static final class id {
        public static final int btn_action_1 = 2131427395;
        public static final int dataBinding = 2131427328;
        public static final int exitNow = 2131427430;
        public static final int lin_other_btns = 2131427396;
        public static final int nextTime = 2131427429;
        public static final int onAttachStateChangeListener = 2131427332;
        public static final int onDateChanged = 2131427333;
        public static final int textWatcher = 2131427334;
        public static final int titleMustMark = 2131427423;
        public static final int txt_action_2 = 2131427397;
        public static final int txt_action_3 = 2131427398;
        public static final int txt_main_tip = 2131427393;
        public static final int txt_minor_tip = 2131427394;
        public static final int txt_title = 2131427392;
        public static final int updateProgressTexView = 2131427428;
        public static final int updateTextView = 2131427427;
        public static final int versionDesc = 2131427426;
        public static final int versionName = 2131427424;
        public static final int versionSize = 2131427425;
    }

    public static final class string {
        public static final int app_name = 2131165194;
        public static final int bdp_update_action_download = 2131165999;
        public static final int bdp_update_action_install = 2131166000;
        public static final int bdp_update_as_action_cancel = 2131166001;
        public static final int bdp_update_as_action_install = 2131166002;
        public static final int bdp_update_as_download_complete = 2131166003;
        public static final int bdp_update_as_install_tip = 2131166004;
        public static final int bdp_update_as_notify_tip = 2131166005;
        public static final int bdp_update_as_notify_title = 2131166006;
        public static final int bdp_update_download_complete = 2131166007;
        public static final int bdp_update_download_main_tip = 2131166008;
        public static final int bdp_update_ignore = 2131166009;
        public static final int bdp_update_install_main_tip = 2131166010;
        public static final int bdp_update_minor_tip = 2131166011;
        public static final int bdp_update_new_download = 2131166012;
        public static final int bdp_update_not_now = 2131166013;
        public static final int bdp_update_request_net_error = 2131166014;
        public static final int bdp_update_title_as = 2131166015;
        public static final int bdp_update_title_download = 2131166016;
        public static final int bdp_update_title_install = 2131166017;
        public static final int update_title = 2131165973;
        public static final int update_necessary_warning = 2131165968;
        public static final int update_next_time = 2131165969;
        public static final int update_upgrade = 2131165974;
        public static final int update_downloading = 2131165962;
        public static final int update_downloaded = 2131165960;
        public static final int update_install = 2131165967;
        public static final int update_upgrade_in_bg = 2131165975;
        public static final int update_started_downloading = 2131165972;
        public static final int update_upgrade_now = 2131165976;
        public static final int update_version_change_log = 2131165977;
        public static final int update_version_code = 2131165978;
        public static final int update_version_size = 2131165979;
        public static final int update_exit = 2131165963;
    }

    public static final class style {
        public static final int AppUpdateDialogStyle = 2131230722;
        public static final int bdp_update_dialog_style = 2131230742;
        public static final int bdp_update_dialog_style_fullscreen = 2131230743;
        public static final int bdp_update_progress_download = 2131230744;
    }
}
