/*
 * Keeps the item list and adds at most one footer row after it. Positions below the item count are
 * items bound by the subclass hooks, and the position after them is the footer. setItems refreshes
 * or appends and redraws everything, and each bound row reports taps with its current position.
 */
package com.branoro.luckymoney.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of a BaseListActivity: its items, an optional footer row after them (a full row in
 * a grid), and a click on an item reported with its position.
 */
public abstract class BaseListAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * All item rows use type 0, so -1 marks the footer.
     */
    private static final int TYPE_FOOTER = -1;

    public interface OnItemClickListener<M> {
        void onItemClicked(int position, M m);
    }

    private final List<M> items = new ArrayList<>();
    @Nullable
    private View footer;
    @Nullable
    private OnItemClickListener<M> listener;

    public abstract VH onCreateItemHolder(@NonNull ViewGroup parent);

    public abstract void onBindItem(@NonNull VH holder, M m);

    public void setItems(List<M> list, boolean append) {
        if (!append) {
            items.clear();
        }
        // A null list adds nothing, so a refresh with null empties the list.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public M getItem(int position) {
        return items.get(position);
    }

    public int getItemSize() {
        return items.size();
    }

    public void setFooter(@Nullable View footer) {
        this.footer = footer;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener<M> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The footer counts only once items exist: 3 items give 4 rows with the footer at position
        // 3, and no items give 0 rows.
        return items.size() + (footer != null && !items.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? TYPE_FOOTER : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Wraps the one footer view itself, and nothing is bound to it later.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateItemHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position >= items.size()) {
            return;
        }
        M m = items.get(position);
        onBindItem((VH) holder, m);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not bind time. The range check drops taps on a row
            // that has left the adapter (-1) or lies beyond the items.
            int at = holder.getAdapterPosition();
            if (listener != null && at >= 0 && at < items.size()) {
                listener.onItemClicked(at, items.get(at));
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With span count 3, the footer takes all 3 columns and each item takes one.
                    // This replaces any lookup already set on the grid.
                    return getItemViewType(position) == TYPE_FOOTER ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
