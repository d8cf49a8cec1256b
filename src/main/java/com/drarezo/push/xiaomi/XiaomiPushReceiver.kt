/*
 * Bridges Xiaomi push SDK callbacks into UnifiedPushDispatcher: arrived notifications,
 * pass-through messages and clicks are forwarded with the message's fields, and command results
 * become a numeric command code plus a 200/400 result code. A null message yields notify id 0 and
 * null fields instead of an exception. A successful registration also sets the user account, and
 * every registration result passes its first argument to UnifiedPush.bind.
 */
package com.drarezo.push.xiaomi

import android.content.Context
import com.drarezo.push.core.UnifiedPush
import com.drarezo.push.core.UnifiedPushDispatcher
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class XiaomiPushReceiver : PushMessageReceiver() {
    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage?) {
        UnifiedPushDispatcher.dispatchNotification(context, message?.notifyId ?: 0, message?.title,
            message?.content, message?.description, message?.extra)
    }

    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage?) {
        UnifiedPushDispatcher.dispatchMessage(context, message?.content, message?.description, message?.extra)
    }

    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage?) {
        UnifiedPushDispatcher.dispatchNotificationClick(context, message?.notifyId ?: 0, message?.title,
            message?.content, message?.description, message?.extra)
    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage?) {
        val command = message?.command
        // The first command argument is the registration value; getOrNull gives null when the
        // argument list is empty or missing.
        val argument = message?.commandArguments?.getOrNull(0)
        // 200 on success, 400 on failure
        val resCode = if ("register" == command && message?.resultCode?.toInt() == 0) {
            MiPushClient.setUserAccount(context, argument, null)
            UnifiedPush.getInstance().account
            200
        } else {
            400
        }
        // 2021: register command
        UnifiedPushDispatcher.dispatchCommandResult(context, 2021, resCode,
            argument, null, message?.reason)
        UnifiedPush.bind(argument)
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        val command = message.command
        val argument = message.commandArguments?.getOrNull(0)
        val argument2 = message.commandArguments?.getOrNull(1)
        // Maps the SDK command name to the code reported to the dispatcher; for example
        // "set-alias" becomes 2025, and any unlisted name becomes -1.
        val cmd = when (command) {
            "unregister" -> 2022
            "set-alias" -> 2025
            "unset-alias" -> 2026
            "subscribe-topic" -> 2023
            "unsubscibe-topic" -> 2024
            else -> -1
        }
        if (cmd == -1) {
            // Other commands are not reported
            return
        }
        // A result code of 0 becomes 200 and any other value becomes 400.
        val resCode = if (message.resultCode.toInt() == 0) {
            200
        } else {
            400
        }
        // Unlike the registration path, the first argument goes in the fifth parameter and the
        // fourth is null.
        UnifiedPushDispatcher.dispatchCommandResult(context, cmd,
            resCode, null, argument, message.reason)
    }
}
