/*
 * Base for list screens. onCreate inflates the layout from getContentView, which subclasses may
 * override, and then initListView binds refresh_layout, list_view and empty_layout, so any
 * replacement layout must contain those ids.
 */
package com.branoro.luckymoney.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.branoro.luckymoney.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public abstract class BaseRpListActivity extends BaseRpActivity {

    public SmartRefreshLayout refreshLayout;
    public ListView listView;
    public McEmptyLayout emptyLayout;

    public int getContentView() {
        return R.layout.lm_activity_list;
    }

    public void initListView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.list_view);
        emptyLayout = findViewById(R.id.empty_layout);
        // Pull-to-refresh is off and only load-more is on, with a McPullRefreshHeader installed as
        // the footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setRefreshFooter(new McPullRefreshHeader(this));
        refreshLayout.setEnableLoadMore(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int contentView = getContentView();
        setContentView(contentView);
        initListView();
    }
}
