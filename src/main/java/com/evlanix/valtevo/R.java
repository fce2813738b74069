package com.evlanix.valtevo;

//Resource index class. It declares the styleable attribute ids, the style ids
//and the string ids used by the app.
public final class R {
	public static final class styleable {
		/** Wheel visible items */
		public static final int AbstractWheelView_visibleItems = 0;

		/** Wheel last item is or is not all visible */
		public static final int AbstractWheelView_isAllVisible = 1;

		/** Wheel item offset percent */
		public static final int AbstractWheelView_itemOffsetPercent = 2;

		/** Wheel additional space between items */
		public static final int AbstractWheelView_itemsPadding = 3;

		/** Alpha of dimmed selection divider */
		public static final int AbstractWheelView_selectionDividerDimmedAlpha = 4;

		/** Alpha of active selection divider */
		public static final int AbstractWheelView_selectionDividerActiveAlpha = 5;

		/** Selection divider */
		public static final int AbstractWheelView_selectionDivider = 6;

		/** Bound drawable of the wheel */
		public static final int AbstractWheelView_boundDrawable = 7;

		/** Alpha of dimmed values */
		public static final int AbstractWheelView_itemsDimmedAlpha = 8;
		
		/** Whether the wheel is cyclic */
		public static final int AbstractWheelView_isCyclic = 9;
        public static final int AutoLayout_Layout_layout_auto_basewidth = 0x00000000;
        public static final int AutoLayout_Layout_layout_auto_baseheight = 0x00000001;
        public static final int BluredBg_imageSrc = 0x00000000;
        public static final int BluredBg_bgCornerRadius = 0x00000001;
        public static final int BluredBg_maxBlurLevel = 0x00000002;
        public static final int CalendarView_CalendarView_year = 0x00000000;
        public static final int CalendarView_CalendarView_month = 0x00000001;
        public static final int CalendarView_CalendarView_weekendTextColor = 0x00000002;
        public static final int CalendarView_CalendarView_normalTextColor = 0x00000003;
        public static final int CalendarView_CalendarView_titleTextColor = 0x00000004;
        public static final int CalendarView_CalendarView_normalTextSize = 0x00000005;
        public static final int CalendarView_CalendarView_rowHeight = 0x00000006;
        public static final int CalendarView_CalendarView_showYears = 0x00000007;
        public static final int CalendarView_CalendarView_greyoutPastDays = 0x00000008;
        public static final int CheckableImageView_checked = 0x00000000;
        public static final int CircleIndicator_ci_width = 0x00000000;
        public static final int CircleIndicator_ci_height = 0x00000001;
        public static final int CircleIndicator_ci_margin = 0x00000002;
        public static final int CircleIndicator_ci_animator = 0x00000003;
        public static final int CircleIndicator_ci_animator_reverse = 0x00000004;
        public static final int CircleIndicator_ci_drawable = 0x00000005;
        public static final int CircleIndicator_ci_drawable_unselected = 0x00000006;
        public static final int CircleIndicator_ci_orientation = 0x00000007;
        public static final int CircleIndicator_ci_gravity = 0x00000008;
        public static final int CircleProgressBar_cpb_progress = 0x00000000;
        public static final int CircleProgressBar_cpb_text = 0x00000001;
        public static final int CircleProgressBar_cpb_textFontSize = 0x00000002;
        public static final int CircleProgressBar_cpb_textFontStyle = 0x00000003;
        public static final int CircleProgressBar_cpb_textColor = 0x00000004;
        public static final int CircleProgressBar_cpb_circleWidth = 0x00000005;
        public static final int CircleProgressBar_cpb_trackColor = 0x00000006;
        public static final int CircleProgressBar_cpb_indicatorColor = 0x00000007;
        public static final int CircleProgressBar_cpb_backgroundColor = 0x00000008;
        public static final int CircleProgressBar_cpb_evenLineAutoReturn = 0x00000009;
        public static final int CircleProgressBar_cpb_showPressEffect = 0x0000000a;
        public static final int CircleProgressBar_cpb_pressEffectColor = 0x0000000b;
        public static final int CircleProgressBar_cpb_pressEffectDuration = 0x0000000c;
        public static final int CircleProgressBar_cpb_icon = 0x0000000d;
        public static final int CircleProgressBar_cpb_iconScaleType = 0x0000000e;
        public static final int CommonRectBarView_rect_bar_title = 0x00000000;
        public static final int CommonRectBarView_rect_bar_desc = 0x00000001;
        public static final int CommonRectBarView_rect_bar_titleColor = 0x00000002;
        public static final int CommonRectBarView_rect_bar_descColor = 0x00000003;
        public static final int CommonRectBarView_rect_bar_hasRightArrow = 0x00000004;
        public static final int DateWheelWithUnChooseHeader_isHasUnchooseHeader = 0x00000000;
        public static final int EditTextDeleteView_etd_Hint = 0x00000000;
        public static final int FilterOptionButton_iconResId = 0x00000000;
        public static final int FilterOptionButton_captionTextResId = 0x00000001;
        public static final int FilterOptionButton_selectedTextResId = 0x00000002;
        public static final int FitSizeImageView_widthFactor = 0x00000000;
        public static final int FitSizeImageView_heightFactor = 0x00000001;
        public static final int LessonToJoinBarItem_showRightSeperator = 0x00000000;
        public static final int MaxByteRestrictedEditText_maxLength = 0x00000000;
        public static final int MetroLayout_metro_divider = 0x00000000;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0x00000000;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 0x00000001;
        public static final int PagerSlidingTabStrip_pstsDividerColor = 0x00000002;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 0x00000003;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 0x00000004;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 0x00000005;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 0x00000006;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 0x00000007;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 0x00000008;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 0x00000009;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 0x0000000a;
        public static final int PagerSlidingTabStrip_pstsTabHasRedPoint = 0x0000000b;
        public static final int PercentLayout_Layout_layout_widthPercent = 0x00000000;
        public static final int PercentLayout_Layout_layout_heightPercent = 0x00000001;
        public static final int PercentLayout_Layout_layout_marginPercent = 0x00000002;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 0x00000003;
        public static final int PercentLayout_Layout_layout_marginTopPercent = 0x00000004;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 0x00000005;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 0x00000006;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 0x00000007;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 0x00000008;
        public static final int PercentLayout_Layout_layout_textSizePercent = 0x00000009;
        public static final int PercentLayout_Layout_layout_maxWidthPercent = 0x0000000a;
        public static final int PercentLayout_Layout_layout_maxHeightPercent = 0x0000000b;
        public static final int PercentLayout_Layout_layout_minWidthPercent = 0x0000000c;
        public static final int PercentLayout_Layout_layout_minHeightPercent = 0x0000000d;
        public static final int PercentLayout_Layout_layout_paddingPercent = 0x0000000e;
        public static final int PercentLayout_Layout_layout_paddingTopPercent = 0x0000000f;
        public static final int PercentLayout_Layout_layout_paddingBottomPercent = 0x00000010;
        public static final int PercentLayout_Layout_layout_paddingLeftPercent = 0x00000011;
        public static final int PercentLayout_Layout_layout_paddingRightPercent = 0x00000012;
        public static final int PinyinSectionListView_sideBarPosition = 0x00000000;
        public static final int PinyinSectionListView_sideBarWrap = 0x00000001;
        public static final int RippleView_rv_alpha = 0x00000000;
        public static final int RippleView_rv_framerate = 0x00000001;
        public static final int RippleView_rv_rippleDuration = 0x00000002;
        public static final int RippleView_rv_zoomDuration = 0x00000003;
        public static final int RippleView_rv_color = 0x00000004;
        public static final int RippleView_rv_centered = 0x00000005;
        public static final int RippleView_rv_type = 0x00000006;
        public static final int RippleView_rv_ripplePadding = 0x00000007;
        public static final int RippleView_rv_zoom = 0x00000008;
        public static final int RippleView_rv_zoomScale = 0x00000009;
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_corner_radius_top_left = 2;
        public static final int RoundedImageView_riv_corner_radius_top_right = 3;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_border_width = 6;
        public static final int RoundedImageView_riv_border_color = 7;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        public static final int WheelHorizontalView_selectionDividerWidth = 0x00000000;
        public static final int WheelVerticalView_selectionDividerHeight = 0x00000000;
        public static final int[] AbstractWheelView = {
                0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
                0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
                0x7f010009, 0x7f01000a
        };
        public static final int[] AutoLayout_Layout = {
                0x7f01000b, 0x7f01000c
        };
        public static final int[] BluredBg = {
                0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        public static final int[] CalendarView = {
                0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
                0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
                0x7f010018
        };
        public static final int[] CheckableImageView = {
                0x7f010019
        };
        public static final int[] CircleIndicator = {
                0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
                0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
                0x7f010022
        };
        public static final int[] CircleProgressBar = {
                0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
                0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
                0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
                0x7f01002f, 0x7f010030, 0x7f010031
        };
        public static final int[] CommonRectBarView = {
                0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
                0x7f010036
        };
        public static final int[] DateWheelWithUnChooseHeader = {
                0x7f010037
        };
        public static final int[] EditTextDeleteView = {
                0x7f010038
        };
        public static final int[] FilterOptionButton = {
                0x7f010039, 0x7f01003a, 0x7f01003b
        };
        public static final int[] FitSizeImageView = {
                0x7f01003c, 0x7f01003d
        };
        public static final int[] LessonToJoinBarItem = {
                0x7f01003e
        };
        public static final int[] MaxByteRestrictedEditText = {
                0x7f01003f
        };
        public static final int[] MetroLayout = {
                0x7f010040
        };
        public static final int[] PagerSlidingTabStrip = {
                0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044,
                0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048,
                0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c
        };
        public static final int[] PercentLayout_Layout = {
                0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050,
                0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054,
                0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058,
                0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c,
                0x7f01005d, 0x7f01005e, 0x7f01005f
        };
        public static final int[] PinyinSectionListView = {
                0x7f010060, 0x7f010061
        };
        public static final int[] RippleView = {
                0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065,
                0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069,
                0x7f01006a, 0x7f01006b
        };
        public static final int[] RoundedImageView = {
                0x0101011d, 0x7f01006c, 0x7f01006d, 0x7f01006e,
                0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072,
                0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076,
                0x7f010077
        };
        public static final int[] WheelHorizontalView = {
                0x7f010078
        };
        public static final int[] WheelVerticalView = {
                0x7f010079
        };
        public static final int time_block_tb_background_color = 0x00000000;
        public static final int time_block_tb_forground_color = 0x00000001;
        public static final int time_block_tb_scale_text_color = 0x00000002;
        public static final int time_block_tb_divider_color = 0x00000003;
        public static final int time_block_tb_number_of_block = 0x00000004;
        public static final int time_block_tb_block_height = 0x00000005;
        public static final int time_block_tb_scale_text_marggin = 0x00000006;
        public static final int[] time_block = {
                0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d,
                0x7f01007e, 0x7f01007f, 0x7f010080
        };
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int AppUpdateDialogStyle = 0x7f080002;
        public static final int EvlanixBlueStyleButton = 0x7f080003;
        public static final int EvlanixBlueStyleDarkButton = 0x7f080004;
        public static final int EvlanixBlueStyleLongButton = 0x7f080005;
        public static final int EvlanixBlueStyleLongDarkButton = 0x7f080006;
        public static final int EvlanixBlueStyleLongYellowButton = 0x7f080007;
        public static final int EvlanixBlueStyleYellowButton = 0x7f080008;
        public static final int EvlanixYellowStyleButton = 0x7f080009;
        public static final int EvlanixYellowStyleDarkButton = 0x7f08000a;
        public static final int EvlanixYellowStyleLongButton = 0x7f08000b;
        public static final int EvlanixYellowStyleLongDarkButton = 0x7f08000c;
        public static final int EvlanixYellowStyleLongYellowButton = 0x7f08000d;
        public static final int EvlanixYellowStyleYellowButton = 0x7f08000e;
        public static final int ValtevoButton = 0x7f08000f;
        public static final int ValtevoButtonUnSelect = 0x7f080010;
        public static final int ValtevoNormalEditText = 0x7f080011;
        public static final int PopsActivityStyle = 0x7f080012;
        public static final int RadioButton_Like_Button = 0x7f080013;
        public static final int TextViewWithBlackRounDBG = 0x7f080014;
        public static final int TransparentWindow = 0x7f080015;
        public static final int bdp_update_dialog_style = 0x7f080016;
        public static final int bdp_update_dialog_style_fullscreen = 0x7f080017;
        public static final int bdp_update_progress_download = 0x7f080018;
        public static final int bottom_up_animation = 0x7f080019;
        public static final int chat_item_content_style = 0x7f08001a;
    }
    public static final class string {
        public static final int account_disabled = 0x7f070000;
        public static final int account_not_exist = 0x7f070001;
        public static final int add_coupon_ticket_button_caption = 0x7f070002;
        public static final int address_loading = 0x7f070003;
        public static final int anonymous = 0x7f070004;
        public static final int app_crashed_tips = 0x7f070005;
        public static final int app_error_due_to_permission = 0x7f070006;
        public static final int app_error_tips = 0x7f070007;
        public static final int app_exit_due_to_unsupport_baidu_SDK = 0x7f070008;
        public static final int app_exit_tips = 0x7f070009;
        public static final int app_name = 0x7f07000a;
        public static final int apply_as_teacher = 0x7f07000b;
        public static final int apply_as_teacher_failed = 0x7f07000c;
        public static final int apply_as_teacher_notice = 0x7f07000d;
        public static final int apply_as_teacher_page_title = 0x7f07000e;
        public static final int apply_as_teacher_success = 0x7f07000f;
        public static final int apply_policy = 0x7f070010;
        public static final int avaliable = 0x7f070011;
        public static final int balance_pay_item_caption = 0x7f070012;
        public static final int bdp_update_action_download = 0x7f07032f;
        public static final int bdp_update_action_install = 0x7f070330;
        public static final int bdp_update_as_action_cancel = 0x7f070331;
        public static final int bdp_update_as_action_install = 0x7f070332;
        public static final int bdp_update_as_download_complete = 0x7f070333;
        public static final int bdp_update_as_install_tip = 0x7f070334;
        public static final int bdp_update_as_notify_tip = 0x7f070335;
        public static final int bdp_update_as_notify_title = 0x7f070336;
        public static final int bdp_update_download_complete = 0x7f070337;
        public static final int bdp_update_download_main_tip = 0x7f070338;
        public static final int bdp_update_ignore = 0x7f070339;
        public static final int bdp_update_install_main_tip = 0x7f07033a;
        public static final int bdp_update_minor_tip = 0x7f07033b;
        public static final int bdp_update_new_download = 0x7f07033c;
        public static final int bdp_update_not_now = 0x7f07033d;
        public static final int bdp_update_request_net_error = 0x7f07033e;
        public static final int bdp_update_title_as = 0x7f07033f;
        public static final int bdp_update_title_download = 0x7f070340;
        public static final int bdp_update_title_install = 0x7f070341;
        public static final int bind_mobile_succeed = 0x7f070013;
        public static final int bonus_format = 0x7f070014;
        public static final int bought = 0x7f070015;
        public static final int bought_lessons = 0x7f070016;
        public static final int cancel_fee_0 = 0x7f070017;
        public static final int cancel_fee_1 = 0x7f070018;
        public static final int cancel_fee_2 = 0x7f070019;
        public static final int cancel_fee_3 = 0x7f07001a;
        public static final int cancel_fee_return_tip = 0x7f07001b;
        public static final int cancel_joined_class_tips_format = 0x7f07001c;
        public static final int cancel_lesson = 0x7f07001d;
        public static final int cancel_lesson_tips = 0x7f07001e;
        public static final int cancel_order = 0x7f07001f;
        public static final int cancel_ordering_lessons_no = 0x7f070020;
        public static final int cancel_ordering_lessons_tip = 0x7f070021;
        public static final int cancel_ordering_lessons_yes = 0x7f070022;
        public static final int cancel_pay_via_balance = 0x7f070023;
        public static final int cancel_updater = 0x7f070024;
        public static final int cant_change_self_info_as_teacher = 0x7f070025;
        public static final int cant_operate_owned_lesson = 0x7f070026;
        public static final int change_language = 0x7f070027;
        public static final int change_language_failed = 0x7f070028;
        public static final int change_language_tips = 0x7f070029;
        public static final int change_password = 0x7f07002a;
        public static final int chat_diag_cancel = 0x7f07002b;
        public static final int chat_diag_seveice_number = 0x7f07002c;
        public static final int chat_msg_input_hint = 0x7f07002d;
        public static final int chat_status_connceting = 0x7f07002e;
        public static final int chat_status_connceting_timeout = 0x7f07002f;
        public static final int chat_status_connected = 0x7f070030;
        public static final int chat_status_disconnceted = 0x7f070031;
        public static final int chat_status_disconnceted_tips = 0x7f070032;
        public static final int chat_status_wait_for_answer = 0x7f070033;
        public static final int check_comment_page_title = 0x7f070034;
        public static final int check_lesson_info_view = 0x7f070035;
        public static final int check_price = 0x7f070036;
        public static final int check_site_information_page_title = 0x7f070037;
        public static final int choose_a_location = 0x7f070038;
        public static final int choose_lesson_location = 0x7f070039;
        public static final int choose_lesson_location_first = 0x7f07003a;
        public static final int choose_lesson_start_pos_tip = 0x7f07003b;
        public static final int choose_lesson_start_time = 0x7f07003c;
        public static final int choose_lesson_time = 0x7f07003d;
        public static final int choose_teaching_city = 0x7f07003e;
        public static final int class_materials = 0x7f07003f;
        public static final int coming_soon = 0x7f070040;
        public static final int comment_number = 0x7f070041;
        public static final int comment_view_bad = 0x7f070042;
        public static final int comment_view_good = 0x7f070043;
        public static final int comment_view_middle = 0x7f070044;
        public static final int complete_pay = 0x7f070045;
        public static final int confirm = 0x7f070046;
        public static final int confirm_and_judge_page_title = 0x7f070047;
        public static final int confirm_and_pay_comment_as_anonymous = 0x7f070048;
        public static final int confirm_and_pay_comment_confirm_ng = 0x7f070049;
        public static final int confirm_and_pay_comment_confirm_ok = 0x7f07004a;
        public static final int confirm_and_pay_comment_hint = 0x7f07004b;
        public static final int confirm_and_pay_comment_need_passwd = 0x7f07004c;
        public static final int confirm_and_pay_comment_passwd_hint = 0x7f07004d;
        public static final int confirm_and_pay_comment_submitted_button = 0x7f07004e;
        public static final int confirm_and_pay_lesson_info_err = 0x7f07004f;
        public static final int confirm_and_pay_page_title = 0x7f070050;
        public static final int confirm_and_pay_teach_score_title = 0x7f070051;
        public static final int confirm_and_pay_time_score_title = 0x7f070052;
        public static final int confirm_and_pay_viewlook_score_title = 0x7f070053;
        public static final int confirm_and_pay_whitout_note = 0x7f070054;
        public static final int confirm_pay = 0x7f070055;
        public static final int confirm_pay_direct = 0x7f070056;
        public static final int conflict = 0x7f070057;
        public static final int contact_valtevo = 0x7f070058;
        public static final int contact_service = 0x7f070059;
        public static final int contact_us = 0x7f07005a;
        public static final int coupon_ticket_amount_format = 0x7f07005b;
        public static final int coupon_ticket_expires_format = 0x7f07005c;
    }
}
