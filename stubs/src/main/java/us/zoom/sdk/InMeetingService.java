// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The meeting the engine is in: its number, id, topic, password, the users with their names and
 * roles (host, co-hosts), the lock and the user's own audio and video. Joining or starting makes
 * the user its only participant; every change is told to the InMeetingServiceListeners on the
 * main thread.
 */
public class InMeetingService {
    /** Why onMeetingLeaveComplete is called: the user left, or ended the meeting as its host. */
    static final long LEAVE_BY_SELF = 0;
    static final long END_BY_SELF = 1;

    /**
     * User ids come from this process-wide counter, one per enter, not from Zoom's meeting
     * servers, so each run of the app hands out the same ids again from the same start.
     */
    private static long nextUserId = 16778240;

    private final ZoomSDK sdk;
    private final List<InMeetingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private final InMeetingAudioController audio = new InMeetingAudioController(this);
    private final InMeetingVideoController video = new InMeetingVideoController(this);
    private final InMeetingChatController chat = new InMeetingChatController(this);
    private final InMeetingShareController share = new InMeetingShareController();
    private final InMeetingAnnotationController annotation = new InMeetingAnnotationController();
    private final InMeetingLiveStreamController liveStream = new InMeetingLiveStreamController(this);
    private final List<MeetingActivity> screens = new CopyOnWriteArrayList<>();

    private boolean connected;
    private long meetingNumber;
    private String meetingId;
    private String topic;
    private String password;
    private long myUserId;
    private long hostId;
    private long originalHostId;
    private boolean locked;
    private final Map<Long, String> users = new LinkedHashMap<>();
    private final Set<Long> cohosts = new LinkedHashSet<>();

    InMeetingService(ZoomSDK sdk) {
        this.sdk = sdk;
    }

    /**
     * Enters the meeting of that number as host or attendee: CONNECTING, the meeting screen named
     * by the app's string resource zm_config_conf_activity, then INMEETING. Gives 0, or an error
     * code after telling the listeners MEETING_STATUS_FAILED.
     */
    int enter(Context context, String number, String displayName, String password, boolean asHost, MeetingOptions options) {
        MeetingService service = sdk.getMeetingService();
        if (!sdk.isInitialized()) {
            return MeetingService.ERROR_NOT_INITIALIZED;
        }
        if (service.status() != MeetingStatus.MEETING_STATUS_IDLE) {
            return MeetingService.ERROR_MEETING_IN_PROGRESS;
        }
        String digits = number == null ? "" : number.replace(" ", "").replace("-", "");
        if (!digits.matches("\\d{1,19}")) {
            service.changeStatus(MeetingStatus.MEETING_STATUS_FAILED, MeetingService.ERROR_INCORRECT_MEETING_NUMBER);
            service.changeStatus(MeetingStatus.MEETING_STATUS_IDLE, 0);
            return MeetingService.ERROR_INCORRECT_MEETING_NUMBER;
        }
        meetingNumber = Long.parseLong(digits);
        // The meeting id is a fresh random UUID made on the device, where the Zoom SDK takes it
        // from the meeting it joined.
        meetingId = UUID.randomUUID().toString();
        topic = options != null && !TextUtils.isEmpty(options.custom_meeting_id) ? options.custom_meeting_id : digits;
        this.password = password == null ? "" : password;
        myUserId = nextUserId++;
        users.clear();
        cohosts.clear();
        users.put(myUserId, TextUtils.isEmpty(displayName) ? String.valueOf(myUserId) : displayName);
        hostId = asHost ? myUserId : 0;
        originalHostId = hostId;
        locked = false;
        MeetingSettingsHelper settings = sdk.getMeetingSettingsHelper();
        boolean noAudio = options != null && options.no_audio;
        audio.enter(!noAudio && settings.autoConnectVoIP(), settings.muteMicrophoneOnJoin());
        video.enter(options != null && options.no_video || settings.turnOffVideoOnJoin());
        service.changeStatus(MeetingStatus.MEETING_STATUS_CONNECTING, 0);
        showScreen(context);
        // The connection completes on a later main-thread turn with no network at all, and the
        // user stays the only participant; the Zoom SDK instead reaches its servers, can fail
        // there, and reports other users through onMeetingUserJoin as they arrive. The status
        // check drops this completion if a leave came first.
        ZoomSDK.MAIN.post(() -> {
            if (service.status() != MeetingStatus.MEETING_STATUS_CONNECTING) {
                return;
            }
            connected = true;
            service.changeStatus(MeetingStatus.MEETING_STATUS_INMEETING, 0);
            List<Long> joined = Collections.singletonList(myUserId);
            tell(l -> l.onMeetingUserJoin(new ArrayList<>(joined)));
            for (MeetingActivity screen : screens) {
                screen.onMeetingConnected();
            }
        });
        return 0;
    }

    private void showScreen(Context context) {
        int id = context.getResources().getIdentifier("zm_config_conf_activity", "string", context.getPackageName());
        if (id == 0) {
            return;
        }
        try {
            Intent intent = new Intent(context, Class.forName(context.getString(id)));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("zm_config_conf_activity names no class", e);
        }
    }

    /** Leaves the meeting, ending it when the host asks to: DISCONNECTING, then IDLE. */
    void leave(boolean end) {
        MeetingService service = sdk.getMeetingService();
        if (service.status() == MeetingStatus.MEETING_STATUS_IDLE) {
            return;
        }
        long reason = end && isMeetingHost() ? END_BY_SELF : LEAVE_BY_SELF;
        service.changeStatus(MeetingStatus.MEETING_STATUS_DISCONNECTING, 0);
        connected = false;
        liveStream.stopAll();
        users.clear();
        cohosts.clear();
        hostId = 0;
        meetingNumber = 0;
        tell(l -> l.onMeetingLeaveComplete(reason));
        service.changeStatus(MeetingStatus.MEETING_STATUS_IDLE, 0);
        ZoomSDK.MAIN.post(() -> {
            for (MeetingActivity screen : screens) {
                screen.finish();
            }
        });
    }

    void attach(MeetingActivity screen) {
        screens.add(screen);
        if (connected) {
            ZoomSDK.MAIN.post(screen::onMeetingConnected);
        }
    }

    void detach(MeetingActivity screen) {
        screens.remove(screen);
    }

    /** Tells every listener, on the main thread. */
    void tell(Consumer<InMeetingServiceListener> event) {
        ZoomSDK.MAIN.post(() -> {
            for (InMeetingServiceListener listener : listeners) {
                event.accept(listener);
            }
        });
    }

    String nameOf(long userId) {
        return users.get(userId);
    }

    InMeetingUserInfo.InMeetingUserRole roleOf(long userId) {
        if (userId == hostId) {
            return InMeetingUserInfo.InMeetingUserRole.USERROLE_HOST;
        }
        return cohosts.contains(userId) ? InMeetingUserInfo.InMeetingUserRole.USERROLE_COHOST : InMeetingUserInfo.InMeetingUserRole.USERROLE_ATTENDEE;
    }

    String password() {
        return password;
    }

    public void addListener(InMeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InMeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public boolean isMeetingConnected() {
        return connected;
    }

    public boolean isMeetingHost() {
        return connected && hostId == myUserId;
    }

    public long getMyUserID() {
        return connected ? myUserId : 0;
    }

    public InMeetingUserInfo getMyUserInfo() {
        return getUserInfoById(myUserId);
    }

    public InMeetingUserInfo getUserInfoById(long userId) {
        return connected && users.containsKey(userId) ? new InMeetingUserInfo(this, userId) : null;
    }

    public List<Long> getInMeetingUserList() {
        return connected ? new ArrayList<>(users.keySet()) : new ArrayList<>();
    }

    public long getCurrentMeetingNumber() {
        return meetingNumber;
    }

    public String getCurrentMeetingID() {
        return connected ? meetingId : "";
    }

    public String getCurrentMeetingTopic() {
        return connected ? topic : "";
    }

    /** The meeting's web link, on the domain the SDK was initialised with. */
    public String getCurrentMeetingUrl() {
        if (!connected) {
            return "";
        }
        String url = "https://" + sdk.domain() + "/j/" + meetingNumber;
        return password.isEmpty() ? url : url + "?pwd=" + password;
    }

    /** The user renames himself; the host may rename anyone. */
    public boolean changeName(String name, long userId) {
        if (!connected || TextUtils.isEmpty(name) || !users.containsKey(userId) || (userId != myUserId && !isMeetingHost())) {
            return false;
        }
        users.put(userId, name);
        tell(l -> l.onUserNameChanged(userId, name));
        return true;
    }

    public void leaveCurrentMeeting(boolean end) {
        leave(end);
    }

    public MobileRTCSDKError lockMeeting(boolean lock) {
        if (!connected) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (roleOf(myUserId) == InMeetingUserInfo.InMeetingUserRole.USERROLE_ATTENDEE) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        // The lock is only stored: no other user can ever join here, so it changes nothing, while
        // in a Zoom meeting it keeps new participants out.
        locked = lock;
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    /** The meeting's original host takes the host role back. */
    public boolean reclaimHost() {
        if (!connected || originalHostId != myUserId || hostId == myUserId) {
            return false;
        }
        hostId = myUserId;
        cohosts.remove(myUserId);
        tell(l -> l.onMeetingHostChanged(myUserId));
        return true;
    }

    public boolean makeHost(long userId) {
        if (!isMeetingHost() || userId == myUserId || !users.containsKey(userId)) {
            return false;
        }
        hostId = userId;
        cohosts.remove(userId);
        tell(l -> l.onMeetingHostChanged(userId));
        return true;
    }

    public boolean assignCohost(long userId) {
        if (!isMeetingHost() || userId == hostId || !users.containsKey(userId) || !cohosts.add(userId)) {
            return false;
        }
        tell(l -> l.onMeetingCoHostChanged(userId));
        return true;
    }

    public boolean revokeCohost(long userId) {
        if (!isMeetingHost() || !cohosts.remove(userId)) {
            return false;
        }
        tell(l -> l.onMeetingCoHostChanged(userId));
        return true;
    }

    public InMeetingAudioController getInMeetingAudioController() {
        return audio;
    }

    public InMeetingVideoController getInMeetingVideoController() {
        return video;
    }

    public InMeetingChatController getInMeetingChatController() {
        return chat;
    }

    public InMeetingShareController getInMeetingShareController() {
        return share;
    }

    public InMeetingAnnotationController getInMeetingAnnotationController() {
        return annotation;
    }

    public InMeetingLiveStreamController getInMeetingLiveStreamController() {
        return liveStream;
    }

    long myUserId() {
        return myUserId;
    }
}
