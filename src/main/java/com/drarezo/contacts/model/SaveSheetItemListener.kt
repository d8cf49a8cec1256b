/*
 * Handles a tap on the save sheet. Create builds the contact Intent on the io scheduler, receives
 * it on the main thread and starts it through SaveSheetIntentConsumer. Update hands the number to
 * ContactBean.saveExist.
 */
package com.drarezo.contacts.model

import android.content.Intent
import android.view.View

import com.drarezo.base.BaseActivity
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.bean.ContactBean
import com.branoro.connect.R
import com.branoro.model.OrganizationUser

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class SaveSheetItemListener(private val view: View, private val user: OrganizationUser, private val phoneNumber: String?) : McActionSheet.OnItemClickListener<Int> {
    override fun onItemClick(sheet: McActionSheet, holder: McActionSheet.ItemHolder, integer: Int?) {
        sheet.dismiss()
        if (integer == R.string.p_contacts_vcard_sheet_create_contact) {
            // The view's context must be a BaseActivity, or this cast throws.
            val activity = view.context as BaseActivity<*>
            // bindToLifecycle ties the subscription to the activity's lifecycle, so the Intent is
            // not started once that lifecycle has ended.
            ContactBean.addContacts(view.context, user, phoneNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(activity.bindToLifecycle<Intent>()).subscribe(SaveSheetIntentConsumer(activity))
        } else if (integer == R.string.p_contacts_vcard_sheet_update_contact) {
            ContactBean.saveExist(view.context, phoneNumber)
        }
    }
}
