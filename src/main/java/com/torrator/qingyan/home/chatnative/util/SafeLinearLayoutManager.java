package com.torrator.qingyan.home.chatnative.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger2;

/**
 * LinearLayoutManager for the streamed chat list: the list changes while the answer streams in,
 * and a layout pass that finds its items changed under it is dropped instead of crashing.
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger2.error("SafeLinearLayoutManager", "layout skipped, the list changed during layout", e);
        }
    }
}
