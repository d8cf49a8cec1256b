package com.drarezo.favorites

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.branoro.connect.R

/**
 * The tabs of the favorites screen, one list per category. getItem gives the same fragment for a
 * position each time (the screen calls search on it).
 */
open class FavoritesPagerAdapter(private val activity: FavoritesActivity) :
        FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val categories = arrayOf(Favorites.CATEGORY_ALL, Favorites.CATEGORY_MESSAGE, Favorites.CATEGORY_FILE)
    private val titles = intArrayOf(R.string.p_favorites_tab_all, R.string.p_favorites_tab_message, R.string.p_favorites_tab_file)
    private val fragments = arrayOfNulls<FavoritesListFragment>(categories.size)

    override fun getCount(): Int = categories.size

    override fun getItem(position: Int): Fragment =
            fragments[position] ?: (activity.supportFragmentManager.fragments
                    .filterIsInstance<FavoritesListFragment>().firstOrNull { it.category == categories[position] }
                    ?: FavoritesListFragment.newInstance(categories[position])).also { fragments[position] = it }

    override fun getPageTitle(position: Int): CharSequence = activity.getString(titles[position])
}
