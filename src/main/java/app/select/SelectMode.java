/*
 * Three selection modes; allModes builds a new array of all three on each call.
 */
package app.select;

public enum SelectMode {
    SINGLE, // 单选模式
    MULTIPLE, // 多选模式
    NONE; // 不能选择所有子项

    public static SelectMode[] allModes() {
        return new SelectMode[] { SINGLE, MULTIPLE, NONE };
    }
}
