// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** The user's own video: on or off (no camera is opened). */
public class InMeetingVideoController {
    private final InMeetingService meeting;
    private boolean muted;

    InMeetingVideoController(InMeetingService meeting) {
        this.meeting = meeting;
    }

    void enter(boolean off) {
        muted = off;
    }

    public MobileRTCSDKError muteMyVideo(boolean mute) {
        if (!meeting.isMeetingConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (muted != mute) {
            muted = mute;
            long me = meeting.myUserId();
            InMeetingServiceListener.VideoStatus status = mute ? InMeetingServiceListener.VideoStatus.Video_OFF : InMeetingServiceListener.VideoStatus.Video_ON;
            meeting.tell(l -> {
                l.onUserVideoStatusChanged(me);
                l.onUserVideoStatusChanged(me, status);
            });
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }
}
