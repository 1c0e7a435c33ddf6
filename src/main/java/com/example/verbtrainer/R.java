package com.example.verbtrainer;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034239;
        public static int purple_500 = 2131034240;
        public static int purple_700 = 2131034241;
        public static int teal_200 = 2131034254;
        public static int teal_700 = 2131034255;
        public static int white = 2131034260;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_icon_badge = 2131165265;
        public static int avatar_washi = 2131165266;
        public static int dictionary_sakura = 2131165294;
        public static int dictionary_sakura_dark = 2131165295;
        public static int menu_e_jcore_silver_dark_clean = 2131165336;
        public static int menu_e_jcore_silver_light_fill = 2131165337;
        public static int menu_katakana_gold = 2131165338;
        public static int menu_katakana_silver = 2131165339;
        public static int quiz_card_sakura = 2131165353;
        public static int quiz_card_sakura_dark = 2131165354;
        public static int quiz_landscape_dark = 2131165355;
        public static int quiz_landscape_light = 2131165356;
        public static int translator_mode_dialog_gold = 2131165360;
        public static int translator_mode_dialog_silver = 2131165361;
        public static int translator_mode_translate_gold = 2131165362;
        public static int translator_mode_translate_silver = 2131165363;
        public static int widget_level_fade = 2131165364;
        public static int widget_seal = 2131165365;

        private drawable() {
        }
    }

    public static final class font {
        public static int noto_sans_jp = 2131230720;

        private font() {
        }
    }

    public static final class id {
        public static int widget_tr_e = 2131296589;
        public static int widget_tr_n = 2131296590;
        public static int widget_tr_ne = 2131296591;
        public static int widget_tr_nw = 2131296592;
        public static int widget_tr_s = 2131296593;
        public static int widget_tr_se = 2131296594;
        public static int widget_tr_sw = 2131296595;
        public static int widget_tr_text = 2131296596;
        public static int widget_tr_w = 2131296597;

        private id() {
        }
    }

    public static final class layout {
        public static int widget_translation_outline = 2131494066;
        public static int widget_word_outline = 2131494067;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689504;
        public static int search_in_jcore = 2131689617;
        public static int widget_desc = 2131689630;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_VerbTrainer = 2131755311;
        public static int WidgetTranslationText = 2131755397;
        public static int WidgetWordText = 2131755398;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;
        public static int jcore_widget_info = 2131886083;

        private xml() {
        }
    }
}
