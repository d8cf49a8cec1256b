/*
 * Shows one tag's modules in a grid. newInstance packs configId and tagId into the arguments, and
 * onViewCreated reads them back and asks the MAP REST client for that tag's widgets. The result
 * fills the modules list that the inner adapter draws. The request is kept in loading so that
 * onDestroyView can cancel it, and an empty or failed load shows the empty text.
 */
package com.drarezo.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarezo.log.MLog;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A workplace page that shows the modules of one tag in a grid, loaded from the MAP server; a tap
 * opens the module (ModuleUIHelper).
 */
public class AppFragmentCustom extends Fragment {
    /**
     * newInstance writes these argument keys and onViewCreated reads them, so the two must match.
     */
    private static final String EXTRA_CONFIG_ID = "configId";
    private static final String EXTRA_TAG_ID = "tagId";

    /**
     * The load callback fills this list and ModuleAdapter reads it. Both run on the main thread
     * because the result is observed there.
     */
    private final List<ModuleInfo> modules = new ArrayList<>();
    /**
     * The load still in flight, disposed in onDestroyView so that its callback never touches views
     * that are gone.
     */
    private Disposable loading;

    public static AppFragmentCustom newInstance(@Nullable String configId, String tagId) {
        AppFragmentCustom fragment = new AppFragmentCustom();
        Bundle args = new Bundle();
        // configId may be null; it is passed to getTagWidgets as it is.
        args.putString(EXTRA_CONFIG_ID, configId);
        args.putString(EXTRA_TAG_ID, tagId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_app_fragment_tag_modules, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.module_list);
        TextView empty = view.findViewById(R.id.module_empty);
        // Four modules per row.
        list.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        ModuleAdapter adapter = new ModuleAdapter();
        list.setAdapter(adapter);
        Bundle args = requireArguments();
        // The request runs on the io scheduler, and the result comes back on the main thread
        // because it changes the adapter and views.
        loading = MapSDK.provideMapRestClient(requireContext())
                .getTagWidgets(args.getString(EXTRA_CONFIG_ID), args.getString(EXTRA_TAG_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The list is cleared before the check, so a result that is not a success or
                    // has null data leaves an empty grid with the empty text, not the earlier
                    // modules.
                    modules.clear();
                    if (result.isSuccess() && result.getData() != null) {
                        modules.addAll(result.getData());
                    }
                    adapter.notifyDataSetChanged();
                    empty.setVisibility(modules.isEmpty() ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    MLog.e(throwable);
                    // An error leaves modules as they were and only shows the empty text.
                    empty.setVisibility(View.VISIBLE);
                });
    }

    @Override
    public void onDestroyView() {
        // Stops a load that has not yet answered when the page's view goes away.
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Draws modules by position. Its holder is a bare ViewHolder, so each bind looks up the item's
     * views by id.
     */
    private class ModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_app_module_item, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ModuleInfo module = modules.get(position);
            ((TextView) holder.itemView.findViewById(R.id.module_name)).setText(module.getName());
            ImageView icon = holder.itemView.findViewById(R.id.module_icon);
            // Loads the module's icon through Glide, showing the default module icon while the
            // image loads.
            Glide.with(icon).load(module.getIcon()).placeholder(R.drawable.p_app_module_icon).into(icon);
            // The listener captures the module at this position. requireActivity needs the
            // fragment to still be attached when the item is tapped.
            holder.itemView.setOnClickListener(v -> ModuleUIHelper.handleModuleClick(requireActivity(), module));
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }
    }
}
