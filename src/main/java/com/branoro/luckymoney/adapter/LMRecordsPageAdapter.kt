/*
 * Serves the given fragments to a ViewPager2 in list order, and the page count follows the list's
 * size at each call.
 */
package com.branoro.luckymoney.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The pages of the records screen, one fragment each.
 */
class LMRecordsPageAdapter(activity: FragmentActivity, private val fragments: MutableList<Fragment>) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
