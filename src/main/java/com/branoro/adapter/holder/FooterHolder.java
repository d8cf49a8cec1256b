package com.branoro.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of FooterAdapter's footer adapter (the footer or a filler).
 */
public class FooterHolder extends RecyclerView.ViewHolder {
    public FooterHolder(@NonNull View itemView) {
        super(itemView);
    }
}
