/*
 * Handles a tap on the department sheet. View organisation starts OrganizationActivity for deptId,
 * and Copy copies deptName and shows a toast.
 */
package com.drarezo.contacts.model

import android.content.Context

import com.drarezo.contacts.activity.OrganizationActivity
import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R

/**
 * 部门条目点击事件
 */
internal class OrgSheetItemListener(private val context: Context, private val deptId: String, private val deptName: String) : McActionSheet.OnItemClickListener<Int> {
    /**
     * Unlike the other sheet listeners, this one never calls sheet.dismiss().
     */
    override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, integer: Int?) {
        if (integer == R.string.p_contacts_view_organization) {
            OrganizationActivity.start(context, deptId)
        } else if (integer == R.string.p_contacts_vcard_sheet_copy) {
            PhoneUtils.copy(context, deptName)
            ToastUtils.showShort(context, R.string.vcard_copy_success)
        }
    }
}
