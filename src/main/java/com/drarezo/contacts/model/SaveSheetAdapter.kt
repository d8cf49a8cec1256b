/*
 * Titles the create and update contact options by resolving each resource id.
 */
package com.drarezo.contacts.model

import android.content.Context

import com.drarezo.widget.dialog.McActionSheet

/**
 * 保存联系人
 */
internal class SaveSheetAdapter(options: Array<Int>) : McActionSheet.ListAdapter<Int>(options) {
    override fun getTitle(context: Context, optionid: Int): String {
        return context.getString(optionid)
    }

}
