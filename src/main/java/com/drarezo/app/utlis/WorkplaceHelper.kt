/*
 * Loads the workplace tag tabs for a fragment. getPageInfo fetches the page config and stores
 * configId and isPageEdit, then getUserTags fetches the tags, caches them as JSON and passes them
 * to loadData. When the device is offline or a request fails, loadCache reads the cached JSON and
 * isPageEdit flag instead. loadData merges the result into the shared tags, widgetIds and
 * userTagInfoMap and rebuilds the tabs before calling initView. This state lives in the singleton
 * until release clears it, and getUserTags needs the configId that getPageInfo sets, so
 * getPageInfo must run first. release also disposes the requests still running, so none of them
 * calls back into a fragment whose view is gone.
 */
package com.drarezo.app.utlis

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.drarezo.app.fragment.WorkplaceFragmentCustom
import com.drarezo.log.MLog
import com.drarezo.muc.rx.Retry
import com.drarezo.util.NetworkUtils
import com.drarezo.widget.McViewPager
import com.branoro.bean.ConfigBean
import com.branoro.connect.R
import com.branoro.map.sdk.MapSDK
import com.branoro.map.sdk.model.UserTagInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections

object WorkplaceHelper {

    /**
     * Used as the suffix of both cache keys and as the page code of the getPageInfo request.
     */
    const val PAGE_CODE = "001"

    /**
     * Maps tagIdentifier to a position; tags and widgetIds are kept parallel, so the same index in
     * each refers to one tag.
     */
    val userTagInfoMap = HashMap<String, Int>()
    val widgetIds = ArrayList<String>()
    val tags = ArrayList<UserTagInfo>()

    var configId: String? = null
    /**
     * A value of 1 makes q visible and, on the cache path, switches loadData into edit mode.
     */
    var isPageEdit: Int = 0
    var selectedTagId: String? = null

    /**
     * The running getPageInfo, getUserTags and loadCache subscriptions; release disposes them.
     */
    private val disposables = CompositeDisposable()

    /**
     * doFinally hides r after both success and error; an error falls back to the cache with
     * isThrowable true, so an empty cache shows the server-error view.
     */
    private fun getUserTags(workplaceFragment: WorkplaceFragmentCustom, isTagEdit: Boolean) {
        log("getUserTags start")
        MapSDK.provideMapRestClient(workplaceFragment.requireContext()).getUserTags(configId)
                .subscribeOn(Schedulers.io())
                .compose(Retry())
                .flatMap {
                    MLog.i("getUserTags: ${Gson().toJson(it)}")
                    if (it.isSuccess) {
                        // runCatching keeps a failed cache write from stopping the fresh tags
                        // being delivered.
                        kotlin.runCatching {
                            ConfigBean.getInstance().config("userTagInfo_${PAGE_CODE}", Gson().toJson(it.data.tags), true)
                        }
                        Observable.just(it.data.tags)
                    } else {
                        Observable.just(emptyList<UserTagInfo>())
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    workplaceFragment.binding?.r?.visibility = View.GONE
                }
                .subscribe({
                    log("getUserTags loadData~")
                    loadData(workplaceFragment, it, isTagEdit, false, "getUserTags")
                }, {
                    loadCache(workplaceFragment, true)
                    MLog.e(it.message)
                }).also { disposables.add(it) }

    }

    /**
     * With an empty or null list, the offline check runs first, so offline always wins over the
     * server-error view; otherwise the empty view is shown. When isTagEdit is false, all state is
     * cleared and rebuilt from scratch.
     */
    private fun loadData(workplaceFragment: WorkplaceFragmentCustom, list: List<UserTagInfo>?, isTagEdit: Boolean, isThrowable: Boolean, tag: String) {
        if (list.isNullOrEmpty()) {
            if (!NetworkUtils.isConnected(workplaceFragment.requireContext())) {
                workplaceFragment.networkErrorView(R.string.p_app_tag_network_error, R.drawable.p_app_network_error)
                return
            }
            if (isThrowable) {
                workplaceFragment.networkErrorView(R.string.p_app_tag_server_error, R.drawable.p_app_server_error)
                return
            }
            workplaceFragment.emptyView(true)
            return
        }
        if (!isTagEdit) {
            workplaceFragment.binding?.s?.removeAllTabs()
            tags.clear()
            widgetIds.clear()
            userTagInfoMap.clear()
        }

        // Drop the tabs whose tags are no longer in the new list
        if (userTagInfoMap.size > 0) {
            // removeList holds the known identifiers that are missing from the new list, e.g. map
            // {a,b,c} with list [a,c] gives [b]. Its stored index is then removed from tags,
            // widgetIds and s, highest index first so that the other stored indices still hold,
            // and if it was selected the pager goes back to 0.
            val removeList = ArrayList<String>()
            removeList.addAll(userTagInfoMap.keys)
            list.forEach {
                removeList.remove(it.tagIdentifier)
            }
            if (removeList.size > 0) {
                removeList.sortedByDescending { userTagInfoMap[it] }.forEach {
                    val index = userTagInfoMap[it]
                    if (index != null) {
                        tags.removeAt(index)
                        widgetIds.removeAt(index)
                        userTagInfoMap.remove(it)
                        workplaceFragment.binding?.s?.removeTabAt(index)
                        if (TextUtils.equals(selectedTagId, it)) {
                            workplaceFragment.view!!.findViewById<McViewPager>(R.id.viewpager)?.setCurrentItem(0)
                        }
                    }
                }
            }
        }

        // showType is set as follows: tagType 0 gives 0; any other tagType gives 1 for platform 4,
        // otherwise 2 with showUrl taken from foreignUrl.
        list.forEachIndexed { index, info ->
            if (info.tagType == 0) {
                info.showType = 0
            } else {
                if (info.platform == 4) {
                    info.showType = 1
                } else {
                    info.showType = 2
                    info.showUrl = info.foreignUrl
                }
            }
            // In edit mode a known tag is found by id in widgetIds and swapped into its new slot,
            // e.g. found at 3 for index 1 swaps entries 1 and 3; if the id is not found (-1), only
            // the map is updated.
            if (userTagInfoMap.containsKey(info.tagIdentifier) && isTagEdit) {
                val position = widgetIds.indexOf(info.id)
                if (position != index) { //说明包含，并且位置发生了变化
                    if (position != -1) {
                        workplaceFragment.binding?.s?.setScrollPosition(position, index, true)  //屏幕位置发生偏移
                        Collections.swap(tags, position, index)
                        Collections.swap(widgetIds, position, index)
                    }
                    userTagInfoMap[info.tagIdentifier] = index
                }
            } else {
                //userTagInfoMap默认为index，插入数据固然为末尾
                userTagInfoMap[info.tagIdentifier] = index
                widgetIds.add(info.id)
                tags.add(info)
            }
            // A tab is inserted at index for every item, whichever branch above ran.
            workplaceFragment.binding?.s?.let { tLayout ->
                val tab = tLayout.newTab().setText(info.name.trim())
                tLayout.addTab(tab, index)
            }
            MLog.i(Gson().toJson(tags))
        }
        // initView receives the merged tags list, and tag names which path produced it.
        workplaceFragment.initView(tags, tag)

    }

    /**
     * Disposes the running requests and resets all shared state so the next getPageInfo starts
     * from empty tags, with no configId and isPageEdit set to 0.
     */
    @JvmStatic
    fun release() {
        disposables.clear()
        userTagInfoMap.clear()
        widgetIds.clear()
        tags.clear()
        selectedTagId = null
        configId = null
        isPageEdit = 0
    }

    @SuppressLint("CheckResult")
    fun getPageInfo(workplaceFragment: WorkplaceFragmentCustom, isTagEdit: Boolean, onRefresh: Boolean, from: String) {
        // r is shown only when not refreshing; getUserTags hides it again when it finishes.
        if (!onRefresh) {
            workplaceFragment.binding?.r?.visibility = View.VISIBLE
        }
        workplaceFragment.binding?.t?.visibility = if (isTagEdit) View.VISIBLE else View.GONE
        // When offline, no request is made; the cache is loaded with isThrowable false.
        if (!NetworkUtils.isConnected(workplaceFragment.requireContext())) {
            loadCache(workplaceFragment, false)
            return
        }
        log("getPageInfo start >> $from")
        MapSDK.provideMapRestClient(workplaceFragment.requireContext()).getPageInfo("7a34aeaa", PAGE_CODE)
                .subscribeOn(Schedulers.io())
                .compose(Retry())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An unsuccessful response falls back to the cache with isThrowable false,
                    // while a thrown error passes true.
                    if (it.isSuccess) {
                        configId = it.data.id
                        isPageEdit = it.data.isPageEdit
                        kotlin.runCatching {
                            ConfigBean.getInstance().config("isPageEdit_${PAGE_CODE}", isPageEdit.toString(), true)
                        }
                        workplaceFragment.binding?.q?.visibility = if (isPageEdit == 1) View.VISIBLE else View.GONE
                        getUserTags(workplaceFragment, isTagEdit)
                    } else {
                        loadCache(workplaceFragment, false)
                    }
                }, {
                    loadCache(workplaceFragment, true)
                    MLog.e(it.message)
                }).also { disposables.add(it) }
    }

    fun loadCache(workplaceFragment: WorkplaceFragmentCustom, isThrowable: Boolean) {
        // The JSON is parsed on the io thread; a missing key returns the empty default, which
        // yields an empty list and so the empty-state views in loadData.
        Observable.fromCallable {
            val cache = ConfigBean.getInstance().get("userTagInfo_${PAGE_CODE}", "", true)
            if (!TextUtils.isEmpty(cache))
                Gson().fromJson<Array<UserTagInfo>>(cache, Array<UserTagInfo>::class.java).toList()
            else ArrayList<UserTagInfo>()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The cached flag defaults to "0", so without a stored value the cache path
                    // runs outside edit mode.
                    val editCache = ConfigBean.getInstance().get("isPageEdit_${PAGE_CODE}", "0", true)
                    isPageEdit = editCache.toInt()
                    workplaceFragment.binding?.q?.visibility = if (isPageEdit == 1) View.VISIBLE else View.GONE
                    loadData(workplaceFragment, it, isPageEdit == 1, isThrowable, "loadCache")
                }.also { disposables.add(it) }
    }

    /**
     * A null message is skipped rather than logged.
     */
    fun log(msg: String?) {
        if (msg != null) {
            Log.i("Workplace", msg)
        }
    }

}
