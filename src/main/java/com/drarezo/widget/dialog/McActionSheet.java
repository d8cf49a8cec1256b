/*
 * A bottom-sheet fragment that keeps its adapter only in a field filled by the Builder, not in
 * arguments or saved state. It must be built through the Builder, and a sheet recreated by the
 * system closes itself. The Builder uses the given adapter or wraps the string items, or an empty
 * array, in a ListAdapter. When the result is a ListAdapter, the Builder links it back to the
 * sheet and passes on the listener. A tap calls the listener with the sheet, holder and option,
 * then dismisses the sheet if it is still added.
 */
package com.drarezo.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.wrap.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A bottom sheet of options with a Cancel row below them. The options come from any
 * RecyclerView adapter; a ListAdapter also reports the chosen option and then closes the sheet.
 */
public class McActionSheet extends BottomSheetDialogFragment {
    private static final String TAG = "McActionSheet";

    private RecyclerView.Adapter<?> adapter;

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mc_ui_action_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter == null) {
            // recreated by the system: the options were not kept
            dismissAllowingStateLoss();
            return;
        }
        RecyclerView list = view.findViewById(R.id.mc_action_sheet_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
        // Cancel only closes the sheet; no item listener is called.
        view.findViewById(R.id.mc_action_sheet_cancel).setOnClickListener(v -> dismiss());
    }

    public static class Builder {
        private RecyclerView.Adapter<?> adapter;
        private String[] items;
        private OnItemClickListener<?> listener;

        public Builder setAdapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        /** Plain text options, used when no adapter is set. */
        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        /** The listener of the sheet's ListAdapter. */
        public Builder setOnItemClickListener(OnItemClickListener<?> listener) {
            this.listener = listener;
            return this;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public McActionSheet build() {
            McActionSheet sheet = new McActionSheet();
            // setAdapter takes precedence over setItems; with neither, the sheet lists no options
            // and shows only Cancel.
            RecyclerView.Adapter<?> a = adapter != null ? adapter : new ListAdapter<>(items != null ? items : new String[0]);
            // A caller's own ListAdapter is linked too, and its listener is replaced only when the
            // Builder has one.
            if (a instanceof ListAdapter) {
                ((ListAdapter) a).sheet = sheet;
                if (listener != null) {
                    ((ListAdapter) a).setOnItemClickListener(listener);
                }
            }
            sheet.adapter = a;
            return sheet;
        }
    }

    /** Options of type T, titled by getTitle. */
    public static class ListAdapter<T> extends RecyclerView.Adapter<ItemHolder> {
        private final List<T> options;
        private OnItemClickListener<T> listener;
        /**
         * Package-private and set by the Builder; it stays null for a ListAdapter used outside a
         * built sheet, and then taps only call the listener.
         */
        McActionSheet sheet;

        public ListAdapter(T[] options) {
            this(Arrays.asList(options));
        }

        public ListAdapter(List<T> options) {
            // Copied, so later changes to the caller's list or array are not shown.
            this.options = new ArrayList<>(options);
        }

        public ListAdapter(T option) {
            this(Collections.singletonList(option));
        }

        public void setOnItemClickListener(OnItemClickListener<T> listener) {
            this.listener = listener;
        }

        public T getOption(int position) {
            return options.get(position);
        }

        /**
         * Override to title the options; by default String.valueOf is used, so a null option reads
         * "null".
         */
        public String getTitle(Context context, T option) {
            return String.valueOf(option);
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_ui_recycler_item_action_sheet_option, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            T option = options.get(position);
            holder.option.setText(getTitle(holder.itemView.getContext(), option));
            // Each bind installs a new click listener that captures the option bound at that
            // moment.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(sheet, holder, option);
                }
                // The listener runs before the dismissal, so it still sees the sheet open. The
                // isAdded check skips a sheet that is already gone.
                if (sheet != null && sheet.isAdded()) {
                    sheet.dismissAllowingStateLoss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView option;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            option = itemView.findViewById(R.id.mc_action_sheet_option);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(McActionSheet sheet, ItemHolder holder, T option);
    }
}
