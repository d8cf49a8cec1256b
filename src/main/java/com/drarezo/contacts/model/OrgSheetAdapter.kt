/*
 * Titles each department option by resolving its resource id. The stored options array is not read
 * by getTitle.
 */
package com.drarezo.contacts.model

import android.content.Context

import com.drarezo.widget.dialog.McActionSheet

/**
 * 部门条目点击CaidanXaing
 */
internal class OrgSheetAdapter(private val options: Array<Int>, items: Array<Int>) : McActionSheet.ListAdapter<Int>(items) {
    override fun getTitle(context: Context, id: Int): String {
        return context.getString(id)
    }
}
