// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** Lets the app take over the invite button and the return from a minimised meeting. */
public interface ZoomUIDelegate {
    boolean onClickInviteButton(android.content.Context context, java.util.List<MeetingInviteMenuItem> inviteMenuList);

    void afterMeetingMinimized(android.app.Activity activity);
}
