package com.obrolio.upiwallet;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f030002;
        public static int purple_200 = 0x7f030007;
        public static int purple_500 = 0x7f030008;
        public static int purple_700 = 0x7f030009;
        public static int teal_200 = 0x7f03000a;
        public static int teal_700 = 0x7f03000b;
        public static int wallet_bg = 0x7f03000e;
        public static int white = 0x7f03000f;
    }

    public static final class drawable {
        private drawable() {}

        public static int donate_plaque = 0x7f050000;
        public static int donate_scene_hat = 0x7f050001;
        public static int donate_scene_wave = 0x7f050002;
        public static int ic_launcher_monochrome = 0x7f05000a;
        public static int ic_widget_eye_off = 0x7f05000b;
        public static int ic_widget_eye_open = 0x7f05000c;
        public static int ic_widget_refresh = 0x7f05000d;
        public static int uet_logo = 0x7f05001b;
        public static int widget_chip_bg = 0x7f05001c;
        public static int widget_glass = 0x7f05001d;
        public static int widget_glyph_bg = 0x7f05001e;
        public static int widget_glyph_bg_amber = 0x7f05001f;
        public static int widget_live_dot = 0x7f050020;
        public static int widget_note_ghost = 0x7f050021;
        public static int widget_note_lit = 0x7f050022;
        public static int widget_note_lit_amber = 0x7f050023;
        public static int widget_note_lit_coral = 0x7f050024;
        public static int widget_pill_bg = 0x7f050025;
        public static int widget_quota_bar_calm = 0x7f050026;
        public static int widget_quota_bar_near = 0x7f050027;
        public static int widget_quota_bar_over = 0x7f050028;
    }

    public static final class font {
        private font() {}

        public static int inter_bold = 0x7f060000;
        public static int inter_medium = 0x7f060001;
        public static int inter_regular = 0x7f060002;
        public static int inter_semibold = 0x7f060003;
        public static int space_grotesk_bold = 0x7f060004;
        public static int space_grotesk_medium = 0x7f060005;
        public static int space_grotesk_semibold = 0x7f060006;
    }

    public static final class id {
        private id() {}

        public static int amount = 0x7f07002a;
        public static int balance_chips = 0x7f07002f;
        public static int balance_hair = 0x7f070030;
        public static int balance_row = 0x7f070031;
        public static int balance_value = 0x7f070032;
        public static int budget_empty = 0x7f070035;
        public static int budget_label = 0x7f070036;
        public static int budget_meter = 0x7f070037;
        public static int budget_pct_num = 0x7f070038;
        public static int budget_pct_sign = 0x7f070039;
        public static int chip1 = 0x7f07003a;
        public static int chip1_label = 0x7f07003b;
        public static int chip1_value = 0x7f07003c;
        public static int chip2 = 0x7f07003d;
        public static int chip2_label = 0x7f07003e;
        public static int chip2_value = 0x7f07003f;
        public static int day_amount = 0x7f070044;
        public static int eye_icon = 0x7f070048;
        public static int eye_label = 0x7f070049;
        public static int eye_pill = 0x7f07004a;
        public static int month_amount = 0x7f07005d;
        public static int month_bar_calm = 0x7f07005e;
        public static int month_bar_near = 0x7f07005f;
        public static int month_bar_over = 0x7f070060;
        public static int month_label = 0x7f070061;
        public static int month_pct = 0x7f070062;
        public static int month_pct_sign = 0x7f070063;
        public static int month_row = 0x7f070064;
        public static int paused_hint = 0x7f07006b;
        public static int quota_empty = 0x7f07006d;
        public static int refresh_btn = 0x7f07006e;
        public static int spend_eye = 0x7f070075;
        public static int tier0 = 0x7f070088;
        public static int tier1 = 0x7f070089;
        public static int tier2 = 0x7f07008a;
        public static int tier3 = 0x7f07008b;
        public static int tier4 = 0x7f07008c;
        public static int tier5 = 0x7f07008d;
        public static int week_amount = 0x7f07009f;
        public static int week_bar_calm = 0x7f0700a0;
        public static int week_bar_near = 0x7f0700a1;
        public static int week_bar_over = 0x7f0700a2;
        public static int week_label = 0x7f0700a3;
        public static int week_pct = 0x7f0700a4;
        public static int week_pct_sign = 0x7f0700a5;
        public static int week_row = 0x7f0700a6;
        public static int widget_root = 0x7f0700a7;
    }

    public static final class layout {
        private layout() {}

        public static int widget_big = 0x7f090009;
        public static int widget_budget = 0x7f09000a;
        public static int widget_large = 0x7f09000b;
        public static int widget_paused = 0x7f09000c;
        public static int widget_quota = 0x7f09000d;
        public static int widget_setup = 0x7f09000e;
        public static int widget_small = 0x7f09000f;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_background = 0x7f0a0001;
        public static int ic_launcher_foreground = 0x7f0a0002;
        public static int ic_launcher_round = 0x7f0a0003;
    }

    public static final class string {
        private string() {}

        public static int a11y_desc = 0x7f0b0000;
        public static int a11y_service_label = 0x7f0b0001;
        public static int app_name = 0x7f0b0005;
        public static int app_name_short = 0x7f0b0006;
        public static int capture_off_title = 0x7f0b000e;
        public static int widget_big_desc = 0x7f0b0067;
        public static int widget_big_label = 0x7f0b0068;
        public static int widget_brand = 0x7f0b0069;
        public static int widget_budget_at_limit = 0x7f0b006a;
        public static int widget_budget_desc = 0x7f0b006b;
        public static int widget_budget_empty = 0x7f0b006c;
        public static int widget_budget_label = 0x7f0b006d;
        public static int widget_budget_left = 0x7f0b006e;
        public static int widget_budget_over = 0x7f0b006f;
        public static int widget_budget_over_used = 0x7f0b0070;
        public static int widget_large_desc = 0x7f0b0071;
        public static int widget_large_label = 0x7f0b0072;
        public static int widget_paused_hint = 0x7f0b0073;
        public static int widget_paused_hint_stuck = 0x7f0b0074;
        public static int widget_paused_title = 0x7f0b0075;
        public static int widget_quota_desc = 0x7f0b0076;
        public static int widget_quota_empty = 0x7f0b0077;
        public static int widget_quota_label = 0x7f0b0078;
        public static int widget_setup_title = 0x7f0b0079;
        public static int widget_small_caption = 0x7f0b007a;
        public static int widget_small_desc = 0x7f0b007b;
        public static int widget_small_label = 0x7f0b007c;
    }

    public static final class style {
        private style() {}

        public static int Theme_UPIWallet = 0x7f0c0009;
    }

    public static final class xml {
        private xml() {}

        public static int a11y_config = 0x7f0e0000;
        public static int backup_rules = 0x7f0e0001;
        public static int data_extraction_rules = 0x7f0e0002;
        public static int file_paths = 0x7f0e0003;
        public static int widget_big_info = 0x7f0e0004;
        public static int widget_budget_info = 0x7f0e0005;
        public static int widget_large_info = 0x7f0e0006;
        public static int widget_quota_info = 0x7f0e0007;
        public static int widget_small_info = 0x7f0e0008;
    }
}
