// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** The user's own audio: connected or not, muted or not (no sound is captured). */
public class InMeetingAudioController {
    /** Microphone failures: the engine opens no microphone. */
    public enum MobileRTCMicrophoneError { }

    private final InMeetingService meeting;
    private boolean connected;
    private boolean muted;
    private boolean muteOnEntry;

    InMeetingAudioController(InMeetingService meeting) {
        this.meeting = meeting;
    }

    void enter(boolean connect, boolean mute) {
        connected = connect;
        muted = mute || muteOnEntry;
    }

    /** The host's setting: attendees join muted. */
    public MobileRTCSDKError setMuteOnEntry(boolean mute) {
        if (!meeting.isMeetingHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        muteOnEntry = mute;
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public MobileRTCSDKError muteMyAudio(boolean mute) {
        if (!meeting.isMeetingConnected() || !connected) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (muted != mute) {
            muted = mute;
            long me = meeting.myUserId();
            InMeetingServiceListener.AudioStatus status = mute ? InMeetingServiceListener.AudioStatus.Audio_Muted : InMeetingServiceListener.AudioStatus.Audio_UnMuted;
            meeting.tell(l -> {
                l.onUserAudioStatusChanged(me);
                l.onUserAudioStatusChanged(me, status);
            });
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }
}
