/*
 * Joins the item ranges of its non-null parts in constructor order. A list position is walked
 * through the parts' counts to find its part and local position. View types are mapped to indices
 * of a list that grows the first time each (part, type) pair is seen. One shared observer on every
 * part turns any change into a full notifyDataSetChanged. onCreateViewHolder depends on
 * getItemViewType having already registered the type, which RecyclerView does before creating a
 * holder.
 */
package com.drarezo.widget.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after another in one RecyclerView (null ones are skipped). Each
 * part keeps its own view types; any change in a part redraws the whole list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter<?>[] adapters;
    /** global view type -> {part index, the part's own view type} */
    private final List<int[]> viewTypes = new ArrayList<>();

    public MergeAdapter(RecyclerView.Adapter<?>... adapters) {
        List<RecyclerView.Adapter<?>> parts = new ArrayList<>();
        // A part reports positions local to itself. Forwarding them unchanged would point at the
        // wrong rows once earlier parts hold items, so every event becomes a full refresh.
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
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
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
            // Null parts are dropped, so part indices count only the kept adapters, not the
            // argument positions.
            if (adapter != null) {
                adapter.registerAdapterDataObserver(observer);
                parts.add(adapter);
            }
        }
        this.adapters = parts.toArray(new RecyclerView.Adapter<?>[0]);
    }

    /** The parts, in the order they were given (nulls left out). */
    public RecyclerView.Adapter<?>[] getAdapters() {
        return adapters;
    }

    /** {part index, position inside the part} of a list position. */
    private int[] locate(int position) {
        // Example with parts of 3 and 2 items: position 4 is not below 3, becomes 4-3=1, and 1 is
        // below 2, giving {1, 1}. A position at or past the total throws.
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
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter<?> adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int local = adapters[at[0]].getItemViewType(at[1]);
        // The global type is the pair's index in the list. Example: part 0's type 7 seen first
        // becomes 0, then part 1's type 7 becomes 1 because the part differs. Entries are never
        // removed, so a type keeps its number.
        for (int i = 0; i < viewTypes.size(); i++) {
            if (viewTypes.get(i)[0] == at[0] && viewTypes.get(i)[1] == local) {
                return i;
            }
        }
        viewTypes.add(new int[]{at[0], local});
        return viewTypes.size() - 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Indexes the list filled by getItemViewType; a type that never passed through it would be
        // out of range.
        int[] type = viewTypes.get(viewType);
        return adapters[type[0]].onCreateViewHolder(parent, type[1]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        ((RecyclerView.Adapter) adapters[at[0]]).onBindViewHolder(holder, at[1]);
    }

    /** A part that can be emptied. */
    public interface Call {
        void clear();
    }
}
