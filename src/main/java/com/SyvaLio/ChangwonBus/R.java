package com.SyvaLio.ChangwonBus;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int click_remove_id = 2130903280;
        public static int collapsed_height = 2130903299;
        public static int drag_enabled = 2130903455;
        public static int drag_handle_id = 2130903456;
        public static int drag_scroll_start = 2130903457;
        public static int drag_start_mode = 2130903458;
        public static int drop_animation_duration = 2130903474;
        public static int fling_handle_id = 2130903560;
        public static int float_alpha = 2130903561;
        public static int float_background_color = 2130903562;
        public static int max_drag_scroll_speed = 2130903879;
        public static int remove_animation_duration = 2130904026;
        public static int remove_enabled = 2130904027;
        public static int remove_mode = 2130904028;
        public static int slide_shuffle_speed = 2130904082;
        public static int sort_enabled = 2130904087;
        public static int track_drag_sort = 2130904306;
        public static int use_default_controller = 2130904330;

        private attr() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131034167;
        public static int colorGray = 2131034168;
        public static int colorPrimary = 2131034169;
        public static int colorPrimaryDark = 2131034170;

        private color() {
        }
    }

    public static final class drawable {
        public static int arrow_bottom = 2131165331;
        public static int blue_border_2 = 2131165334;
        public static int blue_border_2_active = 2131165335;
        public static int bookmark = 2131165336;
        public static int bus = 2131165345;
        public static int bus2 = 2131165346;
        public static int delete = 2131165366;
        public static int gray_border = 2131165374;
        public static int gray_border_1 = 2131165375;
        public static int gray_border_2 = 2131165376;
        public static int ic_launcher_background = 2131165387;
        public static int ic_launcher_foreground = 2131165388;
        public static int icon = 2131165397;
        public static int memo = 2131165419;
        public static int pin = 2131165473;
        public static int refresh = 2131165474;
        public static int right_arrow = 2131165475;
        public static int round_corner = 2131165476;
        public static int turn = 2131165480;

        private drawable() {
        }
    }

    public static final class id {
        public static int adLayout = 2131230790;
        public static int adRootLayout = 2131230791;
        public static int arrivalLayout = 2131230809;
        public static int arroundButton = 2131230810;
        public static int bisTextView = 2131230822;
        public static int bookmarkButton = 2131230824;
        public static int bookmarkImageView = 2131230825;
        public static int busLayout = 2131230836;
        public static int buttonLayout = 2131230837;
        public static int cancelButton = 2131230841;
        public static int carNumberTextView = 2131230843;
        public static int clickRemove = 2131230858;
        public static int currentLocationTextView = 2131230876;
        public static int dbLayout = 2131230883;
        public static int dbTextView = 2131230884;
        public static int dbVersionTextView = 2131230885;
        public static int deleteButton = 2131230890;
        public static int destinationTextView = 2131230898;
        public static int editButton = 2131230921;
        public static int editText = 2131230922;
        public static int flingRemove = 2131230947;
        public static int homeButton = 2131230968;
        public static int infoLayout = 2131230983;
        public static int lineView = 2131230999;
        public static int listView = 2131231002;
        public static int listView1 = 2131231003;
        public static int listView2 = 2131231004;
        public static int loadingLayout = 2131231006;
        public static int map = 2131231008;
        public static int mapButton = 2131231009;
        public static int memoButton = 2131231035;
        public static int memoEditText = 2131231036;
        public static int memoTextView = 2131231037;
        public static int messageTextView = 2131231043;
        public static int noneLayout = 2131231090;
        public static int okButton = 2131231100;
        public static int onDown = 2131231102;
        public static int onLongPress = 2131231104;
        public static int onMove = 2131231105;
        public static int progressBar = 2131231139;
        public static int refLayout = 2131231145;
        public static int refreshButton = 2131231146;
        public static int remainStationCountTextView = 2131231147;
        public static int remainTimeTextView = 2131231148;
        public static int root = 2131231155;
        public static int rootLayout = 2131231156;
        public static int routeButton = 2131231158;
        public static int routeDirectionTextView = 2131231159;
        public static int routeNumberTextView = 2131231160;
        public static int routeTimeButton = 2131231161;
        public static int routeTypeTextView = 2131231162;
        public static int searchButton = 2131231175;
        public static int sortButton = 2131231203;
        public static int startTextView = 2131231219;
        public static int startTimeTextView = 2131231220;
        public static int stationButton = 2131231225;
        public static int stationLayout = 2131231226;
        public static int stationNameTextView = 2131231227;
        public static int subTitleTextView = 2131231230;
        public static int swipeRefreshLayout = 2131231234;
        public static int tabLayout = 2131231235;
        public static int thisLayout = 2131231267;
        public static int titleTextView = 2131231271;
        public static int toolbar = 2131231274;
        public static int turnImageView = 2131231286;
        public static int viewPager = 2131231297;
        public static int webView = 2131231306;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_arrival = 2131427356;
        public static int activity_arround_map = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_station = 2131427359;
        public static int activity_station_map = 2131427360;
        public static int activity_stop = 2131427361;
        public static int activity_stop_map = 2131427362;
        public static int activity_web_view = 2131427363;
        public static int cell_arrival = 2131427373;
        public static int cell_bookmark = 2131427374;
        public static int cell_search = 2131427375;
        public static int cell_stop = 2131427376;
        public static int dialog_bookmark = 2131427393;
        public static int dialog_common = 2131427394;
        public static int fragment_bookmark = 2131427395;
        public static int fragment_etc = 2131427396;
        public static int fragment_route = 2131427397;
        public static int fragment_station = 2131427398;
        public static int fragment_transfer = 2131427399;
        public static int view_loading = 2131427464;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689521;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755020;
        public static int MemoTextView = 2131755320;
        public static int RoundBox = 2131755335;
        public static int SubTitleTextView = 2131755415;
        public static int TitleTextView = 2131755753;

        private style() {
        }
    }

    public static final class styleable {
        public static int DragSortListView_click_remove_id = 0;
        public static int DragSortListView_collapsed_height = 1;
        public static int DragSortListView_drag_enabled = 2;
        public static int DragSortListView_drag_handle_id = 3;
        public static int DragSortListView_drag_scroll_start = 4;
        public static int DragSortListView_drag_start_mode = 5;
        public static int DragSortListView_drop_animation_duration = 6;
        public static int DragSortListView_dslv_click_remove_id = 7;
        public static int DragSortListView_dslv_collapsed_height = 8;
        public static int DragSortListView_dslv_drag_enabled = 9;
        public static int DragSortListView_dslv_drag_handle_id = 10;
        public static int DragSortListView_dslv_drag_scroll_start = 11;
        public static int DragSortListView_dslv_drag_start_mode = 12;
        public static int DragSortListView_dslv_drop_animation_duration = 13;
        public static int DragSortListView_dslv_fling_handle_id = 14;
        public static int DragSortListView_dslv_float_alpha = 15;
        public static int DragSortListView_dslv_float_background_color = 16;
        public static int DragSortListView_dslv_max_drag_scroll_speed = 17;
        public static int DragSortListView_dslv_remove_animation_duration = 18;
        public static int DragSortListView_dslv_remove_enabled = 19;
        public static int DragSortListView_dslv_remove_mode = 20;
        public static int DragSortListView_dslv_select_enabled = 21;
        public static int DragSortListView_dslv_slide_shuffle_speed = 22;
        public static int DragSortListView_dslv_sort_enabled = 23;
        public static int DragSortListView_dslv_use_default_controller = 24;
        public static int DragSortListView_fling_handle_id = 25;
        public static int DragSortListView_float_alpha = 26;
        public static int DragSortListView_float_background_color = 27;
        public static int DragSortListView_max_drag_scroll_speed = 28;
        public static int DragSortListView_remove_animation_duration = 29;
        public static int DragSortListView_remove_enabled = 30;
        public static int DragSortListView_remove_mode = 31;
        public static int DragSortListView_slide_shuffle_speed = 32;
        public static int DragSortListView_sort_enabled = 33;
        public static int DragSortListView_track_drag_sort = 34;
        public static int DragSortListView_use_default_controller = 35;
        public static int[] DragSortListView = {2130903280, 2130903299, 2130903455, 2130903456, 2130903457, 2130903458,
                2130903474, 2130903476, 2130903477, 2130903478, 2130903479, 2130903480, 2130903481, 2130903482,
                2130903483, 2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490,
                2130903491, 2130903492, 2130903493, 2130903560, 2130903561, 2130903562, 2130903879, 2130904026,
                2130904027, 2130904028, 2130904082, 2130904087, 2130904306, 2130904330};

        private styleable() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131886082;

        private xml() {
        }
    }
}
