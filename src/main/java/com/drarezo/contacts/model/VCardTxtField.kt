/*
 * Renders a plain text row of a contact card. It shows an optional icon, a label from a string
 * resource and the value text. If VCardField reports the row as clickable, a tap opens the generic
 * sheet with that value. All other VCardField behaviour is forwarded to the interface defaults
 * unchanged.
 */
package com.drarezo.contacts.model

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.drarezo.base.annotation.McAspect
import com.drarezo.contacts.R
import com.branoro.model.OrganizationUser

abstract class VCardTxtField(
    val base: Boolean,
    val iconRes: Int?,
    val keyRes: Int,
    val value: String?
) : VCardField {

    override fun base(): Boolean = base

    override fun render(view: View, position: Int) {
        iconRes?.let {
            view.findViewById<AppCompatImageView?>(R.id.icon)?.setImageResource(it)
        }
        view.findViewById<TextView?>(com.branoro.connect.R.id.key)?.run {
            text = view.context.getString(keyRes)
        }
        // A null value leaves the value view with empty text, and the row stays tappable.
        view.findViewById<TextView?>(com.branoro.wrap.R.id.value)?.run {
            text = value
        }
        val color: Int = view.context.resources.getColor(R.color.M11)
        view.findViewById<TextView?>(com.branoro.wrap.R.id.value)?.setTextColor(color)
        // Tapping the row does nothing when value is null or empty. This avoids opening a sheet
        // with nothing to act on.
        if (clickable(view.context)) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    value?.let {
                        if (it.isNotEmpty()) {
                            showSheet(
                                view,
                                it
                            )
                        }
                    }
                }
            })
        }
    }

    /**
     * The overrides from here on only forward to the VCardField defaults.
     */
    override fun clickable(context: Context): Boolean {
        return super.clickable(context)
    }

    override fun dial(context: Context, phone: String) {
        super.dial(context, phone)
    }

    override fun layoutId(): Int {
        return com.branoro.connect.R.layout.item_vcard_txt
    }

    override fun openUrl(context: View, url: String, user: OrganizationUser) {
        super.openUrl(context, url, user)
    }

    override fun showCallSheet(
        view: View,
        phone: String,
        user: OrganizationUser,
        hideUserPrivateInfo: Boolean
    ) {
        super.showCallSheet(view, phone, user, hideUserPrivateInfo)
    }

    override fun showMailSheet(view: View, mail: String, user: OrganizationUser) {
        super.showMailSheet(view, mail, user)
    }

    override fun showOrgSheet(context: Context, org: String, dept: String) {
        super.showOrgSheet(context, org, dept)
    }

    /**
     * Still calls the default unchanged; the annotation is its only difference from the inherited
     * method.
     */
    @McAspect
    override fun showSaveSheet(view: View, user: OrganizationUser, tel: String?) {
        super.showSaveSheet(view, user, tel)
    }

    override fun showSheet(view: View, content: String) {
        super.showSheet(view, content)
    }

    override fun title(context: Context): String {
        return super.title(context)
    }


}
