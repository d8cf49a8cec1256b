// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** Options of a join; a webinar join also carries its token. */
public class JoinMeetingOptions extends MeetingOptions {
    public String webinar_token;
    public boolean no_webinar_register_dialog;
}
