package com.drarezo.app.fragment;

import androidx.fragment.app.Fragment;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class WebViewFragment extends Fragment {

    /** Named by the EventBus index as a subscriber; a bare shell. */
    public static class BindWebService {
    }
}
