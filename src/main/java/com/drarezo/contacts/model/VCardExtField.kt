/*
 * VCardExtField is one extension row of a contact card, and its category decides both where the
 * value comes from and how the row behaves. For category 2, init replaces the value with the
 * user's extras entry for code. render then writes name and value into the item_vcard_txt layout.
 * Category -2 makes the row tappable and routes each tap, by inferType, to a sheet from
 * VCardField. Category 3 shows a link that opens the value as a URI, and every other category
 * shows plain text with no tap action.
 */
package com.drarezo.contacts.model

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.TextView

import com.drarezo.log.MLog
import com.drarezo.widget.link.McLinkify
import com.drarezo.widget.link.SDKPatterns
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo

import org.json.JSONException
import org.json.JSONObject

/**
 * 名片
 */
abstract class VCardExtField(val category: Int, val name: String, var value: String?, val code: String?, val user: OrganizationUser) : VCardField {

    /**
     * These constants are returned by inferType and pick the tap action in render's category -2
     * branch.
     */
    companion object {
        const val TYPE_NONE = 0
        const val TYPE_TXT = 1
        const val TYPE_PHONE = 2
        const val TYPE_MAIL = 3
        const val TYPE_URL = 4

        /**
         * Always returns a one-element list built from DefaultVCardExtField; context is not used.
         */
        fun create(context: Context, user: OrganizationUser, field: VCardExtInfo.Field, displayNull: Boolean): List<VCardField> {
            return listOf(DefaultVCardExtField(user, field, displayNull))
        }
    }

    init {
        // Category 2 takes its value from the user's extras, keyed by code
        if (category == 2) {
            // A missing key or empty entry keeps the constructor value. Malformed extras throw
            // JSONException, which is only logged, so value is left unchanged.
            try {
                if (!TextUtils.isEmpty(user.extras)) {
                    val json = JSONObject(user.extras).optString(code)
                    if (!TextUtils.isEmpty(json)) {
                        this.value = json
                    }
                }
            } catch (e: JSONException) {
                MLog.e("VCardExtField json error" + e.message)
            }

        }
    }

    /**
     * A null value yields an empty string, which title relies on when it joins name and value.
     */
    override fun toString(): String {
        return value ?: ""
    }


    /**
     * The patterns are tried in a fixed order (web URL, then email, then phone), so a value
     * matching several gets the first type. A null or empty value gives TYPE_NONE, which the tap
     * handler ignores.
     */
    fun inferType(): Int {
        if (TextUtils.isEmpty(value)) {
            return TYPE_NONE
        }
        // value is non-null here because the emptiness check above returned early.
        return if (SDKPatterns.AUTOLINK_WEB_URL.matcher(value!!).matches()) {
            VCardExtField.TYPE_URL
        } else if (Patterns.EMAIL_ADDRESS.matcher(value!!).matches()) {
            VCardExtField.TYPE_MAIL
        } else if (McLinkify.WECHAT_PHONE.matcher(value!!).matches()) {
            VCardExtField.TYPE_PHONE
        } else {
            VCardExtField.TYPE_TXT
        }
    }


    override fun layoutId(): Int {
        return R.layout.item_vcard_txt
    }

    override fun base(): Boolean {
        return false
    }

    override fun render(view: View, position: Int) {
        val key = view.findViewById<TextView>(R.id.key)
        if (key != null) {
            key.text = name
        }
        val resources = view.context.resources
        // Every row first gets colour M11; category 3 later overrides it with blue.
        val color = resources.getColor(com.drarezo.contacts.R.color.M11)
        val value = view.findViewById<TextView>(com.branoro.wrap.R.id.value)
        value?.setTextColor(color)
        when (category) {
            -2 -> {
                if (!TextUtils.isEmpty(this.value)) {
                    val value = view.findViewById<TextView>(com.branoro.wrap.R.id.value)
                    value?.text = this.value
                }
                // clickable defaults to true in VCardField, so the listener is attached unless a
                // subclass says otherwise.
                if (clickable(view.context)) {
                    view.setOnClickListener {
                        // The listener reads this.value when the tap happens, not when render ran.
                        if (!TextUtils.isEmpty(this.value)) {
                            when (inferType()) {
                                VCardExtField.TYPE_PHONE -> showCallSheet(view, this.value!!, user)
                                VCardExtField.TYPE_MAIL -> showMailSheet(view, this.value!!, user)
                                VCardExtField.TYPE_URL -> openUrl(view, this.value!!, user)
                                VCardExtField.TYPE_TXT -> showSheet(view, this.value!!)
                                else -> {
                                }
                            }

                        }
                    }
                }
            }
            // The raw value is hidden behind a "click to view" label. An empty value sets neither
            // the label nor a listener.
            3 -> {
                if (!TextUtils.isEmpty(this.value)) {
                    val value = view.findViewById<TextView>(com.branoro.wrap.R.id.value)
                    if (value != null) {
                        value.text = view.context.getString(R.string.label_click_to_view)
                    }
                    val valueview = view.findViewById<TextView>(com.branoro.wrap.R.id.value)
                    valueview?.setTextColor(Color.BLUE)
                    view.setOnClickListener { this.openUrl(view, this.value!!, this.user) }
                }
            }
            else -> {
                val value = view.findViewById<TextView>(com.branoro.wrap.R.id.value)
                value?.text = this.value
                // Clears any listener already on the view, so plain rows do nothing when tapped.
                view.setOnClickListener(null)
            }
        }

    }


    /**
     * Joins name and value with a space; for name "Office" and a null value the result is "Office
     * ".
     */
    override fun title(context: Context): String {
        return this.name + " " + this.toString()
    }
}
