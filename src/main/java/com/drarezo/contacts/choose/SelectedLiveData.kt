/*
 * Holds the contact picker's current selection as one mutable set inside LiveData. Every mutator
 * edits that set in place, then reassigns the set to itself so that observers are notified of the
 * change.
 */
package com.drarezo.contacts.choose

import androidx.lifecycle.LiveData
import com.drarezo.contacts.choose.item.SelectedItem

class SelectedLiveData : LiveData<MutableSet<SelectedItem>>() {

    init {
        value = mutableSetOf()
    }

    /**
     * The init block stores an empty set, so the non-null assertion holds for every read that
     * comes through this class.
     */
    override fun getValue(): MutableSet<SelectedItem> {
        return super.getValue()!!
    }

    fun addSelectedItem(selectedItem: SelectedItem) {
        value.add(selectedItem)
        notifyDataSetChanged()
    }

    fun addSelectedItem(selectedItemList: Collection<SelectedItem>) {
        value.addAll(selectedItemList)
        notifyDataSetChanged()
    }

    fun remove(selectedItem: SelectedItem) {
        value.remove(selectedItem)
        notifyDataSetChanged()
    }

    fun clear() {
        value.clear()
        notifyDataSetChanged()
    }

    fun replaceSelectedItem(selectedItem: SelectedItem) {
        value.clear()
        addSelectedItem(selectedItem)
    }

    fun notifyDataSetChanged(){
        value = value
    }
}
