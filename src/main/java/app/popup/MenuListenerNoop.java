/*
 * Static no-op targets for the default methods of AgentPopupMenus.MenuListener. Each method
 * ignores the listener it receives, so any callback an implementer does not override does nothing
 * when the menus fire it.
 */
package app.popup;

public abstract class MenuListenerNoop {
    public static void ignoreDismiss(AgentPopupMenus.MenuListener listener) {
    }

    public static void ignoreSwitchChuangyi(AgentPopupMenus.MenuListener listener) {
    }

    public static void ignoreUnpinSuccess(AgentPopupMenus.MenuListener listener) {
    }

    public static void ignoreRemove(AgentPopupMenus.MenuListener listener) {
    }

    public static void ignoreSwitchPpt(AgentPopupMenus.MenuListener listener) {
    }

    public static void ignorePinSuccess(AgentPopupMenus.MenuListener listener) {
    }

    public static void ignoreRename(AgentPopupMenus.MenuListener listener) {
    }

    public static void ignoreDeleteHistory(AgentPopupMenus.MenuListener listener) {
    }

    public static void ignoreBatchOperate(AgentPopupMenus.MenuListener listener) {
    }

    public static void ignoreTopToggle(AgentPopupMenus.MenuListener listener) {
    }
}
