package meeting.confcloud.cn.bizaudiosdk.menum;

import us.zoom.sdk.MeetingStatus;

public enum BizconfMeetingStatus {

    /**
     * 空状态
     */
    MEETING_STATUS_IDLE, /**< The meeting is not started (The initial meeting status). */

    /**
     * 会议连接中
     */
    MEETING_STATUS_CONNECTING, /**< Connecting to the meeting server. */

    /**
     * 等待主持人
     */
    MEETING_STATUS_WAITINGFORHOST, /**< Waiting for the host to start the meeting. */

    /**
     * 会议中
     */
    MEETING_STATUS_INMEETING, /**< The meeting is started. */

    /**
     * 会议结束中
     */
    MEETING_STATUS_DISCONNECTING, /**< Disconnecting from the meeting server. */

    /**
     * 会议网络重连中
     */
    MEETING_STATUS_RECONNECTING, /**< Reconnecting to the meeting server. */

    /**
     * 会议连接失败
     */
    MEETING_STATUS_FAILED, /**< Failed to connect to the meeting server. */

    /**
     * 会议还在等候室里
     */
    MEETING_STATUS_IN_WAITING_ROOM, /**< User is in the waiting room. */

    /**
     * 观众转嘉宾
     */
    MEETING_STATUS_WEBINAR_PROMOTE, /**< Audience promote to panelist. */

    /**
     * 嘉宾转观众
     */
    MEETING_STATUS_WEBINAR_DEPROMOTE, /** < Panelist depromote to audience. */

    /**
     * 状态未知
     */
    MEETING_STATUS_UNKNOWN; /**< Unknown status. */


    public static BizconfMeetingStatus getmValue(MeetingStatus mValue) {
        for (int i = 0; i < BizconfMeetingStatus.values().length; i++) {
            if (mValue.name().equals(BizconfMeetingStatus.values()[i].name())) {
                return BizconfMeetingStatus.values()[i];
            }
        }
        return null;
    }

}
