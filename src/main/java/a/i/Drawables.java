/*
 * Holds a flat table of int constants, one per named drawable entry, all beginning with 0x7f08 and
 * all distinct. The fields fall into runs that each step by one per field: the abc_ fields from
 * 0x7f080000, the lb_ fields from 0x7f0800c2, the notification fields from 0x7f0800f6 and the
 * tooltip pair from 0x7f080116. Six lb_ fields are blank finals whose values come from the static
 * block at the end. Readers of those six get the value at run time, while every other field is
 * inlined at compile time.
 */
package a.i;

/**
 * The class is final and declares no constructor, so only the implicit public one exists. All
 * members are static, so an instance holds no state.
 */
public final class Drawables {
  /**
   * Values rise by one per field from 0x7f080000 through 0x7f080033, so a field's position gives
   * its low byte: the 52nd field, abc_list_selector_holo_light, holds 0x33.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080000;
  public static final int abc_action_bar_item_background_material = 0x7f080001;
  public static final int abc_btn_borderless_material = 0x7f080002;
  public static final int abc_btn_check_material = 0x7f080003;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080004;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080005;
  public static final int abc_btn_colored_material = 0x7f080006;
  public static final int abc_btn_default_mtrl_shape = 0x7f080007;
  public static final int abc_btn_radio_material = 0x7f080008;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080009;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08000a;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08000b;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08000c;
  public static final int abc_cab_background_internal_bg = 0x7f08000d;
  public static final int abc_cab_background_top_material = 0x7f08000e;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08000f;
  public static final int abc_control_background_material = 0x7f080010;
  public static final int abc_dialog_material_background = 0x7f080011;
  public static final int abc_edit_text_material = 0x7f080012;
  public static final int abc_ic_ab_back_material = 0x7f080013;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080014;
  public static final int abc_ic_clear_material = 0x7f080015;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080016;
  public static final int abc_ic_go_search_api_material = 0x7f080017;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080018;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080019;
  public static final int abc_ic_menu_overflow_material = 0x7f08001a;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08001b;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08001c;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08001d;
  public static final int abc_ic_search_api_material = 0x7f08001e;
  public static final int abc_ic_star_black_16dp = 0x7f08001f;
  public static final int abc_ic_star_black_36dp = 0x7f080020;
  public static final int abc_ic_star_black_48dp = 0x7f080021;
  public static final int abc_ic_star_half_black_16dp = 0x7f080022;
  public static final int abc_ic_star_half_black_36dp = 0x7f080023;
  public static final int abc_ic_star_half_black_48dp = 0x7f080024;
  public static final int abc_ic_voice_search_api_material = 0x7f080025;
  public static final int abc_item_background_holo_dark = 0x7f080026;
  public static final int abc_item_background_holo_light = 0x7f080027;
  public static final int abc_list_divider_material = 0x7f080028;
  public static final int abc_list_divider_mtrl_alpha = 0x7f080029;
  public static final int abc_list_focused_holo = 0x7f08002a;
  public static final int abc_list_longpressed_holo = 0x7f08002b;
  public static final int abc_list_pressed_holo_dark = 0x7f08002c;
  public static final int abc_list_pressed_holo_light = 0x7f08002d;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f08002e;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f08002f;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080030;
  public static final int abc_list_selector_disabled_holo_light = 0x7f080031;
  public static final int abc_list_selector_holo_dark = 0x7f080032;
  public static final int abc_list_selector_holo_light = 0x7f080033;
  /**
   * Skips 0x7f080034, since abc_list_selector_holo_light above is 0x...33 and this is 0x...35, so
   * from here on a field's position no longer matches its low byte.
   */
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080035;
  public static final int abc_popup_background_mtrl_mult = 0x7f080036;
  public static final int abc_ratingbar_indicator_material = 0x7f080037;
  public static final int abc_ratingbar_material = 0x7f080038;
  public static final int abc_ratingbar_small_material = 0x7f080039;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003a;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08003b;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08003c;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08003d;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f08003e;
  public static final int abc_seekbar_thumb_material = 0x7f08003f;
  public static final int abc_seekbar_tick_mark_material = 0x7f080040;
  public static final int abc_seekbar_track_material = 0x7f080041;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080042;
  public static final int abc_spinner_textfield_background_material = 0x7f080043;
  public static final int abc_switch_thumb_material = 0x7f080044;
  public static final int abc_switch_track_mtrl_alpha = 0x7f080045;
  public static final int abc_tab_indicator_material = 0x7f080046;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080047;
  public static final int abc_text_cursor_material = 0x7f080048;
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080049;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f08004a;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08004b;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08004c;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08004d;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f08004e;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f08004f;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080050;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080051;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080052;
  public static final int abc_textfield_search_material = 0x7f080053;
  /**
   * This ends the unbroken run from 0x...35 to 0x...54. The next value, 0x7f0800c2, leaves 109
   * numbers (0x55 through 0xc1) unused in this class.
   */
  public static final int abc_vector_test = 0x7f080054;
  /**
   * The lb_ group spans 0x7f0800c2 to 0x7f0800f3, fifty values with no gaps once the six
   * static-block values are counted.
   */
  public static final int lb_action_bg = 0x7f0800c2;
  public static final int lb_action_bg_focused = 0x7f0800c3;
  public static final int lb_background = 0x7f0800c4;
  public static final int lb_card_foreground = 0x7f0800c5;
  public static final int lb_card_shadow_focused = 0x7f0800c6;
  public static final int lb_card_shadow_normal = 0x7f0800c7;
  public static final int lb_control_button_primary = 0x7f0800c8;
  public static final int lb_control_button_secondary = 0x7f0800c9;
  public static final int lb_headers_right_fading = 0x7f0800ca;
  public static final int lb_ic_actions_right_arrow = 0x7f0800cb;
  public static final int lb_ic_cc = 0x7f0800cc;
  public static final int lb_ic_fast_forward = 0x7f0800cd;
  public static final int lb_ic_fast_rewind = 0x7f0800ce;
  public static final int lb_ic_guidedactions_item_chevron = 0x7f0800cf;
  public static final int lb_ic_hq = 0x7f0800d0;
  /**
   * Blank final, so unlike its neighbours with declared values it is not inlined at call sites.
   * Its slot, 0x7f0800d1, between lb_ic_hq (0xd0) and lb_ic_loop (0xd2), is filled in the static
   * block.
   */
  public static final int lb_ic_in_app_search;
  public static final int lb_ic_loop = 0x7f0800d2;
  public static final int lb_ic_loop_one = 0x7f0800d3;
  public static final int lb_ic_more = 0x7f0800d4;
  public static final int lb_ic_nav_arrow;
  public static final int lb_ic_pause = 0x7f0800d6;
  public static final int lb_ic_pip = 0x7f0800d7;
  public static final int lb_ic_play = 0x7f0800d8;
  public static final int lb_ic_play_fit = 0x7f0800d9;
  public static final int lb_ic_playback_loop = 0x7f0800da;
  public static final int lb_ic_replay = 0x7f0800db;
  public static final int lb_ic_sad_cloud = 0x7f0800dc;
  /**
   * Both mic fields are blank finals taking the consecutive values 0x7f0800dd and 0x7f0800de,
   * which keeps the run from 0xdc to 0xdf unbroken.
   */
  public static final int lb_ic_search_mic;
  public static final int lb_ic_search_mic_out;
  public static final int lb_ic_shuffle = 0x7f0800df;
  public static final int lb_ic_skip_next = 0x7f0800e0;
  public static final int lb_ic_skip_previous = 0x7f0800e1;
  public static final int lb_ic_stop = 0x7f0800e2;
  public static final int lb_ic_thumb_down = 0x7f0800e3;
  public static final int lb_ic_thumb_down_outline = 0x7f0800e4;
  public static final int lb_ic_thumb_up = 0x7f0800e5;
  public static final int lb_ic_thumb_up_outline = 0x7f0800e6;
  public static final int lb_in_app_search_bg = 0x7f0800e7;
  public static final int lb_in_app_search_shadow_focused = 0x7f0800e8;
  public static final int lb_in_app_search_shadow_normal = 0x7f0800e9;
  public static final int lb_onboarding_start_button_background = 0x7f0800ea;
  public static final int lb_playback_now_playing_bar = 0x7f0800eb;
  public static final int lb_playback_progress_bar = 0x7f0800ec;
  public static final int lb_search_orb = 0x7f0800ed;
  public static final int lb_selectable_item_rounded_rect = 0x7f0800ee;
  public static final int lb_speech_orb = 0x7f0800ef;
  /**
   * In this pair, each plain variant gets 0x7f0800f0 or 0x7f0800f2 in the static block, while each
   * _small variant is declared with the next number up.
   */
  public static final int lb_text_dot_one;
  public static final int lb_text_dot_one_small = 0x7f0800f1;
  public static final int lb_text_dot_two;
  public static final int lb_text_dot_two_small = 0x7f0800f3;
  /**
   * Starts at 0x7f0800f6, skipping 0xf4 and 0xf5 after lb_text_dot_two_small. From here to
   * notify_panel_notification_icon_bg, twelve fields take twelve consecutive values ending at
   * 0x7f080101.
   */
  public static final int notification_action_background = 0x7f0800f6;
  public static final int notification_bg = 0x7f0800f7;
  public static final int notification_bg_low = 0x7f0800f8;
  public static final int notification_bg_low_normal = 0x7f0800f9;
  public static final int notification_bg_low_pressed = 0x7f0800fa;
  public static final int notification_bg_normal = 0x7f0800fb;
  public static final int notification_bg_normal_pressed = 0x7f0800fc;
  public static final int notification_icon_background = 0x7f0800fd;
  public static final int notification_template_icon_bg = 0x7f0800fe;
  public static final int notification_template_icon_low_bg = 0x7f0800ff;
  public static final int notification_tile_bg = 0x7f080100;
  public static final int notify_panel_notification_icon_bg = 0x7f080101;
  /**
   * After 0x7f080101 the values resume at 0x7f080116, so 0x102 through 0x115 have no name in this
   * class.
   */
  public static final int tooltip_frame_dark = 0x7f080116;
  public static final int tooltip_frame_light = 0x7f080117;
  static  {
    // Reading any of these six fields first triggers initialization of Drawables, because they are
    // not constant variables, whereas reading a field with a declared value does not. The order of
    // the assignments has no effect, since no field reads another.
    lb_ic_in_app_search = 0x7f0800d1;
    lb_ic_nav_arrow = 0x7f0800d5;
    lb_ic_search_mic = 0x7f0800dd;
    lb_ic_search_mic_out = 0x7f0800de;
    lb_text_dot_one = 0x7f0800f0;
    lb_text_dot_two = 0x7f0800f2;
  }
}
