// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** Outside a meeting: the direct share into a room, and the meetings the engine knows. */
public class PreMeetingService {
    private final ZoomSDK sdk;
    private final DirectShareService directShare;

    PreMeetingService(ZoomSDK sdk) {
        this.sdk = sdk;
        directShare = new DirectShareService(sdk);
    }

    public DirectShareService getDirectShareService() {
        return directShare;
    }

    /** The meeting the user is in, by its number; the engine keeps no scheduled meetings. */
    public MeetingItem getMeetingItemByUniqueId(long meetingUniqueId) {
        InMeetingService meeting = sdk.getInMeetingService();
        return meeting.isMeetingConnected() && meeting.getCurrentMeetingNumber() == meetingUniqueId ? new MeetingItem(false) : null;
    }
}
