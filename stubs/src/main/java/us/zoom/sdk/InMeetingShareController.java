// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Screen sharing: the engine shares no screen, so its listeners hear of none. */
public class InMeetingShareController {
    public interface InMeetingShareListener {
        void onShareActiveUser(long userId);

        void onShareUserReceivingStatus(long userId);
    }

    private final List<InMeetingShareListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(InMeetingShareListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InMeetingShareListener listener) {
        listeners.remove(listener);
    }
}
