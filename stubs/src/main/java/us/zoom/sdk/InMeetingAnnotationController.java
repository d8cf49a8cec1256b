// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** Annotation on shared screens: whether viewers may annotate. */
public class InMeetingAnnotationController {
    private boolean viewerAnnotationDisabled;

    public MobileRTCSDKError disableViewerAnnotation(boolean disable) {
        viewerAnnotationDisabled = disable;
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }
}
