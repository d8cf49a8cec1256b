package com.drarezo.search.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.base.BaseFragment;
import com.drarezo.search.SearchEnv;

/**
 * One tab of the search screen (V5SearchActivity, see TabPagerAdapter): the results of one kind
 * for the host's keyword (the host is a SearchEnv). The host calls search() on each tab when the
 * keyword changes; a tab also searches when its view is made.
 */
public abstract class SearchResultFragment<T> extends BaseFragment {
    /**
     * The tab's index in the host's pager (and in SearchEnv.getFragmentArrayMap()).
     */
    protected int position;

    public void setPosition(int position) {
        this.position = position;
    }

    /** The search screen that hosts the tab. */
    protected SearchEnv env() {
        return (SearchEnv) requireActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        search(env().getKeyword());
    }

    /**
     * Shows the results for keyword (none for an empty keyword).
     */
    public abstract void search(String keyword);

    /**
     * Asks for the next page once a list is scrolled down to its end.
     */
    public static abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {
        public abstract void onLoadMore();

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                onLoadMore();
            }
        }
    }
}
