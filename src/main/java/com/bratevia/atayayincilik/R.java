package com.bratevia.atayayincilik;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int percent = 0x7f030341;

    public static final int progressBarColor = 0x7f030356;

    public static final int progressBarWidth = 0x7f030359;

    public static final int progressPlaceHolderColor = 0x7f03035a;

    public static final int progressPlaceHolderWidth = 0x7f03035b;
  }

  public static final class color {
    private color() {}

    public static final int black = 0x7f050021;

    public static final int ic_launcher_background = 0x7f05005e;

    public static final int purple_200 = 0x7f05024f;

    public static final int purple_500 = 0x7f050250;

    public static final int purple_700 = 0x7f050251;

    public static final int teal_200 = 0x7f05025e;

    public static final int teal_700 = 0x7f05025f;

    public static final int white = 0x7f050262;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ata_yayin_splash = 0x7f080072;

    public static final int atayayincilik = 0x7f080073;

    public static final int btn_bacground = 0x7f080076;

    public static final int btn_bg = 0x7f080077;

    public static final int btn_derecelendir_bg = 0x7f08007c;

    public static final int dashboard_bg = 0x7f080081;

    public static final int bratevia_btn = 0x7f080087;

    public static final int ic_launcher_background = 0x7f08008a;

    public static final int ic_launcher_foreground = 0x7f08008b;

    public static final int ic_round_close_24 = 0x7f080093;

    public static final int rounded_corner_top = 0x7f0800d8;

    public static final int top_logo_icon = 0x7f0800dc;
  }

  public static final class font {
    private font() {}

    public static final int dosis_regular = 0x7f090000;

    public static final int dosis_semibold = 0x7f090001;
  }

  public static final class id {
    private id() {}

    public static final int activity_main_webview = 0x7f0a0046;

    public static final int activity_main_webview_about = 0x7f0a0047;

    public static final int btn_bookname = 0x7f0a0065;

    public static final int btn_derecelendir = 0x7f0a0066;

    public static final int btn_hakkımızda = 0x7f0a0067;

    public static final int btn_karekod = 0x7f0a0068;

    public static final int btn_offline = 0x7f0a0069;

    public static final int btn_online = 0x7f0a006a;

    public static final int cardview = 0x7f0a006f;

    public static final int center = 0x7f0a0071;

    public static final int custom_dialog_close_btn = 0x7f0a0092;

    public static final int custom_dialog_progress = 0x7f0a0093;

    public static final int custom_dialog_tv = 0x7f0a0094;

    public static final int custom_dialog_tv1 = 0x7f0a0095;

    public static final int bratevia_btn = 0x7f0a00b9;

    public static final int img = 0x7f0a00ea;

    public static final int img_splash = 0x7f0a00eb;

    public static final int progress = 0x7f0a0161;

    public static final int progress_about = 0x7f0a0162;

    public static final int refreshBtn = 0x7f0a0168;

    public static final int txt = 0x7f0a01de;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_about = 0x7f0d001c;

    public static final int activity_home = 0x7f0d001d;

    public static final int activity_no_internet = 0x7f0d001e;

    public static final int activity_splash = 0x7f0d001f;

    public static final int activity_webview = 0x7f0d0020;

    public static final int custom_progress_dialog = 0x7f0d0022;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0f0000;

    public static final int ic_launcher_foreground = 0x7f0f0001;

    public static final int ic_launcher_round = 0x7f0f0002;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f12001c;
  }

  public static final class style {
    private style() {}

    public static final int Theme_Atayayıncılık = 0x7f1301fc;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] SemiCircleArcProgressBar = { 0x7f030341,
      0x7f030356, 0x7f030359, 0x7f03035a, 0x7f03035b };

    public static final int SemiCircleArcProgressBar_percent = 0;

    public static final int SemiCircleArcProgressBar_progressBarColor = 1;

    public static final int SemiCircleArcProgressBar_progressBarWidth = 2;

    public static final int SemiCircleArcProgressBar_progressPlaceHolderColor = 3;

    public static final int SemiCircleArcProgressBar_progressPlaceHolderWidth = 4;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f150000;

    public static final int data_extraction_rules = 0x7f150001;
  }
}
