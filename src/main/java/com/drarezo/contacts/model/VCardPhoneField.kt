/*
 * Renders one phone row of a contact card and hooks up its buttons. render sets the icon, label
 * and number, and hides the number behind an eye button when both the privacy switch and
 * hideNumber are on. It sends the save button and row taps to sheets inherited from VCardField.
 * setNumber is the only writer of the shown number, so both an unmasked render and an eye click go
 * through it.
 */
package com.drarezo.contacts.model

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.common.bundle.BundleHelper
import app.core.config.ConfigStore
import com.drarezo.base.BaseApplication
import com.drarezo.base.annotation.McAspect
import com.drarezo.util.ResUtils
import com.branoro.connect.R as ConnectR
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo
import com.branoro.wrap.R

abstract class VCardPhoneField(
    val base: Boolean,
    val iconRes: Int?,
    val keyRes: Int,
    val phone: String?,
    val extInfo: VCardExtInfo?,
    val user: OrganizationUser,
    private var hideNumber: Boolean = false
) : VCardField {

    /**
     * Computed once per instance and reused by render and the call sheet: true only when the
     * f_hide_contact_number integer resource is 1 and the contacts_config value
     * show_user_private_info is anything other than exactly "true", including no value at all.
     */
    private val hideUserPrivateInfo: Boolean

    init {
        // 隐藏用户敏感信息
        hideUserPrivateInfo = ResUtils.getIntegerByName(BaseApplication.getInstance(), "f_hide_contact_number", 0) == 1
                && "true" != ConfigStore.get().getConfigValue("contacts_config", "show_user_private_info")
    }

    override fun base(): Boolean = base

    @SuppressLint("SetTextI18n")
    override fun render(view: View, position: Int) {
        iconRes?.let {
            view.findViewById<AppCompatImageView?>(com.drarezo.contacts.R.id.icon)?.setImageResource(it)
        }
        view.findViewById<TextView?>(ConnectR.id.key)?.run {
            text = view.context.getString(keyRes)
        }
        val color: Int = view.context.resources.getColor(com.drarezo.contacts.R.color.M11)
        view.findViewById<TextView?>(R.id.value)?.setTextColor(color)
        // The save sheet always gets the full phone string, even while the row on screen shows
        // "****".
        view.findViewById<View?>(ConnectR.id.btn_save)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                BundleHelper.openWithBundle("contacts_click_mobile_add", null) //数据埋点
                showSaveSheet(view, user, phone)
            }
        })
        // The eye button is only set again while it is not GONE: VISIBLE when the number must be
        // hidden, otherwise INVISIBLE so it keeps its space in the layout. After a click sets it
        // to GONE, later renders of the same view skip this and show the number.
        view.findViewById<View?>(ConnectR.id.btn_visible)?.let { visible ->
            if (visible?.visibility != View.GONE)
                visible?.visibility = if (hideUserPrivateInfo && hideNumber) View.VISIBLE else View.INVISIBLE
            // 显示 ****
            if (visible?.visibility == View.VISIBLE) {
                view.findViewById<TextView?>(R.id.value)?.text = "****"
            } else {
                this.setNumber(view)
            }
            visible?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    BundleHelper.openWithBundle("contacts_click_eye", null) //数据埋点
                    // Writes the real number into the rendered row through setNumber, then removes
                    // the button so the number stays revealed.
                    this@VCardPhoneField.setNumber(view)
                    visible.visibility = View.GONE
                }
            })
        }
        // Layouts without an eye button never enter the block above, so the number is written here
        // without masking.
        if (null == view.findViewById<View?>(ConnectR.id.btn_visible)) {
            this.setNumber(view)
        }
        // click
        if (clickable(view.context)) {
            // A row tap opens the call sheet only for a non-null, non-empty phone. It passes the
            // same hide condition that decides the masking, not whether the user has already
            // revealed the number.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    phone?.let {
                        //显示拨打电话一览
                        if (it.isNotEmpty()) {
                            showCallSheet(
                                view,
                                it,
                                user,
                                hideUserPrivateInfo && hideNumber   //隐藏用户敏感信息 且 号码隐藏不显示
                            )
                        }
                    }
                }
            })
        }
    }

    private fun setNumber(view: View) {
        val areaCode: String?
        var text: String? //电话
        areaCode = extInfo?.phoneArea?.number?.toString()

        // The region suffix is added only when the area number, as text, occurs in the phone and a
        // province exists. For example, area number 10, phone "1012345", province "P" and city "C"
        // give "1012345  P -  C". Otherwise the bare phone is shown.
        if (areaCode != null && phone?.contains(areaCode) == true && extInfo?.phoneArea?.province != null) {
            text = phone + "  " + extInfo.phoneArea?.province + " -  " + extInfo.phoneArea?.city
        } else {
            text = phone
        }

        view.findViewById<TextView>(R.id.value)?.text = text
    }

    override fun title(context: Context): String {
        val hide = ResUtils.getIntegerByName(BaseApplication.getInstance(), "f_hide_contact_number", 0) == 1
        // With the flag at 1 only the label is returned. Otherwise it is the label, a space and
        // the phone, so a null phone gives the label followed by a trailing space.
        return if (hide) context.getString(keyRes) else "${context.getString(keyRes)} ${this.toString()}"
    }

    override fun toString(): String = phone ?: ""

    /**
     * Calls the VCardField default unchanged; the annotation is its only difference from the
     * inherited method.
     */
    @McAspect
    override fun showSaveSheet(view: View, user: OrganizationUser, tel: String?) {
        super.showSaveSheet(view, user, tel)
    }

    /**
     * This and the overrides below only forward to the VCardField defaults.
     */
    override fun clickable(context: Context): Boolean {
        return super.clickable(context)
    }

    override fun dial(context: Context, phone: String) {
        super.dial(context, phone)
    }

    override fun layoutId(): Int {
        return ConnectR.layout.item_vcard_phone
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

    override fun showSheet(view: View, content: String) {
        super.showSheet(view, content)
    }

}
