// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** What joining and starting share: the participant id and the screen's options. */
public class MeetingOptions {
    public String participant_id;
    public String custom_meeting_id;
    public int invite_options;
    public int meeting_views_options;
    public boolean no_audio;
    public boolean no_video;
    public boolean no_titlebar;
    public boolean no_bottom_toolbar;
    public boolean no_invite;
    public boolean no_driving_mode;
    public boolean no_dial_in_via_phone;
    public boolean no_dial_out_to_phone;
    public boolean no_meeting_end_message;
    public boolean no_meeting_error_message;
}
