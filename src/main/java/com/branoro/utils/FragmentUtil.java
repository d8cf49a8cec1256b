package com.branoro.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Puts fragments into containers, tagged with their class name so they can be found again.
 */
public final class FragmentUtil {
    private FragmentUtil() {
    }

    /** Shows fragment in the container, in place of what was there; its tag is its class name. */
    public static void replaceFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** The fragment added with this tag, or null. */
    public static Fragment getFragment(FragmentManager manager, String tag) {
        return manager.findFragmentByTag(tag);
    }
}
