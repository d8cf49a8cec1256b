// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

import android.text.TextUtils;

/**
 * The meeting's chat: a message goes to one user or to everyone, and every listener, the
 * sender's included, gets it through onChatMessageReceived.
 */
public class InMeetingChatController {
    public enum MobileRTCChatGroup { MobileRTCChatGroup_All }

    /** The receiver id of a message to everyone. */
    private static final long EVERYONE = 0;

    private final InMeetingService meeting;

    InMeetingChatController(InMeetingService meeting) {
        this.meeting = meeting;
    }

    public MobileRTCSDKError sendChatToUser(long userId, String content) {
        if (!meeting.isMeetingConnected() || TextUtils.isEmpty(content) || meeting.nameOf(userId) == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        return deliver(userId, meeting.nameOf(userId), content);
    }

    public MobileRTCSDKError sendChatToGroup(MobileRTCChatGroup group, String content) {
        if (!meeting.isMeetingConnected() || TextUtils.isEmpty(content) || group == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        return deliver(EVERYONE, "Everyone", content);
    }

    private MobileRTCSDKError deliver(long receiverId, String receiverName, String content) {
        long me = meeting.myUserId();
        InMeetingChatMessage message = new InMeetingChatMessage(me, meeting.nameOf(me), receiverId, receiverName, content);
        meeting.tell(l -> l.onChatMessageReceived(message));
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }
}
