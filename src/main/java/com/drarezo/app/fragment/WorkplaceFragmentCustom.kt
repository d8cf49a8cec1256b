/*
 * Shows a tabbed workplace page of user tags, built from state shared in WorkplaceHelper (tags,
 * widgetIds, userTagInfoMap, selectedTagId, configId) and driven by EventBus events. Once the view
 * exists, the fragment registers on EventBus and arms a 10-second timer that calls
 * onLoadingFailed. The first successful sticky McLoginEvent requests widget data through
 * ModuleBean. A RefreshModuleEvent with flag 1 cancels the timer and calls
 * WorkplaceHelper.getPageInfo. initView, networkErrorView and emptyView are public and switch the
 * layout between the tag pager, an error state and an empty state. Tag edits go through
 * TagEditActivityCustom and come back in onActivityResult, which prunes the shared lists before
 * reloading.
 */
package com.drarezo.app.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.drarezo.app.activity.TagEditActivityCustom
import com.drarezo.app.adapter.WorkplaceFragmentItemAdapter
import com.drarezo.app.utlis.WorkplaceHelper
import com.drarezo.log.MLog
import com.drarezo.search.V5SearchActivity
import com.drarezo.util.NetworkUtils
import com.branoro.connect.R
import com.branoro.connect.databinding.PAppWorkplaceNewCardBinding
import com.branoro.events.McLoginEvent
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.event.MdEvent
import com.branoro.map.sdk.model.UserTagInfo
import com.branoro.map.sdk.model.WithCardInfo

import com.jakewharton.rxbinding2.view.RxView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.concurrent.TimeUnit

class WorkplaceFragmentCustom : Fragment() {
    /**
     * Null until onCreateView runs; every access uses a safe call, so calls made before then do
     * nothing.
     */
    var binding: PAppWorkplaceNewCardBinding? = null
    /**
     * Position of the tab deselected at the start of the next initView; it is updated only when a
     * selected tag id is known.
     */
    private var selectedTagIndex = 0
    /**
     * Passed to the tag editor; true until the first launch, and set back to true when the editor
     * returns data.
     */
    private var isFirstEditTag = true
    /**
     * Created on the first initView; later calls reuse it through setNewData.
     */
    private var adapter: WorkplaceFragmentItemAdapter? = null
    /**
     * The pending timeout is kept so that a new request or a refresh event can cancel it with
     * removeCallbacks before another is posted.
     */
    private var curRunnable: Runnable? = null

    /**
     * Cancels any earlier timeout and requests with flag 1 and onRefresh false, the combination
     * whose RefreshModuleEvent branch cancels this timer again.
     */
    private fun getWidgetsWithCardInfo() {
        WorkplaceHelper.log("getWidgetsWithCardInfo >>")
        binding?.r?.removeCallbacks(curRunnable)
        ModuleBean.getInstance(requireContext()).getWidgetsWithCardInfo(WithCardInfo().apply {
            flag = 1
            setOnRefresh(false)
        })
        // A fresh runnable each time; if nothing removes it within 10000 ms, the failure state is
        // shown.
        curRunnable = Runnable { onLoadingFailed() }
        binding?.r?.postDelayed(curRunnable, 10000)
    }


    fun initView(userTagInfos: List<UserTagInfo>, tag: String?) {

        // Hide the tab bar when there is at most one tag
        val tabRelative = view!!.findViewById<RelativeLayout>(R.id.tab_relative)
        // Zero or one tag both hide the bar; two or more show it.
        tabRelative?.run {
            when {
                userTagInfos.isNullOrEmpty() -> visibility = View.GONE
                userTagInfos.size == 1 -> visibility = View.GONE
                else -> visibility = View.VISIBLE
            }
        }

        // Clears the selected state on the previously selected tab before the pager is attached
        // again.
        binding?.s?.getTabAt(selectedTagIndex)?.customView?.isSelected = false
        binding?.A?.apply {
            setLocked(true)
            // The first call builds the adapter with the pager, tags and configId; later calls
            // only swap in the new list.
            this@WorkplaceFragmentCustom.adapter.run {
                if (this == null) {
                    this@WorkplaceFragmentCustom.adapter = WorkplaceFragmentItemAdapter(childFragmentManager, this@apply, userTagInfos, WorkplaceHelper.configId)
                    setAdapter(this@WorkplaceFragmentCustom.adapter)
                } else {
                    setNewData(userTagInfos)
                }
            }
        }
        // Runs after the adapter is set, so the tabs are built from the current pages.
        binding?.s?.setupWithViewPager(binding?.A)
        val selectedTagId = WorkplaceHelper.selectedTagId
        val currentItem: Int
        // Example: widgetIds [a,b,c] with selected "b" gives currentItem 1 and selectedTagIndex 1;
        // an unknown "z" gives index 0 and resets selectedTagId to "a" without moving the pager.
        if (selectedTagId != null && !TextUtils.isEmpty(selectedTagId)) {
            if (WorkplaceHelper.widgetIds.contains(selectedTagId)) {
                currentItem = WorkplaceHelper.widgetIds.indexOf(selectedTagId)
                binding?.A?.currentItem = currentItem
            } else {
                currentItem = 0
                WorkplaceHelper.selectedTagId = WorkplaceHelper.widgetIds[0]
            }
            selectedTagIndex = currentItem
        }
        // One offscreen page per tag keeps every page alive; for example, 4 tags give a limit of
        // 4.
        binding?.A?.offscreenPageLimit = userTagInfos.size
        WorkplaceHelper.log("initView finish userTagInfos size:${userTagInfos.size} tag:$tag")
    }


    /**
     * Tag加载失败处理
     */
    private fun onLoadingFailed() {
        // runCatching swallows failures, such as getText throwing when the timer fires after the
        // fragment is detached.
        runCatching {
            // A tag of false marks r as ready for a retry; the click handler acts only on that
            // value.
            binding?.r?.tag = false
            binding?.r?.visibility = View.VISIBLE
            binding?.r?.text = getText(R.string.p_app_load_failed_retry)
            binding?.r?.setOnClickListener {
                MLog.i("loading tag: ${it.tag}")
                (it as? TextView)?.run {
                    if (tag == false) {
                        // Shows the loading text, then requests again, which re-arms the 10-second
                        // timer.
                        text = getString(com.branoro.wrap.R.string.loading)
                        getWidgetsWithCardInfo()
                    }
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The else belongs to the inner if, so result 0x98 is handled only for request code 0x90,
        // the code used to start the editor.
        if (requestCode == 0x90) if (resultCode == 0x99) {

            if (data != null) {
                // Each returned id is removed at one index from tags, widgetIds, the map and the
                // tabs, keeping them aligned; for example, widgetIds [a,b,c] with myCardIds [b]
                // removes index 1 everywhere.
                val myCardIds = data.getStringArrayListExtra("myCardIds")
                if (!myCardIds.isNullOrEmpty()) {
                    myCardIds.forEach {
                        val index = WorkplaceHelper.widgetIds.indexOf(it)
                        val removeTag = WorkplaceHelper.tags[index]
                        val userTagInfo: UserTagInfo = removeTag
                        WorkplaceHelper.tags.removeAt(index)
                        WorkplaceHelper.widgetIds.removeAt(index)
                        WorkplaceHelper.userTagInfoMap.remove(userTagInfo.tagIdentifier)
                        binding?.s?.removeTabAt(index)
                        if (TextUtils.equals(WorkplaceHelper.selectedTagId, it)) {
                            // If the removed tag was the selected one, the pager goes back to the
                            // first page.
                            binding?.A?.currentItem = 0
                        }
                    }
                }
                // Data back from the editor resets the first-edit flag and reloads with the second
                // argument true; no data reloads with false.
                isFirstEditTag = true
                WorkplaceHelper.getPageInfo(this, true, false, "onActivityResult 0x99 data != null")
            } else {
                WorkplaceHelper.getPageInfo(this, false, false, "onActivityResult 0x99 data == null")
            }

        } else if (resultCode == 0x98) {
            // Clears isPageEdit and hides q.
            WorkplaceHelper.isPageEdit = 0
            binding?.q?.visibility = View.GONE
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WorkplaceHelper.log("--onCreate--")
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes any items already in the menu so that only the workplace menu remains.
        menu.clear()
        inflater.inflate(R.menu.p_contacts_menu_workplace, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PAppWorkplaceNewCardBinding.d(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.r?.removeCallbacks(curRunnable)
        curRunnable = null
        binding = null
        loginSuccessFlag = false
        EventBus.getDefault().unregister(this)
        // Calls release on the shared helper when the view goes away.
        WorkplaceHelper.release()
    }

    /**
     * Delivered on the main thread. Only flag 1 events are handled; onRefresh true reloads without
     * touching the timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MdEvent.RefreshModuleEvent) {
        val withCardInfo = event.withCardInfo
        if (withCardInfo != null && withCardInfo.flag == 1) {
            if (withCardInfo.getOnRefresh()) {
                WorkplaceHelper.getPageInfo(this, false, true, "RefreshModuleEvent onRefresh:true")
            } else {
                // onRefresh false cancels the pending timeout, then reloads.
                binding?.r?.run {
                    removeCallbacks(curRunnable)
                    WorkplaceHelper.getPageInfo(this@WorkplaceFragmentCustom, false, false, "RefreshModuleEvent onRefresh:false")
                }
            }
        }
    }

    /**
     * Sticky, so a login event posted before registration in onViewCreated is still delivered on
     * register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: McLoginEvent) {
        if (event.isSuccess) {
            // Only the first success requests data; a failed login shows the failure state at
            // once.
            if (!loginSuccessFlag) {
                loginSuccessFlag = true
                getWidgetsWithCardInfo()
            }
        } else {
            onLoadingFailed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            V5SearchActivity.IntentBuilder(requireContext())
                .tabPosition(6)
                .start()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WorkplaceHelper.log("--onViewCreated--")
        // An empty listener makes m clickable, so taps on it are consumed.
        binding?.m?.setOnClickListener { }
        binding?.q?.run {
            // throttleFirst lets only the first click in each 1-second window start the editor,
            // preventing double launches.
            RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    val intent = Intent(activity, com.drarezo.app.activity.TagEditActivityCustom::class.java)
                    intent.putExtra("configId", WorkplaceHelper.configId)
                    intent.putStringArrayListExtra("widgetIds", WorkplaceHelper.widgetIds)
                    intent.putExtra("isFirstEditTag", isFirstEditTag)
                    // Cleared after being put in the intent, so only the first launch sends true
                    // until onActivityResult resets it.
                    isFirstEditTag = false
                    startActivityForResult(intent, 0x90)
                }
        }
        // Arms the initial timeout as soon as the view exists.
        curRunnable = Runnable { onLoadingFailed() }
        binding?.r?.isVisible = true
        binding?.r?.postDelayed(curRunnable, 10000)
        // EventBus throws if the same subscriber registers twice, so it registers only when not
        // already registered; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    /**
     * Keeps repeated sticky login events from sending repeated data requests.
     */
    private var loginSuccessFlag = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        WorkplaceHelper.log("setUserVisibleHint $isVisibleToUser")
    }

    fun networkErrorView(errorMsgId: Int, drawableResId: Int) {
        binding?.run {
            WorkplaceHelper.log("--networkErrorView--")
            A.isVisible = false
            u.isVisible = true
            p.isVisible = true
            o.isVisible = false
            // The retry view v is hidden for the server-error message, so that case offers no
            // retry.
            v.isVisible = errorMsgId != R.string.p_app_tag_server_error
            r.isVisible = false
            // 加载失败, 显示重试按钮
            v.setOnClickListener {
                u.isVisible = false
                p.isVisible = false
                v.isVisible = false
                // With a connection it asks ModuleBean again; without a connection it loads the
                // cache through WorkplaceHelper.
                if (NetworkUtils.isConnected(requireContext())) {
                    getWidgetsWithCardInfo()
                } else {
                    WorkplaceHelper.loadCache(this@WorkplaceFragmentCustom, false)
                }
            }
            y.text = getString(errorMsgId)
            w.setImageResource(drawableResId)
            s.removeAllTabs()
            // Replaces all tabs with one selected loading placeholder at position 0.
            s.addTab(s.newTab().apply { text = getText(R.string.p_app_tag_loading) }, 0, true)
        }
    }

    fun emptyView(isEmpty: Boolean) {
        binding?.run {
            WorkplaceHelper.log("--emptyView--")
            r.isVisible = false
            y.text = getText(R.string.p_app_tag_empty_tips)
            w.setImageResource(R.drawable.p_app_empty_tag_img)
            // true shows u and hides A and p; false does the reverse.
            if (isEmpty) {
                A.isVisible = false
                p.isVisible = false
                u.isVisible = true
            } else {
                A.isVisible = true
                p.isVisible = true
                u.isVisible = false
            }
            o.isVisible = true
            v.isVisible = false
            // Same editor launch as the q button, but without throttling, and the flag is cleared
            // after the activity starts.
            o.setOnClickListener {
                val intent = Intent(activity, TagEditActivityCustom::class.java)
                intent.putExtra("configId", WorkplaceHelper.configId)
                intent.putStringArrayListExtra("widgetIds", WorkplaceHelper.widgetIds)
                intent.putExtra("isFirstEditTag", isFirstEditTag)
                startActivityForResult(intent, 0x90)
                isFirstEditTag = false
            }
        }
    }
}
