package com.branoro.bean;

import com.drarezo.base.BaseApplication;

/**
 * What this build of the app does differently (bool resources of net.xml).
 */
public final class DifferentBean {
    private static final DifferentBean INSTANCE = new DifferentBean();

    private DifferentBean() {
    }

    public static DifferentBean getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the organisation list can carry a watermark (when the user's access asks for one).
     */
    public boolean showOrgWaterMark() {
        return BaseApplication.getInstance().getResources().getBoolean(com.branoro.connect.R.bool.net_show_org_watermark);
    }
}
