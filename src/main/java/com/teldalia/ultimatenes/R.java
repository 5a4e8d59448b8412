package com.teldalia.ultimatenes;

/** Resource identifiers for the application */
public final class R {
    private R() {}
    public static final class anim {
        public static final int fade_in=0x7f01001c;
        public static final int fade_out=0x7f01001d;
        public static final int slide_in_bottom=0x7f01002e;
        public static final int slide_out_bottom=0x7f01002f;
        public static final int stationary=0x7f010030;
        private anim() {}
    }
    public static final class array {
        public static final int game_sort_availability=0x7f030000;
        public static final int game_sort_availability_desc=0x7f030001;
        public static final int game_sort_cart_price=0x7f030002;
        public static final int game_sort_cart_price_desc=0x7f030003;
        public static final int game_sort_published_rating=0x7f030004;
        public static final int game_sort_published_rating_desc=0x7f030005;
        public static final int game_sort_publisher=0x7f030006;
        public static final int game_sort_publisher_desc=0x7f030007;
        public static final int game_sort_release_date=0x7f030008;
        public static final int game_sort_release_date_desc=0x7f030009;
        public static final int game_sort_title=0x7f03000a;
        public static final int game_sort_title_desc=0x7f03000b;
        public static final int game_sort_user_rating=0x7f03000c;
        public static final int game_sort_user_rating_desc=0x7f03000d;
        public static final int system_picker_nes=0x7f03000e;
        public static final int system_picker_snes=0x7f03000f;
        private array() {}
    }
    public static final class color {
        public static final int black=0x7f060021;
        public static final int inactive=0x7f06006b;
        public static final int nav=0x7f0602fa;
        public static final int purple=0x7f060305;
        public static final int purple_200=0x7f060306;
        public static final int purple_500=0x7f060307;
        public static final int purple_700=0x7f060308;
        public static final int red=0x7f060309;
        public static final int teal_200=0x7f060316;
        public static final int teal_700=0x7f060317;
        public static final int white=0x7f06031a;
        private color() {}
    }
    public static final class drawable {
        public static final int button_purple=0x7f080082;
        public static final int button_red=0x7f080083;
        public static final int ic_launcher_background=0x7f0800a8;
        public static final int ic_launcher_foreground=0x7f0800a9;
        public static final int icon_accessories_nes=0x7f0800b2;
        public static final int icon_accessories_snes=0x7f0800b3;
        public static final int icon_box_nes=0x7f0800b4;
        public static final int icon_box_snes=0x7f0800b5;
        public static final int icon_close=0x7f0800b6;
        public static final int icon_filter=0x7f0800b7;
        public static final int icon_filter_fill=0x7f0800b8;
        public static final int icon_games_nes=0x7f0800b9;
        public static final int icon_games_snes=0x7f0800ba;
        public static final int icon_grid_nes=0x7f0800bb;
        public static final int icon_grid_snes=0x7f0800bc;
        public static final int icon_left=0x7f0800bd;
        public static final int icon_list=0x7f0800be;
        public static final int icon_profile=0x7f0800bf;
        public static final int icon_right=0x7f0800c0;
        public static final int icon_search=0x7f0800c1;
        public static final int icon_sort=0x7f0800c2;
        public static final int icon_sort_fill=0x7f0800c3;
        public static final int icon_systems_nes=0x7f0800c4;
        public static final int icon_systems_snes=0x7f0800c5;
        public static final int nes_button=0x7f080102;
        public static final int snes_button=0x7f080110;
        private drawable() {}
    }
    public static final class font {
        public static final int avenir_black=0x7f090000;
        public static final int avenir_book=0x7f090001;
        public static final int avenir_heavy=0x7f090002;
        public static final int avenir_medium=0x7f090003;
        private font() {}
    }
    public static final class id {
        public static final int accessoriesImageView=0x7f0a0030;
        public static final int accessoriesLinearLayout=0x7f0a0031;
        public static final int accessoriesTextView=0x7f0a0032;
        public static final int accessoriesWebView=0x7f0a0033;
        public static final int bottomFrameLayout=0x7f0a0064;
        public static final int cartBoxImageView=0x7f0a006e;
        public static final int closeImageView=0x7f0a007f;
        public static final int doneButton=0x7f0a00a7;
        public static final int filterDescriptionTextView=0x7f0a00c7;
        public static final int filterFrameLayout=0x7f0a00c8;
        public static final int filterImageView=0x7f0a00c9;
        public static final int filterTotalTextView=0x7f0a00ca;
        public static final int gamesImageView=0x7f0a00d7;
        public static final int gamesLinearLayout=0x7f0a00d8;
        public static final int gamesTextView=0x7f0a00d9;
        public static final int gamesWebView=0x7f0a00da;
        public static final int leftImageView=0x7f0a00fe;
        public static final int libraryTextView=0x7f0a0101;
        public static final int listGridImageView=0x7f0a0106;
        public static final int point1TextView=0x7f0a0177;
        public static final int point2TextView=0x7f0a0178;
        public static final int point3TextView=0x7f0a0179;
        public static final int point4TextView=0x7f0a017a;
        public static final int point5TextView=0x7f0a017b;
        public static final int profileImageView=0x7f0a017f;
        public static final int progressBar=0x7f0a0180;
        public static final int purchaseButton=0x7f0a0183;
        public static final int restoreButton=0x7f0a0188;
        public static final int rightImageView=0x7f0a018b;
        public static final int searchImageView=0x7f0a019b;
        public static final int searchView=0x7f0a019c;
        public static final int sortImageView=0x7f0a01b8;
        public static final int summaryLinearLayout=0x7f0a01d0;
        public static final int systemPickerImageView=0x7f0a01d2;
        public static final int systemsImageView=0x7f0a01d3;
        public static final int systemsLinearLayout=0x7f0a01d4;
        public static final int systemsTextView=0x7f0a01d5;
        public static final int systemsWebView=0x7f0a01d6;
        public static final int titleLinearLayout=0x7f0a01f8;
        public static final int titleTextView=0x7f0a01f9;
        public static final int topFrameLayout=0x7f0a01fd;
        public static final int totalTextView=0x7f0a01ff;
        public static final int unlockTextView=0x7f0a020f;
        public static final int webView=0x7f0a021b;
        private id() {}
    }
    public static final class layout {
        public static final int activity_accessory=0x7f0d001c;
        public static final int activity_game=0x7f0d001d;
        public static final int activity_game_filter=0x7f0d001e;
        public static final int activity_main=0x7f0d001f;
        public static final int activity_profile=0x7f0d0020;
        public static final int activity_purchase=0x7f0d0021;
        public static final int activity_system=0x7f0d0022;
        private layout() {}
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f0f0000;
        public static final int ic_launcher_background=0x7f0f0001;
        public static final int ic_launcher_round=0x7f0f0002;
        private mipmap() {}
    }
    public static final class string {
        public static final int accessories=0x7f12001b;
        public static final int app_name=0x7f12001d;
        public static final int done=0x7f120042;
        public static final int filter_options=0x7f120048;
        public static final int games=0x7f120049;
        public static final int systems=0x7f1200bd;
        public static final int welcome=0x7f1200be;
        private string() {}
    }
    public static final class style {
        public static final int Theme_UltimateNES=0x7f130275;
        private style() {}
    }
    public static final class xml {
        public static final int backup_rules=0x7f150000;
        public static final int data_extraction_rules=0x7f150002;
        private xml() {}
    }
}
