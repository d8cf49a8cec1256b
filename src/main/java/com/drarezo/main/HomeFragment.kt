/*
 * Hosts the app's main screen, where a bottom navigation menu and a paging view show the same set
 * of tabs kept in step with each other. The menu is inflated first, and HomeTabAdapter then builds
 * one fragment per menu item in menu order. A tab tap moves the pager by the item's order, and the
 * page change then checks the menu item, tracks analytics, sets the shared title and shows or
 * hides the toolbar. An activity-scoped HomeViewModel carries the title and connection state to
 * the toolbar views. EventBus events from elsewhere toggle the bottom bar, switch tabs, refresh
 * unread badges and pass meeting notices on.
 */
package com.drarezo.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager

import app.analytics.event.EventTracker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.drarezo.base.StatusBarUtil
import com.drarezo.base.annotation.McAspect
import com.drarezo.im.api.listener.MeetingCommonListener
import com.drarezo.lenovo.utils.LenovoHelper
import com.drarezo.main.event.HomeChangeTabEvent
import com.drarezo.meeting.utils.NoticeManager
import com.drarezo.muc.api.MucSdk
import com.branoro.bean.TaskCountBean
import com.branoro.connect.R
import com.branoro.connect.databinding.AppPHomeTabFragmentBinding
import com.branoro.events.BottomBarEvent
import com.branoro.events.UpdateTabUnreadEvent
import com.branoro.fragment.McBaseFragment
import com.branoro.glide.GlideUtil

class HomeFragment : McBaseFragment(), ViewPager.OnPageChangeListener,
    BottomNavigationView.OnNavigationItemSelectedListener {

    lateinit var binding: AppPHomeTabFragmentBinding
    private lateinit var mHomeTabAdapter: HomeTabAdapter
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * Reads the adapter's cached fragment for the pager's current page, so it is only valid after
     * onViewCreated has set up mHomeTabAdapter.
     */
    val currentFragment: Fragment
        get() = mHomeTabAdapter.getItem(binding.viewpager.currentItem)

    /**
     * Chooses which tab menu to inflate, and so how many tabs the screen has, based on
     * LenovoHelper.hasNetDisk().
     */
    private fun getBottomNavigationMenuId(): Int {
        return if (LenovoHelper.hasNetDisk()) {
            R.menu.p_main_home_netdisk_tabs
        } else {
            R.menu.p_main_home_tabs
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AppPHomeTabFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on a background thread, so the count lookup stays off the main thread and only the
     * badge update is posted back to the UI thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.BACKGROUND)
    fun onEvent(event: UpdateTabUnreadEvent) {
        TaskCountBean.getTaskCount(activity, event.identifier) { count ->
            runOnUiThread { MainTabHelper.updateUnread(binding.bottomNavigationView, event, count) }
        }
    }

    /**
     * The item's order is used as the pager index, so each menu item's order must equal its
     * position in the menu, which is also its adapter position.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.order
        // The page switch is delayed by 100 ms, and returning true right away lets the bottom bar
        // mark the tapped item as selected first.
        binding.root.postDelayed({ binding.viewpager.currentItem = id }, 100)
        return true
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Looks up the menu item by page index, relying on pages and menu items having the same order.
     */
    override fun onPageSelected(position: Int) {
        try {
            val menuItem = binding.bottomNavigationView.menu.getItem(position)
            val menuItemId = menuItem.itemId
            // The session and contacts tabs send a bare tracking event, while the apps tab sends a
            // button_click event with a bundle of module and page fields.
            if (menuItemId == R.id.tab_session) {
                EventTracker.track("message_enter", null)
            } else if (menuItemId == R.id.tab_contacts) {
                EventTracker.track("contacts_enter", null)
            } else if (menuItemId == R.id.tab_apps) {
                val bundle = Bundle()
                bundle.putString("module", "工作台")
                bundle.putString("page_name", "示例首页")
                bundle.putString("page_path", "示例首页")
                bundle.putString("reffer_name", "工作台")
                bundle.putString("reffer", "工作台")
                bundle.putString("element_content", "工作台Tab")
                EventTracker.track("button_click", bundle)
            }
            // Keeps the bottom bar's checked item matching the page, which matters when the page
            // changes without a tap, for example through setCurrentTab.
            menuItem.isChecked = true
            // Writing to titleData reaches binding.title through the observer set up in
            // onViewCreated.
            homeViewModel.titleData.value = menuItem.title
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // The toolbar is hidden on the "me" tab
        val currentTabItem = binding.bottomNavigationView.menu.getItem(position)
        if (currentTabItem.itemId == R.id.tab_me) {
            binding.toolbar.visibility = View.GONE
        } else {
            binding.toolbar.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Top padding equal to the status bar height keeps the toolbar content clear of the status
        // bar.
        binding.toolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(requireActivity()), 0, 0)
        val appCompatActivity = requireActivity() as AppCompatActivity
        appCompatActivity.setSupportActionBar(binding.toolbar)
        // The menu has to be inflated before the adapter is built, because HomeTabAdapter reads
        // its items and size in its constructor.
        binding.bottomNavigationView.inflateMenu(getBottomNavigationMenuId())
        mHomeTabAdapter = object : HomeTabAdapter(childFragmentManager, binding.bottomNavigationView.menu) {
            override fun onCreateFragment(menuItem: MenuItem?, fragment: Fragment?) {
                if (menuItem != null && fragment != null) {
                    // The tab's view in the bottom bar has the same id as its menu item, and
                    // consuming long clicks with haptic feedback turned off means a long press
                    // does nothing visible.
                    binding.bottomNavigationView.findViewById<View>(menuItem.itemId)?.run {
                        setOnLongClickListener { true }
                        isHapticFeedbackEnabled = false
                    }
                    MainTabHelper.bindBadge(binding.bottomNavigationView, menuItem.itemId, fragment)
                }
            }
        }
        // Clearing the tint list makes the tab icons show their own drawable colors instead of a
        // tint.
        binding.bottomNavigationView.itemIconTintList = null
        binding.viewpager.adapter = mHomeTabAdapter
        binding.viewpager.setLocked(true)
        // Setting the limit to the tab count keeps every tab's page alive once it has been
        // created, so switching tabs does not destroy and rebuild pages.
        binding.viewpager.offscreenPageLimit = mHomeTabAdapter.count
        GlideUtil.createContactHead(binding.avatar, MucSdk.uid(), MucSdk.appKey())
        binding.avatar.setOnClickListener { v ->
            v.rootView.findViewById<DrawerLayout>(R.id.drawer_layout)?.run { openDrawer(GravityCompat.START) }
            val bundle = Bundle()
            bundle.putString("module", "消息频道")
            bundle.putString("sub_module", "会话列表")
            bundle.putString("page_name", "我的频道")
            EventTracker.track("page_view", bundle)
        }
        homeViewModel.titleData.observe(viewLifecycleOwner) { cs -> binding.title.text = cs }
        // ViewPager does not call onPageSelected for the starting page, so the first tab's title
        // is set here.
        homeViewModel.titleData.setValue(binding.bottomNavigationView.menu.getItem(0).title)
        homeViewModel.showConnectState.observe((viewLifecycleOwner)) { display -> binding.state.visibility = if (display) View.VISIBLE else View.GONE }
        homeViewModel.connectStateData.observe((viewLifecycleOwner)) { cs -> binding.state.setText(cs) }
        // Both listeners are attached only after the pager and menu are fully set up.
        binding.viewpager.addOnPageChangeListener(this)
        binding.bottomNavigationView.setOnNavigationItemSelectedListener(this)
    }

    /**
     * Positions past the last tab fall back to the first tab. For example, with 4 tabs a position
     * of 5 shows page 0, while 3 shows the last tab.
     */
    fun setCurrentTab(position: Int) {
        if (position > mHomeTabAdapter.count - 1) {
            binding.viewpager.currentItem = 0
        } else {
            binding.viewpager.currentItem = position
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onEvent(event: BottomBarEvent) {
        if (!event.visible) {
            binding.bottomNavigationView.visibility = View.GONE
        } else {
            binding.bottomNavigationView.visibility = View.VISIBLE
        }
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onEvent(event: HomeChangeTabEvent) {
        // Setting selectedItemId goes through onNavigationItemSelected, which in turn moves the
        // pager to that item's order.
        binding.bottomNavigationView.selectedItemId = event.menuId
    }




    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onEvent(event: MeetingCommonListener.MeetingCommonEvent) {
        NoticeManager.handleMeetingCommonEvent(requireActivity(), event)
    }



    override fun onPageScrollStateChanged(state: Int) {
    }

    @McAspect
    private fun tabItemAction(menuItem: MenuItem, position: Int) {
    }
}
