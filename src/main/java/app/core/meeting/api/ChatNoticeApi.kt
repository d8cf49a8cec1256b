/*
 * The meeting backend's notice for the signed-in user: the call he is being invited to and has
 * not answered yet (AvChatUtil fetches it when the app returns to the foreground).
 */
package app.core.meeting.api

import com.drarezo.meeting.model.MeetingResult
import com.drarezo.meeting.model.NoticeBean
import com.drarezo.meeting.rest.MeetingApi
import io.reactivex.Observable

object ChatNoticeApi {
    @JvmStatic
    fun getNotice(): Observable<MeetingResult<NoticeBean?>> {
        return MeetingApi.client.notice()
    }
}
