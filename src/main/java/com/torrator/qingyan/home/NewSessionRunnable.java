package com.torrator.qingyan.home;

import com.torrator.qingyan.TreeItem;

import jt.c_2;

public class NewSessionRunnable implements Runnable {
    public final HomeFragment fragment;

    public NewSessionRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skips the new-session event once the fragment has no activity.
        if (fragment.getActivity() == null) {
            return;
        }
        c_2.c().m(new TreeItem("add_new_seesion"));
    }
}
