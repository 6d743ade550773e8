package com.torrator.qingyan.home;

import com.torrator.qingyan.TreeItem;

import jt.c_2;

public class NewSessionRunnable implements Runnable {
    public final MainFragment fragment;

    public NewSessionRunnable(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skipped once the fragment is detached, because the run can come after the fragment
        // leaves its activity.
        if (fragment.getActivity() == null) {
            return;
        }
        c_2.c().m(new TreeItem("add_new_seesion"));
    }
}
