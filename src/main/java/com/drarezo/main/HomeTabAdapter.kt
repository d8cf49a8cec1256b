/*
 * Turns a bottom navigation menu into pager pages, with one fragment per menu item in menu order.
 * Each fragment's class name comes from the item's content description. The fragments are kept in
 * a position-indexed SparseArray that is filled when the adapter is built. Each time the pager
 * instantiates a page, the array is updated with that page's fragment and the onCreateFragment
 * hook is called.
 */
package com.drarezo.main

import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup

import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.drarezo.log.MLog

open class HomeTabAdapter(fm: FragmentManager, private val mMenu: Menu) :
    FragmentPagerAdapter(fm) {

    /**
     * Maps each page position to its fragment, so getItem returns the same instance each time
     * instead of building a new one.
     */
    private val fragmentArrayMap = SparseArray<Fragment>()

    override fun getCount(): Int {
        return mMenu.size()
    }

    /**
     * Runs once at construction, so the menu must already hold all its items, and items added
     * later get no fragment.
     */
    init {
        for (i in 0 until mMenu.size()) {
            fragmentArrayMap.put(
                i,
                MainTabHelper.getTabFragmentByClassName(MenuItemCompat.getContentDescription(mMenu.getItem(i)).toString())
            )
        }
    }


    override fun getItem(position: Int): Fragment {
        return fragmentArrayMap.get(position)
    }

    /**
     * The menu item's id serves as the page's stable id, and FragmentPagerAdapter uses it to find
     * that page's fragment again in the FragmentManager.
     */
    override fun getItemId(position: Int): Long {
        val item = mMenu.getItem(position)
        return item.itemId.toLong()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val item = mMenu.getItem(position)
        return item.title
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // After recreation the FragmentManager can return an existing fragment instead of the one
        // from getItem, and storing it keeps the array pointing at the fragment actually shown.
        val fragment = super.instantiateItem(container, position)
        if (fragment is Fragment) {
            fragmentArrayMap.put(position, fragment)
            try {
                onCreateFragment(mMenu.getItem(position), fragment)
            } catch (e: Exception) {
                // A failing hook is logged and does not stop the page from being created.
                MLog.e(e)
            }
        }
        return fragment
    }

    open fun onCreateFragment(menuItem: MenuItem?, fragment: Fragment?) {

    }

}
