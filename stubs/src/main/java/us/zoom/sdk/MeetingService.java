// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins, starts and leaves meetings, keeps the meeting status (told to the
 * MeetingServiceListeners on the main thread), the phone dial-out and the room-system calls.
 */
public class MeetingService {
    /** The error codes of joinMeetingWithParams / startMeetingWithParams (0 = on the way). */
    static final int ERROR_NOT_INITIALIZED = 1;
    static final int ERROR_MEETING_IN_PROGRESS = 2;
    static final int ERROR_INCORRECT_MEETING_NUMBER = 3;
    static final int ERROR_INVALID_ARGUMENTS = 4;
    static final int ERROR_NOT_LOGGED_IN = 5;

    private final ZoomSDK sdk;
    private final List<MeetingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private final InviteRoomSystemHelper roomSystems;
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;
    private DialOutStatusListener dialOutListener;
    private boolean dialOutInProgress;
    private String webUrl;

    MeetingService(ZoomSDK sdk) {
        this.sdk = sdk;
        roomSystems = new InviteRoomSystemHelper(sdk);
    }

    MeetingStatus status() {
        return status;
    }

    void changeStatus(MeetingStatus newStatus, int errorCode) {
        status = newStatus;
        ZoomSDK.MAIN.post(() -> {
            for (MeetingServiceListener listener : listeners) {
                listener.onMeetingStatusChanged(newStatus, errorCode, 0);
            }
        });
    }

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        if (params == null) {
            return ERROR_INVALID_ARGUMENTS;
        }
        return sdk.getInMeetingService().enter(context, params.meetingNo, params.displayName, params.password, false, options);
    }

    /** Starts as host: by the user logged in with loginWithZoom, or with a user id and access token. */
    public int startMeetingWithParams(Context context, StartMeetingParams params, StartMeetingOptions options) {
        if (params instanceof StartMeetingParamsWithoutLogin) {
            StartMeetingParamsWithoutLogin withoutLogin = (StartMeetingParamsWithoutLogin) params;
            if (TextUtils.isEmpty(withoutLogin.userId) || TextUtils.isEmpty(withoutLogin.zoomAccessToken)) {
                return ERROR_INVALID_ARGUMENTS;
            }
            return sdk.getInMeetingService().enter(context, params.meetingNo, withoutLogin.displayName, "", true, options);
        }
        if (params == null) {
            return ERROR_INVALID_ARGUMENTS;
        }
        if (!sdk.isLoggedIn()) {
            return ERROR_NOT_LOGGED_IN;
        }
        return sdk.getInMeetingService().enter(context, params.meetingNo, sdk.loginName(), "", true, options);
    }

    /** A webinar's web link; kept, as the engine has no web flow to hand it to. */
    public void handZoomWebUrl(String url) {
        webUrl = url;
    }

    public void leaveCurrentMeeting(boolean endMeeting) {
        sdk.getInMeetingService().leave(endMeeting);
    }

    public void addListener(MeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public void addDialOutListener(DialOutStatusListener listener) {
        dialOutListener = listener;
    }

    /** Calls a phone into the meeting: possible in a meeting, one call at a time. */
    public boolean dialOutUser(String number, String displayName, boolean isCallMe) {
        if (!sdk.getInMeetingService().isMeetingConnected() || TextUtils.isEmpty(number) || dialOutInProgress) {
            return false;
        }
        dialOutInProgress = true;
        return true;
    }

    public boolean isDialOutInProgress() {
        return dialOutInProgress;
    }

    public boolean cancelDialOut(boolean isCallMe) {
        if (!dialOutInProgress) {
            return false;
        }
        dialOutInProgress = false;
        return true;
    }

    public InviteRoomSystemHelper getInviteRoomSystemHelper() {
        return roomSystems;
    }
}
