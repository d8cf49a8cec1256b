/*
 * Builds the search result tabs from a Menu. Each item's title becomes the tab title. Each item's
 * content description names the SearchResultFragment subclass to create by reflection. Fragments
 * are cached in fragmentArrayMap by position, so the host can reach them through the same map.
 */
package com.drarezo.search.adapter

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.SparseArray
import android.view.Menu

import androidx.core.view.MenuItemCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.drarezo.search.fragment.SearchResultFragment

class TabPagerAdapter : FragmentPagerAdapter {
    private var mMenu: Menu? = null
    private var mExtras: Bundle? = null

    /**
     * Public so the host can expose it, for example through SearchEnv.getFragmentArrayMap. It is
     * filled lazily by getItem.
     */
    var fragmentArrayMap :SparseArray<SearchResultFragment<*>>? = null

    private constructor(fm: FragmentManager) : super(fm)

    @SuppressLint("RestrictedApi")
    constructor(activity: FragmentActivity, menu: Menu) : this(activity.supportFragmentManager) {
        mMenu = menu
        val intent = activity.intent
        val extras = intent.extras
        // A copy of the intent extras. Every created fragment gets this same Bundle as its
        // arguments.
        mExtras = if (extras != null) Bundle(extras) else Bundle()
        val size = menu.size()
        fragmentArrayMap = SparseArray(size)
    }


    override fun getCount(): Int {
        // With no menu there are no tabs, so the count is 0.
        return mMenu?.size() ?: 0
    }


    override fun getPageTitle(position: Int): CharSequence? {
        return mMenu?.getItem(position)?.title
    }

    //获取对应fragment类
    private fun getTabFragmentByClassName(className: String?): SearchResultFragment<*> {
        try {
            val c = Class.forName(className)
            val constructor = c.getConstructor()
            return constructor.newInstance() as SearchResultFragment<*>
        } catch (e: Exception) {
            throw IllegalArgumentException("Can not find class $className", e)
        }
    }

    override fun getItem(position: Int): SearchResultFragment<*> {
        var fragment = fragmentArrayMap?.get(position)
        if(fragment==null){
            // The menu item's content description must hold a fully qualified class name.
            fragment = getTabFragmentByClassName(MenuItemCompat.getContentDescription(mMenu?.getItem(position)).toString())
            // The fragment is told its own tab index before it is cached, so it can find its place
            // in fragmentArrayMap.
            fragment.setPosition(position)
            fragment.arguments = mExtras
            fragmentArrayMap?.put(position, fragment)
        }
        return fragment
    }



}
