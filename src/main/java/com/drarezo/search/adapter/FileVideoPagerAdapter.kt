/*
 * A pager adapter for the file and video search tabs. The number of tabs and their titles come
 * from a string array resource. Each page is an FVListFragment that is created on first request
 * and then reused.
 */
package com.drarezo.search.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter

import com.drarezo.search.fragment.FVListFragment
import com.branoro.connect.R

open class FileVideoPagerAdapter(var activity: FragmentActivity) : FragmentPagerAdapter(
    activity.supportFragmentManager) {

    private val category = activity.resources.getStringArray(R.array.p_search_file_video_category)
    /**
     * Holds one slot per category, so it is sized to match getCount. A position outside that range
     * throws.
     */
    private val fragmentArray = arrayOfNulls<Fragment>(category.size)

    override fun getCount(): Int {
        return category.size
    }


    override fun getItem(position: Int): Fragment {
        if (fragmentArray[position] == null) {
            // Each page receives its own position and the launching activity's intent extras.
            fragmentArray[position] = FVListFragment.newInstance(position, activity.intent.extras)
        }
        return fragmentArray[position]!!
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return category[position]
    }


}
