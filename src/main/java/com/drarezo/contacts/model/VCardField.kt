/*
 * VCardField is the contract for one contact-card row: its layout, base flag, visibility,
 * rendering and a sequence value. Its default methods build action sheets for phone, mail, saving,
 * organisation and copy. Each sheet pairs an adapter over string resource ids with a listener that
 * receives the chosen id. Every sheet is shown through the supportFragmentManager of a context
 * cast to FragmentActivity, so any other context makes the cast throw.
 */
package com.drarezo.contacts.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity

import com.drarezo.base.annotation.McAspect
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R
import com.branoro.model.OrganizationUser

interface VCardField {

    @LayoutRes
    fun layoutId(): Int

    fun base(): Boolean

    fun visible(): Boolean

    fun render(view: View, position: Int)

    fun title(context: Context): String {
        return toString()
    }

    /**
     * VCardExtField.render checks this before attaching a tap listener.
     */
    fun clickable(context: Context): Boolean {
        return true
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    fun dial(context: Context, phone: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /**
     * hideNumber only changes the Call label; the listener still receives the number. this is
     * passed so the listener can call dial and showSaveSheet back on the field.
     */
    fun showCallSheet(it: View, phone: String, user: OrganizationUser, hideNumber: Boolean = false) {
        val options = arrayOf(
                R.string.p_contacts_vcard_sheet_call,
                R.string.p_contacts_vcard_sheet_send_sms,
                R.string.p_contacts_vcard_sheet_save_phone,
                R.string.p_contacts_vcard_sheet_copy)
        McActionSheet.Builder()
                .setAdapter(CallSheetAdapter(hideNumber, phone, options))
                .setOnItemClickListener(CallSheetItemListener(this, it, phone, user))
                .build()
                .show((it.context as FragmentActivity).supportFragmentManager)
    }

    /**
     * The same array is passed to the adapter as both its options and its items.
     */
    fun showMailSheet(it: View, mail: String, user: OrganizationUser) {
        val options = arrayOf(
                R.string.p_contacts_vcard_sheet_mail,
                R.string.p_contacts_vcard_sheet_copy)
        McActionSheet.Builder()
                .setAdapter(MailSheetAdapter(options, options))
                .setOnItemClickListener(MailSheetItemListener(it, mail, user))
                .build()
                .show((it.context as FragmentActivity).supportFragmentManager)
    }

    /**
     * The whole value is parsed as a URI; user is not used here.
     */
    fun openUrl(view: View, value: String, user: OrganizationUser) {
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value)))
    }

    @McAspect
    fun showSaveSheet(it: View, user: OrganizationUser, phoneNumber: String?) {
        val options = arrayOf(
                R.string.p_contacts_vcard_sheet_create_contact,
                R.string.p_contacts_vcard_sheet_update_contact)
        McActionSheet.Builder()
                .setAdapter(SaveSheetAdapter(options))
                .setOnItemClickListener(SaveSheetItemListener(it, user, phoneNumber))
                .build()
                .show((it.context as FragmentActivity).supportFragmentManager)
    }

    fun showOrgSheet(context: Context, deptId: String, deptName: String) {
        val options = arrayOf(
                R.string.p_contacts_view_organization,
                R.string.p_contacts_vcard_sheet_copy)
        McActionSheet.Builder()
                .setAdapter(OrgSheetAdapter(options, options))
                .setOnItemClickListener(OrgSheetItemListener(context, deptId, deptName))
                .build()
                .show((context as FragmentActivity).supportFragmentManager)
    }

    /**
     * Items here are plain strings, not resource ids, so SheetItemListener is typed String.
     */
    fun showSheet(it: View, value: String) {
        McActionSheet.Builder()
                .setItems(arrayOf(it.context.getString(R.string.p_contacts_vcard_sheet_copy)))
                .setOnItemClickListener(SheetItemListener(it, value))
                .build()
                .show((it.context as FragmentActivity).supportFragmentManager)
    }

    fun getSeq(): Int
}
