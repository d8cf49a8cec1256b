// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** A room system (H.323/SIP device) to call into the meeting. */
public class RoomSystemDevice {
    public String name;
    public String ip;
    public String e164num;
}
