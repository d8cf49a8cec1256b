/*
 * Handles the single Copy item from showSheet. Any tap copies value and shows a success toast,
 * whatever item is passed, and the sheet is not dismissed here.
 */
package com.drarezo.contacts.model

import android.view.View

import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R

internal class SheetItemListener(private val view: View, private val value: String) : McActionSheet.OnItemClickListener<String> {
    override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, item: String?) {
        PhoneUtils.copy(view.context, value)
        ToastUtils.showShort(view.context, R.string.vcard_copy_success)
    }
}
