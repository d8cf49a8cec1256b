package com.drarezo.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the small fragments that only follow their own lifecycle (no tips dialog, no Rx
 * binding); subclasses override the lifecycle callbacks.
 */
public class LifecycleFragment extends Fragment {
}
