package com.drarezo.contacts.choose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.base.BaseFragment;
import com.drarezo.contacts.choose.item.SelectedItem;

/**
 * A list that browses and picks (organisation, chat members, ...). Its host, when it is a
 * chooser, is its env(). Its view is made once (createView keeps it in fragmentView) and set up
 * once (doOnViewCreated), and its data loaded once (fetchData), when it is first shown to the
 * user; a view shown again keeps what it had.
 */
public abstract class McChooseFragment extends BaseFragment {
    /**
     * The view createView made, kept so that a second createView gives the same one.
     */
    protected View fragmentView;
    private boolean initialized;
    private boolean fetched;

    @Nullable
    public abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * The pick of this item changed elsewhere (e.g. in the list of picks).
     */
    public abstract void notifyItemChange(@NonNull SelectedItem item);

    public abstract void notifyDataSetChanged();

    public abstract void setMultiMode(boolean enable);

    public abstract void fetchData();

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            initialized = true;
            doOnViewCreated(view, savedInstanceState);
        }
        fetchIfShown();
    }

    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fetchIfShown();
    }

    private void fetchIfShown() {
        if (!fetched && initialized && getUserVisibleHint()) {
            fetched = true;
            fetchData();
        }
    }

    /**
     * Back was pressed in the host; true when this list handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The chooser hosting this list, or null when the host only browses.
     */
    @Nullable
    public ChooseEnv env() {
        return getActivity() instanceof ChooseEnv ? (ChooseEnv) getActivity() : null;
    }
}
