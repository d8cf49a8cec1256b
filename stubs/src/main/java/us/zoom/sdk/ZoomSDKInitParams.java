// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** What ZoomSDK.initialize takes: the app's credentials (a JWT, or key and secret) and options. */
public class ZoomSDKInitParams {
    public String appKey;
    public String appSecret;
    public String jwtToken;
    public String domain;
    public boolean enableLog;
    public boolean enableGenerateDump;
    public int logSize;
    public ZoomSDKRawDataMemoryMode videoRawDataMemoryMode;
}
