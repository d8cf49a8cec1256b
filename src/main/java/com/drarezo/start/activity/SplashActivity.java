package com.drarezo.start.activity;

import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.drarezo.start.fragment.SplashFragment;

/**
 * The launcher: a full-screen host for SplashFragment, which routes on and finishes it.
 */
public class SplashActivity extends McBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SplashFragment.newInstance())
                    .commit();
        }
    }
}
