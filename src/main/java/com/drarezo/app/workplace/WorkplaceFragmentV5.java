package com.drarezo.app.workplace;

import androidx.fragment.app.Fragment;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class WorkplaceFragmentV5 extends Fragment {
}
