/*
 * newInstance puts the chosen share types into the fragment's arguments, so they survive
 * recreation. The listener is a plain field that must be set before show. onViewCreated inflates
 * the shared action-sheet layout and fills its list with one row per type, each titled from its
 * enum's string resource. It also wires the cancel view to close the sheet.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.wrap.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet of share targets (all of them unless newInstance names some); a tap closes it
 * and tells the listener which target was chosen.
 */
public class McShareDialogFragment extends BottomSheetDialogFragment {
    private static final String ARG_TYPES = "types";

    public enum Type {
        /** colleagues inside the app */
        MISSION(R.string.mc_share_mission),
        WECHAT(R.string.mc_share_wechat),
        QQ(R.string.mc_share_qq),
        QZONE(R.string.mc_share_qzone),
        /** WeChat Moments */
        MOMENTS(R.string.mc_share_moments);

        /**
         * The string resource id of the row label, which onBindViewHolder reads.
         */
        final int title;

        Type(int title) {
            this.title = title;
        }
    }

    public interface OnShareListener {
        void onShare(Type type);
    }

    private OnShareListener listener;

    public static McShareDialogFragment newInstance(Type... types) {
        McShareDialogFragment fragment = new McShareDialogFragment();
        Bundle args = new Bundle();
        // An empty varargs call means every type, in enum order. Duplicates passed in are kept,
        // each as its own row.
        args.putSerializable(ARG_TYPES, types.length == 0 ? Type.values() : types);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Call this before the sheet's view is created, because onViewCreated closes a sheet that has
     * no listener at once.
     */
    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        show(manager, "McShareDialogFragment");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mc_ui_action_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener == null) {
            // recreated by the system: the listener was not kept
            dismissAllowingStateLoss();
            return;
        }
        // Cast back to Type[] because newInstance always stores a Type[], either the given types
        // or Type.values().
        Type[] types = (Type[]) requireArguments().getSerializable(ARG_TYPES);
        RecyclerView list = view.findViewById(R.id.mc_action_sheet_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(new RecyclerView.Adapter<McActionSheet.ItemHolder>() {
            @NonNull
            @Override
            public McActionSheet.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new McActionSheet.ItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_ui_recycler_item_action_sheet_option, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull McActionSheet.ItemHolder holder, int position) {
                Type type = types[position];
                holder.option.setText(type.title);
                // The sheet is dismissed before the listener runs, so whatever the listener opens
                // appears after this sheet has started closing.
                holder.itemView.setOnClickListener(v -> {
                    dismissAllowingStateLoss();
                    listener.onShare(type);
                });
            }

            @Override
            public int getItemCount() {
                return types.length;
            }
        });
        // Cancel closes the sheet without calling the listener.
        view.findViewById(R.id.mc_action_sheet_cancel).setOnClickListener(v -> dismiss());
    }
}
