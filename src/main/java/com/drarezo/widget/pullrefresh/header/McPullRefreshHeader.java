/*
 * A spinner-and-text component that SmartRefreshLayout can place as its header or its footer.
 * onStateChanged swaps the line of text for each refresh state, and setNoMoreData stores a flag
 * that holds every footer state on the no-more text until the flag is cleared.
 */
package com.drarezo.widget.pullrefresh.header;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.branoro.wrap.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The app's pull-to-refresh header, also usable as the load-more footer: a spinner and a line of
 * text that follows the refresh state.
 */
public class McPullRefreshHeader extends SimpleComponent implements RefreshHeader, RefreshFooter {
    private final TextView text;
    /**
     * Only footer states read it, so a header built from this class keeps its pull, release and
     * loading texts.
     */
    private boolean noMoreData;

    public McPullRefreshHeader(Context context) {
        super(context, null, 0);
        setGravity(Gravity.CENTER);
        // Attaching the layout to this view (true) is what lets findViewById below find the text
        // view.
        LayoutInflater.from(context).inflate(R.layout.mc_ui_pull_refresh_header, this, true);
        text = findViewById(R.id.mc_refresh_text);
        text.setText(R.string.mc_refresh_pull);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Returning before the switch keeps the no-more text however far the user pulls up.
        if (noMoreData && newState.isFooter) {
            text.setText(R.string.mc_refresh_no_more);
            return;
        }
        switch (newState) {
            case PullDownToRefresh:
            case PullUpToLoad:
                text.setText(newState.isFooter ? R.string.mc_refresh_pull_up : R.string.mc_refresh_pull);
                break;
            case ReleaseToRefresh:
            case ReleaseToLoad:
                text.setText(R.string.mc_refresh_release);
                break;
            case Refreshing:
            case Loading:
                text.setText(R.string.mc_refresh_loading);
                break;
            // Other states leave the last text in place.
            default:
                break;
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (noMoreData) {
            text.setText(R.string.mc_refresh_no_more);
        }
        // Answers true both when setting and when clearing the flag. Clearing does not reset the
        // text; it changes again on the next state.
        return true;
    }
}
