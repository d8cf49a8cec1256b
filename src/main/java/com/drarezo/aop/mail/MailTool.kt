/*
 * Handles app-wide EventBus events in the main process. It opens a mail account from a service
 * message and turns a drawer opening into a module badge refresh. Registration happens in the
 * object initializer, so calling initTool is enough to load the object and subscribe it. Both
 * handlers run on the main thread.
 */
package com.drarezo.aop.mail

import com.google.gson.Gson
import com.drarezo.base.AppManager
import com.drarezo.base.BaseActivity
import com.drarezo.log.MLog
import com.drarezo.mail.utils.DrareZoMailHelper
import com.drarezo.main.activity.MainActivity
import com.branoro.ConnectApplication
import com.branoro.commonui.type.ProcessType
import com.branoro.events.RefreshModuleTaskCountEvent
import com.branoro.serviceno.event.ServiceOpenMailEvent
import com.branoro.utils.AppUtil
import app.core.mail.event.DrawerOpenedEvent
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object MailTool {

    // 仅在主进程中订阅 EventBus 事件
    init {
        if (AppUtil.getProcess(ConnectApplication.getInstance()) == ProcessType.MAIN) {
            EventBus.getDefault().register(this);
        }
    }

    @JvmStatic
    fun initTool() {
        MLog.d("初始化成功")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ServiceOpenMailEvent) {
        // A substring check on the raw extras text decides whether the extras are parsed as
        // MailDetail at all.
        if (event.info.extras.contains("emailItemId")) {
            val mailDetail: MailDetail = Gson().fromJson(event.info.extras, MailDetail::class.java)
            var baseActivity: BaseActivity<*>? = null
            // The first MainActivity on the stack is used; if there is none, nothing opens.
            for (activity in AppManager.getActivityStack()) {
                if (activity is MainActivity) {
                    baseActivity = activity
                    break
                }
            }
            baseActivity?.apply {
                DrareZoMailHelper.getInstance().openMailAccount(this, mailDetail.emailAccount, mailDetail.emailItemId, true)
            }
        }
    }


    // 刷新模块待办角标数
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DrawerOpenedEvent) {
        // The event is posted back onto the same default bus that delivered the drawer event.
        EventBus.getDefault().post(RefreshModuleTaskCountEvent(""))
    }

    /**
     * Gson fills these fields by name from the extras JSON, so each name, including
     * mc_jump_identifier, must match its key exactly.
     */
    data class MailDetail(val emailAccount: String, val emailItemId: String, val emailProtocolId: Long, val mc_jump_identifier: String)
}
