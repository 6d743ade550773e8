/*
 * Holds named int identifiers in mutable static fields, sorted by name with capitalised names
 * first, so animate_dialog comes after TransparentBlurTheme.
 */
package com.torrator.qingyan.core.widget;

public final class R$style {
    public static int AlertBottomDialog = 2132017154;
    public static int AlertDialogStyle = 2132017157;
    public static int FullScreenDialog = 2132017486;
    public static int FullScreenDialogStyle = 2132017487;
    public static int ImageDialogAnimation = 2132017489;
    public static int ImageEditTheme = 2132017490;
    public static int ImageGalleryTheme = 2132017491;
    public static int ImageTextDialog = 2132017492;
    public static int OperateTextView = 2132017519;
    public static int PermissionRationTheme_AlertDialog = 2132017520;
    /**
     * TagGroup here is a single int, 2132017591, unrelated in value to the int array
     * R$styleable.TagGroup. TagGroup_Selected follows at 2132017593.
     */
    public static int TagGroup = 2132017591;
    public static int TagGroup_Selected = 2132017593;
    public static int TransparentActivityTheme = 2132017918;
    public static int TransparentBlurTheme = 2132017919;
    public static int animate_dialog = 2132018269;
    public static int ucrop_ImageViewWidgetIcon = 2132018273;
    public static int ucrop_TextViewCropAspectRatio = 2132018274;
    public static int ucrop_TextViewWidget = 2132018275;
    public static int ucrop_TextViewWidgetText = 2132018276;
    public static int ucrop_WrapperIconState = 2132018277;
    public static int ucrop_WrapperRotateButton = 2132018278;

    /**
     * The private constructor limits access to the static fields.
     */
    private R$style() {
    }
}
