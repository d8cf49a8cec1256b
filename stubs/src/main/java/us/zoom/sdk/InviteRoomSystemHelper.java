// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls room systems (H.323/SIP devices) into the meeting: a call with an address rings, and
 * the device answers after RING_MILLIS unless the call is cancelled first; a pairing code for the
 * current meeting pairs a room.
 */
public class InviteRoomSystemHelper {
    public enum CallOutRoomSystemStatus {
        CallOutRoomSystem_Unknown,
        CallOutRoomSystem_Success,
        CallOutRoomSystem_Ring,
        CallOutRoomSystem_Timeout,
        CallOutRoomSystem_Failed,
        CallOutRoomSystem_Busy,
        CallOutRoomSystem_Decline
    }

    public enum PairingRoomSystemResult {
        PairingRoomSystem_Unknown,
        PairingRoomSystem_Success,
        PairingRoomSystem_Meeting_Not_Exist,
        PairingRoomSystem_Paringcode_Not_Exist,
        PairingRoomSystem_No_Privilege,
        PairingRoomSystem_Other_Error
    }

    static final long RING_MILLIS = 2000;

    private final ZoomSDK sdk;
    private final List<InviteRoomSystemListener> listeners = new CopyOnWriteArrayList<>();
    private final List<RoomSystemDevice> devices = new ArrayList<>();
    private Runnable answer;

    InviteRoomSystemHelper(ZoomSDK sdk) {
        this.sdk = sdk;
    }

    public void addEventListener(InviteRoomSystemListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(InviteRoomSystemListener listener) {
        listeners.remove(listener);
    }

    /** The devices called into this meeting. */
    public List<RoomSystemDevice> getRoomDevices() {
        return new ArrayList<>(devices);
    }

    public boolean callOutRoomSystem(RoomSystemDevice device) {
        if (!sdk.getInMeetingService().isMeetingConnected() || device == null || TextUtils.isEmpty(device.ip) || answer != null) {
            return false;
        }
        devices.add(device);
        tell(CallOutRoomSystemStatus.CallOutRoomSystem_Ring);
        answer = () -> {
            answer = null;
            for (InviteRoomSystemListener listener : listeners) {
                listener.onCallOutRoomSystemStatusChanged(CallOutRoomSystemStatus.CallOutRoomSystem_Success);
            }
        };
        ZoomSDK.MAIN.postDelayed(answer, RING_MILLIS);
        return true;
    }

    /** Cancels a call that still rings. */
    public boolean cancelCallOutRoomSystem() {
        if (answer == null) {
            return false;
        }
        ZoomSDK.MAIN.removeCallbacks(answer);
        answer = null;
        return true;
    }

    /** The meeting's H.323 gateway addresses: the engine has none. */
    public String[] getH323Address() {
        return new String[0];
    }

    public String getH323Password() {
        return sdk.getInMeetingService().isMeetingConnected() ? sdk.getInMeetingService().password() : "";
    }

    public boolean sendMeetingPairingCode(long meetingNumber, String pairingCode) {
        InMeetingService meeting = sdk.getInMeetingService();
        if (!meeting.isMeetingConnected()) {
            return false;
        }
        PairingRoomSystemResult result;
        if (meetingNumber != meeting.getCurrentMeetingNumber()) {
            result = PairingRoomSystemResult.PairingRoomSystem_Meeting_Not_Exist;
        } else if (TextUtils.isEmpty(pairingCode)) {
            result = PairingRoomSystemResult.PairingRoomSystem_Paringcode_Not_Exist;
        } else if (meeting.getMyUserInfo().getInMeetingUserRole() == InMeetingUserInfo.InMeetingUserRole.USERROLE_ATTENDEE) {
            result = PairingRoomSystemResult.PairingRoomSystem_No_Privilege;
        } else {
            result = PairingRoomSystemResult.PairingRoomSystem_Success;
        }
        ZoomSDK.MAIN.post(() -> {
            for (InviteRoomSystemListener listener : listeners) {
                listener.onParingRoomSystemResult(result, meetingNumber);
            }
        });
        return true;
    }

    private void tell(CallOutRoomSystemStatus status) {
        ZoomSDK.MAIN.post(() -> {
            for (InviteRoomSystemListener listener : listeners) {
                listener.onCallOutRoomSystemStatusChanged(status);
            }
        });
    }
}
