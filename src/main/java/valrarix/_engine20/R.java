package valrarix._engine20;

public final class R
{
	public static final class anim
	{
		public static final int fade = 2130968576;
	}

	public static final class array
	{
		public static final int array_fieldfade = 2131296258;
		public static final int array_fieldfrequencyvalues = 2131296261;
		public static final int array_fieldlines = 2131296259;
		public static final int array_fieldlinesvalues = 2131296263;
		public static final int array_numballs = 2131296257;
		public static final int array_numballsvalues = 2131296262;
		public static final int array_teamnames = 2131296256;
		public static final int array_teamvalues = 2131296260;
	}

	public static final class attr
	{
		public static final int prefix = 2130771968;
	}

	public static final class color
	{
		public static final int red = 2131361793;
		public static final int white = 2131361792;
	}

	public static final class dimen
	{
		public static final int btm_padding = 2131230724;
		public static final int left_padding = 2131230722;
		public static final int listitem_textsizeitem = 2131230721;
		public static final int listitem_textsizelarge = 2131230720;
		public static final int option_padding = 2131230725;
		public static final int top_padding = 2131230723;
	}

	public static final class drawable
	{
		public static final int actionbar_background = 2130837504;
		public static final int actionbar_logo = 2130837505;
		public static final int btn_map = 2130837506;
		public static final int btn_share = 2130837507;
		public static final int carrot = 2130837508;
		public static final int color_overlay = 2130837509;
	  public static final int color_picker_frame = 2130837510;
	    public static final int color_picker_hues = 2130837511;
	    public static final int color_picker_saturation = 2130837512;
	    public static final int color_picker_saturation_bg = 2130837513;
	    public static final int color_picker_value = 2130837514;
	    public static final int fifty_percent_black = 2130837515;
	    public static final int ic_launcher = 2130837516;
	    public static final int ic_notif_xtify = 2130837517;
	    public static final int icon = 2130837518;
	    public static final int icon_croatia = 2130837519;
	    public static final int icon_czech = 2130837520;
	    public static final int icon_denmark = 2130837521;
	    public static final int icon_england = 2130837522;
	    public static final int icon_france = 2130837523;
	    public static final int icon_germany = 2130837524;
	    public static final int icon_greece = 2130837525;
	    public static final int icon_ireland = 2130837526;
	    public static final int icon_italy = 2130837527;
	    public static final int icon_nba = 2130837528;
	    public static final int icon_netherlands = 2130837529;
	    public static final int icon_poland = 2130837530;
	    public static final int icon_portugal = 2130837531;
	    public static final int icon_russia = 2130837532;
	    public static final int icon_spain = 2130837533;
	    public static final int icon_sweden = 2130837534;
	    public static final int icon_ukraine = 2130837535;
	    public static final int inner_lines = 2130837536;
	    public static final int logo = 2130837537;
	    public static final int logo_barcelona = 2130837538;
	    public static final int outer_lines_poland = 2130837539;
	    public static final int outer_lines_ukraine = 2130837540;
	    public static final int preferencecolor_swatch = 2130837541;
	    public static final int promo_back = 2130837542;
	    public static final int promo_back_tile = 2130837543;
	    public static final int promo_title = 2130837544;
	    public static final int radio_off = 2130837545;
	    public static final int radio_on = 2130837546;
	    public static final int thumbnail = 2130837547;
    public static final int twentyfive_percent_black = 2130837548;
	}

	public static final class id {
		public static final int ButtonLayoutBottom = 2131492933;
		public static final int LinearLayout01 = 2131492953;
		public static final int TextView01 = 2131492900;
		public static final int TextView02 = 2131492888;
		public static final int TextView03 = 2131492889;
		public static final int TextView04 = 2131492890;
		public static final int TextView05 = 2131492891;
		public static final int TextView06 = 2131492886;
		public static final int action_bar_main = 2131492909;
		public static final int action_bar_rl = 2131492864;
		public static final int actionbar_logo = 2131492867;
		public static final int actionbar_rn_inbox = 2131492868;
		public static final int actionbar_rn_notif = 2131492869;
		public static final int buttons_linearlayout = 2131492946;
		public static final int columnRight = 2131492883;
		public static final int disable_notification = 2131492915;
		public static final int disp_tag_screen_btn = 2131492914;
		public static final int enable_notification = 2131492916;
		public static final int horizlayout = 2131492949;
		public static final int horizlayout2 = 2131492950;
		public static final int horizlayout3 = 2131492951;
		public static final int howto_landscape_column1 = 2131492897;
		public static final int howto_landscape_column2 = 2131492898;
		public static final int howto_landscape_columncontainer = 2131492896;
		public static final int howto_linearlayout = 2131492885;
		public static final int icon = 2131492876;
		public static final int imageCarrot = 2131492877;
		public static final int imageView1 = 2131492884;
		public static final int linearLayout1 = 2131492910;
		public static final int listView = 2131492957;
		public static final int loc_upd_btn = 2131492913;
		public static final int lockscreen_seekbarlayout = 2131492907;
		public static final int map_button = 2131492866;
		public static final int notif_action_description = 2131492873;
		public static final int notif_action_root = 2131492871;
		public static final int notif_content_webview = 2131492870;
		public static final int promolayout_close = 2131492924;
		public static final int promolayout_setringtone = 2131492923;
		public static final int promolayout_setwallpaper = 2131492922;
		public static final int promolayout_title = 2131492921;
		public static final int radio = 2131492931;
		public static final int relativeLayout121 = 2131492901;
		public static final int rn_content = 2131492903;
		public static final int rn_date = 2131492904;
		public static final int rn_title = 2131492902;
		public static final int rni_btn = 2131492912;
		public static final int separator = 2131492872;
		public static final int share_button = 2131492865;
		public static final int show_appkey = 2131492918;
		public static final int show_xid = 2131492917;
		public static final int slider_close = 2131492908;
		public static final int summary = 2131492875;
		public static final int text = 2131492930;
		public static final int textView1 = 2131492911;
		public static final int text_clock = 2131492906;
		public static final int text_label = 2131492925;
		public static final int text_price = 2131492926;
		public static final int title = 2131492874;
		public static final int upsell_header = 2131492939;
		public static final int upsell_title = 2131492948;
		public static final int version_tv = 2131492919;

	  public static final int SliderBar = 2131492955;
	  public static final int SliderLabelCenter = 2131492952;
	  public static final int SliderLabelLeft = 2131492954;
	  public static final int SliderLabelRight = 2131492956;
	  public static final int alpha = 2131492882;
	  public static final int button_1 = 2131492934;
	  public static final int button_2 = 2131492935;
	  public static final int button_3 = 2131492936;
	  public static final int button_4 = 2131492937;
	  public static final int button_5 = 2131492938;
	  public static final int button_close = 2131492895;
	  public static final int button_otherproducts = 2131492894;
	  public static final int button_settings = 2131492899;
	  public static final int button_takeme = 2131492892;
	  public static final int button_upgrade = 2131492893;
	  public static final int button_web = 2131492947;
	  public static final int gamesurfaceview = 2131492932;
	  public static final int howto_description = 2131492887;
	  public static final int hue = 2131492879;
	  public static final int listpreference_icon = 2131492905;
	  public static final int preview = 2131492878;
	  public static final int ringtone_done_btn = 2131492929;
	  public static final int ringtone_install_btn = 2131492928;
	  public static final int ringtone_preview_btn = 2131492927;
	  public static final int saturation = 2131492880;
	  public static final int swatch = 2131492920;
	  public static final int upsell_bullet1 = 2131492941;
	  public static final int upsell_bullet2 = 2131492942;
	  public static final int upsell_bullet3 = 2131492943;
	  public static final int upsell_bullet4 = 2131492944;
	  public static final int upsell_bullet5 = 2131492945;
	  public static final int upsell_desc = 2131492940;
	  public static final int value = 2131492881;

	}

		public static final class layout {
		public static final int actionbar = 2130903040;
		public static final int activity_rn_inbox = 2130903041;
		public static final int activity_rn_notif = 2130903042;
		public static final int activity_tag_pref = 2130903043;
		public static final int adidas_listitem = 2130903044;
	  public static final int color_picker = 2130903045;
	    public static final int header = 2130903046;
	    public static final int howto = 2130903047;
	    public static final int howto_landscape = 2130903048;
	    public static final int howto_nook = 2130903049;
	    public static final int howto_nosupport = 2130903050;
	    public static final int list_item_rn_inbox = 2130903051;
	    public static final int listpreferencewithicon_widget = 2130903052;
	    public static final int listpreferencewithicon_widget_23 = 2130903053;
	    public static final int lock_screen = 2130903054;
	    public static final int main = 2130903055;
	    public static final int preferencecolor_widget = 2130903056;
	    public static final int preferencecolor_widget_23 = 2130903057;
	    public static final int promo_landscape = 2130903058;
	    public static final int promo_portrait = 2130903059;
	    public static final int ringtone_available = 2130903060;
	    public static final int ringtone_preview_dialog = 2130903061;
	    public static final int ringtone_purchased = 2130903062;
	    public static final int team_header = 2130903063;
	    public static final int team_purchaseable = 2130903064;
	    public static final int team_purchased = 2130903065;
	    public static final int testactivitylayout = 2130903066;
	    public static final int upsell = 2130903067;
	    public static final int upsell_landscape = 2130903068;
	    public static final int value_slider = 2130903069;
	  }

	public static final class raw
	{
		public static final int adidas_ball = 2131099648;
		public static final int adidas_ball_etc1 = 2131099649;
		public static final int animblended_vs = 2131099650;
		public static final int bball_ps = 2131099651;
		public static final int bball_vs = 2131099652;
	  public static final int bg_adidas_etc1 = 2131099653;
	    public static final int bg_croatia_etc1 = 2131099654;
	    public static final int bg_czech_etc1 = 2131099655;
	    public static final int bg_denmark_etc1 = 2131099656;
	    public static final int bg_england_etc1 = 2131099657;
	    public static final int bg_euro_etc1 = 2131099658;
	    public static final int bg_france_etc1 = 2131099659;
	    public static final int bg_germany_etc1 = 2131099660;
	    public static final int bg_greece_etc1 = 2131099661;
	    public static final int bg_ireland_etc1 = 2131099662;
	    public static final int bg_italy_etc1 = 2131099663;
	    public static final int bg_netherlands_etc1 = 2131099664;
	    public static final int bg_poland_etc1 = 2131099665;
	    public static final int bg_portugal_etc1 = 2131099666;
	    public static final int bg_russia_etc1 = 2131099667;
	    public static final int bg_spain_etc1 = 2131099668;
	    public static final int bg_sweden_etc1 = 2131099669;
	    public static final int bg_ukraine_etc1 = 2131099670;
	    public static final int blend_ps = 2131099671;
	    public static final int blur3_ps = 2131099672;
	    public static final int blur3_vs = 2131099673;
	    public static final int blur5_ps = 2131099674;
	    public static final int blur5_vs = 2131099675;
	    public static final int center_line_etc1 = 2131099676;
	    public static final int court_mesh = 2131099677;
	    public static final int default_ps = 2131099678;
	    public static final int depth_ps = 2131099679;
	    public static final int depth_vs = 2131099680;
	    public static final int dropshadow = 2131099681;
	    public static final int dropshadow_etc1 = 2131099682;
	    public static final int inner_lines = 2131099683;
	    public static final int mesh_character = 2131099684;
	    public static final int mix_ps = 2131099685;
	    public static final int outer_lines_poland = 2131099686;
	    public static final int outer_lines_ukraine_btm = 2131099687;
	    public static final int outer_lines_ukraine_top = 2131099688;
	    public static final int particle_basic_ps = 2131099689;
	    public static final int particle_basic_vs = 2131099690;
	    public static final int plane_16x16 = 2131099691;
	    public static final int plane_2x2 = 2131099692;
	    public static final int plane_rendertarget = 2131099693;
	    public static final int points_ps = 2131099694;
	    public static final int points_vs = 2131099695;
	    public static final int scroll_vs = 2131099696;
	    public static final int simple_ps = 2131099697;
	    public static final int simple_vs = 2131099698;
	    public static final int soccerball = 2131099699;
	    public static final int tint_ps = 2131099700;
	    public static final int typewriter_ps = 2131099701;
	    public static final int typewriter_vs = 2131099702;
	  }

	public static final class string {
		public static final int apparel_key = 2131165262;
		public static final int apparel_text = 2131165257;
		public static final int app_name = 2131165255;
		public static final int app_name_paid = 2131165228;
		public static final int app_name_ringtones = 2131165229;
		public static final int default_summary = 2131165236;
		public static final int default_title = 2131165235;
		public static final int description = 2131165230;
		public static final int electronics_key = 2131165265;
		public static final int electronics_text = 2131165260;
		public static final int entertainment_key = 2131165263;
		public static final int entertainment_text = 2131165258;
		public static final int food_key = 2131165261;
		public static final int food_text = 2131165256;
		public static final int fromlist = 2131165232;
		public static final int hello = 2131165254;
		public static final int howto_close = 2131165199;
		public static final int howto_getdonation = 2131165196;
		public static final int howto_nook_close = 2131165221;
		public static final int howto_nook_description = 2131165215;
		public static final int howto_nook_how1 = 2131165216;
		public static final int howto_nook_how2 = 2131165217;
		public static final int howto_nook_how3 = 2131165218;
		public static final int howto_nook_settings = 2131165220;
		public static final int howto_nook_takeme = 2131165219;
		public static final int howto_nook_title = 2131165214;
		public static final int howto_nosupport = 2131165200;
		public static final int howto_nosupport_title = 2131165201;
		public static final int howto_otherproducts = 2131165197;
		public static final int howto_takeme = 2131165198;
		public static final int howto_text2 = 2131165192;
		public static final int howto_text3 = 2131165193;
		public static final int howto_text4 = 2131165194;
		public static final int howto_text5 = 2131165195;
		public static final int howto_title = 2131165189;
		public static final int media_key = 2131165264;
		public static final int media_text = 2131165259;
		public static final int package_name = 2131165227;
		public static final int pref_field_fade = 2131165239;
		public static final int pref_field_fade_desc = 2131165240;
		public static final int pref_field_lines = 2131165241;
		public static final int pref_field_lines_desc = 2131165242;
		public static final int pref_num_balls = 2131165237;
		public static final int pref_num_balls_desc = 2131165238;
		public static final int pref_team = 2131165233;
		public static final int pref_team_desc = 2131165234;
		public static final int promo_close = 2131165248;
		public static final int promo_hint1 = 2131165252;
		public static final int promo_hint2 = 2131165253;
		public static final int promo_ringtoneset_message = 2131165251;
		public static final int promo_setringtone = 2131165249;
		public static final int promo_setwallpaper = 2131165250;
		public static final int promo_title = 2131165247;
		public static final int rate_enjoy = 2131165243;
		public static final int rate_no = 2131165246;
		public static final int rate_remind = 2131165245;
		public static final int rate_support = 2131165244;
		public static final int ringtone_done = 2131165208;
		public static final int ringtone_install = 2131165207;
		public static final int select = 2131165231;
		public static final int upsell_close = 2131165225;
		public static final int upsell_getfull = 2131165223;
		public static final int upsell_products = 2131165226;
		public static final int upsell_title = 2131165222;
		public static final int upsell_visitwebpage = 2131165224;

	  public static final int color_a = 2131165188;
	  public static final int color_dialog_title = 2131165184;
	  public static final int color_h = 2131165185;
	  public static final int color_s = 2131165186;
	  public static final int color_v = 2131165187;
	  public static final int dialog_saveload_cancel = 2131165212;
	  public static final int dialog_saveload_empty = 2131165213;
	  public static final int dialog_saveload_load = 2131165211;
	  public static final int dialog_saveload_save = 2131165210;
	  public static final int dialog_saveload_title = 2131165209;
	  public static final int howto_namedefault = 2131165203;
	  public static final int howto_text1 = 2131165190;
	  public static final int howto_text1_paid = 2131165191;
	  public static final int howto_toast1 = 2131165202;
	  public static final int howto_toast2 = 2131165204;
	  public static final int ringtone_preview = 2131165205;
	  public static final int ringtone_stop = 2131165206;

	}

	public static final class style
	{
		public static final int AdidasTheme = 2131427328;
	}

	public static final class styleable
	{
		public static final int[] ListPreferenceWithIcon = { 2130771968 };
		public static final int ListPreferenceWithIcon_prefix = 0;
	}

	public static final class xml {
		public static final int settings = 2131034112;
		public static final int teampicker = 2131034113;
		public static final int wallpaper = 2131034114;
	}
}
