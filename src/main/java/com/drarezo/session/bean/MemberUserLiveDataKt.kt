/*
 * Adds a list extension that removes, in place, members whose app key equals the string named
 * group_assistant_app_key.
 */
@file:JvmName("MemberUserLiveDataKt")

package com.drarezo.session.bean

import com.drarezo.base.BaseApplication
import com.drarezo.im.api.model.Member
import com.drarezo.util.StringUtils

fun MutableList<Member>.excludeGroupAssistant(): List<Member> {
    val iterator = this.iterator()
    while (iterator.hasNext()) {
        val member = iterator.next()
        if (member.accountApp == StringUtils.getStringByName(BaseApplication.getInstance(), "group_assistant_app_key")) {
            iterator.remove()
        }
    }
    // Returns the receiver itself, already modified.
    return this
}
