// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** A user of the meeting: id, name, and role as it is now. */
public class InMeetingUserInfo {
    public enum InMeetingUserRole { USERROLE_HOST, USERROLE_COHOST, USERROLE_ATTENDEE }

    private final InMeetingService meeting;
    private final long userId;

    InMeetingUserInfo(InMeetingService meeting, long userId) {
        this.meeting = meeting;
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return meeting.nameOf(userId);
    }

    public InMeetingUserRole getInMeetingUserRole() {
        return meeting.roleOf(userId);
    }
}
