package com.branoro.serviceno.widget.footer;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of several adapters one after the other in one RecyclerView. Each child's view
 * types are kept apart; a change in any child refreshes the whole list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class NSMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** A child adapter that can empty itself when the merge adapter is cleared. */
    public interface Call {
        void clear();
    }

    private final RecyclerView.Adapter<?>[] adapters;
    /** The merged view types: for each, the child's index and the child's own view type. */
    private final List<int[]> viewTypes = new ArrayList<>();

    public NSMergeAdapter(RecyclerView.Adapter<?>... adapters) {
        this.adapters = adapters;
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };
        for (RecyclerView.Adapter<?> adapter : adapters) {
            adapter.registerAdapterDataObserver(observer);
        }
    }

    public RecyclerView.Adapter<?>[] getAdapters() {
        return adapters;
    }

    /** Empties every child that can (Call). */
    public void clear() {
        for (RecyclerView.Adapter<?> adapter : adapters) {
            if (adapter instanceof Call) {
                ((Call) adapter).clear();
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter<?> adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    /** The child's index and the position within it, of a merged position. */
    private int[] locate(int position) {
        for (int i = 0; i < adapters.length; i++) {
            int count = adapters[i].getItemCount();
            if (position < count) {
                return new int[]{i, position};
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int childType = adapters[at[0]].getItemViewType(at[1]);
        for (int i = 0; i < viewTypes.size(); i++) {
            if (viewTypes.get(i)[0] == at[0] && viewTypes.get(i)[1] == childType) {
                return i;
            }
        }
        viewTypes.add(new int[]{at[0], childType});
        return viewTypes.size() - 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int[] type = viewTypes.get(viewType);
        return adapters[type[0]].onCreateViewHolder(parent, type[1]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        ((RecyclerView.Adapter) adapters[at[0]]).onBindViewHolder(holder, at[1]);
    }
}
