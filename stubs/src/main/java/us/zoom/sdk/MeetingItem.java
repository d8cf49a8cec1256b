// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** A meeting the engine knows. */
public class MeetingItem {
    private final boolean recurring;

    MeetingItem(boolean recurring) {
        this.recurring = recurring;
    }

    public boolean isRecurringMeeting() {
        return recurring;
    }
}
