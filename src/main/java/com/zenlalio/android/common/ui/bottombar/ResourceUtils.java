/*
 * Gives named constants for font size dimensions and font colors from the app's R class, plus
 * plain integer numbers for drawables, selectors and action bar and bottom bar icons, grouped into
 * numbered blocks with computed bounds and counts. Static helpers read a dimension or color by
 * resource id and apply it to a TextView, after checking that the id lies inside the inclusive
 * font size or font color bounds; ids outside those bounds give 0, null or false instead of a
 * lookup. Other helpers fetch a drawable, a ColorStateList or an integer by id, cache the screen's
 * scaled density, and look up an id in com.android.internal.R by reflection. The cached density is
 * the only mutable state and is shared by every caller in the process.
 */
package com.zenlalio.android.common.ui.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlalio.android.health.R;

/**
 * Static-only holder of resource constants and lookup helpers; the empty private constructor
 * blocks instantiation.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Boxed so that null means the density has not been read yet; getScaledDensity fills it on its
     * first call and keeps it for the life of the class.
     */
    private static Float scaledDensity;

    // The package name of control resource
    private static final String CP_COMM_PACKAGE_NAME = "com.zenlalio.android";

    // The theme of resource style is compatible to other CoolApp
    public static final int THEME_RESOURCE_STYLE_COMPATIBLE = 0;

    // The theme of resource style is consistent with rigo style
    public static final int THEME_RESOURCE_STYLE_RIGO = 1;

    // The start and end font size defined identifier in dimens.xml in
    // communication UI library
    public static final int FONT_SIZE_ID_START = R.dimen.BASIC_FONT_SIZE_A;
    /**
     * The upper bound reuses the id of BASIC_FONT_SIZE_FIXED_F. Both bounds are inclusive. The
     * range checks below compare raw generated id numbers, so which dimens pass depends on how the
     * build numbers R.dimen entries, not on their names.
     */
    public static final int FONT_SIZE_ID_END = R.dimen.action_bar_subtitle_top_margin;

    /**
     * Inclusive bounds for the font color checks in getControlsFontColorValue,
     * getControlsFontColorStateList and setTextColor; like the size bounds, they rely on the
     * numeric order of generated R.color ids.
     */
    public static final int FONT_COLOR_ID_START = R.color.font_color_A;
    public static final int FONT_COLOR_ID_END = R.color.font_color_a;

    // is the total number of self-define font size in dimens.xml
    public static final int NUMBER_OF_FONT_SIZE_DEFINE = FONT_SIZE_ID_END - FONT_SIZE_ID_START + 1;
    // A ~ V and a
    public static final int NUMBER_OF_FONT_COLOR_DEFINE = 23;

    // Controls font size
    public static final int BASIC_FONT_SIZE_A = R.dimen.BASIC_FONT_SIZE_A;
    public static final int BASIC_FONT_SIZE_B = R.dimen.BASIC_FONT_SIZE_B;
    public static final int BASIC_FONT_SIZE_C = R.dimen.BASIC_FONT_SIZE_C;
    public static final int BASIC_FONT_SIZE_D = R.dimen.BASIC_FONT_SIZE_D;
    public static final int BASIC_FONT_SIZE_E = R.dimen.BASIC_FONT_SIZE_E;
    public static final int BASIC_FONT_SIZE_F = R.dimen.BASIC_FONT_SIZE_F;
    /**
     * Shares its id with BASIC_FONT_SIZE_F, so both resolve to the same dimension.
     */
    public static final int FONT_SIZE_ACTIONBAR_MENU_ITEM = R.dimen.BASIC_FONT_SIZE_F;

    // the size menu contents in actionbar is not changing with the hans mode,
    // it is fixed width and height seperately;
    public static final int BASIC_FONT_SIZE_FIXED_A = R.dimen.function_item_width;
    /**
     * These alias dimension ids whose names are not font sizes, so whatever values those dimens
     * hold is what a caller gets as a size.
     */
    public static final int BASIC_FONT_SIZE_FIXED_B = R.dimen.function_item_height;
    public static final int BASIC_FONT_SIZE_FIXED_C = R.dimen.action_bar_stacked_tab_max_width;
    public static final int BASIC_FONT_SIZE_FIXED_D = R.dimen.config_prefDialogWidth;
    public static final int BASIC_FONT_SIZE_FIXED_E = R.dimen.action_bar_icon_vertical_padding;
    public static final int BASIC_FONT_SIZE_FIXED_F = R.dimen.action_bar_subtitle_top_margin;

    // Controls font color
    public static final int BASIC_FONT_COLOR_A = R.color.font_color_A;
    public static final int BASIC_FONT_COLOR_B = R.color.font_color_B;
    public static final int BASIC_FONT_COLOR_C = R.color.font_color_C;
    public static final int BASIC_FONT_COLOR_D = R.color.font_color_D;
    public static final int BASIC_FONT_COLOR_E = R.color.font_color_E;
    public static final int BASIC_FONT_COLOR_F = R.color.font_color_F;
    public static final int BASIC_FONT_COLOR_G = R.color.font_color_G;
    public static final int BASIC_FONT_COLOR_H = R.color.font_color_H;
    public static final int BASIC_FONT_COLOR_I = R.color.font_color_I;
    public static final int BASIC_FONT_COLOR_J = R.color.font_color_J;
    public static final int BASIC_FONT_COLOR_K = R.color.font_color_K;
    public static final int BASIC_FONT_COLOR_L = R.color.font_color_L;
    public static final int BASIC_FONT_COLOR_M = R.color.font_color_M;
    public static final int BASIC_FONT_COLOR_N = R.color.font_color_N;
    public static final int BASIC_FONT_COLOR_O = R.color.font_color_O;
    public static final int BASIC_FONT_COLOR_P = R.color.font_color_P;
    public static final int BASIC_FONT_COLOR_Q = R.color.font_color_Q;
    public static final int BASIC_FONT_COLOR_R = R.color.font_color_R;
    public static final int BASIC_FONT_COLOR_S = R.color.font_color_S;
    public static final int BASIC_FONT_COLOR_T = R.color.font_color_T;
    public static final int BASIC_FONT_COLOR_U = R.color.font_color_U;
    public static final int BASIC_FONT_COLOR_V = R.color.font_color_V;
    /**
     * Points at font_color_a, the same id as FONT_COLOR_ID_END, so W is the last color that passes
     * the range checks.
     */
    public static final int BASIC_FONT_COLOR_W = R.color.font_color_a;

    // GM normal font color for Alert dialog title
    public static final int COLOR_ALERT_DIALOG_TITLE_TEXT = R.color.alert_dialog_title_default_color;

    // Background color of list views
    public static final int COLOR_LIST_VIEW_BACKGROUND = R.color.listview_background_color;

    // is the total number of selector used for YL controls customization
    public static final int NUMBER_OF_YL_CONTROL_SELECTOR = 20;
    // is the total number of drawable used for YL controls customization
    public static final int NUMBER_OF_YL_CONTROL_DRAWABLE = 144;

    /**
     * Drawables from here on are plain literal integers, not R references. This start value equals
     * ACTIONBAR_BACKGROUND.
     */
    public static final int YL_CONTROL_DRAWABLE_ID_START = 98;
    /**
     * Worked out: 98 + 144 - 1 = 241, which equals RADIO_BUTTON_ON_PRESSED. Not every number in
     * 98..241 is assigned a name in this class; for example 136 to 144 have none.
     */
    public static final int YL_CONTROL_DRAWABLE_ID_END = YL_CONTROL_DRAWABLE_ID_START
            + NUMBER_OF_YL_CONTROL_DRAWABLE - 1;
    /**
     * A second, private block of 38 numbers beyond the main and selector blocks.
     */
    private static final int NUMBER_OF_YL_CONTROL_EXTEND_DRAWABLE = 38;
    private static final int YL_CONTROL_EXTEND_DRAWABLE_START = 262;
    /**
     * Worked out: 262 + 38 - 1 = 299. The constants in this class take each of 262..299 exactly
     * once, mixing drawables such as ACTIONBAR_ADORNMENT_LEFT with icons such as
     * ICON_BOTTOMBAR_EMAIL_MARK_READ and ICON_BOTTOMBAR_OUT_SAFETY_BOX.
     */
    private static final int YL_CONTROL_EXTEND_DRAWABLE_END = YL_CONTROL_EXTEND_DRAWABLE_START
            + NUMBER_OF_YL_CONTROL_EXTEND_DRAWABLE - 1;

    /**
     * Starts right after YL_CONTROL_DRAWABLE_ID_END (241), so selector numbers and drawable
     * numbers do not overlap.
     */
    public static final int YL_CONTROL_SELECTOR_ID_START = 242;
    /**
     * Worked out: 242 + 20 - 1 = 261, matching SELECTOR_EXPANDER_GROUP, the last selector constant
     * below.
     */
    public static final int YL_CONTROL_SELECTOR_ID_END = YL_CONTROL_SELECTOR_ID_START
            + NUMBER_OF_YL_CONTROL_SELECTOR - 1;

    // drawables used by bottombar in phone
    public static final int BOTTOMBAR_BACKGROUND = 112;
    /**
     * The numbers are not in state order: FOCUSED is 113, below NORMAL at 114, so code must use
     * the names rather than assume an ordering by state.
     */
    public static final int BOTTOMBAR_BUTTON_NORMAL = 114;
    public static final int BOTTOMBAR_BUTTON_FOCUSED = 113;
    public static final int BOTTOMBAR_BUTTON_PRESSED = 115;

    // drawables used by search view in contact
    public static final int SEARCH_EDIT_BACKGROUND_NORMAL = 132;
    public static final int SEARCH_EDIT_BACKGROUND_FOCUSED = 133;
    public static final int SEARCH_EDIT_BACKGROUND_PRESSED = 134;
    public static final int SEARCH_BACKGROUND = 135;
    /**
     * As with the bottom bar buttons, FOCUSED, NORMAL and PRESSED are 129, 130 and 131, not in
     * declaration order.
     */
    public static final int SEARCH_CLEAR_UP_BUTTON_FOCUSED = 129;
    public static final int SEARCH_CLEAR_UP_BUTTON_PRESSED = 131;
    public static final int SEARCH_CLEAR_UP_BUTTON_NORMAL = 130;
    /**
     * Lies in the extended block 262..299 rather than in the main drawable block.
     */
    public static final int SEARCH_VIEW_POPWND_BACKGROUND = 274;

    // Drawables used by action bar for yulong
    public static final int ACTIONBAR_BACKGROUND = 98;
    /**
     * Both adornments and the large home-as-up icon below sit in the extended block, not in
     * 98..241.
     */
    public static final int ACTIONBAR_ADORNMENT_LEFT = 278;
    public static final int ACTIONBAR_ADORNMENT_RIGHT = 279;
    public static final int ACTIONBAR_LEFT_HOMEASUP_LARGE = 264;
    public static final int ACTIONBAR_DROP_ARROW_NORMAL = 99;
    public static final int ACTIONBAR_DROP_ARROW_PRESSED = 100;
    public static final int ACTIONBAR_BUTTON_FOCUSED = 101;
    public static final int ACTIONBAR_BUTTON_PRESSED = 102;
    public static final int ACTIONBAR_BUTTON_DIVIDER = 103;
    public static final int ACTIONBAR_MENU_BACKGROUND_PRESSED = 104;
    public static final int TABBAR_HORIZONTAL_DIVIDER = 105;

    // Drawables used by CheckBox for yulong
    public static final int CHECKBOX_OFF = 106;
    public static final int CHECKBOX_OFF_FOCUSED = 107;
    public static final int CHECKBOX_OFF_PRESSED = 108;
    public static final int CHECKBOX_ON = 109;
    public static final int CHECKBOX_ON_FOCUSED = 110;
    public static final int CHECKBOX_ON_PRESSED = 111;

    // Drawables used by EditText for yulong
    public static final int COOLDROID_EDITTEXT_INPUTVIEW_BACKGROUND = 116;

    // Drawables used by ListView for yulong
    public static final int LIST_ITEM_BACKGROUND_PRESSED = 117;
    public static final int LIST_ITEM_BACKGROUND_LONG_PRESSED = 118;
    public static final int LIST_ITEM_BACKGROUND_NORMAL = 119;
    public static final int LIST_ITEM_DEVIDER = 120;
    public static final int LIST_GROUP_ITEM_BACKGROUND = 121;
    public static final int LIST_ITEM_RIGHT_IMGAE = 122;
    public static final int LIST_ITEM_CHECKBOX_BACKGROUND = 123;
    public static final int LIST_ITEM_SINGLE_CHOICE_FLAG = 124;
    public static final int DRAGABLE_LISTVIEW_DRAG_BUTTON_NORMAL = 125;
    public static final int DELETABLE_LISTVIEW_DELETE_BUTTON = 126;
    public static final int FAST_SCROLL_DEFAULT_THUMB = 127;
    public static final int ROUNDED_LISTVIEW_BACKGROUND = 128;

    // Drawables used by the ImageSwitch for yulong
    public static final int SLIDABLE_SWITCH_BACKGROUND = 145;
    public static final int SLIDABLE_SWITCH_ON_BUTTON = 146;
    public static final int SLIDABLE_SWITCH_OFF_BUTTON = 147;

    public static final int SWITCH_BUTTON_BACKGROUND = 148;
    public static final int SWITCH_BUTTON_NORMAL = 149;
    public static final int SWITCH_BUTTON_PRESSED = 150;

    public static final int DIALOG_TITLE_CLOSE_BUTTON_NORMAL = 151;
    public static final int DIALOG_TITLE_CLOSE_BUTTON_PRESSED = 152;
    public static final int DIALOG_TITLE_CLOSE_BUTTON_FOCUSED = 153;
    public static final int DIALOG_TITLE_DEFAULT_ICON = 154;
    public static final int DIALOG_LIST_DEFAULT_DIVIDER = 155;

    /**
     * Another member of the extended block placed among the main-block list and dialog drawables.
     */
    public static final int LIST_RIGHT_INDEXER_BACKGROUND = 266;

    public static final int CONTACT_CELL_INVALID_NORMAL = 156;
    public static final int CONTACT_CELL_INVALID_NORMAL_WITHOUT_X = 157;
    public static final int CONTACT_CELL_NORMAL = 158;
    public static final int CONTACT_CELL_PRESSED = 159;
    public static final int CONTACT_CELL_NORMAL_WITHOUT_X = 160;
    public static final int CONTACT_CELL_PRESSED_WITHOUT_X = 161;

    public static final int POPUP_EDIT_DOWN_ARROW_NORMAL = 162;
    public static final int POPUP_EDIT_DOWN_ARROW_PRESSED = 163;

    // Drawables used by AutoCompleteTextView for cooldroid
    public static final int POPUP_EDIT_UP_ARROW_NORMAL = 164;
    public static final int POPUP_EDIT_UP_ARROW_PRESSED = 165;

    // Drawables used by Button for cooldroid
    public static final int BUTTON_BACKGROUND_NORMAL = 166;
    public static final int BUTTON_BACKGROUND_FOCUSED = 167;
    public static final int BUTTON_BACKGROUND_PRESSED = 168;

    // Drawables used by Spinner for cooldroid
    public static final int DROPLIST_BUTTON_ARROW_NORMAL = 169;
    public static final int DROPLIST_BUTTON_ARROW_PRESSED = 170;

    // Drawables used by DatePicker/TimePicker for cooldroid
    public static final int NUMBER_PICKER_DOWN_DISABLED_FOCUSED = 171;
    public static final int NUMBER_PICKER_DOWN_DISABLED = 172;
    public static final int NUMBER_PICKER_DOWN_FOCUSED = 173;
    public static final int NUMBER_PICKER_DOWN_NORMAL = 174;
    public static final int NUMBER_PICKER_DOWN_PRESSED = 175;
    public static final int NUMBER_PICKER_SELECTION_DIVIDER = 176;
    public static final int NUMBER_PICKER_UP_DISABLED_FOCUSED = 177;
    public static final int NUMBER_PICKER_UP_DISABLED = 178;
    public static final int NUMBER_PICKER_UP_FOCUSED = 179;
    public static final int NUMBER_PICKER_UP_NORMAL = 180;
    public static final int NUMBER_PICKER_UP_PRESSED = 181;

    public static final int EDITTEXT_BACKGROUND_NORMAL = 182;
    public static final int EDITTEXT_BACKGROUND_PRESSED = 183;
    public static final int EDITTEXT_BACKGROUND_FOCUSED = 184;
    public static final int EDITTEXT_BACKGROUND_DISABLED = 185;
    public static final int EDITTEXT_BACKGROUND_DISABLED_FOCUSED = 186;

    public static final int CLIPBOARD_DOWN_ARROW_NORMAL = 187;
    public static final int CLIPBOARD_DOWN_ARROW_PRESSED = 188;

    public static final int CLIPBOARD_ITEM_BACKGROUND_DISABLED = 189;
    public static final int CLIPBOARD_ITEM_BACKGROUND_NORMAL = 190;
    public static final int CLIPBOARD_ITEM_BACKGROUND_PRESSED = 191;

    public static final int CLIPBOARD_WINDOW_BACKGROUND = 192;

    // Drawables used by ImageButton for gallery3d
    public static final int FLOAT_BUTTON_NORMAL = 193;
    public static final int FLOAT_BUTTON_PRESSED = 194;

    // Drawables used by Menu for gallery3d
    public static final int FLOAT_MENU_ITEM_BACKGROUND_NORMAL = 195;
    public static final int FLOAT_MENU_ITEM_BACKGROUND_PRESSED = 196;
    public static final int ARROW_CENTER_DOWN_MENU_BACKGROUND = 197;
    public static final int ARROW_CENTER_UP_MENU_BACKGROUND = 198;
    public static final int ARROW_LEFT_DOWN_MENU_BACKGROUND = 199;
    public static final int ARROW_LEFT_UP_MENU_BACKGROUND = 200;
    public static final int ARROW_RIGHT_DOWN_MENU_BACKGROUND = 201;
    public static final int ARROW_RIGHT_UP_MENU_BACKGROUND = 202;
    public static final int HALF_ROUND_MENU_BACKGROUND = 203;
    public static final int TOTAL_ROUND_MENU_BACKGROUND = 204;
    public static final int MENU_LIST_ITEM_DIVIDER = 205;
    public static final int MENU_ITEM_SUBMENU_FLAG = 206;

    // Drawables used by Progress for gallery3d
    public static final int PROGRESSBAR_BACKGROUND = 207;
    public static final int PROGRESSBAR_CLOSE_BUTTON_NORMAL = 208;
    public static final int PROGRESSBAR_CLOSE_BUTTON_PRESSED = 209;
    public static final int PROGRESS_BACKGROUND = 210;
    public static final int PROGRESS_PRIMARY_BACKGROUND = 211;
    public static final int PROGRESS_SECONDARY_BACKGROUND = 212;

    // Drawables used by Seekbar for gallery3d
    public static final int SEEKBAR_THUMB_NORMAL = 213;
    public static final int SEEKBAR_THUMB_PRESSED = 214;
    public static final int SEEKBAR_THUMB_FOCUSED = 215;

    // Drawables used by TabBar for gallery3d
    public static final int TABBAR_TAB_DIVIDER = 216;
    public static final int TABBAR_TAB_FOCUSED = 217;
    public static final int TABBAR_TAB_NORMAL = 218;
    public static final int TABBAR_TAB_PRESSED = 219;
    public static final int TABBAR_TAB_SELECTED = 220;

    public static final int TABDIALOG_LEFT_TAB_BACKGROUND_NORMAL = 221;
    public static final int TABDIALOG_LEFT_TAB_BACKGROUND_PRESSED = 222;
    public static final int TABDIALOG_LEFT_TAB_BACKGROUND_SELECTED = 223;
    public static final int TABDIALOG_MIDDLE_TAB_BACKGROUND_NORMAL = 224;
    public static final int TABDIALOG_MIDDLE_TAB_BACKGROUND_PRESSED = 225;
    public static final int TABDIALOG_MIDDLE_TAB_BACKGROUND_SELECTED = 226;
    public static final int TABDIALOG_RIGHT_TAB_BACKGROUND_NORMAL = 227;
    public static final int TABDIALOG_RIGHT_TAB_BACKGROUND_PRESSED = 228;
    public static final int TABDIALOG_RIGHT_TAB_BACKGROUND_SELECTED = 229;

    // Drawables used by ExpandableListView for gallery3d
    public static final int EXPANDABLE_GROUP_COLLAPSE_NORMAL = 230;
    public static final int EXPANDABLE_GROUP_COLLAPSE_FOCUSED = 231;
    public static final int EXPANDABLE_GROUP_COLLAPSE_PRESSED = 232;
    public static final int EXPANDABLE_GROUP_EXPAND_NORMAL = 233;
    public static final int EXPANDABLE_GROUP_EXPAND_FOCUSED = 234;
    public static final int EXPANDABLE_GROUP_EXPAND_PRESSED = 235;

    // Drawables used by RadioButton for gallery3d
    public static final int RADIO_BUTTON_OFF = 236;
    public static final int RADIO_BUTTON_OFF_FOCUSED = 237;
    public static final int RADIO_BUTTON_OFF_PRESSED = 238;
    public static final int RADIO_BUTTON_ON = 239;
    public static final int RADIO_BUTTON_ON_FOCUSED = 240;
    public static final int RADIO_BUTTON_ON_PRESSED = 241;

    // Selectors used by yulong
    // selector used by action bar button
    public static final int SELECTOR_ACTIONBAR_BUTTON_BACKGROUND = 242;
    // selector used by alert dialog.
    public static final int SELECTOR_ALERTDIALOG_BUTTON_BACKGROUND = 243;
    public static final int SELECTOR_PROGRESS_HORIZONTAL_BACKGROUND = 244;
    public static final int SELECTOR_SEEKBAR_HORIZONTAL_BACKGROUND = 245;
    public static final int SELECTOR_SEEKBAR_THUMB_BACKGROUND = 246;
    // selector used by bottombar button
    public static final int SELECTOR_BOTTOMBAR_BUTTON_BACKGROUND = 247;
    // selector used by menu background.
    public static final int SELECTOR_ACTIONBAR_MENU_BACKGROUND = 248;
    // selector used by checkbox.
    public static final int SELECTOR_CHECKBOX = 249;
    // selector used by alertdialog title close button.
    public static final int SELECTOR_ALERTDIALOG_TITLE_CLOSE_BUTTON_BACKGROUND = 250;
    // selector used by Edittext background.
    public static final int SELECTOR_COOLDROID_EDITTEXT_BACKGROUND = 251;

    // selector used by button yulong
    public static final int SELECTOR_BUTTON_BACKGROUND = 252;

    // selector used by list item
    public static final int SELECTOR_LIST_ITEM_BACKGROUND = 253;

    // selector used by search clear button
    public static final int SELECTOR_SEARCH_CLEAR_BUTTON_BACKGROUND = 254;

    // selector used by search edit background
    public static final int SELECTOR_SEARCH_EDIT_BACKGROUND = 255;

    // selector used by tab background
    public static final int SELECTOR_TAB_BACKGROUND = 256;

    // selector used by edit backgroup
    public static final int SELECTOR_EDIT_BACKGROUND = 257;

    // Selector used by ImageButton for gallery3d
    public static final int SELECTOR_FLOAT_BUTTON_BACKGROUND = 258;
    public static final int SELECTOR_FLOAT_MENU_ITEM_BACKGROUND = 259;

    // Selector used by RadioButton for gallery3d
    public static final int SELECTOR_RADIO_BUTTON = 260;

    // Selector used by ExpandableListView for gallery3d
    public static final int SELECTOR_EXPANDER_GROUP = 261;

    // end of yulong defines

    // Icon number in ActionBar
    public static final int ICON_ACTIONBAR_ACCESSORY = 0;
    public static final int ICON_ACTIONBAR_ADD_ACCESSORY = 1;
    public static final int ICON_ACTIONBAR_ADD = 2;
    public static final int ICON_ACTIONBAR_BACKUP_BACKUP = 3;
    public static final int ICON_ACTIONBAR_BACKUP_LAND = 4;
    public static final int ICON_ACTIONBAR_BACKUP_QUIT = 5;
    public static final int ICON_ACTIONBAR_BACKUP_RECOVER = 6;
    public static final int ICON_ACTIONBAR_BATCH_OPERATION = 7;
    public static final int ICON_ACTIONBAR_CALENDAR_BACK_TO_DAY = 8;
    public static final int ICON_ACTIONBAR_CANCEL_ALL = 9;
    public static final int ICON_ACTIONBAR_CANCEL = 10;
    public static final int ICON_ACTIONBAR_CLIPBOARD = 11;
    public static final int ICON_ACTIONBAR_COMMENT = 12;
    public static final int ICON_ACTIONBAR_CONFIRM = 13;
    public static final int ICON_ACTIONBAR_CONTACT_BACKHOME = 14;
    public static final int ICON_ACTIONBAR_CONTACT_CANCEL_STORE = 15;
    public static final int ICON_ACTIONBAR_CONTACT_EMAIL = 16;
    public static final int ICON_ACTIONBAR_CONTACT_PRIVATR_SMS = 17;
    public static final int ICON_ACTIONBAR_CONTACT_STORE = 18;
    public static final int ICON_ACTIONBAR_COPY = 19;
    public static final int ICON_ACTIONBAR_CUT = 20;
    public static final int ICON_ACTIONBAR_DATA_UPGRADE = 21;
    public static final int ICON_ACTIONBAR_DELETE_ALL = 22;
    public static final int ICON_ACTIONBAR_DELETE = 23;
    public static final int ICON_ACTIONBAR_DIAL_ADD_COMMUNICATION_GUARDS = 24;
    public static final int ICON_ACTIONBAR_DIAL_RECORD = 25;
    public static final int ICON_ACTIONBAR_DIAL = 26;
    public static final int ICON_ACTIONBAR_EDIT = 27;
    public static final int ICON_ACTIONBAR_EMAL_DOWNLOAD_ALL = 28;
    public static final int ICON_ACTIONBAR_EMAIL_TO_NEXT = 29;
    public static final int ICON_ACTIONBAR_FILEMANAGER_LIST = 30;
    public static final int ICON_ACTIONBAR_FILEMANAGER_ORDER = 31;
    public static final int ICON_ACTIONBAR_FILEMANAGER_THUMBNAIL = 32;
    public static final int ICON_ACTIONBAR_MENU = 33;
    public static final int ICON_ACTIONBAR_MESSAGE_RECORD = 34;
    public static final int ICON_ACTIONBAR_MESSAGE_NOT_READ = 35;
    public static final int ICON_ACTIONBAR_MICROBLOG_ADD = 36;
    public static final int ICON_ACTIONBAR_PASTE = 37;
    public static final int ICON_ACTIONBAR_PICTURE_SPECIAL_EFFICIENCY = 38;
    public static final int ICON_ACTIONBAR_REFRESH = 39;
    public static final int ICON_ACTIONBAR_REPLY = 40;
    public static final int ICON_ACTIONBAR_SEARCH = 41;
    public static final int ICON_ACTIONBAR_SELECT_ALL = 42;
    public static final int ICON_ACTIONBAR_SEND = 43;
    public static final int ICON_ACTIONBAR_SETTING = 44;
    public static final int ICON_ACTIONBAR_SHARE = 45;
    public static final int ICON_ACTIONBAR_TRANSPOND = 46;

    /**
     * Icons from 280 onward sit in the extended block, so they fall outside
     * ICON_ACTIONBAR_ID_START..ICON_ACTIONBAR_ID_END.
     */
    public static final int ICON_ACTIONBAR_SIDEBAR = 280; // sidebar: yulong
                                                          // self-define action
                                                          // bar sidebar icon.
    public static final int ICON_ACTIONBAR_RECORDING = 281;
    public static final int ICON_ACTIONBAR_NO_RECORDING = 282;
    public static final int ICON_ACTIONBAR_LOCATE = 283;
    public static final int ICON_ACTIONBAR_MARK = 284;
    public static final int ICON_ACTIONBAR_NEW_FOLDER = 285;
    public static final int ICON_ACTIONBAR_SELECT_FOLDER = 286;
    /**
     * 265 is out of declaration order and also falls outside the action bar icon range defined
     * below.
     */
    public static final int ICON_ACTIONBAR_ROUTING = 265;

    /**
     * The range covers only 0..46; action bar icons numbered in the 260s to 290s, such as
     * ICON_ACTIONBAR_SELECT, are not counted in it.
     */
    public static final int ICON_ACTIONBAR_ID_START = ICON_ACTIONBAR_ACCESSORY;
    public static final int ICON_ACTIONBAR_ID_END = ICON_ACTIONBAR_TRANSPOND;
    /**
     * Worked out: 46 - 0 + 1 = 47 icons, and every number from 0 to 46 has a constant.
     */
    public static final int NUMBER_OF_ACTIONBAR_ICON = ICON_ACTIONBAR_ID_END
            - ICON_ACTIONBAR_ID_START + 1;

    // Icon number in BottomBar
    public static final int ICON_BOTTOMBAR_BACKUP_BACKUP = 48;
    public static final int ICON_BOTTOMBAR_BACKUP_CLOUD_RECOVERY = 49;
    public static final int ICON_BOTTOMBAR_BACKUP_RECOVERY = 50;
    public static final int ICON_BOTTOMBAR_BACKUP_REFRESH = 51;
    public static final int ICON_BOTTOMBAR_BACKUP_SETUP = 52;
    public static final int ICON_BOTTOMBAR_CALENDAR_DETAIL = 53;
    public static final int ICON_BOTTOMBAR_CALENDAR_REMIND_AGAIN = 54;
    /**
     * Declared out of order, but 47 is the lowest bottom bar number and is the one
     * ICON_BOTTOMBAR_ID_START uses.
     */
    public static final int ICON_BOTTOMBAR_ADD = 47;
    public static final int ICON_BOTTOMBAR_CANCEL_ALL = 55;
    public static final int ICON_BOTTOMBAR_CANCEL = 56;
    public static final int ICON_BOTTOMBAR_CONFIRM = 57;
    public static final int ICON_BOTTOMBAR_CONTACT_BLUETOOTH = 58;
    public static final int ICON_BOTTOMBAR_CONTACT_CANCEL_STORE = 59;
    public static final int ICON_BOTTOMBAR_CONTACT_IMPORT = 60;
    public static final int ICON_BOTTOMBAR_CONTACT_POSITION_DISH = 61;
    public static final int ICON_BOTTOMBAR_CONTACT_STORE = 62;
    public static final int ICON_BOTTOMBAR_COPY = 63;
    public static final int ICON_BOTTOMBAR_CUT = 64;
    public static final int ICON_BOTTOMBAR_DELETE_ALL = 65;
    public static final int ICON_BOTTOMBAR_DELETE = 66;
    public static final int ICON_BOTTOMBAR_FILEMANAGER_PACKAGE_SHARE = 67;
    public static final int ICON_BOTTOMBAR_FILEMANAGER_PACKAGE = 68;
    public static final int ICON_BOTTOMBAR_LOCK = 69;
    public static final int ICON_BOTTOMBAR_MESSAGE_ALLREAD = 70;
    public static final int ICON_BOTTOMBAR_MESSAGE_DELETE = 71;
    public static final int ICON_BOTTOMBAR_MESSAGE_HIDEMAIL = 72;
    public static final int ICON_BOTTOMBAR_MESSAGE_MOVE = 73;
    public static final int ICON_BOTTOMBAR_MESSAGE_READ = 74;
    public static final int ICON_BOTTOMBAR_MESSAGE_RESEND = 75;
    public static final int ICON_BOTTOMBAR_MESSAGE_SEND = 76;
    public static final int ICON_BOTTOMBAR_MESSAGE_SET_TO_COMMON = 77;
    public static final int ICON_BOTTOMBAR_MESSAGE_SET_TO_GENERAL = 78;
    public static final int ICON_BOTTOMBAR_MESSAGE_SET_TO_IMPORTANT = 79;
    public static final int ICON_BOTTOMBAR_MESSAGE_SET_TO_PRIVATE = 80;
    public static final int ICON_BOTTOMBAR_MESSAGE_SHOWMAIL = 81;
    public static final int ICON_BOTTOMBAR_MORE = 82;
    public static final int ICON_BOTTOMBAR_PASTE = 83;
    public static final int ICON_BOTTOMBAR_REFRESH = 84;
    public static final int ICON_BOTTOMBAR_REPLY_ALL = 85;
    public static final int ICON_BOTTOMBAR_REPLY = 86;
    public static final int ICON_BOTTOMBAR_SAVE_ELECTRICITY_OPTIMIZATION = 87;
    public static final int ICON_BOTTOMBAR_SAVE_ELECTRICITY_RECOVER_DEFAULT = 88;
    public static final int ICON_BOTTOMBAR_SAVE = 89;
    public static final int ICON_BOTTOMBAR_SHARE = 90;
    public static final int ICON_BOTTOMBAR_TRANSPOND = 91;
    public static final int ICON_BOTTOMBAR_UNLOCK = 92;
    // end of icon number in Bottombar

    public static final int ICON_BOTTOMBAR_CAMERA = 93;
    public static final int ICON_BOTTOMBAR_COMMENT = 94;
    public static final int ICON_BOTTOMBAR_EMAIL = 95;
    public static final int ICON_BOTTOMBAR_IMAGE = 96;

    public static final int ICON_BOTTOMBAR_SMILIES = 97;

    /**
     * Bottom bar icons from here to ICON_BOTTOMBAR_CLOCK use numbers in the 280s and 290s, outside
     * the 47..97 bottom bar range.
     */
    public static final int ICON_BOTTOMBAR_PHONE = 288;
    public static final int ICON_BOTTOMBAR_SMS = 289;
    public static final int ICON_BOTTOMBAR_SETTINGS = 290;
    public static final int ICON_BOTTOMBAR_ADD_BLACKLIST = 297;
    public static final int ICON_BOTTOMBAR_INTO_SAFETY_BOX = 298;
    public static final int ICON_BOTTOMBAR_OUT_SAFETY_BOX = 299;
    public static final int ICON_BOTTOMBAR_CLOCK = 287;

    /**
     * Action bar icons in the extended block; none of them are counted in
     * NUMBER_OF_ACTIONBAR_ICON.
     */
    public static final int ICON_ACTIONBAR_CLOUD_REPORT = 291;
    public static final int ICON_ACTIONBAR_CONTACT_LIST = 292;
    public static final int ICON_ACTIONBAR_ADD_ATTACHMENT = 294;
    public static final int ICON_ACTIONBAR_NO_DISTURB = 293;
    public static final int ICON_ACTIONBAR_ADD_BLACKLIST = 296;
    public static final int ICON_ACTIONBAR_CLEAN = 295;

    /**
     * 262 equals YL_CONTROL_EXTEND_DRAWABLE_START; these two icons open the extended block.
     */
    public static final int ICON_BOTTOMBAR_EMAIL_MARK_READ = 262;
    public static final int ICON_BOTTOMBAR_EMAIL_MARK_UNREAD = 263;

    /**
     * The bottom bar range is 47..97, inclusive at both ends.
     */
    public static final int ICON_BOTTOMBAR_ID_START = ICON_BOTTOMBAR_ADD;
    public static final int ICON_BOTTOMBAR_ID_END = ICON_BOTTOMBAR_SMILIES;

    /**
     * These constants and the ones that follow down to ICON_ACTIONBAR_SELECT all use numbers
     * inside the extended block 262..299.
     */
    public static final int ICON_ADD_CONTACTS = 269;
    public static final int ICON_CLOUD_SOFETY = 267;

    public static final int SOFETY_WATER_MARK = 268;
    public static final int CONTACT_DEFAULT_PHOTO = 270;
    public static final int CONTACT_ITEM_DELETE_ICON = 271;
    public static final int CONTACT_PHOTO_COLLET = 272;
    public static final int SEARCH_VIEW_LEFT_ARROW = 273;
    public static final int SEARCH_VIEW_DEFAULT_ICON = 275;
    public static final int LIST_GROUP_ITEM_TEXT_BACKGROUND = 277;
    public final static int ICON_ACTIONBAR_SELECT = 276;

    /**
     * Worked out: 97 - 47 + 1 = 51, and each number from 47 to 97 has a bottom bar constant, so
     * the count matches the names.
     */
    public static final int NUMBER_OF_BOTTOMBAR_ICON = ICON_BOTTOMBAR_ID_END
            - ICON_BOTTOMBAR_ID_START + 1;

    /***
     * Get a specified font size from control_res library by passing fontSizeId
     * and context
     * 
     * @return a fontsize, 0 if the id is out of range
     */
    public static float getControlsFontSize(Context context, int fontSizeId) {

        // Both conditions must hold: a null context or an id outside the inclusive font size
        // bounds skips the lookup entirely.
        if (context != null
                && (fontSizeId >= FONT_SIZE_ID_START && fontSizeId <= FONT_SIZE_ID_END)) {
            // getDimension converts the dimen to pixels using the current display metrics, so a
            // 16sp value gives 16 times the scaled density; compare setTextSize, which keeps the
            // unit.
            return context.getResources().getDimension(fontSizeId);
        } else {
            // 0 marks both a null context and an out-of-range id, so callers cannot tell those
            // cases apart from a dimension that really is 0.
            return 0f;
        }
    }

    /***
     * Set text size
     * 
     * @return true if the size was set
     */
    public static boolean setTextSize(Context context, TextView tv, int fontSizeId) {

        // Stays false unless both arguments are non-null and the id passes the range check, so
        // false means nothing was changed on the TextView.
        boolean result = false;

        if (context != null && tv != null) {
            // Same inclusive bounds as getControlsFontSize; an out-of-range id returns false
            // rather than throwing.
            if (fontSizeId >= FONT_SIZE_ID_START
                    && fontSizeId <= FONT_SIZE_ID_END) {
                TypedValue value = new TypedValue();
                // Passing true resolves references, so value.data holds the final packed dimension
                // even when the dimen points at another dimen.
                context.getResources().getValue(fontSizeId, value, true);
                // In a packed dimension the unit sits in the low four bits (shift 0, mask 0x0f),
                // matching TypedValue's COMPLEX_UNIT constants; for example a value declared in sp
                // yields COMPLEX_UNIT_SP (2).
                int uint = (value.data >> (0 * 8)) & 0x0f;
                // complexToFloat decodes the number in its own unit without converting to pixels;
                // the cast then drops any fractional part, so 14.5 is applied as 14.
                int v = (int) TypedValue.complexToFloat(value.data);
                // Handing the unit to the TextView lets it do the scaling itself, so a 16sp dimen
                // is set as 16 sp and follows the user's font scale.
                tv.setTextSize(uint, v);
                result = true;
            }
        }

        return result;
    }

    /***
     * Get a specified list item drawable from control library by passing index
     * and context
     * 
     * @return Drawable, null if not found
     */
    static Drawable getDrawableById(Context context, int index) {
        // Stays null when the id is not found, which is the null return the method documents.
        Drawable drawable = null;
        try {
            // Only Resources.NotFoundException is caught; a null context raises
            // NullPointerException here, which reaches the caller.
            drawable = context.getResources().getDrawable(index);
        } catch (Resources.NotFoundException nofe) {

        }
        return drawable;
    }

    /***
     * Get a specified ColorStateList item from control library by passing colorStatelist
     * and context
     * 
     * @return ColorStateList item
     */
    public static ColorStateList getColorStateListById(Context context, int index) {
        // No range or null check: an unknown id throws Resources.NotFoundException and a null
        // context throws NullPointerException, both to the caller.
        return context.getResources().getColorStateList(index);
    }

    /***
     * Get a specified color item from control_res library by passing colorid
     * and context
     * 
     * @return color, 0 if the id is out of range
     */
    public static int getControlsFontColorValue(Context context, int colorId) {

        // Same guard as the font size lookup, using the inclusive font color bounds.
        if (context != null
                && (colorId >= FONT_COLOR_ID_START && colorId <= FONT_COLOR_ID_END)) {
            // getColor returns a packed ARGB int for the color resource, ready for
            // TextView.setTextColor.
            return context.getResources().getColor(colorId);
        } else {
            // 0 stands for a null context or an out-of-range id; as an ARGB value it is fully
            // transparent black, so it cannot be told apart from a real color of 0.
            return 0;
        }
    }

    /***
     * Get a specified font color ColorStateList from control_res library by
     * passing font color ID, like R.color.font_color_A, to this function
     * 
     * @param currentContext
     *            : the context to get resource
     * @param fontColorIndex
     *            : the ID of color wanted
     * @return the ColorStateList, null if failed
     */

    public static ColorStateList getControlsFontColorStateList(
            Context currentContext, int fontColorIndex) {

        // Stays null when the context is null or the id is outside the font color bounds, as
        // documented.
        ColorStateList fontColorStatusList = null;

        if (null != currentContext
                && (fontColorIndex >= FONT_COLOR_ID_START && fontColorIndex <= FONT_COLOR_ID_END)) {
            // getColorStateList also accepts a plain color resource and wraps it in a list with a
            // single color.
            fontColorStatusList = currentContext.getResources()
                    .getColorStateList(fontColorIndex);
        }

        return fontColorStatusList;
    }

    /***
     * Set a specified font color from control_res library by passing colorid
     * and context
     * 
     * @return true if the color was set
     */
    public static boolean setTextColor(Context currentContext, TextView tv,
            int fontColorIndex) {

        boolean result = false;

        // The range is checked here before calling getControlsFontColorValue, so a true result
        // always means a real color lookup took place, never the 0 fallback.
        if (null != currentContext && tv != null
                && (fontColorIndex >= FONT_COLOR_ID_START && fontColorIndex <= FONT_COLOR_ID_END)) {

            // The helper repeats the null and range check; both pass here, so it always reaches
            // getColor.
            tv.setTextColor(getControlsFontColorValue(currentContext,
                    fontColorIndex));
            result = true;
        }

        return result;
    }

    /***
     * Get a specified int value from resources
     * 
     * @return int value
     */
    public static int getInt(int resid, Context context) {

        // No null or existence check: a null context or an unknown id throws to the caller rather
        // than returning a default.
        Resources mResources = context.getResources();
        int integers = mResources.getInteger(resid);

        return integers;
    }

    public static float getScaledDensity(Context context) {

        // Only the first call reads the display; later calls return the cached value and ignore
        // their context argument, so a density change after that is not picked up.
        if (scaledDensity == null) {
            // The context must be able to supply WINDOW_SERVICE; the cast assumes it returns a
            // WindowManager.
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // Metrics come from the default display, so scaledDensity is density times the user's
            // font scale at the moment of this first call.
            wm.getDefaultDisplay().getMetrics(dm);
            scaledDensity = dm.scaledDensity;
        }

        // Unboxes the cached Float; it is non-null here because the branch above fills it whenever
        // it was null.
        return scaledDensity;
    }

    // Looks up a resource id of the hidden com.android.internal.R class by reflection
    public static int getAndroidInternalResId(String resType, String fieldName) {

        // Stays 0 if any reflective step fails, so callers must treat 0 as "not found".
        int resId = 0;

        try {
            // The '$' selects a nested class; for a resType of "drawable" this builds
            // com.android.internal.R$drawable.
            String path = "com.android.internal.R$" + resType;
            Class<?> clazz = Class.forName(path);
            // Fields of R's nested classes are static, so the object passed to get is ignored and
            // the field's boxed int is returned.
            Object type = clazz.getField(fieldName).get(clazz);
            // Converts the boxed value through its string form, so a field that is not numeric
            // would fail parsing and land in the catch.
            resId = Integer.parseInt(type.toString());
        } catch (Exception e) {
            // Any failure, such as a missing class, a missing field or restricted access, is
            // printed and swallowed, leaving resId at 0.
            e.printStackTrace();
        }

        return resId;
    }
}
