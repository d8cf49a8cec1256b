// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** Handed out when a direct share waits for a meeting id or pairing code. */
public interface IDirectShareViaMeetingIDOrPairingCodeHandler {
}
