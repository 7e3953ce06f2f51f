package com.myapp.cinemaapp;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230938;
        public static int ic_launcher_foreground = 2131230939;
        public static int poster_gradient = 2131231019;
        public static int search_background = 2131231020;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_genre = 2131361854;
        public static int action_search = 2131361861;
        public static int adContainer = 2131361865;
        public static int btnClearGenre = 2131361894;
        public static int btnSkip = 2131361895;
        public static int btnWatch = 2131361896;
        public static int emptyText = 2131361973;
        public static int episodesContainer = 2131361979;
        public static int episodesRecyclerView = 2131361980;
        public static int genresContainer = 2131362053;
        public static int imageAdContainer = 2131362075;
        public static int ivAdImage = 2131362085;
        public static int ivPoster = 2131362086;
        public static int linkAdContainer = 2131362097;
        public static int playerView = 2131362199;
        public static int progressBar = 2131362204;
        public static int progressBarImage = 2131362205;
        public static int recyclerView = 2131362211;
        public static int resultsRecyclerView = 2131362212;
        public static int scrollView = 2131362228;
        public static int searchInput = 2131362230;
        public static int toolbar = 2131362335;
        public static int tvCountdown = 2131362347;
        public static int tvDescription = 2131362348;
        public static int tvEpisodeNumber = 2131362349;
        public static int tvGenre = 2131362350;
        public static int tvRating = 2131362351;
        public static int tvSeasonTitle = 2131362352;
        public static int tvTitle = 2131362353;
        public static int tvYear = 2131362354;
        public static int videoAdContainer = 2131362361;
        public static int webView = 2131362371;

        private id() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_background = 2131755009;
        public static int ic_launcher_foreground = 2131755010;
        public static int ic_launcher_round = 2131755011;

        private mipmap() {
        }
    }

    public static final class color {
        public static int background = 2131099677;
        public static int black = 2131099682;
        public static int card_background = 2131099691;
        public static int genre_text = 2131099750;
        public static int primary = 2131100276;
        public static int primary_dark = 2131100277;
        public static int secondary = 2131100288;
        public static int secondary_dark = 2131100289;
        public static int text_primary = 2131100300;
        public static int text_secondary = 2131100301;
        public static int white = 2131100304;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;
        public static int poster = 2131886281;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_CinemaApp = 2131951703;
        public static int TabTextStyle = 2131952037;
        public static int Theme_CinemaApp = 2131952185;
        public static int ToolbarTitleStyle = 2131952377;

        private style() {
        }
    }

    public static final class menu {
        public static int toolbar_menu = 2131689472;

        private menu() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int network_security_config = 2132082690;

        private xml() {
        }
    }

    public static final class layout {
        public static int activity_ad = 2131558428;
        public static int activity_main = 2131558429;
        public static int activity_movie_detail = 2131558430;
        public static int activity_video_player = 2131558431;
        public static int custom_player_controller = 2131558433;
        public static int dialog_genre = 2131558449;
        public static int dialog_search = 2131558450;
        public static int fragment_movie = 2131558461;
        public static int item_episode = 2131558462;
        public static int item_movie = 2131558463;
        public static int item_season_header = 2131558464;

        private layout() {
        }
    }
}
