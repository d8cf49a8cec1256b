package com.drarezo.widget.pullrefresh;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * One listener for both pull-to-refresh and load-more of a SmartRefreshLayout
 * (set with setOnRefreshLoadMoreListener).
 */
public interface OnRefreshListener extends OnRefreshLoadMoreListener {
}
