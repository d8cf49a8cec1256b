// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live streaming of the meeting to an RTMP address (no media is sent): only the host may start
 * one; a start with a stream URL and key succeeds, one without fails; getLiveStreamChannels
 * lists the streams running.
 */
public class InMeetingLiveStreamController {
    public interface InMeetingLiveStreamListener {
        void onLiveStreamStatusChange(MobileRTCLiveStreamStatus status);
    }

    public enum MobileRTCLiveStreamStatus {
        MobileRTCLiveStreamStatus_StartSuccessed,
        MobileRTCLiveStreamStatus_StartFailedOrEnded,
        MobileRTCLiveStreamStatus_StartTimeout
    }

    private final InMeetingService meeting;
    private final List<InMeetingLiveStreamListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> streams = new ArrayList<>();

    InMeetingLiveStreamController(InMeetingService meeting) {
        this.meeting = meeting;
    }

    public void addListener(InMeetingLiveStreamListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InMeetingLiveStreamListener listener) {
        listeners.remove(listener);
    }

    public MobileRTCSDKError startLiveStreamWithStreamingURL(String streamingURL, String streamingKey, String broadcastURL) {
        if (!meeting.isMeetingConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!meeting.isMeetingHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        boolean valid = !TextUtils.isEmpty(streamingURL) && !TextUtils.isEmpty(streamingKey);
        if (valid && !streams.contains(streamingURL)) {
            streams.add(streamingURL);
        }
        tell(valid ? MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartSuccessed : MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartFailedOrEnded);
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public MobileRTCSDKError stopLiveStream() {
        if (!meeting.isMeetingHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (streams.isEmpty()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        stopAll();
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    void stopAll() {
        if (!streams.isEmpty()) {
            streams.clear();
            tell(MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartFailedOrEnded);
        }
    }

    public List<String> getLiveStreamChannels() {
        return new ArrayList<>(streams);
    }

    private void tell(MobileRTCLiveStreamStatus status) {
        ZoomSDK.MAIN.post(() -> {
            for (InMeetingLiveStreamListener listener : listeners) {
                listener.onLiveStreamStatusChange(status);
            }
        });
    }
}
