/*
 * Describes attribute sets for custom views. Each int[] lists attribute ids in a fixed order, and
 * each int field named Set_attr holds the index of that attribute within its set's array. The
 * usual pattern passes an array such as CodeInputView to obtainStyledAttributes, then reads each
 * value from the returned TypedArray at the matching index field. The private constructor blocks
 * instances.
 */
package com.torrator.qingyan;

public final class R$styleable {
    /**
     * Indexes restart at 0 for each set, so several fields share the value 0. An index only has
     * meaning together with the array whose name is its prefix.
     */
    public static int AMWebview_is_only_copy = 0;
    public static int CodeInputView_android_maxLength = 0;
    public static int CodeInputView_borderHeight = 1;
    public static int CodeInputView_borderImage = 2;
    public static int CodeInputView_borderSpacing = 3;
    /**
     * Example: CodeInputView_borderWidth is 4, which selects the fifth entry of CodeInputView,
     * 2130968705. That set has five entries, so its indexes run from 0 to 4.
     */
    public static int CodeInputView_borderWidth = 4;
    public static int CustomRoundedCornerImageView_corner_radius = 0;
    public static int CustomTheme_colorBackground = 0;
    public static int CustomerHeightRecyclerView_maxHeight = 0;
    public static int DLSideBar_dialogTextBackground = 0;
    public static int DLSideBar_dialogTextBackgroundHeight = 1;
    public static int DLSideBar_dialogTextBackgroundWidth = 2;
    public static int DLSideBar_dialogTextColor = 3;
    public static int DLSideBar_dialogTextSize = 4;
    public static int DLSideBar_sideBackground = 5;
    public static int DLSideBar_sideTextArray = 6;
    public static int DLSideBar_sideTextColor = 7;
    public static int DLSideBar_sideTextSelectColor = 8;
    /**
     * DLSideBar uses indexes 0 to 9 against a ten-entry array, and vericationCodeInput below does
     * the same.
     */
    public static int DLSideBar_sideTextSize = 9;
    public static int RadiusCardView_rcv_bottomLeftRadiu = 0;
    public static int RadiusCardView_rcv_bottomRightRadiu = 1;
    public static int RadiusCardView_rcv_topLeftRadiu = 2;
    public static int RadiusCardView_rcv_topRightRadiu = 3;
    public static int vericationCodeInput_box = 0;
    public static int vericationCodeInput_box_bg_error = 1;
    public static int vericationCodeInput_box_bg_focus = 2;
    public static int vericationCodeInput_box_bg_normal = 3;
    public static int vericationCodeInput_child_h_padding = 4;
    public static int vericationCodeInput_child_height = 5;
    public static int vericationCodeInput_child_v_padding = 6;
    public static int vericationCodeInput_child_width = 7;
    public static int vericationCodeInput_inputType = 8;
    public static int vericationCodeInput_padding = 9;
    public static int[] AMWebview = {2130969160};
    /**
     * Reordering the entries of an array without renumbering its index fields would make reads
     * return the wrong attribute.
     */
    public static int[] CodeInputView = {16843104, 2130968700, 2130968701, 2130968704, 2130968705};
    public static int[] CustomRoundedCornerImageView = {2130968915};
    public static int[] CustomTheme = {2130968837};
    public static int[] CustomerHeightRecyclerView = {2130969376};
    public static int[] DLSideBar = {2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657};
    public static int[] RadiusCardView = {2130969557, 2130969558, 2130969559, 2130969560};
    public static int[] vericationCodeInput = {2130968712, 2130968724, 2130968725, 2130968726, 2130968777, 2130968778, 2130968779, 2130968780, 2130969155, 2130969452};

    private R$styleable() {
    }
}
