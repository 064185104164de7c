package cz.solrano.bredaklub;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int arrow = 2131165304;
        public static int banner_social = 2131165307;
        public static int bg_circle = 2131165308;
        public static int bg_footer = 2131165309;
        public static int breda_klub_logo = 2131165310;
        public static int button_oval = 2131165319;
        public static int button_oval_purple = 2131165320;
        public static int com_facebook_profile_picture_blank_square = 2131165331;
        public static int divider = 2131165364;
        public static int favicon = 2131165365;
        public static int ic_launcher_background = 2131165380;
        public static int ic_launcher_foreground = 2131165381;
        public static int ico_karta = 2131165392;
        public static int ico_mapa = 2131165393;
        public static int ico_obchody = 2131165394;
        public static int ico_slevy = 2131165395;
        public static int ico_souteze = 2131165396;
        public static int icon_fb = 2131165397;
        public static int icon_inst = 2131165398;
        public static int icon_nabidky = 2131165399;
        public static int icon_slevy = 2131165400;
        public static int icon_stazeni = 2131165401;
        public static int icon_vyhody = 2131165402;
        public static int karta_bg = 2131165403;
        public static int karta_bg_01 = 2131165404;
        public static int karta_bg_02 = 2131165405;
        public static int loading_progress = 2131165406;
        public static int loading_progress_1 = 2131165407;
        public static int mapa_centra = 2131165420;
        public static int nfc_touch = 2131165469;
        public static int nfc_turnon = 2131165470;
        public static int notif_ikon = 2131165471;
        public static int progress_animation = 2131165485;
        public static int transparent = 2131165489;

        private drawable() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int SmallButtonStyle = 2131952058;
        public static int SmallButtonStylePurple = 2131952059;

        private style() {
        }
    }

    public static final class navigation {
        public static int mobile_navigation = 2131689472;

        private navigation() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;

        private menu() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_notification = 2131427357;
        public static int akce_list_item = 2131427358;
        public static int bulletin_list_item = 2131427361;
        public static int detail_sleva = 2131427383;
        public static int detail_sleva_2 = 2131427384;
        public static int dialog_card = 2131427385;
        public static int dialog_los = 2131427386;
        public static int dialog_nfc = 2131427387;
        public static int dialog_position = 2131427388;
        public static int dialog_printcard = 2131427389;
        public static int dialog_vyhraerror = 2131427390;
        public static int fragment_about = 2131427391;
        public static int fragment_home = 2131427392;
        public static int fragment_karta = 2131427393;
        public static int fragment_mapa = 2131427394;
        public static int fragment_obchody = 2131427395;
        public static int fragment_slevy = 2131427396;
        public static int fragment_souteze = 2131427397;
        public static int head = 2131427398;
        public static int head_nobuttons = 2131427399;
        public static int image_zoom_activity = 2131427400;
        public static int login_forgotten_password = 2131427403;
        public static int login_form = 2131427404;
        public static int login_intro = 2131427405;
        public static int login_offline = 2131427406;
        public static int registration_form_step_1 = 2131427475;
        public static int registration_form_step_2 = 2131427476;
        public static int registration_welcome = 2131427477;
        public static int slevy_list_item = 2131427481;
        public static int slevy_list_item_home = 2131427482;
        public static int slevy_list_more = 2131427483;

        private layout() {
        }
    }

    public static final class id {
        public static int about_layout = 2131230734;
        public static int action_global_navigation_about = 2131230784;
        public static int action_global_navigation_home = 2131230785;
        public static int activeSoutez = 2131230794;
        public static int agree_text_1 = 2131230800;
        public static int agree_text_2 = 2131230801;
        public static int akceItemButton = 2131230802;
        public static int akceItemImage = 2131230803;
        public static int akceItemTitle = 2131230804;
        public static int akceItemtext = 2131230805;
        public static int bulletin_page = 2131230846;
        public static int buttonBannerFacebook = 2131230848;
        public static int buttonBannerInstagram = 2131230849;
        public static int buttonFb = 2131230850;
        public static int buttonInstagram = 2131230851;
        public static int button_forgotten_password = 2131230853;
        public static int button_login = 2131230854;
        public static int button_login_offline_try_again = 2131230855;
        public static int button_nav_about = 2131230856;
        public static int button_nav_home = 2131230857;
        public static int button_nav_logout = 2131230858;
        public static int button_printcard_dont = 2131230859;
        public static int button_printcard_print = 2131230860;
        public static int button_registration = 2131230861;
        public static int button_registration_next = 2131230862;
        public static int button_send_forgotten_link = 2131230863;
        public static int button_soutezit = 2131230864;
        public static int button_ziskat_body = 2131230865;
        public static int checkBoxRegAgree1 = 2131230879;
        public static int checkBoxRegAgree2 = 2131230880;
        public static int container = 2131230905;
        public static int dialog_card_qr = 2131230932;
        public static int dialog_close = 2131230933;
        public static int forgottenSendFormTable = 2131230984;
        public static int forgottenSendState = 2131230985;
        public static int forgotten_password = 2131230986;
        public static int genderFemale = 2131230990;
        public static int genderMale = 2131230991;
        public static int header = 2131231000;
        public static int homeAkceNadpis = 2131231006;
        public static int homeRecyclerAkce = 2131231008;
        public static int homeRecyclerAkceObchodu = 2131231009;
        public static int homeRecyclerBulletin = 2131231010;
        public static int homeRecyclerSlevy = 2131231011;
        public static int homeRecyclerSlevyPartneru = 2131231012;
        public static int imageView = 2131231023;
        public static int imageView10 = 2131231024;
        public static int imageView11 = 2131231025;
        public static int imageView2 = 2131231026;
        public static int imageView3 = 2131231027;
        public static int imageView4 = 2131231028;
        public static int imageView5 = 2131231029;
        public static int imageView6 = 2131231030;
        public static int imageView7 = 2131231031;
        public static int imageView8 = 2131231032;
        public static int imageView9 = 2131231033;
        public static int image_clickable_mapa = 2131231034;
        public static int image_zoom_view = 2131231035;
        public static int karta_name = 2131231047;
        public static int karta_number = 2131231048;
        public static int karta_qr = 2131231049;
        public static int linearLayout = 2131231060;
        public static int linearLayout2 = 2131231061;
        public static int login_button_back_to_login = 2131231065;
        public static int login_button_back_to_login_fp = 2131231066;
        public static int login_button_facebook = 2131231067;
        public static int login_button_registration = 2131231068;
        public static int login_dialog = 2131231069;
        public static int login_email = 2131231070;
        public static int login_email_forgotten = 2131231071;
        public static int login_form = 2131231072;
        public static int login_heslo = 2131231073;
        public static int login_offline = 2131231074;
        public static int los_layout = 2131231075;
        public static int los_nazev = 2131231076;
        public static int los_popis = 2131231077;
        public static int main_screen_loader = 2131231080;
        public static int mapa_fragment_scrollView = 2131231081;
        public static int mobile_navigation = 2131231111;
        public static int nav_host_fragment = 2131231143;
        public static int nav_view = 2131231145;
        public static int navigation_about = 2131231146;
        public static int navigation_home = 2131231156;
        public static int navigation_karta = 2131231157;
        public static int navigation_mapa = 2131231158;
        public static int navigation_obchody = 2131231160;
        public static int navigation_slevy = 2131231161;
        public static int navigation_souteze = 2131231162;
        public static int nfc_image = 2131231167;
        public static int nfc_text = 2131231168;
        public static int obchody_fragment_scrollView = 2131231177;
        public static int pdf_view_placeholder = 2131231212;
        public static int positiontextView97 = 2131231217;
        public static int progressBar = 2131231220;
        public static int recyclerViewPartneri = 2131231227;
        public static int recyclerViewSlevy = 2131231228;
        public static int registration_button_facebook = 2131231229;
        public static int registration_city = 2131231230;
        public static int registration_date = 2131231231;
        public static int registration_email = 2131231232;
        public static int registration_form_step_1 = 2131231233;
        public static int registration_form_step_2 = 2131231234;
        public static int registration_gender = 2131231235;
        public static int registration_name = 2131231236;
        public static int registration_password = 2131231237;
        public static int registration_password_check = 2131231238;
        public static int registration_phone = 2131231239;
        public static int registration_shurname = 2131231240;
        public static int registration_ulice = 2131231241;
        public static int registration_welcome = 2131231242;
        public static int registration_welcome_continue = 2131231243;
        public static int registration_zip = 2131231244;
        public static int separator = 2131231278;
        public static int sleva_detail_image = 2131231288;
        public static int sleva_detail_layout = 2131231289;
        public static int sleva_detail_text = 2131231290;
        public static int sleva_detail_title = 2131231291;
        public static int slevyButtonPartneri = 2131231292;
        public static int slevyButtonSlevy = 2131231293;
        public static int slevyListItemArrow = 2131231294;
        public static int slevyListItemBg = 2131231295;
        public static int slevyListItemHodnota = 2131231296;
        public static int slevyListItemImage = 2131231297;
        public static int slevyListItemMoreBg = 2131231298;
        public static int slevyListItemShop = 2131231299;
        public static int slevyListItemTextSleva = 2131231300;
        public static int slevyListItemTextSpecialni = 2131231301;
        public static int slevyListItemTextVice = 2131231302;
        public static int slevyListMoreTitle = 2131231303;
        public static int slevyLoadingImage = 2131231304;
        public static int souteze_layout = 2131231313;
        public static int textPocetBodu = 2131231357;
        public static int textView = 2131231362;
        public static int textView0006 = 2131231363;
        public static int textView0007 = 2131231364;
        public static int textView006 = 2131231365;
        public static int textView10 = 2131231366;
        public static int textView11 = 2131231367;
        public static int textView112 = 2131231368;
        public static int textView119 = 2131231369;
        public static int textView12 = 2131231370;
        public static int textView13 = 2131231371;
        public static int textView14 = 2131231372;
        public static int textView15 = 2131231373;
        public static int textView16 = 2131231374;
        public static int textView17 = 2131231375;
        public static int textView18 = 2131231376;
        public static int textView19 = 2131231377;
        public static int textView2 = 2131231378;
        public static int textView20 = 2131231379;
        public static int textView21 = 2131231380;
        public static int textView22 = 2131231381;
        public static int textView23 = 2131231382;
        public static int textView24 = 2131231383;
        public static int textView25 = 2131231384;
        public static int textView26 = 2131231385;
        public static int textView27 = 2131231386;
        public static int textView28 = 2131231387;
        public static int textView29 = 2131231388;
        public static int textView3 = 2131231389;
        public static int textView4 = 2131231390;
        public static int textView5 = 2131231391;
        public static int textView6 = 2131231392;
        public static int textView7 = 2131231393;
        public static int textView8 = 2131231394;
        public static int textView9 = 2131231395;
        public static int textView96 = 2131231396;
        public static int textView98 = 2131231397;
        public static int textView981 = 2131231398;
        public static int textViewX = 2131231399;
        public static int text_odmena = 2131231403;
        public static int text_vyhra_error = 2131231404;
        public static int textview = 2131231411;
        public static int vyherni_los = 2131231448;
        public static int webview_mapa = 2131231449;

        private id() {
        }
    }

    public static final class color {
        public static int bottom_navigation_color = 2131034145;
        public static int breda_gold = 2131034146;
        public static int breda_purple = 2131034147;
        public static int colorAccent = 2131034166;
        public static int colorPrimary = 2131034167;
        public static int colorPrimaryDark = 2131034168;
        public static int ic_launcher_background = 2131034241;
        public static int menu_disable = 2131035012;
        public static int slevy_bg = 2131035087;
        public static int white = 2131035096;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;

        private dimen() {
        }
    }

    public static final class xml {
        public static int global_tracker = 2132082689;
        public static int nfc_tech_filter = 2132082694;

        private xml() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;
        public static int default_web_client_id = 2131886167;
        public static int facebook_app_id = 2131886174;
        public static int fb_login_protocol_scheme = 2131886175;
        public static int firebase_database_url = 2131886177;
        public static int gcm_defaultSenderId = 2131886178;
        public static int google_api_key = 2131886179;
        public static int google_app_id = 2131886180;
        public static int google_crash_reporting_api_key = 2131886181;
        public static int google_storage_bucket = 2131886182;
        public static int notification_channel = 2131886295;
        public static int nova_zprava = 2131886296;
        public static int position_text_2 = 2131886302;
        public static int project_id = 2131886303;
        public static int souhlas_se_zpracovanim_osobnich_udaju_novinky = 2131886310;
        public static int souhlas_se_zpracovanim_osobnich_udaju_registrace = 2131886311;
        public static int title_dashboard = 2131886313;
        public static int title_home = 2131886314;
        public static int title_karta = 2131886315;
        public static int title_mapa = 2131886316;
        public static int title_notifications = 2131886317;
        public static int title_obchody = 2131886318;
        public static int title_odhlasit = 2131886319;
        public static int title_oklubu = 2131886320;
        public static int title_slevy = 2131886321;
        public static int title_souteze = 2131886322;
        public static int url_facebook = 2131886323;
        public static int url_instagram = 2131886324;

        private string() {
        }
    }
}
