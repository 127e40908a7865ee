/*
 * Maps names to int ids that all share the upper half 0x7f08, with the lower 16 bits climbing from
 * 0x0006 to 0x0134 down the file. Fields are declared in the order their names sort by character
 * code, case-sensitive, and each later field holds a strictly larger value. So a name's sorted
 * position shows where its number lies, and no two fields are equal. All fields are compile-time
 * constants, so readers embed the numbers and must be rebuilt when one changes.
 */
package com.dalnoren.panorama;

/**
 * In decimal the values run from 2131230726 (0x7f080006) to 2131231028 (0x7f080134), which helps
 * when matching an id printed as a plain int; the upper half keeps them apart from the 0x7f0e and
 * 0x7f0d ids.
 */
public final class ViewIds {

    /**
     * The lowest value starts at index 0x0006, not 0x0000, and index 0x0007 between this field and
     * the next is not used here.
     */
    public static final int accessibility_action_clickable_span = 0x7f080006;
    /**
     * The 32 numbered names sort as text, not as numbers: _1 is 0x7f080009 and _10 follows at
     * 0x7f08000a, while _2 only comes at 0x7f080014 after _19.
     */
    public static final int accessibility_custom_action_0 = 0x7f080008;
    public static final int accessibility_custom_action_1 = 0x7f080009;
    public static final int accessibility_custom_action_10 = 0x7f08000a;
    public static final int accessibility_custom_action_11 = 0x7f08000b;
    public static final int accessibility_custom_action_12 = 0x7f08000c;
    public static final int accessibility_custom_action_13 = 0x7f08000d;
    public static final int accessibility_custom_action_14 = 0x7f08000e;
    public static final int accessibility_custom_action_15 = 0x7f08000f;
    public static final int accessibility_custom_action_16 = 0x7f080010;
    public static final int accessibility_custom_action_17 = 0x7f080011;
    public static final int accessibility_custom_action_18 = 0x7f080012;
    public static final int accessibility_custom_action_19 = 0x7f080013;
    public static final int accessibility_custom_action_2 = 0x7f080014;
    public static final int accessibility_custom_action_20 = 0x7f080015;
    public static final int accessibility_custom_action_21 = 0x7f080016;
    public static final int accessibility_custom_action_22 = 0x7f080017;
    public static final int accessibility_custom_action_23 = 0x7f080018;
    public static final int accessibility_custom_action_24 = 0x7f080019;
    public static final int accessibility_custom_action_25 = 0x7f08001a;
    public static final int accessibility_custom_action_26 = 0x7f08001b;
    public static final int accessibility_custom_action_27 = 0x7f08001c;
    public static final int accessibility_custom_action_28 = 0x7f08001d;
    public static final int accessibility_custom_action_29 = 0x7f08001e;
    /**
     * By the same text order _3 at 0x7f08001f lands after _29 and before _30 and _31, so a
     * numbered action's value follows its place in that order, not its suffix.
     */
    public static final int accessibility_custom_action_3 = 0x7f08001f;
    public static final int accessibility_custom_action_30 = 0x7f080020;
    public static final int accessibility_custom_action_31 = 0x7f080021;
    public static final int accessibility_custom_action_4 = 0x7f080022;
    public static final int accessibility_custom_action_5 = 0x7f080023;
    public static final int accessibility_custom_action_6 = 0x7f080024;
    public static final int accessibility_custom_action_7 = 0x7f080025;
    public static final int accessibility_custom_action_8 = 0x7f080026;
    public static final int accessibility_custom_action_9 = 0x7f080027;
    /**
     * After the accessibility run the indices jump from 0x7f080027 to 0x7f08002d; 0x7f080028 to
     * 0x7f08002c are not used here.
     */
    public static final int action0 = 0x7f08002d;
    public static final int action_bar = 0x7f08002e;
    public static final int action_bar_activity_content = 0x7f08002f;
    public static final int action_bar_container = 0x7f080030;
    public static final int action_bar_root = 0x7f080031;
    public static final int action_bar_spinner = 0x7f080032;
    public static final int action_bar_subtitle = 0x7f080033;
    public static final int action_bar_title = 0x7f080034;
    public static final int action_container = 0x7f080035;
    public static final int action_context_bar = 0x7f080036;
    public static final int action_divider = 0x7f080037;
    public static final int action_image = 0x7f080038;
    public static final int action_menu_divider = 0x7f080039;
    public static final int action_menu_presenter = 0x7f08003a;
    public static final int action_mode_bar = 0x7f08003b;
    public static final int action_mode_bar_stub = 0x7f08003c;
    public static final int action_mode_close_button = 0x7f08003d;
    public static final int action_text = 0x7f08003e;
    public static final int actions = 0x7f08003f;
    public static final int activity_chooser_view_content = 0x7f080040;
    public static final int add = 0x7f080041;
    public static final int alertTitle = 0x7f080042;
    public static final int always = 0x7f080044;
    public static final int anchor_layout = 0x7f080045;
    public static final int async = 0x7f080046;
    public static final int blocking = 0x7f080049;
    public static final int buttonPanel = 0x7f08004b;
    public static final int calligraphy_tag_id = 0x7f08004c;
    public static final int cancel_action = 0x7f08004d;
    public static final int cardboard_view = 0x7f08004e;
    public static final int checkbox = 0x7f080055;
    public static final int checked = 0x7f080056;
    public static final int chronometer = 0x7f080057;
    /**
     * A name sorts right after any shorter name it begins with, so contentPanel at 0x7f08005d
     * directly follows content at 0x7f08005c.
     */
    public static final int content = 0x7f08005c;
    public static final int contentPanel = 0x7f08005d;
    public static final int custom = 0x7f08005f;
    public static final int customPanel = 0x7f080060;
    public static final int decor_content_parent = 0x7f080061;
    public static final int default_activity_button = 0x7f080062;
    public static final int dialog_button = 0x7f080068;
    public static final int edit_query = 0x7f08006a;
    public static final int end_padder = 0x7f08006c;
    /**
     * The 24 fields from here to exo_vr fill 0x7f080070 to 0x7f080087 with no gap, so each is its
     * predecessor plus one.
     */
    public static final int exo_ad_overlay = 0x7f080070;
    public static final int exo_artwork = 0x7f080071;
    public static final int exo_buffering = 0x7f080072;
    public static final int exo_content_frame = 0x7f080073;
    public static final int exo_controller = 0x7f080074;
    public static final int exo_controller_placeholder = 0x7f080075;
    public static final int exo_duration = 0x7f080076;
    public static final int exo_error_message = 0x7f080077;
    public static final int exo_ffwd = 0x7f080078;
    public static final int exo_next = 0x7f080079;
    public static final int exo_overlay = 0x7f08007a;
    public static final int exo_pause = 0x7f08007b;
    public static final int exo_play = 0x7f08007c;
    public static final int exo_position = 0x7f08007d;
    public static final int exo_prev = 0x7f08007e;
    public static final int exo_progress = 0x7f08007f;
    public static final int exo_progress_placeholder = 0x7f080080;
    public static final int exo_repeat_toggle = 0x7f080081;
    public static final int exo_rew = 0x7f080082;
    public static final int exo_shuffle = 0x7f080083;
    public static final int exo_shutter = 0x7f080084;
    public static final int exo_subtitles = 0x7f080085;
    public static final int exo_track_selection_view = 0x7f080086;
    public static final int exo_vr = 0x7f080087;
    public static final int expand_activities_button = 0x7f080088;
    public static final int expanded_menu = 0x7f080089;
    public static final int ffwd = 0x7f08008a;
    public static final int fill = 0x7f08008b;
    /**
     * Indices 0x7f08008c to 0x7f08008e between fill and fit are not used here, and neither is
     * 0x7f080098 after fixed_width.
     */
    public static final int fit = 0x7f08008f;
    public static final int fixed_height = 0x7f080096;
    public static final int fixed_width = 0x7f080097;
    public static final int forever = 0x7f080099;
    public static final int fullscreen_content = 0x7f08009b;
    public static final int group_divider = 0x7f08009d;
    public static final int home = 0x7f08009e;
    public static final int icon = 0x7f0800a0;
    public static final int icon_group = 0x7f0800a1;
    public static final int image = 0x7f0800a3;
    public static final int info = 0x7f0800a4;
    public static final int italic = 0x7f0800a5;
    public static final int line1 = 0x7f0800aa;
    public static final int line3 = 0x7f0800ab;
    /**
     * Upper-case letters rank below the underscore by character code ('M' is 77, '_' is 95), which
     * is why listMode takes 0x7f0800ac just before list_item at 0x7f0800ad; the same rule puts
     * titleDividerNoCustom ahead of title_template.
     */
    public static final int listMode = 0x7f0800ac;
    public static final int list_item = 0x7f0800ad;
    public static final int media_actions = 0x7f0800af;
    public static final int mediacontroller_progress = 0x7f0800b0;
    public static final int message = 0x7f0800b1;
    public static final int multiply = 0x7f0800b6;
    public static final int never = 0x7f0800b8;
    public static final int next = 0x7f0800b9;
    public static final int none = 0x7f0800ba;
    public static final int normal = 0x7f0800bb;
    public static final int notification_background = 0x7f0800bc;
    public static final int notification_main_column = 0x7f0800bd;
    public static final int notification_main_column_container = 0x7f0800be;
    public static final int off = 0x7f0800bf;
    public static final int on = 0x7f0800c0;
    public static final int overlay = 0x7f0800c3;
    public static final int parentPanel = 0x7f0800c5;
    public static final int pause = 0x7f0800c7;
    public static final int prev = 0x7f0800ca;
    public static final int progress_circular = 0x7f0800cb;
    public static final int progress_horizontal = 0x7f0800cc;
    public static final int radio = 0x7f0800cd;
    public static final int rew = 0x7f0800cf;
    public static final int right_icon = 0x7f0800d1;
    public static final int right_side = 0x7f0800d2;
    /**
     * The stretch 0x7f0800d3 to 0x7f0800de between right_side and screen is not used here.
     */
    public static final int screen = 0x7f0800df;
    public static final int scrollIndicatorDown = 0x7f0800e1;
    public static final int scrollIndicatorUp = 0x7f0800e2;
    public static final int scrollView = 0x7f0800e3;
    /**
     * The search_ fields hold ten consecutive values, 0x7f0800e5 to 0x7f0800ee, and
     * select_dialog_listview continues the run at 0x7f0800ef.
     */
    public static final int search_badge = 0x7f0800e5;
    public static final int search_bar = 0x7f0800e6;
    public static final int search_button = 0x7f0800e7;
    public static final int search_close_btn = 0x7f0800e8;
    public static final int search_edit_frame = 0x7f0800e9;
    public static final int search_go_btn = 0x7f0800ea;
    public static final int search_mag_icon = 0x7f0800eb;
    public static final int search_plate = 0x7f0800ec;
    public static final int search_src_text = 0x7f0800ed;
    public static final int search_voice_btn = 0x7f0800ee;
    public static final int select_dialog_listview = 0x7f0800ef;
    public static final int shortcut = 0x7f0800f1;
    public static final int spacer = 0x7f0800fa;
    public static final int spherical_view = 0x7f0800fb;
    public static final int split_action_bar = 0x7f0800fc;
    public static final int src_atop = 0x7f0800fd;
    public static final int src_in = 0x7f0800fe;
    public static final int src_over = 0x7f0800ff;
    /**
     * The lower half passes 0xff here and needs three hex digits; 0x7f080100 itself is not used
     * here.
     */
    public static final int status_bar_latest_event_content = 0x7f080101;
    public static final int submenuarrow = 0x7f080103;
    public static final int submit_area = 0x7f080104;
    public static final int surface_view = 0x7f080105;
    public static final int tabMode = 0x7f080106;
    /**
     * The eight tag_ fields run unbroken from 0x7f080107 to 0x7f08010e.
     */
    public static final int tag_accessibility_actions = 0x7f080107;
    public static final int tag_accessibility_clickable_spans = 0x7f080108;
    public static final int tag_accessibility_heading = 0x7f080109;
    public static final int tag_accessibility_pane_title = 0x7f08010a;
    public static final int tag_screen_reader_focusable = 0x7f08010b;
    public static final int tag_transition_group = 0x7f08010c;
    public static final int tag_unhandled_key_event_manager = 0x7f08010d;
    public static final int tag_unhandled_key_listeners = 0x7f08010e;
    public static final int text = 0x7f08010f;
    /**
     * text2 sorts between text and textSpacerNoButtons because '2' (50) ranks below 'S' (83), and
     * all three sit one apart, 0x7f08010f to 0x7f080111.
     */
    public static final int text2 = 0x7f080110;
    public static final int textSpacerNoButtons = 0x7f080111;
    public static final int textSpacerNoTitle = 0x7f080112;
    /**
     * The jump from 0x7f080112 to 0x7f080118 leaves 0x7f080113 to 0x7f080117 unused here.
     */
    public static final int texture_view = 0x7f080118;
    public static final int time = 0x7f080119;
    public static final int time_current = 0x7f08011a;
    public static final int title = 0x7f08011b;
    public static final int titleDividerNoCustom = 0x7f08011c;
    public static final int title_template = 0x7f08011d;
    public static final int topPanel = 0x7f08011f;
    public static final int ui_layout = 0x7f080126;
    public static final int unchecked = 0x7f080127;
    public static final int uniform = 0x7f080128;
    public static final int up = 0x7f08012a;
    public static final int viewpump_tag_id = 0x7f08012f;
    public static final int when_playing = 0x7f080131;
    public static final int wrap_content = 0x7f080133;
    /**
     * This is the highest value, 0x7f080134 or 2131231028 in decimal; an int with upper half
     * 0x7f08 and a lower half above 0x0134 matches no field here.
     */
    public static final int zoom = 0x7f080134;

}
