package de.meldalio.hometalk;

/** Defines repository for application resources.
 */
public final class R {

    /**
     * Class containing all xml resources.
     */
    public static final class xml {
        /** The resource for the catalog xml. */
        public static final int catalog_info_hometalk = 0x7f0d0000;

        /** The config xml. */
        public static final int config = 0x7f0d0001;

        /** The resource for the widget info xml. */
        public static final int widget_info = 0x7f0d0002;
    }

    /**
     * Class containing all styleable resources.
     */
    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int TelekomCatalogInfo_category = 0;
        public static final int TelekomCatalogInfo_description = 1;
        public static final int TelekomCatalogInfo_previewImageBig = 2;
        public static final int TelekomCatalogInfo_previewImageSmall = 3;
        public static final int TelekomCatalogInfo_providesBig = 4;
        public static final int TelekomCatalogInfo_providesSmall = 5;
        public static final int TelekomTextView_fontStyle = 0;

        public static final int[] FontFamily = {
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static final int[] FontFamilyFont = {
                0x7f010005, 0x7f01000c, 0x7f01000d
        };
        public static final int[] LoadingImageView = {
                0x7f010002, 0x7f01000e, 0x7f01000f
        };
        public static final int[] SignInButton = {
                0x7f010000, 0x7f010003, 0x7f010014
        };
        public static final int[] TelekomCatalogInfo = {
                0x7f010001, 0x7f010004, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013
        };
        public static final int[] TelekomTextView = {
                0x7f01000c
        };
    }

    /**
     * Class containing all style resources.
     */
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0000;
        public static final int TextAppearance_Compat_Notification = 0x7f0b0001;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0b0002;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0b0003;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b0004;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0b0005;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0b0006;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0b0007;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0b0008;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0b0009;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0b000a;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0b000b;
        public static final int Widget_Compat_NotificationActionText = 0x7f0b000c;
        public static final int call_list_item_end_style = 0x7f0b000d;
        public static final int call_list_item_number_bold_style = 0x7f0b000e;
        public static final int call_list_item_number_style = 0x7f0b000f;
        public static final int call_list_item_time_style = 0x7f0b0010;
        public static final int call_list_item_type_style = 0x7f0b0011;
        public static final int widget_header_call_number_light_style = 0x7f0b0012;
        public static final int widget_header_call_number_style = 0x7f0b0013;
        public static final int widget_header_call_number_text__light_style = 0x7f0b0014;
        public static final int widget_header_call_number_text_style = 0x7f0b0015;

    }

    /**
     * Class containing all drawable resources.
     */
    public static final class drawable {
        public static final int catalog_preview_home_talk_small = 0x7f050000;
        public static final int common_full_open_on_phone = 0x7f050001;
        public static final int common_google_signin_btn_icon_dark = 0x7f050002;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f050003;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f050004;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f050005;
        public static final int common_google_signin_btn_icon_disabled = 0x7f050006;
        public static final int common_google_signin_btn_icon_light = 0x7f050007;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f050008;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f050009;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f05000a;
        public static final int common_google_signin_btn_text_dark = 0x7f05000b;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f05000c;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f05000d;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f05000e;
        public static final int common_google_signin_btn_text_disabled = 0x7f05000f;
        public static final int common_google_signin_btn_text_light = 0x7f050010;
        public static final int common_google_signin_btn_text_light_focused = 0x7f050011;
        public static final int common_google_signin_btn_text_light_normal = 0x7f050012;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f050013;
        public static final int googleg_disabled_color_18 = 0x7f050014;
        public static final int googleg_standard_color_18 = 0x7f050015;
        public static final int ic_action_next_item = 0x7f050016;
        public static final int ic_action_offline = 0x7f050017;
        public static final int ic_action_offline_5 = 0x7f050018;
        public static final int ic_action_online = 0x7f050019;
        public static final int ic_action_online_5 = 0x7f05001a;
        public static final int ic_action_previous_item = 0x7f05001b;
        public static final int ic_action_remove = 0x7f05001c;
        public static final int ic_stat_white_call = 0x7f05001d;
        public static final int ic_stat_white_call_2 = 0x7f05001e;
        public static final int ic_stat_white_call_hold = 0x7f05001f;
        public static final int ic_stat_white_call_missed = 0x7f050020;
        public static final int ic_stat_white_call_missed_2 = 0x7f050021;
        public static final int ic_stat_white_logo_offline = 0x7f050022;
        public static final int ic_stat_white_logo_online = 0x7f050023;
        public static final int icon = 0x7f050024;
        public static final int listitem_selector = 0x7f050025;
        public static final int notification_action_background = 0x7f050026;
        public static final int notification_bg = 0x7f050027;
        public static final int notification_bg_low = 0x7f050028;
        public static final int notification_bg_low_normal = 0x7f050029;
        public static final int notification_bg_low_pressed = 0x7f05002a;
        public static final int notification_bg_normal = 0x7f05002b;
        public static final int notification_bg_normal_pressed = 0x7f05002c;
        public static final int notification_icon_background = 0x7f05002d;
        public static final int notification_template_icon_bg = 0x7f05002e;
        public static final int notification_template_icon_low_bg = 0x7f05002f;
        public static final int notification_tile_bg = 0x7f050030;
        public static final int notify_panel_notification_icon_bg = 0x7f050031;
        public static final int preview = 0x7f050032;
        public static final int screen = 0x7f050033;
        public static final int splash = 0x7f050034;
        public static final int widget_handset = 0x7f050035;
        public static final int widget_hometalk_icon = 0x7f050036;
        public static final int widget_incoming_call_icon = 0x7f050037;
        public static final int widget_line = 0x7f050038;
        public static final int widget_list_header_counter_background = 0x7f050039;
        public static final int widget_list_headline_background = 0x7f05003a;
        public static final int widget_list_scrollbar = 0x7f05003b;
        public static final int widget_missed_call_icon = 0x7f05003c;
        public static final int widget_outgoing_call_icon = 0x7f05003d;

    }

    /**
     * Class containing all dimen resources.
     */
    public static final class dimen {
        public static final int call_list_item_area_paddingLeftRight = 0x7f040000;
        public static final int call_list_item_area_paddingTopBottom = 0x7f040001;
        public static final int call_list_item_number_paddingLeftRight = 0x7f040002;
        public static final int call_list_item_number_width = 0x7f040003;
        public static final int call_list_item_type_paddingBottom = 0x7f040004;
        public static final int call_list_item_type_paddingRight = 0x7f040005;
        public static final int call_list_item_type_paddingTop = 0x7f040006;
        public static final int call_list_item_type_paddingleft = 0x7f040007;
        public static final int compat_button_inset_horizontal_material = 0x7f040008;
        public static final int compat_button_inset_vertical_material = 0x7f040009;
        public static final int compat_button_padding_horizontal_material = 0x7f04000a;
        public static final int compat_button_padding_vertical_material = 0x7f04000b;
        public static final int compat_control_corner_material = 0x7f04000c;
        public static final int notification_action_icon_size = 0x7f04000d;
        public static final int notification_action_text_size = 0x7f04000e;
        public static final int notification_big_circle_margin = 0x7f04000f;
        public static final int notification_content_margin_start = 0x7f040010;
        public static final int notification_large_icon_height = 0x7f040011;
        public static final int notification_large_icon_width = 0x7f040012;
        public static final int notification_main_column_padding_top = 0x7f040013;
        public static final int notification_media_narrow_margin = 0x7f040014;
        public static final int notification_right_icon_size = 0x7f040015;
        public static final int notification_right_side_padding_top = 0x7f040016;
        public static final int notification_small_icon_background_padding = 0x7f040017;
        public static final int notification_small_icon_size_as_large = 0x7f040018;
        public static final int notification_subtext_size = 0x7f040019;
        public static final int notification_top_pad = 0x7f04001a;
        public static final int notification_top_pad_large_text = 0x7f04001b;
        public static final int title_border_width = 0x7f04001c;
        public static final int widget_empty_view_widhtHeight = 0x7f04001d;
        public static final int widget_header_call_number_paddingTop = 0x7f04001e;
        public static final int widget_header_call_number_text_paddingLeftRight = 0x7f04001f;
        public static final int widget_header_call_number_text_paddingTop = 0x7f040020;
        public static final int widget_header_height = 0x7f040021;
        public static final int widget_header_icon_paddingTop = 0x7f040022;
        public static final int widget_header_icon_widthHeight = 0x7f040023;
        public static final int widget_header_padding = 0x7f040024;
        public static final int widget_list_footer_first_line_marginTop = 0x7f040025;
        public static final int widget_list_footer_second_line_fet_marginTop = 0x7f040026;
        public static final int widget_list_footer_second_line_marginBottom = 0x7f040027;
        public static final int widget_list_footer_textSize = 0x7f040028;
        public static final int widget_list_footer_textSize_fet = 0x7f040029;
        public static final int widget_list_header_counter_marginRight = 0x7f04002a;
        public static final int widget_list_header_counter_marginTop = 0x7f04002b;
        public static final int widget_list_header_counter_textSize = 0x7f04002c;
        public static final int widget_list_header_counter_width_height = 0x7f04002d;
        public static final int widget_list_header_divider_height = 0x7f04002e;
        public static final int widget_list_header_divider_width = 0x7f04002f;
        public static final int widget_list_header_icon_marginBottom = 0x7f040030;
        public static final int widget_list_header_icon_marginTop = 0x7f040031;
        public static final int widget_list_header_icon_width_height = 0x7f040032;
        public static final int widget_list_headline_gradient_marginRight = 0x7f040033;
        public static final int widget_list_headline_textSize = 0x7f040034;
        public static final int widget_list_item_big_textSize = 0x7f040035;
        public static final int widget_list_item_divider_height = 0x7f040036;
        public static final int widget_list_item_divider_marginTop = 0x7f040037;
        public static final int widget_list_item_divider_width = 0x7f040038;
        public static final int widget_list_item_height = 0x7f040039;
        public static final int widget_list_item_icon_height = 0x7f04003a;
        public static final int widget_list_item_icon_marginLeft = 0x7f04003b;
        public static final int widget_list_item_icon_marginTop = 0x7f04003c;
        public static final int widget_list_item_icon_width = 0x7f04003d;
        public static final int widget_list_item_name_marginLeft = 0x7f04003e;
        public static final int widget_list_item_name_marginRight = 0x7f04003f;
        public static final int widget_list_item_name_marginTop = 0x7f040040;
        public static final int widget_list_item_small_textSize = 0x7f040041;
        public static final int widget_list_item_time_marginRight = 0x7f040042;
        public static final int widget_list_item_type_marginTop = 0x7f040043;
        public static final int widget_list_paddingLeft = 0x7f040044;
        public static final int widget_list_paddingRight = 0x7f040045;
        public static final int widget_list_paddingTop = 0x7f040046;
        public static final int widget_list_view_divider_height = 0x7f040047;
        public static final int widget_list_view_paddingTop = 0x7f040048;
        public static final int widget_minHeight = 0x7f040049;
        public static final int widget_minWidth = 0x7f04004a;
        public static final int widget_not_logged_in_divider_height = 0x7f04004b;
        public static final int widget_not_logged_in_divider_marginBottom = 0x7f04004c;
        public static final int widget_not_logged_in_divider_width = 0x7f04004d;
        public static final int widget_not_logged_in_headline_marginBottom = 0x7f04004e;
        public static final int widget_not_logged_in_headline_textSize = 0x7f04004f;
        public static final int widget_not_logged_in_icon_marginBottom = 0x7f040050;
        public static final int widget_not_logged_in_icon_marginTop = 0x7f040051;
        public static final int widget_not_logged_in_icon_width_height = 0x7f040052;
        public static final int widget_not_logged_in_message_textSize = 0x7f040053;

    }

    /**
     * Class containing all color resources.
     */
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f030000;
        public static final int common_google_signin_btn_text_dark_default = 0x7f030001;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f030002;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f030003;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f030004;
        public static final int common_google_signin_btn_text_light = 0x7f030005;
        public static final int common_google_signin_btn_text_light_default = 0x7f030006;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f030007;
        public static final int common_google_signin_btn_text_light_focused = 0x7f030008;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f030009;
        public static final int common_google_signin_btn_tint = 0x7f03000a;
        public static final int gradient_transparent = 0x7f03000b;
        public static final int header_default_color = 0x7f03000c;
        public static final int header_pressed_color = 0x7f03000d;
        public static final int list_item_pressed_color = 0x7f03000e;
        public static final int notification_action_color_filter = 0x7f03000f;
        public static final int notification_icon_bg_color = 0x7f030010;
        public static final int notification_material_background_media_default_color = 0x7f030011;
        public static final int primary_text_default_material_dark = 0x7f030012;
        public static final int ripple_material_light = 0x7f030013;
        public static final int secondary_text_default_material_dark = 0x7f030014;
        public static final int secondary_text_default_material_light = 0x7f030015;
        public static final int telekom_grey_1 = 0x7f030016;
        public static final int telekom_grey_38 = 0x7f030017;
        public static final int telekom_magenta = 0x7f030018;
        public static final int telekom_white = 0x7f030019;
        public static final int tile_border_color = 0x7f03001a;
        public static final int tile_border_solid_color = 0x7f03001b;
        public static final int transparent = 0x7f03001c;
        public static final int widget_background_color = 0x7f03001d;
        public static final int widget_list_view_divider_color = 0x7f03001e;

    }

    /**
     * Class containing all string resources.
     */
    public static final class string {
        public static final int activity_name = 0x7f0a0000;
        public static final int app_name = 0x7f0a0001;
        public static final int call_list_item_anonymous_text = 0x7f0a0002;
        public static final int call_list_item_end_text = 0x7f0a0003;
        public static final int call_list_item_type_text_fax = 0x7f0a0004;
        public static final int call_list_item_type_text_home = 0x7f0a0005;
        public static final int call_list_item_type_text_mobile = 0x7f0a0006;
        public static final int call_list_item_type_text_none = 0x7f0a0007;
        public static final int call_list_item_type_text_other = 0x7f0a0008;
        public static final int call_list_item_type_text_pager = 0x7f0a0009;
        public static final int call_list_item_type_text_work = 0x7f0a000a;
        public static final int common_google_play_services_enable_button = 0x7f0a000b;
        public static final int common_google_play_services_enable_text = 0x7f0a000c;
        public static final int common_google_play_services_enable_title = 0x7f0a000d;
        public static final int common_google_play_services_install_button = 0x7f0a000e;
        public static final int common_google_play_services_install_text = 0x7f0a000f;
        public static final int common_google_play_services_install_title = 0x7f0a0010;
        public static final int common_google_play_services_notification_channel_name = 0x7f0a0011;
        public static final int common_google_play_services_notification_ticker = 0x7f0a0012;
        public static final int common_google_play_services_unknown_issue = 0x7f0a0013;
        public static final int common_google_play_services_unsupported_text = 0x7f0a0014;
        public static final int common_google_play_services_update_button = 0x7f0a0015;
        public static final int common_google_play_services_update_text = 0x7f0a0016;
        public static final int common_google_play_services_update_title = 0x7f0a0017;
        public static final int common_google_play_services_updating_text = 0x7f0a0018;
        public static final int common_google_play_services_wear_update_text = 0x7f0a0019;
        public static final int common_open_on_phone = 0x7f0a001a;
        public static final int common_signin_button_text = 0x7f0a001b;
        public static final int common_signin_button_text_long = 0x7f0a001c;
        public static final int gcm_fallback_notification_channel_label = 0x7f0a001d;
        public static final int launcher_name = 0x7f0a001e;
        public static final int status_bar_notification_info_overflow = 0x7f0a001f;
        public static final int widget_app_not_installed_view_text = 0x7f0a0020;
        public static final int widget_description_hometalk = 0x7f0a0021;
        public static final int widget_header_call_number_default_text = 0x7f0a0022;
        public static final int widget_header_call_number_text_text = 0x7f0a0023;
        public static final int widget_list_footer_first_line_no_items = 0x7f0a0024;
        public static final int widget_list_footer_first_line_normal = 0x7f0a0025;
        public static final int widget_list_footer_second_line_no_items = 0x7f0a0026;
        public static final int widget_list_footer_second_line_normal = 0x7f0a0027;
        public static final int widget_list_headline = 0x7f0a0028;
        public static final int widget_not_logged_in_headline = 0x7f0a0029;
        public static final int widget_not_logged_in_message = 0x7f0a002a;
        public static final int widget_title = 0x7f0a002b;

    }

    /**
     * Class containing all mipmap resources.
     */
    public static final class mipmap {
        public static final int icon = 0x7f090000;

    }

    /**
     * Class containing all layout resources.
     */
    public static final class layout {
        public static final int notification_action = 0x7f080000;
        public static final int notification_action_tombstone = 0x7f080001;
        public static final int notification_media_action = 0x7f080002;
        public static final int notification_media_cancel_action = 0x7f080003;
        public static final int notification_template_big_media = 0x7f080004;
        public static final int notification_template_big_media_custom = 0x7f080005;
        public static final int notification_template_big_media_narrow = 0x7f080006;
        public static final int notification_template_big_media_narrow_custom = 0x7f080007;
        public static final int notification_template_custom_big = 0x7f080008;
        public static final int notification_template_icon_group = 0x7f080009;
        public static final int notification_template_lines_media = 0x7f08000a;
        public static final int notification_template_media = 0x7f08000b;
        public static final int notification_template_media_custom = 0x7f08000c;
        public static final int notification_template_part_chronometer = 0x7f08000d;
        public static final int notification_template_part_time = 0x7f08000e;
        public static final int widget_app_icon = 0x7f08000f;
        public static final int widget_list = 0x7f080010;
        public static final int widget_list_footer = 0x7f080011;
        public static final int widget_list_header = 0x7f080012;
        public static final int widget_list_item = 0x7f080013;
        public static final int widget_not_logged_in = 0x7f080014;

    }

    /**
     * Class containing all integer resources.
     */
    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f070000;
        public static final int google_play_services_version = 0x7f070001;
        public static final int status_bar_notification_info_maxnum = 0x7f070002;

    }

    /**
     * Class containing all id resources.
     */
    public static final class id {
        public static final int FAMILY = 0x7f060000;
        public static final int MEDIA = 0x7f060001;
        public static final int MYTELEKOM = 0x7f060002;
        public static final int NEWS = 0x7f060003;
        public static final int SOCIAL = 0x7f060004;
        public static final int TOOLS = 0x7f060005;
        public static final int action0 = 0x7f060006;
        public static final int action_container = 0x7f060007;
        public static final int action_divider = 0x7f060008;
        public static final int action_image = 0x7f060009;
        public static final int action_text = 0x7f06000a;
        public static final int actions = 0x7f06000b;
        public static final int adjust_height = 0x7f06000c;
        public static final int adjust_width = 0x7f06000d;
        public static final int async = 0x7f06000e;
        public static final int auto = 0x7f06000f;
        public static final int blocking = 0x7f060010;
        public static final int cancel_action = 0x7f060011;
        public static final int chronometer = 0x7f060012;
        public static final int dark = 0x7f060013;
        public static final int end_padder = 0x7f060014;
        public static final int forever = 0x7f060015;
        public static final int icon = 0x7f060016;
        public static final int icon_group = 0x7f060017;
        public static final int icon_only = 0x7f060018;
        public static final int info = 0x7f060019;
        public static final int italic = 0x7f06001a;
        public static final int light = 0x7f06001b;
        public static final int line1 = 0x7f06001c;
        public static final int line3 = 0x7f06001d;
        public static final int media_actions = 0x7f06001e;
        public static final int none = 0x7f06001f;
        public static final int normal = 0x7f060020;
        public static final int notification_background = 0x7f060021;
        public static final int notification_main_column = 0x7f060022;
        public static final int notification_main_column_container = 0x7f060023;
        public static final int right_icon = 0x7f060024;
        public static final int right_side = 0x7f060025;
        public static final int standard = 0x7f060026;
        public static final int status_bar_latest_event_content = 0x7f060027;
        public static final int tele_fet = 0x7f060028;
        public static final int tele_hal = 0x7f060029;
        public static final int tele_head_reg = 0x7f06002a;
        public static final int tele_head_ult = 0x7f06002b;
        public static final int tele_icon = 0x7f06002c;
        public static final int tele_nor = 0x7f06002d;
        public static final int tele_ui = 0x7f06002e;
        public static final int text = 0x7f06002f;
        public static final int text2 = 0x7f060030;
        public static final int time = 0x7f060031;
        public static final int title = 0x7f060032;
        public static final int wide = 0x7f060033;
        public static final int widget_app_icon = 0x7f060034;
        public static final int widget_list_footer_first_line = 0x7f060035;
        public static final int widget_list_footer_root = 0x7f060036;
        public static final int widget_list_footer_second_line = 0x7f060037;
        public static final int widget_list_footer_second_line_fet = 0x7f060038;
        public static final int widget_list_header_counter = 0x7f060039;
        public static final int widget_list_header_icon = 0x7f06003a;
        public static final int widget_list_header_root = 0x7f06003b;
        public static final int widget_list_headline = 0x7f06003c;
        public static final int widget_list_item = 0x7f06003d;
        public static final int widget_list_item_icon = 0x7f06003e;
        public static final int widget_list_item_name = 0x7f06003f;
        public static final int widget_list_item_time = 0x7f060040;
        public static final int widget_list_item_type = 0x7f060041;
        public static final int widget_list_list = 0x7f060042;
        public static final int widget_not_logged_in_headline = 0x7f060043;
        public static final int widget_not_logged_in_icon = 0x7f060044;
        public static final int widget_not_logged_in_line = 0x7f060045;
        public static final int widget_not_logged_in_message = 0x7f060046;
        public static final int widget_not_logged_in_root = 0x7f060047;

    }

    /**
     * Class containing all bool resources.
     */
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f020000;

    }

    /**
     * Class containing all attr resources.
     */
    public static final class attr {
        public static final int buttonSize = 0x7f010000;
        public static final int category = 0x7f010001;
        public static final int circleCrop = 0x7f010002;
        public static final int colorScheme = 0x7f010003;
        public static final int description = 0x7f010004;
        public static final int font = 0x7f010005;
        public static final int fontProviderAuthority = 0x7f010006;
        public static final int fontProviderCerts = 0x7f010007;
        public static final int fontProviderFetchStrategy = 0x7f010008;
        public static final int fontProviderFetchTimeout = 0x7f010009;
        public static final int fontProviderPackage = 0x7f01000a;
        public static final int fontProviderQuery = 0x7f01000b;
        public static final int fontStyle = 0x7f01000c;
        public static final int fontWeight = 0x7f01000d;
        public static final int imageAspectRatio = 0x7f01000e;
        public static final int imageAspectRatioAdjust = 0x7f01000f;
        public static final int previewImageBig = 0x7f010010;
        public static final int previewImageSmall = 0x7f010011;
        public static final int providesBig = 0x7f010012;
        public static final int providesSmall = 0x7f010013;
        public static final int scopeUris = 0x7f010014;

    }

}
