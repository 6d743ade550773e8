package com.torrator.qingyan.home;

import com.torrator.qingyan.TreeItem;

import com.torrator.qingyan.home.intelligentagent.feature.BaseHomeFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the new-session event for HomeFragment and for MainFragment.
 */
public class NewSessionRunnable implements Runnable {
    public final BaseHomeFragment fragment;

    public NewSessionRunnable(BaseHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skips the new-session event once the fragment has no activity.
        // Skipped once the fragment is detached, because the run can come after the fragment
        // leaves its activity.
        if (fragment.getActivity() == null) {
            return;
        }
        EventBus.getDefault().postSticky(new TreeItem("add_new_seesion"));
    }
}
