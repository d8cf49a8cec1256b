// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

import java.util.List;

/** Told of what happens in the meeting: users, host and co-hosts, audio, video, chat, leaving. */
public interface InMeetingServiceListener {
    /**
     * Only two audio states; the Zoom SDK's enum also has others, such as Audio_None and
     * Audio_Muted_by_Host.
     */
    enum AudioStatus { Audio_Muted, Audio_UnMuted }

    enum VideoStatus { Video_ON, Video_OFF }

    /** Recording: the engine records nothing. */
    enum RecordingStatus { }

    void onMeetingUserJoin(List<Long> userList);

    void onMeetingUserLeave(List<Long> userList);

    void onMeetingUserUpdated(long userId);

    void onMeetingHostChanged(long userId);

    void onMeetingCoHostChanged(long userId);

    void onActiveVideoUserChanged(long userId);

    void onActiveSpeakerVideoUserChanged(long userId);

    void onSpotlightVideoChanged(boolean on);

    void onUserVideoStatusChanged(long userId);

    void onUserVideoStatusChanged(long userId, VideoStatus status);

    void onUserAudioStatusChanged(long userId);

    void onUserAudioStatusChanged(long userId, AudioStatus status);

    void onUserAudioTypeChanged(long userId);

    void onMyAudioSourceTypeChanged(int type);

    void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand);

    void onMeetingActiveVideo(long userId);

    void onUserNetworkQualityChanged(long userId);

    void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError error);

    void onHostAskUnMute(long userId);

    void onHostAskStartVideo(long userId);

    void onWebinarNeedRegister();

    void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler handler);

    void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, InMeetingEventHandler handler);

    void onMeetingNeedColseOtherMeeting(InMeetingEventHandler handler);

    void onRecordingStatus(RecordingStatus status);

    void onSinkAttendeeChatPriviledgeChanged(int privilege);

    void onSinkAllowAttendeeChatNotification(int privilege);

    void onChatMessageReceived(InMeetingChatMessage message);

    void onFreeMeetingReminder(boolean isOriginalHost, boolean canUpgrade, boolean isFirstGift);

    void onFreeMeetingNeedToUpgrade(FreeMeetingNeedUpgradeType type, String gifUrl);

    void onFreeMeetingUpgradeToProMeeting();

    void onFreeMeetingUpgradeToGiftFreeTrialStart();

    void onFreeMeetingUpgradeToGiftFreeTrialStop();

    void onClosedCaptionReceived(String message);

    void onMeetingSecureKeyNotification(byte[] key);

    void onUserNameChanged(long userId, String name);

    void onSilentModeChanged(boolean inSilentMode);

    void onMeetingLeaveComplete(long reason);

    void onMeetingFail(int errorCode, int internalErrorCode);
}
