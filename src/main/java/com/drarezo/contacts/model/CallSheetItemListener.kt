/*
 * Handles a tap on the call sheet by comparing the chosen resource id with the four option ids:
 * dial, SMS, save to contacts or copy. The sheet is dismissed before any action, and a null or
 * unmatched id does nothing.
 */
package com.drarezo.contacts.model

import android.content.Intent
import android.net.Uri
import android.view.View

import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R
import com.branoro.model.OrganizationUser

/**
 * 电话操作动作
 * #CallSheetItemListener
 */
internal class CallSheetItemListener(private val field: VCardField, private val view: View, private val phone: String, private val user: OrganizationUser) : McActionSheet.OnItemClickListener<Int> {
    override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, integer: Int?) {
        sheet.dismiss()
        if (integer == R.string.p_contacts_vcard_sheet_call) {
            field.dial(view.context, phone)
        } else if (integer == R.string.p_contacts_vcard_sheet_send_sms) {
            // If startActivity throws, for example when no app handles smsto, a "no SMS support"
            // toast is shown instead.
            try {
                //发送短信
                val mIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone))
                mIntent.putExtra("sms_body", "")
                view.context.startActivity(mIntent)
            } catch (e: Exception) {
                ToastUtils.showShort(view.context, R.string.no_support_sms)
            }

        } else if (integer == R.string.p_contacts_vcard_sheet_save_phone) {
            // Saving opens a second sheet through the field, which passes the number on as
            // phoneNumber.
            field.showSaveSheet(view, user, phone)
        } else if (integer == R.string.p_contacts_vcard_sheet_copy) {
            PhoneUtils.copy(view.context, phone)
            ToastUtils.showShort(view.context, R.string.vcard_copy_success)
        }
    }
}
