// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** The meeting screen's hooks: the app's delegate and whether the meeting may be minimised. */
public class ZoomUIService {
    private ZoomUIDelegate delegate;
    private boolean minimizeEnabled = true;

    public void setZoomUIDelegate(ZoomUIDelegate delegate) {
        this.delegate = delegate;
    }

    public void enableMinimizeMeeting(boolean enable) {
        minimizeEnabled = enable;
    }
}
