/*
 * Builds a one-list screen from subclass hooks for the layout manager, adapter, optional footer
 * and presenter, then asks for page 1 as a refresh. Pages come back through the Callback methods
 * into the adapter.
 */
package com.branoro.luckymoney.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.luckymoney.R;
import com.branoro.luckymoney.activity.BaseRpActivity;

import java.util.List;

/**
 * A red-packet screen that shows one list: its presenter loads the first page when the screen
 * starts, the adapter shows the items (and the footer view after them), and a tap on an item goes
 * to onItemClicked.
 */
public abstract class BaseListActivity<M, CB extends BaseListPresenter.Callback<List<M>>,
        VH extends RecyclerView.ViewHolder, A extends BaseListAdapter<M, VH>,
        P extends BaseListPresenter<List<M>, CB>> extends BaseRpActivity
        implements BaseListPresenter.Callback<List<M>>, BaseListAdapter.OnItemClickListener<M> {

    private P presenter;
    private A adapter;

    public abstract P getListPresenter();

    public abstract A getRecyclerViewAdapter();

    public abstract RecyclerView.LayoutManager getLayoutManager();

    @Nullable
    public View getFooterView() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_base_list);
        RecyclerView recyclerView = findViewById(R.id.lm_recycler_view);
        // The layout manager is set before the adapter so that the adapter, on attaching, finds
        // any GridLayoutManager and makes the footer span a full row.
        recyclerView.setLayoutManager(getLayoutManager());
        adapter = getRecyclerViewAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setFooter(getFooterView());
        recyclerView.setAdapter(adapter);
        // The presenter is made last, so a page it delivers finds the adapter already set and
        // wired.
        presenter = getListPresenter();
        presenter.loadData(1, true);
    }

    public P getPresenter() {
        return presenter;
    }

    public A getAdapter() {
        return adapter;
    }

    @Override
    public void onLoadDataFinish(List<M> data, int pageIndex, boolean isRefresh) {
        // A refresh replaces the items, and any other page is appended.
        adapter.setItems(data, !isRefresh);
    }

    /**
     * Failures and clicks do nothing unless a subclass overrides these methods.
     */
    @Override
    public void onLoadDataFailed(int pageIndex, boolean isRefresh) {
    }

    @Override
    public void onItemClicked(int position, M m) {
    }
}
