package com.torrator.qingyan.home.chatnative.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical layout for a list nested in a chat bubble: it never scrolls by itself, so the outer
 * chat list takes every scroll gesture.
 */
public class NonScrollableLayoutManager extends LinearLayoutManager {

    public NonScrollableLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
