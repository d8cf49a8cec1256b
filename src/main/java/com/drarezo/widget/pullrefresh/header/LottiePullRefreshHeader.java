package com.drarezo.widget.pullrefresh.header;

import android.content.Context;

/**
 * The pull-to-refresh header of the screens that show an animation while pulling. No animation
 * library is on this build's class path, so it draws as McPullRefreshHeader.
 */
public class LottiePullRefreshHeader extends McPullRefreshHeader {
    public LottiePullRefreshHeader(Context context) {
        super(context);
    }
}
