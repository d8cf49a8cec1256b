package com.drarezo.start.bean;

import android.app.Activity;
import android.view.View;

/**
 * The POC (trial environment) line on the login screen. This build has no POC environment, so the
 * line stays hidden and does nothing.
 */
public final class PocBean {
    private PocBean() {
    }

    public static void click(View pocView, Activity activity) {
        pocView.setVisibility(View.GONE);
        pocView.setOnClickListener(null);
    }
}
