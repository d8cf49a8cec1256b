package com.branoro.serviceno.widget.footer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of NSFooterAdapter's footer adapter (the footer or a filler).
 */
public class NSFooterHolder extends RecyclerView.ViewHolder {
    public NSFooterHolder(@NonNull View itemView) {
        super(itemView);
    }
}
