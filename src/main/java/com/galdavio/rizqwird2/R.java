package com.galdavio.rizqwird2;

public final class R {
  private R() {}
  public static final class color { private color() {} public static int ic_launcher_background = 2131034168; }
  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_background = 2131165280;
    public static int ic_launcher_foreground = 2131165281;
    public static int ic_stat_rizq = 2131165282;
    public static int splash = 2131165298;
    public static int w_circle = 2131165302;
    public static int w_fill = 2131165303;
    public static int w_fill_bot = 2131165304;
    public static int w_fill_r = 2131165305;
    public static int w_fill_top = 2131165306;
    public static int w_ic_asr = 2131165307;
    public static int w_ic_dhuhr = 2131165308;
    public static int w_ic_fajr = 2131165309;
    public static int w_ic_isha = 2131165310;
    public static int w_ic_maghrib = 2131165311;
    public static int w_ic_sunrise = 2131165312;
    public static int w_pill = 2131165313;
    public static int w_progress = 2131165314;
    public static int widget_cal_big_pv = 2131165315;
    public static int widget_cal_week_pv = 2131165316;
    public static int widget_prayer_big_pv = 2131165317;
    public static int widget_prayer_cd_pv = 2131165318;
    public static int widget_prayer_mini_pv = 2131165319;
    public static int widget_prayer_pv = 2131165320;
    public static int widget_prayer_small_pv = 2131165321;
    public static int widget_prayer_wide_pv = 2131165322;
    public static int widget_quick_pv = 2131165323;
    public static int widget_shortcuts_pv = 2131165324;
    public static int widget_wallet_pv = 2131165325;
  }
  public static final class id {
    private id() {}
    public static int w_a1 = 2131230911;
    public static int w_a2 = 2131230912;
    public static int w_b1 = 2131230913;
    public static int w_b2 = 2131230914;
    public static int w_bdy = 2131230915;
    public static int w_bg = 2131230916;
    public static int w_bnd = 2131230917;
    public static int w_c0 = 2131230918;
    public static int w_c1 = 2131230919;
    public static int w_c10 = 2131230920;
    public static int w_c11 = 2131230921;
    public static int w_c12 = 2131230922;
    public static int w_c13 = 2131230923;
    public static int w_c14 = 2131230924;
    public static int w_c15 = 2131230925;
    public static int w_c16 = 2131230926;
    public static int w_c17 = 2131230927;
    public static int w_c18 = 2131230928;
    public static int w_c19 = 2131230929;
    public static int w_c2 = 2131230930;
    public static int w_c20 = 2131230931;
    public static int w_c21 = 2131230932;
    public static int w_c22 = 2131230933;
    public static int w_c23 = 2131230934;
    public static int w_c24 = 2131230935;
    public static int w_c25 = 2131230936;
    public static int w_c26 = 2131230937;
    public static int w_c27 = 2131230938;
    public static int w_c28 = 2131230939;
    public static int w_c29 = 2131230940;
    public static int w_c3 = 2131230941;
    public static int w_c30 = 2131230942;
    public static int w_c31 = 2131230943;
    public static int w_c32 = 2131230944;
    public static int w_c33 = 2131230945;
    public static int w_c34 = 2131230946;
    public static int w_c35 = 2131230947;
    public static int w_c36 = 2131230948;
    public static int w_c37 = 2131230949;
    public static int w_c38 = 2131230950;
    public static int w_c39 = 2131230951;
    public static int w_c4 = 2131230952;
    public static int w_c40 = 2131230953;
    public static int w_c41 = 2131230954;
    public static int w_c5 = 2131230955;
    public static int w_c6 = 2131230956;
    public static int w_c7 = 2131230957;
    public static int w_c8 = 2131230958;
    public static int w_c9 = 2131230959;
    public static int w_chrono = 2131230960;
    public static int w_greg = 2131230961;
    public static int w_h0 = 2131230962;
    public static int w_h1 = 2131230963;
    public static int w_h2 = 2131230964;
    public static int w_h3 = 2131230965;
    public static int w_h4 = 2131230966;
    public static int w_h5 = 2131230967;
    public static int w_h6 = 2131230968;
    public static int w_hij = 2131230969;
    public static int w_i0 = 2131230970;
    public static int w_i1 = 2131230971;
    public static int w_i2 = 2131230972;
    public static int w_i3 = 2131230973;
    public static int w_i4 = 2131230974;
    public static int w_i5 = 2131230975;
    public static int w_ic = 2131230976;
    public static int w_l1 = 2131230977;
    public static int w_l2 = 2131230978;
    public static int w_mt = 2131230979;
    public static int w_p0 = 2131230980;
    public static int w_p1 = 2131230981;
    public static int w_p2 = 2131230982;
    public static int w_p3 = 2131230983;
    public static int w_p4 = 2131230984;
    public static int w_p5 = 2131230985;
    public static int w_q0 = 2131230986;
    public static int w_q1 = 2131230987;
    public static int w_q2 = 2131230988;
    public static int w_q3 = 2131230989;
    public static int w_q4 = 2131230990;
    public static int w_q5 = 2131230991;
    public static int w_rem = 2131230992;
    public static int w_root = 2131230993;
    public static int w_rw0 = 2131230994;
    public static int w_rw1 = 2131230995;
    public static int w_rw2 = 2131230996;
    public static int w_rw3 = 2131230997;
    public static int w_rw4 = 2131230998;
    public static int w_rw5 = 2131230999;
    public static int w_t1 = 2131231000;
    public static int w_t2 = 2131231001;
    public static int w_time = 2131231002;
    public static int w_title = 2131231003;
    public static int w_wd = 2131231004;
  }
  public static final class layout {
    private layout() {}
    public static int activity_main = 2131427356;
    public static int widget_cal_big = 2131427374;
    public static int widget_cal_week = 2131427375;
    public static int widget_prayer = 2131427376;
    public static int widget_prayer_big = 2131427377;
    public static int widget_prayer_cd = 2131427378;
    public static int widget_prayer_mini = 2131427379;
    public static int widget_prayer_small = 2131427380;
    public static int widget_prayer_wide = 2131427381;
    public static int widget_quick = 2131427382;
    public static int widget_wallet = 2131427383;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_l0 = 2131492864;
    public static int ic_l1 = 2131492865;
    public static int ic_l2 = 2131492866;
    public static int ic_l3 = 2131492867;
    public static int ic_l4 = 2131492868;
    public static int ic_launcher = 2131492869;
    public static int ic_launcher_foreground = 2131492870;
    public static int ic_launcher_round = 2131492871;
  }
  public static final class raw {
    private raw() {}
    public static int adhan_qatami = 2131558400;
    public static int salawat = 2131558401;
  }
  public static final class string {
    private string() {}
    public static int app_name = 2131623964;
    public static int custom_url_scheme = 2131623972;
    public static int package_name = 2131623974;
    public static int title_activity_main = 2131623977;
    public static int wd_big = 2131623978;
    public static int wd_calbig = 2131623979;
    public static int wd_calweek = 2131623980;
    public static int wd_cd = 2131623981;
    public static int wd_mini = 2131623982;
    public static int wd_quick = 2131623983;
    public static int wd_short = 2131623984;
    public static int wd_small = 2131623985;
    public static int wd_strip = 2131623986;
    public static int wd_wallet = 2131623987;
    public static int wd_wide = 2131623988;
  }
  public static final class style {
    private style() {}
    public static int AppTheme = 2131689477;
    public static int AppTheme_NoActionBar = 2131689478;
    public static int AppTheme_NoActionBarLaunch = 2131689479;
  }
  public static final class xml {
    private xml() {}
    public static int cal_widget_big_info = 2131820544;
    public static int cal_widget_week_info = 2131820545;
    public static int config = 2131820546;
    public static int file_paths = 2131820547;
    public static int prayer_widget_big_info = 2131820548;
    public static int prayer_widget_cd_info = 2131820549;
    public static int prayer_widget_info = 2131820550;
    public static int prayer_widget_mini_info = 2131820551;
    public static int prayer_widget_small_info = 2131820552;
    public static int prayer_widget_wide_info = 2131820553;
    public static int quick_widget_info = 2131820554;
    public static int shortcuts_widget_info = 2131820555;
    public static int wallet_widget_info = 2131820556;
  }
}
