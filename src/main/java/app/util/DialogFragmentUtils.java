package app.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class DialogFragmentUtils {
    /**
     * 安全地展示 DialogFragment
     * @param fm FragmentManager
     * @param dialog 要展示的 DialogFragment
     * @param tag DialogFragment 的 tag
     */
    public static void showDialogSafely(FragmentManager fm, DialogFragment dialog, String tag) {
        // Every guard returns silently: nothing is shown and no error reaches the caller.
        if (dialog == null) {
            return;
        }
        
        if (fm == null) {
            return;
        }
        
        if (fm.isStateSaved()) {
            return;
        }
        
        if (fm.isDestroyed()) {
            return;
        }
        
        // 查找相同 tag 的已有 Fragment
        Fragment existing = fm.findFragmentByTag(tag);
        // The tag lookup runs before show, so it finds only fragments added earlier, never this
        // dialog.
        if (existing != null) {
            fm.beginTransaction()
                    .remove(existing)
                    .commitAllowingStateLoss();
        }
        
        // 直接展示 dialog
        dialog.show(fm, tag);
    }
}
