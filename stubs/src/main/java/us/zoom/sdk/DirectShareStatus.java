// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** The states of a direct share into a room. */
public enum DirectShareStatus {
    DirectShare_Unknown,
    DirectShare_Connecting,
    DirectShare_In_Direct_Share_Mode,
    DirectShare_Ended,
    DirectShare_Need_MeetingID_Or_PairingCode,
    DirectShare_NetWork_Error,
    DirectShare_Other_Error,
    DirectShare_WrongMeetingID_Or_SharingKey
}
