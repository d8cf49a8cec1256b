/*
 * What the host app hands MeetingSdk.onCreate: the Android context, the signed-in user (uid and
 * display name) and the credentials of the app's channel on the meeting server.
 */
package com.drarezo.meeting

import android.content.Context

interface MeetingContext {
    fun context(): Context?

    fun uid(): String?

    fun displayName(): String?

    fun bizChannelId(): String

    fun bizSdkKey(): String
}
