/*
 * Coco: the group collaboration pages of a team whose client_custom has coco open. Its group page
 * is a web page of the app's server, opened in the app's web view for the team, the user's role
 * there and a mode ("create" or "edit").
 */
package com.drarezo.coco

import android.app.Activity
import android.net.Uri
import com.branoro.commonui.util.WebHelper
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.model.Member
import com.drarezo.util.BuildConfigHelper
import org.json.JSONObject

fun openCocoGroup(activity: Activity, sid: String, member: Member?, mode: String) {
    val url = Uri.parse(BuildConfigHelper.baseHost()).buildUpon()
        .appendEncodedPath("coco/group")
        .appendQueryParameter("sid", sid)
        .appendQueryParameter("account", member?.account ?: MIMClient.getUsername())
        .appendQueryParameter("role", member?.role ?: Member.ROLE_MEMBER)
        .appendQueryParameter("mode", mode)
        .build().toString()
    WebHelper.intent(activity).url(url).start()
}

/**
 * Opens the Coco task a task message carries: the body's "url", else the task page of the
 * message's group on the app's server.
 */
fun openCocoTask(activity: Activity, msg: IMMessage) {
    val url = runCatching { JSONObject(msg.getBody()).optString("url") }.getOrNull()
    WebHelper.intent(activity).url(if (!url.isNullOrEmpty()) url else Uri.parse(BuildConfigHelper.baseHost()).buildUpon()
        .appendEncodedPath("coco/task")
        .appendQueryParameter("sid", msg.getSId())
        .appendQueryParameter("mid", msg.getMid())
        .build().toString()).start()
}

/** Coco's pages are served by the app's own server, so a coco group can always be opened. */
fun isCocoEnabled(): Boolean = true
