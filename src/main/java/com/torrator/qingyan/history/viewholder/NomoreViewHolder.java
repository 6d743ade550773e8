/*
 * Wraps a list row view without binding any data or adding behaviour.
 */
package com.torrator.qingyan.history.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NomoreViewHolder extends RecyclerView.ViewHolder{
    public NomoreViewHolder(View view) {
        super(view);
    }
}
