package com.drarezo.contacts.model

import android.text.TextUtils
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo

/**
 * A card row of one field the org server gave (its category, name, value and code), shown
 * when it has a value or displayNull asks for empty rows too, at the field's place.
 */
class DefaultVCardExtField(user: OrganizationUser, private val field: VCardExtInfo.Field, private val displayNull: Boolean) :
    VCardExtField(field.category, field.fieldName ?: "", field.fieldValue, field.fieldCode, user) {

    override fun visible(): Boolean = displayNull || !TextUtils.isEmpty(value)

    override fun getSeq(): Int = field.seq
}
