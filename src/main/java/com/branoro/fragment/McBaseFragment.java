package com.branoro.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.drarezo.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments that take events: registered with EventBus from onCreate to
 * onDestroy (a subclass declares at least one @Subscribe method).
 */
public class McBaseFragment extends BaseFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
