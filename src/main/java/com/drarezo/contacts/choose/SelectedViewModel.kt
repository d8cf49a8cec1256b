/*
 * Shares one contact selection among the screens of an activity. The view model wraps a
 * SelectedLiveData for the chosen items and keeps a separate set of read-only items. A private
 * singleton factory hands back the same instance for every provider request and counts those
 * requests, while onCleared counts them down. The shared state is wiped only when that count
 * reaches zero. Callers get the view model through attachViewModelProvider, then observe and
 * change the selection.
 */
package com.drarezo.contacts.choose

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.drarezo.contacts.choose.item.SelectedItem
import java.util.concurrent.atomic.AtomicInteger

class SelectedViewModel : ViewModel() {

    /**
     * 存储已选择列表
     */
    private val liveData = SelectedLiveData()

    /**
     * 不可选数据
     */
    private val readOnlyData = mutableSetOf<SelectedItem>()

    /**
     * 是否可选
     */
    var canRemove: Boolean = false
        private set

    override fun onCleared() {
        SelectedViewModelFactory.instance?.recycle()
    }

    fun getSelectedItems() = liveData.value


    fun getReadOnlySelectedItems() = readOnlyData

    /**
     * 加入监听
     */
    fun observe(owner: LifecycleOwner, observer: Observer<MutableSet<SelectedItem>>) {
        liveData.observe(owner, observer)
    }

    fun notifyDataSetChanged() {
        liveData.notifyDataSetChanged()
    }

    fun addSelectedItem(selectedItem: SelectedItem) {
        liveData.addSelectedItem(selectedItem)
    }

    fun replaceSelectedItem(selectedItem: SelectedItem) {
        liveData.replaceSelectedItem(selectedItem)
    }

    fun removeSelectedItem(selectedItem: SelectedItem) {
        liveData.remove(selectedItem)
    }

    /**
     * Resets both sets before loading. When canRemove is false the items are also recorded as
     * read-only, so setSelectedItems(listOf(a, b), false) leaves a and b in both sets with
     * canRemove false. Observers are notified twice, once by the clear and once by the add.
     */
    fun setSelectedItems(selectedItemList: Collection<SelectedItem>, canRemove: Boolean = true) {
        readOnlyData.clear()
        liveData.clear()
        if (!canRemove) readOnlyData.addAll(selectedItemList)
        this.canRemove = canRemove
        liveData.addSelectedItem(selectedItemList)
    }

    fun addSelectedItem(selectedItemList: Collection<SelectedItem>) {
        liveData.addSelectedItem(selectedItemList)
    }

    private class SelectedViewModelFactory : ViewModelProvider.NewInstanceFactory() {

        private var viewModel: SelectedViewModel? = null

        private val counter = AtomicInteger(0)

        /**
         * Every call bumps the counter, even when the cached instance is returned, so two requests
         * give a count of 2.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            counter.incrementAndGet()
            if (viewModel == null) {
                viewModel = SelectedViewModel()
            }
            return viewModel as T
        }

        /**
         * Empties the sets in place before dropping the instance, so a set obtained earlier from
         * getSelectedItems now reads as empty. The count is reset to zero so that extra recycle
         * calls cannot leave it negative.
         */
        fun recycle() {
            if (counter.decrementAndGet() <= 0) {
                counter.set(0)
                viewModel?.readOnlyData?.clear()
                viewModel?.liveData?.value?.clear()
                viewModel = null
            }
        }

        companion object {
            private var sInstance: SelectedViewModelFactory? = null

            val instance: SelectedViewModelFactory?
                get() {
                    if (sInstance == null) {
                        sInstance = SelectedViewModelFactory()
                    }
                    return sInstance
                }
        }

    }

    companion object {
        @JvmStatic
        fun attachViewModelProvider(activity: FragmentActivity): SelectedViewModel =
                ViewModelProviders.of(activity, SelectedViewModelFactory.instance).get(SelectedViewModel::class.java)
    }

}
