/*
 * Holds a flat table of named int constants and nothing else: one hundred forty-five public static
 * final fields with literal values, with no methods and no instance state. Names run in ASCII
 * order, uppercase before lowercase, and the values rise strictly in that same order, so every
 * value is distinct. As compile-time constants, their values are copied into any class that reads
 * them when that class is compiled.
 */
package com.edmodo.cropper;

/**
 * Final, so it cannot be subclassed; it declares no constructor, so Java supplies a public
 * no-argument one, though an instance adds nothing because every member is static.
 */
public final class a_2 {
    /**
     * Each value is a compile-time constant expression and may serve as a case label, and because
     * all values differ, any of them can share one switch without a duplicate-label error.
     */
    public static final int CropOverlayView = 2131165187;
    public static final int ImageView_image = 2131165189;
    /**
     * Values are not contiguous: the first two are 2131165187 and 2131165189, and the 145
     * constants spread over the 383 integers from 2131165187 to 2131165569. A value must be read
     * by name, since it cannot be reached by adding an offset to a neighbour.
     */
    public static final int accessibility_action_clickable_span = 2131165193;
    public static final int accessibility_custom_action_0 = 2131165194;
    public static final int accessibility_custom_action_1 = 2131165195;
    /**
     * Numbered names sort as text, not as numbers: _10 through _19 follow _1 and come before _2.
     * The values follow that text order, so _1 is 2131165195 and _10 is 2131165196.
     */
    public static final int accessibility_custom_action_10 = 2131165196;
    public static final int accessibility_custom_action_11 = 2131165197;
    public static final int accessibility_custom_action_12 = 2131165198;
    public static final int accessibility_custom_action_13 = 2131165199;
    public static final int accessibility_custom_action_14 = 2131165200;
    public static final int accessibility_custom_action_15 = 2131165201;
    public static final int accessibility_custom_action_16 = 2131165202;
    public static final int accessibility_custom_action_17 = 2131165203;
    public static final int accessibility_custom_action_18 = 2131165204;
    public static final int accessibility_custom_action_19 = 2131165205;
    /**
     * _2 lands at 2131165206, right after _19 at 2131165205. The run _0 to _31 fills the 32
     * consecutive values 2131165194 to 2131165225 with no gap.
     */
    public static final int accessibility_custom_action_2 = 2131165206;
    public static final int accessibility_custom_action_20 = 2131165207;
    public static final int accessibility_custom_action_21 = 2131165208;
    public static final int accessibility_custom_action_22 = 2131165209;
    public static final int accessibility_custom_action_23 = 2131165210;
    public static final int accessibility_custom_action_24 = 2131165211;
    public static final int accessibility_custom_action_25 = 2131165212;
    public static final int accessibility_custom_action_26 = 2131165213;
    public static final int accessibility_custom_action_27 = 2131165214;
    public static final int accessibility_custom_action_28 = 2131165215;
    public static final int accessibility_custom_action_29 = 2131165216;
    public static final int accessibility_custom_action_3 = 2131165217;
    public static final int accessibility_custom_action_30 = 2131165218;
    public static final int accessibility_custom_action_31 = 2131165219;
    public static final int accessibility_custom_action_4 = 2131165220;
    public static final int accessibility_custom_action_5 = 2131165221;
    public static final int accessibility_custom_action_6 = 2131165222;
    public static final int accessibility_custom_action_7 = 2131165223;
    public static final int accessibility_custom_action_8 = 2131165224;
    public static final int accessibility_custom_action_9 = 2131165225;
    public static final int action_bar = 2131165227;
    public static final int action_bar_activity_content = 2131165228;
    public static final int action_bar_container = 2131165229;
    public static final int action_bar_root = 2131165230;
    public static final int action_bar_spinner = 2131165231;
    public static final int action_bar_subtitle = 2131165232;
    public static final int action_bar_title = 2131165233;
    public static final int action_container = 2131165234;
    public static final int action_context_bar = 2131165235;
    /**
     * A gap of one appears here: action_context_bar is 2131165235 and action_divider is
     * 2131165237.
     */
    public static final int action_divider = 2131165237;
    public static final int action_image = 2131165238;
    public static final int action_menu_divider = 2131165239;
    public static final int action_menu_presenter = 2131165240;
    public static final int action_mode_bar = 2131165241;
    public static final int action_mode_bar_stub = 2131165242;
    public static final int action_mode_close_button = 2131165243;
    /**
     * action_text sorts before actions because the underscore, code 95, is below the letter s,
     * code 115.
     */
    public static final int action_text = 2131165245;
    public static final int actions = 2131165246;
    public static final int activity_chooser_view_content = 2131165247;
    public static final int add = 2131165251;
    public static final int alertTitle = 2131165252;
    public static final int async = 2131165268;
    public static final int blocking = 2131165270;
    public static final int buttonPanel = 2131165283;
    public static final int checkbox = 2131165290;
    public static final int checked = 2131165291;
    public static final int chronometer = 2131165294;
    public static final int content = 2131165300;
    public static final int contentPanel = 2131165301;
    public static final int custom = 2131165302;
    public static final int customPanel = 2131165303;
    public static final int decor_content_parent = 2131165304;
    public static final int default_activity_button = 2131165305;
    public static final int dialog_button = 2131165308;
    public static final int edit_query = 2131165315;
    public static final int expand_activities_button = 2131165318;
    public static final int expanded_menu = 2131165319;
    public static final int forever = 2131165332;
    public static final int group_divider = 2131165337;
    public static final int home = 2131165338;
    public static final int icon = 2131165344;
    public static final int icon_group = 2131165345;
    public static final int image = 2131165347;
    public static final int info = 2131165355;
    public static final int italic = 2131165356;
    /**
     * line1 and line3 hold the consecutive values 2131165394 and 2131165395, so the gap in the
     * names has no matching gap in the values.
     */
    public static final int line1 = 2131165394;
    public static final int line3 = 2131165395;
    public static final int listMode = 2131165396;
    /**
     * listMode comes before list_item because uppercase M, code 77, sorts below the underscore.
     */
    public static final int list_item = 2131165397;
    /**
     * The step from list_item at 2131165397 to message at 2131165436 is 39, the widest in the
     * table.
     */
    public static final int message = 2131165436;
    public static final int multiply = 2131165438;
    public static final int none = 2131165440;
    public static final int normal = 2131165441;
    public static final int notification_background = 2131165442;
    public static final int notification_main_column = 2131165443;
    public static final int notification_main_column_container = 2131165444;
    public static final int off = 2131165445;
    public static final int on = 2131165446;
    public static final int onTouch = 2131165447;
    public static final int parentPanel = 2131165448;
    public static final int progress_circular = 2131165450;
    public static final int progress_horizontal = 2131165451;
    public static final int radio = 2131165452;
    public static final int right_icon = 2131165456;
    public static final int right_side = 2131165457;
    public static final int screen = 2131165468;
    public static final int scrollIndicatorDown = 2131165469;
    public static final int scrollIndicatorUp = 2131165470;
    public static final int scrollView = 2131165471;
    /**
     * The search_ names take ten consecutive values, 2131165474 through 2131165483.
     */
    public static final int search_badge = 2131165474;
    public static final int search_bar = 2131165475;
    public static final int search_button = 2131165476;
    public static final int search_close_btn = 2131165477;
    public static final int search_edit_frame = 2131165478;
    public static final int search_go_btn = 2131165479;
    public static final int search_mag_icon = 2131165480;
    public static final int search_plate = 2131165481;
    public static final int search_src_text = 2131165482;
    public static final int search_voice_btn = 2131165483;
    public static final int select_dialog_listview = 2131165488;
    public static final int shortcut = 2131165489;
    public static final int spacer = 2131165496;
    public static final int split_action_bar = 2131165497;
    public static final int src_atop = 2131165498;
    public static final int src_in = 2131165499;
    public static final int src_over = 2131165500;
    public static final int submenuarrow = 2131165504;
    public static final int submit_area = 2131165505;
    public static final int tabMode = 2131165506;
    /**
     * The tag_ group runs from 2131165507 to 2131165514 and continues without a break into text at
     * 2131165515, through to time at 2131165519.
     */
    public static final int tag_accessibility_actions = 2131165507;
    public static final int tag_accessibility_clickable_spans = 2131165508;
    public static final int tag_accessibility_heading = 2131165509;
    public static final int tag_accessibility_pane_title = 2131165510;
    public static final int tag_screen_reader_focusable = 2131165511;
    public static final int tag_transition_group = 2131165512;
    public static final int tag_unhandled_key_event_manager = 2131165513;
    public static final int tag_unhandled_key_listeners = 2131165514;
    public static final int text = 2131165515;
    public static final int text2 = 2131165516;
    public static final int textSpacerNoButtons = 2131165517;
    public static final int textSpacerNoTitle = 2131165518;
    public static final int time = 2131165519;
    /**
     * title skips 2131165520 and sits two above time.
     */
    public static final int title = 2131165521;
    public static final int titleDividerNoCustom = 2131165522;
    public static final int title_template = 2131165523;
    public static final int topPanel = 2131165529;
    /**
     * unchecked at 2131165555 follows topPanel at 2131165529, a step of 26.
     */
    public static final int unchecked = 2131165555;
    public static final int uniform = 2131165556;
    public static final int up = 2131165557;
    /**
     * The last and largest value, 2131165569, is 16318078 below Integer.MAX_VALUE of 2147483647,
     * so every literal here is a valid int without a cast or L suffix.
     */
    public static final int wrap_content = 2131165569;
}
