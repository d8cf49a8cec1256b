/*
 * Handles a tap on the mail sheet. Mail needs mail access and a current user, then passes the card
 * user's cn and the mail argument to MailUtil.sendMail. Copy copies the mail argument and shows a toast.
 */
package com.drarezo.contacts.model

import android.view.View

import com.drarezo.muc.api.MucSdk
import com.drarezo.util.PhoneUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import com.branoro.utils.MailUtil

/**
 * 邮箱操作
 */
internal class MailSheetItemListener(private val view: View, private val mail: String, private val user: OrganizationUser) : McActionSheet.OnItemClickListener<Int> {
    override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, integer: Int?) {
        sheet.dismiss()
        if (integer == R.string.p_contacts_vcard_sheet_mail) {
            // Without mail access the listener stops at the toast, and no other check runs.
            if (!MailUtil.hasMailAccess(view.context)) {
                ToastUtils.showShort(view.context, R.string.p_contacts_mail_access_error)
                return
            }
            val userInfo = MucSdk.curUserInfo()
            if (userInfo == null) {
                ToastUtils.showShort(view.context, R.string.mc_get_user_info_error)
            } else {
                // The address sent is the mail parameter, which the copy branch also uses.
                MailUtil.sendMail(view.context, user.cn, mail)
            }
        } else if (integer == R.string.p_contacts_vcard_sheet_copy) {
            PhoneUtils.copy(view.context, mail)
            ToastUtils.showShort(view.context, R.string.vcard_copy_success)
        }
    }
}
