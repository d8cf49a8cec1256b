package com.drarezo.main

import androidx.fragment.app.Fragment
import com.branoro.events.UpdateTabUnreadEvent
import com.branoro.connect.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Builds the home tabs from their menu items and shows the workplace tab's unread badge.
 */
object MainTabHelper {

    /**
     * A menu item's contentDescription names its tab's fragment class.
     */
    @JvmStatic
    fun getTabFragmentByClassName(className: String): Fragment {
        return Class.forName(className).newInstance() as Fragment
    }

    /**
     * Each tab starts with a hidden badge that updateUnread shows.
     */
    @JvmStatic
    fun bindBadge(navigationView: BottomNavigationView, itemId: Int, fragment: Fragment) {
        navigationView.getOrCreateBadge(itemId).isVisible = false
    }

    /**
     * Module task counts are shown on the workplace tab; nothing shows for zero.
     */
    @JvmStatic
    fun updateUnread(navigationView: BottomNavigationView, event: UpdateTabUnreadEvent, count: Int) {
        val badge = navigationView.menu.findItem(R.id.tab_apps)?.let { navigationView.getOrCreateBadge(it.itemId) } ?: return
        badge.number = count
        badge.isVisible = count > 0
    }
}
