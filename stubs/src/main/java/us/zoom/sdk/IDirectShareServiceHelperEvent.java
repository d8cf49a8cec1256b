// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** Told of the states of a direct share. */
public interface IDirectShareServiceHelperEvent {
    void onDirectShareStatusUpdate(DirectShareStatus status, IDirectShareViaMeetingIDOrPairingCodeHandler handler);
}
