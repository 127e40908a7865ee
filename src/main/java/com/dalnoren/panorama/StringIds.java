/*
 * Named int constants for text entries, each built from the shared upper half 0x7f0e plus a 16-bit
 * index in the lower half. Every field is static final with a literal value, so the Java compiler
 * copies the number into each class that reads it. A changed value here only reaches those readers
 * once they are recompiled.
 */
package com.dalnoren.panorama;

/**
 * The upper half 0x7f0e appears in neither of the other id classes, which use 0x7f08 and 0x7f0d,
 * so a value from here never equals a view or layout id.
 */
public final class StringIds {

    /**
     * Indices 0x7f0e0000 through 0x7f0e001a form an unbroken run of 27 constants, and each field's
     * value rises in step with its name's place in text order.
     */
    public static final int abc_action_bar_home_description = 0x7f0e0000;
    public static final int abc_action_bar_up_description = 0x7f0e0001;
    public static final int abc_action_menu_overflow_description = 0x7f0e0002;
    public static final int abc_action_mode_done = 0x7f0e0003;
    public static final int abc_activity_chooser_view_see_all = 0x7f0e0004;
    public static final int abc_activitychooserview_choose_application = 0x7f0e0005;
    public static final int abc_capital_off = 0x7f0e0006;
    public static final int abc_capital_on = 0x7f0e0007;
    public static final int abc_menu_alt_shortcut_label = 0x7f0e0008;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f0e0009;
    public static final int abc_menu_delete_shortcut_label = 0x7f0e000a;
    public static final int abc_menu_enter_shortcut_label = 0x7f0e000b;
    public static final int abc_menu_function_shortcut_label = 0x7f0e000c;
    public static final int abc_menu_meta_shortcut_label = 0x7f0e000d;
    public static final int abc_menu_shift_shortcut_label = 0x7f0e000e;
    public static final int abc_menu_space_shortcut_label = 0x7f0e000f;
    public static final int abc_menu_sym_shortcut_label = 0x7f0e0010;
    public static final int abc_prepend_shortcut_label = 0x7f0e0011;
    public static final int abc_search_hint = 0x7f0e0012;
    public static final int abc_searchview_description_clear = 0x7f0e0013;
    public static final int abc_searchview_description_query = 0x7f0e0014;
    public static final int abc_searchview_description_search = 0x7f0e0015;
    public static final int abc_searchview_description_submit = 0x7f0e0016;
    public static final int abc_searchview_description_voice = 0x7f0e0017;
    public static final int abc_shareactionprovider_share_with = 0x7f0e0018;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0e0019;
    public static final int abc_toolbar_collapse_description = 0x7f0e001a;
    /**
     * The run breaks here: 0x7f0e001b and 0x7f0e001d are not used here, and neither is the stretch
     * from 0x7f0e001f to 0x7f0e003e before the next field.
     */
    public static final int app_name = 0x7f0e001c;
    public static final int base_font_path = 0x7f0e001e;
    /**
     * An unbroken run of 40 indices starts here, 0x7f0e003f up to exo_track_unknown at 0x7f0e0066;
     * the four fields after it are spaced apart.
     */
    public static final int error_drm_not_supported = 0x7f0e003f;
    public static final int error_drm_unknown = 0x7f0e0040;
    public static final int error_drm_unsupported_scheme = 0x7f0e0041;
    public static final int exo_controls_fastforward_description = 0x7f0e0042;
    public static final int exo_controls_fullscreen_description = 0x7f0e0043;
    public static final int exo_controls_next_description = 0x7f0e0044;
    public static final int exo_controls_pause_description = 0x7f0e0045;
    public static final int exo_controls_play_description = 0x7f0e0046;
    public static final int exo_controls_previous_description = 0x7f0e0047;
    public static final int exo_controls_repeat_all_description = 0x7f0e0048;
    public static final int exo_controls_repeat_off_description = 0x7f0e0049;
    public static final int exo_controls_repeat_one_description = 0x7f0e004a;
    public static final int exo_controls_rewind_description = 0x7f0e004b;
    public static final int exo_controls_shuffle_description = 0x7f0e004c;
    public static final int exo_controls_stop_description = 0x7f0e004d;
    public static final int exo_controls_vr_description = 0x7f0e004e;
    public static final int exo_download_completed = 0x7f0e004f;
    public static final int exo_download_description = 0x7f0e0050;
    public static final int exo_download_downloading = 0x7f0e0051;
    public static final int exo_download_failed = 0x7f0e0052;
    public static final int exo_download_notification_channel_name = 0x7f0e0053;
    public static final int exo_download_removing = 0x7f0e0054;
    public static final int exo_item_list = 0x7f0e0055;
    public static final int exo_track_bitrate = 0x7f0e0056;
    public static final int exo_track_mono = 0x7f0e0057;
    public static final int exo_track_resolution = 0x7f0e0058;
    public static final int exo_track_role_alternate = 0x7f0e0059;
    public static final int exo_track_role_closed_captions = 0x7f0e005a;
    public static final int exo_track_role_commentary = 0x7f0e005b;
    public static final int exo_track_role_supplementary = 0x7f0e005c;
    public static final int exo_track_selection_auto = 0x7f0e005d;
    public static final int exo_track_selection_none = 0x7f0e005e;
    public static final int exo_track_selection_title_audio = 0x7f0e005f;
    public static final int exo_track_selection_title_text = 0x7f0e0060;
    public static final int exo_track_selection_title_video = 0x7f0e0061;
    public static final int exo_track_stereo = 0x7f0e0062;
    public static final int exo_track_surround = 0x7f0e0063;
    public static final int exo_track_surround_5_point_1 = 0x7f0e0064;
    public static final int exo_track_surround_7_point_1 = 0x7f0e0065;
    public static final int exo_track_unknown = 0x7f0e0066;
    /**
     * Read as a signed Java int every value here is positive, because the top byte 0x7f leaves the
     * sign bit clear; 0x7f0e0069, for example, prints as 2131624041 in decimal.
     */
    public static final int failed = 0x7f0e0069;
    public static final int search_menu_title = 0x7f0e008b;
    public static final int status_bar_notification_info_overflow = 0x7f0e0093;
    /**
     * These compile-time constants can serve as switch case labels, where two equal labels would
     * fail to compile; no two fields here share a value, since the values strictly rise down the
     * list.
     */
    public static final int title_activity_main = 0x7f0e0097;

}
