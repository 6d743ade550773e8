/*
 * Process-wide holder of one reused LoadingDialogFragment. Its showing flag stops a second show
 * while one is up and stops dismiss when nothing is shown. show and showWithMessage set the text
 * and add the fragment, dismiss removes it, and updateMessage edits the visible text.
 */
package app.popup;

import android.app.FragmentManager;

public class LoadingDialogManager {
    public LoadingDialogFragment dialogFragment;
    /**
     * Tracks calls to this manager, not the fragment's real state: show and showWithMessage set
     * it, and only dismiss clears it.
     */
    public boolean showing;

    public LoadingDialogManager() {
        //构造函数初始化dialogFragment
        ensureFragment();
    }

    public static class Holder {
        /**
         * Created when Holder is first loaded, which happens on the first getInstance() call.
         */
        public static LoadingDialogManager instance = new LoadingDialogManager();

        public static LoadingDialogManager getInstance() {
            return instance;
        }
    }

    public static LoadingDialogManager getInstance() {
        return Holder.getInstance();
    }

    public void ensureFragment() {
        if (dialogFragment == null) {
            dialogFragment = new LoadingDialogFragment();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public synchronized void dismiss() {
        try {
            if (dialogFragment != null && showing) {
                // Any exception here is dropped; the catch below clears showing and replaces the fragment.
                dialogFragment.dismissAllowingStateLoss();
                showing = false;
            }
        } catch (Exception e) {
            // After a failed dismiss the fragment is replaced with a new one, so the next show
            // does not reuse a fragment left in an unknown state.
            showing = false;
            dialogFragment = new LoadingDialogFragment();
        }
    }

    public synchronized void show(FragmentManager fm) {
        if (fm != null && dialogFragment != null && !showing) {
            // The fixed text is set on every call because the fragment is reused and would
            // otherwise keep the text from the last showWithMessage.
            dialogFragment.setMessage("正在加载");
            dialogFragment.showAllowingStateLoss(fm, "loadingDialog");
            showing = true;
        }
    }

    /**
     * Show a translucent dialog with loading message
     *
     * @param fm      FragmentManager
     * @param message displayed message
     */
    public synchronized void showWithMessage(FragmentManager fm, String message) {
        if (fm != null && dialogFragment != null && !showing) {
            // An empty message keeps whatever text the fragment had last, because setMessage
            // ignores empty strings.
            dialogFragment.setMessage(message);
            dialogFragment.showAllowingStateLoss(fm, "loadingDialog");
            showing = true;
        }
    }

    public void updateMessage(String message) {
        // Applies only while showing, and if the view has not been created yet, setHintText drops
        // the text.
        if (dialogFragment != null && showing) {
            dialogFragment.setHintText(message);
        }
    }
}
