/*
 * Keeps one app-wide loading dialog fragment and shows, updates and dismisses it through a
 * FragmentManager. The singleton creates the fragment once in its constructor and reuses it for
 * every show. The visible flag records whether a show was last requested, and isShowing() and
 * updateMessage() read it. Each show dismisses any visible instance before showing again.
 */
package app.dialog;

import android.app.FragmentManager;
import android.os.Looper;

import logging.Logger2;
public class LoadingDialogManager {
    public LoadingDialogFragment fragment;
    public boolean visible;

    /**
     * The class is initialized, and so builds the manager, the first time getInstance() reaches
     * it.
     */
    public abstract static class SingletonHolder {
        public static LoadingDialogManager instance = new LoadingDialogManager();

        public static LoadingDialogManager getInstance() {
            return instance;
        }
    }

    public static LoadingDialogManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * If creating the fragment fails, the error is logged and fragment stays null, which makes
     * every show call return early.
     */
    public LoadingDialogManager() {
        try {
            initFragment();
        } catch (Exception e) {
            Logger2.e("GlobalDialog", " failed to new GlobalDialog, e:", e);
        }
    }

    public void initFragment() {
        if (fragment == null) fragment = new LoadingDialogFragment();
    }

    public synchronized void show(FragmentManager fragmentManager, String message) {
        if (fragmentManager == null || fragment == null) return;
        if (visible) dismissFragment();
        fragment.setMessage(message);
        fragment.showInTransaction(fragmentManager, "loadingDialog");
        // Pending transactions run at once only on the main thread with a live FragmentManager, so
        // the fragment is added before show returns.
        if (Looper.myLooper() == Looper.getMainLooper() && !fragmentManager.isDestroyed()) {
            fragmentManager.executePendingTransactions();
        }
        visible = true;
    }

    public synchronized void show(FragmentManager fragmentManager, String message, boolean immersive) {
        if (fragmentManager == null || fragment == null) return;
        if (visible) dismissFragment();
        fragment.setMessage(message);
        fragment.setImmersive(immersive);
        fragment.showInTransaction(fragmentManager, "loadingDialog");
        if (Looper.myLooper() == Looper.getMainLooper() && !fragmentManager.isDestroyed()) {
            fragmentManager.executePendingTransactions();
        }
        visible = true;
    }

    public synchronized void show(FragmentManager fragmentManager) {
        show(fragmentManager, "正在加载");
    }

    public synchronized void showWithMessage(FragmentManager fragmentManager, String message) {
        show(fragmentManager, message);
    }

    public boolean isShowing() {
        return visible;
    }

    /** Changes the text of the dialog being shown. */
    public void updateMessage(String message) {
        if (fragment != null && visible) {
            fragment.setMessage(message);
            fragment.updateHint();
        }
    }

    public synchronized void dismiss() {
        dismissFragment();
    }

    /**
     * The flag is cleared even when no dismiss is issued because the fragment is not added or its
     * activity is finishing.
     */
    public final void dismissFragment() {
        if (fragment != null && fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.dismissAllowingStateLoss();
        }
        visible = false;
    }
}
