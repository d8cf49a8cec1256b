package com.drarezo.contacts.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A tap on a row of a chooser's list, with the row's item.
 */
public interface OnItemClickListener<T> {
    void onItemClick(RecyclerView.ViewHolder holder, T item);
}
