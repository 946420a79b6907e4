/*
 * Holds a flat table of int constants, one per named text entry, that other code reads by field
 * name. Most fields carry their value in the declaration, so javac copies the literal into every
 * class that reads them. The rest are blank finals set once in the static block, so reads of those
 * go through this class at run time and first cause it to be initialized. Every value begins with
 * 0x7f10, and when the static-block values are merged back into declaration order they rise
 * strictly with no duplicates.
 */
package a.a;

public final class Strings {
  /**
   * A constant variable: a read such as Strings.abc_action_bar_home_description compiles to the
   * literal 0x7f1001b8, so a changed value only reaches callers after they are recompiled.
   */
  public static final int abc_action_bar_home_description = 0x7f1001b8;
  /**
   * Blank final, set to 0x7f1001b9 in the static block, which fills the slot between its
   * neighbours 0x7f1001b8 and 0x7f1001ba. Because it is not a constant expression, it cannot serve
   * as a switch case label.
   */
  public static final int abc_action_bar_up_description;
  public static final int abc_action_menu_overflow_description = 0x7f1001ba;
  public static final int abc_action_mode_done = 0x7f1001bb;
  public static final int abc_activity_chooser_view_see_all;
  public static final int abc_activitychooserview_choose_application;
  public static final int abc_capital_off = 0x7f1001be;
  public static final int abc_capital_on = 0x7f1001bf;
  public static final int abc_font_family_body_1_material = 0x7f1001c0;
  public static final int abc_font_family_body_2_material = 0x7f1001c1;
  public static final int abc_font_family_button_material = 0x7f1001c2;
  public static final int abc_font_family_caption_material = 0x7f1001c3;
  public static final int abc_font_family_display_1_material = 0x7f1001c4;
  public static final int abc_font_family_display_2_material = 0x7f1001c5;
  public static final int abc_font_family_display_3_material = 0x7f1001c6;
  public static final int abc_font_family_display_4_material = 0x7f1001c7;
  public static final int abc_font_family_headline_material = 0x7f1001c8;
  public static final int abc_font_family_menu_material = 0x7f1001c9;
  public static final int abc_font_family_subhead_material = 0x7f1001ca;
  public static final int abc_font_family_title_material = 0x7f1001cb;
  /**
   * These nine menu labels and abc_prepend_shortcut_label below take ten consecutive values,
   * 0x7f1001cc through 0x7f1001d5, all from the static block.
   */
  public static final int abc_menu_alt_shortcut_label;
  public static final int abc_menu_ctrl_shortcut_label;
  public static final int abc_menu_delete_shortcut_label;
  public static final int abc_menu_enter_shortcut_label;
  public static final int abc_menu_function_shortcut_label;
  public static final int abc_menu_meta_shortcut_label;
  public static final int abc_menu_shift_shortcut_label;
  public static final int abc_menu_space_shortcut_label;
  public static final int abc_menu_sym_shortcut_label;
  public static final int abc_prepend_shortcut_label;
  public static final int abc_search_hint = 0x7f1001d6;
  public static final int abc_searchview_description_clear = 0x7f1001d7;
  public static final int abc_searchview_description_query = 0x7f1001d8;
  public static final int abc_searchview_description_search;
  public static final int abc_searchview_description_submit = 0x7f1001da;
  public static final int abc_searchview_description_voice = 0x7f1001db;
  public static final int abc_shareactionprovider_share_with = 0x7f1001dc;
  public static final int abc_shareactionprovider_share_with_application = 0x7f1001dd;
  public static final int abc_toolbar_collapse_description = 0x7f1001de;
  /**
   * The values jump from 0x7f1001de above to 0x7f10020f here, and nothing in this class uses the
   * numbers in between.
   */
  public static final int search_menu_title = 0x7f10020f;
  public static final int status_bar_notification_info_overflow = 0x7f100210;
  static  {
    // Each blank final must be assigned exactly once here: dropping or repeating a line is a
    // compile error, and these values only exist once the class has been initialized.
    abc_action_bar_up_description = 0x7f1001b9;
    abc_activity_chooser_view_see_all = 0x7f1001bc;
    abc_activitychooserview_choose_application = 0x7f1001bd;
    abc_menu_alt_shortcut_label = 0x7f1001cc;
    abc_menu_ctrl_shortcut_label = 0x7f1001cd;
    abc_menu_delete_shortcut_label = 0x7f1001ce;
    abc_menu_enter_shortcut_label = 0x7f1001cf;
    abc_menu_function_shortcut_label = 0x7f1001d0;
    abc_menu_meta_shortcut_label = 0x7f1001d1;
    abc_menu_shift_shortcut_label = 0x7f1001d2;
    abc_menu_space_shortcut_label = 0x7f1001d3;
    abc_menu_sym_shortcut_label = 0x7f1001d4;
    abc_prepend_shortcut_label = 0x7f1001d5;
    abc_searchview_description_search = 0x7f1001d9;
  }
}
