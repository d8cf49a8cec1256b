package com.drarezo.widget.pullrefresh;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * One listener for both pull-to-refresh and load-more of a SmartRefreshLayout
 * (set with setOnRefreshLoadMoreListener). Load-more does nothing unless overridden: the screens
 * give it its own listener (setOnLoadMoreListener).
 */
public interface OnRefreshListener extends OnRefreshLoadMoreListener {
    @Override
    default void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    }
}
