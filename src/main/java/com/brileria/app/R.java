package com.brileria.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 2131099698;

    public static int colorPrimaryDark = 2131099699;

    public static int iconBackground = 2131099772;

    public static int notification_icon_color = 2131100429;

    public static int splashscreen_background = 2131100445;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_icon = 2131230839;

    public static int ic_launcher_background = 2131230990;

    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231139;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231140;

    public static int notification_icon = 2131231148;

    public static int rn_edit_text_material = 2131231159;

    public static int splashscreen_logo = 2131231167;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427398;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131755008;

    public static int ic_launcher_background = 2131755009;

    public static int ic_launcher_foreground = 2131755010;

    public static int ic_launcher_monochrome = 2131755011;

    public static int ic_launcher_round = 2131755012;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131886081;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131951645;

    public static int expo_splash_screen_resize_mode = 2131951795;

    public static int expo_splash_screen_status_bar_translucent = 2131951796;

    public static int expo_system_ui_user_interface_style = 2131951797;

    public static int firebase_database_url = 2131951809;

    public static int gcm_defaultSenderId = 2131951810;

    public static int google_api_key = 2131951814;

    public static int google_app_id = 2131951815;

    public static int google_crash_reporting_api_key = 2131951816;

    public static int google_storage_bucket = 2131951817;

    public static int project_id = 2131951949;

    public static int react_native_dev_server_ip = 2131951951;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2132017165;

    public static int Theme_App_SplashScreen = 2132017731;
  }
}
