package android.support.viewpager;

public final class R
{
  public static final class attr
  {
    public static final int font = 2130968876;
    public static final int fontProviderAuthority = 2130968878;
    public static final int fontProviderCerts = 2130968879;
    public static final int fontProviderFetchStrategy = 2130968880;
    public static final int fontProviderFetchTimeout = 2130968881;
    public static final int fontProviderPackage = 2130968882;
    public static final int fontProviderQuery = 2130968883;
    public static final int fontStyle = 2130968884;
    public static final int fontVariationSettings = 2130968885;
    public static final int fontWeight = 2130968886;
    public static final int ttcIndex = 2130969277;
  }

  public static final class bool
  {
    public static final int abc_action_bar_embed_tabs = 2131034112;
  }

  public static final class color
  {
    public static final int notification_action_color_filter = 2131099784;
    public static final int notification_icon_bg_color = 2131099785;
    public static final int ripple_material_light = 2131100160;
    public static final int secondary_text_default_material_light = 2131100188;
  }

  public static final class dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131165265;
    public static final int compat_button_inset_vertical_material = 2131165266;
    public static final int compat_button_padding_horizontal_material = 2131165267;
    public static final int compat_button_padding_vertical_material = 2131165268;
    public static final int compat_control_corner_material = 2131165269;
    public static final int notification_action_icon_size = 2131165389;
    public static final int notification_action_text_size = 2131165390;
    public static final int notification_big_circle_margin = 2131165391;
    public static final int notification_content_margin_start = 2131165392;
    public static final int notification_large_icon_height = 2131165393;
    public static final int notification_large_icon_width = 2131165394;
    public static final int notification_main_column_padding_top = 2131165395;
    public static final int notification_media_narrow_margin = 2131165396;
    public static final int notification_right_icon_size = 2131165397;
    public static final int notification_right_side_padding_top = 2131165398;
    public static final int notification_small_icon_background_padding = 2131165399;
    public static final int notification_small_icon_size_as_large = 2131165400;
    public static final int notification_subtext_size = 2131165401;
    public static final int notification_top_pad = 2131165402;
    public static final int notification_top_pad_large_text = 2131165403;
  }

  public static final class drawable
  {
    public static final int notification_action_background = 2131230942;
    public static final int notification_bg = 2131230943;
    public static final int notification_bg_low = 2131230944;
    public static final int notification_bg_low_normal = 2131230945;
    public static final int notification_bg_low_pressed = 2131230946;
    public static final int notification_bg_normal = 2131230947;
    public static final int notification_bg_normal_pressed = 2131230948;
    public static final int notification_icon_background = 2131230949;
    public static final int notification_template_icon_bg = 2131230950;
    public static final int notification_template_icon_low_bg = 2131230951;
    public static final int notification_tile_bg = 2131230952;
    public static final int notify_panel_notification_icon_bg = 2131230953;
  }

  public static final class id
  {
    public static final int action_container = 2131296284;
    public static final int action_divider = 2131296288;
    public static final int action_image = 2131296290;
    public static final int action_text = 2131296300;
    public static final int actions = 2131296301;
    public static final int async = 2131296315;
    public static final int blocking = 2131296321;
    public static final int chronometer = 2131296371;
    public static final int forever = 2131296458;
    public static final int icon = 2131296469;
    public static final int icon_group = 2131296471;
    public static final int info = 2131296484;
    public static final int italic = 2131296490;
    public static final int line1 = 2131296519;
    public static final int line3 = 2131296520;
    public static final int normal = 2131296571;
    public static final int notification_background = 2131296573;
    public static final int notification_main_column = 2131296574;
    public static final int notification_main_column_container = 2131296575;
    public static final int right_icon = 2131296640;
    public static final int right_side = 2131296641;
    public static final int tag_transition_group = 2131296710;
    public static final int text = 2131296712;
    public static final int text2 = 2131296714;
    public static final int time = 2131296743;
    public static final int title = 2131296745;
  }

  public static final class integer
  {
    public static final int status_bar_notification_info_maxnum = 2131361809;
  }

  public static final class layout
  {
    public static final int notification_action = 2131492964;
    public static final int notification_action_tombstone = 2131492965;
    public static final int notification_template_custom_big = 2131492973;
    public static final int notification_template_icon_group = 2131492974;
    public static final int notification_template_part_chronometer = 2131492978;
    public static final int notification_template_part_time = 2131492979;
  }

  public static final class string
  {
    public static final int status_bar_notification_info_overflow = 2131755299;
  }

  public static final class style
  {
    public static final int TextAppearance_Compat_Notification = 2131820851;
    public static final int TextAppearance_Compat_Notification_Info = 2131820852;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131820854;
    public static final int TextAppearance_Compat_Notification_Time = 2131820857;
    public static final int TextAppearance_Compat_Notification_Title = 2131820859;
    public static final int Widget_Compat_NotificationActionContainer = 2131821023;
    public static final int Widget_Compat_NotificationActionText = 2131821024;
  }

  public static final class styleable
  {
    public static final int[] FontFamily = { 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883 };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968876, 2130968884, 2130968885, 2130968886, 2130969277 };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
  }
}
