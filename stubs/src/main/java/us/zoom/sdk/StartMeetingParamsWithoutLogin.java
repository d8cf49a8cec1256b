// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** A start without a login: the host's user id and access token (zak) from the meeting backend. */
public class StartMeetingParamsWithoutLogin extends StartMeetingParams {
    public String userId;
    public String displayName;
    public String zoomAccessToken;
    public int userType;
}
