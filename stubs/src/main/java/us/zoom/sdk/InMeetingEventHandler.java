// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** Handed to a listener that must answer the engine (a webinar asking for name and email). */
public interface InMeetingEventHandler {
    boolean setRegisterWebinarInfo(String name, String email, boolean cancel);
}
