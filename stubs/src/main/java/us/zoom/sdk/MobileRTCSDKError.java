// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** The result of an in-meeting request. */
public enum MobileRTCSDKError {
    SDKERR_SUCCESS,
    SDKERR_OTHER_ERROR,
    SDKERR_WRONG_USEAGE,
    SDKERR_NO_PERMISSION
}
