package com.drarezo.session.bean

import android.view.View
import com.drarezo.im.api.model.Member
import com.drarezo.session.setting.GroupSettingActivity

/**
 * The group's apps (coco, notices, files, images, videos) as one page shows them: create(from),
 * then sid and bind to the page; refreshMemberInSetting fits the settings page's app row to the
 * signed-in member (only the owner and managers start coco).
 */
class GroupAppBean private constructor(val from: From) {
    enum class From { SETTING_PAGE }

    var sid: String? = null
        private set
    var page: GroupSettingActivity? = null
        private set

    fun sid(sid: String?): GroupAppBean {
        this.sid = sid
        return this
    }

    fun bind(page: GroupSettingActivity): GroupAppBean {
        this.page = page
        return this
    }

    fun refreshMemberInSetting(page: GroupSettingActivity, member: Member) {
        page.mBinding.groupApps.coco.visibility = if (member.isOwner || member.isManager) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun create(from: From): GroupAppBean = GroupAppBean(from)

        /** EventBus event that carries nothing. */
        class RefreshEvent

        /** EventBus event that carries nothing. */
        class KeyboardEvent
    }
}
