/*
 * Holds five named int identifiers in mutable static fields with consecutive values, 2131689492 to
 * 2131689496, sorted by name.
 */
package com.torrator.qingyan.core.widget;

public final class R$mipmap {
    public static int pe_ic_adjust = 2131689492;
    public static int pe_ic_cancel = 2131689493;
    public static int pe_ic_delete = 2131689494;
    public static int pe_ic_undo = 2131689495;
    public static int pe_ic_undo_disable = 2131689496;

    private R$mipmap() {
    }
}
