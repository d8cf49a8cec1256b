/*
 * Titles each mail option by resolving its resource id. The stored options array is not read by
 * getTitle.
 */
package com.drarezo.contacts.model

import android.content.Context

import com.drarezo.widget.dialog.McActionSheet

/**
 * 邮箱联系人菜单
 */
internal class MailSheetAdapter(private val options: Array<Int>, items: Array<Int>) : McActionSheet.ListAdapter<Int>(items) {
    override fun getTitle(context: Context, id: Int): String {
        return context.getString(id)
    }
}
