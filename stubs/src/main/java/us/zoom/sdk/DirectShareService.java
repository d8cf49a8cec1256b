// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/**
 * Shares the screen into a room by meeting id or pairing code: a start connects and then waits
 * for the code (the engine sends no screen); a stop ends it.
 */
public class DirectShareService {
    private final ZoomSDK sdk;
    private IDirectShareServiceHelperEvent event;
    private boolean inProgress;

    DirectShareService(ZoomSDK sdk) {
        this.sdk = sdk;
    }

    public void setEvent(IDirectShareServiceHelperEvent event) {
        this.event = event;
    }

    public boolean canStartDirectShare() {
        return sdk.isInitialized() && !inProgress && !sdk.getInMeetingService().isMeetingConnected();
    }

    public boolean isDirectShareInProgress() {
        return inProgress;
    }

    public void startDirectShare() {
        if (!canStartDirectShare()) {
            tell(DirectShareStatus.DirectShare_Other_Error, null);
            return;
        }
        inProgress = true;
        tell(DirectShareStatus.DirectShare_Connecting, null);
        tell(DirectShareStatus.DirectShare_Need_MeetingID_Or_PairingCode, new IDirectShareViaMeetingIDOrPairingCodeHandler() {
        });
    }

    public void stopDirectShare() {
        if (inProgress) {
            inProgress = false;
            tell(DirectShareStatus.DirectShare_Ended, null);
        }
    }

    private void tell(DirectShareStatus status, IDirectShareViaMeetingIDOrPairingCodeHandler handler) {
        IDirectShareServiceHelperEvent target = event;
        if (target != null) {
            ZoomSDK.MAIN.post(() -> target.onDirectShareStatusUpdate(status, handler));
        }
    }
}
