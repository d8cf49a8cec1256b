package com.drarezo.app.fragment;

import androidx.fragment.app.Fragment;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class AppFragment extends Fragment {
}
