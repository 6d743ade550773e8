/*
 * Declares static add, remove and notify methods taking a share listener; their bodies contain no
 * statements, so calls change no state.
 */
package app.util;

public abstract class ListenerRegistry {

    public static void addListener(ShareUtil.ShareListener l) {
    }

    public static void removeListener(ShareUtil.ShareListener l) {
    }

    public static void notifyListener(ShareUtil.ShareListener handler) {
    }
    
}
