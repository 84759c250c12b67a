/*
 * Holds static final int constants that are used as view ids: BannerAdView passes
 * view_admob_banner_layout to findViewById to reach the container it colours, pads and sizes.
 * Entries are listed in case-sensitive name order, and their values rise strictly in that same
 * order. The values are not contiguous, so an id cannot be worked out from a neighbour's value by
 * adding one.
 */
package app.ads.resources;

public final class ViewIds {
    /**
     * ALT to SYM take the six lowest values, 0x7F080000 to 0x7F080005, because uppercase names
     * sort before lowercase ones in the order the values follow.
     */
    public static final int ALT = 0x7F080000;
    public static final int CTRL = 0x7F080001;
    public static final int FUNCTION = 0x7F080002;
    public static final int META = 0x7F080003;
    public static final int SHIFT = 0x7F080004;
    public static final int SYM = 0x7F080005;
    /**
     * The 32 accessibility_custom_action entries sort by name as strings, so the values follow the
     * text, not the numeric suffix. For example, _1 is 0x7F080008, _10 follows it at 0x7F080009,
     * and _2 comes only at 0x7F080013.
     */
    public static final int accessibility_action_clickable_span = 0x7F080006;
    public static final int accessibility_custom_action_0 = 0x7F080007;
    public static final int accessibility_custom_action_1 = 0x7F080008;
    public static final int accessibility_custom_action_10 = 0x7F080009;
    public static final int accessibility_custom_action_11 = 0x7F08000A;
    public static final int accessibility_custom_action_12 = 0x7F08000B;
    public static final int accessibility_custom_action_13 = 0x7F08000C;
    public static final int accessibility_custom_action_14 = 0x7F08000D;
    public static final int accessibility_custom_action_15 = 0x7F08000E;
    public static final int accessibility_custom_action_16 = 0x7F08000F;
    public static final int accessibility_custom_action_17 = 0x7F080010;
    public static final int accessibility_custom_action_18 = 0x7F080011;
    public static final int accessibility_custom_action_19 = 0x7F080012;
    public static final int accessibility_custom_action_2 = 0x7F080013;
    public static final int accessibility_custom_action_20 = 0x7F080014;
    public static final int accessibility_custom_action_21 = 0x7F080015;
    public static final int accessibility_custom_action_22 = 0x7F080016;
    public static final int accessibility_custom_action_23 = 0x7F080017;
    public static final int accessibility_custom_action_24 = 0x7F080018;
    public static final int accessibility_custom_action_25 = 0x7F080019;
    public static final int accessibility_custom_action_26 = 0x7F08001A;
    public static final int accessibility_custom_action_27 = 0x7F08001B;
    public static final int accessibility_custom_action_28 = 0x7F08001C;
    public static final int accessibility_custom_action_29 = 0x7F08001D;
    public static final int accessibility_custom_action_3 = 0x7F08001E;
    public static final int accessibility_custom_action_30 = 0x7F08001F;
    public static final int accessibility_custom_action_31 = 0x7F080020;
    public static final int accessibility_custom_action_4 = 0x7F080021;
    public static final int accessibility_custom_action_5 = 0x7F080022;
    public static final int accessibility_custom_action_6 = 0x7F080023;
    public static final int accessibility_custom_action_7 = 0x7F080024;
    public static final int accessibility_custom_action_8 = 0x7F080025;
    public static final int accessibility_custom_action_9 = 0x7F080026;
    public static final int action_bar = 0x7F080027;
    public static final int action_bar_activity_content = 0x7F080028;
    public static final int action_bar_container = 0x7F080029;
    public static final int action_bar_root = 0x7F08002A;
    public static final int action_bar_spinner = 0x7F08002B;
    public static final int action_bar_subtitle = 0x7F08002C;
    public static final int action_bar_title = 0x7F08002D;
    public static final int action_container = 0x7F08002E;
    public static final int action_context_bar = 0x7F08002F;
    public static final int action_divider = 0x7F080030;
    public static final int action_image = 0x7F080031;
    public static final int action_menu_divider = 0x7F080032;
    public static final int action_menu_presenter = 0x7F080033;
    public static final int action_mode_bar = 0x7F080034;
    public static final int action_mode_bar_stub = 0x7F080035;
    public static final int action_mode_close_button = 0x7F080036;
    /**
     * action_text is 0x7F080038 although action_mode_close_button just above is 0x7F080036, so
     * 0x7F080037 is skipped.
     */
    public static final int action_text = 0x7F080038;
    public static final int actions = 0x7F08003D;
    /**
     * The step from actions (0x7F08003D) to this entry is 16.
     */
    public static final int activity_chooser_view_content = 0x7F08004D;
    public static final int add = 0x7F08005E;
    public static final int adjust_height = 0x7F08005F;
    public static final int adjust_width = 0x7F080060;
    public static final int alertTitle = 0x7F080061;
    public static final int all = 0x7F080062;
    public static final int always = 0x7F080063;
    public static final int async = 0x7F080064;
    public static final int auto = 0x7F080065;
    public static final int beginning = 0x7F080066;
    public static final int blocking = 0x7F080067;
    public static final int bottom = 0x7F080068;
    public static final int browser_actions_header_text = 0x7F080069;
    public static final int browser_actions_menu_item_icon = 0x7F08006A;
    public static final int browser_actions_menu_item_text = 0x7F08006B;
    public static final int browser_actions_menu_items = 0x7F08006C;
    public static final int browser_actions_menu_view = 0x7F08006D;
    public static final int buttonPanel = 0x7F08006E;
    public static final int center = 0x7F08006F;
    public static final int center_horizontal = 0x7F080070;
    public static final int center_vertical = 0x7F080071;
    public static final int checkbox = 0x7F080072;
    public static final int checked = 0x7F080073;
    public static final int chronometer = 0x7F080074;
    public static final int clip_horizontal = 0x7F080075;
    public static final int clip_vertical = 0x7F080076;
    public static final int collapseActionView = 0x7F080077;
    public static final int container = 0x7F080078;
    public static final int content = 0x7F080079;
    public static final int contentPanel = 0x7F08007A;
    public static final int coordinator = 0x7F08007B;
    public static final int custom = 0x7F08007C;
    public static final int customPanel = 0x7F08007D;
    public static final int dark = 0x7F08007E;
    public static final int decor_content_parent = 0x7F08007F;
    public static final int default_activity_button = 0x7F080080;
    public static final int design_bottom_sheet = 0x7F080081;
    public static final int design_menu_item_action_area = 0x7F080082;
    public static final int design_menu_item_action_area_stub = 0x7F080083;
    public static final int design_menu_item_text = 0x7F080084;
    public static final int design_navigation_view = 0x7F080085;
    public static final int dialog_button = 0x7F080086;
    public static final int disableHome = 0x7F080087;
    public static final int edit_query = 0x7F080088;
    public static final int end = 0x7F080089;
    public static final int expand_activities_button = 0x7F08008D;
    public static final int expanded_menu = 0x7F08008E;
    public static final int fill = 0x7F08008F;
    public static final int fill_horizontal = 0x7F080090;
    public static final int fill_vertical = 0x7F080091;
    public static final int filled = 0x7F080092;
    public static final int fixed = 0x7F080093;
    public static final int forever = 0x7F080094;
    public static final int ghost_view = 0x7F080098;
    public static final int group_divider = 0x7F080099;
    public static final int home = 0x7F08009A;
    public static final int homeAsUp = 0x7F08009B;
    public static final int icon = 0x7F08009C;
    public static final int icon_group = 0x7F08009D;
    public static final int icon_only = 0x7F08009E;
    public static final int ifRoom = 0x7F08009F;
    public static final int image = 0x7F0800A0;
    /**
     * info is 0x7F0800A6 while image just above is 0x7F0800A0, a step of six.
     */
    public static final int info = 0x7F0800A6;
    public static final int italic = 0x7F0800A7;
    public static final int item_touch_helper_previous_elevation = 0x7F0800A8;
    public static final int labeled = 0x7F0800A9;
    public static final int largeLabel = 0x7F0800AA;
    public static final int left = 0x7F0800AB;
    public static final int light = 0x7F0800AC;
    public static final int line1 = 0x7F0800AD;
    public static final int line3 = 0x7F0800AE;
    public static final int listMode = 0x7F0800AF;
    public static final int list_item = 0x7F0800B0;
    public static final int masked = 0x7F0800B1;
    public static final int message = 0x7F0800B2;
    public static final int middle = 0x7F0800B3;
    public static final int mini = 0x7F0800B4;
    public static final int mtrl_child_content_container = 0x7F0800B5;
    public static final int mtrl_internal_children_alpha_tag = 0x7F0800B6;
    public static final int multiply = 0x7F0800B7;
    public static final int navigation_header_container = 0x7F0800BE;
    public static final int never = 0x7F0800BF;
    public static final int none = 0x7F0800C0;
    public static final int normal = 0x7F0800C1;
    public static final int notification_background = 0x7F0800C2;
    public static final int notification_main_column = 0x7F0800C3;
    public static final int notification_main_column_container = 0x7F0800C4;
    public static final int off = 0x7F0800C5;
    public static final int on = 0x7F0800C6;
    public static final int outline = 0x7F0800C7;
    public static final int parallax = 0x7F0800C8;
    public static final int parentPanel = 0x7F0800C9;
    public static final int parent_matrix = 0x7F0800CA;
    public static final int pin = 0x7F0800CB;
    public static final int progress_circular = 0x7F0800CC;
    public static final int progress_horizontal = 0x7F0800CD;
    public static final int promo_dialog_view_gif = 0x7F0800CE;
    public static final int promo_dialog_view_image_view = 0x7F0800CF;
    public static final int promo_dialog_view_intro_text_view = 0x7F0800D0;
    public static final int promo_dialog_view_loaded_layout = 0x7F0800D1;
    public static final int promo_dialog_view_loading_image_view = 0x7F0800D2;
    public static final int promo_dialog_view_loading_layout = 0x7F0800D3;
    public static final int promo_dialog_view_outro_text_view = 0x7F0800D4;
    public static final int radio = 0x7F0800D5;
    public static final int right = 0x7F0800D6;
    public static final int right_icon = 0x7F0800D7;
    public static final int right_side = 0x7F0800D8;
    public static final int save_image_matrix = 0x7F0800D9;
    public static final int save_non_transition_alpha = 0x7F0800DA;
    public static final int save_scale_type = 0x7F0800DB;
    public static final int screen = 0x7F0800DC;
    public static final int scrollIndicatorDown = 0x7F0800DE;
    public static final int scrollIndicatorUp = 0x7F0800DF;
    public static final int scrollView = 0x7F0800E0;
    public static final int scrollable = 0x7F0800E1;
    public static final int search_badge = 0x7F0800E2;
    public static final int search_bar = 0x7F0800E3;
    public static final int search_button = 0x7F0800E4;
    public static final int search_close_btn = 0x7F0800E5;
    public static final int search_edit_frame = 0x7F0800E6;
    public static final int search_go_btn = 0x7F0800E7;
    public static final int search_mag_icon = 0x7F0800E8;
    public static final int search_plate = 0x7F0800E9;
    public static final int search_src_text = 0x7F0800EA;
    public static final int search_voice_btn = 0x7F0800EB;
    public static final int select_dialog_listview = 0x7F0800EC;
    public static final int selected = 0x7F0800ED;
    public static final int shortcut = 0x7F0800EE;
    public static final int showCustom = 0x7F0800EF;
    public static final int showHome = 0x7F0800F0;
    public static final int showTitle = 0x7F0800F1;
    public static final int smallLabel = 0x7F0800F2;
    public static final int snackbar_action = 0x7F0800F3;
    public static final int snackbar_text = 0x7F0800F4;
    public static final int spacer = 0x7F0800F7;
    public static final int split_action_bar = 0x7F0800F8;
    public static final int src_atop = 0x7F0800F9;
    public static final int src_in = 0x7F0800FA;
    public static final int src_over = 0x7F0800FB;
    public static final int standard = 0x7F0800FC;
    public static final int start = 0x7F0800FD;
    public static final int stretch = 0x7F0800FE;
    public static final int submenuarrow = 0x7F0800FF;
    public static final int submit_area = 0x7F080100;
    public static final int tabMode = 0x7F080101;
    public static final int tag_accessibility_actions = 0x7F080102;
    public static final int tag_accessibility_clickable_spans = 0x7F080103;
    public static final int tag_accessibility_heading = 0x7F080104;
    public static final int tag_accessibility_pane_title = 0x7F080105;
    public static final int tag_screen_reader_focusable = 0x7F080106;
    public static final int tag_transition_group = 0x7F080107;
    public static final int tag_unhandled_key_event_manager = 0x7F080108;
    public static final int tag_unhandled_key_listeners = 0x7F080109;
    public static final int text = 0x7F08010A;
    public static final int text2 = 0x7F08010B;
    public static final int textSpacerNoButtons = 0x7F08010C;
    public static final int textSpacerNoTitle = 0x7F08010D;
    public static final int text_input_password_toggle = 0x7F08010F;
    public static final int textinput_counter = 0x7F080110;
    public static final int textinput_error = 0x7F080111;
    public static final int textinput_helper_text = 0x7F080112;
    public static final int time = 0x7F080113;
    public static final int title = 0x7F080114;
    public static final int titleDividerNoCustom = 0x7F080115;
    public static final int title_template = 0x7F080116;
    public static final int top = 0x7F080117;
    public static final int topPanel = 0x7F080118;
    public static final int touch_outside = 0x7F080119;
    public static final int transition_current_scene = 0x7F08011A;
    public static final int transition_layout_save = 0x7F08011B;
    public static final int transition_position = 0x7F08011C;
    public static final int transition_scene_layoutid_cache = 0x7F08011D;
    public static final int transition_transform = 0x7F08011E;
    public static final int unchecked = 0x7F08011F;
    public static final int uniform = 0x7F080120;
    public static final int unlabeled = 0x7F080121;
    public static final int up = 0x7F080122;
    public static final int useLogo = 0x7F080123;
    /**
     * BannerAdView's constructor looks up this id inside the layout it has just inflated. If
     * nothing there carries it, findViewById returns null and the constructor fails at the
     * setBackgroundColor call that follows.
     */
    public static final int view_admob_banner_layout = 0x7F080125;
    public static final int view_offset_helper = 0x7F08012E;
    /**
     * visible is 0x7F080135, eight above view_offset_helper, so the values between them are
     * skipped.
     */
    public static final int visible = 0x7F080135;
    public static final int wide = 0x7F08013C;
    public static final int withText = 0x7F08013D;
    /**
     * Last in name order, so it holds the highest value, 0x7F08013E.
     */
    public static final int wrap_content = 0x7F08013E;

}
