package com.drarezo.base;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.trello.rxlifecycle2.LifecycleProvider;

/**
 * A screen that binds Rx streams to its Android lifecycle and also hands out the LifecycleOwner
 * that observers and LiveData attach to. BaseActivity implements it.
 */
public interface McLifecycleProvider extends LifecycleProvider<Lifecycle.Event> {
    LifecycleOwner getLifecycleOwner();
}
