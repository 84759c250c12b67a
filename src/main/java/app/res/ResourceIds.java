/*
 * Holds integer resource identifiers as constants. Because isTablet is assigned in the static
 * block, it is not a compile-time constant, unlike the others.
 */
package app.res;

/**
 * Resource identifiers.
 */
public final class ResourceIds {
  public static final int abc_config_actionMenuItemAllCaps = 0x7f040002;
  public static final int isTablet;
  public static final int abc_allow_stacked_button_bar = 0x7f040001;
  public static final int abc_action_bar_embed_tabs = 0x7f040000;
  public static final int mtrl_btn_textappearance_all_caps = 0x7f040004;

  static {
    isTablet = 0x7f040003;
  }
}
