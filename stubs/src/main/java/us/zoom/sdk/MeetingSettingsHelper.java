// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** The meeting settings the app sets; those that shape a join are read when it enters. */
public class MeetingSettingsHelper {
    /**
     * Ten of these fields are only stored, with no getter or other reader in this class, whereas
     * the Zoom SDK applies such settings to the meeting.
     */
    private boolean closedCaptionHidden;
    private boolean largeShareVideoScene;
    private boolean noLeaveButtonForHost;
    private boolean noUserJoinOrLeaveTip;
    private boolean noH323CallOut;
    private boolean noH323CallIn;
    private boolean muteMicrophoneOnJoin;
    private boolean hd720p;
    private boolean turnOffVideoOnJoin;
    private boolean autoConnectVoIP = true;
    private boolean claimHostWithHostKey = true;
    private boolean galleryVideoViewDisabled;
    private boolean showElapseTime;
    private boolean noVideoPreview;
    private boolean videoOnWhenMyShare;

    boolean muteMicrophoneOnJoin() {
        return muteMicrophoneOnJoin;
    }

    boolean turnOffVideoOnJoin() {
        return turnOffVideoOnJoin;
    }

    boolean autoConnectVoIP() {
        return autoConnectVoIP;
    }

    /** The meeting screen is the engine's MeetingActivity, not a fully custom one. */
    public boolean isCustomizedMeetingUIEnabled() {
        // This stub always answers false and has no setter for it, while the Zoom SDK reports
        // whether a custom meeting UI was turned on with setCustomizedMeetingUIEnabled.
        return false;
    }

    public void setClosedCaptionHidden(boolean hidden) {
        closedCaptionHidden = hidden;
    }

    public void setLargeShareVideoSceneEnabled(boolean enabled) {
        largeShareVideoScene = enabled;
    }

    public void setNoLeaveMeetingButtonForHostEnabled(boolean enabled) {
        noLeaveButtonForHost = enabled;
    }

    public void setNoUserJoinOrLeaveTipEnabled(boolean enabled) {
        noUserJoinOrLeaveTip = enabled;
    }

    public void setNoInviteH323RoomCallOutEnabled(boolean enabled) {
        noH323CallOut = enabled;
    }

    public void setNoInviteH323RoomCallInEnabled(boolean enabled) {
        noH323CallIn = enabled;
    }

    public void setMuteMyMicrophoneWhenJoinMeeting(boolean mute) {
        muteMicrophoneOnJoin = mute;
    }

    public void enable720p(boolean enable) {
        hd720p = enable;
    }

    public void setTurnOffMyVideoWhenJoinMeeting(boolean off) {
        turnOffVideoOnJoin = off;
    }

    public void setAutoConnectVoIPWhenJoinMeeting(boolean connect) {
        autoConnectVoIP = connect;
    }

    public void setClaimHostWithHostKeyActionEnabled(boolean enabled) {
        claimHostWithHostKey = enabled;
    }

    public void setGalleryVideoViewDisabled(boolean disabled) {
        galleryVideoViewDisabled = disabled;
    }

    public boolean isShowMyMeetingElapseTimeEnabled() {
        return showElapseTime;
    }

    public void enableShowMyMeetingElapseTime(boolean enable) {
        showElapseTime = enable;
    }

    public boolean isDisableShowVideoPreviewWhenJoinMeeting() {
        return noVideoPreview;
    }

    public void disableShowVideoPreviewWhenJoinMeeting(boolean disable) {
        noVideoPreview = disable;
    }

    public void setVideoOnWhenMyShare(boolean on) {
        videoOnWhenMyShare = on;
    }
}
