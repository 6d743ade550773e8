package app.util;

public abstract class ListenerRegistry {

    public static void addListener(ShareHelper.ShareCallback l) {
    }

    public static void removeListener(ShareHelper.ShareCallback l) {
    }

    public static void notifyListener(ShareHelper.ShareCallback handler) {
    }
    
}
