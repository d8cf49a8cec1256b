package app.core.mail.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Puts the mail screens' fragments into their containers.
 */
public class FragmentHelper {

    /**
     * Adds the fragment to the container.
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Shows the fragment in the container, in place of what it held.
     */
    public static void showFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
