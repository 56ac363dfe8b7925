package com.google.firebase.firebase_common;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 0x7f030095;
        public static final int fontProviderAuthority = 0x7f030097;
        public static final int fontProviderCerts = 0x7f030098;
        public static final int fontProviderFetchStrategy = 0x7f030099;
        public static final int fontProviderFetchTimeout = 0x7f03009a;
        public static final int fontProviderPackage = 0x7f03009b;
        public static final int fontProviderQuery = 0x7f03009c;
        public static final int fontStyle = 0x7f03009d;
        public static final int fontWeight = 0x7f03009f;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f050055;
        public static final int notification_icon_bg_color = 0x7f050056;
        public static final int notification_material_background_media_default_color = 0x7f050057;
        public static final int primary_text_default_material_dark = 0x7f05005c;
        public static final int ripple_material_light = 0x7f050061;
        public static final int secondary_text_default_material_dark = 0x7f050062;
        public static final int secondary_text_default_material_light = 0x7f050063;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f060052;
        public static final int compat_button_inset_vertical_material = 0x7f060053;
        public static final int compat_button_padding_horizontal_material = 0x7f060054;
        public static final int compat_button_padding_vertical_material = 0x7f060055;
        public static final int compat_control_corner_material = 0x7f060056;
        public static final int notification_action_icon_size = 0x7f060068;
        public static final int notification_action_text_size = 0x7f060069;
        public static final int notification_big_circle_margin = 0x7f06006a;
        public static final int notification_content_margin_start = 0x7f06006b;
        public static final int notification_large_icon_height = 0x7f06006c;
        public static final int notification_large_icon_width = 0x7f06006d;
        public static final int notification_main_column_padding_top = 0x7f06006e;
        public static final int notification_media_narrow_margin = 0x7f06006f;
        public static final int notification_right_icon_size = 0x7f060070;
        public static final int notification_right_side_padding_top = 0x7f060071;
        public static final int notification_small_icon_background_padding = 0x7f060072;
        public static final int notification_small_icon_size_as_large = 0x7f060073;
        public static final int notification_subtext_size = 0x7f060074;
        public static final int notification_top_pad = 0x7f060075;
        public static final int notification_top_pad_large_text = 0x7f060076;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f070097;
        public static final int notification_bg = 0x7f070098;
        public static final int notification_bg_low = 0x7f070099;
        public static final int notification_bg_low_normal = 0x7f07009a;
        public static final int notification_bg_low_pressed = 0x7f07009b;
        public static final int notification_bg_normal = 0x7f07009c;
        public static final int notification_bg_normal_pressed = 0x7f07009d;
        public static final int notification_icon_background = 0x7f07009e;
        public static final int notification_template_icon_bg = 0x7f07009f;
        public static final int notification_template_icon_low_bg = 0x7f0700a0;
        public static final int notification_tile_bg = 0x7f0700a1;
        public static final int notify_panel_notification_icon_bg = 0x7f0700a2;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 0x7f080027;
        public static final int action_container = 0x7f080030;
        public static final int action_divider = 0x7f080032;
        public static final int action_image = 0x7f080034;
        public static final int action_text = 0x7f08003b;
        public static final int actions = 0x7f08003c;
        public static final int async = 0x7f080047;
        public static final int blocking = 0x7f08004e;
        public static final int cancel_action = 0x7f080059;
        public static final int chronometer = 0x7f080065;
        public static final int end_padder = 0x7f080087;
        public static final int forever = 0x7f08008f;
        public static final int icon = 0x7f080099;
        public static final int icon_group = 0x7f08009a;
        public static final int info = 0x7f0800a2;
        public static final int italic = 0x7f0800a6;
        public static final int line1 = 0x7f0800a9;
        public static final int line3 = 0x7f0800aa;
        public static final int media_actions = 0x7f0800b2;
        public static final int normal = 0x7f0800c7;
        public static final int notification_background = 0x7f0800c9;
        public static final int notification_main_column = 0x7f0800ca;
        public static final int notification_main_column_container = 0x7f0800cb;
        public static final int right_icon = 0x7f0800e1;
        public static final int right_side = 0x7f0800e2;
        public static final int status_bar_latest_event_content = 0x7f080109;
        public static final int text = 0x7f08011b;
        public static final int text2 = 0x7f08011c;
        public static final int time = 0x7f080125;
        public static final int title = 0x7f080126;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f090002;
        public static final int google_play_services_version = 0x7f090004;
        public static final int status_bar_notification_info_maxnum = 0x7f090005;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f0b003f;
        public static final int notification_action_tombstone = 0x7f0b0040;
        public static final int notification_media_action = 0x7f0b0041;
        public static final int notification_media_cancel_action = 0x7f0b0042;
        public static final int notification_template_big_media = 0x7f0b0043;
        public static final int notification_template_big_media_custom = 0x7f0b0044;
        public static final int notification_template_big_media_narrow = 0x7f0b0045;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b0046;
        public static final int notification_template_custom_big = 0x7f0b0047;
        public static final int notification_template_icon_group = 0x7f0b0048;
        public static final int notification_template_lines_media = 0x7f0b0049;
        public static final int notification_template_media = 0x7f0b004a;
        public static final int notification_template_media_custom = 0x7f0b004b;
        public static final int notification_template_part_chronometer = 0x7f0b004c;
        public static final int notification_template_part_time = 0x7f0b004d;

        private layout() {}
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 0x7f0e003c;
        public static final int status_bar_notification_info_overflow = 0x7f0e00af;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0f00ef;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0f00f0;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f00f1;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f00f2;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f00f3;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0f00f4;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0f00f5;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f00f6;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0f00f7;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f00f8;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0f0165;
        public static final int Widget_Compat_NotificationActionText = 0x7f0f0166;

        private style() {}
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[] {0x7f030097, 0x7f030098, 0x7f030099, 0x7f03009a,
                0x7f03009b, 0x7f03009c};
        public static final int[] FontFamilyFont = new int[] {0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570,
                0x7f030095, 0x7f03009d, 0x7f03009e, 0x7f03009f, 0x7f030168};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {}
    }
}
