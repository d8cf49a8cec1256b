/*
 * Wraps RecyclerView adapters in a MergeAdapter behind one header row: the given header View is
 * shown at position 0 and scrolls with the list, and the other adapters follow in order.
 */
package com.branoro.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.widget.adapter.MergeAdapter;

public class HeaderAdapter extends MergeAdapter {

    public HeaderAdapter(View header, RecyclerView.Adapter<?>... others) {
        super(prependAdapter(new HeaderViewAdapter(header), others));
    }

    private static RecyclerView.Adapter<?>[] prependAdapter(RecyclerView.Adapter<?> item, RecyclerView.Adapter<?>[] others) {
        RecyclerView.Adapter<?>[] newAdapters = new RecyclerView.Adapter<?>[others.length + 1];
        newAdapters[0] = item;
        System.arraycopy(others, 0, newAdapters, 1, others.length);
        return newAdapters;
    }

    public static class HeaderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public View header;

        public HeaderViewAdapter(View header) {
            this.header = header;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        /**
         * The one header View instance is the holder's item view; it is never inflated again.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(header) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }
    }
}
